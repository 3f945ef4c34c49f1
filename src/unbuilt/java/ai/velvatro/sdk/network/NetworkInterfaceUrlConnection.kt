/*
 * Sends a JSON payload to an HTTPS URL by POST and wraps the status code and body text in a
 * VelvaTroNetworkResponse. The public doPost starts a private recursive doPost at retry count
 * zero. Each retry opens a new connection after a fixed pause. A 5xx status or an I/O failure
 * triggers a retry until AppPrefHelper.MAX_RETRIES is reached. After that, an I/O failure becomes
 * a VelvaTroNetworkException with ERROR_NO_CONNECTIVITY, while a 5xx response is returned as is.
 */
package ai.velvatro.sdk.network

import ai.velvatro.sdk.VelvaTro
import ai.velvatro.sdk.helpers.AppPrefHelper
import ai.velvatro.sdk.utils.VelvaTroCode
import ai.velvatro.sdk.utils.VelvaTroLogger
import ai.velvatro.sdk.utils.VelvaTroUtil
import android.net.TrafficStats
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InterruptedIOException
import java.io.OutputStreamWriter
import java.net.SocketTimeoutException
import java.net.URL
import javax.net.ssl.HttpsURLConnection
import org.json.JSONObject

internal class NetworkInterfaceUrlConnection(private val velvaTro: VelvaTro) : NetworkInterface() {

    override fun doPost(url: String, payload: JSONObject): VelvaTroNetworkResponse {
        return doPost(url, payload, 0)
    }

    /**
     * retryTimes counts the retries made so far, so a limit of 2 allows calls with 0, 1 and 2,
     * which is three attempts in all.
     */
    private fun doPost(url: String, payload: JSONObject, retryTimes: Int): VelvaTroNetworkResponse {
        var urlConnection: HttpsURLConnection? = null
        var timeout = AppPrefHelper.CONNECT_TIMEOUT
        var readTimeout = AppPrefHelper.READ_TIMEOUT
        try {
            // Tags this thread's socket traffic for Android's per-tag network accounting.
            TrafficStats.setThreadStatsTag(102)
            // A URL that does not open an HttpsURLConnection fails this cast, which reaches the
            // general Exception handler and is thrown at once without a retry.
            urlConnection = URL(url).openConnection() as HttpsURLConnection
            urlConnection.connectTimeout = timeout
            urlConnection.readTimeout = readTimeout
            urlConnection.doInput = true
            urlConnection.doOutput = true
            urlConnection.setRequestProperty("Content-Type", "application/json")
            urlConnection.setRequestProperty("Accept", "application/json")
            urlConnection.setRequestProperty("Authorization", "Bearer %s".format(AppPrefHelper.KEY_APPKEY))
            urlConnection.requestMethod = "POST"

            // The body must be written and the writer closed before responseCode is read, because
            // reading the status ends the request phase of the connection.
            val outputStream = urlConnection.outputStream
            val writer = OutputStreamWriter(outputStream)
            writer.write(payload.toString())
            writer.flush()
            writer.close()

            val requestId = ""
            // Reading the status sends the request and waits for the reply within the read
            // timeout, so network failures can also surface here.
            val responseCode = urlConnection.responseCode

            // Server errors are retried until the retry limit is reached
            if (responseCode >= 500 && retryTimes < AppPrefHelper.MAX_RETRIES) {
                try {
                    // If the sleep is interrupted, the failure is only logged and the retry starts
                    // at once.
                    Thread.sleep(AppPrefHelper.RETRIES_INTERVAL)
                } catch (ie: InterruptedException) {
                    VelvaTroLogger.e("Retry request exception " + ie.message)
                }

                return doPost(url, payload, retryTimes + 1)
            }

            lateinit var networkResponse: VelvaTroNetworkResponse
            try {
                // A 200 response, or a response with no error stream, is read from inputStream,
                // and any other status is read from errorStream. For example, a 404 that has an
                // error body returns that body as text.
                networkResponse = VelvaTroNetworkResponse(responseCode,
                    VelvaTroUtil.getInputStreamString(
                        if (responseCode == 200 || urlConnection.errorStream == null)
                            urlConnection.inputStream
                        else
                            urlConnection.errorStream
                    )
                )
            } catch (e: FileNotFoundException) {
                VelvaTroLogger.v("A exception occurred with this request "+url)
                // inputStream throws FileNotFoundException on error statuses, so the response
                // keeps its code with an empty body.
                networkResponse = VelvaTroNetworkResponse(responseCode, "")
            }
            networkResponse.requestId = requestId
            return networkResponse

        } catch (ste: SocketTimeoutException) {
            // SocketTimeoutException extends InterruptedIOException, which extends IOException, so
            // the catches must stay in this order to be reached, even though all three retry the
            // same way.
            VelvaTroLogger.v("Occurred exception while attempting network request, SocketTimeoutException: "+ste.message)
            if (retryTimes < AppPrefHelper.MAX_RETRIES) {
                try {
                    Thread.sleep(AppPrefHelper.RETRIES_INTERVAL)
                } catch (ie: InterruptedException) {
                    VelvaTroLogger.e("Retry request exception " + ie.message)
                }
                return doPost(url, payload, retryTimes + 1)
            } else {
                throw VelvaTroNetworkException(
                        VelvaTroCode.ERROR_NO_CONNECTIVITY.code, if (ste.message != null) ste.message!! else "")
            }
        } catch (ioe: InterruptedIOException) {
            VelvaTroLogger.v("Occurred exception while attempting network request, InterruptedIOException: "+ioe.message)
            if (retryTimes < AppPrefHelper.MAX_RETRIES) {
                try {
                    Thread.sleep(AppPrefHelper.RETRIES_INTERVAL)
                } catch (ie: InterruptedException) {
                    VelvaTroLogger.e("Retry request exception " + ie.message)
                }
                return doPost(url, payload, retryTimes + 1)
            } else {
                // At the limit, the failure is thrown to the caller with the exception message, or
                // an empty string if there is none.
                throw VelvaTroNetworkException(
                        VelvaTroCode.ERROR_NO_CONNECTIVITY.code, if (ioe.message != null) ioe.message!! else "")
            }
        } catch (e: IOException) {
            VelvaTroLogger.v("Occurred exception while attempting network request, IOException: "+e.message)
            if (retryTimes < AppPrefHelper.MAX_RETRIES) {
                try {
                    Thread.sleep(AppPrefHelper.RETRIES_INTERVAL)
                } catch (ie: InterruptedException) {
                    VelvaTroLogger.e("Retry request exception " + ie.message)
                }

                return doPost(url, payload, retryTimes + 1)
            } else {
                throw VelvaTroNetworkException(
                        VelvaTroCode.ERROR_NO_CONNECTIVITY.code, if (e.message != null) e.message!! else "")
            }
        } catch (e: Exception) {
            VelvaTroLogger.v("Occurred exception while attempting network request, Exception: "+e.message)
            throw VelvaTroNetworkException(
                    VelvaTroCode.ERROR_NO_CONNECTIVITY.code, if (e.message != null) e.message!! else "")
        } finally {
            // Runs on every exit, so each attempt's connection is released once that attempt,
            // including any nested retry it started, has returned or thrown.
            urlConnection?.disconnect()
        }
    }

    override fun doGet(url: String) {
    }
}
