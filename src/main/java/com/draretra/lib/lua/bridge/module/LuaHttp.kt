/*
 * Lets Lua scripts make HTTP calls through LuaFetcher and receive the reply as a map with "code",
 * "header" and "body" keys. onExecute reads positional arguments (url, method, post data, headers
 * map, timeout, then optional redirect and body-encoding flags). Any argument of the wrong Lua
 * type becomes null or a default, and the call is routed to requestGet or requestPost. Both
 * request methods sort the response into a 200 branch, a 429 branch and a catch-all, and both use
 * obtainHeaders to flatten the response headers. A 429 from a url containing the checked substring
 * also sets a shared flag through LuaCallMethod.set429Code.
 */
package com.draretra.lib.lua.bridge.module

import android.util.Base64
import android.util.Log

import cn.vimfung.luascriptcore.LuaMethodHandler
import cn.vimfung.luascriptcore.LuaValue
import cn.vimfung.luascriptcore.LuaValueType

import com.draretra.lib.lua.bridge.LuaCallMethod
import com.draretra.lib.lua.log.LogUtils
import com.draretra.lib.lua.net.LuaFetcher
import com.draretra.lib.lua.utils.Logger

import java.util.Locale

import okhttp3.Headers

/**
 * @des http 请求协议
 */
class LuaHttp(val listenerLuaReport: LuaReportHttpListener) : LuaMethodHandler {

    /**
     * Returns null instead of an error map when arguments are missing, fewer than five are given,
     * or the url is null.
     */
    override fun onExecute(arguments: Array<out LuaValue>?): LuaValue? {
        arguments ?: return null
        Log.d("LuaBridge-", "LuaHttp::onExecute() threadName:" + Thread.currentThread().name)
        if (arguments.size < 5) {
            LogUtils.d("LuaBridge-", "LuaHttp::onExecute() arguments" + arguments)
            return null
        }
        val url = if (arguments[0].valueType() == LuaValueType.String) {
            arguments[0].toString()
        } else {
            null
        }
        val method = if (arguments[1].valueType() == LuaValueType.String) {
            arguments[1].toString()
        } else {
            null
        }
        val postData = if (arguments[2].valueType() == LuaValueType.String) {
            arguments[2].toString()
        } else {
            null
        }
        val headers = if (arguments[3].valueType() == LuaValueType.Map) {
            arguments[3].toMap()
        } else {
            null
        }
        // A non-number timeout falls back to 20. The value is later multiplied by 1000, so 20
        // becomes 20000 when passed to LuaFetcher.
        val timeout = if (arguments[4].valueType() == LuaValueType.Number) {
            arguments[4].toInteger()
        } else {
            20L
        }
        var follow: String? = null
        var followRedirects = true
        // Redirects stay on unless the sixth argument is exactly "nofollow", and any other string
        // leaves followRedirects true.
        if (arguments.size > 5 && arguments[5].valueType() == LuaValueType.String) {
            // nofollow表示不需要重定向
            follow = arguments[5].toString()
            if (follow?.isNotEmpty() == true && follow == "nofollow") {
                followRedirects = false
            }
        }
        var bodyEncode: String? = null
        if (arguments.size > 6 && arguments[6].valueType() == LuaValueType.String) {
            // base64 base64 格式返回body的数据
            bodyEncode = arguments[6].toString()
        }
        LogUtils.i("LuaBridge-", "LuaHttp::onExecute() url:$url  method:$method postData:$postData headers:$headers timeout:${timeout}follow:${follow} bodyEncode:$bodyEncode followRedirects:$followRedirects")
        // Only the exact, case-sensitive "GET" takes the GET path. "get", a null method or any
        // other verb is sent as a POST.
        if (method?.equals("GET") == true) {
            val requestGet = requestGet(url, postData, headers, timeout.times(1000), followRedirects, bodyEncode)
            Logger.i("LuaBridge-", "LuaHttp::requestGet:${requestGet}")
            return requestGet
        }
        val requestPost = requestPost(url, postData, headers, timeout.times(1000), followRedirects, bodyEncode)
        Logger.i("LuaBridge-", "LuaHttp::requestPost:${requestPost}")
        return requestPost
    }


    private fun requestPost(
        url: String?, postData: String?, headers: Map<*, *>?, timeout: Long?,
        followRedirects: Boolean, bodyEncode: String?
    ): LuaValue? {
        if (!verifyUrl(url)) return null
        Logger.i("LuaBridge-", "LuaHttp::requestPost() url = $url postData = $postData headers = $headers")
        val postCallResponse = LuaFetcher.post(url, postData, headers, followRedirects, timeout)
        val code = postCallResponse?.code
        Logger.i("LuaBridge-", "LuaHttp::requestPost() code = $code")
        val hashMap = HashMap<String, Any>()
        // Only status 200 can return the body as Base64. The flag has no effect on 429 or other
        // codes, whose body is always read as text.
        if (null != postCallResponse && null != code && code == 200) {
            hashMap["header"] = obtainHeaders(postCallResponse.headers)
            hashMap["code"] = code
            if (bodyEncode == "base64") {
                // readBytes drains the whole body into memory before encoding. Newlines are then
                // stripped so Lua gets one unbroken string.
                val byteStream = postCallResponse.body?.byteStream()
                val readBytes = byteStream?.readBytes()
                val base64 = Base64.encodeToString(readBytes, Base64.DEFAULT)
                // Android下面生成base64带\n换行符
                hashMap["body"] = base64.replace("\n", "")
            } else {
                hashMap["body"] = postCallResponse.body?.string() ?: ""
            }
            return LuaValue(hashMap)
        } else if (null != postCallResponse && null != code && code == 429) {
            hashMap["header"] = obtainHeaders(postCallResponse.headers)
            hashMap["code"] = code
            // For urls containing this substring, the body is never read: the response is closed
            // and a fixed message replaces it, while the 429 flag is raised for other code to see.
            if (url?.contains("draretra") == true) {
                Logger.d("LuaHttp", "code is 429 ...")
                LuaCallMethod.set429Code(true)
                postCallResponse.close()
                hashMap["body"] = "Too many attempts, try again later."
                return LuaValue(hashMap)
            }
            hashMap["body"] = postCallResponse.body?.string() ?: "body is null"
            return LuaValue(hashMap)
        } else {
            // Handles both a null response and any status other than 200 or 429. With no response,
            // the map holds code -1 and a fixed body text, and it has no "header" key.
            postCallResponse?.let {
                hashMap["header"] = obtainHeaders(it.headers)
            }
            hashMap["code"] = postCallResponse?.code ?: -1
            hashMap["body"] = postCallResponse?.body?.string() ?: "code not 200"
            return LuaValue(hashMap)
        }
    }


    private fun requestGet(
        url: String?, postData: String?, headers: Map<*, *>?, timeout: Long?,
        followRedirects: Boolean, bodyEncode: String?
    ): LuaValue? {
        if (!verifyUrl(url)) return null
        Logger.i("LuaBridge-", "requestGet() url = $url headers = $headers")
        // verifyUrl has already rejected a null url, so this non-null assertion holds.
        val getCallResponse = LuaFetcher.get(url!!, headers, followRedirects, timeout)
        val code = getCallResponse?.code
        Logger.i("LuaBridge-", "LuaHttp::requestGet() code = $code")
        val hashMap = HashMap<String, Any>()
        if (null != getCallResponse && null != code && code == 200) {
            hashMap["code"] = code
            hashMap["header"] = obtainHeaders(getCallResponse.headers)
            if (bodyEncode == "base64") {
                val byteStream = getCallResponse.body?.byteStream()
                val readBytes = byteStream?.readBytes()
                val base64 = Base64.encodeToString(readBytes, Base64.DEFAULT)
                hashMap["body"] = base64.replace("\n", "")
            } else {
                hashMap["body"] = getCallResponse.body?.string() ?: ""
            }
            return LuaValue(hashMap)
        }

        if (null != getCallResponse && null != code && code == 429) {
            hashMap["code"] = code
            hashMap["header"] = obtainHeaders(getCallResponse.headers)
            // A 429 from other hosts returns the real body text. Only "draretra" urls set the 429
            // flag and get the fixed message.
            if (!url.contains("draretra")) {
                hashMap["body"] = getCallResponse.body?.string() ?: "body is null"
                return LuaValue(hashMap)
            }
            Logger.i("LuaHttp", "code is 429 ...")
            LuaCallMethod.set429Code(true)
            getCallResponse.close()
            hashMap["body"] = "Too many attempts, try again later."
            return LuaValue(hashMap)
        }

        // Uses the same fallback as requestPost, and only the placeholder body text differs.
        getCallResponse?.let {
            hashMap["header"] = obtainHeaders(it.headers)
        }
        hashMap["code"] = getCallResponse?.code ?: -1
        hashMap["body"] = getCallResponse?.body?.string() ?: "network is error ..."
        return LuaValue(hashMap)
    }

    /**
     * Header names are lowercased with Locale.ROOT, so Lua must look them up with lowercase keys.
     * A repeated header keeps only the single value that headers[name] returns.
     */
    private fun obtainHeaders(headers: Headers): Map<String, String> {
        val headerMap = mutableMapOf<String, String>()
        headers.names().forEach {
            headerMap[it.lowercase(Locale.ROOT)] = headers[it] ?: ""
        }
        Logger.i("LuaBridge-", "obtainHeaders = $headerMap")
        return headerMap
    }


    /**
     * Only rejects null, so an empty or malformed string still passes through to LuaFetcher.
     */
    private fun verifyUrl(url: String?): Boolean {
        url ?: return false
        return true
    }

}
