/*
 * Runs one microphone recognition with the Azure Speech SDK and reports back through callbacks.
 * request fetches a token and region, builds a config, a MicrophoneStream that can append raw PCM
 * to a file at path, and a recognizer, then wires up its events and starts a single-utterance
 * recognition. Partial text goes to onRecognizing, and final text is stored in result and passed
 * on once stop has supplied onResult. Calling stop closes the microphone so the recognizer reaches
 * end of audio. No-match, other failure reasons, any cancellation except end of stream, and
 * session stop all call release.
 */
package com.draretra.lib.lua.azure.msstt

import com.draretra.lib.lua.TranslateControl
import com.draretra.lib.lua.utils.Logger
import com.microsoft.cognitiveservices.speech.CancellationReason
import com.microsoft.cognitiveservices.speech.ResultReason
import com.microsoft.cognitiveservices.speech.SpeechConfig
import com.microsoft.cognitiveservices.speech.SpeechRecognizer
import com.microsoft.cognitiveservices.speech.audio.AudioConfig
import com.microsoft.cognitiveservices.speech.audio.PushAudioInputStream
import java.io.FileOutputStream
import java.util.UUID

/**
 * Each request() releases the config, recognizer and audio input of an earlier one before
 * replacing them.
 */
class MicroSoftSpeechWithMicPhoneTask(private val language: String) {

    companion object {
        private const val TAG = "MicroSoftSpeechTask"
    }

    /**
     * Fixed per instance and only used to tag the final-result log line.
     */
    private val uuid: String = UUID.randomUUID().toString()

    private var speechConfig: SpeechConfig? = null

    private var audioInput: AudioConfig? = null

    private var recognizer: SpeechRecognizer? = null

    private var onResult: ((text: String, audioPath: String?) -> Unit)? = null

    private var voicePath: String? = null

    private var pushStream: PushAudioInputStream? = null

    private var microphone: MicrophoneStream? = null

    private var result: String? = null

    fun request(
        path: String?,
        onStart: () -> Unit,
        onRecognizing: (text: String) -> Unit,
        onError: (msg: String) -> Unit
    ) {
        Logger.i(TAG, "request")
        release()
        // Cleared so that a stop on this request cannot report text from an earlier one.
        result = null
        // With no endpoint, the request ends before anything is built and onError gets the
        // message.
        val config = TranslateControl.obtainAzureEndPoint() ?: run {
            Logger.w(TAG, "request obtain config failure")
            onError.invoke("request obtain config failure")
            return
        }
        voicePath = path

        speechConfig = SpeechConfig.fromAuthorizationToken(config.token, config.region)
        speechConfig?.setSpeechRecognitionLanguage(language)
        var tmpStream: FileOutputStream? = null
        if (!path.isNullOrEmpty() && path.isNotEmpty()) {
            // Opened in append mode, so repeated requests with the same path add to the file
            // rather than overwrite it; the bytes are raw PCM with no header.
            tmpStream = FileOutputStream(path, true)
        }
        // The microphone is kept so stop can close it, and it starts recording as soon as it is
        // constructed here.
        audioInput =
            AudioConfig.fromStreamInput(MicrophoneStream(tmpStream).also { microphone = it })
        recognizer = SpeechRecognizer(speechConfig, audioInput)
        recognizer?.recognizing?.addEventListener { _, args ->
            Logger.i(TAG, "onRecognizing text:${args.result?.text}")
            args.result?.text?.let(onRecognizing)
        }
        recognizer?.recognized?.addEventListener { _, args ->
            Logger.i(TAG, "onRecognized reason:${args.result.reason.name}")
            when (args.result.reason) {
                ResultReason.RecognizedSpeech -> {
                    val text = args.result.text
                    Logger.d(
                        TAG,
                        "recognized Final result received: text = $text  resultId = $uuid"
                    )
                    // onResult is set only by stop(); until then the final text is kept for it.
                    result = text
                    onResult?.invoke(text, voicePath) ?: return@addEventListener
                }
                ResultReason.NoMatch -> {
                    release()
                    onError.invoke("Speech could not be recognized. no match ")
                }
                else -> {
                    release()
                    onError.invoke("error:${args.result.reason.name}")
                }
            }
            Unit
        }
        recognizer?.canceled?.addEventListener { _, args ->
            Logger.i(TAG, "onCancel reason:${args.reason.name}")
            // EndOfStream is the normal end once stop has closed the microphone, so it is not
            // reported as an error.
            if (args.reason != CancellationReason.EndOfStream) {
                release()
                onError.invoke("cancel:${args.errorDetails}")
            }
        }
        recognizer?.sessionStarted?.addEventListener { _, _ -> onStart.invoke() }
        // Also cleans up after a normal finish; a release that already ran is harmless.
        recognizer?.sessionStopped?.addEventListener { _, _ -> release() }
        // Recognizes a single utterance and returns without waiting; the results arrive through
        // the listeners above.
        recognizer?.recognizeOnceAsync()
    }

    fun stop(onResult: (text: String, audioPath: String?) -> Unit) {
        this.onResult = onResult
        // If the final text has already arrived it is delivered at once; otherwise the recognized
        // listener delivers it through the stored callback.
        result?.let { onResult(it, voicePath) }
        // Closing the microphone ends the audio, so the recognizer finishes the utterance.
        microphone?.close()
        pushStream?.close()
        pushStream = null
    }

    private fun release() {
        recognizer?.stopContinuousRecognitionAsync()
        recognizer?.close()
        speechConfig?.close()
        audioInput?.close()
        // Nulling the fields makes a later release, such as one from sessionStopped after an
        // error, do nothing.
        recognizer = null
        speechConfig = null
        audioInput = null
    }
}
