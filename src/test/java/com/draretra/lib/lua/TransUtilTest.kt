/*
 * Unit checks for the translation helpers: mapping to BCP-47 codes, the MMKV-backed response and
 * language cache, audio file names, engine names, track payloads, detecting the script a text is
 * written in, and reading the network type from the connectivity service.
 */
package com.draretra.lib.lua

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.telephony.TelephonyManager
import com.draretra.lib.lua.entity.TranslateResponse
import com.draretra.lib.lua.utils.KVCacheModel
import com.draretra.lib.lua.utils.LanguagesJudge
import com.draretra.lib.lua.utils.LuaNetworkUtils
import com.draretra.lib.lua.utils.TransUtil
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo

@RunWith(RobolectricTestRunner::class)
class TransUtilTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun bcpCodesComeFromTheEngineTableThenTheBuiltInOne() {
        EngineTestSupport.start()
        // Clearing the stored table makes the lookup load it again from the running engine.
        TransUtil.BCP = null
        val codes = listOf("cn", "zh", "jp", "kr", "pt_BR", "vi", "xx").map { TransUtil.convertBCPLanguage(it) }
        // Short codes and codes with underscores map to codes with a region; an unknown code such
        // as xx passes through unchanged.
        assertEquals(listOf("zh-CN", "zh-CN", "ja-JP", "ko-KR", "pt-BR", "vi-VN", "xx"), codes)
    }

    @Test
    fun cacheStoresResponsesAndLanguages() {
        MMKV.initialize(context)
        val cache = KVCacheModel(MMKV.mmkvWithID("trans_util_test"))
        TransUtil.storageJsonToCache("k", TranslateResponse().apply { result = "hola" }, cache)
        val cached = TransUtil.obtainTransCache("k", cache)!!
        assertEquals("hola", cached.result)
        assertTrue(cached.cached)
        assertNull(TransUtil.obtainTransCache("other", cache))
        // A null cache answers null instead of throwing.
        assertNull(TransUtil.obtainTransCache("k", null))
        TransUtil.storageLanguageToCache("", "fr", cache)
        // An empty key stores nothing, so reading it back gives null.
        assertNull(TransUtil.obtainLanguageCache("", cache))
        TransUtil.storageLanguageToCache("lang", "fr", cache)
        // A new KVCacheModel on the same MMKV ID sees the value, so the data lives in MMKV, not in
        // the wrapper.
        assertEquals("fr", TransUtil.obtainLanguageCache("lang", KVCacheModel(MMKV.mmkvWithID("trans_util_test"))))
    }

    @Test
    fun fileNamesEnginesAndTracks() {
        val hash = "hi".hashCode()
        // "hi".hashCode() is 3329, so this name is 3329-en_lua_v.wav; the other form uses
        // underscores and a fixed tag, and writes a null voice as null.
        assertEquals("$hash-en_lua_v.wav", TransUtil.obtainFileName("hi", "en", true, "v"))
        assertEquals("${hash}_en_azure1_null.wav", TransUtil.obtainFileName("hi", "en", false, null))
        assertEquals("/c/$hash-en_lua_v.wav", TransUtil.joinFilePath("hi", "en", "/c", true, "v"))
        // Two engine IDs map to display names; any other ID, and null, map to an empty string.
        assertEquals(listOf("Microsoft", "Google", "", ""), listOf("bing_app", "google_batch", "deepl", null).map { TransUtil.engineTransform(it) })

        EngineTestSupport.start()
        val track = TransUtil.createTrackFromResponse("azure", "tts", "char", "lesson", "hello", true, 0, 2)
        // Creating a track also sends it to the listener, once.
        assertEquals(listOf(track), EngineTestSupport.tracks)
        // text_length is 5, the length of hello; the last two arguments become error_code 0 and
        // duration 2.
        assertEquals("Microsoft azure tts char lesson 2 5 true 0", listOf("engine_name", "engine", "service_name",
            "service_charge_type", "service_scenario", "duration", "text_length", "is_succeed", "error_code").joinToString(" ") { track.get(it).toString() })
    }

    @Test
    fun languageOfTextAndNetworkType() {
        // Han characters alone give zh-CN, any kana gives ja even beside kanji, Hangul gives ko,
        // and Latin text, empty text or digits with punctuation give auto.
        assertEquals(listOf("zh-CN", "ja", "ja", "ko", "auto", "auto", "auto"),
            listOf("你好世界", "こんにちは", "漢字かな", "안녕하세요", "hello", "", "123 !?").map { LanguagesJudge.parseLanForTxt(it) })

        val connectivity = shadowOf(context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        assertEquals("WIFI", LuaNetworkUtils.obtainNetworkType(context))
        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED))
        assertEquals("4G", LuaNetworkUtils.obtainNetworkType(context))
        connectivity.setActiveNetworkInfo(null)
        assertEquals("UNKNOWN", LuaNetworkUtils.obtainNetworkType(context))
    }
}
