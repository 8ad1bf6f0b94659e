/*
 * Builds executors and a dispatcher whose threads are named from a caller-given prefix. Each
 * executor method passes a fresh NamedThreadFactory to the matching Executors factory, so thread
 * numbering restarts at 0 for every executor.
 */
package com.sendbird.android.auth.internal.utils

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService

object ExecutorFactory {
    fun newCachedExecutor(threadNamePrefix: String): ExecutorService {
        return Executors.newCachedThreadPool(NamedThreadFactory(threadNamePrefix))
    }

    fun newFixedExecutor(nThreads: Int, threadNamePrefix: String): ExecutorService {
        // nThreads must be positive, or Executors.newFixedThreadPool throws
        // IllegalArgumentException.
        return Executors.newFixedThreadPool(nThreads, NamedThreadFactory(threadNamePrefix))
    }

    fun newSingleExecutor(threadNamePrefix: String): ExecutorService {
        return Executors.newSingleThreadExecutor(NamedThreadFactory(threadNamePrefix))
    }

    fun newSingleScheduledExecutor(threadNamePrefix: String): ScheduledExecutorService {
        return Executors.newSingleThreadScheduledExecutor(NamedThreadFactory(threadNamePrefix))
    }

    fun createDispatcher(threadNamePrefix: String): ExecutorDispatcher {
        return ExecutorDispatcher.create(threadNamePrefix)
    }
}
