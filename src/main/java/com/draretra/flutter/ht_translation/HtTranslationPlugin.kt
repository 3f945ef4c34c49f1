/*
 * Bridges a Flutter app to the EngineSDK translation engine over the "ht_translation" method
 * channel and the "ht_translation_event" event channel. onMethodCall sends each method name to a
 * handler that checks the arguments, answers with string error codes such as "-2" or "-4" when one
 * is missing, and otherwise launches a MainScope coroutine that calls the engine or a helper which
 * answers the Result. "luaSetup" builds and starts EngineSDK with a logger, app-info and report
 * hooks drawn from the same call. The handlers share eventSink, the single continuousSTTWidget
 * session and cacheMicroPronAssessment, the microphone assessment that stopRecognize ends.
 */
package com.draretra.flutter.ht_translation

import android.app.Application
import android.content.Context
import android.os.Build
import android.util.Log
import com.google.gson.GsonBuilder
import com.draretra.lib.lua.azure.assessment.MicroPronAssessment
import com.draretra.lib.lua.bridge.module.LuaReportHttpListener
import com.draretra.lib.lua.core.AppInfoHandler
import com.draretra.lib.lua.core.EngineSDK
import com.draretra.lib.lua.core.ServiceTrackListener
import com.draretra.lib.lua.core.TranslationApi
import com.draretra.lib.lua.log.ILogger
import com.tencent.mmkv.MMKV
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import java.io.ByteArrayInputStream
import java.io.File
import java.io.PrintWriter
import java.io.StringWriter
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Holds one Flutter engine's channels and the speech sessions they control, and serves as both the
 * method-call handler and the event stream handler.
 */
class HtTranslationPlugin: FlutterPlugin, MethodCallHandler, EventChannel.StreamHandler {
  private val tag = "HtTranslationPlugin"
  private lateinit var eventChannel: EventChannel
  /**
   * Internal so code elsewhere in the module can push events. It is null whenever Dart has no
   * listener on the event channel.
   */
  internal var eventSink: EventChannel.EventSink? = null
  internal lateinit var channel : MethodChannel
  /**
   * Set when "recognizeFromMicroPhone" starts an assessment and cleared when its result parses, so
   * "stopRecognize" has something to stop.
   */
  private var cacheMicroPronAssessment: MicroPronAssessment? = null
  /**
   * A non-null value means a continuous session is active or still starting, and
   * startContinuousRecognition refuses a second one with "-21".
   */
  private var continuousSTTWidget: PluginSTTWidget? = null
  /**
   * Assigned on attach and later handed to EngineSDK.initSDK, so "luaSetup" depends on
   * onAttachedToEngine having run.
   */
  private lateinit var application: Application

  override fun onAttachedToEngine(
    flutterPluginBinding: FlutterPlugin.FlutterPluginBinding
  ) {
    channel = MethodChannel(flutterPluginBinding.binaryMessenger, "ht_translation")
    channel.setMethodCallHandler(this)
    eventChannel = EventChannel(flutterPluginBinding.binaryMessenger, "ht_translation_event")
    eventChannel.setStreamHandler(this)
    // Fails with a ClassCastException if the application context is not an Application.
    application = flutterPluginBinding.applicationContext as Application
    MMKV.initialize(flutterPluginBinding.applicationContext)
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    channel.setMethodCallHandler(null)
    eventChannel.setStreamHandler(null)
    eventSink = null
    // Stops any running continuous session so it does not keep running with no channel left to
    // report to.
    continuousSTTWidget?.apply {
      stop()
      continuousSTTWidget = null
    }
  }

  override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
    Log.i(tag, "监听语音识别$events,$arguments")
    // A later listen replaces the stored sink, so only the newest Dart listener gets events.
    eventSink = events
  }

  override fun onCancel(arguments: Any?) {
    Log.i(tag, "移除监听语音识别$arguments")
    eventSink = null
  }

  override fun onMethodCall(call: MethodCall, result: Result) {
    Log.i("HtTranslationPlugin", "onMethodCall method:${call.method}")
    // Every case hands off to a handler that owns the Result. Names that match no case get
    // notImplemented.
    when (call.method) {
      "getPlatformVersion" -> {
        result.success("Android ${Build.VERSION.RELEASE}")
      }
      "luaSetup" -> {
        doLuaInit(call, result)
      }

      "transliterate" -> {
        doTransliterate(call, result)
      }

      "translate" -> {
        doTranslate(call, result)
      }

      "tts" -> {
        doTTS(call, result)
      }

      "stt" -> {
        doSTT(call, result)
      }

      "voiceTestRecognizer" -> {
        doVoiceTestRecognizer(call, result)
      }

      "stopRecognize" -> {
        stopRecognize(call, result)
      }

      "recognizeFromMicroPhone" -> {
        doVoiceTestRecognizerAsync(call, result)
      }

      "startContinuousRecognition" -> {
        startContinuousRecognition(call, result)
      }

      "stopContinuousRecognition" -> {
        stopContinuousRecognition(call, result)
      }
      "pauseContinuousRecognition" -> {
        pauseContinuousRecognition(call, result)
      }
      "resumeContinuousRecognition" -> {
        resumeContinuousRecognition(call, result)
      }

      else -> {
        result.notImplemented()
      }
    }
  }

  private fun startContinuousRecognition (call: MethodCall, result: Result) {
    if (continuousSTTWidget != null) {
      result.error("-21", "task is running, please stop it first", null)
      return
    }
    val targetLang = call.argument<String>("targetLang")
    // Read as a nullable String and passed to the widget unchanged; no number is parsed here.
    val endSilenceTimeoutMs = call.argument<String?>("endSilenceTimeoutMs")

    if (targetLang == null) {
      result.error("-4", "targetLang is null", null)
      return
    }
    // The widget is stored before the start outcome is known; a failed start clears it, so Dart can
    // start again.
    continuousSTTWidget = PluginSTTWidget(targetLang, endSilenceTimeoutMs)
    continuousSTTWidget?.startContinuousRecognition(
      {
        // Each callback is posted through MainScope, which runs on the main thread, so the
        // handlers and any channel calls they make run there.
        MainScope().launch {
          onStartListening()
        }
      },
      {
        MainScope().launch {
          onPartialText(it)
        }
      },
      { id, text, jsonStr ->
        MainScope().launch {
          onSegment(id, text, jsonStr)
        }
      },
      {
        MainScope().launch {
          onRecognitionError(it)
        }
      },
      {
        // The Result of the start request is answered exactly once, either here on success or in
        // the failure callback below.
        MainScope().launch {
          onStartDone(result)
        }
      },
      {
        MainScope().launch {
          continuousSTTWidget = null
          onStartFailed(result, it)
        }
      }
    )
  }

  private fun stopContinuousRecognition(call: MethodCall, result: Result) {
    // Answers success even when no session exists, because a null widget makes the stop call a
    // no-op.
    MainScope().launch {
      continuousSTTWidget?.stop()
      continuousSTTWidget = null
      result.success(null)
    }
  }

  private fun pauseContinuousRecognition(call: MethodCall, result: Result) {
    // Pause and resume also answer success when no session is active.
    MainScope().launch {
      continuousSTTWidget?.pauseContinuousRecognition()
      result.success(null)
    }
  }

  private fun resumeContinuousRecognition(call: MethodCall, result: Result) {
    MainScope().launch {
      continuousSTTWidget?.resumeContinuousRecognition()
      result.success(null)
    }
  }

  private fun doVoiceTestRecognizerAsync(call: MethodCall, result: Result) {
    val text = call.argument<String>("text")
    val targetLang = call.argument<String>("targetLang")

    if (targetLang == null) {
      result.error("-4", "targetLang is null", null)
      return
    }
    val serviceScenario = call.argument<String>("serviceScenario") ?: "Unknown"
    MainScope().launch {
      // The first callback gets the assessment JSON, which Gson turns into a Map so Dart receives
      // a map. The cache is cleared only after a successful parse.
      cacheMicroPronAssessment = TranslationApi.startMicroAssessment(text, targetLang, serviceScenario, { json ->
        try {
          val gson = GsonBuilder().create()
          val map = gson.fromJson(json, Map::class.java)
          result.success(map)
          cacheMicroPronAssessment = null
        } catch (e: Exception) {
          Log.i("HtTranslationPlugin", "doVoiceTestRecognizerAsync error:${e.message}")
        }
      }, {
        // The second callback calls the Dart-side "startRecognize" method with no arguments.
        channel.invokeMethod("startRecognize", null)
      })
    }
  }

  private fun stopRecognize(call: MethodCall, result: Result) {
    MainScope().launch {
      // Passes whatever assessment is cached, which may be null if none started or if it already
      // finished.
      TranslationApi.stopMicroAssessment(cacheMicroPronAssessment)
      result.success(null)
    }
  }

  private fun doVoiceTestRecognizer(call: MethodCall, result: Result) {
    // Arguments are checked in order and the first missing one decides the error: voicePath "-3",
    // then targetLang "-4", then text "-2".
    val voicePath = call.argument<String>("voicePath")
    if (voicePath == null) {
      result.error("-3", "voice path is null", null)
      return
    }
    val targetLang = call.argument<String>("targetLang")

    if (targetLang == null) {
      result.error("-4", "targetLang is null", null)
      return
    }
    val text = call.argument<String>("text")
    if (text == null) {
      result.error("-2", "no text", null)
      return
    }
    val serviceScenario = call.argument<String>("serviceScenario") ?: "Unknown"
    // Taken when the call arrives, before the coroutine runs, and passed to the engine together
    // with the audio.
    val now = System.currentTimeMillis()
    MainScope().launch {
      try {
        val file = File(voicePath)
        // A missing file answers "-5". Any exception while reading or starting recognition is
        // caught below and answered as "-6".
        if (!file.exists()) {
          result.error("-5", "voice file does not exist", null)
          return@launch
        }
        
        // Reads the whole file into memory and wraps it in a stream for the engine.
        val bytes = file.readBytes()
        val inputStream = ByteArrayInputStream(bytes)
        
        TranslationApi.doVoiceTestRecognizerByStream(text, targetLang, inputStream, serviceScenario, now) { json ->
          try {
            val gson = GsonBuilder().create()
            val map = gson.fromJson(json, Map::class.java)
            result.success(map)
          } catch (e: Exception) {
            Log.i("HtTranslationPlugin", "doVoiceTestRecognizer error:${e.message}")
          }
        }
      } catch (e: Exception) {
        Log.e("HtTranslationPlugin", "Failed to read voice file: ${e.message}")
        result.error("-6", "Failed to read voice file: ${e.message}", null)
      }
    }
  }

  private fun doSTT(call: MethodCall, result: Result) {
    val audioPath = call.argument<String>("audioPath")
    if (audioPath == null) {
      result.error("-3", "audio path is null", null)
      return
    }

    val targetLang = call.argument<String>("targetLang")
    if (targetLang == null) {
      result.error("-4", "targetLang is null", null)
      return
    }
    // Falls back to 0 when Dart sends no duration.
    val duration = call.argument<Int>("duration") ?: 0
    val serviceScenario = call.argument<String>("serviceScenario") ?: "Unknown"

    MainScope().launch {
      sttRecognition(audioPath, targetLang, duration, serviceScenario, result)
    }
  }

  private fun doTTS(call: MethodCall, result: Result) {
    val text = call.argument<String>("text")
    if (text == null) {
      result.error("-2", "no text", null)
      return
    }

    // Defaults are targetLang "en", voiceRate 1.0 and engine "", while a missing voiceName stays
    // null.
    val targetLang = call.argument<String>("targetLang") ?: "en"
    val serviceScenario = call.argument<String>("serviceScenario") ?: "Unknown"
    val voiceName = call.argument<String?>("voiceName")
    val voiceRate = call.argument<Double>("voiceRate") ?: 1.0
    val engine = call.argument<String?>("engine") ?: ""
    Log.i("HtTranslationPlugin", "doTTS text:$text targetLang:$targetLang serviceScenario: $serviceScenario voiceName: $voiceName engine: $engine")
    val now = System.currentTimeMillis()
    MainScope().launch {
      ttsSynthesis(text, targetLang, serviceScenario, voiceName, voiceRate, engine, now, result)
    }
  }

  private fun doTranslate(call: MethodCall, result: Result) {
    val text = call.argument<String>("text")
    if (text == null) {
      result.error("-2", "no text", null)
      return
    }

    // Unlike transliterate, translate needs a target language, and it falls back to "en".
    val targetLang = call.argument<String>("targetLang") ?: "en"
    val serviceScenario = call.argument<String>("serviceScenario") ?: "Unknown"
    Log.i("HtTranslationPlugin", "translate text:$text targetLang:$targetLang serviceScenario: $serviceScenario")
    MainScope().launch {
      translateText(text, targetLang, serviceScenario, result)
    }
  }

  private fun doTransliterate(call: MethodCall, result: Result) {
    val text = call.argument<String>("text")
    if (text == null) {
      result.error("-2", "no text", null)
      return
    }

    val serviceScenario = call.argument<String?>("serviceScenario") ?: "Unknown"
    Log.i("HtTranslationPlugin", "transliterate text:$text , serviceScenario: $serviceScenario")
    MainScope().launch {
      transliterateText(text, serviceScenario, result)
    }
  }

  /**
   * Used by the engine logger to copy info, warning and error lines to the local log on the main
   * thread, with level "i", "w" or "e".
   */
  private fun handleLocalLog(level: String, tag: String, msg: String?, trace: String?) {
    MainScope().launch {
      writeLocalLog(level, tag, msg, trace, this@HtTranslationPlugin)
    }
  }

  /**
   * Returns "" for a null throwable. Otherwise it returns the full printed stack trace, captured
   * through a StringWriter.
   */
  private fun getTrace(t:Throwable?):String{
    if(t == null)
      return ""
    val writer = StringWriter()
    t.printStackTrace(PrintWriter(writer))
    return writer.buffer.toString()
  }

  private fun doLuaInit(call: MethodCall, result: Result) {
    // url and pub are required. When one is missing, run answers "-1" with "" as details, and its
    // return leaves doLuaInit before any SDK setup.
    val url = call.argument<String>("url") ?: run {
      result.error("-1", "no url", "")
      return
    }
    val pub = call.argument<String>("pub") ?: run {
      result.error("-1", "no pub", "")
      return
    }
    val debugMode = call.argument<Boolean>("debugMode") ?: false
    val speechLogPath = call.argument<String?>("speechLogPath")

    val sdkBuilder = EngineSDK.Builder()
    sdkBuilder.setEnvHandler(createEnvHandler(url, pub))
    sdkBuilder.setLogger(object: ILogger {
      // Debug lines only go through the default logger and are not copied to the local log.
      override fun d(tag: String?, msg: String?) {
        super.d(tag, msg)
      }

      override fun i(tag: String, msg: String) {
        super.i(tag, msg)
        handleLocalLog("i", tag, msg, null)
      }

      override fun w(tag: String, msg: String) {
        super.w(tag, msg)
        handleLocalLog("w", tag, msg, null)
      }

      override fun e(tag: String, msg: String) {
        super.e(tag, msg)
        handleLocalLog("e", tag, msg, null)
      }

      // The throwable's stack trace is flattened with getTrace so it can travel with the message
      // as text.
      override fun e(tag: String, msg: String?, tr: Throwable) {
        super.e(tag, msg, tr)
        handleLocalLog("e", tag, msg, getTrace(tr))
      }
    })
    // The app-info getters read the captured "luaSetup" call each time the SDK asks for a value,
    // with defaults of "DemoApp", "0.1", "100" and user 0.
    sdkBuilder.setAppInfoHandler(object : AppInfoHandler {
      override fun obtainNetwork(context: Context?): String {
        return super.obtainNetwork(context)
      }

      override fun obtainOperatorName(context: Context?): String {

        return super.obtainOperatorName(context)
      }

      override fun obtainOsType(): Int {
        return super.obtainOsType()
      }

      override fun obtainAppName(): String {
        return call.argument<String>("appId") ?: "DemoApp"
      }

      override fun obtainAppVersion(): String {
        return call.argument<String>("appVersion") ?: "0.1"
      }

      override fun obtainBuild(): String {
        return call.argument<String>("buildVersion") ?: "100"
      }

      override fun obtainUserId(): Int {
        return call.argument<Int>("userId") ?: 0
      }

      // No channel value is reported to the SDK.
      override fun obtainChannel(): String? {
        return null
      }
    })
    sdkBuilder.setLuaReportHttpListener(object: LuaReportHttpListener {
      // The report goes to reportLuaExecute on the main thread, and the map is also written to
      // Logcat.
      override fun onExecute(result: Map<*, *>) {
        MainScope().launch {
          reportLuaExecute(this@HtTranslationPlugin, result)
        }
        Log.i("HtTranslationPlugin", "lua report onExecute: $result")
      }
    })
    sdkBuilder.setServiceTrackListener(object : ServiceTrackListener{
      // Each tracking event is passed to reportTrack on the main thread and logged to Logcat.
      override fun onTrack(data: JSONObject) {
        MainScope().launch {
          reportTrack(data, this@HtTranslationPlugin)
        }
        Log.i("HtTranslationPlugin", "onTrack: $data")
      }
    })
    sdkBuilder.setDebugMode(debugMode)
    // The speech log path is set only when Dart supplies one, so the builder keeps its own default
    // otherwise.
    speechLogPath?.let {
        sdkBuilder.setMsSpeechLogPath(it)
    }
    // Init runs on the calling thread. The Result of "luaSetup" is answered by postLuaInit.
    EngineSDK.initSDK(application, sdkBuilder)
    // Queued after initSDK returns, so postLuaInit runs only once initialization has completed on
    // this thread.
    MainScope().launch {
      postLuaInit(result)
    }
  }

}
