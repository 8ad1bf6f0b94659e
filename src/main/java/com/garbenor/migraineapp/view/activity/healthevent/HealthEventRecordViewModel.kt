/*
 * Backs a screen that creates or edits one health event. init reads the event type and an optional
 * id from the launching intent, then either loads the stored event through MigraineService or
 * builds a new one, and publishes a State snapshot through a StateFlow. The setter and date-picker
 * methods change the held HealthEvent in place and copy each change into State, so the event and
 * the screen state must stay in step. One-off commands such as messages and date pickers reach the
 * view through a conflated channel. Confirm and delete pass the held event to MigraineService on
 * the IO dispatcher and report the outcome as a message; init must run first, because until then
 * the held event is null and the setters change only State.
 */
package com.garbenor.migraineapp.view.activity.healthevent

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import analytics.Analytics
import resources.R
import com.garbenor.migraineapp.controller.MainApplication
import com.garbenor.migraineapp.util.BaseViewModel
import com.garbenor.migraineapp.util.DateTimeUtils
import com.garbenor.migraineapp.util.extensions.asIcon
import com.garbenor.migraineapp.util.extensions.asString
import com.garbenor.migraineapp.util.extensions.getSerializableExtraCompat
import com.garbenor.migraineapp.util.extensions.toStartOfDay
import com.garbenor.service.migraine.MigraineService
import com.garbenor.service.migraine.impl.TranslationUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import services.event.SourceType
import services.migraine.health.history.HealthEvent
import services.migraine.health.history.HealthEventType
import utils.DateUtils2
import java.util.Calendar
import java.util.Date

class HealthEventRecordViewModel(
    private val context: Context,
    private val migraineService: MigraineService
) : BaseViewModel() {
    /**
     * Single holder of screen state; every change goes through update with copy, so collectors
     * always receive whole new snapshots.
     */
    private val _state: MutableStateFlow<State> = MutableStateFlow(State())
    val state: StateFlow<State>
        get() = _state.asStateFlow()

    /**
     * CONFLATED keeps only the latest undelivered event, so a newer message or picker request
     * replaces one the view has not yet collected, and send never suspends.
     */
    private val eventChannel = Channel<UiEvent>(Channel.CONFLATED)

    val events: ReceiveChannel<UiEvent>
        get() = eventChannel

    /**
     * The event being edited: the setters write its fields directly, and it is the object passed
     * to recordHealthEvent and deleteHealthEvent. It stays null until init assigns it.
     */
    private var healthEvent: HealthEvent? = null

    /**
     * Runs on IO. A missing EVENT_TYPE extra throws into the catch, which clears progress, logs
     * the error and sends a generic message that finishes the screen.
     */
    fun init(intent: Intent) = launch(Dispatchers.IO) {
        try {
            val eventType = intent.getSerializableExtraCompat("EVENT_TYPE", HealthEventType::class.java)
                ?: throw IllegalStateException("HealthEventType required")

            val eventId = intent.getStringExtra("EVENT_ID")
            val isExistingEvent = !eventId.isNullOrEmpty()
            // A non-null, non-empty EVENT_ID means edit mode, and the spinner shows while the
            // stored event is fetched. An empty string counts as no id, so a fresh event is built
            // locally with no service call.
            healthEvent = if (!eventId.isNullOrEmpty()) {
                _state.update { it.copy(isProgress = true) }
                migraineService.findHealthEvent(eventId)
            } else {
                createEvent(eventType)
            }

            // The free-text summary field is visible only for medical conditions and other events.
            // Treatments use the name, strength and unit fields below, and periods show neither
            // section.
            val summaryState = SummaryState(
                isVisible = eventType == HealthEventType.MEDICAL_CONDITION ||
                        eventType == HealthEventType.OTHER_EVENT,
                label = getLabelFor(eventType),
                text = healthEvent?.title,
                hint = getHintFor(eventType)
            )

            // Name and summary text both read the event title. A strength of 0 or less becomes
            // null, so the field shows empty instead of "0.0", while 5.0f shows as "5.0".
            val treatmentState = TreatmentState(
                isVisible = eventType == HealthEventType.TREATMENT,
                name = healthEvent?.title,
                strength = healthEvent?.strength?.takeIf { it > 0f }?.toString(),
                unit = healthEvent?.unit
            )

            val sourceTypeState = SourceTypeState(
                text = healthEvent?.sourceType.asString(context),
                icon = healthEvent?.sourceType.asIcon(context)
            )

            // One update sets every field together and hides any spinner set earlier for an
            // existing event. startDate falls back to now when the event has no start, and the
            // delete button appears only in edit mode.
            _state.update {
                it.copy(
                    isProgress = false,
                    title = getTitleFor(eventType, isExistingEvent),
                    startDate = healthEvent?.startTime ?: Date(),
                    endDate = healthEvent?.endTime,
                    ongoingSwitchHint = getOngoingSwitchHint(eventType),
                    notes = healthEvent?.notes,
                    summaryState = summaryState,
                    treatmentState = treatmentState,
                    sourceTypeState = sourceTypeState,
                    duration = getDurationText(),
                    isDeleteButtonVisible = isExistingEvent
                )
            }
        } catch (e: Exception) {
            _state.update { it.copy(isProgress = false) }
            MainApplication.logError(this::class.java.simpleName, e)
            eventChannel.send(UiEvent.ShowMessage(context.getString(R.string.genericErrorMessage), finishScreen = true))
        }
    }

    /**
     * The when is exhaustive over HealthEventType, so adding a type needs a branch here and in
     * each helper below.
     */
    private fun getTitleFor(type: HealthEventType, isExisting: Boolean): String {
        val resId = when (type) {
            HealthEventType.PERIOD -> if (isExisting) R.id.editPeriodTitle else R.id.newPeriodTitle
            HealthEventType.TREATMENT -> if (isExisting) R.id.editTreatmentTitle else R.id.newTreatmentTitle
            HealthEventType.MEDICAL_CONDITION -> if (isExisting) R.id.editMedicalConditionTitle else R.id.newMedicalConditionTitle
            HealthEventType.OTHER_EVENT -> if (isExisting) R.id.editOtherEventTitle else R.id.newOtherEventTitle
        }

        return context.getString(resId)
    }

    /**
     * The label text also fills the title-required message in onConfirmClicked.
     */
    private fun getLabelFor(type: HealthEventType): String {
        val resId = when (type) {
            HealthEventType.PERIOD -> R.id.periodLabel
            HealthEventType.TREATMENT -> R.id.treatmentLabel
            HealthEventType.MEDICAL_CONDITION -> R.id.medicalConditionLabel
            HealthEventType.OTHER_EVENT -> R.id.otherEventLabel
        }

        return context.getString(resId)
    }

    private fun getHintFor(type: HealthEventType): String {
        val resId = when (type) {
            HealthEventType.PERIOD -> R.id.periodLabel
            HealthEventType.TREATMENT -> R.id.treatmentHint
            HealthEventType.MEDICAL_CONDITION -> R.id.medicalConditionHint
            HealthEventType.OTHER_EVENT -> R.id.otherEventHint
        }

        return context.getString(resId)
    }

    private fun getOngoingSwitchHint(type: HealthEventType): String {
        val resId = when (type) {
            HealthEventType.PERIOD -> R.id.periodOngoingHint
            HealthEventType.TREATMENT -> R.id.treatmentOngoingHint
            HealthEventType.MEDICAL_CONDITION -> R.id.medicalConditionOngoingHint
            HealthEventType.OTHER_EVENT -> R.id.otherEventOngoingHint
        }

        return context.getString(resId)
    }

    /**
     * Periods and medical conditions get the current time in epoch milliseconds as the picker's
     * upper limit, so no future date can be picked. Other types get null, meaning no limit.
     */
    private fun getMaxDateFor(type: HealthEventType?): Long? {
        return when (type) {
            HealthEventType.PERIOD, HealthEventType.MEDICAL_CONDITION -> System.currentTimeMillis()
            else -> null
        }
    }

    /**
     * Formats the held event's start, end and both timezone offsets through DateTimeUtils; a
     * missing event or offset is passed as 0L. Every date change calls this again, so the shown
     * duration follows the event.
     */
    private fun getDurationText(): String? {
        return DateTimeUtils.getFullMonthDayDurationTextOrDash(
            context,
            healthEvent?.startTime,
            healthEvent?.endTime,
            healthEvent?.timeZone?.toLong() ?: 0L,
            healthEvent?.endTimeZone?.toLong() ?: 0L
        )
    }

    /**
     * Opens on the start date held in State, not on the event's own field; trySend cannot block on
     * the conflated channel.
     */
    fun showStartDatePicker() {
        eventChannel.trySend(
            UiEvent.ShowDatePicker(
                DatePickerType.START,
                Calendar.getInstance().apply { time = state.value.startDate },
                getMaxDateFor(healthEvent?.healthEventType)
            )
        )
    }

    /**
     * With no end date yet, the picker opens on today.
     */
    fun showEndDatePicker() {
        eventChannel.trySend(
            UiEvent.ShowDatePicker(
                DatePickerType.END,
                Calendar.getInstance().apply { time = state.value.endDate ?: Date() },
                getMaxDateFor(healthEvent?.healthEventType)
            )
        )
    }
    
    /**
     * Skips both the write and the state emission when the text already equals what State holds,
     * so repeated identical input produces no new snapshot.
     */
    fun setTitle(text: String) {
        if (_state.value.summaryState.text != text) {
            healthEvent?.title = text
            _state.update { it.copy(summaryState = state.value.summaryState.copy(text = text)) }
        }
    }

    /**
     * Writes the same title field as setTitle; only the State section differs, matching the
     * section that is visible for the event type.
     */
    fun setTreatmentName(text: String) {
        if (_state.value.treatmentState.name != text) {
            healthEvent?.title = text
            _state.update { it.copy(treatmentState = state.value.treatmentState.copy(name = text)) }
        }
    }

    /**
     * State keeps the raw text while the event gets the parsed number. Text that does not parse,
     * including empty text, stores 0f: "2.5" gives 2.5f and "abc" gives 0f.
     */
    fun setTreatmentStrength(text: String) {
        if (_state.value.treatmentState.strength != text) {
            healthEvent?.strength = text.toFloatOrNull() ?: 0f
            _state.update { it.copy(treatmentState = state.value.treatmentState.copy(strength = text)) }
        }
    }

    fun setTreatmentUnit(text: String) {
        if (_state.value.treatmentState.unit != text) {
            healthEvent?.unit = text
            _state.update { it.copy(treatmentState = state.value.treatmentState.copy(unit = text)) }
        }
    }

    fun setNotes(text: String) {
        if (_state.value.notes != text) {
            healthEvent?.notes = text
            _state.update { it.copy(notes = text) }
        }
    }

    /**
     * Ongoing clears the end time and its offset. Turning it off sets the end to the current
     * instant with the device's current offset, not to the start of a day as the picker does, and
     * the duration is recomputed only after the event has changed.
     */
    fun setOngoing(isOngoing: Boolean) {
        if (isOngoing) {
            healthEvent?.endTime = null
            healthEvent?.endTimeZone = 0
            _state.update { it.copy(endDate = null, duration = getDurationText()) }
        } else {
            val endDate = Date()
            healthEvent?.endTime = endDate
            healthEvent?.endTimeZone = DateUtils2.getCurrentTimeZoneOffset()
            _state.update { it.copy(endDate = endDate, duration = getDurationText()) }
        }
    }

    /**
     * Both branches cut the chosen day back to its start with toStartOfDay before storing it, so
     * picked times carry no time of day. The timezone offsets are not touched here.
     */
    fun onDatePicked(type: DatePickerType, calendar: Calendar) {
        when (type) {
            DatePickerType.START -> {
                val selectedDate = calendar.toStartOfDay().time
                healthEvent?.startTime = selectedDate
                _state.update {
                    it.copy(
                        startDate = selectedDate,
                        duration = getDurationText()
                    )
                }
            }

            DatePickerType.END -> {
                val selectedDate = calendar.toStartOfDay().time
                healthEvent?.endTime = selectedDate
                _state.update {
                    it.copy(
                        endDate = selectedDate,
                        duration = getDurationText()
                    )
                }
            }
        }
    }

    /**
     * Checks run in order: an empty title first shows the label-based message, then the event's
     * own validate result is translated and shown. Only a valid event reaches the service, and
     * early returns still run the finally block that clears progress.
     */
    fun onConfirmClicked() = launch(Dispatchers.IO) {
        try {
            // A null event, which means init has not finished or has failed, throws here and is
            // reported as the generic error.
            val event = requireNotNull(healthEvent)

            if (event.title.isNullOrEmpty()) {
                val message = String.format(
                    context.getString(
                        R.string.titleRequiredMessage
                    ), getLabelFor(event.healthEventType)
                )
                eventChannel.send(UiEvent.ShowMessage(message))
                return@launch
            }
            val validationResult = event.validate()
            if (!validationResult.isValid) {
                val message = TranslationUtils.getTranslatedTextForHealthEvent(validationResult)
                eventChannel.send(UiEvent.ShowMessage(message))
                return@launch
            }

            _state.update { it.copy(isProgress = true) }
            Analytics.sendEventToAnalytics(context, "record-health-event-click-confirm")
            val result = migraineService.recordHealthEvent(event)

            // Only a valid service result closes the screen; an invalid one is translated and the
            // screen stays open for correction.
            if (result.isValid) {
                eventChannel.send(UiEvent.ShowMessage(context.getString(R.string.healthEventSavedMessage), finishScreen = true))
            } else {
                val message = TranslationUtils.getTranslatedTextForHealthEvent(result)
                eventChannel.send(UiEvent.ShowMessage(message))
            }
        } catch (e: Exception) {
            MainApplication.logError(this::class.java.simpleName, e)
            eventChannel.send(UiEvent.ShowMessage(context.getString(R.string.genericErrorMessage)))
        } finally {
            _state.update { it.copy(isProgress = false) }
        }
    }

    /**
     * Passes the held event straight to the service. On success the message finishes the screen;
     * on failure the screen stays open with a generic error.
     */
    fun onDeleteClicked() = launch(Dispatchers.IO) {
        try {
            _state.update { it.copy(isProgress = true) }
            Analytics.sendEventToAnalytics(context, "record-health-event-click-delete")
            migraineService.deleteHealthEvent(healthEvent)
            eventChannel.send(UiEvent.ShowMessage(context.getString(R.string.healthEventDeletedMessage), finishScreen = true))
        } catch (e: Exception) {
            MainApplication.logError(this::class.java.simpleName, e)
            eventChannel.send(UiEvent.ShowMessage(context.getString(R.string.genericErrorMessage)))
        } finally {
            _state.update { it.copy(isProgress = false) }
        }
    }

    /**
     * A new event starts at the start of today with the current timezone offset, has no end and is
     * tagged SourceType.MB. Only periods get a default title; other types start with null, so the
     * title-required check in onConfirmClicked applies until the user enters one. lastModifiedTime
     * is set to the same Date object as creationTime.
     */
    private fun createEvent(eventType: HealthEventType): HealthEvent {
        val event = HealthEvent(eventType).apply {
            creationTime = Date()
            lastModifiedTime = creationTime
            userId = migraineService.getUserId()
            startTime = Calendar.getInstance().toStartOfDay().time
            timeZone = DateUtils2.getCurrentTimeZoneOffset()
            endTime = null
            endTimeZone = 0
            sourceType = SourceType.MB
            title = if (eventType == HealthEventType.PERIOD) context.getString(R.string.periodDefaultTitle) else null
        }
        return event
    }

    /**
     * Immutable snapshot that the view renders; the defaults describe the empty screen before init
     * completes.
     */
    data class State(
        val isProgress: Boolean = false,
        val title: String? = null,
        val startDate: Date = Date(),
        val endDate: Date? = null,
        val ongoingSwitchHint: String? = null,
        val notes: String? = null,
        val sourceTypeState: SourceTypeState = SourceTypeState(),
        val summaryState: SummaryState = SummaryState(),
        val treatmentState: TreatmentState = TreatmentState(),
        val isDeleteButtonVisible: Boolean = false,
        val duration: String? = null
    ) {
        /**
         * True while the event is ongoing, either after setOngoing(true) or when a loaded event
         * has no end.
         */
        val hasNoEndDate: Boolean
            get() = endDate == null
    }

    data class TreatmentState(
        val isVisible: Boolean = false,
        val name: String? = null,
        val strength: String? = null,
        val unit: String? = null
    )

    data class SummaryState(
        val isVisible: Boolean = false,
        val label: String? = null,
        val text: String? = null,
        val hint: String? = null
    )

    data class SourceTypeState(
        val text: String? = null,
        val icon: Drawable? = null
    ) {
        /**
         * Both the text and the icon must be present for the source row to count as complete.
         */
        val isComplete: Boolean
            get() = text != null && icon != null
    }


    /**
     * One-shot commands sent through the events channel instead of State, so they are not replayed
     * to new collectors of state.
     */
    sealed interface UiEvent {
        /**
         * finishScreen set to true means the view closes after showing the message.
         */
        data class ShowMessage(val message: String, val finishScreen: Boolean = false) : UiEvent
        /**
         * maxDate is in epoch milliseconds, or null for no upper limit.
         */
        data class ShowDatePicker(val type: DatePickerType, val calendar: Calendar, val maxDate: Long?) : UiEvent
    }

    /**
     * Tells onDatePicked which event time the chosen date applies to.
     */
    enum class DatePickerType {
        START,
        END
    }
}
