/*
 * Runs the engine's translation, transliteration, TTS and STT operations through run. run switches
 * to the IO dispatcher and takes the Lua context from LuaBridge. When there is no context, it
 * returns a code -1 response instead of calling the engine, and in every case it reports a track
 * from the response. The pronunciation assessments bypass run. They report their own track in the
 * STTCallBack, using the measured assessment time as the duration.
 */
package com.draretra.lib.lua.core

import android.util.Base64
import cn.vimfung.luascriptcore.LuaContext
import com.draretra.lib.lua.LuaBridge
import com.draretra.lib.lua.azure.assessment.MicroPronAssessment
import com.draretra.lib.lua.azure.msstt.MicroSoft4PronAssess
import com.draretra.lib.lua.azure.msstt.STTCallBack
import com.draretra.lib.lua.bridge.LuaCallMethod
import com.draretra.lib.lua.entity.Languages
import com.draretra.lib.lua.entity.TransAzureConfig
import com.draretra.lib.lua.entity.TranslateResponse
import com.draretra.lib.lua.utils.GsonParser
import com.draretra.lib.lua.utils.LanguagesJudge
import com.draretra.lib.lua.utils.TransUtil
import java.io.File
import java.io.InputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The engine's operations as the translation plugin uses them; each reports its track. */
object TranslationApi {

    /**
     * duration defaults to 0 for the text operations; only STT passes a real value.
     */
    private suspend fun run(serviceName: String, serviceScenario: String, text: String?, duration: Int = 0,
                            operation: suspend (LuaContext) -> TranslateResponse): TranslateResponse {
        return withContext(Dispatchers.IO) {
            val context = LuaBridge.obtainInstance()?.obtainLuaContext()
            // An exception from the operation is not caught here, so it reaches the caller and no
            // track is reported.
            val response = context?.let { operation(it) }
                ?: TranslateResponse().apply { code = -1; errorMessage = "engine is not ready" }
            // Success is judged by a null errorMessage, not by the code, and a null engine is
            // reported as an empty string.
            TransUtil.createTrackFromResponse(response.engine ?: "", serviceName, "char", serviceScenario, text,
                response.errorMessage == null, response.code, duration)
            response
        }
    }

    suspend fun translate(text: String, targetLang: String, serviceScenario: String): TranslateResponse {
        return run("translate", serviceScenario, text) {
            // The source language is always "auto"; the current time is passed as the timestamp.
            LuaCallMethod.doTranslate(it, text, "auto", targetLang, System.currentTimeMillis())
        }
    }

    /** In the language the text's letters tell, or else the one detection gives. */
    suspend fun transliterate(text: String, serviceScenario: String): TranslateResponse {
        return run("transliterate", serviceScenario, text) {
            val judged = LanguagesJudge.parseLanForTxt(text)
            // When the letters do not settle the language, parseLanForTxt gives AUTO_DETECT, and
            // an extra engine call detects the language before transliterating.
            val language = if (judged == Languages.AUTO_DETECT.toString()) LuaCallMethod.doDetectLanguage(it, text, serviceScenario) else judged
            LuaCallMethod.doTransliterate(it, text, language)
        }
    }

    suspend fun textToSpeech(text: String, targetLang: String, voiceName: String?, rate: Double, serviceScenario: String): TranslateResponse {
        return run("tts", serviceScenario, text) {
            LuaCallMethod.doTextToSpeech(it, text, TransUtil.convertBCPLanguage(targetLang), false, voiceName, rate)
        }
    }

    suspend fun speechToText(audioPath: String, targetLang: String, duration: Int, serviceScenario: String): TranslateResponse {
        return run("stt", serviceScenario, null, duration) {
            // The whole file is read into memory and Base64-encoded; a missing or unreadable file
            // throws out of run.
            val audio = Base64.encodeToString(File(audioPath).readBytes(), Base64.NO_WRAP)
            LuaCallMethod.doSpeechToText(it, audio, TransUtil.convertBCPLanguage(targetLang), duration)
        }
    }

    private fun assessmentCallBack(serviceScenario: String, text: String?, onResult: (String) -> Unit): STTCallBack {
        return object : STTCallBack {
            /**
             * The config is fetched again on every renewal, so it reflects LuaBridge's current
             * state.
             */
            override fun onRenewToken(): TransAzureConfig? {
                return LuaBridge.obtainInstance()?.getConfigForAzure()
            }

            override fun onComplete(response: TranslateResponse) {
                TransUtil.createTrackFromResponse("azure", "assessment", "second", serviceScenario, text,
                    response.errorMessage == null, response.code, response.assessmentTime.toInt())
                onResult(GsonParser.getInstance().toJsonString(response))
            }
        }
    }

    /** Assesses the recording in the stream against the text; onResult gets the response as JSON. */
    fun doVoiceTestRecognizerByStream(text: String, targetLang: String, inputStream: InputStream, serviceScenario: String,
                                      timestamp: Long, onResult: (String) -> Unit) {
        // Runs entirely on the calling thread: assess blocks while it reads the whole stream, and
        // stop follows. timestamp takes no part in this.
        val assess = MicroSoft4PronAssess()
        assess.startPron(text, TransUtil.convertBCPLanguage(targetLang), assessmentCallBack(serviceScenario, text, onResult))
        assess.assess(inputStream)
        assess.stop()
    }

    /** Assesses what the microphone records until stopMicroAssessment. */
    fun startMicroAssessment(text: String?, targetLang: String, serviceScenario: String, onResult: (String) -> Unit,
                             onStart: () -> Unit): MicroPronAssessment {
        // The assessment is already recording when it is returned; keep it and pass it to
        // stopMicroAssessment to end it.
        return MicroPronAssessment(text, TransUtil.convertBCPLanguage(targetLang), assessmentCallBack(serviceScenario, text, onResult))
            .apply { start(onStart) }
    }

    /**
     * A null assessment is ignored.
     */
    fun stopMicroAssessment(assessment: MicroPronAssessment?) {
        assessment?.stop()
    }
}
