/*
 * Exercises LuaCallMethod's translate, transliterate, speech, language and config calls against
 * the Lua context of a fresh engine in each test. Some tests redefine script functions with
 * executeScript to reach failure paths. The speech tests judge WAV output by its size.
 */
package com.draretra.lib.lua

import android.util.Base64
import backend.TranslationBackend
import com.draretra.lib.lua.bridge.LuaCallMethod
import java.io.File
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LuaCallMethodTest {
    private lateinit var bridge: LuaBridge
    /**
     * Read through the bridge on every access, so it follows the current engine.
     */
    private val context get() = bridge.obtainLuaContext()

    @Before
    fun start() {
        bridge = EngineTestSupport.start()
    }

    /** The WAV data chunk's length. */
    private fun dataLength(file: File): Int = file.readBytes().let { it.size - 44 }

    @Test
    fun translateWithAndWithoutTheTransliterationRetry() {
        val plain = LuaCallMethod.doTranslate(context, "Hello", "auto", "ja", 1L)
        assertEquals(listOf("[ja] Hello", "en", "ja", "google", 0), listOf(plain.result, plain.srcLanguage, plain.targetLang, plain.engine, plain.code))
        assertNull(LuaCallMethod.doTranslate(context, "こんにちは", "auto", "en", 1L).srcTransLit)
        // The sixth argument asks for a transliteration retry, and only then is srcTransLit filled
        // for Japanese source text.
        val retried = LuaCallMethod.doTranslate(context, "こんにちは", "auto", "en", 1L, true)
        assertEquals("ja", retried.srcLanguage)
        assertEquals("konnitiha", retried.srcTransLit)
    }

    @Test
    fun transliterationComesFromTheCacheTheSecondTime() {
        val first = LuaCallMethod.doTransliterate(context, "さくら", "ja")
        assertEquals("sakura", first.result)
        // The first call goes to the engine; the same text and language then come from the cache
        // with the same result.
        assertFalse(first.cached)
        val second = LuaCallMethod.doTransliterate(context, "さくら", "ja")
        assertTrue(second.cached)
        assertEquals("sakura", second.result)
    }

    @Test
    fun textToSpeechWritesBinaryDownloadsHttpAndMergesPieces() = runBlocking {
        val binary = LuaCallMethod.doTextToSpeech(context, "Hi", "en", false)
        assertEquals("binary", binary.audioType)
        assertEquals(LuaCallMethod.cachePath, binary.file!!.parent)
        // The expected sizes assume 3200 bytes of audio per character, so "Hi" gives 6400 bytes of
        // data.
        assertEquals(3200 * 2, dataLength(binary.file!!))

        val http = LuaCallMethod.doTextToSpeech(context, "Hey", "en", false, "en-US-JennyNeural", 1.5)
        assertEquals("http", http.audioType)
        assertEquals(3200 * 3, dataLength(http.file!!))
        assertEquals(http.url, LuaCallMethod.obtainCacheAbsolutePath())

        val merged = LuaCallMethod.doTextToSpeech(context, "Good day. See you", "en", true, "en-US-JennyNeural")
        assertNull(merged.errorMessage)
        // The text splits after the full stop into "Good day" and " See you", 16 characters in
        // all, so the merged data is 51200 bytes; the temporary merge file is deleted afterwards.
        assertEquals(3200 * ("Good day".length + " See you".length), dataLength(merged.file!!))
        assertFalse(File(LuaCallMethod.cachePath, "temp_output.wav").exists())

        val joined = LuaCallMethod.doTextToSpeech(context, "Good day. See you", "fr", true)
        // These pieces are joined as whole files, each with its own header: 88 header bytes plus
        // 51200 data bytes makes 51288.
        assertEquals(2 * 44 + 3200 * ("Good day".length + " See you".length), joined.file!!.length().toInt())
    }

    @Test
    fun textToSpeechFailuresAreAnswered() = runBlocking {
        // The override keeps the original function in speak. It makes "Good day" fail with code 1
        // and answers "Lost" with a URL the server does not serve.
        bridge.executeScript(
            """
            local speak = do_text_to_speech
            function do_text_to_speech(text, target, params)
              if text == "Good day" then return { code = 1, message = "busy" } end
              if text == "Lost" then return { code = 0, result = { type = "http", url = config.endpoint .. "/missing", header = { Accept = "audio/wav" } } } end
              return speak(text, target, params)
            end
            """
        )
        val voice = "en-US-JennyNeural"
        assertEquals("error download failed", LuaCallMethod.doTextToSpeech(context, "Lost", "en", false).errorMessage)
        val merged = LuaCallMethod.doTextToSpeech(context, "Good day. See you", "en", true, voice)
        assertNull(merged.errorMessage)
        // A failed piece is left out of the merge, so only " See you", 8 characters, gives 25600
        // bytes.
        assertEquals(3200 * " See you".length, dataLength(merged.file!!))

        val cachePath = LuaCallMethod.cachePath
        try {
            // A plain file where the cache folder should be must produce an error, and withTimeout
            // makes sure the call cannot hang.
            LuaCallMethod.cachePath = File.createTempFile("not", "folder").path
            assertTrue(withTimeout(5000) { LuaCallMethod.doTextToSpeech(context, "Hey", "en", false, voice) }.errorMessage != null)
            LuaCallMethod.cachePath = null
            assertEquals("error cache path is null", withTimeout(5000) { LuaCallMethod.doTextToSpeech(context, "Hey", "en", false, voice) }.errorMessage)
        } finally {
            // cachePath is shared, so it is restored even when an assertion fails.
            LuaCallMethod.cachePath = cachePath
        }
    }

    @Test
    fun speechToTextAndLanguageDetectionAreCached() {
        val audio = Base64.encodeToString(TranslationBackend.wav("0123456789"), Base64.NO_WRAP)
        val heard = LuaCallMethod.doSpeechToText(context, audio, "en-US", 1)
        assertEquals("speech of 1.0 seconds", heard.result)
        assertTrue(LuaCallMethod.doSpeechToText(context, audio, "en-US", 1).cached)

        assertEquals("ko", LuaCallMethod.doDetectLanguage(context, "안녕하세요", "chat"))
        bridge.executeScript("function do_detect_lang() error('backend down') end")
        // The detector function now throws, yet the earlier text still answers ko from the cache,
        // while new text gets an empty string.
        assertEquals("ko", LuaCallMethod.doDetectLanguage(context, "안녕하세요", "chat"))
        assertEquals("", LuaCallMethod.doDetectLanguage(context, "hello", "chat"))
    }

    @Test
    fun configTablesVersionAndDelimiter() {
        val azure = LuaCallMethod.obtainAzureEndPoint(context)!!
        assertEquals("local stand-in-key", "${azure.region} ${azure.key}")
        assertEquals("ja-JP", LuaCallMethod.obtainBCP47Data(context)!!["ja"])
        assertEquals("1.0.0", LuaCallMethod.getLuaVersion(context))
        assertEquals("|", LuaCallMethod.obtainDelimiter(context))
    }

    @Test
    fun failuresGiveTheScriptsMessage() {
        val empty = LuaCallMethod.doTranslate(context, "", "auto", "en", 1L)
        // Empty text is refused with code 1 and the script's message.
        assertEquals(1, empty.code)
        assertEquals("text is empty", empty.errorMessage)

        assertEquals("text is empty", LuaCallMethod.doTransliterate(context, "", "en").errorMessage)

        bridge.executeScript("function do_translate() error('broken') end")
        // When the script function throws, the caller gets "error result is null" instead of the
        // Lua error text.
        assertEquals("error result is null", LuaCallMethod.doTranslate(context, "Hello", "auto", "en", 1L).errorMessage)
    }
}
