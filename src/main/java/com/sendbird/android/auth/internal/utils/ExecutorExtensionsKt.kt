/*
 * Extensions that hand work to executors only while they are neither shut down nor terminated, and
 * return null instead of throwing when the executor is off or rejects the task. isEnabled is the
 * shared check. The shutdown helpers wait a bounded time and log, rather than fail, on timeout or
 * interruption. submitIfEnabledOrCall runs the task on the calling thread whenever the executor
 * can't take it.
 */
package com.sendbird.android.auth.internal.utils

import authlog.AuthLogger
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Future
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

/**
 * Any exception from submit, such as a rejection when shutdown happens between the check and the
 * call, is swallowed and turned into a null future.
 */
internal fun <T> ExecutorService.submitIfEnabled(task: Callable<T>): Future<T>? {
    return try {
        if (isEnabled()) {
            submit(task)
        } else {
            null
        }
    } catch (_: Exception) {
        // Ignore the exception
        null
    }
}

internal fun <T> ExecutorDispatcher.submitIfEnabled(task: Callable<T>): Future<T>? {
    return try {
        if (isEnabled()) {
            submit(task)
        } else {
            null
        }
    } catch (_: Exception) {
        // Ignore the exception
        null
    }
}

internal fun ExecutorService.executeIfEnabled(runnable: Runnable) {
    try {
        if (isEnabled()) {
            execute(runnable)
        }
    } catch (_: Exception) {
        // Ignore the exception
    }
}

internal fun ExecutorService.isEnabled(): Boolean {
    // The log is written only when the executor is off, so checks on a live executor add no log
    // output.
    if (isShutdown || isTerminated) {
        AuthLogger.dev("isEnabled $this: shutdown=$isShutdown, terminated=$isTerminated")
    }
    return isShutdown.not() && isTerminated.not()
}

internal fun ScheduledExecutorService.scheduleAtFixedRateIfEnabled(
    task: Runnable,
    initialDelay: Long,
    period: Long,
    unit: TimeUnit,
): ScheduledFuture<*>? {
    return try {
        if (isEnabled()) {
            scheduleAtFixedRate(task, initialDelay, period, unit)
        } else {
            null
        }
    } catch (_: Exception) {
        // Ignore the exception
        null
    }
}

internal fun <T> ScheduledExecutorService?.scheduleIfEnabled(
    task: Callable<T>,
    delay: Long,
    unit: TimeUnit,
): Future<T>? {
    return try {
        // A null receiver counts as disabled, so the call returns null without scheduling
        // anything.
        if (this?.isEnabled() == true) {
            schedule(task, delay, unit)
        } else {
            null
        }
    } catch (_: Exception) {
        // Ignore the exception
        null
    }
}

/**
 * Waits at most timeoutMillis, 100 ms by default. On timeout, tasks may still be running when this
 * returns.
 */
internal fun ExecutorService.shutdownAndAwait(timeoutMillis: Long = 100L) {
    shutdown()
    try {
        if (!awaitTermination(timeoutMillis, TimeUnit.MILLISECONDS)) {
            AuthLogger.dev("Timeout elapsed before termination. timeout: $timeoutMillis ms")
        }
    } catch (e: InterruptedException) {
        AuthLogger.dev(e)
    }
}

/**
 * Returns the queued tasks that shutdownNow removed before they ran, so the caller can deal with
 * them.
 */
internal fun ExecutorService.shutdownNowAndAwait(timeoutMillis: Long = 100L): List<Runnable> {
    val runnables = shutdownNow()
    try {
        if (!awaitTermination(timeoutMillis, TimeUnit.MILLISECONDS)) {
            AuthLogger.dev("Timeout elapsed before termination. timeout: $timeoutMillis ms")
        }
    } catch (e: InterruptedException) {
        AuthLogger.dev(e)
    }
    return runnables
}

/**
 * Exceptions thrown by task.call in the fallback paths are not caught and reach the caller. A null
 * return means the task has already run on this thread.
 */
internal fun <T> ExecutorService?.submitIfEnabledOrCall(task: Callable<T>): Future<T>? {
    if (this == null) {
        task.call()
        return null
    }
    if (!isEnabled()) {
        task.call()
        return null
    }
    return try {
        submit(task)
    } catch (_: Exception) {
        // Fall back to running the task on the calling thread
        task.call()
        null
    }
}

/**
 * The new executor is shut down right after submit, so the accepted task still completes but
 * nothing more can be queued on it.
 */
internal fun <T> ExecutorFactory.submitOnce(threadNamePrefix: String, call: Callable<T>): Future<T> {
    return newSingleExecutor(threadNamePrefix).let {
        val future = it.submit(call)
        it.shutdown()
        future
    }
}
