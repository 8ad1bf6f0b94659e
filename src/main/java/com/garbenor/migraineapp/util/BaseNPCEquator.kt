/*
 * Matches and hashes BaseNPCRelation values by their baseNPC alone, so the selection-time helper
 * can find an old relation that stands for the same choice as a new one.
 */
package com.garbenor.migraineapp.util

import com.garbenor.android.common.ObjectUtils

import org.apache.commons.collections4.Equator

import services.migraine.migrainerel.BaseNPCRelation

/**
 * Compares only the relation part, not metadata such as the selection time.
 */
internal class BaseNPCEquator: Equator<Any> {

    private fun BaseNPCRelation?.sameBaseNPC(other: BaseNPCRelation?): Boolean {
        // Two nulls are equal, but a null and a non-null never are, whatever baseNPC holds.
        return if (this != null && other != null) ObjectUtils.equals(this.baseNPC, other.baseNPC) else this === other
    }

    private fun BaseNPCRelation?.hashBaseNPC(): Int {
        return if (this == null) ObjectUtils.hash() else ObjectUtils.hash(this.baseNPC)
    }

    override fun equate(object1: Any?, object2: Any?): Boolean {
        return (object1 as BaseNPCRelation?).sameBaseNPC(object2 as BaseNPCRelation?)
    }

    override fun hash(`object`: Any?): Int {
        return (`object` as BaseNPCRelation?).hashBaseNPC()
    }
}
