/*
 * Adds common headers to requests whose URL contains the environment endpoint, encrypts their POST
 * bodies and decrypts successful "ht/encbin" responses; all other URLs pass through untouched. One
 * TinkSecretHelper, built from the environment public key, both encrypts the request and decrypts
 * its response.
 */
package com.draretra.lib.lua.core

import android.text.TextUtils
import android.util.Log
import com.draretra.lib.crypt.tink.TinkSecretHelper
import java.io.IOException
import java.util.Locale
import okhttp3.Interceptor
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import okio.Buffer

/**
 * OkHttp拦截器 -- 编码解码请求/响应数据
 */
internal class ApiInterceptor: Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // A plain substring test on the whole URL string, query included.
        if (!(request.url.toString().contains(EngineSDK.obtainEnvHandler().obtainEndPoint()))) {
            return chain.proceed(request)
        }
        val debugQuery = request.url.queryParameter("debug")
        // With debug=2, encryption and decryption are both skipped; with debug=1, only decryption
        // is skipped, so the request is encrypted but the response is returned as received.
        val debugMode = debugQuery != null && (debugQuery == "2")
        val debug = debugQuery != null && (debugQuery== "1" || debugQuery == "2")

        //设置公共头
        val builder = request.newBuilder()
        val commonHeaders = CommonHeaders.obtainHeaders()
        for (key in commonHeaders.keys) {
            // header() replaces any existing value, and a null map value is sent as an empty
            // string.
            builder.header(key, commonHeaders[key] ?: "")
        }

        val publicKey = EngineSDK.obtainEnvHandler().obtainPublicKey()
        val secretHelper = TinkSecretHelper.with(publicKey)
        val method = request.method.lowercase(Locale.ROOT)
        if (method == "post") {
            //对post请求进行加密
            var newBody: RequestBody? = null
            val body = request.body
            // In debugMode, or with no body, a POST goes out unchanged and without
            // X-Translate-pub.
            if (!debugMode && null != body) {
                val buffer = Buffer()
                body.writeTo(buffer)
                val encBin = secretHelper.encryptApiEncBin(buffer.readByteArray())
                buffer.close()
                // A null result from encryption also leaves the original body and headers in
                // place.
                if (null != encBin) {
                    // The body gets no media type, so the Content-Type header set below is the
                    // only type sent.
                    newBody = encBin.toRequestBody(null, 0)
                    builder.header("X-Translate-pub", publicKey + secretHelper.readClientPublicKey())
                        .header("Content-Type", "ht/encbin")
                        .method(request.method, newBody)
                }
            }
        } else {
            builder.header("X-Translate-pub", publicKey + secretHelper.readClientPublicKey())
        }

        val response = chain.proceed(builder.build())
        // Non-2xx responses are returned without decryption.
        return if (response.isSuccessful) {
            val contentType = getContentType(response)
            Log.i("ApiInterceptor", "response contentType:" + contentType)
            if (!debug && TextUtils.equals(contentType, "ht/encbin")) {
                //对响应数据进行解密
                val inBytes = response.body?.bytes()
                if (null != inBytes) {
                    val outBytes = secretHelper.decryptApiEncBin(inBytes)
                    // If decryption returns null, the raw bytes are passed on as the body.
                    val body = (outBytes ?: inBytes).toResponseBody(null)
                    response.newBuilder().body(body).build()
                } else {
                    response
                }
            } else {
                response
            }
        } else {
            response
        }
    }

    /**
     * 解析contentType
     */
    private fun getContentType(response: Response): String? {
        var ct = getHeaderValue(HEADER_CONTENT_TYPE_KEY1, response)
        // The lowercase key is tried only when the first lookup gives null or an empty string.
        if (TextUtils.isEmpty(ct)) {
            ct = getHeaderValue(HEADER_CONTENT_TYPE_KEY2, response)
        }
        return ct
    }

    private fun getHeaderValue(key: String, response: Response): String? {
        if (null == response.header(key)) return null
        val values = response.headers(key)
        if (values.isEmpty()) return null
        // When the header repeats, only its first value is used.
        return values[0]
    }

    companion object {
        private const val HEADER_CONTENT_TYPE_KEY1 = "Content-Type"
        private const val HEADER_CONTENT_TYPE_KEY2 = "content-type"
    }
}
