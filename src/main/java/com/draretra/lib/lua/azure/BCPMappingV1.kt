package com.draretra.lib.lua.azure

/** The built-in table from ISO 639-1 codes to the BCP-47 locales of the speech service. */
object BCPMappingV1 {
    /**
     * Chinese appears only as region-qualified keys ("zh-TW", "zh-HK"), so plain "zh" has no
     * entry.
     */
    private val mapping = mapOf(
        "ar" to "ar-SA", "de" to "de-DE", "en" to "en-US", "es" to "es-ES", "fr" to "fr-FR",
        "hi" to "hi-IN", "id" to "id-ID", "it" to "it-IT", "ja" to "ja-JP", "ko" to "ko-KR",
        "pt" to "pt-BR", "ru" to "ru-RU", "th" to "th-TH", "tr" to "tr-TR", "vi" to "vi-VN",
        "zh-TW" to "zh-TW", "zh-HK" to "zh-HK"
    )

    fun getBCPCode(code: String): String? {
        // Null for any code not listed. The lookup is case-sensitive.
        return mapping[code]
    }
}
