package com.draretra.lib.lua.utils

import java.io.File
import java.security.MessageDigest

object MD5 {
    /** The file's MD5 as 32 lowercase hex digits. */
    fun md5File(file: File): String {
        // Reads the whole file into memory. %02x on a signed byte still gives two digits, e.g. -1
        // gives "ff".
        return MessageDigest.getInstance("MD5").digest(file.readBytes()).joinToString("") { "%02x".format(it) }
    }
}
