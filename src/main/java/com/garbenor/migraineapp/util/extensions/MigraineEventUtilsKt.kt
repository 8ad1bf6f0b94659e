/*
 * Holds comparison, copy and check helpers for migraine event data, along with a nullable mapping
 * to the analytics model. The two "isSame" overloads compare relation multimaps by order and
 * relation sets by deepEquals.
 */
package com.garbenor.migraineapp.util.extensions

import analytics.AnalyticsMigraineEvent
import com.google.common.collect.ArrayListMultimap
import com.google.common.collect.Multimap
import services.migraine.MigraineEvent
import services.migraine.migrainerel.BaseNPCRelation

fun <K, V> Multimap<K, V>.isSame(other: Multimap<K, V>): Boolean {
  // If the sizes match and every key of this map has equal lists in the other, the other cannot
  // hold extra entries, so its own keys are never checked.
  if (this.size() != other.size()) {
    return false
  }

  for (key in this.keySet()) {
    val list1 = this[key]
    val list2 = other[key]
    if (list1.size != list2.size) {
      return false
    }

    // The values are compared position by position, so [a, b] and [b, a] under the same key count
    // as different.
    val areLinesDifferent = list1.zip(list2).any { (first, second) -> first != second }
    if (areLinesDifferent) {
      return false
    }
  }

  return true
}

fun <T : BaseNPCRelation<*, T>> Set<T>.isSame(other: Set<T>): Boolean {
  if (this.size != other.size) {
    return false
  }

  if (this.isEmpty()) {
    return true
  }

  for (item in this) {
    // This does a linear search per item, so n items cost about n² deepEquals calls.
    val found = other.any { it.deepEquals(item) }
    if (!found) {
      return false
    }
  }

  return true
}

/**
 * The keys are shared and only the values go through cloneFn, and the copy is always an
 * ArrayListMultimap whatever the source type.
 */
fun <K, V : Cloneable> Multimap<K, V>.deepCopy(cloneFn: (V) -> V): Multimap<K, V> {
  val result = ArrayListMultimap.create<K, V>()
  for (entry in this.entries()) {
    val k = entry.key
    val v = entry.value
    result.put(k, cloneFn(v))
  }
  return result
}

/**
 * The result is true only when unsure medications exist and no intake is the "no_medication"
 * marker.
 */
fun MigraineEvent.hasUnscaledMedications(): Boolean {
  return unsureMedications.isNotEmpty() &&
      medicationIntakes.values().find { it.keyName == "no_medication" } == null
}

fun MigraineEvent.hasUnscaledReliefActions(): Boolean {
  return unsureReliefActions.isNotEmpty() &&
      painReliefActions.values().find { it.keyName == "no_relief" } == null
}

/**
 * For example, a relief list holding only "no_relief" falls through to the medications, where a
 * real intake gives true and "no_medication" gives false.
 */
fun MigraineEvent.isSuitableToDisplayReliefScaleAfterFinish(): Boolean {
  // Relief actions without "no_relief" decide at once; otherwise the medications are checked
  return when {
    painReliefActions.values().isNotEmpty() &&
        painReliefActions.values().find { it.keyName == "no_relief" } == null -> true
    medicationIntakes.values().isNotEmpty() -> {
      medicationIntakes.values().find { it.keyName == "no_medication" } == null
    }
    else -> false
  }
}

/**
 * A null receiver gives null, so callers can chain this call on an optional event.
 */
fun MigraineEvent?.toAnalyticsMigraineEvent(): AnalyticsMigraineEvent? {
  if (this == null) {
    return null
  }

  return AnalyticsMigraineEvent(
      startTime = this.startTime,
      endTime = this.endTime,
      clientId = this.clientId
  )
}
