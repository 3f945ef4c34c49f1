/*
 * Runs blocking HTTP GET and POST requests with OkHttp and returns the raw Response, or null on
 * failure. Two base clients are built lazily, one that follows redirects and one that does not.
 * Each request copies its base client and adds an optional call timeout. The call runs on a fresh
 * single-thread executor, and the caller waits at most the timeout for it. A malformed URL, a
 * timeout or any exception during the call gives null instead of throwing. A returned Response is
 * owned by the caller, who must close it.
 */
package com.draretra.lib.lua.net

import android.util.Log
import com.draretra.lib.lua.utils.Logger
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

/**
 * lua的请求 fetch()
 */
object LuaFetcher {

    /**
     * Each base client is built on first use and then shared. The per-call copies made by
     * newBuilder share its connection pool and dispatcher.
     */
    private val defaultClient: OkHttpClient by lazy {
        createDefaultClient()
    }
    private val redirectsClient: OkHttpClient by lazy {
        createRedirectsClient()
    }

    private fun createDefaultClient(): OkHttpClient {
        return OkHttpClient.Builder().build()
    }

    private fun createRedirectsClient(): OkHttpClient {
        // Both plain and HTTPS redirects are turned off, so a 3xx response comes back to the
        // caller as it is.
        return OkHttpClient.Builder().followRedirects(false).followSslRedirects(false).build()
    }

    private fun obtainOkHttpClient(followRedirects: Boolean, timeout: Long?): OkHttpClient {
        val client = if (followRedirects) defaultClient else redirectsClient
        val newBuilder = client.newBuilder()
        // A null, zero or negative timeout leaves the base client's call timeout unchanged; a
        // positive one is applied in milliseconds, as LuaHttp passes it.
        if (timeout != null && timeout > 0) {
            newBuilder.callTimeout(timeout, TimeUnit.MILLISECONDS)
        }
        return newBuilder.build()
    }

    fun get(
        url: String,
        headers: Map<*, *>?,
        followRedirects: Boolean,
        timeout: Long? = null
    ): Response? {
        val requestBuilder = Request.Builder()
        headers?.let {
            for ((k, v) in it) {
                requestBuilder.addHeader(k.toString(), v.toString())
            }
        }

        // A malformed url gives null, as a failed request does.
        val httpUrl = url.toHttpUrlOrNull() ?: return null
        val request = requestBuilder.get()
            .url(httpUrl)
            .build()
        // The call is created before the executor so that the timeout path can cancel this same
        // call.
        val call = obtainOkHttpClient(followRedirects, timeout).newCall(request)
        val executor = Executors.newSingleThreadExecutor()
        // The blocking call runs on its own single-thread executor so the caller can stop waiting
        // after timeout milliseconds, the same limit as OkHttp's call timeout.
        val task = executor.submit(Callable {
            call.execute()
        })
        return try {
            // A null timeout waits with no limit. A zero or negative timeout still goes to the
            // timed get, which then throws TimeoutException unless the call has already finished.
            // Such a call therefore usually returns null, even though its client has no call
            // timeout.
            if (timeout != null) {
                task[timeout, TimeUnit.MILLISECONDS]
            } else {
                task.get()
            }
        } catch (exception: TimeoutException) {
            // Cancelling the OkHttp call makes the blocked execute() fail. task.cancel(true) then
            // interrupts the worker thread as well.
            call.cancel()
            task.cancel(true)
            Logger.w("LuaBridge-", "get timeout $url")
            null
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.w("LuaBridge-","get error = ${e.message} $url")
            null
        } finally {
            // The executor is shut down on every path, so its thread does not outlive the request.
            executor.shutdownNow()
        }
    }

    fun post(
        url: String?,
        json: String?,
        headers: Map<*, *>?,
        followRedirects: Boolean,
        timeout: Long? = null
    ): Response? {
        if (url.isNullOrEmpty()) {
            Logger.w("LuaBridge-", "post url || postData is null")
            return null
        }
        // A null or empty json is sent as the fixed body "test".
        val postData =
            if (json.isNullOrEmpty()) {
                "test"
            } else {
                json
            }
        // Only the exact keys "content-type" and "Content-Type" are checked, and any other casing
        // leaves mediaType null. A value that is not a String makes the cast throw outside the try
        // below, so that exception reaches the caller.
        var contentType = headers?.get("content-type") as String?
        if (contentType == null) {
            contentType = headers?.get("Content-Type") as String?
        }
        Logger.d("LuaBridge-", "post content-type: $contentType")
        // An unparseable content type gives a null media type, but the header itself is still
        // added from the map.
        val mediaType: MediaType? = contentType?.toMediaTypeOrNull()
        val body = if (contentType != null && contentType.startsWith("audio")) {
            //用Content-Type: audio control body 制作
            postData.encodeToByteArray().toRequestBody(mediaType)
        } else {
            postData.toRequestBody(mediaType)
        }
        val requestBuilder = Request.Builder()
        headers?.let {
            for ((k, v) in it) {
                requestBuilder.addHeader(k.toString(), v.toString())
            }
        }

        // The URL is only checked after the body has been built, and a malformed URL returns null
        // before any call is made.
        val httpUrl = url.toHttpUrlOrNull() ?: return null
        val request = requestBuilder
            .url(httpUrl)
            .post(body)
            .build()
        val call = obtainOkHttpClient(followRedirects, timeout).newCall(request)

        // 只打印header名称，避免泄露敏感值
        Log.d("LuaBridge-", "post-header: ${request.headers.names()}")
        val executor = Executors.newSingleThreadExecutor()
        val task = executor.submit(Callable {
            call.execute()
        })
        return try {
            if (timeout != null) {
                task[timeout, TimeUnit.MILLISECONDS]
            } else {
                task.get()
            }
        } catch (exception: TimeoutException) {
            call.cancel()
            task.cancel(true)
            Logger.w("LuaBridge-", "get timeout $url")
            null
        } catch (e: Exception) {
            Logger.w("LuaBridge-", "post error = ${e.message} $url")
            e.printStackTrace()
            null
        } finally {
            executor.shutdownNow()
        }
    }

    private fun isStringContentType(contentType: String?): Boolean {
        if (contentType.isNullOrEmpty()) {
            return false
        }
        return contentType.contains("json") ||
                contentType.contains("xml") ||
                contentType.contains("text") ||
                contentType.contains("www-form-urlencoded") ||
                contentType.contains("html")
    }
}
