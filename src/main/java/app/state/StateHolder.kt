/*
 * Keeps a key-value state map whose writes also update any flow registered for that key, and
 * builds a Bundle from it on save.
 */
package app.state

import androidx.core.os.bundleOf
import kotlinx.coroutines.flow.MutableStateFlow
import l2.g_2
import l2.k_2

internal class StateHolder(initialState: Map<String, Any?> = emptyMap()) {
    private val state: MutableMap<String, Any?> = initialState.toMutableMap()
    private val savers: MutableMap<String, g_2.b_2> = mutableMapOf()
    private val flows: MutableMap<String, MutableStateFlow<Any?>> = mutableMapOf()
    private val restoredFlows: MutableMap<String, MutableStateFlow<Any?>> = mutableMapOf()

    val savedStateProvider = g_2.b_2 {
        // Restored flow values go in first, then saver outputs, so a saver overrides a flow with
        // the same key; bundleOf throws for unsupported value types.
        restoredFlows.toMap().forEach { (k, v) -> set(k, v.value) }
        savers.toMap().forEach { (k, v) -> set(k, v.saveState()) }

        state.map { it.key to it.value }.toTypedArray().let { bundleOf(*it) }.also { k_2(it) }
    }


    operator fun set(key: String, value: Any?) {
        state[key] = value
        flows[key]?.let { it.value = value }
        restoredFlows[key]?.let { it.value = value }
    }

}
