/*
 * Converts migraine events and their relations into React Native bridge maps and arrays, and
 * starts background tasks that save an event's pressure or location. convertMigraineToMap is the
 * main path. It calls one private builder per section, and each builder turns a group of relations
 * into maps through the shared npc helper, returning null when the event has no such group. The
 * item-list builders sort by name with NpcNameComparator first, so their output order is stable.
 * Some builders load sleep or menstruation data and attach it to the event, so building a map can
 * change the event it reads.
 */
package com.garbenor.migraineapp.reactnative.util

import android.content.Context

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap
import com.facebook.react.bridge.WritableNativeArray
import com.facebook.react.bridge.WritableNativeMap

import com.garbenor.migraineapp.util.CityCountryHelper
import com.garbenor.migraineapp.util.writableMapOf
import com.garbenor.migraineapp.view.util.IconResolver
import com.garbenor.service.migraine.MigraineService
import com.garbenor.service.migraine.MigraineServiceFactory
import com.garbenor.service.migraine.impl.settings.SettingsRepositoryFactory
import com.garbenor.service.migraine.loadAndAttachMenstruationEvent
import com.garbenor.service.migraine.loadAndAttachSleepEvent

import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import services.common.MeasurementSystem
import services.common.MedicationForm
import services.common.Weather
import services.migraine.MedicationIntake
import services.migraine.MigraineEvent
import com.garbenor.service.migraine.PainPosition
import services.migraine.PainReliefAction
import services.migraine.migrainerel.BaseNPCRelation
import services.migraine.migrainerel.BaseRelationImpl
import services.migraine.migrainerel.PainPositionRelation
import services.migraine.migrainerel.PainReliefActionRelation
import services.migraine.migrainerel.PatientLocationRelation
import services.migraine.pressure.PressureModel
import services.migraine.util.NamedPatientCustomizableNameUtil

import resources.R

object MigraineUtil {
    /**
     * Returns the relations in ascending name order as a set. toSet on the sorted list keeps
     * insertion order, so the sort survives, and an empty set is returned unchanged without
     * copying.
     */
    private fun <T : BaseNPCRelation<*, *>> sortedByNpcName(
        set: Set<T>
    ): Set<T> {
        if (set.isEmpty()) {
            return set
        }
        val list = ArrayList<T>(set)
        // A single element needs no sorting, so the comparator runs only for two or more elements.
        if (list.size > 1) {
            list.sortWith(NpcNameComparator())
        }
        return list.toSet()
    }

    /**
     * Splits symptoms into an "UNKNOWN" array and, when the event names one, a single-entry
     * "BOTHERSOME" array. It returns null only when the symptom set itself is null; an empty set
     * yields a map holding an empty "UNKNOWN" array.
     */
    private fun buildSymptoms(event: MigraineEvent): ReadableMap? {
        if (event.symptoms == null) {
            return null
        }

        // sort  ASC
        val sortedItems = sortedByNpcName(
            event.symptoms
        )
        // Each symptom becomes an npc map with the localized name as label and the item class's
        // simple name as itemClass. The bothersome symptom below is built the same way so the two
        // can be matched.
        var symptoms = sortedItems.map { symptom ->
            npc(
                symptom.baseNPC.let { NamedPatientCustomizableNameUtil.getLocaledNpcName(it) },
                symptom.baseNPC.keyName,
                IconResolver.getItemClass(symptom.baseNPC).simpleName,
                symptom.category,
                symptom.iconUrl
            )
        }


        val bothersomeSymptom = event.bothersomeSymptom?.let { symptom ->
            npc(
                symptom.baseNPC.let { NamedPatientCustomizableNameUtil.getLocaledNpcName(it) },
                symptom.baseNPC.keyName,
                IconResolver.getItemClass(symptom.baseNPC).simpleName,
                symptom.category,
                symptom.iconUrl
            )
        }

        // the bothersome symptom is reported on its own, not in the UNKNOWN list
        if (bothersomeSymptom != null) {
            // Entries are matched by hashCode, so a list entry is dropped when its map's hash
            // equals the hash of the bothersome map.
            symptoms = symptoms.filter { it.hashCode() != bothersomeSymptom.hashCode() }
        }

        val result = Arguments.createMap()
        result.putArray("UNKNOWN", symptoms.toReadableArray())
        if (bothersomeSymptom != null) {
            result.putArray(
                "BOTHERSOME",
                Arguments.createArray().apply {
                    pushMap(bothersomeSymptom)
                }
            )
        }

        return result
    }

    /**
     * Returns the triggers as a name-sorted array of npc maps, or null when the event has no
     * trigger set. An empty set gives an empty array.
     */
    private fun buildTriggers(event: MigraineEvent): ReadableArray? {
        if (event.triggers == null) {
            return null
        }
        return sortedByNpcName(event.triggers).map { triggerRel ->
            val triggerItem = triggerRel.baseNPC
            npc(
                triggerItem.let { NamedPatientCustomizableNameUtil.getLocaledNpcName(it) },
                triggerItem.keyName,
                IconResolver.getItemClass(triggerItem).simpleName,
                triggerItem.category,
                triggerItem.iconUrl
            )
        }.toReadableArray()
    }

    /**
     * Builds the map sent under "weather". Pressure is added when the event has a pressure model;
     * weather and a city/country string are added only when the event has a coordinate.
     */
    private fun buildEnvironment(event: MigraineEvent, context: Context): ReadableMap {

        return Arguments.createMap().apply {
            event.pressure?.let {
                val pressureValue = buildPressure(it)
                putMap("pressure", pressureValue)
            }
            // Without a coordinate, the weather lookup and the place name are skipped, so the map
            // holds only pressure or is empty.
            if (event.coordinate == null) {
                return@apply
            }
            // Weather is fetched through the migraine service for this event. A null result only
            // leaves out the "weather" key; the place string is still written.
            val weather = MigraineServiceFactory.migraineService.findWeather(event)
            if (weather != null) {
                val weatherValue = buildWeatherMap(weather)
                putMap("weather", weatherValue)
            }
            // When the helper cannot name a place, the localized cityCountryFallback string is
            // used, so the key is always present once a coordinate exists.
            putString(
                "cityCountryString",
                CityCountryHelper.getCityCountryString(event.coordinate)
                    ?: context.getString(R.string.cityCountryFallback)
            )
        }
    }

    /**
     * Follows the same shape as buildTriggers: a null set gives null, otherwise the result is
     * name-sorted npc maps without uuid.
     */
    private fun buildAffectedActivities(event: MigraineEvent): ReadableArray? {
        if (event.affectedActivities == null) {
            return null
        }
        return sortedByNpcName(event.affectedActivities).map { rel ->
            val item = rel.baseNPC
            npc(
                item.let { NamedPatientCustomizableNameUtil.getLocaledNpcName(it) },
                item.keyName,
                IconResolver.getItemClass(item).simpleName,
                item.category,
                item.iconUrl
            )
        }.toReadableArray()
    }

    /**
     * Attack types use the same null rule, name sort and npc shape as affected activities.
     */
    private fun buildAttackTypes(event: MigraineEvent): ReadableArray? {
        if (event.attackTypes == null) {
            return null
        }
        return sortedByNpcName(event.attackTypes).map { rel ->
            val item = rel.baseNPC
            npc(
                item.let { NamedPatientCustomizableNameUtil.getLocaledNpcName(it) },
                item.keyName,
                IconResolver.getItemClass(item).simpleName,
                item.category,
                item.iconUrl
            )
        }.toReadableArray()
    }

    /**
     * Auras use the same null rule, name sort and npc shape; convertMigraineToMap sends them under
     * "auraAndProdromes".
     */
    private fun buildAuras(event: MigraineEvent): ReadableArray? {
        if (event.auras == null) {
            return null
        }
        return sortedByNpcName(event.auras).map { rel ->
            val item = rel.baseNPC
            npc(
                item.let { NamedPatientCustomizableNameUtil.getLocaledNpcName(it) },
                item.keyName,
                IconResolver.getItemClass(item).simpleName,
                item.category,
                item.iconUrl
            )
        }.toReadableArray()
    }

    /**
     * Builds the generic relation map, with the relation's map key as its uuid. buildRelation uses
     * it for any BaseNPCRelation not caught by an earlier type check.
     */
    private fun buildBaseNpc(uuidStr: String, bri: BaseNPCRelation<*, *>): ReadableMap {
        val item = bri.baseNPC
        return npc(
            item.let { NamedPatientCustomizableNameUtil.getLocaledNpcName(it) },
            item.keyName,
            IconResolver.getItemClass(item).simpleName,
            item.category,
            item.iconUrl,
            uuidStr
        )
    }

    /**
     * Picks a builder by runtime type. The checks run in this order, so a relation matching more
     * than one type is built by the first matching branch. Any other type yields null, which
     * convertRelations drops.
     */
    private fun buildRelation(uuidStr: String, bri: BaseRelationImpl): ReadableMap? {
        if (bri is MedicationIntake) {
            return buildMedicationIntake(uuidStr, bri)
        }
        if (bri is PatientLocationRelation) {
            return buildPatientLocation(uuidStr, bri)
        }
        if (bri is BaseNPCRelation<*, *>) {
            return buildBaseNpc(uuidStr, bri)
        }
        if (bri is PainPositionRelation) {
            return buildPainPosition(uuidStr, bri)
        }
        return null
    }

    /**
     * The label is the intake's shortDescription rather than the item name. keyName is the
     * medication form's enum name lowercased with the default locale, except that
     * MedicationForm.OTHER or a missing form falls back to the item's own keyName.
     */
    private fun buildMedicationIntake(uuidStr: String, bri: MedicationIntake): ReadableMap {
        val item = bri.baseNPC
        val keyName = if (item.form == MedicationForm.OTHER) {
            item.keyName
        } else {
            item.form?.name?.lowercase(Locale.getDefault()) ?: item.keyName
        }
        return npc(
            bri.shortDescription,
            keyName,
            IconResolver.getItemClass(item).simpleName,
            item.category,
            item.iconUrl,
            uuidStr
        )
    }

    /**
     * The label is the localized name of the single pain position, taken as element 0 of a
     * one-element list. keyName is the enum name and itemClass is the fixed "PainLocation"; no
     * category or icon is set.
     */
    private fun buildPainPosition(uuidStr: String, bri: PainPositionRelation): ReadableMap {
        return npc(
            PainPosition.getLocalizedNames(
                listOf(bri.painPosition),
                Locale.getDefault()
            )[0],
            bri.painPosition.name,
            "PainLocation",
            null,
            null,
            uuidStr
        )
    }

    /**
     * Unlike the other builders, this one reads label, keyName, category and icon from the
     * relation itself; only itemClass comes from its baseNPC.
     */
    private fun buildPatientLocation(
        uuidStr: String,
        bri: PatientLocationRelation
    ): ReadableMap {
        return npc(
            bri.let { NamedPatientCustomizableNameUtil.getLocaledNpcName(it) },
            bri.keyName,
            IconResolver.getItemClass(bri.baseNPC).simpleName,
            bri.category,
            bri.iconUrl,
            uuidStr
        )
    }

    /**
     * Copies a collection into a bridge array, pushing only Boolean, String, Double, Int and
     * ReadableMap values. Anything else, including null, Long or Float, is skipped without error,
     * so callers must supply one of these types.
     */
    private fun Collection<*>.toReadableArray(): ReadableArray {
        val array: WritableArray = Arguments.createArray()
        for (item in this) {
            when (item) {
                is Boolean -> array.pushBoolean(item)
                is String -> array.pushString(item)
                is Double -> array.pushDouble(item)
                is Int -> array.pushInt(item)
                is ReadableMap -> array.pushMap(item)
            }
        }
        return array
    }

    /**
     * Returns the event's location relation as one npc map without uuid, or null when none is set.
     */
    private fun buildLocation(event: MigraineEvent): ReadableMap? {
        if (event.location == null) {
            return null
        }
        val location = event.location
        return npc(
            location.let { NamedPatientCustomizableNameUtil.getLocaledNpcName(it) },
            location.keyName,
            IconResolver.getItemClass(location.baseNPC).simpleName,
            location.category,
            location.iconUrl
        )
    }

    /**
     * Groups medication intakes by status into arrays keyed by the status name, with a null status
     * key written as "UNSURE". A null intake collection gives null.
     */
    private fun buildMedications(event: MigraineEvent): ReadableMap? {
        if (event.medicationIntakes == null) {
            return null
        }

        val medicationsByStatus: WritableMap = Arguments.createMap()
        for (medicationStatus in event.medicationIntakes.keySet()) {
            val medications = event.medicationIntakes.get(medicationStatus).map { bri ->
                val item = bri.baseNPC
                // Follows the same keyName rule as buildMedicationIntake: OTHER keeps the item
                // keyName, any other form uses its lowercased enum name, and a missing form uses
                // the item keyName. Unlike buildMedicationIntake, these maps carry no uuid.
                if (item.form != null) {
                    val keyName = if (item.form == MedicationForm.OTHER) {
                        item.keyName
                    } else {
                        item.form.name.lowercase(Locale.getDefault())
                    }
                    npc(
                        bri.shortDescription,
                        keyName,
                        IconResolver.getItemClass(item).simpleName,
                        item.category,
                        item.iconUrl
                    )
                } else {
                    npc(
                        bri.shortDescription,
                        item.keyName,
                        IconResolver.getItemClass(item).simpleName,
                        item.category,
                        item.iconUrl
                    )
                }
            }
            medicationsByStatus.putArray(
                medicationStatus?.name ?: "UNSURE",
                medications.toReadableArray()
            )
        }

        return medicationsByStatus
    }

    /**
     * inPeriod is the string form of the menstrual cycle status, or null when the event has no
     * status relation.
     */
    private fun buildMenstruation(event: MigraineEvent): ReadableMap {
        val value = Arguments.createMap().apply {
            val inPeriod = event.menstrualCycleStatusRelation?.menstrualCycleStatus?.toString()
            WritableMapPutter.putValue(this, "inPeriod", inPeriod)

            // daysOfPeriod is loaded lazily. When it is unset, menstruation data is fetched and
            // attached to the event first so the read below sees it, which changes the event
            // passed in.
            if (event.daysOfPeriod == null) {
                loadAndAttachMenstruationEvent(event)
            }
            WritableMapPutter.putValue(this, "daysOfPeriod", event.daysOfPeriod)
        }
        return value
    }

    private fun buildNotes(event: MigraineEvent): String? {
        return event.userNotes
    }

    /**
     * Gives every item map the same shape. label, keyName and itemClass are always passed to
     * WritableMapPutter, while category, icon and uuid are written only when non-null, so their
     * keys are absent rather than null.
     */
    private fun npc(
        label: String?,
        keyName: String?,
        itemClass: String,
        category: String?,
        icon: String?,
        uuid: String? = null
    ): ReadableMap {
        val value = Arguments.createMap()
        WritableMapPutter.putValue(value, "label", label)
        WritableMapPutter.putValue(value, "keyName", keyName)
        WritableMapPutter.putValue(value, "itemClass", itemClass)
        if (category != null) {
            WritableMapPutter.putValue(value, "category", category)
        }
        if (icon != null) {
            WritableMapPutter.putValue(value, "icon", icon)
        }
        if (uuid != null) {
            WritableMapPutter.putValue(value, "uuid", uuid)
        }
        return value
    }

    private fun buildPainIntensity(event: MigraineEvent): Int? {
        return event.painIntensityRelationValue
    }

    /**
     * Pain positions are sent as bare enum names in the set's iteration order, with no labels and
     * no sorting. Null relations give null.
     */
    private fun buildPainPositions(event: MigraineEvent): ReadableArray? {
        if (event.painPositionRelations == null) {
            return null
        }
        val positions: MutableList<String> = ArrayList<String>()
        for (position in event.painPositionRelations) {
            positions.add(position.painPosition.name)
        }
        return positions.toReadableArray()
    }

    /**
     * Groups relief actions by status the same way as buildMedications, keyed by the status name,
     * or "UNSURE" for a null status.
     */
    private fun buildReliefs(event: MigraineEvent): ReadableMap? {
        if (event.painReliefActions == null) {
            return null
        }

        val reliefsByStatus: WritableMap = Arguments.createMap()
        for (medicationStatus in event.painReliefActions.keySet()) {
            val sortedActions = ArrayList<PainReliefActionRelation>()
            for (action in event.painReliefActions.get(medicationStatus)) {
                // Elements must be non-null; a null element throws NullPointerException here.
                sortedActions.add(action!!)
            }
            if (sortedActions.size > 1) {
                sortedActions.sortWith(PainReliefNameComparator())
            }

            // sorted by name, duplicates removed
            val relief = sortedActions.toSet().map { bri: PainReliefActionRelation ->
                val item: PainReliefAction = bri.baseNPC
                npc(
                    item.let { NamedPatientCustomizableNameUtil.getLocaledNpcName(it) },
                    item.keyName,
                    IconResolver.getItemClass(item).simpleName,
                    item.category,
                    item.iconUrl
                )
            }

            reliefsByStatus.putArray(
                medicationStatus?.name ?: "UNSURE",
                relief.toReadableArray()
            )
        }

        return reliefsByStatus
    }

    /**
     * Prior sleep is loaded onto the event when missing and then checked again, so null is
     * returned only when loading also found none. The map carries the start and end times and
     * their two zone values.
     */
    private fun buildSleep(event: MigraineEvent): ReadableMap? {
        if (event.priorSleep == null) {
            loadAndAttachSleepEvent(event)
        }
        if (event.priorSleep == null) {
            return null
        }
        val value = Arguments.createMap().apply {
            WritableMapPutter.putValue(this, "end_time", event.priorSleep.endTime?.time)
            WritableMapPutter.putValue(this, "start_time", event.priorSleep.startTime?.time)
            WritableMapPutter.putValue(this, "start_offset", event.priorSleep.timeZone)
            WritableMapPutter.putValue(this, "end_offset", event.priorSleep.endTimeZone)
        }
        return value
    }

    /**
     * Public because toTimingArray reuses it. The start and end times may be null, while the two
     * unsure flags and both offsets are always written as Boolean and Int.
     */
    fun buildTiming(migraineEvent: MigraineEvent): WritableMap {
        val timing: WritableMap = WritableNativeMap()
        WritableMapPutter.putValue(timing, "start_date_time", migraineEvent.startTime?.time)
        WritableMapPutter.putValue(timing, "end_time", migraineEvent.endTime?.time)
        timing.putBoolean("start_time_unsure", migraineEvent.startTimeUnsure)
        timing.putBoolean("end_time_unsure", migraineEvent.endTimeUnsure)
        timing.putInt("start_time_offset", migraineEvent.timeZone)
        timing.putInt("end_time_offset", migraineEvent.endTimeZone)
        return timing
    }

    fun buildWeatherMap(weather: Weather): ReadableMap {
        val w = Arguments.createMap()
        WritableMapPutter.putValue(w, "humidity", weather.humidity)
        WritableMapPutter.putValue(w, "pressure", weather.pressure?.value)
        WritableMapPutter.putValue(w, "icon", weather.icon)
        WritableMapPutter.putValue(w, "temperature", weather.temperature?.value)
        // The unit system comes from the user's stored setting, with METRIC as the default, not
        // from the weather record. It reflects the setting at the moment of conversion.
        val system = SettingsRepositoryFactory.instance.getString(
            "UNIT_OF_MEASUREMENT",
            MeasurementSystem.METRIC.toString()
        )
        WritableMapPutter.putValue(w, "system", system)
        return w
    }

    /**
     * Runs the overlap query on the IO dispatcher and reports whether it returned any record at
     * all.
     */
    suspend fun areThereAnyOverlappingRecords(migraineService: MigraineService): Boolean {
        return withContext(Dispatchers.IO) {
            val overlappingMigraines = migraineService.getOverlappingMigraineRecords(
                2
            )
            overlappingMigraines.isNotEmpty()
        }
    }

    /**
     * Builds the full event map with one key per section; a builder that returns null passes null
     * for its key. hasOverlapped is not computed here: it only echoes the caller's value and
     * defaults to false.
     */
    fun convertMigraineToMap(
        migraineEvent: MigraineEvent,
        context: Context,
        hasOverlapped: Boolean = false
    ): WritableMap {

        val value = Arguments.createMap().apply {
            WritableMapPutter.putValue(this, "affectedActivities", buildAffectedActivities(migraineEvent))
            WritableMapPutter.putValue(this, "attackTypes", buildAttackTypes(migraineEvent))
            WritableMapPutter.putValue(this, "auraAndProdromes", buildAuras(migraineEvent))
            WritableMapPutter.putValue(this, "location", buildLocation(migraineEvent))
            WritableMapPutter.putValue(this, "medications", buildMedications(migraineEvent))
            // buildMenstruation and buildSleep may load data and attach it to migraineEvent, so
            // this conversion is not read-only.
            WritableMapPutter.putValue(this, "menstruation", buildMenstruation(migraineEvent))
            WritableMapPutter.putValue(this, "notes", buildNotes(migraineEvent))
            WritableMapPutter.putValue(this, "painIntensity", buildPainIntensity(migraineEvent))
            WritableMapPutter.putValue(this, "painLocations", buildPainPositions(migraineEvent))
            WritableMapPutter.putValue(this, "reliefs", buildReliefs(migraineEvent))
            WritableMapPutter.putValue(this, "sleep", buildSleep(migraineEvent))
            WritableMapPutter.putValue(this, "symptoms", buildSymptoms(migraineEvent))
            WritableMapPutter.putValue(this, "timing", buildTiming(migraineEvent))
            WritableMapPutter.putValue(this, "triggers", buildTriggers(migraineEvent))
            // The "weather" key holds the whole environment map from buildEnvironment, with
            // pressure, weather and the place string nested inside it.
            WritableMapPutter.putValue(this, "weather", buildEnvironment(migraineEvent, context))
            WritableMapPutter.putValue(this, "coordinates", buildCoordinates(migraineEvent))
            WritableMapPutter.putValue(this, "clientId", migraineEvent.clientId)
            WritableMapPutter.putValue(this, "hasOverlapped", hasOverlapped)
        }
        return value
    }

    /**
     * Each map key becomes the uuid of the built entry. Relations of unsupported types give null
     * and are removed before the array is built, so the output can be shorter than the input.
     */
    fun convertRelations(collection: Map<String, BaseRelationImpl>): ReadableArray {
        return collection.map {
            buildRelation(uuidStr = it.key, it.value)
        }.filterNotNull().toReadableArray()
    }

    /**
     * Events are sorted newest first by creation time, and each entry pairs the event's clientId
     * with its timing map.
     */
    fun toTimingArray(migraines: List<MigraineEvent>): ReadableArray {
        val timings: WritableArray = WritableNativeArray()
        val sortedMigraines = migraines.sortedWith(CreationTimeComparator())
        sortedMigraines.forEach { migraineEvent ->
            timings.pushMap(
                writableMapOf(
                    "clientId" to migraineEvent.clientId,
                    "timing" to buildTiming(migraineEvent)
                )
            )
        }
        return timings
    }

    /**
     * Returns the latitude and longitude of the event's coordinate, or null when the event has
     * none.
     */
    fun buildCoordinates(evt: MigraineEvent): ReadableMap? {
        val coordinate = evt.coordinate
        coordinate ?: return null
        return Arguments.createMap().apply {
            WritableMapPutter.putValue(this, "latitude", coordinate.latitude)
            WritableMapPutter.putValue(this, "longitude", coordinate.longitude)
        }
    }

    /**
     * Numeric pressure values are converted to Double for the bridge, and the direction, type and
     * system fields are sent as their toString forms.
     */
    fun buildPressure(pressure: PressureModel): ReadableMap {
        return Arguments.createMap().apply {
            WritableMapPutter.putValue(this, "max", pressure.maxValue.toDouble())
            WritableMapPutter.putValue(this, "min", pressure.minValue.toDouble())
            WritableMapPutter.putValue(this, "variation", pressure.variation.toDouble())
            WritableMapPutter.putValue(this, "direction", pressure.variationDirection.toString())
            WritableMapPutter.putValue(this, "type", pressure.variationType.toString())
            WritableMapPutter.putValue(this, "system", pressure.measurementSystem.toString())
        }
    }

    /**
     * Starts a MigraineLocationTask on MigraineService.EXECUTOR and returns at once; the task
     * reports no result back.
     */
    fun saveMigraineLocation(
        latitude: Double, longitude: Double,
        migraineEvent: MigraineEvent,
        context: Context
    ) {
        MigraineLocationTask(context, migraineEvent, latitude, longitude).executeOnExecutor(
            MigraineService.EXECUTOR
        )
    }

    /**
     * Hands the pressure model to PressureRecordTask as its only parameter. A null model is passed
     * through and becomes the event's pressure before the event is recorded.
     */
    fun saveMigraineEvent(
        model: PressureModel?,
        migraineEvent: MigraineEvent,
        context: Context
    ) {
        PressureRecordTask(context, migraineEvent).executeOnExecutor(
            MigraineService.EXECUTOR,
            model
        )
    }
}
