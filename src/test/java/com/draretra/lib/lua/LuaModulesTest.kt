/*
 * Checks the http and hash functions the engine exposes to Lua, using two wrappers defined in
 * setup and a local HttpServer that is created for each test and stopped after it. The call
 * wrapper turns a nil http result into a table with missing = true. The digest wrapper packs
 * hash's two results into one table, so LuaCallMethod.executeMethod can return them as a single
 * value.
 */
package com.draretra.lib.lua

import com.draretra.lib.lua.bridge.LuaCallMethod
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LuaModulesTest {
    private lateinit var bridge: LuaBridge
    private lateinit var server: HttpServer
    private lateinit var base: String

    @Before
    fun start() {
        bridge = EngineTestSupport.start()
        bridge.executeScript(
            """
            function call(...) local r = http(...) if r == nil then return { missing = true } end return r end
            function digest(...) local value, err = hash(...) return { value, err } end
            """
        )
        // Port 0 lets the system pick a free port, and base is built from the port it chose.
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/") { exchange ->
            val path = exchange.requestURI.path
            // /echo answers with the method, the X-Test header and the body; /redirect sends a 302
            // to /echo; any path ending in /limit gets 429; /slow waits 3 s; anything else gets
            // 500.
            val (code, body) = when {
                path == "/echo" -> 200 to "${exchange.requestMethod} ${exchange.requestHeaders.getFirst("X-Test")} " +
                    exchange.requestBody.readBytes().decodeToString()
                path == "/redirect" -> 302.also { exchange.responseHeaders.set("Location", "/echo") } to ""
                path.endsWith("/limit") -> 429 to "slow down"
                path == "/slow" -> 200.also { Thread.sleep(3000) } to "late"
                else -> 500 to "boom"
            }
            exchange.responseHeaders.set("X-Reply", "yes")
            val bytes = body.toByteArray()
            // A length of -1 tells HttpServer there is no body, which is the case for the empty
            // redirect reply.
            exchange.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
        base = "http://127.0.0.1:${server.address.port}"
    }

    @After
    fun stop() {
        server.stop(0)
    }

    /**
     * Lua numbers come back as doubles, so status codes compare as 200.0.
     */
    private fun call(vararg args: Any?): Map<*, *> = LuaCallMethod.executeMethod(bridge.obtainLuaContext(), "call", *args)!!.toMap()

    @Test
    fun httpGetsAndPostsWithHeadersCodesAndRedirects() {
        // The arguments are the URL, method, body, headers and a timeout in seconds; reply header
        // names arrive lower-cased, as x-reply shows.
        val get = call("$base/echo", "GET", "", mapOf("X-Test" to "1"), 5)
        assertEquals(listOf(200.0, "GET 1 ", "yes"), listOf(get["code"], get["body"], (get["header"] as Map<*, *>)["x-reply"]))
        assertEquals("POST 2 a=b", call("$base/echo", "POST", "a=b", mapOf("X-Test" to "2", "Content-Type" to "text/plain"), 5)["body"])
        // Two optional arguments choose how redirects are handled and ask for a base64 body
        // instead of text.
        assertEquals("R0VUIDMg", call("$base/echo", "GET", "", mapOf("X-Test" to "3"), 5, "follow", "base64")["body"])
        assertEquals("UE9TVCA0IHg=", call("$base/echo", "POST", "x", mapOf("X-Test" to "4"), 5, "follow", "base64")["body"])
        // Redirects are followed by default; the echo reads null because no X-Test header was
        // sent.
        assertEquals("GET null ", call("$base/redirect", "GET", "", emptyMap<String, String>(), 5)["body"])
        assertEquals(302.0, call("$base/redirect", "GET", "", emptyMap<String, String>(), 5, "nofollow")["code"])
        assertEquals(listOf(500.0, "boom"), call("$base/fail", "POST", "", emptyMap<String, String>(), 5).let { listOf(it["code"], it["body"]) })
        assertEquals(listOf(500.0, "boom"), call("$base/fail", "GET", "", emptyMap<String, String>(), 5).let { listOf(it["code"], it["body"]) })
        // A URL that cannot be parsed gives code -1, and so does a timeout: /slow takes 3 s
        // against a 1 s limit.
        assertEquals(-1.0, call("not a url", "GET", "", emptyMap<String, String>(), 5)["code"])
        assertEquals(-1.0, call("not a url", "POST", "", emptyMap<String, String>(), 5)["code"])
        assertEquals(-1.0, call("$base/slow", "GET", "", emptyMap<String, String>(), 1)["code"])
        // A null URL, or too few arguments, make http return nil.
        assertEquals(true, call(null, "GET", "", emptyMap<String, String>(), 5)["missing"])
        assertEquals(true, call("$base/echo", "GET")["missing"])
    }

    @Test
    fun http429SetsTheRateLimitOnlyForDraretraUrls() {
        // A 429 under /other keeps the server's body; under the other prefix the body is replaced
        // by a fixed message.
        assertEquals("slow down", call("$base/other/limit", "GET", "", emptyMap<String, String>(), 5)["body"])
        assertEquals("Too many attempts, try again later.", call("$base/draretra/limit", "GET", "", emptyMap<String, String>(), 5)["body"])
        assertEquals("Too many attempts, try again later.", call("$base/draretra/limit", "POST", "", emptyMap<String, String>(), 5)["body"])
        // The limit set by those http calls is reported once, by the next translate, even for
        // empty text; the call after that gets the normal check.
        assertEquals("Too many attempts, try again later.", LuaCallMethod.doTranslate(bridge.obtainLuaContext(), "", "auto", "en", 1L).errorMessage)
        assertEquals("text is empty", LuaCallMethod.doTranslate(bridge.obtainLuaContext(), "", "auto", "en", 1L).errorMessage)
    }

    @Test
    fun hashComputesTheTenAlgorithmsAndReportsErrors() {
        // The same payload and key go to all ten algorithms, so each entry is a known answer for
        // that input.
        val payload = "VGhlIHF1aWNrIGJyb3duIGZveCBqdW1wcyBvdmVyIHRoZSBsYXp5IGRvZw=="
        val expected = mapOf(
            "MD5" to "9e107d9d372bb6826bd81d3542a419d6",
            "SHA1" to "2fd4e1c67a2d28fced849ee1bb76e7391b93eb12",
            "SHA256" to "d7a8fbb307d7809469ca9abcb0082e4f8d5651e46d3cdb762d02d0bf37c9e592",
            "SHA512" to "07e547d9586f6a73f73fbac0435ed76951218fb7d0c8d788a309d785436bbb642e93a252a954f23912547d1e8a3b5ed6e1bfd7097821233fa0538f3db854fee6",
            "HMAC-MD5" to "80070713463e7749b90c2dc24911e275",
            "HMAC-SHA1" to "de7c9b85b8b78aa6bc8a7a36f70a90701c9db4d9",
            "HMAC-SHA224" to "88ff8b54675d39b8f72322e65ff945c52d96379988ada25639747e69",
            "HMAC-SHA256" to "f7bc83f430538424b13298e6aa6fb143ef4d59a14946175997479dbc2d1a3cd8",
            "HMAC-SHA384" to "d7f4727e2c0b39ae0f1e40cc96f60242d5b7801841cea6fc592c5d3e1ae50700582a96cf35e1e554995fe4e03381c237",
            "HMAC-SHA512" to "b42af09057bac1e2d41708e48a902e09b5ff7f12ab428a4fe86653c73dd248fb82f948a549f7b791a5b41915ee4d1ec3935357e4e2317250d0372afa2ebeeb3a"
        )
        fun digest(vararg args: Any?) = LuaCallMethod.executeMethod(bridge.obtainLuaContext(), "digest", *args).toString()
        for ((algorithm, hex) in expected) {
            // On success hash returns the digest and 0, and the 0 reads as 0.0.
            assertEquals(algorithm, "[$hex, 0.0]", digest(algorithm, "a2V5", payload, "hex"))
        }
        assertEquals("[nhB9nTcrtoJr2B01QqQZ1g==, 0.0]", digest("MD5", "", payload, "base64"))
        // Without the output-format argument, hash answers an empty value and a params size error.
        assertEquals("[, params size error]", digest("MD5", "", payload))
        // For an unknown algorithm, the exception's text becomes the error.
        assertEquals("[, java.lang.IllegalArgumentException: Unsupported algorithm: CRC]", digest("CRC", "", payload, "hex"))
    }
}
