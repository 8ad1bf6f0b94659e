/*
 * Matches and hashes PainIntensityRelation values by painIntensity alone, letting the
 * selection-time helper tell whether an edited event still holds the same intensity.
 */
package com.garbenor.migraineapp.util

import com.garbenor.android.common.ObjectUtils

import org.apache.commons.collections4.Equator

import services.migraine.migrainerel.PainIntensityRelation

/**
 * Compares only the relation part, not metadata such as the selection time.
 */
internal class PainIntensityEquator: Equator<Any> {

    private fun PainIntensityRelation?.samePainIntensity(other: PainIntensityRelation?): Boolean {
        // If either side is null, the result is true only when both are null.
        return if (this != null && other != null) ObjectUtils.equals(this.painIntensity, other.painIntensity) else this === other
    }

    private fun PainIntensityRelation?.hashPainIntensity(): Int {
        // A null relation is hashed with no arguments rather than with a null field.
        return if (this == null) ObjectUtils.hash() else ObjectUtils.hash(this.painIntensity)
    }

    override fun equate(object1: Any?, object2: Any?): Boolean {
        return (object1 as PainIntensityRelation?).samePainIntensity(object2 as PainIntensityRelation?)
    }

    override fun hash(`object`: Any?): Int {
        return (`object` as PainIntensityRelation?).hashPainIntensity()
    }
}
