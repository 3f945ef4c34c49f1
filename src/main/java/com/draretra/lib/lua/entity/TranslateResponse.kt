/*
 * Holds one mutable translation result that callers fill field by field: the translated text, the
 * languages, audio given as a URL, a local file or raw bytes, synthesis word boundaries,
 * assessment data and error details. Text that arrives in pieces is joined into result by append.
 * toString renders the fields as a single line for logging.
 */
package com.draretra.lib.lua.entity

import java.io.File

class TranslateResponse {
    var url: String? = null
    var file: File? = null  //语音如果是本地合成的。存储的路径
    var type: Int? = null
    var fileMD5: String? = null //语音md5
    var engine: String? = null
    var srcLanguage: String? = null  //源语言
    var targetLang: String? = null
    var result: String? = null
    var partEnd: Boolean = false
    var resultId: String? = null
    var transLimit: String? = null
    var supportTranslit: Boolean = true
    var srcTransLit: String? = null
    var errorMessage: String? = null
    var wordBoundary: LinkedHashMap<Long, TransWordBoundary>? = null  //系统语音合成打点数据
    var cached: Boolean = false
    var code: Int = 0
    var audioType: String? = null
    var audioData: ByteArray? = null
    var luaResult: String? = null
    var assessment: AssessmentResult? = null  //语音评测识别结果
    var assessmentStr: String? = null
    var assessmentTime:Double = 0.0
    // 拼接翻译结果
    fun append(text: String) {
        // The first piece is taken as it is, so the text never starts with "null". For example,
        // append("Hel") on a null result gives "Hel", and a later append("lo") gives "Hello".
        if (this.result == null) {
            this.result = text
        } else {
            this.result = "${this.result}$text"
        }
    }

    override fun toString(): String {
        // audioData is printed through contentToString, so the log shows the byte values rather
        // than the array's identity.
        return "TranslateResponse(" +
                "url=$url, " +
                "file=$file, " +
                "type=$type, " +
                "fileMD5=$fileMD5, " +
                "engine=$engine, " +
                "srcLanguage=$srcLanguage, " +
                "targetLang=$targetLang, " +
                "result=$result, " +
                "partEnd=$partEnd, " +
                "resultId=$resultId, " +
                "transLimit=$transLimit, " +
                "srcTransLit=$srcTransLit, " +
                "errorMessage=$errorMessage, " +
                "wordBoundary=$wordBoundary, " +
                "isCached=$cached, " +
                "code=$code, " +
                "audioType=$audioType, " +
                "audioData=${audioData?.contentToString()}, " +
                "luaResult=$luaResult, " +
                "assessmentResult=$assessment)"
    }
}
