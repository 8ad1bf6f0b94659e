/*
 * Sorts NamedPatientCustomizable items by where their serverId appears in the id list of the given
 * order. Items that are not in the list come after listed ones, and nulls come last; compare just
 * delegates to compareByServerOrder.
 */
package com.garbenor.migraineapp.util

import services.migraine.NamedPatientCustomizable
import services.migraine.NamedPatientCustomizableOrder

class NamedPatientCustomizableComparator(private val order: NamedPatientCustomizableOrder) :
    Comparator<NamedPatientCustomizable<*>?> {

    private fun compareByServerOrder(
        first: NamedPatientCustomizable<*>?,
        second: NamedPatientCustomizable<*>?,
    ): Int {
        val namedPatientCustomizableIds = order.namedPatientCustomizableIds
        // Nulls sort after all non-null items.
        if (first == null) return if (second == null) 0 else 1
        if (second == null) return -1

        // indexOf searches the list on every comparison and returns -1 when the id is absent; if
        // an id is duplicated, its first position counts.
        val idx1 = namedPatientCustomizableIds.indexOf(first.serverId)
        val idx2 = namedPatientCustomizableIds.indexOf(second.serverId)

        // Items missing from the server order are placed last
        return if (idx1 == -1 && idx2 == -1) {
            // Two unlisted items compare equal, so a stable sort keeps their incoming order. For
            // example, with ids [7, 3], item 3 sorts before item 7, and both come before unlisted
            // items.
            0
        } else if (idx1 == -1) {
            1
        } else if (idx2 == -1) {
            -1
        } else {
            idx1.compareTo(idx2)
        }
    }

    override fun compare(
        first: NamedPatientCustomizable<*>?,
        second: NamedPatientCustomizable<*>?,
    ): Int {
        return compareByServerOrder(first, second)
    }
}
