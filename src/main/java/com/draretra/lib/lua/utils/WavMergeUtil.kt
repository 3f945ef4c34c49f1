package com.draretra.lib.lua.utils

import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder

object WavMergeUtil {
    /**
     * Writes one WAV whose data is the inputs' data in order, with the first input's format, through
     * cachePath/temp_output.wav; false when an input is no WAV or nothing can be written.
     */
    fun mergeWav(paths: List<String>, outFile: File, cachePath: String?): Boolean {
        return try {
            // The output takes the first input's fmt body, so all inputs are expected to share one
            // sample format.
            var format: ByteArray? = null
            val data = ByteArrayOutputStream()
            for (path in paths) {
                val (fmt, samples) = readWav(File(path).readBytes())
                if (format == null) format = fmt
                data.write(samples)
            }
            // Written under cachePath, then copied, so outFile is replaced only by a finished WAV.
            // A null cachePath means the current directory.
            val temp = File(cachePath, "temp_output.wav")
            temp.writeBytes(wav(format!!, data.toByteArray()))
            temp.copyTo(outFile, overwrite = true)
            true
        } catch (e: Exception) {
            Logger.e("WavMergeUtil", e)
            false
        }
    }

    /** The fmt chunk's body and the data chunk's bytes of a RIFF/WAVE file. */
    private fun readWav(bytes: ByteArray): Pair<ByteArray, ByteArray> {
        val buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN)
        // The first 12 bytes are "RIFF", a size this code ignores, then "WAVE".
        require(String(bytes, 0, 4) == "RIFF" && String(bytes, 8, 4) == "WAVE") { "not a WAV file" }
        var fmt: ByteArray? = null
        var position = 12
        // Each chunk header is a four-byte id and a four-byte little-endian size.
        while (position + 8 <= bytes.size) {
            val id = String(bytes, position, 4)
            val size = buffer.getInt(position + 4)
            // A size reaching past the end is clipped to the bytes present.
            val body = bytes.copyOfRange(position + 8, minOf(bytes.size, position + 8 + size))
            if (id == "fmt ") fmt = body
            // fmt must come before data; chunks after data are never read.
            if (id == "data") return Pair(requireNotNull(fmt) { "no fmt chunk" }, body)
            // Chunks are padded to even length, e.g. size 7 advances 8 + 7 + 1 = 16 bytes.
            position += 8 + size + (size and 1)
        }
        throw IllegalArgumentException("no data chunk")
    }

    private fun wav(fmt: ByteArray, data: ByteArray): ByteArray {
        // The header is 20 + fmt + 8 bytes, 44 for a 16-byte fmt; the RIFF size is the total
        // length minus 8.
        return ByteBuffer.allocate(20 + fmt.size + 8 + data.size).order(ByteOrder.LITTLE_ENDIAN)
            .put("RIFF".toByteArray()).putInt(12 + fmt.size + 8 + data.size).put("WAVE".toByteArray())
            .put("fmt ".toByteArray()).putInt(fmt.size).put(fmt)
            .put("data".toByteArray()).putInt(data.size).put(data)
            .array()
    }
}
