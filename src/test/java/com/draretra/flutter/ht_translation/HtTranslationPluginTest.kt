/*
 * Drives the ht_translation method channel of a Robolectric MainActivity the way Dart would,
 * reading each answer from a Reply and each message sent back to Dart from
 * BinaryMessenger.received. Every test reaches setup, which calls luaSetup against the shared test
 * backend, before exercising translation, speech, file assessment or microphone recognition. Those
 * answers come from background work, so call polls the main looper until the Reply leaves "no
 * reply". Microphone tests install audio through Start.feedMicrophone, and close removes that
 * source after each test.
 */
package com.draretra.flutter.ht_translation

import android.os.Looper
import backend.TranslationBackend
import com.draretra.aigrammar.MainActivity
import com.draretra.aigrammar.Reply
import com.draretra.aigrammar.Start
import com.draretra.lib.lua.EngineTestSupport
import com.draretra.lib.lua.LuaBridge
import io.flutter.plugin.common.BinaryMessenger
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAudioRecord

@RunWith(RobolectricTestRunner::class)
class HtTranslationPluginTest {
    @get:Rule
    val folder = TemporaryFolder()

    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var messenger: BinaryMessenger
    /**
     * ByteArray(32000), used beside it as one second of silence, matches 16 kHz mono with two-byte
     * samples, and copyOf(44) keeps only the WAV header.
     */
    private val tone = TranslationBackend.wav("0123456789") // 1 s of sound

    @Before
    fun launch() {
        // Calls onDestroy on any LuaBridge instance still held, whether from an earlier test or
        // from the first launch when continuousRecognitionSendsEventsUntilStopped calls launch
        // again.
        LuaBridge.obtainInstance()?.onDestroy()
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        messenger = controller.get().flutterEngine.dartExecutor
        // Listens on ht_translation_event as Dart would before any call; received is then cleared
        // so only messages caused by the test remain.
        messenger.listenFromDart("ht_translation_event", null)
        BinaryMessenger.received.clear()
    }

    @After
    fun close() {
        ShadowAudioRecord.clearSource()
    }

    /** Waits, running the main looper, until the reply comes (background work answers later). */
    private fun call(method: String, vararg keyValues: Any?): Reply {
        val reply = Reply()
        // keyValues alternate name and value, and chunked(2) pairs them: call("translate", "text",
        // "Hi") sends {text: "Hi"}, and call("other") sends an empty map.
        messenger.callFromDart("ht_translation", method, mapOf(*keyValues.toList().chunked(2).map { it[0] as String to it[1] }.toTypedArray()), reply)
        waitFor { reply.text != "no reply" }
        return reply
    }

    private fun waitFor(condition: () -> Boolean) {
        // At most 400 rounds of 25 ms, about ten seconds; on timeout it returns quietly, and the
        // caller's assertion then fails on "no reply".
        for (i in 0 until 400) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(25)
        }
    }

    /**
     * received is cleared only in launch, so these lists hold everything sent to Dart since the
     * activity was set up.
     */
    private fun toDart(kind: String) = BinaryMessenger.received.filter { it.kind == kind }

    /** luaSetup answers once Dart is told by postLuaInit. */
    private fun setup() {
        // Reply.show renders a null result as null, hence "success null".
        assertEquals("success null", call("luaSetup", "url", EngineTestSupport.backend.url(), "pub", "key").text)
    }

    private fun file(name: String, bytes: ByteArray) = folder.newFile(name).apply { writeBytes(bytes) }.path

    @Test
    fun setupStartsTheEngineAndTellsDart() {
        // The first call lacks url and the second lacks pub; the url check comes first, and the
        // count of one postLuaInit below shows neither failure sends it.
        assertEquals("error -1: no url", call("luaSetup", "pub", "key").text)
        assertEquals("error -1: no pub", call("luaSetup", "url", "x").text)
        setup()
        assertEquals(1, toDart("postLuaInit").size)
        assertEquals("1.0.0", LuaBridge.obtainInstance()!!.executeMethod("get_version").toString())
        assertTrue(toDart("writeLocalLog").isNotEmpty())
        assertTrue(call("getPlatformVersion").text.startsWith("success \"Android "))
        assertEquals("not implemented", call("other").text)
    }

    @Test
    fun textOperationsAnswerTheirMapsAndReportTracks() {
        setup()
        // serviceScenario "lesson" must reappear as service_scenario in a reportTrack message,
        // checked two lines below.
        val translated = call("translate", "text", "Hello", "targetLang", "fr", "serviceScenario", "lesson").value as Map<*, *>
        assertEquals(listOf("[fr] Hello", "en", "fr", "google"), listOf(translated["result"], translated["srcLanguage"], translated["targetLang"], translated["engine"]))
        assertEquals("en", (call("translate", "text", "Hi").value as Map<*, *>)["targetLang"])
        assertTrue(toDart("reportTrack").any { (it.value as Map<*, *>)["service_scenario"] == "lesson" })
        assertTrue(toDart("reportLuaExecute").any { (it.value as Map<*, *>)["action"] == "translate" })
        assertEquals("ohayou", (call("transliterate", "text", "おはよう").value as Map<*, *>)["result"])

        val speech = call("tts", "text", "Hello", "targetLang", "en", "voiceName", "en-US-JennyNeural", "voiceRate", 1.2).value as Map<*, *>
        assertEquals(44 + 3200 * 5, File(speech["url"] as String).length().toInt())
        val heard = call("stt", "audioPath", file("a.wav", tone), "targetLang", "en", "duration", 1).value as Map<*, *>
        assertEquals("speech of 1.0 seconds", heard["result"])

        // Each of the three text methods, called with no arguments at all, answers error -2.
        for (method in listOf("translate", "transliterate", "tts")) assertEquals("error -2: no text", call(method).text)
        // stt checks audioPath (-3) before targetLang (-4); the second call passes only a path.
        assertEquals("error -3: audio path is null", call("stt", "targetLang", "en").text)
        assertEquals("error -4: targetLang is null", call("stt", "audioPath", "a.wav").text)
    }

    @Test
    fun voiceTestRecognizerAssessesTheFile() {
        setup()
        val scored = call("voiceTestRecognizer", "voicePath", file("t.wav", tone), "targetLang", "en", "text", "good morning").value as Map<*, *>
        // Numbers come back as doubles, so type 6 and code 0 are compared as 6.0 and 0.0.
        assertEquals(listOf(6.0, 0.0, "en-US"), listOf(scored["type"], scored["code"], scored["targetLang"]))
        val best = ((scored["assessment"] as Map<*, *>)["NBest"] as List<*>)[0] as Map<*, *>
        assertEquals(setOf("AccuracyScore", "FluencyScore", "CompletenessScore", "PronScore", "ProsodyScore"),
            (best["PronunciationAssessment"] as Map<*, *>).keys)
        // The tone's 44-byte header followed by one second of zero bytes, which must end with code
        // 2 and NoMatch.InitialSilenceTimeout.
        val silent = call("voiceTestRecognizer", "voicePath", file("s.wav", tone.copyOf(44) + ByteArray(32000)), "targetLang", "en", "text", "hi").value as Map<*, *>
        assertEquals(listOf(2.0, "NoMatch.InitialSilenceTimeout"), listOf(silent["code"], silent["errorMessage"]))

        // These calls fix the check order as voicePath (-3), targetLang (-4), text (-2), then
        // existence (-5); the path "v" fails on text before its missing file matters.
        assertEquals("error -3: voice path is null", call("voiceTestRecognizer", "targetLang", "en", "text", "hi").text)
        assertEquals("error -4: targetLang is null", call("voiceTestRecognizer", "voicePath", "v", "text", "hi").text)
        assertEquals("error -2: no text", call("voiceTestRecognizer", "voicePath", "v", "targetLang", "en").text)
        assertEquals("error -5: voice file does not exist", call("voiceTestRecognizer", "voicePath", "/no/file", "targetLang", "en", "text", "hi").text)
    }

    @Test
    fun microphoneAssessmentRunsUntilStopped() {
        setup()
        Start.feedMicrophone(tone)
        val assessment = Reply()
        // Sent without call, because this reply only comes after stopRecognize, and call would
        // poll for its full ten seconds first.
        messenger.callFromDart("ht_translation", "recognizeFromMicroPhone", mapOf("text" to "hello", "targetLang" to "en"), assessment)
        waitFor { toDart("startRecognize").isNotEmpty() }
        assertEquals(1, toDart("startRecognize").size)
        assertEquals("success null", call("stopRecognize").text)
        // value stays null until success, so this waits for the assessment that follows the stop.
        waitFor { assessment.value != null }
        assertEquals(6.0, (assessment.value as Map<*, *>)["type"])
        assertEquals("error -4: targetLang is null", call("recognizeFromMicroPhone", "text", "hi").text)
    }

    @Test
    fun continuousRecognitionSendsEventsUntilStopped() {
        setup()
        // Speech, one second of silence, then speech: with endSilenceTimeoutMs "300" the test
        // expects two one-second segments.
        Start.feedMicrophone(tone + ByteArray(32000) + tone)
        assertEquals("success true", call("startContinuousRecognition", "targetLang", "en", "endSilenceTimeoutMs", "300").text)
        assertEquals("error -21: task is running, please stop it first", call("startContinuousRecognition", "targetLang", "en").text)
        waitFor { toDart("event").count { (it.value as Map<*, *>)["event"] == "segment" } == 2 }
        val events = toDart("event").map { it.value as Map<*, *> }
        assertEquals("start", events.first()["event"])
        assertTrue(events.any { it["event"] == "partial" })
        assertEquals(listOf("speech 1 (1.0 s)", "speech 2 (1.0 s)"), events.filter { it["event"] == "segment" }.map { it["text"] })
        // stopContinuousRecognition is listed twice, because a second stop must still answer
        // success null.
        for (method in listOf("pauseContinuousRecognition", "resumeContinuousRecognition", "stopContinuousRecognition", "stopContinuousRecognition")) {
            assertEquals("success null", call(method).text)
        }
        assertEquals("error -4: targetLang is null", call("startContinuousRecognition").text)

        // The tone plus 320000 bytes of a repeating 0 to 63 pattern, ten seconds of input, so
        // recognition is still reading when the activity is destroyed.
        Start.feedMicrophone(ByteArray(320000) { (it % 64).toByte() }.let { tone + it })
        call("startContinuousRecognition", "targetLang", "en")
        controller.destroy()
        // No live thread named speech-recognizer may remain once the activity is destroyed.
        assertTrue(Thread.getAllStackTraces().keys.none { it.name == "speech-recognizer" && it.isAlive })

        launch()
        setup()
        // get_sdk_config now returns a table holding only code; starting must answer -22, and the
        // identical second call must answer the same.
        LuaBridge.obtainInstance()!!.executeScript("function get_sdk_config() return { code = 1 } end")
        assertEquals("error -22: azure config is null", call("startContinuousRecognition", "targetLang", "en").text)
        assertEquals("error -22: azure config is null", call("startContinuousRecognition", "targetLang", "en").text)
    }
}
