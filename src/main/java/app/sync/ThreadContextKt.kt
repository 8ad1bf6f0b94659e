/*
 * One function gives the internal code kotlinx's ThreadLocal.asContextElement under the same name:
 * it sets the thread-local to a value while a coroutine runs in that context. The other returns
 * the current thread's id.
 */
package app.sync

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.asContextElement as threadLocalContextElement

internal fun <T> ThreadLocal<T>.asContextElement(value: T): CoroutineContext.Element {
    return threadLocalContextElement(value)
}

internal fun currentThreadId(): Long = Thread.currentThread().id
