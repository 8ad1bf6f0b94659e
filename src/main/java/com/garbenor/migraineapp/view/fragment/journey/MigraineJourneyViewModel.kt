/*
 * Loads every health log recorded for one migraine from four repositories, turns them into filter
 * lists, chart data sets and a date-grouped journey list, and publishes the result as a single
 * State through a StateFlow. One-off UI commands such as errors, dialogs and wizard navigation go
 * out on a separate conflated channel. init must receive a non-null migraine id first; until then
 * update and the migraine re-sync return without doing anything. update reloads from storage and
 * then calls applyFilters, while the filter setters only re-run applyFilters over the cached logs.
 * Deleting or editing a log first rewrites the migraine's own summary from the remaining logs,
 * then reloads.
 */
package com.garbenor.migraineapp.view.fragment.journey

import android.content.Context
import android.graphics.Color
import androidx.annotation.PluralsRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.garbenor.migraineapp.controller.MainApplication
import com.garbenor.migraineapp.util.BaseViewModel
import com.garbenor.migraineapp.util.DateTimeUtils
import com.garbenor.migraineapp.util.RemoteConfig
import com.garbenor.migraineapp.util.extensions.isThisWeek
import com.garbenor.migraineapp.view.fragment.medicationdetails.MedicationSummaryFormatter
import com.garbenor.service.healthlogs.MedicationIntakeLogRepository
import com.garbenor.service.healthlogs.PainIntensityLogRepository
import com.garbenor.service.healthlogs.ReliefEntryLogRepository
import com.garbenor.service.healthlogs.SymptomVariationLogRepository
import com.garbenor.service.inapppurchase.SubscriptionHandler
import com.garbenor.service.migraine.MigraineService
import java.util.Date
import kotlin.math.absoluteValue
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import resources.R
import app.selection.SelectionItem
import services.migraine.ReliefScale
import services.migraine.Symptom
import services.migraine.healthlog.BaseLog
import services.migraine.healthlog.MedicationIntakeLog
import services.migraine.healthlog.PainIntensityLog
import services.migraine.healthlog.ReliefEntryLog
import services.migraine.healthlog.SymptomVariationLog
import services.migraine.wizard.WizardStepType

/**
 * Holds the cached logs and the filter selections as mutable, non-thread-safe lists that are
 * rebuilt on each update, so screen state survives reloads.
 */
class MigraineJourneyViewModel(
    private val context: Context,
    private val migraineService: MigraineService,
    private val medicationDetailsRepository: MedicationIntakeLogRepository,
    private val reliefDetailsRepository: ReliefEntryLogRepository,
    private val symptomDetailsRepository: SymptomVariationLogRepository,
    private val painDetailsRepository: PainIntensityLogRepository,
    private val subscriptionHandler: SubscriptionHandler
) : BaseViewModel() {

    /**
     * One-shot commands for the screen, kept apart from State so they are not replayed when the
     * state is collected again.
     */
    sealed class ViewEvent {
        data class ShowError(val message: String) : ViewEvent()
        object DismissError : ViewEvent()
        /**
         * Sent instead of navigation when the requested wizard step is hidden, so the user can
         * enable it first.
         */
        data class ShowStartTrackingDialog(val type: WizardStepType) : ViewEvent()
        /**
         * screen holds a wizard screen id: 2 for reliefs, 3 for medication, 6 for symptom
         * variation.
         */
        data class ShowWizardScreen(val screen: Int) : ViewEvent()
        /**
         * Sent when a non-premium user asks to add symptom variations; nothing is opened.
         */
        object NoOp : ViewEvent()
    }

    /**
     * isLoading starts as true, so the screen shows loading until the first update finishes.
     */
    data class State(
        val isLoading: Boolean = true,
        val isSymptomsFilterVisible: Boolean = true,
        val isReliefsFilterVisible: Boolean = true,
        val symptomsFilterLabel: String? = null,
        val reliefsFilterLabel: String? = null,
        val journeyListItems: List<JourneyListItem> = emptyList(),
        val isPremiumUser: Boolean = false,
        val isEmptyStateViewVisible: Boolean = false,
        val isSymptomVariationAvailable: Boolean = false,
        val startTime: Date = Date(),
        val endTime: Date = Date(),
        val chartDataSets: List<DataSet> = emptyList()
    ) {
        /**
         * Pain intensity is left out because its data set has legend disabled. toSet drops
         * repeated name/colour pairs, so two intakes of the same medication give one legend entry.
         */
        val chartLegend: List<Pair<String, Int>>
            get() = chartDataSets.filter { it.isLegendEnabled }.map { it.name to it.color }.toSet().toList()
    }

    companion object

    /**
     * Set only by init with a non-null value; update and syncMigraineWithLogs return early while
     * it is null.
     */
    private var migraineId: String? = null

    /**
     * Written by update and read by groupLogs, so applyFilters calls triggered by the filter
     * setters reuse the value from the last reload.
     */
    private var showGroupAction = false

    private val state = MutableStateFlow(State())
    /**
     * CONFLATED keeps only the newest unread event. If ShowError and DismissError are both sent
     * before the collector runs, only DismissError is received.
     */
    private val eventChannel = Channel<ViewEvent>(Channel.CONFLATED)
    val events: ReceiveChannel<ViewEvent> get() = eventChannel
    /**
     * Unfiltered logs of the current migraine. applyFilters always filters from this cache and
     * never reloads.
     */
    private val logs = ArrayList<BaseLog>()
    /**
     * Each list holds a SelectAllItem at index 0 followed by RegularItems, or is empty. Selection
     * flags are carried over across reloads.
     */
    private val symptomItems = ArrayList<SelectionItem>()
    private val reliefItems = ArrayList<SelectionItem>()

    /**
     * Returns copies, so callers cannot change the lists that drive filtering.
     */
    val reliefItemsSnapshot: List<SelectionItem> get() = reliefItems.toList()
    val symptomItemsSnapshot: List<SelectionItem> get() = symptomItems.toList()

    /**
     * Replaces the whole list, including the select-all item, and recomputes the view from the
     * cached logs without hitting storage.
     */
    fun setSymptomFilters(filterItems: List<SelectionItem>) {
        symptomItems.clear()
        symptomItems.addAll(filterItems)
        applyFilters()
    }

    fun setReliefFilters(filterItems: List<SelectionItem>) {
        reliefItems.clear()
        reliefItems.addAll(filterItems)
        applyFilters()
    }

    fun getState(): StateFlow<State> = state.asStateFlow()

    /**
     * Re-reads premium status on every resume so the state reflects a purchase made off-screen.
     */
    fun onResume() = launch {
        state.update { it.copy(isPremiumUser = subscriptionHandler.isPremium()) }
    }

    /**
     * With a null id, logs the problem, shows a generic error, then dismisses it after 500 ms.
     * migraineId keeps any earlier value.
     */
    fun init(migraineId: String?) = launch {
        if (migraineId != null) {
            this@MigraineJourneyViewModel.migraineId = migraineId
            update()
        } else {
            MainApplication.logException(MigraineJourneyViewModel::class.java.simpleName, IllegalArgumentException("migraineId is null"))
            eventChannel.send(ViewEvent.ShowError(context.getString(R.string.common_something_went_wrong)))
            delay(500)
            eventChannel.send(ViewEvent.DismissError)
        }
    }

    /**
     * Deletes the log in the repository that matches its type. Other BaseLog types delete nothing
     * but still trigger re-sync and reload.
     */
    fun deleteItem(item: BaseLog) = launch {
        when (item) {
            is SymptomVariationLog -> {
                symptomDetailsRepository.deleteLog(item.clientId)
            }
            is MedicationIntakeLog -> {
                medicationDetailsRepository.deleteLog(item.clientId)
            }
            is ReliefEntryLog -> {
                reliefDetailsRepository.deleteLog(item.clientId)
            }
            is PainIntensityLog -> {
                painDetailsRepository.deleteLog(item.clientId)
            }
        }
        // Must run after the delete so the re-sync reads only the logs that remain.
        syncMigraineWithLogs(item)
        update()
    }

    /**
     * An edit can change the quantity, efficacy or intensity of a log, so the migraine summary is
     * recomputed before the reload.
     */
    fun onEditDialogDismissed(item: BaseLog) = launch {
        syncMigraineWithLogs(item)
        update()
    }

    /**
     * Un-hides the step in the stored wizard settings, then routes through onAddDetailsClicked.
     * Types other than medication, reliefs and symptoms map to -1, which matches no branch, so no
     * event is sent.
     */
    fun enableStepAndShow(type: WizardStepType) = launch {
        val steps = RemoteConfig.getPatientWizardSteps(migraineService.userProfile).associateBy { it.type }
        steps[type]?.isHidden = false
        migraineService.updateWizardStepSetting(steps)
        onAddDetailsClicked(type.toScreenId())
    }

    /**
     * Screen ids other than 2, 3 and 6 send nothing. Symptom variation also requires premium;
     * otherwise NoOp is sent.
     */
    fun onAddDetailsClicked(screenId: Int) = launch {
        val steps = RemoteConfig.getPatientWizardSteps(migraineService.userProfile).associateBy { it.type }
        when (screenId) {
            2 -> {
                val type = WizardStepType.RELIEFS
                if (steps[type]?.isHidden == true) {
                    eventChannel.send(ViewEvent.ShowStartTrackingDialog(type))
                } else {
                    eventChannel.send(ViewEvent.ShowWizardScreen(screenId))
                }
            }

            3 -> {
                val type = WizardStepType.MEDICATION
                if (steps[type]?.isHidden == true) {
                    eventChannel.send(ViewEvent.ShowStartTrackingDialog(type))
                } else {
                    eventChannel.send(ViewEvent.ShowWizardScreen(screenId))
                }
            }

            6 -> {
                val type = WizardStepType.SYMPTOMS
                if (steps[type]?.isHidden == true) {
                    eventChannel.send(ViewEvent.ShowStartTrackingDialog(type))
                } else if (subscriptionHandler.isPremium()) {
                    eventChannel.send(ViewEvent.ShowWizardScreen(screenId))
                } else {
                    eventChannel.send(ViewEvent.NoOp)
                }
            }
        }
    }

    // Wizard screen ids: 2 = reliefs, 3 = medication, 6 = symptom variation
    private fun WizardStepType.toScreenId(): Int {
        return when (this) {
            WizardStepType.MEDICATION -> 3
            WizardStepType.RELIEFS -> 2
            WizardStepType.SYMPTOMS -> 6
            else -> -1
        }
    }

    /**
     * Rebuilds the migraine's summary entry for the item touched by the given log from the logs
     * still stored, then saves the migraine.
     */
    private suspend fun syncMigraineWithLogs(log: BaseLog) {
        val id = migraineId ?: return
        val migraine = migraineService.getMigraineByClientId(id)
        when (log) {
            is MedicationIntakeLog -> {
                val clientId = log.medication.clientId
                val records = medicationDetailsRepository.getLogs(id, clientId)
                // Finds the intake entry for the same medication. Intakes are grouped under their
                // efficacy scale, with UNSURE used when the scale is null.
                val oldEntry = migraine.medicationIntakes.values().firstOrNull { it.baseNPC.clientId == clientId }
                // The entry is removed from its old scale bucket first, because its scale may
                // change. If no logs remain it stays removed.
                migraine.medicationIntakes.remove(oldEntry?.scale ?: ReliefScale.UNSURE, oldEntry)
                if (records.isNotEmpty() && oldEntry != null) {
                    // Example: remaining logs with quantities 1 and 2, where the later one has
                    // efficacy X, give dose 3, stored under X.
                    oldEntry.dose = records.sumOf { it.quantity }
                    oldEntry.scale = records.maxByOrNull { it.dateTime }?.efficacy
                    oldEntry.scaleModifiedTime = System.currentTimeMillis()
                    migraine.medicationIntakes.put(oldEntry.scale ?: ReliefScale.UNSURE, oldEntry)
                }
                migraineService.recordMigraineEvent(migraine)
            }

            is ReliefEntryLog -> {
                // Same flow as for medication, minus the dose: the entry is re-filed under the
                // efficacy of its latest remaining log, or dropped if none remain.
                val clientId = log.reliefAction.clientId
                val records = reliefDetailsRepository.getLogs(id, clientId)
                val oldEntry = migraine.painReliefActions.values().firstOrNull { it.baseNPC.clientId == clientId }
                migraine.painReliefActions.remove(oldEntry?.scale ?: ReliefScale.UNSURE, oldEntry)
                if (records.isNotEmpty() && oldEntry != null) {
                    oldEntry.scale = records.maxByOrNull { it.dateTime }?.efficacy
                    oldEntry.scaleModifiedTime = System.currentTimeMillis()
                    migraine.painReliefActions.put(oldEntry.scale ?: ReliefScale.UNSURE, oldEntry)
                }
                migraineService.recordMigraineEvent(migraine)
            }

            is SymptomVariationLog -> {
                val clientId = log.symptom.clientId
                val records = symptomDetailsRepository.getLogs(id, clientId)
                // A symptom is only dropped from the migraine once its last variation log is gone;
                // otherwise the migraine is saved unchanged.
                if (records.isEmpty()) {
                    migraine.symptoms.removeIf { it.baseNPC.clientId == clientId }
                }
                migraineService.recordMigraineEvent(migraine)
            }

            is PainIntensityLog -> {
                // The migraine's pain intensity becomes the highest intensity among all of its
                // pain logs, or null when none remain.
                val painIntensity = painDetailsRepository.getLogs(id).maxByOrNull { it.intensity }?.intensity
                migraine.setPainIntensity(painIntensity)
                migraineService.recordMigraineEvent(migraine)
            }

            else -> {
                migraineService.recordMigraineEvent(migraine)
            }
        }
    }

    /**
     * The filter items must be rebuilt before the state update, because the visibility flags and
     * applyFilters read them.
     */
    private suspend fun update() {
        val id = migraineId ?: return
        state.update { it.copy(isLoading = true) }
        val event = migraineService.getMigraineByClientId(id)
        val medications = medicationDetailsRepository.getLogs(id)
        val reliefs = reliefDetailsRepository.getLogs(id)
        val symptomVariations = symptomDetailsRepository.getLogs(id)
        val painIntensity = painDetailsRepository.getLogs(id)

        logs.clear()
        logs.addAll(medications + reliefs + symptomVariations + painIntensity)

        // Symptoms with keyName "none" are excluded from the symptom filter and from the hint
        // check.
        val symptoms = event?.symptoms?.filter { it.keyName != "none" }?.map { it.baseNPC } ?: emptyList()
        // The hint is shown only to premium users who recorded symptoms but have no variation logs
        // yet.
        showGroupAction = symptoms.isNotEmpty() && symptomVariations.isEmpty() && subscriptionHandler.isPremium()
        updateSymptomItems(symptoms)
        // Builds one filter item per medication or relief log, keyed by the log's own clientId,
        // not the medication's.
        updateReliefItems(medications + reliefs)

        // If subscriptions are not supported, symptom variation is unavailable, and the empty view
        // shows whenever there are no logs.
        val supportSubscription = RemoteConfig.supportSubscription()
        state.update {
            it.copy(
                isLoading = false,
                isSymptomsFilterVisible = symptomItems.isNotEmpty(),
                isReliefsFilterVisible = reliefItems.isNotEmpty(),
                isEmptyStateViewVisible = logs.isEmpty() && (symptoms.isEmpty() || !supportSubscription),
                isSymptomVariationAvailable = supportSubscription,
                startTime = event?.startTime ?: Date(),
                endTime = event?.endTime ?: Date()
            )
        }
        applyFilters()
    }

    /**
     * A log whose id has no matching item counts as unselected and is hidden.
     */
    private inline fun <reified T : Any> isSelectedIn(item: T, list: List<SelectionItem.RegularItem>, selector: (T) -> String): Boolean {
        return list.firstOrNull { it.id == selector(item) }?.isSelected == true
    }

    /**
     * Pain intensity logs bypass filtering. Symptom logs match on the symptom id, and medication
     * and relief logs on the log id.
     */
    private fun applyFilters() {
        val symptomFilterItems = symptomItems.filterIsInstance<SelectionItem.RegularItem>()
        val reliefFilterItems = reliefItems.filterIsInstance<SelectionItem.RegularItem>()

        val symptomVariations = logs.filterIsInstance<SymptomVariationLog>()
            .filter { isSelectedIn(it, symptomFilterItems) { item -> item.symptom.clientId } }
        val medicationIntakes = logs.filterIsInstance<MedicationIntakeLog>()
            .filter { isSelectedIn(it, reliefFilterItems) { item -> item.clientId } }
        val reliefEntries = logs.filterIsInstance<ReliefEntryLog>()
            .filter { isSelectedIn(it, reliefFilterItems) { item -> item.clientId } }
        val painIntensities = logs.filterIsInstance<PainIntensityLog>()

        // One data set per symptom, holding all of its variation logs, coloured by that symptom's
        // palette colour.
        val symptomDataSets: List<DataSet> = symptomVariations.groupBy { it.symptom }.map { entry ->
            DataSet(
                name = MedicationSummaryFormatter.localizedNpcName(entry.key),
                entries = entry.value,
                color = symptomColor(entry.key),
                isLegendEnabled = true
            )
        }

        // Entries with an unsure time are left out of the chart but still appear in the journey
        // list through allLogs.
        val medicationDataSets: List<DataSet> = medicationIntakes.filter { it.isTimeUnsure != true }.map { medication ->
            DataSet(
                name = MedicationSummaryFormatter.medicationDisplayName(medication.medication),
                entries = listOf(medication),
                color = ContextCompat.getColor(context, R.color.teal_500),
                isLegendEnabled = true
            )
        }
        val reliefActionsDataSets: List<DataSet> = reliefEntries.filter { it.isTimeUnsure != true }.map { relief ->
            DataSet(
                name = MedicationSummaryFormatter.localizedNpcName(relief.reliefAction),
                entries = listOf(relief),
                color = ContextCompat.getColor(context, R.color.deep_purple_500),
                isLegendEnabled = true
            )
        }

        // Always present, even when there are no pain logs. It has a blank name and no legend, and
        // uses a star drawable.
        val painIntensityDataSets: List<DataSet> =
            listOf(
                DataSet(
                    name = "",
                    entries = painIntensities,
                    color = ContextCompat.getColor(context, R.color.deep_orange_500),
                    isLegendEnabled = false,
                    fillDrawable = ContextCompat.getDrawable(context, R.drawable.ic_star)
                )
            )

        // Order here does not matter, because groupLogs sorts by date.
        val allLogs = symptomVariations + medicationIntakes + reliefEntries + painIntensities

        state.update {
            it.copy(
                symptomsFilterLabel = symptomFilterItems.filterLabel(R.string.common_all_symptoms, R.plurals.common_num_symptoms),
                reliefsFilterLabel = reliefFilterItems.filterLabel(R.string.common_all_reliefs, R.plurals.common_num_reliefs),
                journeyListItems = allLogs.groupLogs(),
                chartDataSets = symptomDataSets + medicationDataSets + reliefActionsDataSets + painIntensityDataSets
            )
        }
    }

    /**
     * Keeps an existing item with the same id, so the user's selection survives reloads. New items
     * start selected. Any log type other than medication or relief throws.
     */
    private fun updateReliefItems(items: List<BaseLog>) {
        val itemValues = items.map {
            val (title, color) = when (it) {
                is MedicationIntakeLog -> {
                    MedicationSummaryFormatter.medicationDisplayName(it.medication) to ContextCompat.getColor(context, R.color.teal_500)
                }

                is ReliefEntryLog -> {
                    MedicationSummaryFormatter.localizedNpcName(it.reliefAction) to ContextCompat.getColor(context, R.color.deep_purple_500)
                }

                else -> {
                    throw IllegalArgumentException("Type: ${it::class.java} is not supported")
                }
            }
            // The lookup map is rebuilt for every log, from the list as it was before this
            // rebuild.
            val oldItem = reliefItems.filterIsInstance<SelectionItem.RegularItem>().associateBy { item -> item.id }[it.clientId]
            oldItem ?: SelectionItem.RegularItem(
                id = it.clientId,
                displayName = title,
                isPremium = false,
                color = color,
                isSelected = true,
            )
        }
        val newItems = itemValues.toMutableList<SelectionItem>()
        if (newItems.isNotEmpty()) {
            newItems.add(0, SelectionItem.SelectAllItem(context.getString(R.string.reliefs_select_all)))
        }

        reliefItems.clear()
        reliefItems.addAll(newItems)
    }

    /**
     * New symptom items are flagged premium for non-premium users and start selected. Existing
     * items are reused unchanged, so this flag is not refreshed after an upgrade.
     */
    private fun updateSymptomItems(items: List<Symptom>) {
        val itemValues = items.map {
            val oldItem = symptomItems.filterIsInstance<SelectionItem.RegularItem>().associateBy { item -> item.id }[it.clientId]
            oldItem ?: SelectionItem.RegularItem(
                id = it.clientId,
                displayName = MedicationSummaryFormatter.localizedNpcName(it),
                isPremium = !subscriptionHandler.isPremium(),
                color = symptomColor(it),
                isSelected = true,
            )
        }
        val newItems = itemValues.toMutableList<SelectionItem>()
        if (newItems.isNotEmpty()) {
            newItems.add(0, SelectionItem.SelectAllItem(context.getString(R.string.common_all_symptoms)))
        }

        symptomItems.clear()
        symptomItems.addAll(newItems)
    }

    /**
     * The colour comes from the key's hash modulo the palette size, so the same symptom gets the
     * same colour in both chart and filter. For example, hash 17 with 8 colours picks index 1.
     */
    private fun symptomColor(symptom: Symptom): Int {
        val colors = context.resources.obtainTypedArray(R.array.recharts_color_cycle)
        try {
            if (colors.length() == 0) return Color.WHITE
            val key = symptom.clientId ?: symptom.name
            val index = (key.hashCode().absoluteValue) % colors.length()
            return colors.getColor(index, Color.WHITE)
        } finally {
            // The typed array is recycled on every path, including the early return for an empty
            // palette.
            colors.recycle()
        }
    }

    /**
     * When every item is selected, including an empty list where 0 equals 0, the "all" label is
     * used. Otherwise a plural label with the selected count is shown.
     */
    private fun List<SelectionItem.RegularItem>.filterLabel(@StringRes allLabel: Int, @PluralsRes countLabel: Int): String {
        val count = count { it.isSelected }
        return if (count == size) {
            context.getString(allLabel)
        } else {
            context.resources.getQuantityString(countLabel, count, count)
        }
    }

    /**
     * Logs are sorted newest first and grouped by header. groupBy keeps first-seen order, so
     * headers follow the newest log in each.
     */
    private fun List<BaseLog>.groupLogs(): List<JourneyListItem> {
        val defaultHeader = "Others"
        val groupByKey = sortedByDescending { it.dateTime }
            .groupBy {
                when {
                    // Unsure-time logs go into one group keyed by an internal string, which is
                    // emitted last under the localized "others" header.
                    it.isTimeUnsure == true -> defaultHeader
                    // Logs from this week are headed by weekday; older ones by month and day.
                    it.dateTime.isThisWeek() -> DateTimeUtils.formatWeekday(it.dateTime)
                    else -> DateTimeUtils.formatMonthDay(it.dateTime)
                }
            }

        val others = groupByKey[defaultHeader]
        val result = mutableListOf<JourneyListItem>()
        groupByKey.forEach { entry ->
            if (entry.key != defaultHeader) {
                result.add(JourneyListItem.HeaderItem(entry.key))
                result.addAll(entry.value.map { JourneyListItem.LogItem(it) })
            }
        }
        if (others != null) {
            result.add(JourneyListItem.HeaderItem(context.getString(R.string.common_others)))
            result.addAll(others.map { JourneyListItem.LogItem(it) })
        }
        // The hint goes at the very end. Its click uses trySend because the lambda runs outside a
        // coroutine.
        if (showGroupAction) {
            result.add(
                JourneyListItem.SymptomVariationHintItem(
                    onActionClick = { eventChannel.trySend(ViewEvent.ShowWizardScreen(6)) },
                )
            )
        }
        return result
    }

}
