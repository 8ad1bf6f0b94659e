/*
 * Maps each relation to its base NPC, and a null collection gives null. The list form keeps order
 * and duplicates, while the set form merges equal NPCs.
 */
package com.garbenor.migraineapp.util

import services.migraine.NamedPatientCustomizable
import services.migraine.migrainerel.BaseNPCRelation

object NPCRelationUtils {
    @JvmStatic
    fun <V : BaseNPCRelation<U, V>, U : NamedPatientCustomizable<U>> extractNPCsFromRelationals(list: List<V>?): List<U>? {
        return list?.map { it.getBaseNPC() }
    }

    @JvmStatic
    fun <V : BaseNPCRelation<U, V>, U : NamedPatientCustomizable<U>> extractNPCsFromRelationals(set: Set<V>?): Set<U>? {
        return set?.map { it.getBaseNPC() }?.toHashSet()
    }
}
