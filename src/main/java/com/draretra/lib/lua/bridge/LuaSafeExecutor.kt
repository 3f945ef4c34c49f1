package com.draretra.lib.lua.bridge

import cn.vimfung.luascriptcore.LuaContext
import cn.vimfung.luascriptcore.LuaValue
import cn.vimfung.luascriptcore.LuaValueType
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

/** Runs calls into Lua one at a time on its own thread, giving a call up after its timeout. */
object LuaSafeExecutor {
    @Volatile
    private var executor: ExecutorService? = null

    @Synchronized
    fun initialize() {
        if (executor == null) {
            // A single thread, so calls into the Lua context never run concurrently.
            executor = Executors.newSingleThreadExecutor { Thread(it, "lua-executor") }
        }
    }

    @Synchronized
    fun destroy() {
        // Interrupts a running call. Later calls throw IllegalStateException until initialize runs
        // again.
        executor?.shutdownNow()
        executor = null
    }

    /** The function's first result, or null when it gives nil; throws TimeoutException after timeoutMs. */
    fun executeMethodSync(context: LuaContext, method: String, args: Array<out Any?>, timeoutMs: Long): LuaValue? {
        val runner = executor ?: throw IllegalStateException("LuaSafeExecutor is not initialized")
        val task = runner.submit(Callable {
            context.callMethod(method, args.map { LuaValue(it) }.toTypedArray())
        })
        try {
            // Any other failure of the call arrives wrapped in ExecutionException.
            return task.get(timeoutMs, TimeUnit.MILLISECONDS).takeIf { it.valueType() != LuaValueType.Nil }
        } catch (e: TimeoutException) {
            // Cancelling frees the caller. Whether the Lua call itself stops depends on it
            // reacting to the interrupt.
            task.cancel(true)
            throw e
        }
    }
}
