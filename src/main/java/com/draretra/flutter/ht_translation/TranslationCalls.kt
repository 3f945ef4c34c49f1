/*
 * Glue between the translation plugin, the engine and Dart. It builds a fixed EnvHandler and runs
 * TranslationApi calls. It answers each MethodChannel Result with the engine response turned into
 * a map. It sends log, report, track and init messages to Dart through the plugin's channel, and
 * pushes live recognition events through the plugin's event sink.
 */
package com.draretra.flutter.ht_translation

import com.draretra.lib.lua.core.EnvHandler
import com.draretra.lib.lua.core.TranslationApi
import com.draretra.lib.lua.entity.TranslateResponse
import com.draretra.lib.lua.utils.GsonParser
import io.flutter.plugin.common.MethodChannel.Result
import org.json.JSONObject

// The translation plugin's calls into the engine and its messages to Dart.

internal fun createEnvHandler(url: String, pub: String): EnvHandler {
  // The handler always returns the url and key it was created with.
  return object : EnvHandler {
    override fun obtainEndPoint(): String {
      return url
    }

    override fun obtainPublicKey(): String {
      return pub
    }
  }
}

/** The response as a map, as the voice handlers hand theirs to Dart. */
private fun Result.answer(response: TranslateResponse) {
  // The response is serialised to JSON and parsed back as a Map, so Dart receives plain map and
  // list values instead of a Kotlin object.
  success(GsonParser.getInstance().toObject(GsonParser.getInstance().toJsonString(response), Map::class.java))
}

internal suspend fun translateText(text: String, targetLang: String, serviceScenario: String, result: Result) {
  result.answer(TranslationApi.translate(text, targetLang, serviceScenario))
}

internal suspend fun transliterateText(text: String, serviceScenario: String, result: Result) {
  result.answer(TranslationApi.transliterate(text, serviceScenario))
}

internal suspend fun ttsSynthesis(text: String, targetLang: String, serviceScenario: String, voiceName: String?,
                                  voiceRate: Double, engine: String, timestamp: Long, result: Result) {
  result.answer(TranslationApi.textToSpeech(text, targetLang, voiceName, voiceRate, serviceScenario))
}

internal suspend fun sttRecognition(audioPath: String, targetLang: String, duration: Int, serviceScenario: String, result: Result) {
  result.answer(TranslationApi.speechToText(audioPath, targetLang, duration, serviceScenario))
}

/**
 * msg and trace may be null and are sent as null map values.
 */
internal fun writeLocalLog(level: String, tag: String, msg: String?, trace: String?, plugin: HtTranslationPlugin) {
  plugin.channel.invokeMethod("writeLocalLog", mapOf("level" to level, "tag" to tag, "msg" to msg, "trace" to trace))
}

internal fun reportLuaExecute(plugin: HtTranslationPlugin, result: Map<*, *>) {
  plugin.channel.invokeMethod("reportLuaExecute", result)
}

internal fun reportTrack(data: JSONObject, plugin: HtTranslationPlugin) {
  // Only the top-level keys are copied into the map; each value is passed exactly as
  // JSONObject.get returns it.
  plugin.channel.invokeMethod("reportTrack", data.keys().asSequence().associateWith { data.get(it) })
}

/**
 * Dart is told about the init first, and then the pending call is completed with null.
 */
internal fun HtTranslationPlugin.postLuaInit(result: Result) {
  channel.invokeMethod("postLuaInit", null)
  result.success(null)
}

internal fun HtTranslationPlugin.onStartListening() {
  // Each event map carries an "event" key ("start", "partial", "segment" or "error") that tells
  // Dart how to read the rest. When no sink is attached, the event is dropped.
  eventSink?.success(mapOf("event" to "start"))
}

internal fun HtTranslationPlugin.onPartialText(text: String) {
  eventSink?.success(mapOf("event" to "partial", "text" to text))
}

/**
 * json is the service's detailed JSON result for the segment, passed on as text.
 */
internal fun HtTranslationPlugin.onSegment(id: String, text: String, json: String) {
  eventSink?.success(mapOf("event" to "segment", "id" to id, "text" to text, "json" to json))
}

internal fun HtTranslationPlugin.onRecognitionError(message: String) {
  eventSink?.success(mapOf("event" to "error", "message" to message))
}

/**
 * Completes the start call with true once recognition is running.
 */
internal fun onStartDone(result: Result) {
  result.success(true)
}

/** "-22": the continuous recognition did not start. */
internal fun onStartFailed(result: Result, message: String) {
  result.error("-22", message, null)
}
