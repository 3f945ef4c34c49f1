/*
 * Feeds live microphone audio into a pronunciation assessment. start opens the assessment, then a
 * background thread hands the assessment an InputStream that reads from the microphone. stop
 * clears the recording flag so that stream reports end of data. It waits briefly for the thread,
 * then closes the microphone and stops the assessment. The result reaches the caller through the
 * STTCallBack given to startPron.
 */
package com.draretra.lib.lua.azure.assessment

import com.draretra.lib.lua.azure.msstt.MicroSoft4PronAssess
import com.draretra.lib.lua.azure.msstt.MicrophoneStream
import com.draretra.lib.lua.azure.msstt.STTCallBack
import java.io.InputStream
import kotlin.concurrent.thread

/** A pronunciation assessment of what the microphone records from start() until stop(). */
class MicroPronAssessment(private val text: String?, private val language: String, private val callBack: STTCallBack) {
    private val assess = MicroSoft4PronAssess()

    /**
     * Volatile because stop() clears the flag on the caller's thread while the feeder thread reads
     * it.
     */
    @Volatile
    private var recording = false
    private var microphone: MicrophoneStream? = null
    private var feeder: Thread? = null

    fun start(onStart: () -> Unit) {
        assess.startPron(text, language, callBack)
        val mic = MicrophoneStream()
        microphone = mic
        recording = true
        onStart()
        // assess() blocks this thread while it pulls audio from the stream below, for as long as
        // read returns data.
        feeder = thread(name = "micro-assessment") {
            assess.assess(object : InputStream() {
                // Single-byte reads are refused; only bulk reads through the method below are
                // supported.
                override fun read(): Int {
                    throw UnsupportedOperationException()
                }

                // Returns -1 (end of stream) once recording is off or the microphone yields
                // nothing. Otherwise it copies the n bytes read to bytes at off; for example, len
                // 3200 with 3200 bytes from the microphone returns 3200.
                override fun read(bytes: ByteArray, off: Int, len: Int): Int {
                    if (!recording) return -1
                    val chunk = ByteArray(len)
                    val n = mic.read(chunk)
                    if (n <= 0) return -1
                    System.arraycopy(chunk, 0, bytes, off, n)
                    return n
                }
            })
        }
    }

    /** Ends the recording; the assessment of what was recorded follows. */
    fun stop() {
        // The steps run in order: clear the flag, wait up to 2000 ms for the feeder thread, close
        // the microphone, then stop the assessment.
        recording = false
        feeder?.join(2000)
        microphone?.close()
        assess.stop()
    }
}
