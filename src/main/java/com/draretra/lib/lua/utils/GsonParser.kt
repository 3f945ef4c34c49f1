/*
 * Holds one Gson instance, built with a File adapter, behind two calls: one turns any object into
 * JSON, and the other reads JSON into a given class. Both getInstance routes return the same
 * parser held by the nested Provider. The private constructor means only this class's own code can
 * build another parser.
 */
package com.draretra.lib.lua.utils

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.io.File

/** The engine's one JSON parser; files are written as their paths. */
class GsonParser private constructor() {
    private val gson: Gson = GsonBuilder().registerTypeAdapter(File::class.java, object : TypeAdapter<File>() {
        override fun write(out: JsonWriter, value: File?) {
            if (value == null) out.nullValue() else out.value(value.path)
        }

        // A JSON null gives a null File, and a string such as "/a/b.txt" becomes File("/a/b.txt"),
        // matching how write stores the path.
        override fun read(reader: JsonReader): File? {
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull()
                return null
            }
            return File(reader.nextString())
        }
    }).create()

    fun toJsonString(obj: Any?): String {
        return gson.toJson(obj)
    }

    fun <T> toObject(json: String, clazz: Class<T>): T {
        return gson.fromJson(json, clazz)
    }

    object Provider {
        private val parser = GsonParser()

        fun getInstance(): GsonParser {
            return parser
        }
    }

    companion object {
        fun getInstance(): GsonParser {
            return Provider.getInstance()
        }
    }
}
