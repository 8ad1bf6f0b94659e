/*
 * Orders pain relief relations ascending by their baseNPC name, with null names first, before
 * reliefs are grouped by status.
 */
package com.garbenor.migraineapp.reactnative.util

import services.migraine.migrainerel.PainReliefActionRelation

class PainReliefNameComparator : Comparator<PainReliefActionRelation> {

    override fun compare(o1: PainReliefActionRelation, o2: PainReliefActionRelation): Int {
        return compareValues(o1.baseNPC.name, o2.baseNPC.name)
    }
}
