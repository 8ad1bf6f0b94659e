/*
 * Sorts map entries by Int value from largest to smallest, because compare swaps its arguments:
 * values 3 and 5 order as 5, 3.
 */
package com.garbenor.migraineapp.reactnative.module

import java.util.Comparator

class EventValueComparator : Comparator<Map.Entry<*, Int>> {
    override fun compare(
        entry: Map.Entry<*, Int>,
        entry1: Map.Entry<*, Int>
    ): Int {
        return compareValues(
            entry1.value,
            entry.value
        )
    }
}
