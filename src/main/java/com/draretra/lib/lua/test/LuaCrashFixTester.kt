/*
 * Drives a LuaBridge through a series of checks that only log their outcome: concurrent calls, a
 * nested map argument, a timeout wrapper, 100 back-to-back calls, an unknown method name, 1000
 * calls with heap sampling, and a timed stress loop. Every check goes through executeMethod and
 * reports via Log rather than assertions, and only the concurrency check returns a value.
 * runAllTests runs five of them in sequence with one-second pauses, while testTimeout and
 * stressTest must be called directly. The checks share no state beyond the bridge passed in.
 */
package com.draretra.lib.lua.test

import android.util.Log
import com.draretra.lib.lua.LuaBridge
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

/**
 * Lua桥接崩溃修复测试类
 * 用于验证各项修复措施是否有效
 */
object LuaCrashFixTester {
    
    private const val TAG = "LuaCrashFixTester"
    
    /**
     * 测试1：多线程并发调用
     */
    suspend fun testMultiThreadConcurrency(luaBridge: LuaBridge) = coroutineScope {
        Log.i(TAG, "=== 开始多线程并发测试 ===")
        
        val concurrentCalls = 20  // 并发调用数量
        // Switching to Dispatchers.IO puts the 20 async children on pool threads, which is why
        // thread names are logged; awaitAll returns results in list order, so each pair keeps its
        // index.
        val results = withContext(Dispatchers.IO) {
            List(concurrentCalls) { index ->
                async {
                    try {
                        val threadName = Thread.currentThread().name
                        Log.d(TAG, "线程 $threadName 开始调用 #$index")
                        
                        val result = luaBridge.executeMethod("testConcurrency", "thread_$index")
                        
                        Log.d(TAG, "线程 $threadName 完成调用 #$index, 结果: $result")
                        index to result
                    } catch (e: Exception) {
                        Log.e(TAG, "线程调用 #$index 失败", e)
                        index to null
                    }
                }
            }.awaitAll()
        }
        
        // Counts non-null results only; for example, 18 non-null out of 20 logs "18/20".
        val successCount = results.count { it.second != null }
        Log.i(TAG, "并发测试完成: $successCount/$concurrentCalls 成功")
        
        return@coroutineScope successCount
    }
    
    /**
     * 测试2：复杂参数测试
     */
    fun testComplexParameters(luaBridge: LuaBridge) {
        Log.i(TAG, "=== 开始复杂参数测试 ===")
        
        try {
            // 创建复杂的嵌套数据结构
            val complexData = mapOf(
                "level1" to mapOf(
                    "level2" to mapOf(
                        "level3" to "deep value",
                        "number" to 123
                    ),
                    "list" to listOf(1, 2, 3, 4, 5)
                ),
                "simpleValue" to "test",
                "boolValue" to true
            )
            
            // The whole nested map goes over as one argument; how it reaches Lua is up to
            // executeMethod.
            val result = luaBridge.executeMethod("testComplexArgs", complexData)
            Log.i(TAG, "复杂参数测试结果: $result")
            
        } catch (e: Exception) {
            Log.e(TAG, "复杂参数测试失败", e)
        }
    }
    
    /**
     * 测试3：超时测试
     */
    suspend fun testTimeout(luaBridge: LuaBridge) {
        Log.i(TAG, "=== 开始超时保护测试 ===")
        
        val startTime = System.currentTimeMillis()
        
        try {
            // executeMethod is also called from plain functions, so it does not suspend, and
            // withTimeout can only act once the call returns control.
            withTimeout(20000) { // 20秒超时保护
                val result = luaBridge.executeMethod("longRunningTask", 15000) // 要求15秒
            }
        } catch (e: TimeoutCancellationException) {
            // The duration is measured from startTime, so it covers the whole wait up to the
            // timeout.
            val duration = System.currentTimeMillis() - startTime
            Log.i(TAG, "超时测试按预期超时，耗时: ${duration}ms")
        } catch (e: Exception) {
            Log.e(TAG, "超时测试失败", e)
        }
    }
    
    /**
     * 测试4：快速连续调用测试
     */
    fun testRapidCalls(luaBridge: LuaBridge) {
        Log.i(TAG, "=== 开始快速连续调用测试 ===")
        
        val iterations = 100
        val startTime = System.currentTimeMillis()
        var successCount = 0
        
        // Each failure is logged and the loop goes on, so all 100 calls run regardless of errors.
        repeat(iterations) { i ->
            try {
                val result = luaBridge.executeMethod("quickTest", "call_$i")
                if (result != null) {
                    successCount++
                }
            } catch (e: Exception) {
                Log.e(TAG, "Quick call $i failed", e)
            }
        }
        
        // The average uses integer division: 250 ms over 100 calls logs 2 ms per call.
        val duration = System.currentTimeMillis() - startTime
        Log.i(TAG, """
            快速调用测试完成:
            - 总数: $iterations
            - 成功: $successCount
            - 总耗时: ${duration}ms
            - 平均: ${duration/iterations}ms/次
        """.trimIndent())
    }
    
    /**
     * 测试5：异常处理测试
     */
    fun testExceptionHandling(luaBridge: LuaBridge) {
        Log.i(TAG, "=== 开始异常处理测试 ===")
        
        try {
            // 测试不存在的方法
            val result1 = luaBridge.executeMethod("nonExistentMethod", "arg1")
            // The result is logged rather than checked; an exception skips this line and goes to
            // the catch.
            Log.i(TAG, "异常处理测试结果: $result1 (应该为null)")
            
        } catch (e: Exception) {
            Log.e(TAG, "异常处理测试失败", e)
        }
    }
    
    /**
     * 测试6：内存泄漏测试
     */
    fun testMemoryLeak(luaBridge: LuaBridge) {
        Log.i(TAG, "=== 开始内存泄漏测试 ===")
        
        val runtime = Runtime.getRuntime()
        // Heap in use is total minus free, taken once as the baseline for every later sample.
        val initialMemory = runtime.totalMemory() - runtime.freeMemory()
        
        // 多次调用可能导致内存泄漏的方法
        repeat(1000) { i ->
            try {
                luaBridge.executeMethod("memTest", "data_$i")
            } catch (e: Exception) {
                Log.e(TAG, "Memory test iteration $i failed", e)
            }
            
            // Samples at i = 0, 100, …, 900, which is ten samples, each blocking the calling
            // thread for 100 ms after the GC request.
            if (i % 100 == 0) {
                // 手动触发GC并检查内存
                System.gc()
                Thread.sleep(100)
                val currentMemory = runtime.totalMemory() - runtime.freeMemory()
                // Integer division gives whole megabytes: 5,500,000 extra bytes gives 5 MB. The
                // value can be negative if collection freed more than the baseline held.
                val increase = (currentMemory - initialMemory) / 1024 / 1024
                Log.i(TAG, "迭代 $i, 内存增长: ${increase}MB")
            }
        }
        
        // 最终检查
        System.gc()
        Thread.sleep(500)
        val finalMemory = runtime.totalMemory() - runtime.freeMemory()
        val totalIncrease = (finalMemory - initialMemory) / 1024 / 1024
        
        Log.i(TAG, """
            内存泄漏测试完成:
            - 调用次数: 1000
            - 总内存增长: ${totalIncrease}MB
            - 结论: ${if (totalIncrease < 10) "正常" else "可能存在泄漏"}
        """.trimIndent())
    }
    
    /**
     * 运行所有测试
     */
    suspend fun runAllTests(luaBridge: LuaBridge) {
        Log.i(TAG, "========================================")
        Log.i(TAG, "开始运行Lua崩溃修复完整测试套件")
        Log.i(TAG, "========================================")
        
        // Test 1's success count is discarded, and each test catches its own per-call exceptions.
        try {
            // 1. 多线程并发测试
            testMultiThreadConcurrency(luaBridge)
            delay(1000)
            
            // 2. 复杂参数测试
            testComplexParameters(luaBridge)
            delay(1000)
            
            // 3. 快速连续调用测试
            testRapidCalls(luaBridge)
            delay(1000)
            
            // 4. 异常处理测试
            testExceptionHandling(luaBridge)
            delay(1000)
            
            // 5. 内存泄漏测试
            testMemoryLeak(luaBridge)
            
            Log.i(TAG, "========================================")
            Log.i(TAG, "所有测试完成！")
            Log.i(TAG, "========================================")
            
        } catch (e: Exception) {
            Log.e(TAG, "测试套件执行失败", e)
        }
    }
    
    /**
     * 压力测试：在指定分钟数内循环执行并发调用
     */
    suspend fun stressTest(luaBridge: LuaBridge, durationMinutes: Int = 60) {
        Log.i(TAG, "=== 开始压力测试，运行${durationMinutes}分钟 ===")
        
        // For the default of 60 minutes this adds 3,600,000 ms to the current time.
        val endTime = System.currentTimeMillis() + (durationMinutes * 60 * 1000)
        var iterations = 0
        var errorCount = 0
        
        while (System.currentTimeMillis() < endTime) {
            try {
                // coroutineScope groups the ten calls into one batch. If one throws, its siblings
                // are cancelled and the exception surfaces here, so the whole batch counts as a
                // single error and iterations is not increased.
                coroutineScope {
                    // 模拟多个并发调用
                    List(10) { index ->
                        async {
                            luaBridge.executeMethod("stressTest", "iter_${iterations}_$index")
                        }
                    }.awaitAll()
                }
                
                iterations++
                
                if (iterations % 100 == 0) {
                    // Start time is rebuilt as endTime minus the duration, and the elapsed time is
                    // reported in whole minutes.
                    val elapsed = (System.currentTimeMillis() - (endTime - durationMinutes * 60 * 1000)) / 1000 / 60
                    Log.i(TAG, "压力测试进度: ${elapsed}分钟, 迭代: $iterations, 错误: $errorCount")
                }
                
                delay(100)
                
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                errorCount++
                Log.e(TAG, "压力测试迭代失败", e)
            }
        }
        
        Log.i(TAG, """
            压力测试完成:
            - 运行时长: ${durationMinutes}分钟
            - 总迭代次数: $iterations
            - 总调用次数: ${(iterations + errorCount) * 10}
            - 错误次数: $errorCount
            - 成功率: ${(iterations * 100.0 / (iterations + errorCount))}%
        """.trimIndent())
    }
}
