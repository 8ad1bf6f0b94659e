/*
 * Creates threads with the JVM default factory, then renames each as prefix, dash and a counter
 * from 0, so a factory with prefix "io" yields "io-0", then "io-1".
 */
package com.sendbird.android.auth.internal.utils

import java.util.concurrent.Executors
import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

internal class NamedThreadFactory(private val prefix: String) : ThreadFactory {
    private val delegateFactory = Executors.defaultThreadFactory()
    private val threadCounter = AtomicInteger()
    override fun newThread(r: Runnable): Thread {
        val thread = delegateFactory.newThread(r)
        // getAndIncrement keeps names unique when pool threads are created concurrently.
        thread.name = prefix + "-" + threadCounter.getAndIncrement()
        return thread
    }
}
