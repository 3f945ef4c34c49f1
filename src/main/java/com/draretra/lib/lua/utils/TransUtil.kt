/*
 * Supports a translation and speech layer: it finds a cache directory on external storage, builds
 * audio file names for that directory, and keeps translation results, language strings and
 * word-boundary maps as JSON in a key-value cache. It also turns loose language codes into BCP-47
 * tags, first from a table fetched lazily out of the Lua context and then from a built-in
 * fallback. It maps a country or voice name to an AzureVoiceStyle and builds tracking JSON that it
 * hands to any registered listener. The only shared state is the BCP table, which is filled on
 * first successful use. The directory path from initCacheFile is what joinFilePath expects as its
 * prefix.
 */
package com.draretra.lib.lua.utils

import android.app.Application
import android.text.TextUtils

import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.draretra.base.util.FileUtils
import com.draretra.lib.lua.LuaBridge
import com.draretra.lib.lua.azure.AzureVoiceStyle
import com.draretra.lib.lua.azure.BCPMappingV1
import com.draretra.lib.lua.bridge.LuaCallMethod
import com.draretra.lib.lua.consts.TransLuaConst
import com.draretra.lib.lua.core.EngineSDK
import com.draretra.lib.lua.entity.TransWordBoundary
import com.draretra.lib.lua.entity.TranslateResponse
import com.draretra.lib.lua.log.LogUtils

import java.util.LinkedHashMap
import java.util.LinkedList
import java.util.Locale

import org.json.JSONObject

object TransUtil {

    /**
     * Holds the BCP-47 table from Lua; it stays null until a fetch returns a value, so a missing
     * Lua context means the fetch is retried on the next lookup.
     */
    var BCP: Map<String, String?>? = null

    /**
     * init cache file
     */
    fun initCacheFile(app: Application?, cacheAudioName: String?): String? {

        // A null cacheAudioName falls back to the default root directory; a null app makes
        // cachePath null in both branches.
        val cachePath = if (cacheAudioName == null) {
            app?.getExternalFilesDir(TransLuaConst.DEFAULT_TRANS_ROOT_DIR)
        } else {
            app?.getExternalFilesDir(cacheAudioName)
        }

        LogUtils.d("LuaBridge-", "cachePath:" + cachePath?.absolutePath)
        // On Android, getExternalFilesDir returns null when shared storage is not available, so
        // callers must handle a null path.
        if (cachePath == null) {
            LogUtils.e("LuaBridge-", "AzureHandler::initCacheFile() file is null")
            return null
        }

        // The path is returned only when FileUtils reports that the directory exists or was
        // created; otherwise the result is null.
        val createOrExistsDir = FileUtils.createOrExistsDir(cachePath.absolutePath)

        return if (createOrExistsDir) {
            LogUtils.d("LuaBridge-", "createOrExistsDir:$createOrExistsDir")
            cachePath.absolutePath
        } else {
            LogUtils.d("LuaBridge-", "createOrExistsDir:$createOrExistsDir")
            null
        }
    }

    fun joinFilePath(
        text: String,
        target: String?,
        cachePath: String?,
        isLua: Boolean,
        voiceName: String?
    ): String {
        val fileName = obtainFileName(text, target, isLua, voiceName)
        LogUtils.d("LuaBridge-", "doTextToSpeech() fileName:$fileName")
        val pathName = "$cachePath/$fileName"
        LogUtils.d("LuaBridge-", "doTextToSpeech() pathName:$pathName")
        return pathName
    }

    fun obtainFileName(
        text: String,
        target: String?,
        isLua: Boolean,
        voiceName: String?
    ): String {
        // The name is keyed on the text's hashCode, target and voice, and the two branches use
        // different separators and tags so Lua and Azure audio for the same text never share a
        // file; for example, text "hello", target "en" and voice "V" with isLua give
        // "99162322-en_lua_V.wav".
        return if (isLua) {
            "${text.hashCode()}-${target}_lua_${voiceName}.wav"
        } else {
            "${text.hashCode()}_${target}_azure1_${voiceName}.wav"
        }
    }

    /**
     * 缓存结果集
     */
    fun storageJsonToCache(key: String, value: TranslateResponse, manager: KVCacheModel?) {

        // A null manager or an empty key turns each store method into a no-op.
        if (manager == null) return

        if (key.isNotEmpty()) {
            val response = GsonParser.Provider.getInstance().toJsonString(value)
            Logger.d("LuaBridge-", "key:$key  value:$response")
            manager.encode(key, response)
        }
    }

    fun storageLanguageToCache(key: String, value: String, manager: KVCacheModel?) {

        if (manager == null) return

        if (key.isNotEmpty()) {
            Logger.d("LuaBridge-", "key:$key  value:$value")
            manager.encode(key, value)
        }
    }

    fun storageMapToCache(
        key: String,
        value: LinkedList<TransWordBoundary>,
        manager: KVCacheModel?
    ) {
        Logger.d(
            "LuaBridge-", "key:$key  value:$value"
        )
        if (manager == null) return

        if (key.isNotEmpty()) {
            manager.encode(key, GsonParser.Provider.getInstance().toJsonString(value))
        }
    }

    /**
     * Gson writes the Long keys of this map as JSON strings; obtainTransCacheMap converts them
     * back to Long through its TypeToken.
     */
    fun storageMapToCache(
        key: String,
        value: Map<Long, TransWordBoundary>,
        manager: KVCacheModel?
    ) {
        Logger.d(
            "LuaBridge-", "key:$key  value:$value"
        )
        if (manager == null) return

        if (key.isNotEmpty()) {
            manager.encode(key, GsonParser.Provider.getInstance().toJsonString(value))
        }
    }

    fun obtainTransCacheMap(
        key: String,
        manager: KVCacheModel?
    ): LinkedHashMap<Long, TransWordBoundary>? {
        Logger.d("LuaBridge-", "key:$key")
        if (manager == null) return null
        // Any exception, such as malformed stored JSON, is logged and ends in a null result.
        try {
            if (key.isNotEmpty()) {
                // The "" default makes a missing key and an empty stored value take the same path,
                // which returns null.
                val decodeString = manager.decodeString(key, "")
                if (decodeString.isNotEmpty()) {
                    // The anonymous TypeToken subclass keeps the generic key and value types at
                    // runtime, so the entries are parsed as TransWordBoundary and not as plain
                    // maps.
                    val map: LinkedHashMap<Long, TransWordBoundary>? =
                        GsonBuilder().create()
                            .fromJson(decodeString, object : TypeToken<LinkedHashMap<Long, TransWordBoundary>>() {}.type)

                    Logger.d("LuaBridge-", "obj:$map")

                    return map
                }
            }
        } catch (e: Exception) {
            Logger.e("LuaBridge-", "e:${e.message}, key: $key")
        }
        return null
    }

    /**
     * Returns null for a missing or empty entry, so callers never receive an empty string.
     */
    fun obtainLanguageCache(key: String, manager: KVCacheModel?): String? {
        if (manager == null) return null

        if (key.isNotEmpty()) {
            val decodeString = manager.decodeString(key, "")
            if (decodeString.isNotEmpty()) {
                return decodeString
            }
        }
        return null
    }

    /**
     * 获取结果集缓存
     */
    fun obtainTransCache(key: String, manager: KVCacheModel?): TranslateResponse? {
        Logger.d("LuaBridge-", "key:$key")
        if (manager == null) return null

        if (key.isNotEmpty()) {
            val decodeString = manager.decodeString(key, "")
            if (decodeString.isNotEmpty()) {
                val obj = GsonParser.Provider.getInstance()
                    .toObject(decodeString, TranslateResponse::class.java)
                // Marks the object as loaded from cache, so callers can tell it apart from a fresh
                // response.
                obj.cached = true
                Logger.d("LuaBridge-", "obj:$obj")
                return obj
            }
        }
        return null
    }

    /**
     * Worked cases: "CN" becomes "cn" and returns "zh-CN" straight away, with no table lookup;
     * "JP" becomes "ja" and is then looked up; "zh_TW" becomes "zh-TW", keeps its case and goes to
     * the lookup as written.
     */
    private fun matcherCountryV1(lang: String): String {
        var replace = lang.replace("_", "-")

        // Lowercasing happens only when there is no region part, so a tag such as "en-US" keeps
        // its case for the table lookup.
        if (!replace.contains("-")) {
            replace = replace.lowercase(Locale.ENGLISH)
        }

        replace = when (replace) {
            "cn", "zh" -> {
                return "zh-CN"
            }

            "jp" -> {
                "ja"
            }

            "kr" -> {
                "ko"
            }

            else -> {
                replace
            }
        }
        // The Lua table wins when it has a non-null value; otherwise BCPMappingV1 is asked, and
        // when both give null the normalized input itself is returned.
        val bcp47Value = obtainBCP47Data()?.get(replace) ?: BCPMappingV1.getBCPCode(replace)

        Logger.i("LuaBridge-", "matcherCountryV1: $lang -> $bcp47Value")

        if (bcp47Value == null) {
            return replace
        }
        return bcp47Value
    }

    private fun obtainBCP47Data(): Map<String, String?>? {
        // Fetches the table lazily; a null result leaves BCP null, so the next call tries again.
        if (BCP == null) {
            BCP = LuaBridge.obtainInstance()?.obtainLuaContext()?.let {
                LuaCallMethod.obtainBCP47Data(it)
            }
        }

        return BCP
    }

    fun convertBCPLanguage(target: String): String {
        return matcherCountryV1(target)
    }

    /**
     * Compares the country exactly, case included, with each style in a fixed order; the first
     * match wins and an unmatched country gives null.
     */
    fun obtainVoiceStyle(country: String): AzureVoiceStyle? {
        Logger.d("LuaBridge-", "obtainVoiceStyle() country:$country")
        return if (country == AzureVoiceStyle.AR.country) {
            AzureVoiceStyle.AR
        } else if (country == AzureVoiceStyle.ZH.country) {
            AzureVoiceStyle.ZH
        } else if (country == AzureVoiceStyle.EN.country) {
            AzureVoiceStyle.EN
        } else if (country == AzureVoiceStyle.FR.country) {
            AzureVoiceStyle.FR
        } else if (country == AzureVoiceStyle.DE.country) {
            AzureVoiceStyle.DE
        } else if (country == AzureVoiceStyle.IT.country) {
            AzureVoiceStyle.IT
        } else if (country == AzureVoiceStyle.JA.country) {
            AzureVoiceStyle.JA
        } else if (country == AzureVoiceStyle.KO.country) {
            AzureVoiceStyle.KO
        } else if (country == AzureVoiceStyle.PT.country) {
            AzureVoiceStyle.PT
        } else if (country == AzureVoiceStyle.RU.country) {
            AzureVoiceStyle.RU
        } else if (country == AzureVoiceStyle.ES.country) {
            AzureVoiceStyle.ES
        } else if (country == AzureVoiceStyle.TR.country) {
            AzureVoiceStyle.TR
        } else {
            null
        }
    }

    /**
     * Works like obtainVoiceStyle but compares the full voice name.
     */
    fun obtainVoiceStyleByVoice(voice: String): AzureVoiceStyle? {
        Logger.d("LuaBridge-", "obtainVoiceStyleByVoice() voice:$voice")
        return if (voice == AzureVoiceStyle.AR.voice) {
            AzureVoiceStyle.AR
        } else if (voice == AzureVoiceStyle.ZH.voice) {
            AzureVoiceStyle.ZH
        } else if (voice == AzureVoiceStyle.EN.voice) {
            AzureVoiceStyle.EN
        } else if (voice == AzureVoiceStyle.FR.voice) {
            AzureVoiceStyle.FR
        } else if (voice == AzureVoiceStyle.DE.voice) {
            AzureVoiceStyle.DE
        } else if (voice == AzureVoiceStyle.IT.voice) {
            AzureVoiceStyle.IT
        } else if (voice == AzureVoiceStyle.JA.voice) {
            AzureVoiceStyle.JA
        } else if (voice == AzureVoiceStyle.KO.voice) {
            AzureVoiceStyle.KO
        } else if (voice == AzureVoiceStyle.PT.voice) {
            AzureVoiceStyle.PT
        } else if (voice == AzureVoiceStyle.RU.voice) {
            AzureVoiceStyle.RU
        } else if (voice == AzureVoiceStyle.ES.voice) {
            AzureVoiceStyle.ES
        } else if (voice == AzureVoiceStyle.TR.voice) {
            AzureVoiceStyle.TR
        } else {
            null
        }
    }

    /**
     * Returns where content starts in format, or -1 when it does not occur; the catch branch
     * returns 0.
     */
    fun resolveSsmString(format: String, content: String): Int {
        return try {
            return format.indexOf(content)
        } catch (e: Exception) {
            0
        }
    }

    /**
     * A null or empty engine and any unlisted engine both give "", so the vendor field can be
     * blank.
     */
    fun engineTransform(engine: String?): String {
        if (TextUtils.isEmpty(engine)) {
            return ""
        }
        when (engine) {
            "bing", "bing_app", "azure" -> return "Microsoft"
            "google", "google_api", "google_batch", "google_legacy" -> return "Google"
        }

        return ""
    }

    fun createTrackFromResponse(
        engine: String,
        serviceName: String,
        serviceChargeType: String,
        serviceScenario: String,
        text: String?,
        isSucceed: Boolean,
        errorCode: Int,
        duration: Int = 0
    ): JSONObject {
        // The text size is recorded as its character count, with 0 for null text; duration
        // defaults to 0 when not given.
        val track = TrackBuilder(
            engineTransform(engine),
            engine,
            serviceName,
            serviceChargeType,
            serviceScenario,
            duration,
            text?.length ?: 0,
            isSucceed,
            errorCode
        ).toJSON()

        // With no listener registered, the JSON is still built and returned; otherwise the
        // listener gets the same object that is returned.
        val eventTrackListener = EngineSDK.obtainServiceTrackListener() ?: return track

        eventTrackListener.onTrack(track)

        return track
    }

}
