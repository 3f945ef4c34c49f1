/*
 * Captures 16 kHz, 16-bit, mono PCM from the device microphone and serves it to the speech SDK on
 * demand. Recording starts in the constructor, so the SDK can call read straight away, and each
 * chunk it reads is also copied to the optional output stream. Calling close ends capture and
 * closes that stream, and ready reports whether the recorder came up initialized.
 */
package com.draretra.lib.lua.azure.msstt

import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import com.microsoft.cognitiveservices.speech.audio.AudioStreamFormat
import com.microsoft.cognitiveservices.speech.audio.PullAudioInputStreamCallback
import java.io.OutputStream

class MicrophoneStream constructor(private val outputStream: OutputStream? = null) :
    PullAudioInputStreamCallback() {

    /**
     * Describes the same layout the recorder is built with: 16000 samples per second × 2 bytes × 1
     * channel gives 32000 bytes per second.
     */
    private var format: AudioStreamFormat = AudioStreamFormat.getWaveFormatPCM(
        SAMPLE_RATE.toLong(),
        16.toShort(),
        1.toShort()
    )

    private var recorder: AudioRecord? = null

    init {
        initMic()
    }

    fun ready(): Boolean {
        // After close the recorder is null, so this returns false.
        return recorder?.state == AudioRecord.STATE_INITIALIZED
    }

    private fun initMic() {
        val audioFormat = AudioFormat.Builder()
            .setSampleRate(SAMPLE_RATE)
            .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
            .setChannelMask(AudioFormat.CHANNEL_IN_MONO)
            .build()

        recorder = AudioRecord.Builder()
            .setAudioSource(MediaRecorder.AudioSource.VOICE_RECOGNITION)
            .setAudioFormat(audioFormat)
            .build()

        // Recording starts here, so no separate start call exists or is needed before read.
        recorder?.startRecording()
    }

    override fun read(bytes: ByteArray): Int {
        // Once close has run the recorder is null and this returns 0, which the SDK takes as end
        // of stream; negative AudioRecord error codes are passed on as they are.
        val ret = recorder?.read(bytes, 0, bytes.size) ?: return 0
        // Only the bytes read are written; an error code writes nothing.
        if (ret > 0) {
            outputStream?.write(bytes, 0, ret)
        }
        return ret
    }

    override fun close() {
        recorder?.release()
        recorder = null

        // The output stream is owned here: it is flushed and closed along with the recorder.
        outputStream?.flush()
        outputStream?.close()
    }

    companion object {
        const val SAMPLE_RATE = 16000
    }

}
