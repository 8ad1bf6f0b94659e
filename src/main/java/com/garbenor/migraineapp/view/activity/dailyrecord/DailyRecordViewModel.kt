/*
 * Backs a screen that records a new sleep period or edits an existing one, holding the edited
 * SleepEvent in selectedEvent and publishing it as State, HeaderState and RangeSliderState flows.
 * init reads the launching Intent, then prepareEvent either loads the event by id or builds one
 * from the user's sleep habit, and finally updateSliderState fetches neighbouring sleeps in a
 * 24-hour window and flags overlaps. Picker and slider handlers mutate selectedEvent in place and
 * republish state, while confirm and delete call MigraineService on Dispatchers.IO and report
 * through a buffered channel of one-shot UiEvents. Handlers that use selectedEvent do nothing to
 * it until init has set it.
 */
package com.garbenor.migraineapp.view.activity.dailyrecord

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.VibrationEffect
import analytics.Analytics
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import resources.R
import com.garbenor.android.common.DeviceInfo
import com.garbenor.android.common.Messages
import com.garbenor.android.common.dao.NotPersistedException
import com.garbenor.migraineapp.controller.MainApplication
import com.garbenor.migraineapp.util.extensions.asString
import com.garbenor.migraineapp.util.extensions.getSerializableExtraCompat
import com.garbenor.migraineapp.util.extensions.isToday
import com.garbenor.migraineapp.util.extensions.vibrate
import com.garbenor.service.migraine.MigraineService
import com.garbenor.service.migraine.impl.TranslationUtils
import java.time.Duration
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import services.common.ValidatedEntity
import services.event.SourceType
import services.sleep.ConfirmationType
import services.sleep.SleepEvent
import services.sleep.SleepHabit

class DailyRecordViewModel(
    private val context: Context,
    private val migraineService: MigraineService,
) : ViewModel() {

    /**
     * One-shot signals delivered through eventChannel, as opposed to the persistent state flows.
     */
    sealed interface UiEvent {
        object CloseScreen : UiEvent

        data class ShowOverlappingSnackBar(val sleepEvent: SleepEvent, val message: String) :
            UiEvent

        /**
         * Sent when the event id from the Intent does not resolve, or when a save fails with
         * NotPersistedException and the event is then no longer found.
         */
        object EventNotFound : UiEvent

        data class ShowToast(val message: String) : UiEvent
    }

    /**
     * Only prepareEvent sets this visible, and only for a new record whose date is today or
     * absent.
     */
    data class HeaderState(
        val isVisible: Boolean = false,
    )

    enum class ErrorType {
        NONE,
        NEGATIVE_DURATION,
        DURATION_TOO_LONG,
        OVERLAP,
    }

    data class State(
        val title: String? = null,
        val morningNote: String? = null,
        val yesterdayNote: String? = null,
        val sleepTime: Calendar? = null,
        val awakeTime: Calendar? = null,
        val isDeleteButtonVisible: Boolean = false,
        val isProgress: Boolean = false,
        val isSleepTimeOverlap: Boolean = false,
        val isAwakeTimeOverlap: Boolean = false,
        val isValidRange: Boolean = true,
        val source: String? = null,
    ) {
        /**
         * The order of branches sets priority: a negative duration wins over one that is too long,
         * which wins over an overlap, and a missing time gives NONE. Sleep 23:00 and awake 22:00
         * on the same day gives NEGATIVE_DURATION even if an overlap flag is set.
         */
        fun getErrorType(): ErrorType = when {
            sleepTime == null || awakeTime == null        -> ErrorType.NONE
            isNegativeDuration()                          -> ErrorType.NEGATIVE_DURATION
            isDurationTooLong()                           -> ErrorType.DURATION_TOO_LONG
            isSleepTimeOverlap || isAwakeTimeOverlap      -> ErrorType.OVERLAP
            else                                          -> ErrorType.NONE
        }

        /**
         * Hours carry the sign and minutes are made non-negative with abs. Sleep 23:30 to awake
         * 07:15 next day is 465 minutes, giving (7, 45); a span of minus 90 minutes gives toHours
         * -1 and -90 % 60 = -30, so (-1, 30). Either time missing gives (0, 0).
         */
        fun getDuration(): Pair<Long, Long> {
            return sleepTime?.let { sleep ->
                awakeTime?.let { awake ->
                    val duration = Duration.between(sleep.toInstant(), awake.toInstant())
                    val hours = duration.toHours()
                    val minutes = duration.toMinutes() % 60
                    Pair(hours, abs(minutes))
                }
            } ?: Pair(0L, 0L)
        }

        fun isNegativeDuration(): Boolean {
            // Calendar.after returns false for a null argument, so a missing awake time counts as
            // not negative.
            return sleepTime?.after(awakeTime) == true
        }

        fun isDurationTooLong(): Boolean {
            return sleepTime?.let { sleep ->
                awakeTime?.let { awake ->
                    val duration = Duration.between(sleep.toInstant(), awake.toInstant()).toMinutes()
                    // 1440 minutes is 24 hours; a span of exactly 1440 minutes is not counted as
                    // too long here.
                    duration > 1440
                }
            } ?: false
        }

        /**
         * True when the sleep start is at most 24 hours before now; a start in the future gives a
         * negative duration and so also returns true.
         */
        fun isSleepWithinLastDay(): Boolean {
            val sleepCalendar = sleepTime ?: return false
            val currentCalendar = Calendar.getInstance()
            val duration = Duration.between(sleepCalendar.toInstant(), currentCalendar.toInstant())
            return duration.toMinutes() <= 1440
        }
    }

    /**
     * Intervals and slider values are epoch milliseconds; the defaults keep start and end distinct
     * before any data is loaded. Converting current epoch millis to Float keeps 24 significant
     * bits, so slider values move in steps of 131072 ms.
     */
    data class RangeSliderState(
        val startInterval: Long = 0L,
        val endInterval: Long = 1L,
        val rangeSliderValues: List<Float> = listOf(0f, 0f),
        val overlappingValues: List<Pair<Calendar?, Calendar?>> = emptyList(),
    )

    /**
     * When true, prepareEvent skips the overlap snack bar for a loaded event.
     */
    private var overlapAllowed: Boolean = false
    private val headerStateFlow = MutableStateFlow(HeaderState())
    private val rangeSliderStateFlow = MutableStateFlow(RangeSliderState())
    private val screenStateFlow = MutableStateFlow(State())
    /**
     * Buffered, so events sent in quick succession, such as a ShowToast followed at once by
     * CloseScreen, all reach the collector in order.
     */
    private val eventChannel = Channel<UiEvent>(Channel.BUFFERED)
    /**
     * Shared by the main-thread handlers and the IO coroutines, and mutated in place rather than
     * replaced, except by prepareEvent.
     */
    private var selectedEvent: SleepEvent? = null

    /**
     * A channel, not a flow, so each event is received once by one collector.
     */
    val eventChannelReceive: ReceiveChannel<UiEvent>
        get() = eventChannel

    val headerState: StateFlow<HeaderState>
        get() = headerStateFlow.asStateFlow()

    val rangeSliderStateReceive: StateFlow<RangeSliderState>
        get() = rangeSliderStateFlow.asStateFlow()

    val screenState: StateFlow<State>
        get() = screenStateFlow.asStateFlow()

    /**
     * Sets the title first, dismisses any notification that opened the screen, then loads or
     * creates the event in the same coroutine.
     */
    fun init(intent: Intent) = viewModelScope.launch(Dispatchers.IO) {
        val eventClientId: String? = intent.getStringExtra("SLEEP_EVENT")
        val selectBundleSleepDate =
            intent.getSerializableExtraCompat<Calendar>("BUNDLE_SLEEP_DATE", Calendar::class.java)
        // A non-empty client id means edit mode, which also shows the delete button.
        if (eventClientId.isNullOrEmpty().not()) {
            screenStateFlow.update {
                it.copy(
                    title = context.getString(R.string.titleEditSleep),
                    isDeleteButtonVisible = true,
                )
            }
        } else {
            screenStateFlow.update {
                it.copy(title = context.getString(R.string.titleRecordSleep))
            }
        }

        if (intent.hasExtra("NID")) {
            // The default 0 is never used, as the extra is known to be present.
            val notificationId = intent.getIntExtra("NID", 0)
            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
            notificationManager?.cancel(notificationId)
        }
        if (intent.hasExtra("analytics_label")) {
            val label = intent.getStringExtra("analytics_label")
            if (!label.isNullOrEmpty()) {
                Analytics.sendEventToAnalytics(context, label)
            }
        }
        prepareEvent(eventClientId, selectBundleSleepDate)
    }

    fun onConfirmClick() = viewModelScope.launch(Dispatchers.IO) {
        Analytics.sendEventToAnalytics(context, "record-sleep-click-confirm")
        try {
            updateState(true)
            // An event that is already confirmed keeps its existing confirmation type; only
            // unconfirmed ones are set to NORMAL.
            if (selectedEvent?.isConfirmed != true) {
                selectedEvent?.isConfirmed = true
                selectedEvent?.setConfirmationType(ConfirmationType.NORMAL)
            }
            val createdEntity = migraineService.recordSleepEvent(selectedEvent)
            // Validation failures come back as an invalid entity instead of an exception and are
            // shown without closing the screen.
            if (!createdEntity.isValid) {
                sendValidationMessage(createdEntity)
            } else {
                eventChannel.send(
                    UiEvent.ShowToast(context.getString(R.string.messageSleepRecorded))
                )
                // The toast and the close are queued in that order, with the notification
                // cancelled in between.
                cancelNotification()
                eventChannel.send(UiEvent.CloseScreen)
            }
        } catch (th: Exception) {
            MainApplication.logException(DailyRecordViewModel::class.java.simpleName, th)
            // A save that could not be persisted may mean the event was deleted elsewhere, so
            // existence is checked, and no error toast is shown in this branch.
            if (th is NotPersistedException) {
                checkEventExist(selectedEvent?.clientId)
            } else {
                eventChannel.send(UiEvent.ShowToast(context.getString(R.string.messageError)))
            }
        } finally {
            // Clears the progress flag on every path, and republishes notes and times from
            // selectedEvent.
            updateState(false)
        }
    }

    fun onConfirmDeleteClick() = viewModelScope.launch(Dispatchers.IO) {
        Analytics.sendEventToAnalytics(context, "record-sleep-confirm-delete")
        try {
            updateState(true)
            // On success the screen closes the same way as after a confirm; any failure only shows
            // the generic error toast.
            migraineService.deleteSleepEvent(selectedEvent)
            eventChannel.send(
                UiEvent.ShowToast(context.getString(R.string.messageSleepDeleted))
            )
            cancelNotification()
            eventChannel.send(UiEvent.CloseScreen)
        } catch (th: Exception) {
            MainApplication.logException(DailyRecordViewModel::class.java.simpleName, th)
            eventChannel.send(UiEvent.ShowToast(context.getString(R.string.messageError)))
        } finally {
            updateState(false)
        }
    }

    /**
     * Stores the new time with the UTC offset valid at that instant, so a date across a
     * daylight-saving change gets its own offset. The slider is refreshed only for a valid period,
     * but isValidRange is written every time.
     */
    fun onDateTimeChanged(calendar: Calendar, dateTimeType: DateTimeType) {
        when (dateTimeType) {
            DateTimeType.AWAKE -> {
                selectedEvent?.endTime = calendar.time
                selectedEvent?.endTimeZone =
                    TimeZone.getDefault().getOffset(calendar.timeInMillis)
            }

            DateTimeType.SLEEP -> {
                selectedEvent?.startTime = calendar.time
                selectedEvent?.timeZone = TimeZone.getDefault().getOffset(calendar.timeInMillis)
            }
        }

        updateState()

        // Read back through the event's time-zone calendars, so validation sees the same values
        // that updateState published.
        val sleepTime = selectedEvent?.eventStartTimeZoneCalendar?.time
        val awakeTime = selectedEvent?.eventEndTimeZoneCalendar?.time
        val isValid = isValidSleepPeriod(sleepTime, awakeTime)
        if (isValid) {
            // Launches a coroutine, so the isValidRange update below can reach the UI before the
            // slider and overlap flags do.
            updateSliderState()
        }
        screenStateFlow.update { it.copy(isValidRange = isValid) }
    }

    fun onAwakeNowClick() {
        onDateTimeChanged(Calendar.getInstance(), DateTimeType.AWAKE)
    }

    /**
     * Slider values are epoch millis as floats; both thumbs are applied together, and a list with
     * fewer than two items throws and is only logged.
     */
    fun onRangeSliderChanged(rangeSliderValues: List<Float>) {
        try {
            val start = Calendar.getInstance()
            start.timeInMillis = rangeSliderValues[0].toLong()

            val end = Calendar.getInstance()
            end.timeInMillis = rangeSliderValues[1].toLong()

            // Must run before the event is overwritten below, because it compares the event's
            // previous times with the new ones.
            checkAndVibrateOnHourChange(
                selectedEvent?.eventStartTimeZoneCalendar,
                start,
                selectedEvent?.eventEndTimeZoneCalendar,
                end,
            )

            selectedEvent?.startTime = start.time
            selectedEvent?.timeZone = TimeZone.getDefault().getOffset(start.timeInMillis)
            selectedEvent?.endTime = end.time
            selectedEvent?.endTimeZone = TimeZone.getDefault().getOffset(end.timeInMillis)

            updateState()

            // Checks against the neighbours cached by the last updateSliderState, so dragging does
            // not query the service.
            val overlapResult = TimeRangeOverlapChecker.findOverlaps(
                start,
                end,
                // Ranges missing an end cannot overlap and are left out.
                rangeSliderStateFlow.value.overlappingValues.mapNotNull { (from, to) ->
                    if (from != null && to != null) from to to else null
                },
            )
            // Runs before the screen state update because it needs the previous overlap flags.
            vibrateOnOverlapChange(
                oldValues = Pair(
                    screenStateFlow.value.isSleepTimeOverlap,
                    screenStateFlow.value.isAwakeTimeOverlap,
                ),
                newValues = Pair(overlapResult.first, overlapResult.second),
            )

            screenStateFlow.update {
                it.copy(
                    morningNote = selectedEvent?.afterNote,
                    yesterdayNote = selectedEvent?.beforeNote,
                    sleepTime = selectedEvent?.eventStartTimeZoneCalendar,
                    awakeTime = selectedEvent?.eventEndTimeZoneCalendar,
                    isSleepTimeOverlap = overlapResult.first,
                    isAwakeTimeOverlap = overlapResult.second,
                )
            }
        } catch (th: Exception) {
            MainApplication.logException(this::class.java.simpleName, th)
        }
    }

    fun onBeforeNoteChanged(note: String) {
        selectedEvent?.beforeNote = note
    }

    fun onAfterNoteChanged(note: String) {
        selectedEvent?.afterNote = note
    }

    /**
     * Sets selectedEvent either from storage or from the sleep habit; when the id is not found,
     * selectedEvent keeps its previous value.
     */
    private suspend fun prepareEvent(eventClientId: String?, sleepDate: Calendar?) {
        try {
            updateState(true)

            try {
                if (!eventClientId.isNullOrEmpty()) {
                    val sleepEventInDB = migraineService.findSleepEvent(eventClientId)
                    if (sleepEventInDB == null) {
                        eventChannel.send(UiEvent.EventNotFound)
                    } else {
                        val overlappedEvents = migraineService.findSleepInPeriod(
                            sleepEventInDB.startTime,
                            sleepEventInDB.endTime,
                        )

                        // The event itself is part of the result, so more than one means an overlap
                        if (overlappedEvents.size > 1 && !overlapAllowed) {
                            val message =
                                Messages.getString("Migraineapp.event.sleep.error.durationOverlap")
                            eventChannel.send(
                                UiEvent.ShowOverlappingSnackBar(
                                    sleepEventInDB,
                                    message
                                )
                            )
                        }

                        selectedEvent = sleepEventInDB
                    }
                } else {
                    // The header appears only on this new-record path, for today or when no date
                    // was passed.
                    if (sleepDate == null || sleepDate.time.isToday()) {
                        headerStateFlow.update { it.copy(isVisible = true) }
                    }
                    val deviceId = DeviceInfo.getDeviceInfoFetcher(context).getDeviceId()
                    val userId = migraineService.getUserId()
                    val sleepHabit = migraineService.findSleepHabit()
                    selectedEvent = createSleepEvent(deviceId, userId, sleepHabit, sleepDate)
                }
            } catch (th: Exception) {
                MainApplication.logException(this::class.java.simpleName, th)
                eventChannel.send(UiEvent.ShowToast(context.getString(R.string.messageError)))
            }
        } finally {
            // Runs even after a failure or a missing event, in which case the slider falls back to
            // the current time.
            updateState(false)
            updateSliderState()
        }
    }

    /**
     * Gives a short tick whenever the hour of day of either thumb changes, such as start moving
     * from 22:59 to 23:00. Nothing happens if the event had no previous times. The predefined tick
     * needs API 29; older devices get a 10 ms one-shot.
     */
    private fun checkAndVibrateOnHourChange(
        oldStart: Calendar?, newStart: Calendar,
        oldEnd: Calendar?, newEnd: Calendar,
    ) {
        if (oldStart != null && oldEnd != null) {
            val oldStartHour = oldStart.get(Calendar.HOUR_OF_DAY)
            val newStartHour = newStart.get(Calendar.HOUR_OF_DAY)
            val oldEndHour = oldEnd.get(Calendar.HOUR_OF_DAY)
            val newEndHour = newEnd.get(Calendar.HOUR_OF_DAY)

            if (oldStartHour != newStartHour || oldEndHour != newEndHour) {
                val vibrationEffect = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    VibrationEffect.createPredefined(VibrationEffect.EFFECT_TICK)
                } else {
                    VibrationEffect.createOneShot(10, VibrationEffect.DEFAULT_AMPLITUDE)
                }
                context.vibrate(vibrationEffect)
            }
        }
    }

    /**
     * Vibrates only when going from no overlap at all to some overlap. (false, false) to (true,
     * false) vibrates, while (true, false) to (true, true) does not, because one flag was already
     * set.
     */
    private fun vibrateOnOverlapChange(
        oldValues: Pair<Boolean, Boolean>,
        newValues: Pair<Boolean, Boolean>,
    ) {
        if ((newValues.first && !oldValues.first && !oldValues.second) ||
            (newValues.second && !oldValues.second && !oldValues.first)
        ) {
            val vibrationEffect =
                VibrationEffect.createOneShot(200, 50)
            context.vibrate(vibrationEffect)
        }
    }

    /**
     * Uses selectedEvent.hashCode() as the notification id; Kotlin's hashCode on a null receiver
     * returns 0.
     */
    private fun cancelNotification() {
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
        notificationManager?.cancel(selectedEvent.hashCode())
    }

    /**
     * Keeps the habit's sleep time of day, moves it onto the selected date when one is given, and
     * sets the end so the habit's length is kept. A habit from 23:00 to 07:00 the next day with
     * date 5 gives 23:00 on day 5 to 07:00 on day 6.
     */
    private fun createSleepEvent(
        deviceId: String,
        userId: Long,
        sleepHabit: SleepHabit,
        selectedDate: Calendar?,
    ): SleepEvent {
        val sleepTime = sleepHabit.sleepTimeCalendar
        val awakeTime = sleepHabit.awakeTimeCalendar
        // Taken before the date fields are changed, so moving the start to another day does not
        // alter the length.
        val sleepDuration = awakeTime.time.time - sleepTime.time.time
        selectedDate?.let {
            sleepTime[Calendar.YEAR] = it[Calendar.YEAR]
            sleepTime[Calendar.MONTH] = it[Calendar.MONTH]
            sleepTime[Calendar.DAY_OF_MONTH] = it[Calendar.DAY_OF_MONTH]
        }
        val eventEndTime = sleepTime.time.time + sleepDuration
        return SleepEvent().apply {
            this.deviceId = deviceId
            this.userId = userId
            creationTime = Date()
            lastModifiedTime = creationTime
            startTime = sleepTime.time
            // Each end gets the offset valid at its own instant.
            timeZone = TimeZone.getDefault().getOffset(sleepTime.timeInMillis)
            endTime = Date(eventEndTime)
            endTimeZone = TimeZone.getDefault().getOffset(eventEndTime)
            isConfirmed = false
            isAutoDetected = false
            isTimeCorrected = false
            sourceType = SourceType.MB
        }
    }

    /**
     * Needs both times, a start not after the end, and a span under 24 hours; equal times are
     * valid.
     */
    private fun isValidSleepPeriod(sleepTime: Date?, wakeTime: Date?): Boolean {
        if (sleepTime == null || wakeTime == null) {
            return false
        }
        if (sleepTime.after(wakeTime)) return false
        return isWithinOneDay(sleepTime, wakeTime)
    }

    private fun isWithinOneDay(sleepTime: Date, wakeTime: Date): Boolean {
        val duration = java.time.Duration.between(sleepTime.toInstant(), wakeTime.toInstant())
        // Strictly less than 1440 minutes, so exactly 24 hours fails here.
        return duration.toMinutes() < 1440
    }

    /**
     * An overlap error goes to a snack bar that carries the rejected entity; any other validation
     * error becomes a toast with the same translated text.
     */
    private suspend fun sendValidationMessage(entity: ValidatedEntity<SleepEvent>) {
        val validationMessage = TranslationUtils.getTranslatedTextForSleep(entity)
        val errorMessages = entity.allErrorMessages
        if (errorMessages.contains("error.durationOverlap")) {
            eventChannel.send(
                UiEvent.ShowOverlappingSnackBar(
                    entity.entity,
                    validationMessage
                )
            )
        } else {
            eventChannel.send(UiEvent.ShowToast(validationMessage))
        }
    }

    /**
     * Runs in its own coroutine, so it is not awaited by the caller's finally block.
     */
    private fun checkEventExist(eventId: String?) {
        if (!eventId.isNullOrEmpty()) {
            viewModelScope.launch(Dispatchers.IO) {
                val sleepEventInDB = migraineService.findSleepEvent(eventId)
                if (sleepEventInDB == null) {
                    Analytics.sendEventToAnalytics(
                        context,
                        "record-sleep-confirm-deleted-event"
                    )
                    eventChannel.send(UiEvent.EventNotFound)
                }
            }
        }
    }

    /**
     * Centres a 24-hour window on the midpoint of the sleep. Sleep 23:00 to wake 07:00 has
     * midpoint 03:00, so the window runs from 15:00 the day before to 15:00. A missing time falls
     * back to now.
     */
    private fun updateSliderState(): Job = viewModelScope.launch(Dispatchers.IO) {
        val sleepTime =
            selectedEvent?.eventStartTimeZoneCalendar ?: Calendar.getInstance()
        val wakeTime = selectedEvent?.eventEndTimeZoneCalendar ?: Calendar.getInstance()

        val middleTimeMillis =
            (sleepTime.toInstant().toEpochMilli() + wakeTime.toInstant().toEpochMilli()) / 2

        val startInterval = Calendar.getInstance().apply {
            timeInMillis = middleTimeMillis
            add(Calendar.HOUR_OF_DAY, -12)
        }

        val endInterval = Calendar.getInstance().apply {
            timeInMillis = middleTimeMillis
            add(Calendar.HOUR_OF_DAY, 12)
        }

        // The edited event is removed by client id so it is not reported as overlapping itself.
        val overlappingEvents = migraineService
            .findSleepInPeriod(startInterval.time, endInterval.time)
            .filter { it.clientId != selectedEvent?.clientId }
            .map { Pair(it.eventStartTimeZoneCalendar, it.eventEndTimeZoneCalendar) }

        val overlappingResult = TimeRangeOverlapChecker.findOverlaps(
            sleepTime,
            wakeTime,
            overlappingEvents,
        )
        vibrateOnOverlapChange(
            oldValues = Pair(
                screenStateFlow.value.isSleepTimeOverlap,
                screenStateFlow.value.isAwakeTimeOverlap,
            ),
            newValues = Pair(overlappingResult.first, overlappingResult.second),
        )

        screenStateFlow.update {
            it.copy(
                isSleepTimeOverlap = overlappingResult.first,
                isAwakeTimeOverlap = overlappingResult.second,
            )
        }

        // overlappingValues is the cache that onRangeSliderChanged reads between refreshes.
        rangeSliderStateFlow.update {
            it.copy(
                startInterval = startInterval.timeInMillis,
                endInterval = endInterval.timeInMillis,
                rangeSliderValues = listOf(
                    sleepTime.timeInMillis.toFloat(),
                    wakeTime.timeInMillis.toFloat(),
                ),
                overlappingValues = overlappingEvents,
            )
        }
    }

    /**
     * Passing null keeps the current progress flag, so plain refreshes do not end a running
     * operation's progress display.
     */
    private fun updateState(isProgress: Boolean? = null) {
        screenStateFlow.update {
            it.copy(
                morningNote = selectedEvent?.afterNote,
                yesterdayNote = selectedEvent?.beforeNote,
                sleepTime = selectedEvent?.eventStartTimeZoneCalendar,
                awakeTime = selectedEvent?.eventEndTimeZoneCalendar,
                isProgress = isProgress ?: it.isProgress,
                source = selectedEvent?.sourceType.asString(context),
            )
        }
    }

    /**
     * Selects which end of the sleep period onDateTimeChanged updates.
     */
    enum class DateTimeType {
        AWAKE,
        SLEEP,
    }
}
