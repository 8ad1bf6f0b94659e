/*
 * Matches and hashes MenstrualCycleStatusRelation values by their menstrualCycleStatus only, so an
 * edited event keeps the old selection time when the chosen status is unchanged.
 */
package com.garbenor.migraineapp.util

import com.garbenor.android.common.ObjectUtils

import org.apache.commons.collections4.Equator

import services.migraine.migrainerel.MenstrualCycleStatusRelation

/**
 * Compares only the relation part, not metadata such as the selection time.
 */
internal class MenstrualCycleStatusEquator: Equator<Any> {

    private fun MenstrualCycleStatusRelation?.sameMenstrualCycleStatus(other: MenstrualCycleStatusRelation?): Boolean {
        // If either side is null, they are equal only when both are null.
        return if (this != null && other != null) ObjectUtils.equals(this.menstrualCycleStatus, other.menstrualCycleStatus) else this === other
    }

    private fun MenstrualCycleStatusRelation?.hashMenstrualCycleStatus(): Int {
        return if (this == null) ObjectUtils.hash() else ObjectUtils.hash(this.menstrualCycleStatus)
    }

    override fun equate(object1: Any?, object2: Any?): Boolean {
        // Any argument that is neither null nor a MenstrualCycleStatusRelation makes the cast
        // throw ClassCastException.
        return (object1 as MenstrualCycleStatusRelation?).sameMenstrualCycleStatus(object2 as MenstrualCycleStatusRelation?)
    }

    override fun hash(`object`: Any?): Int {
        return (`object` as MenstrualCycleStatusRelation?).hashMenstrualCycleStatus()
    }
}
