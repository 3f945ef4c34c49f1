/*
 * Pairs each language constant with a BCP-47 locale and a neural voice name for that locale. Both
 * values are read through the constant, so each pair must stay consistent; for example, PT means
 * pt-BR, not pt-PT.
 */
package com.draretra.lib.lua.azure

/** The neural voice used for each language. */
enum class AzureVoiceStyle(val country: String, val voice: String) {
    AR("ar-SA", "ar-SA-ZariyahNeural"),
    ZH("zh-CN", "zh-CN-XiaoxiaoNeural"),
    EN("en-US", "en-US-JennyNeural"),
    FR("fr-FR", "fr-FR-DeniseNeural"),
    DE("de-DE", "de-DE-KatjaNeural"),
    IT("it-IT", "it-IT-ElsaNeural"),
    JA("ja-JP", "ja-JP-NanamiNeural"),
    KO("ko-KR", "ko-KR-SunHiNeural"),
    PT("pt-BR", "pt-BR-FranciscaNeural"),
    RU("ru-RU", "ru-RU-SvetlanaNeural"),
    ES("es-ES", "es-ES-ElviraNeural"),
    TR("tr-TR", "tr-TR-EmelNeural")
}
