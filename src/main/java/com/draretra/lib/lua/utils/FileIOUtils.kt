package com.draretra.lib.lua.utils

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

object FileIOUtils {
    /** Writes the bytes to the file, creating its folder; false when it cannot. */
    fun writeFileFromBytesByStream(filePath: String, bytes: ByteArray): Boolean {
        return try {
            val file = File(filePath)
            // Creates any missing parent folders before the stream opens the file.
            file.parentFile?.mkdirs()
            FileOutputStream(file).use { it.write(bytes) }
            true
        } catch (e: IOException) {
            // Only IOException is caught; any other exception reaches the caller.
            Logger.e("FileIOUtils", e)
            false
        }
    }

    /** The arrays one after another. */
    fun mergeMultipleByte(bytes: List<ByteArray>): ByteArray {
        // An empty list gives an empty array.
        val out = ByteArrayOutputStream()
        bytes.forEach { out.write(it) }
        return out.toByteArray()
    }
}
