/*
 * Stamps the time fields on every relation of a MigraineEvent when it is saved. With no previous
 * event, each relation is stamped with the current time. Otherwise each relation of the new event
 * is matched against the old event's relations by an Equator. A matched relation inherits the old
 * selection time, and an unmatched one gets the current time. Relief relations also track when
 * their scale changed, and symptom relations track when their rank changed. A null scale or rank
 * always resets that modified time to 0. All fields are written on the new event's objects in
 * place.
 */
package com.garbenor.migraineapp.util

import com.google.common.collect.Multimap
import com.garbenor.android.common.ObjectUtils
import java8.util.stream.Stream
import java8.util.stream.StreamSupport
import org.apache.commons.collections4.Equator
import services.migraine.MigraineEvent
import services.migraine.migrainerel.BaseNPCRelation
import services.migraine.migrainerel.BaseRelation
import services.migraine.migrainerel.BaseRelationImpl
import services.migraine.migrainerel.MenstrualCycleStatusRelation
import services.migraine.migrainerel.PainIntensityRelation
import services.migraine.migrainerel.PainPositionRelation
import services.migraine.migrainerel.ReliefRelation
import services.migraine.migrainerel.SymptomRelation

object MigraineEventRelationUpdater {

    @JvmStatic
    fun updateSelectionTimePlaceholders(oldEvent: MigraineEvent?, event: MigraineEvent) {
        val nowInMillis = System.currentTimeMillis()
        if (oldEvent == null) { // no previous event: every relation is selected now
            updateSelectionTimes(event.getAttackTypes(), nowInMillis)
            updateSymptomAttributes(event.getSymptoms(), nowInMillis)
            updateSelectionTimes(event.getAffectedActivities(), nowInMillis)
            updateSelectionTimes(event.getAuras(), nowInMillis)
            updateReliefAttributesInMap(event.getMedicationIntakes(), nowInMillis)
            updateReliefAttributesInMap(event.getPainReliefActions(), nowInMillis)
            updateSelectionTimes(event.getPainPositionRelations(), nowInMillis)
            updateSelectionTime(event.getLocation(), nowInMillis)
            updateSelectionTime(event.getPainIntensityRelation(), nowInMillis)
            updateSelectionTime(event.getMenstrualCycleStatusRelation(), nowInMillis)
        } else { // matching relations keep the selection time of the previous event
            // Attack types, symptoms, activities, auras, relief maps and location match on their
            // baseNPC. Pain position, pain intensity and menstrual status each match on their own
            // field, so a changed value counts as a new selection.
            updateTimeStampsForExistingItems(oldEvent.getAttackTypes(), event.getAttackTypes(), nowInMillis, baseNpcEquator())
            updateSymptomAttributesForExistingItems(oldEvent.getSymptoms(), event.getSymptoms(), nowInMillis, baseNpcEquator())
            updateTimeStampsForExistingItems(oldEvent.getAffectedActivities(), event.getAffectedActivities(),
                    nowInMillis, baseNpcEquator())
            updateTimeStampsForExistingItems(oldEvent.getAuras(), event.getAuras(), nowInMillis, baseNpcEquator())
            updateReliefAttributesForExistingMaps(oldEvent.getMedicationIntakes(), event.getMedicationIntakes(),
                    nowInMillis, baseNpcEquator())
            updateReliefAttributesForExistingMaps(oldEvent.getPainReliefActions(), event.getPainReliefActions(),
                    nowInMillis, baseNpcEquator())
            updateSelectionTimeForExistingItem(oldEvent.getLocation(), event.getLocation(), nowInMillis, baseNpcEquator())
            updateTimeStampsForExistingItems(oldEvent.getPainPositionRelations(), event.getPainPositionRelations(),
                    nowInMillis, painPositionEquator())
            updateSelectionTimeForExistingItem(oldEvent.getPainIntensityRelation(), event.getPainIntensityRelation(),
                    nowInMillis, painIntensityEquator())
            updateSelectionTimeForExistingItem(oldEvent.getMenstrualCycleStatusRelation(), event.getMenstrualCycleStatusRelation(),
                    nowInMillis, menstrualCycleStatusEquator())
        }
    }

    /**
     * Each factory returns a fresh instance, but the equator classes hold no state, so instances
     * are interchangeable.
     */
    private fun baseNpcEquator(): Equator<Any?> {
        return BaseNpcRelationEquator()
    }

    private fun menstrualCycleStatusEquator(): Equator<Any?> {
        return MenstrualCycleStatusEquator()
    }

    private fun painPositionEquator(): Equator<Any?> {
        return PainPositionRelationEquator()
    }

    private fun painIntensityEquator(): Equator<Any?> {
        return PainIntensityRelationEquator()
    }

    /**
     * The existing list is scanned once for each new item, so the cost is quadratic in list size.
     * If several old items equate, findAny may return any one of them, so their selection times
     * should agree.
     */
    private fun updateTimeStampsForExistingItems(existingItems: Collection<*>?, newItems: Collection<*>?, updateTime: Long,
                                                 equator: Equator<Any?>) {
        toStream(newItems).forEach { newItem ->
            val existingItemOptional = toStream(existingItems).filter { existingItem -> equator.equate(existingItem, newItem) }.findAny()
            // For example, an old aura selected at 1000 that is still present keeps 1000, while a
            // newly added aura gets updateTime.
            if (existingItemOptional.isPresent) {
                (newItem as BaseRelation).selectionTime = (existingItemOptional
                        .get() as BaseRelation).selectionTime
            } else {
                (newItem as BaseRelation).selectionTime = updateTime
            }
        }
    }

    /**
     * values() flattens every key's relations into one collection, so each relation in the map is
     * stamped.
     */
    private fun updateReliefAttributesInMap(relationMap: Multimap<*, *>?, updateTime: Long) {
        if (relationMap != null) {
            updateReliefAttributes(relationMap.values(), updateTime)
        }
    }

    /**
     * Matching runs over the flattened values, so a relation can match an old relation filed under
     * a different key, as long as the equator says they are equal.
     */
    private fun updateReliefAttributesForExistingMaps(existingRelationMap: Multimap<*, *>?, newRelationMap: Multimap<*, *>?, updateTime: Long,
                                                      equator: Equator<Any?>) {
        updateReliefAttributesForExistingItems(existingRelationMap?.values(), newRelationMap?.values(), updateTime, equator)
    }

    private fun updateReliefAttributesForExistingItems(existingItems: Collection<*>?, newItems: Collection<*>?, updateTime: Long,
                                                       equator: Equator<Any?>) {
        toStream(newItems).forEach { newItem ->
            val existingItemOptional = toStream(existingItems).filter { existingItem ->
                equator.equate(
                    existingItem, newItem
                )
            }.findAny()
            if (existingItemOptional.isPresent) {
                (newItem as ReliefRelation<*, *>).selectionTime = (existingItemOptional.get() as BaseRelationImpl).selectionTime
                // The scale is compared with Kotlin's equals. For example, an old scale of 2 and a
                // new scale of 3 stamp updateTime, while an unchanged scale keeps the old
                // scaleModifiedTime.
                if ((existingItemOptional.get() as ReliefRelation<*, *>).scale != newItem.scale) {
                    newItem.scaleModifiedTime = updateTime
                } else {
                    newItem.scaleModifiedTime = (existingItemOptional
                            .get() as ReliefRelation<*, *>).scaleModifiedTime
                }
            } else {
                (newItem as ReliefRelation<*, *>).selectionTime = updateTime
                // A new relief relation gets updateTime here. A missing scale is set to 0 below,
                // as in updateReliefRelation.
                newItem.scaleModifiedTime = updateTime
            }
            // This runs after both branches, so a null scale always ends with scaleModifiedTime 0,
            // even for a matched relation.
            if (newItem.scale == null) {
                newItem.scaleModifiedTime = 0L
            }
        }
    }

    /**
     * Used only when there is no old event, where every relief relation counts as newly selected.
     */
    private fun updateReliefAttributes(reliefRelations: Collection<*>?, updateTime: Long) {
        toStream(reliefRelations).forEach { it -> updateReliefRelation(it as ReliefRelation<*, *>?, updateTime) }
    }

    /**
     * Null entries are skipped. A present scale is stamped with updateTime, while a null scale
     * gets 0, the same rule the matching path applies.
     */
    private fun updateReliefRelation(reliefRelation: ReliefRelation<*, *>?, updateTime: Long) {
        if (reliefRelation != null) {
            reliefRelation.selectionTime = updateTime
            if (reliefRelation.scale != null) {
                reliefRelation.scaleModifiedTime = updateTime
            } else {
                reliefRelation.scaleModifiedTime = 0L
            }
        }
    }

    /**
     * Each element is cast to BaseRelation?, so a collection must hold only relations or nulls.
     */
    private fun updateSelectionTimes(items: Collection<*>?, updateTime: Long) {
        toStream(items).forEach { item -> updateSelectionTime(item as BaseRelation?, updateTime) }
    }

    private
    fun updateSelectionTime(relation: BaseRelation?, updateTime: Long) {
        if (relation != null) {
            relation.selectionTime = updateTime
        }
    }

    /**
     * Follows the same pattern as the relief version, with the symptom rank in place of the scale
     * and rankModifiedTime in place of scaleModifiedTime.
     */
    private fun updateSymptomAttributesForExistingItems(existingItems: Collection<*>?, newItems: Collection<*>?, updateTime: Long,
                                                        equator: Equator<Any?>) {
        toStream(newItems).forEach { newItem ->
            val existingItemOptional =
                toStream(existingItems).filter { existingItem -> equator.equate(existingItem, newItem) }.findAny()
            if (existingItemOptional.isPresent) {
                (newItem as SymptomRelation).selectionTime = (existingItemOptional.get() as SymptomRelation).selectionTime
                // If the rank changed, for example from 1 to 2, rankModifiedTime becomes
                // updateTime. An equal rank, including null on both sides, keeps the old
                // rankModifiedTime.
                if (!ObjectUtils.equals((existingItemOptional.get() as SymptomRelation).rank, (newItem).rank)) {
                    (newItem).rankModifiedTime = updateTime
                } else {
                    (newItem).rankModifiedTime = (existingItemOptional.get() as SymptomRelation).rankModifiedTime
                }
            } else {
                (newItem as SymptomRelation).selectionTime = updateTime
                (newItem).rankModifiedTime = updateTime
            }
            // This overrides both branches above, so a null rank always stores 0.
            if (newItem.rank == null) {
                (newItem).rankModifiedTime = 0
            }
        }
    }

    /**
     * This is the no-previous-event path for symptoms. Each non-null symptom gets updateTime as
     * its selection time and, when it has a rank, as its rank time.
     */
    private fun updateSymptomAttributes(symptomRelations: Collection<*>?, updateTime: Long) {
        toStream(symptomRelations).forEach { it -> updateSymptomRelationTimes(it as SymptomRelation?, updateTime) }
    }

    private fun updateSymptomRelationTimes(symptomRelation: SymptomRelation?, updateTime: Long) {
        if (symptomRelation != null) {
            symptomRelation.selectionTime = updateTime
            if (symptomRelation.rank != null) {
                symptomRelation.rankModifiedTime = updateTime
            } else {
                symptomRelation.rankModifiedTime = 0L
            }
        }
    }

    /**
     * Handles single-valued relations such as location, pain intensity and menstrual status. The
     * old selection time is kept only when both relations exist and the equator matches them. A
     * null new item is left untouched.
     */
    private fun updateSelectionTimeForExistingItem(existingItem: BaseRelation?, newItem: BaseRelation?, updateTime: Long,
                                                   equator: Equator<Any?>) {
        val selectionTime: Long
        if (newItem != null && existingItem != null && equator.equate(existingItem, newItem)) {
            selectionTime = existingItem.selectionTime
        } else {
            selectionTime = updateTime
        }
        if (newItem != null) {
            newItem.selectionTime = selectionTime
        }
    }

    /**
     * A null collection becomes an empty stream, so callers never need null checks and simply
     * iterate nothing.
     */
    private fun toStream(collection: Collection<*>?): Stream<Any?> {
        return if (collection != null) StreamSupport.stream(collection) else StreamSupport.stream(emptyList<Any?>())
    }

    /**
     * Two relations are equal when their baseNPC values are equal. hash uses the same field, so
     * equal items hash alike.
     */
    private class BaseNpcRelationEquator : Equator<Any?> {

        override fun equate(o1: Any?, o2: Any?): Boolean {
            // If either side is null, the result is identity comparison, so two nulls are equal
            // and a null never equals a relation.
            return if ((o1 as BaseNPCRelation<*, *>?) == null || (o2 as BaseNPCRelation<*, *>?) == null) {
                o1 === o2
            } else ObjectUtils.equals(o1!!.baseNPC, o2!!.baseNPC)

        }

        /**
         * A null relation hashes to ObjectUtils.hash() called with no arguments.
         */
        override fun hash(o: Any?): Int {
            return if ((o as BaseNPCRelation<*, *>?) == null) {
                ObjectUtils.hash()
            } else ObjectUtils.hash(o!!.baseNPC)

        }
    }

    /**
     * Matches menstrual cycle status relations by their menstrualCycleStatus value, with the same
     * null rules as the baseNPC equator.
     */
    private class MenstrualCycleStatusEquator : Equator<Any?> {

        override fun equate(o1: Any?, o2: Any?): Boolean {
            return if ((o1 as MenstrualCycleStatusRelation?) == null || (o2 as MenstrualCycleStatusRelation?) == null) {
                o1 === o2
            } else ObjectUtils.equals(o1!!.menstrualCycleStatus, o2!!.menstrualCycleStatus)

        }

        override fun hash(o: Any?): Int {
            return if ((o as MenstrualCycleStatusRelation?) == null) {
                ObjectUtils.hash()
            } else ObjectUtils.hash(o!!.menstrualCycleStatus)

        }
    }

    /**
     * Matches pain position relations by painPosition, so moving the pain to another position
     * counts as a new selection.
     */
    private class PainPositionRelationEquator : Equator<Any?> {

        override fun equate(o1: Any?, o2: Any?): Boolean {
            return if ((o1 as PainPositionRelation?) == null || (o2 as PainPositionRelation?) == null) {
                o1 === o2
            } else ObjectUtils.equals(o1!!.painPosition, o2!!.painPosition)

        }

        override fun hash(o: Any?): Int {
            return if ((o as PainPositionRelation?) == null) {
                ObjectUtils.hash()
            } else ObjectUtils.hash(o!!.painPosition)

        }
    }

    /**
     * Matches pain intensity relations by painIntensity, so a changed intensity gets a fresh
     * selection time.
     */
    private class PainIntensityRelationEquator : Equator<Any?> {

        override fun equate(o1: Any?, o2: Any?): Boolean {
            return if ((o1 as PainIntensityRelation?) == null || (o2 as PainIntensityRelation?) == null) {
                o1 === o2
            } else ObjectUtils.equals(o1!!.painIntensity, o2!!.painIntensity)

        }

        override fun hash(o: Any?): Int {
            return if ((o as PainIntensityRelation?) == null) {
                ObjectUtils.hash()
            } else ObjectUtils.hash(o!!.painIntensity)

        }
    }
}
