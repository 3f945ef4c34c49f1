/*
 * Bridges Kotlin callers to functions defined in a loaded Lua script. Each public method calls one
 * named Lua function through executeMethod, which runs it with LuaSafeExecutor and turns any
 * failure into null. The returned Lua maps are judged by their numeric code field in isSuccess,
 * and their fields are copied into a TranslateResponse whose type marks the operation.
 * Translation, transliteration, speech-to-text and language detection results can be stored in a
 * KV cache keyed by an input hash. Text-to-speech writes audio files under cachePath. init should
 * run first so the cache model, error listener and cache directory are set; the shared 429 flag is
 * cleared by whichever failing call reads it first.
 */
package com.draretra.lib.lua.bridge

import android.app.Application
import android.text.TextUtils
import android.util.Base64

import cn.vimfung.luascriptcore.LuaContext
import cn.vimfung.luascriptcore.LuaValue
import cn.vimfung.luascriptcore.LuaValueType

import com.draretra.base.util.FileUtils
import com.draretra.lib.lua.bridge.module.LuaGlobalErrorListener
import com.draretra.lib.lua.core.EngineSDK
import com.draretra.lib.lua.entity.TransAzureConfig
import com.draretra.lib.lua.entity.TranslateResponse
import com.draretra.lib.lua.net.LuaFetcher
import com.draretra.lib.lua.utils.FileIOUtils
import com.draretra.lib.lua.utils.GsonParser
import com.draretra.lib.lua.utils.KVCacheModel
import com.draretra.lib.lua.utils.Logger
import com.draretra.lib.lua.utils.MD5
import com.draretra.lib.lua.utils.TransUtil
import com.draretra.lib.lua.utils.WavMergeUtil

import java.io.File
import java.io.FileOutputStream

import kotlin.coroutines.resume

import kotlinx.coroutines.suspendCancellableCoroutine

object LuaCallMethod {

    private const val TAG = "LuaBridge-"

    /**
     * Absolute path of the most recent audio file produced by a WAV merge or an HTTP download.
     * Binary results written by storageToDisk don't update it.
     */
    private var cacheFile: String? = null

    /**
     * Directory for audio files. The object initializer below sets it first, and init replaces it
     * only when TransUtil.initCacheFile returns a non-null path.
     */
    var cachePath: String? = null

    /**
     * Ten seconds in milliseconds (1000 * 10 = 10000), passed to LuaFetcher.get for audio
     * downloads.
     */
    private const val TIMEOUT: Long = 1000 * 10

    fun obtainCacheAbsolutePath(): String? {
        return cacheFile
    }

    private fun setCacheAbsolutePath(absolutePath: String?) {
        Logger.d(TAG, "setCacheAbsolutePath")
        cacheFile = absolutePath
    }

    /**
     * When TransUtil.initCacheFile yields null, the previous cachePath is kept, so the default
     * from the object initializer survives.
     */
    private fun initCacheFile(app: Application, cacheAudioName: String) {
        val initCacheFile = TransUtil.initCacheFile(app, cacheAudioName)
        if (initCacheFile != null) {
            Logger.d(TAG, "initCacheFile:$initCacheFile")
            cachePath = initCacheFile
        }
    }

    private var mKvCacheModel: KVCacheModel? = null

    /**
     * True only when init received a KV cache model. It gates cache writes only; cache reads still
     * call TransUtil with whatever model is stored, null included.
     */
    private var isNeedCache = false


    /**
     * Receives every Throwable caught in executeMethod; it stays null before init or when none was
     * given.
     */
    private var mGlobalErrorListener: LuaGlobalErrorListener? = null

    /**
     * Synchronized, so two init calls run one after the other. Calling it again replaces the model
     * and listener, and possibly cachePath.
     */
    @Synchronized
    fun init(application: Application, kvCacheModel: KVCacheModel?, globalErrorListener: LuaGlobalErrorListener?) {
        isNeedCache = kvCacheModel != null
        mKvCacheModel = kvCacheModel
        mGlobalErrorListener = globalErrorListener
        initCacheFile(application, "lua")
    }

    /**
     * Runs once, on first access to the object. It creates <engine cache dir>/lua if missing and
     * uses it as cachePath; if EngineSDK has no cache dir, cachePath stays null until init sets
     * it.
     */
    init {
        val cacheDir = EngineSDK.obtainCacheDir()
        cacheDir?.absolutePath?.let {
            val file = File("$it/lua")
            if (!file.exists()) {
                file.mkdirs()
            }
            cachePath = file.absolutePath
        }
    }

    /**
     * Single entry point for calling a Lua function by name. An empty name yields null without
     * touching Lua. Any Throwable is logged, passed to the global listener and also turned into
     * null, so callers only need a null check.
     */
    fun executeMethod(context: LuaContext, method: String, vararg args: Any?): LuaValue? {
        if (method.isEmpty()) {
            return null
        }
        return try {
            LuaSafeExecutor.executeMethodSync(context, method, args, 15000L) // 15 seconds timeout
        } catch (e: Throwable) {
            Logger.e(TAG, "executeMethod error: method=$method", e)
            mGlobalErrorListener?.onError(e)
            null
        }
    }

    /**
     * Evaluates raw script text directly on the context, and null or empty text returns null.
     * Unlike executeMethod, nothing here catches a failure from evalScript, so it reaches the
     * caller.
     */
    fun executeScript(context: LuaContext, script: String?): LuaValue? {
        Logger.i(TAG, "executeScript()")
        if (TextUtils.isEmpty(script)) {
            return null
        }
        return context.evalScript(script)
    }


    /**
     * Returns a cached response, marked cached, when one exists for the key. Otherwise it calls
     * do_transliterate and fills in the result, languages and engine on success. Errors come back
     * as errorMessage rather than being thrown, and the 429 text takes priority over the Lua
     * message.
     */
    fun doTransliterate(context: LuaContext, text: String, target: String): TranslateResponse {
        Logger.i(TAG, "doTransliterate() text:$text target:$target")
        // The key joins the text's hash with the target: "hi" (hash 104 * 31 + 105 = 3329) with
        // "en" gives "3329en_transliterate".
        val key = "${text.hashCode()}${target}_transliterate"
        val translateResponse = TranslateResponse().apply { type = 4 }
        try {
            TransUtil.obtainTransCache(key, mKvCacheModel)?.let { cachedResponse ->
                Logger.d(TAG, "doTransliterate() cache obtainTransCache:$cachedResponse")
                cachedResponse.cached = true
                return cachedResponse
            }

            val result = executeMethod(context, "do_transliterate", text, target)
            Logger.d(TAG, "doTransliterate() result:$result")
            // The raw Lua map is kept as JSON on both the success and the failure paths.
            translateResponse.luaResult = GsonParser.getInstance().toJsonString(result?.toMap())

            result?.let {
                it.toMap().let { resultMap ->
                    if (isSuccess(it, translateResponse)) {
                        translateResponse.result = resultMap["result"] as? String
                        translateResponse.srcLanguage = resultMap["src_lang"] as? String
                        translateResponse.targetLang = resultMap["dst_lang"] as? String
                        translateResponse.engine = resultMap["engine"] as? String

                        if (isNeedCache) {
                            TransUtil.storageJsonToCache(key, translateResponse, mKvCacheModel)
                        }
                        return translateResponse
                    }

                    // The flag is consumed here: the first failing call after it was set reports
                    // the rate-limit text and clears it for later calls.
                    if (is429Code) {
                        translateResponse.errorMessage = "Too many attempts, try again later."
                        set429Code(false)
                    } else {
                        translateResponse.errorMessage = resultMap["message"] as? String
                    }
                    return translateResponse
                }
            }

            translateResponse.errorMessage = "error result is null"
            return translateResponse
        } catch (e: Exception) {
            Logger.e(TAG, e)
        }

        translateResponse.errorMessage = "error result is null"
        return translateResponse
    }

    /**
     * Unlike doTransliterate, this calls do_translate without reading the cache first. A
     * successful result is still written to the cache when caching is enabled.
     */
    fun doTranslate(
        context: LuaContext,
        text: String,
        source: String,
        pTarget: String,
        trans_ts: Long,
        needTryTransliteration: Boolean = false
    ): TranslateResponse {
        Logger.i(
            TAG,
            "doTranslate() text:$text source:$source pTarget:$pTarget trans_ts:$trans_ts"
        )
        // For example, "hi" translated from "en" to "fr" gives "3329en_fr_translate".
        val key = "${text.hashCode()}${source}_${pTarget}_translate"
        val translateResponse = TranslateResponse().apply { type = 3 }

        try {
            val result =
                executeMethod(context, "do_translate", text, source, pTarget, trans_ts)
            Logger.d(TAG, "doTranslate() result:$result")
            translateResponse.luaResult = GsonParser.getInstance().toJsonString(result?.toMap())

            result?.let {
                val resultMap = it.toMap()
                if (isSuccess(it, translateResponse)) {
                    translateResponse.result = resultMap["result"] as? String
                    translateResponse.srcLanguage = resultMap["src_lang"] as? String
                    translateResponse.engine = resultMap["engine"] as? String
                    translateResponse.transLimit = resultMap["translit"] as? String

                    translateResponse.targetLang = resultMap["dst_lang"] as? String
                    translateResponse.srcTransLit = resultMap["src_translit"] as? String
                    // support_translit is copied only when Lua sends a real Boolean; any other
                    // value leaves the response's existing value.
                    val supportTranslit = resultMap["support_translit"]
                    if (supportTranslit is Boolean) {
                        translateResponse.supportTranslit = supportTranslit
                    }

                    // Falls back to a separate transliteration call only when three things hold:
                    // the caller asked for it, Lua gave no src_translit, and Lua didn't flag
                    // transliteration support. The detected source language is preferred over the
                    // requested one. An empty or failed transliteration leaves srcTransLit
                    // unchanged, and that nested call can itself consume the 429 flag.
                    if (needTryTransliteration && (translateResponse.srcTransLit.isNullOrEmpty() && !translateResponse.supportTranslit)) {
                        val srcLanguage = translateResponse.srcLanguage
                        val rsp = doTransliterate(context, text, srcLanguage ?: source)
                        Logger.i(TAG, "doTranslate() need translit and res is:$rsp")
                        if (!rsp.result.isNullOrEmpty()) {
                            translateResponse.srcTransLit = rsp.result
                        }
                    }

                    if (isNeedCache) {
                        TransUtil.storageJsonToCache(key, translateResponse, mKvCacheModel)
                    }
                    return translateResponse
                }

                if (is429Code) {
                    translateResponse.errorMessage = "Too many attempts, try again later."
                    set429Code(false)
                } else {
                    translateResponse.errorMessage = resultMap["message"] as String?
                }
                return translateResponse
            }

            translateResponse.errorMessage = "error result is null"
            return translateResponse
        } catch (e: Exception) {
            Logger.e(TAG, "e = $e")
            translateResponse.errorMessage = e.message
            return translateResponse
        }
    }

    /**
     * Sends audioContent with the language and duration to do_speech_to_text, answering from the
     * cache first when an entry exists.
     */
    fun doSpeechToText(
        context: LuaContext,
        audioContent: String,
        language: String,
        duration: Int
    ): TranslateResponse {
        Logger.i(
            TAG,
            "doSpeechToText() doSpeechToText!=null:" + (audioContent.isNotEmpty()) + "language:%s" + language + " duration:" + duration
        )

        // The key uses the audio content's hash: content hashing to 3329 with language "en" gives
        // "3329_en_stt_v1".
        val key = "${audioContent.hashCode()}_${language}_stt_v1"
        val translateResponse = TranslateResponse().apply { type = 2 }
        try {
            TransUtil.obtainTransCache(key, mKvCacheModel)?.let {
                Logger.d(TAG, "doSpeechToText() cache obtainTransCache:${it}")
                it.cached = true
                return it
            }

            val speechToText = executeMethod(
                context,
                "do_speech_to_text",
                audioContent,
                language,
                duration
            )
            Logger.d(TAG, "doSpeechToText() result:$speechToText")
            translateResponse.luaResult = GsonParser.getInstance().toJsonString(speechToText?.toMap())
            // isSuccess runs before the map is read, so response.code is filled even when the call
            // fails.
            val isSuccess = isSuccess(speechToText, translateResponse)
            var result: Map<*, *>? = speechToText?.toMap()
            if (isSuccess) {
                if (result == null || result.isEmpty()) {
                    translateResponse.errorMessage = result?.get("message") as String
                    return translateResponse
                }
                translateResponse.engine = result["engine"] as String?
                translateResponse.result = result["result"] as String?
                translateResponse.srcLanguage = result["src_lang"] as String?

                if (isNeedCache) {
                    TransUtil.storageJsonToCache(key, translateResponse, mKvCacheModel)
                }
                return translateResponse
            } else {
                // The failure message comes from the map's message field, or from the LuaValue's
                // own string form when no map came back; a pending 429 flag overrides both.
                if (result != null && !result.isEmpty()) {
                    translateResponse.errorMessage = result["message"] as String?
                } else {
                    translateResponse.errorMessage = speechToText?.toString()
                }
                if (is429Code) {
                    translateResponse.errorMessage = "Too many attempts, try again later."
                    set429Code(false)
                }
            }
        } catch (e: Exception) {
            Logger.e(TAG, "e= $e")
            translateResponse.errorMessage = e.message
        }

        return translateResponse
    }

    /**
     * With participle false, the whole text goes to Lua in one call. With participle true,
     * participleText splits the text, each piece is synthesized, and the pieces are joined into
     * one audio file at audioPath. Every path reports problems through errorMessage rather than
     * throwing.
     */
    suspend fun doTextToSpeech(
        context: LuaContext,
        text: String,
        target: String?,
        participle: Boolean,
        voiceName: String? = null,
        rate: Double = 0.0
    ): TranslateResponse {
        Logger.i(
            TAG,
            "doTextToSpeech() text:$text  target:$target participle:$participle"
        )
        val translateResponse =
            TranslateResponse().apply { this.targetLang = target; type = 1 }
        try {
            val fileName = TransUtil.obtainFileName(text, target, true, voiceName)
            Logger.d(TAG, "doTextToSpeech() fileName:$fileName")
            // audioPath is where binary audio and merged pieces are written. A single HTTP
            // download is saved as fileName inside cachePath instead.
            val audioPath = TransUtil.joinFilePath(text, target, cachePath, true, voiceName)
            Logger.d(TAG, "doTextToSpeech() pathname:$audioPath")
            val optionalParams = HashMap<String, String>()
            if (!voiceName.isNullOrEmpty()) {
                optionalParams["voice"] = voiceName
            }
            // rate is sent as a percentage offset from 1: 1.5 gives "50.0%" and 0.5 gives
            // "-50.0%". A zero or negative rate leaves the parameter out.
            if (rate > 0) {
                optionalParams["rate"] = "${(rate - 1) * 100}%"
            }
            if (participle) {
                val textComponents = participleText(text)
                Logger.i(TAG, "participleText:" + textComponents.size)
                val arrayList = ArrayList<String>()
                val participleRspByte = ArrayList<ByteArray>() // 返回为二进制时使用
                for (component in textComponents) {
                    if (component.isEmpty()) {
                        Logger.i(TAG, "participleText item is null")
                        continue
                    }
                    // The pieces share the response, so an earlier piece's error is cleared first.
                    translateResponse.errorMessage = null
                    // Each piece is named by its hash and target, so an HTTP piece is downloaded
                    // to its own file in cachePath before merging.
                    val itemFileName = "${component.hashCode()}-$target.wav"
                    val itemRsp = executeTTS(
                        context, component, target,
                        translateResponse, itemFileName, participle, audioPath, optionalParams
                    )
                    Logger.i(TAG, "itemRsp:" + itemRsp.code)
                    // executeTTS returns this same shared response object, so url and audioData
                    // are read right away, before the next piece overwrites them. A failed piece
                    // is simply left out of the merge.
                    if (itemRsp.errorMessage != null) {
                        continue
                    }
                    if (itemRsp.audioType == "http") {
                        arrayList.add(itemRsp.url.toString())
                    } else {
                        Logger.d(TAG, "binary")
                        val byteArray = itemRsp.audioData
                        byteArray?.let { audioData ->
                            participleRspByte.add(audioData)
                        }
                    }
                }

                Logger.d(TAG, "pathName:$audioPath")
                val file = File(audioPath)
                // HTTP pieces take priority: when at least one was downloaded, binary pieces are
                // not used. The merged WAV replaces the pieces, and their files are deleted
                // whether or not the merge succeeded.
                if (arrayList.size > 0) {
                    Logger.i(TAG, "arrayList:" + arrayList.size)
                    if (WavMergeUtil.mergeWav(arrayList, file, cachePath)) {
                        Logger.d(TAG, "mergeMultipleFileToOne success")
                        translateResponse.fileMD5 = MD5.md5File(file)
                        translateResponse.url = file.absolutePath
                        setCacheAbsolutePath(file.absolutePath)
                        translateResponse.cached = false
                        translateResponse.file = file
                        translateResponse.errorMessage = null
                    } else {
                        translateResponse.errorMessage = "error file not merge"
                    }
                    for (item in arrayList) {
                        FileUtils.deleteFile(item)
                    }
                    arrayList.clear()
                    // temp_output.wav in cachePath is removed after every merge attempt.
                    FileUtils.deleteFile(File(cachePath, "temp_output.wav"))
                } else if (participleRspByte.size > 0) {
                    Logger.d(TAG, "participleRspByte size = " + participleRspByte.size)
                    val mergeBinary = FileIOUtils.mergeMultipleByte(participleRspByte)
                    if (mergeBinary != null && mergeBinary.isNotEmpty()) {
                        val path = this.storageToDisk(mergeBinary, translateResponse, audioPath)
                        if (path.isNullOrEmpty()) {
                            Logger.d(TAG, "storageToDisk path is null ..")
                            translateResponse.errorMessage = "error file not found"
                        }
                    } else {
                        translateResponse.errorMessage = "error file not found"
                    }
                }
                Logger.d(TAG, "mergeMultipleFileToOne rsp:$translateResponse")
                // If every piece was empty or failed, neither branch ran, and the response carries
                // whatever error the last processed piece left, or none.
                return translateResponse
            } else {
                return executeTTS(
                    context, text, target, translateResponse, fileName,
                    participle, audioPath, optionalParams
                )
            }
        } catch (e: Exception) {
            Logger.d(TAG, "ex: ${e.message}")
            translateResponse.errorMessage = e.message
        }
        return translateResponse
    }

    /**
     * Calls do_text_to_speech and fills translateResponse in place, returning that same object.
     * The type in the map's result entry picks the audio route. Type http downloads the url with
     * the given headers. Type binary decodes Base64 audio and then either writes it to audioPath
     * or, when participle is true, keeps it in audioData for the caller to concatenate.
     */
    private suspend fun executeTTS(
        context: LuaContext,
        text: String?,
        targetLang: String?,
        translateResponse: TranslateResponse,
        fileName: String,
        participle: Boolean,
        audioPath: String,
        optionalParams: Map<String, String>
    ): TranslateResponse {
        Logger.d(TAG, "executeTTS() text$text target:$targetLang fileName:$fileName")
        val result = executeMethod(
            context,
            "do_text_to_speech",
            text,
            targetLang,
            optionalParams
        )
        translateResponse.luaResult = GsonParser.getInstance().toJsonString(result?.toMap())
        if (isSuccess(result, translateResponse)) {
            val map = result?.toMap()
            // A success code with an empty or missing map is still treated as an error.
            if (map.isNullOrEmpty()) {
                translateResponse.errorMessage = "error result is null"
                return translateResponse
            }
            translateResponse.engine = map["engine"] as String?
            val any = map["result"]
            if (any is Map<*, *>) {
                Logger.d(TAG, "doTextToSpeech() any:$any")
                val type = any["type"] as String?
                if (type != null && type == "http") {
                    translateResponse.audioType = type
                    val method = any["method"] as String?
                    val header = any["header"]
                    val url = any["url"] as String
                    // Download errors, including header entries that aren't strings, become
                    // errorMessage instead of propagating.
                    if (header != null && header is Map<*, *>) {
                        Logger.d(TAG, "doTextToSpeech() header:$header")
                        Logger.d(TAG, "doTextToSpeech() method:$method url:$url")
                        try {
                            return downloadFileFromTTS(
                                url,
                                header,
                                translateResponse,
                                fileName,
                                audioPath
                            )
                        } catch (ex: Exception) {
                            translateResponse.errorMessage = ex.message
                            return translateResponse
                        }
                    }
                } else if (type != null && type == "binary") {
                    try {
                        translateResponse.audioType = type
                        val audio = any["audio"] as String
                        // A missing audio string or bad Base64 throws into the catch below and is
                        // reported as "error file not found".
                        val binary = Base64.decode(audio, Base64.DEFAULT)
                        if (!participle) {
                            this.writeFileForOne(binary, translateResponse, audioPath)
                        } else {
                            Logger.d(TAG, "分片")
                            translateResponse.audioData = binary // 需要进来分片对音频数据的拼接
                        }
                    } catch (ex: Exception) {
                        Logger.i(TAG, "error:" + ex.message)
                        translateResponse.errorMessage = "error file not found"
                    }
                }
            }
        } else {
            if (is429Code) {
                translateResponse.errorMessage = "Too many attempts, try again later."
                set429Code(false)
            } else {
                translateResponse.errorMessage = result?.toString()
            }
        }
        return translateResponse
    }

    /**
     * Writes a single, unsplit binary result to audioPath. On success storageToDisk fills in the
     * url, file and MD5; a null path turns into an error message.
     */
    @Throws(Exception::class)
    private fun writeFileForOne(
        binary: ByteArray,
        translateResponse: TranslateResponse,
        audioPath: String
    ) {
        Logger.i(TAG, "writeFileForOne() binary pathName = $audioPath")
        val path = this.storageToDisk(binary, translateResponse, audioPath)
        if (path.isNullOrEmpty()) {
            translateResponse.errorMessage = "error file not found"
        }
    }

    /**
     * Turns newlines into commas, then splits on sentence punctuation (. 。 ! ; ； ?), so commas
     * never cause a split. Text with none of that punctuation is cut into two halves at half its
     * length: "abcde" gives "ab" and "cde". Otherwise the raw pieces are returned untrimmed.
     * "Hello. World." gives "Hello", " World" and an empty last piece, which doTextToSpeech skips.
     */
    private fun participleText(text: String): List<String> {
        val newText: String = text.replace("\n", ",")
        val textComponents: List<String> =
            newText.split(Regex("[.。!;；?]"))
        Logger.d(TAG, "participleText() textComponents:$textComponents")
        Logger.d(TAG, "participleText() textComponents size:" + textComponents.size)
        val halves = ArrayList<String>()
        if (textComponents.size == 1) {
            Logger.d(TAG, "participleText() textComponents size =1")
            val startIndex = textComponents[0].length / 2
            Logger.d(TAG, "participleText() startIndex:$startIndex")
            val substring = newText.substring(0, startIndex)
            Logger.d(TAG, "participleText() substring:$substring")
            halves.add(substring)
            val endString = newText.substring(startIndex, newText.length)
            Logger.d(TAG, "participleText() endString:$endString")
            halves.add(endString)
        }
        val charLimit = 70
        val arrayList = ArrayList<String>()
        var currentLine = StringBuffer()
        for (item in textComponents) {
            if (item.isEmpty()) {
                continue
            }
            val trim = item.trim()
            if (trim.length >= charLimit) {
                arrayList.add(trim)
            } else if (currentLine.toString().length <= charLimit) {
                currentLine.append(trim).append(" ")
            } else {
                arrayList.add(currentLine.toString())
                currentLine = StringBuffer()
            }
        }
        Logger.d(TAG, "participleText() arrayList1 = $arrayList")
        Logger.i(TAG, "participleText() arrayList1 size = ${arrayList.size}")
        if (textComponents.size == 1) {
            return halves
        } else return textComponents
    }


    /**
     * Writes the bytes to pathName. Only if the write reports success and the file exists does it
     * record MD5, url and file on the response and return the absolute path; otherwise it returns
     * null and leaves the response untouched.
     */
    @Throws(Exception::class)
    private fun storageToDisk(
        binary: ByteArray,
        transResponse: TranslateResponse,
        pathName: String
    ): String? {
        Logger.d(TAG, "storageToDisk() pathName = $pathName")
        val file = File(pathName)
        if (FileIOUtils.writeFileFromBytesByStream(pathName, binary) && file.exists()) {
            transResponse.fileMD5 = MD5.md5File(file)
            transResponse.cached = false
            transResponse.url = file.absolutePath
            transResponse.file = file
            Logger.d(TAG, "storageToDisk absolutePath${file.absolutePath}")
            return file.absolutePath
        }
        return null
    }


    /**
     * Requires a Lua map with numeric code 0 whose config entry is a HashMap holding string region
     * and key values. A missing or non-string region or key throws a cast exception that is caught
     * below. Every failure, Errors included, therefore yields null.
     */
    fun obtainAzureEndPoint(context: LuaContext): TransAzureConfig? {
        val config = executeMethod(context, "get_sdk_config", null)
        Logger.i(TAG, "LuaCallMethod obtainAzureEndPoint config:$config")
        try {
            if (config != null && LuaValueType.Map == config.valueType()) {
                val configMap = config.toMap()
                val code = configMap["code"]
                // Lua numbers arrive here as Double, so the code is compared after truncation to
                // Int.
                if (code is Double && code.toInt() == 0) {
                    Logger.d(TAG, "LuaCallMethod code:$code")
                    val configs = configMap["config"]
                    if (configs != null && configs is HashMap<*, *>) {
                        Logger.d(TAG, "LuaCallMethod configs:$configs")
                        val transAzureConfig = TransAzureConfig()
                        transAzureConfig.region = configs["region"] as String
                        transAzureConfig.key = configs["key"] as String
                        Logger.d(TAG, "LuaCallMethod transAzureConfig:${transAzureConfig}")
                        return transAzureConfig
                    }
                }
            }
        } catch (ex: Exception) {
            Logger.e(TAG, ex)
        } catch (er: Error) {
            Logger.e(TAG, er)
        }

        return null
    }

    /**
     * Returns the Lua mapping as it comes. The cast is unchecked, so key and value types aren't
     * verified, and a failed call gives null.
     */
    fun obtainBCP47Data(context: LuaContext): Map<String, String?>? {
        val bcp47 = executeMethod(context, "google_iso6391_to_azure_bcp47_mapping")
        Logger.d(TAG, "obtainBCP47Data() bcp47:$bcp47")
        val toHashMap = bcp47?.toMap()
        Logger.d(TAG, "obtainBCP47Data() toHashMap:$toHashMap")
        return toHashMap as? Map<String, String?>
    }

    /**
     * Success means a Lua map whose code is a Double equal to 0 after truncation to Int. Any
     * numeric code is copied into translateResponse.code even on failure. Null or non-map values
     * return false without touching the response.
     */
    private fun isSuccess(
        value: LuaValue?,
        translateResponse: TranslateResponse
    ): Boolean {
        if (value != null && LuaValueType.Map == value.valueType()) {
            val map = value.toMap()
            val code = map["code"]
            val success =
                (code is Double) && code.toInt() == 0
            if (code is Double)
                translateResponse.code =
                    code.toInt()
            return success
        }
        return false

    }

    /**
     * Wraps the fetch in a suspend function. LuaFetcher.get returns the finished response
     * directly, so the fetch and the file write run inside this block on the calling thread. Each
     * resume after the cache-path check is guarded by isActive, so a cancelled caller isn't
     * resumed. The body is written to cachePath/fileName, not to pathName.
     */
    @Throws(java.io.IOException::class)
    private suspend fun downloadFileFromTTS(
        url: String,
        header: Map<*, *>,
        response: TranslateResponse,
        fileName: String,
        pathName: String
    ): TranslateResponse {
        return suspendCancellableCoroutine { continuation ->
            val cachePath = this.cachePath
            if (cachePath.isNullOrEmpty()) {
                response.errorMessage = "error cache path is null"
                continuation.resume(response)
                return@suspendCancellableCoroutine
            }
            val cacheFilePath = File(cachePath, fileName)
            val headMap = HashMap<String, String>()
            // Header keys and values must be Strings; anything else throws a ClassCastException to
            // the caller.
            for (entry in header.entries) {
                headMap[entry.key as String] = entry.value as String
            }
            val closeable = LuaFetcher.get(url, headMap, false, TIMEOUT)
            if (closeable == null || !closeable.isSuccessful) {
                closeable?.close()
                response.errorMessage = "error download failed"
                if (continuation.isActive) {
                    Logger.d(TAG, "isActive:${continuation.isActive}")
                    continuation.resume(response)
                }
            } else {
                // The whole body is read into memory before anything is written.
                val body = closeable.body?.bytes()
                try {
                    if (body != null) {
                        FileOutputStream(cacheFilePath).use { output ->
                            output.write(body)
                            response.url = cacheFilePath.absolutePath
                            response.fileMD5 = MD5.md5File(cacheFilePath)
                            response.file = cacheFilePath
                            response.cached = false
                            // Only downloaded files update the last-audio path returned by
                            // obtainCacheAbsolutePath.
                            setCacheAbsolutePath(response.url)
                            Logger.i(
                                TAG,
                                "path:" + cacheFilePath.absolutePath + ",isActive:" + continuation.isActive
                            )
                            if (continuation.isActive) {
                                continuation.resume(response)
                            }
                        }
                    } else {
                        response.errorMessage = "failure data is null"
                        if (continuation.isActive) {
                            Logger.d(TAG, "isActive:${continuation.isActive}")
                            continuation.resume(response)
                        }
                    }
                } catch (e: Exception) {
                    Logger.e(TAG, e)
                    response.errorMessage = e.message
                    if (continuation.isActive) {
                        continuation.resume(response)
                    }
                }
            }

        }
    }

    /**
     * Volatile, so a value set from another thread is seen by the next failing call.
     */
    @Volatile
    private var is429Code = false

    /**
     * Public setter. Within this object it is only called with false, right after a failing call
     * reports the rate-limit message.
     */
    fun set429Code(code: Boolean) {
        is429Code = code
    }

    /**
     * Returns the Lua value's string form, or an empty string when the call fails or returns null.
     */
    fun getLuaVersion(context: LuaContext): String {
        val version = executeMethod(context, "get_version")
        Logger.d(TAG, "getLuaVersion() version:${version?.toString()}")
        return version?.toString() ?: ""
    }


    /**
     * Checks the language cache first, then calls do_detect_lang with the scene in an options map.
     * On success it returns the lang field and caches it when enabled; any failure returns an
     * empty string. Unlike the other calls, this one doesn't read the 429 flag.
     */
    fun doDetectLanguage(context: LuaContext, text: String, scene: String): String {
        Logger.i(TAG, "doDetectLanguage() text = $text scene = $scene")
        // For example, "hi" with scene "chat" gives "3329_chat".
        val key = "${text.hashCode()}_$scene"
        Logger.i(TAG, "doDetectLanguage() key = $key")
        val obtainLanguageCache = TransUtil.obtainLanguageCache(key, mKvCacheModel)
        Logger.i(TAG, "doDetectLanguage() cache = $obtainLanguageCache")
        if (!obtainLanguageCache.isNullOrEmpty()) {
            return obtainLanguageCache
        }
        val detectLanguage =
            executeMethod(
                context,
                "do_detect_lang",
                text,
                mapOf("scene" to scene)
            )
        Logger.i(TAG, "doDetectLanguage() result = $detectLanguage")
        val translateResponse = TranslateResponse()
        if (isSuccess(detectLanguage, translateResponse)) {
            val lang = detectLanguage?.toMap()?.get("lang") as String
            if (isNeedCache) {
                TransUtil.storageLanguageToCache(key, lang, mKvCacheModel)
            }
            return lang

        }
        return ""
    }

    /**
     * No success check is made here: the Lua value is turned straight into its string form.
     */
    fun obtainDelimiter(context: LuaContext): String {
        val delimiter = executeMethod(context, "get_delimiter")
        Logger.d(TAG, "obtainDelimiter() result = $delimiter")
        return delimiter.toString()
    }


}
