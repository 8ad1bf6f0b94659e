/*
 * Orders NPC relations ascending by their baseNPC name, with null names first, for sorting item
 * lists.
 */
package com.garbenor.migraineapp.reactnative.util

import services.migraine.migrainerel.BaseNPCRelation

class NpcNameComparator : Comparator<BaseNPCRelation<*, *>> {

    override fun compare(o1: BaseNPCRelation<*, *>, o2: BaseNPCRelation<*, *>): Int {
        return compareValues(o1.baseNPC.name, o2.baseNPC.name)
    }
}
