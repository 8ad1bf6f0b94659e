/*
 * Stamps selection times onto the relations of a migraine event, along with rank change times for
 * symptoms and scale change times for reliefs. updateSelectionTimePlaceholders is the only public
 * entry point. With no previous event, every relation gets the current time. Otherwise each new
 * relation is paired with an old one by an equator and keeps the old times when a match is found.
 * Only the new event's relations are written, and the old event is only read; null collections and
 * relations are skipped through toStream and safe calls.
 */
package com.garbenor.migraineapp.util

import java8.util.stream.Stream
import java8.util.stream.StreamSupport

import org.apache.commons.collections4.Equator

import com.google.common.collect.X_2
import com.garbenor.android.common.ObjectUtils

import services.migraine.MigraineEvent
import services.migraine.migrainerel.BaseRelation
import services.migraine.migrainerel.ReliefRelation
import services.migraine.migrainerel.SymptomRelation

object MigraineRelationsSelectionTimeHelper {

    /**
     * Each access builds a new equator, and the equator classes have no fields, so rebuilding one
     * gives the same matches.
     */
    private val menstrualCycleStatusEquator: Equator<Any>
        get() = MenstrualCycleStatusEquator()

    private val baseNPCEquator: Equator<Any>
        get() = BaseNPCEquator()

    private val painIntensityEquator: Equator<Any>
        get() = PainIntensityEquator()

    private val painPositionEquator: Equator<Any>
        get() = PainPositionEquator()

    private fun <T> Collection<T>?.toStream(): Stream<T> {
        // Turns a null collection into an empty stream, so callers can loop without null checks.
        return if (this == null) StreamSupport.stream(emptyList<T>()) else StreamSupport.stream(this)
    }

    private fun X_2<*, out ReliefRelation<*, *>>?.updateReliefAttributesForMap(epochMillis: Long) {
        // Only the map's values are stamped, and a null map is skipped.
        this?.values()?.updateReliefAttributes(epochMillis)
    }

    private fun Collection<ReliefRelation<*, *>>?.updateReliefAttributes(epochMillis: Long) {
        this.toStream().forEach { it.setReliefSelectionTime(epochMillis) }
    }

    private fun ReliefRelation<*, *>?.setReliefSelectionTime(epochMillis: Long) {
        // Example: at now=5000 with a scale set, the relation gets selectionTime 5000 and
        // scaleModifiedTime 5000; with no scale, the scale time is 0.
        this?.selectionTime = epochMillis
        if (this?.scale != null) this.scaleModifiedTime = epochMillis
        else this?.scaleModifiedTime = 0L
    }

    private fun X_2<*, out ReliefRelation<*, *>>?.updateReliefAttributesForExistingMaps(
        sourceMap: X_2<*, out ReliefRelation<*, *>>?,
        epochMillis: Long,
        equator: Equator<Any>
    ) {
        // Pairs the new map's values against the old map's values, ignoring keys.
        this?.values()
            .updateReliefAttributesForExistingItems(sourceMap?.values(), epochMillis, equator)
    }

    /**
     * Items of [sourceItems] that match an item of this collection take over its timestamps;
     * the scale time is only kept while the scale is unchanged. Other items get [epochMillis].
     */
    private fun Collection<ReliefRelation<*, *>>?.updateReliefAttributesForExistingItems(
        sourceItems: Collection<ReliefRelation<*, *>>?,
        epochMillis: Long,
        equator: Equator<Any>
    ) {
        // For each new item, the whole old collection is scanned for a match, so the cost grows
        // with the product of both sizes; if several old items match, findAny picks the one that
        // supplies the times.
        return sourceItems.toStream().forEach { item ->
            this.toStream().filter { equator.equate(it, item) }.findAny()
                .ifPresentOrElse({
                    item.selectionTime = it.selectionTime
                    // Scales are compared by reference here rather than with equals, so a
                    // different scale object counts as a change.
                    if (it.scale !== item.scale)
                        item.scaleModifiedTime = epochMillis
                    else
                        item.scaleModifiedTime = it.scaleModifiedTime
                }) {
                    item.selectionTime = epochMillis
                    item.scaleModifiedTime = epochMillis
                }
            // This runs after both branches, so an item without a scale ends with a scale time of
            // 0 even when it was matched.
            if (item.scale == null) item.scaleModifiedTime = 0L
        }
    }

    private fun Collection<BaseRelation>?.updateSelectionTimes(epochMillis: Long) {
        this.toStream().forEach { it.updateSelectionTime(epochMillis) }
    }

    private fun BaseRelation?.updateSelectionTime(epochMillis: Long) {
        // Single relations such as location or pain intensity may be null, and then nothing is
        // set.
        this?.selectionTime = epochMillis
    }

    private fun SymptomRelation?.setSymptomSelectionTime(epochMillis: Long) {
        this?.selectionTime = epochMillis
        // Example: a symptom with a rank at now=5000 gets rankModifiedTime 5000; without a rank it
        // gets 0.
        if (this?.rank != null) this.rankModifiedTime = epochMillis
        else this?.rankModifiedTime = 0L
    }

    private fun Collection<SymptomRelation>?.updateSymptomAttributes(epochMillis: Long) {
        this.toStream().forEach { it.setSymptomSelectionTime(epochMillis) }
    }

    /**
     * Items of [sourceItems] that match an item of this collection take over its timestamps;
     * the rank time is only kept while the rank is unchanged. Other items get [epochMillis].
     * Items without a rank always get a rank time of 0.
     */
    private fun Collection<SymptomRelation>?.updateSymptomAttributesForExistingItems(
        sourceItems: Collection<SymptomRelation>?,
        epochMillis: Long,
        equator: Equator<Any>
    ) {
        return sourceItems.toStream().forEach { item ->
            this.toStream().filter { equator.equate(it, item) }.findAny()
                .ifPresentOrElse({
                    item.selectionTime = it.selectionTime
                    // Ranks are compared by value, so a rank changed from 2 to 3 resets the rank
                    // time to now, while an equal rank keeps the old time.
                    if (!ObjectUtils.equals(it.rank, item.rank))
                        item.rankModifiedTime = epochMillis
                    else
                        item.rankModifiedTime = it.rankModifiedTime
                }) {
                    item.selectionTime = epochMillis
                    item.rankModifiedTime = epochMillis
                }
            if (item.rank == null) item.rankModifiedTime = 0L
        }
    }

    @JvmStatic
    fun updateSelectionTimePlaceholders(
        oldEvent: MigraineEvent?,
        event: MigraineEvent
    ) {
        // Read once, so every relation stamped in this call shares the same time.
        val epochMillis = System.currentTimeMillis()

        // A missing old event leaves nothing to carry over, so every relation is stamped with now.
        if (oldEvent == null) {
            event.attackTypes.updateSelectionTimes(epochMillis)
            event.symptoms.updateSymptomAttributes(epochMillis)
            event.affectedActivities.updateSelectionTimes(epochMillis)
            event.auras.updateSelectionTimes(epochMillis)
            event.medicationIntakes.updateReliefAttributesForMap(epochMillis)
            event.painReliefActions.updateReliefAttributesForMap(epochMillis)
            event.painPositionRelations.updateSelectionTimes(epochMillis)
            event.location.updateSelectionTime(epochMillis)
            event.painIntensityRelation.updateSelectionTime(epochMillis)
            event.menstrualCycleStatusRelation.updateSelectionTime(epochMillis)
        } else {
            // Each call reads from oldEvent and writes into the matching part of event. Most parts
            // are paired by baseNPC, while pain positions, pain intensity and menstrual status use
            // their own equators.
            oldEvent.attackTypes.updateTimeStampsForExistingItems(
                event.attackTypes,
                epochMillis,
                baseNPCEquator
            )
            oldEvent.symptoms.updateSymptomAttributesForExistingItems(
                event.symptoms,
                epochMillis,
                baseNPCEquator
            )
            oldEvent.affectedActivities.updateTimeStampsForExistingItems(
                event.affectedActivities,
                epochMillis,
                baseNPCEquator
            )
            oldEvent.auras.updateTimeStampsForExistingItems(
                event.auras,
                epochMillis,
                baseNPCEquator
            )
            oldEvent.medicationIntakes.updateReliefAttributesForExistingMaps(
                event.medicationIntakes,
                epochMillis,
                baseNPCEquator
            )
            oldEvent.painReliefActions.updateReliefAttributesForExistingMaps(
                event.painReliefActions,
                epochMillis,
                baseNPCEquator
            )
            oldEvent.location.updateSelectionTimeForExistingRelation(
                event.location,
                epochMillis,
                baseNPCEquator
            )
            oldEvent.painPositionRelations.updateTimeStampsForExistingItems(
                event.painPositionRelations,
                epochMillis,
                painPositionEquator
            )
            oldEvent.painIntensityRelation.updateSelectionTimeForExistingRelation(
                event.painIntensityRelation,
                epochMillis,
                painIntensityEquator
            )
            oldEvent.menstrualCycleStatusRelation.updateSelectionTimeForExistingRelation(
                event.menstrualCycleStatusRelation,
                epochMillis,
                menstrualCycleStatusEquator
            )
        }
    }

    /**
     * Items of [sourceItems] that match an item of this collection take over its selection time;
     * other items get [epochMillis].
     */
    private fun Collection<BaseRelation>?.updateTimeStampsForExistingItems(
        sourceItems: Collection<BaseRelation>?,
        epochMillis: Long,
        equator: Equator<Any>
    ) {
        // Example: old auras hold A selected at 1000, and new auras hold A and B at now=5000, so A
        // gets 1000 and B gets 5000.
        return sourceItems.toStream().forEach { item ->
            this.toStream().filter { equator.equate(it, item) }.findAny()
                .ifPresentOrElse({
                    item.selectionTime = it.selectionTime
                }) {
                    item.selectionTime = epochMillis
                }
        }
    }

    private fun BaseRelation?.updateSelectionTimeForExistingRelation(
        sourceItem: BaseRelation?,
        epochMillis: Long,
        equator: Equator<Any>
    ) {
        // The new relation gets now when the old one is missing or differs; a null new relation is
        // left alone, since there is nothing to stamp.
        if (sourceItem == null || this == null || !equator.equate(this, sourceItem)) {
            sourceItem?.selectionTime = epochMillis
        } else {
            // Both relations are non-null and match here, so the old selection time is copied
            // over.
            sourceItem.selectionTime = this.selectionTime
        }
    }
}
