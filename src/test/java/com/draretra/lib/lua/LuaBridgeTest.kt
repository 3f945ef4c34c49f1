/*
 * Tests the LuaBridge lifecycle on an engine from EngineTestSupport: loading the engine script,
 * running scripts, methods and registered modules, reporting errors, destroying the bridge, and
 * making calls from many threads through LuaCrashFixTester.
 */
package com.draretra.lib.lua

import android.app.Application
import cn.vimfung.luascriptcore.LuaMethodHandler
import cn.vimfung.luascriptcore.LuaValue
import com.draretra.lib.lua.bridge.module.LuaGlobalErrorListener
import com.draretra.lib.lua.core.EngineSDK
import com.draretra.lib.lua.test.LuaCrashFixTester
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class LuaBridgeTest {
    @Test
    fun initSdkLoadsTheEngineScriptAndSurvivesAnUnreachableBackend() {
        val bridge = EngineTestSupport.start()
        assertSame(bridge, LuaBridge.getInstance(RuntimeEnvironment.getApplication()))
        assertEquals("1.0.0", bridge.executeMethod("get_version").toString())

        bridge.onDestroy()
        // With an endpoint that cannot be reached, initSDK logs that the script did not load, and
        // the earlier bridge answers null.
        EngineSDK.initSDK(RuntimeEnvironment.getApplication() as Application, EngineTestSupport.builder("http://127.0.0.1:9/none"))
        assertTrue(ShadowLog.getLogsForTag("EngineSDK").any { it.msg.startsWith("initSDK: engine script not loaded") })
        assertNull(bridge.executeMethod("get_version"))
    }

    @Test
    fun bridgeRunsScriptsMethodsAndModulesOnceInitialised() {
        val bridge = EngineTestSupport.start()
        val errors = mutableListOf<Throwable>()
        // init on a bridge that is already running does not run this script, so version stays nil
        // and reads as "null".
        bridge.init(null, "version = 2", null, null)
        assertEquals("null", bridge.executeScript("return version").toString())
        assertEquals(3.0, bridge.executeScript("return 1 + 2")!!.toInteger().toDouble(), 0.0)

        bridge.executeScript("function add(a, b) return a + b end")
        // Lua numbers come back as doubles, so 2 + 3 prints as 5.0.
        assertEquals("5.0", bridge.executeMethod("add", 2, 3).toString())
        // The handler gets the Lua arguments as an array, and the LuaValue it returns becomes the
        // Lua result.
        bridge.registerModule("twice", LuaMethodHandler { LuaValue(it[0].toString().repeat(2)) })
        assertEquals("abab", bridge.executeScript("return twice('ab')").toString())
        assertEquals("local", bridge.getConfigForAzure()!!.region)

        bridge.onDestroy()
        // After onDestroy, init does run its script and installs the error listener.
        bridge.init(null, "function fail() error('bad input') end", null, object : LuaGlobalErrorListener {
            override fun onError(throwable: Throwable) {
                errors.add(throwable)
            }
        })
        // A Lua error makes the call answer null and gives the listener exactly one throwable that
        // carries the Lua message.
        assertNull(bridge.executeMethod("fail"))
        assertTrue(errors.single().message!!.contains("bad input"))
        bridge.onDestroy()
        assertNull(bridge.executeMethod("add", 1, 2))
    }

    @Test
    fun crashFixTesterCountsEveryCall() = runBlocking {
        val bridge = EngineTestSupport.start()
        // The tester calls these two functions by name, so they must be defined first.
        bridge.executeScript("function testConcurrency(arg) return arg end function quickTest(arg) return arg end")
        assertEquals(20, LuaCrashFixTester.testMultiThreadConcurrency(bridge))
        LuaCrashFixTester.testRapidCalls(bridge)
        assertTrue(ShadowLog.getLogsForTag("LuaCrashFixTester").any { it.msg.contains("- 成功: 100") })
        LuaCrashFixTester.testExceptionHandling(bridge)
        assertTrue(ShadowLog.getLogsForTag("LuaCrashFixTester").any { it.msg.contains("结果: null") })
        // stressTest runs on a worker thread and is cancelled after 300 ms. join must finish
        // within 2 s, since withTimeoutOrNull returns null only on timeout, which shows the loop
        // stops when cancelled.
        val stress = launch(Dispatchers.Default) { LuaCrashFixTester.stressTest(bridge, 1) }
        delay(300)
        stress.cancel()
        assertNotNull(withTimeoutOrNull(2000) { stress.join() })
    }
}
