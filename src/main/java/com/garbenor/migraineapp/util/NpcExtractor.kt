/*
 * Maps relation objects to their baseNPC values; a null input gives null, and the Set overload
 * drops duplicate NPCs through HashSet equality.
 */
package com.garbenor.migraineapp.util

import services.migraine.NamedPatientCustomizable
import services.migraine.migrainerel.BaseNPCRelation

object NpcExtractor {
    @JvmStatic
    fun <V : BaseNPCRelation<U, V>, U : NamedPatientCustomizable<U>> extractNPCsFromRelationals(
        relationals: Set<V>?
    ): Set<U>? {
        return relationals?.mapTo(HashSet()) { it.baseNPC }
    }

    @JvmStatic
    fun <V : BaseNPCRelation<U, V>, U : NamedPatientCustomizable<U>> extractNPCsFromRelationals(
        relationals: List<V>?
    ): List<U>? {
        return relationals?.map { it.baseNPC }
    }
}
