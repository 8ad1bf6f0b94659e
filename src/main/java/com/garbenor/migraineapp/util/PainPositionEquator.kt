/*
 * Matches and hashes PainPositionRelation values by painPosition alone, so the selection-time
 * helper can pair each new position with an old one.
 */
package com.garbenor.migraineapp.util

import com.garbenor.android.common.ObjectUtils

import org.apache.commons.collections4.Equator

import services.migraine.migrainerel.PainPositionRelation

/**
 * Compares only the relation part, not metadata such as the selection time.
 */
internal class PainPositionEquator: Equator<Any> {

    private fun PainPositionRelation?.samePainPosition(other: PainPositionRelation?): Boolean {
        // When one side is null, they match only if the other is null too.
        return if (this != null && other != null) ObjectUtils.equals(this.painPosition, other.painPosition) else this === other
    }

    private fun PainPositionRelation?.hashPainPosition(): Int {
        return if (this == null) ObjectUtils.hash() else ObjectUtils.hash(this.painPosition)
    }

    override fun equate(object1: Any?, object2: Any?): Boolean {
        // The casts reject any non-null argument of another type with ClassCastException.
        return (object1 as PainPositionRelation?).samePainPosition(object2 as PainPositionRelation?)
    }

    override fun hash(`object`: Any?): Int {
        return (`object` as PainPositionRelation?).hashPainPosition()
    }
}
