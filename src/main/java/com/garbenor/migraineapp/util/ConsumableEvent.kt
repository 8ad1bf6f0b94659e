package com.garbenor.migraineapp.util

/**
 * A wrapper class for Events, and can make sure it is only invoked once.
 */
class ConsumableEvent<out T : Any>(private val content: T) {
    private var handled = false

    /**
     * Only the first call runs the action; later calls do nothing.
     */
    fun handleOnce(action: (T) -> Unit) {
        if (!handled) {
            handled = true
            action(content)
        }
    }
}
