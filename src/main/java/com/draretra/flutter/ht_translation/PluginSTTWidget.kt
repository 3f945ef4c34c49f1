/*
 * Runs continuous speech recognition on a live microphone stream. It uses the key and region from
 * LuaBridge's speech service config, and the recognition language comes from targetLang after
 * TransUtil's BCP conversion. Session, partial, final and cancel events from the recognizer are
 * forwarded to the caller's callbacks. The recognizer and microphone are held in fields between
 * calls, so startContinuousRecognition must come first; pause and resume reuse the same
 * recognizer, and stop releases both.
 */
package com.draretra.flutter.ht_translation

import com.draretra.lib.lua.LuaBridge
import com.draretra.lib.lua.azure.msstt.MicrophoneStream
import com.draretra.lib.lua.core.EngineSDK
import com.draretra.lib.lua.utils.TransUtil
import com.microsoft.cognitiveservices.speech.PropertyId
import com.microsoft.cognitiveservices.speech.ResultReason
import com.microsoft.cognitiveservices.speech.SpeechConfig
import com.microsoft.cognitiveservices.speech.SpeechRecognizer
import com.microsoft.cognitiveservices.speech.audio.AudioConfig

/** Continuous recognition of the microphone with the engine's speech service config. */
class PluginSTTWidget(private val targetLang: String, private val endSilenceTimeoutMs: String?) {
  private var recognizer: SpeechRecognizer? = null
  private var microphone: MicrophoneStream? = null

  fun startContinuousRecognition(
    onStart: () -> Unit,
    onPartial: (String) -> Unit,
    onSegment: (String, String, String) -> Unit,
    onError: (String) -> Unit,
    onStartDone: () -> Unit,
    onStartFailed: (String) -> Unit
  ) {
    val azure = LuaBridge.obtainInstance()?.getConfigForAzure()
    // A missing config, an empty key or an empty region all end the start at once through
    // onStartFailed.
    if (azure?.key.isNullOrEmpty() || azure?.region.isNullOrEmpty()) {
      onStartFailed("azure config is null")
      return
    }
    try {
      // The key is handed to the SDK as an authorization token, not as a subscription key.
      val config = SpeechConfig.fromAuthorizationToken(azure!!.key, azure.region)
      config.setSpeechRecognitionLanguage(TransUtil.convertBCPLanguage(targetLang))
      // The optional timeout is passed through as text, unchanged; when it is null, the service's
      // own default applies.
      endSilenceTimeoutMs?.let { config.setProperty(PropertyId.SpeechServiceConnection_EndSilenceTimeoutMs, it) }
      EngineSDK.obtainMsSpeechLogPath()?.let { config.setProperty(PropertyId.Speech_LogFilename, it) }
      val mic = MicrophoneStream().also { microphone = it }
      if (!mic.ready()) {
        mic.close()
        onStartFailed("microphone is not ready")
        return
      }
      // The listeners are attached before recognition starts, so the sessionStarted event reaches
      // onStart.
      recognizer = SpeechRecognizer(config, AudioConfig.fromStreamInput(mic)).apply {
        sessionStarted.addEventListener { _, _ -> onStart() }
        recognizing.addEventListener { _, e -> onPartial(e.result.text) }
        // Only results with reason RecognizedSpeech become segments, so NoMatch results are
        // dropped silently.
        recognized.addEventListener { _, e ->
          if (e.result.reason == ResultReason.RecognizedSpeech) {
            onSegment(e.result.resultId, e.result.text,
              e.result.properties.getProperty(PropertyId.SpeechServiceResponse_JsonResult))
          }
        }
        canceled.addEventListener { _, e -> onError(e.errorDetails) }
        // Blocking on get() means onStartDone runs only once recognition is actually running; an
        // exception thrown here is caught below and goes to onStartFailed.
        startContinuousRecognitionAsync().get()
      }
      onStartDone()
    } catch (e: Exception) {
      onStartFailed(e.message ?: e.toString())
    }
  }

  /**
   * Stops recognition but keeps the recognizer, so resume can start it again; get() blocks until
   * the stop completes.
   */
  fun pauseContinuousRecognition() {
    recognizer?.stopContinuousRecognitionAsync()?.get()
  }

  fun resumeContinuousRecognition() {
    recognizer?.startContinuousRecognitionAsync()?.get()
  }

  /**
   * Recognition is stopped before the recognizer and then the microphone are closed. Both fields
   * are cleared, so a later pause, resume or stop does nothing.
   */
  fun stop() {
    recognizer?.stopContinuousRecognitionAsync()?.get()
    recognizer?.close()
    recognizer = null
    microphone?.close()
    microphone = null
  }
}
