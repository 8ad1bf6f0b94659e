/*
 * Records a new sleep event or edits an existing one through date and time text views for falling
 * asleep and waking, a computed duration, two notes, and toolbar confirm and delete actions.
 * onCreate reads the intent extras, inflates the layout and wires views and listeners. onResume
 * then loads the event by id, or builds one from the sleep habit, until populateViews writes it
 * into the views and sets isBound. From then on the view text is the working state: pickers and
 * the awake-now button rewrite it, and the duration is re-parsed from it. saveEventFromViews
 * copies the text back into the event before confirming or saving instance state, and the service
 * calls run on MigraineService.EXECUTOR.
 */
package com.garbenor.migraineapp.view.activity

import res.R
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Dialog
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.ActionBar
import com.amazonaws.mobileconnectors.pinpoint.internal.core.util.StringUtil
import com.garbenor.android.common.NetworkUtils
import com.garbenor.android.common.dao.NotPersistedException
import com.garbenor.migraineapp.controller.MainApplication
import com.garbenor.migraineapp.tracking.AnalyticsTracker
import com.garbenor.migraineapp.util.AsapFont
import com.garbenor.migraineapp.util.DialogHelper
import com.garbenor.migraineapp.util.KeyboardUtils
import com.garbenor.migraineapp.util.ServerConfigManager
import com.garbenor.migraineapp.util.SnackbarUtil
import com.garbenor.migraineapp.view.activity.main.MainScreenHelper
import com.garbenor.migraineapp.view.util.ProgressAsyncTask
import com.garbenor.service.migraine.Messages
import com.garbenor.service.migraine.MigraineService
import com.garbenor.service.migraine.MigraineServiceFactory
import com.garbenor.service.migraine.impl.TranslationUtils
import toast.ToastUtils
import services.common.Tuple
import services.common.ValidatedEntity
import services.event.Event
import services.sleep.ConfirmationType
import services.sleep.SleepEvent
import dialog.OnDateSetListener
import dialog.OnDialogButtonListener
import dialog.OnTimeSetListener
import utils.StringUtils
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

class SleepEventRecordActivity : BaseActivity(), View.OnClickListener {
    /**
     * Null until loadOrCreateEvent or onRestoreInstanceState assigns it. Most handlers dereference
     * it with !!, so they assume loading has finished.
     */
    internal var sleepEvent: SleepEvent? = null
    /**
     * Becomes true only at the end of populateViews. It stops onResume from reloading over the
     * user's edits, and it makes onSaveInstanceState store the whole event instead of just the id.
     */
    private var isBound = false
    private var rootView: View? = null
    private var sleepDateView: TextView? = null
    private var sleepTimeView: TextView? = null
    private var awakeDateView: TextView? = null
    private var awakeTimeView: TextView? = null
    private var awakeNowButton: ImageButton? = null
    private var durationView: TextView? = null
    private var sourceView: TextView? = null
    private var confirmButton: TextView? = null
    private var afterNoteEdit: EditText? = null
    private var beforeNoteEdit: EditText? = null
    private var afterNotePanel: TextView? = null
    private var afterNoteToggle: ImageButton? = null
    private var beforeNotePanel: TextView? = null
    private var beforeNoteToggle: ImageButton? = null

    /**
     * Both colours are read from resources in bindViews and passed to showDuration, which picks
     * one depending on whether the duration is in range.
     */
    internal var normalColor: Int = 0
    internal var warningColor: Int = 0
    /**
     * Holds the delete dialog, so showDeleteDialog can refuse to open a second one and onPause can
     * dismiss it.
     */
    private var alertDialog: Dialog? = null
    private var dialogTitle: String? = null
    private var emptyNoteHint: String = ""
    /**
     * Comes from the "SLEEP_EVENT" extra or from saved state. When it is non-empty the screen is
     * in edit mode: the event is loaded by this id, delete is offered and the edit title is shown.
     */
    private var sleepEventId: String? = null

    /**
     * Assigned in bindViews and used synchronously by loadOrCreateEvent to read the sleep habit,
     * so bindViews must run first.
     */
    private var migraineService: MigraineService? = null
    /**
     * Read only when there is no event id. For a new event, its year, month and day replace the
     * habit's date and keep the habit's time of day.
     */
    private var bundleSleepDate: Calendar? = null

    fun getDurationView(): TextView? {
        return durationView
    }

    /**
     * Uses the event's hashCode() as the notification id, or 0 when no event is loaded. This
     * differs from the explicit "NID" id that onCreate cancels.
     */
    private fun cancelNotification() {
        val context = MainApplication.getAppContext()
        val notificationManager = context?.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
        notificationManager?.cancel(if ((sleepEvent != null)) sleepEvent!!.hashCode() else 0)
    }

    override fun onBackPressed() {
        // When this activity is the only one in its task, the main screen is started before
        // finishing, so going back leads there instead of closing the task.
        if(isTaskRoot){
            launchActivity(MainScreenHelper.createStartIntent(this))
        }
        super.onBackPressed()
    }

    /**
     * Both rows use the same dateText and timeText ids, so the tapped row is found from the view's
     * grandparent id. If the layout nesting changes, neither branch matches, calendar stays null
     * and the picker's c!! throws.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.toolbarCancel -> onBackPressed()
            R.id.toolbarDeleteIcon, R.id.toolbarDelete -> showDeleteDialog()
            R.id.dateText -> {
                //sleepDateView, awakeDateView
                var calendar: Calendar? = null
                // The shown text is parsed so the picker opens at the displayed value. If parsing
                // fails, it falls back to the event's start or end calendar.
                if (((view.parent as View).parent as View).id == R.id.sleepRow) {
                    AnalyticsTracker.sendEventToAnalytics(this,
                            "record-sleep-click-sleep-date")
                    calendar = parseCalendarFromViews(sleepDateView!!, sleepTimeView!!,
                            sleepEvent!!.eventStartTimeZoneCalendar)

                }
                if (((view.parent as View).parent as View).id == R.id.awakeRow) {
                    AnalyticsTracker.sendEventToAnalytics(this,
                            "record-sleep-click-awake-date")
                    calendar = parseCalendarFromViews(awakeDateView!!, awakeTimeView!!,
                            sleepEvent!!.eventEndTimeZoneCalendar)
                }
                // The picker writes its result back into the tapped view itself, not into the
                // event.
                showDatePicker(view as TextView, deviceLongDateFormat, calendar)
            }
            R.id.timeText -> {
                //sleepTimeView, awakeTimeView
                var calendar: Calendar? = null
                if (((view.parent as View).parent as View).id == R.id.sleepRow) {
                    AnalyticsTracker.sendEventToAnalytics(this,
                            "record-sleep-click-sleep-time")
                    calendar = parseCalendarFromViews(sleepDateView!!, sleepTimeView!!,
                            sleepEvent!!.eventStartTimeZoneCalendar)

                }
                if (((view.parent as View).parent as View).id == R.id.awakeRow) {
                    AnalyticsTracker.sendEventToAnalytics(this,
                            "record-sleep-click-awake-time")
                    calendar = parseCalendarFromViews(awakeDateView!!, awakeTimeView!!,
                            sleepEvent!!.eventEndTimeZoneCalendar)
                }
                showTimePicker(view as TextView, deviceTimeFormat, calendar)
            }
            // Sets the awake date and time text to the current moment in the device zone. The
            // event is not changed until saveEventFromViews runs.
            R.id.awakeNowButton -> {
                //awakeNowButton
                val calendar = Calendar.getInstance()
                calendar.time = Date()
                awakeDateView!!.text = formatTime(calendar, deviceLongDateFormat)
                awakeTimeView!!.text = formatTime(calendar, deviceTimeFormat)
                //recalculate
                val sleepEvent = sleepEvent!!

                updateDurationViews(
                        sleepDateView!!,
                        sleepTimeView!!,
                        awakeDateView!!,
                        awakeTimeView!!,
                        durationView!!,
                        normalColor,
                        warningColor,
                        sleepEvent
                )
            }
            // Focus is dropped from whichever note is being edited and its keyboard is hidden
            // before the view text is copied into the event.
            R.id.confirmButton -> {
                //confirmButton
                if (afterNoteEdit!!.hasFocus()) {
                    KeyboardUtils.hideKeyboard(afterNoteEdit!!, this)
                    afterNoteEdit!!.clearFocus()
                } else if (beforeNoteEdit!!.hasFocus()) {
                    KeyboardUtils.hideKeyboard(beforeNoteEdit!!, this)
                    beforeNoteEdit!!.clearFocus()
                }
                confirmSleepEvent()
            }
            // Both toggles show or hide their read-only panel with a fade and do not touch the
            // note text.
            R.id.afterNoteToggle -> //afterNote
                toggleVisibility(afterNotePanel!!)
            R.id.beforeNoteToggle -> //beforeNote
                toggleVisibility(beforeNotePanel!!)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        sleepEventId = intent.getStringExtra("SLEEP_EVENT")
        // The seed date matters only for a new event, so it is read only when no id was passed.
        if (StringUtils.isNullOrEmpty(sleepEventId)) {
            bundleSleepDate = intent.getSerializableExtra("BUNDLE_SLEEP_DATE") as Calendar?
        }

        if (intent.hasExtra("NID")) {
            // Extras from createStartIntent put NID as an Int. An extra of another type would make
            // this cast throw.
            val notificationId = intent.getSerializableExtra("NID") as Int
            val context = MainApplication.getAppContext()
            val notificationManager = context?.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
            if(notificationManager != null){
                notificationManager.cancel(notificationId)
            }
        }

        // A null or empty label is ignored, which covers the four-argument createStartIntent being
        // called with a null trackingLabel.
        if (intent.hasExtra("analytics_label")) {
            val analyticsCategory = intent.getStringExtra("analytics_label")
            if (!StringUtils.isNullOrEmpty(analyticsCategory)) {
                AnalyticsTracker.sendEventToAnalytics(this@SleepEventRecordActivity,
                        analyticsCategory)
            }
        }

        // The content view must be set before bindViews, setClickListeners and setupToolbar,
        // because all three look views up by id. Loading waits until onResume.
        setContentView(R.layout.activitySleepEventRecord)
        bindViews()
        setClickListeners()
        setupToolbar()
    }

    /**
     * Returns true without adding items. The toolbar actions come from the custom view installed
     * in setupToolbar.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return true
    }

    override fun onPause() {
        super.onPause()
        //hide soft keyboard if is visible
        val keyboardUtils = KeyboardUtils.Companion
        keyboardUtils.hideKeyboard(beforeNoteEdit!!,this)
        keyboardUtils.hideKeyboard(afterNoteEdit!!,this)

        // The delete dialog is dismissed whenever the screen pauses, so it never stays open across
        // a pause.
        if (alertDialog != null && alertDialog!!.isShowing()) {
            alertDialog!!.dismiss()
        }
    }

    /**
     * Android calls this after onCreate and before onResume. If a full event was saved,
     * populateViews sets isBound and onResume skips reloading. Otherwise only the id is restored
     * and onResume loads by it.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        sleepEventId = savedInstanceState.getString("SLEEP_EVENT")
        val sleepEvent = savedInstanceState.getSerializable(
                "SLEEP_EVENT_STATE") as SleepEvent?
        if (sleepEvent != null) {
            this.sleepEvent = sleepEvent
            populateViews(sleepEvent)
        }
    }

    override fun onResume() {
        super.onResume()
        // Loading happens on every resume until an event is bound. An edit-mode load that finished
        // while isVisible was false left isBound false, so it is retried here.
        if (!isBound) {
            loadOrCreateEvent(bundleSleepDate)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // While bound, the views hold the latest edits, so they are copied into the event before
        // the event is serialised. Before binding, only what is needed to load again is kept.
        if (isBound) {
            saveEventFromViews()
            outState.putSerializable("SLEEP_EVENT_STATE", sleepEvent)
        } else {
            outState.putString("SLEEP_EVENT", sleepEventId)
            if (bundleSleepDate != null) {
                outState.putSerializable("BUNDLE_SLEEP_DATE", bundleSleepDate)
            }
        }

        super.onSaveInstanceState(outState)
    }

    /**
     * Parses the start and end text in the event's own time-zone calendars and writes them,
     * together with trimmed notes, into the event.
     */
    private fun saveEventFromViews() {
        val sleepEvent = sleepEvent
        val start = parseDateTime(sleepDateView!!, sleepTimeView!!,
                sleepEvent!!.eventStartTimeZoneCalendar)
        val end = parseDateTime(awakeDateView!!, awakeTimeView!!,
                sleepEvent.eventEndTimeZoneCalendar)

        // Times are compared in whole minutes (ms / 60000), because the views show no seconds. For
        // example, a stored 22:30:15 and a shown 22:30 are the same minute. The flag is set when
        // either end differs and is never cleared here.
        if (start.time / 60000 == sleepEvent.startTime.time / 60000) {
            if (end.time / 60000 != sleepEvent.endTime.time / 60000) {
                this.sleepEvent!!.setTimeCorrected(true)
            }
        } else {
            this.sleepEvent!!.setTimeCorrected(true)
        }
        this.sleepEvent!!.setStartTime(start)
        this.sleepEvent!!.setEndTime(end)

        // Moves i forward over leading characters with codes up to 32 (space and control
        // characters), then moves j back over trailing ones. This is the same as trim { it <= ' '
        // }. For "  ok \n" it gives i=2, j=3 and the result "ok".
        run {
            val afterNote = afterNoteEdit!!.text.toString()
            var i = 0
            var j = afterNote.length - 1
            var started = false
            while (i <= j) {
                val charToCheck = if (!started) afterNote[i] else afterNote[j]
                val whiteSpace = charToCheck.toInt() <= 32
                if (!started) {
                    if (!whiteSpace) {
                        started = true
                    } else {
                        i++
                    }
                } else {
                    if (!whiteSpace) {
                        break
                    } else {
                        j--
                    }
                }
            }
            // Empty or all-blank text ends with i > j, which yields an empty substring. That empty
            // result is stored as null, so blank notes are never saved as whitespace.
            val finalResult = afterNote.subSequence(i, j + 1).toString()
            this.sleepEvent!!.setAfterNote(if (finalResult.isEmpty()) null else finalResult)
        }
        // Trims the before-sleep note with the same rule, and a blank result is also stored as
        // null.
        run {
            val beforeNote = beforeNoteEdit!!.text.toString()
            var i = 0
            var j = beforeNote.length - 1
            var started = false
            while (i <= j) {
                val charToCheck = if (!started) beforeNote[i] else beforeNote[j]
                val whiteSpace = charToCheck.toInt() <= 32
                if (!started) {
                    if (!whiteSpace) {
                        started = true
                    } else {
                        i++
                    }
                } else {
                    if (!whiteSpace) {
                        break
                    } else {
                        j--
                    }
                }
            }

            val finalResult = beforeNote.subSequence(i, j + 1).toString()
            this.sleepEvent!!.setBeforeNote(if (finalResult.isEmpty()) null else finalResult)
        }
    }

    /**
     * Each end is formatted in its own event time-zone calendar, so the times appear as they were
     * in the zone where they were recorded.
     */
    private fun populateViews(event: SleepEvent) {
        val calendar = event.eventStartTimeZoneCalendar
        sleepDateView!!.text = formatTime(calendar, deviceLongDateFormat)
        sleepTimeView!!.text = formatTime(calendar, deviceTimeFormat)

        val endCalendar = event.eventEndTimeZoneCalendar
        awakeDateView!!.text = formatTime(endCalendar, deviceLongDateFormat)
        awakeTimeView!!.text = formatTime(endCalendar, deviceTimeFormat)

        // The duration is computed by parsing back the text just written, the same way later edits
        // recompute it.
        updateDurationViews(
                sleepDateView!!,
                sleepTimeView!!,
                awakeDateView!!,
                awakeTimeView!!,
                durationView!!,
                normalColor,
                warningColor,
                event
        )

        // The source line appears only when the server config "wearables" value is non-empty.
        // Otherwise the view keeps its layout visibility.
        val wearableEnabled = ServerConfigManager.getString("wearables")
        if (!wearableEnabled.isNullOrEmpty()) {
            if (sourceView != null) {
                sourceView!!.visibility = View.VISIBLE
            }

            if (sourceView != null) {
                // An event with no sourceType is labelled "MB".
                val sourceType = event.sourceType
                sourceView!!.text = this@SleepEventRecordActivity.getString(
                        R.string.sleepSourceFormat,
                        sourceType?.name ?: "MB"
                )
            }
        }

        // A null note passed to setText shows as empty text.
        afterNoteEdit!!.setText(event.afterNote)
        beforeNoteEdit!!.setText(event.beforeNote)

        // Set last, so isBound is true only after every view reflects the event.
        isBound = true
    }

    //animates visibility change
    private fun toggleVisibility(view: View) {
        // A view that is INVISIBLE is left unchanged. Only GONE and VISIBLE are toggled.
        if (view.visibility == View.GONE) {
            view.visibility = View.VISIBLE
            view.alpha = 0f
            // The listener is cleared because view.animate() reuses one animator per view. Without
            // this, a hide listener left from an earlier fade-out would set the view back to GONE
            // when the fade-in ends.
            view.animate().alpha(1.0f).setListener(null)
        } else if (view.visibility == View.VISIBLE) {
            // Visibility is switched to GONE only after the fade-out finishes, so the panel keeps
            // its space while it fades.
            view.animate().alpha(0.0f).setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    view.visibility = View.GONE
                }
            })
        }
    }

    /**
     * The event supplies only the time-zone calendars; the times come from the text of the four
     * views. Awake before sleep gives a negative duration, which showDuration shows in the warning
     * colour.
     */
    internal fun updateDurationViews(
            dateView: TextView,
            timeView: TextView,
            awakeDateView: TextView,
            awakeTimeView: TextView,
            durationView: TextView,
            normalColor: Int,
            warningColor: Int,
            event: SleepEvent
    ) {

        val calendarStart = event.eventStartTimeZoneCalendar
        val start = parseDateTime(dateView, timeView, calendarStart)
        val calendarEnd = event.eventEndTimeZoneCalendar
        val end = parseDateTime(awakeDateView, awakeTimeView, calendarEnd)
        val duration = end.time - start.time
        showDuration(duration, durationView, normalColor, warningColor)
    }

    /**
     * Called after a NotPersistedException. It asks the service off the main thread whether the
     * event still exists. A null or empty id does nothing.
     */
    private fun checkDeletedEvent(eventId: String?) {
        if (StringUtils.isNullOrEmpty(eventId)) {
            return
        }

        object : ProgressAsyncTask<String?, Void, Boolean>(this@SleepEventRecordActivity) {

            override fun doInBackground2(vararg ids: String?): Boolean {
                val event = MigraineServiceFactory.migraineService
                        .findSleepEvent(ids[0])
                return event != null
            }

            /**
             * A missing event is reported with the deleted-syncable dialog. An existing event
             * produces no message here.
             */
            override fun onSuccess(exists: Boolean) {
                if (!exists) {
                    AnalyticsTracker.sendEventToAnalytics(this@SleepEventRecordActivity,
                            "record-sleep-confirm-deleted-event")
                    DialogHelper.showConfirmDeletedSyncableErrorDialog(this@SleepEventRecordActivity)
                }
            }

            override fun onError(e: Exception) {
                MainApplication.logWarning(TAG, e)
            }
        }.executeOnExecutor(MigraineService.EXECUTOR, eventId)
    }

    /**
     * Re-read from the user's Android settings on every access, so formatting and parsing follow
     * the current settings.
     */
    private val deviceLongDateFormat: DateFormat
        get() = android.text.format.DateFormat.getLongDateFormat(this)

    /**
     * Joins the two patterns with one space, matching the "date time" string that the parsers
     * build from the views. For example, "MMMM d, y" and "HH:mm" become "MMMM d, y HH:mm".
     */
    private fun combineDateTimeFormat(dateFormat: SimpleDateFormat,
                                      timeFormat: SimpleDateFormat,
                                      locale: Locale): SimpleDateFormat {
        val format = dateFormat.toPattern() +  " " + timeFormat.toPattern()
        return SimpleDateFormat(format, locale)
    }

    /**
     * English-locale fallback for [buildLocalFormat].
     */
    private fun buildEnglishFormat(): DateFormat {
        // Uses the English long-date pattern, for text that the default-locale format fails to
        // parse.
        val enLocale = Locale.ENGLISH
        val dateFormat = DateFormat.getDateInstance(DateFormat.LONG, enLocale) as SimpleDateFormat

        // Follows the device's 24-hour setting, for example "22:30" with "HH:mm" and "10:30 PM"
        // with "hh:mm a".
        val timeFormat: SimpleDateFormat = if(android.text.format.DateFormat.is24HourFormat(this)){
            SimpleDateFormat("HH:mm", enLocale)
        } else {
            SimpleDateFormat("hh:mm a", enLocale)
        }

        return combineDateTimeFormat(dateFormat, timeFormat, enLocale)
    }

    /**
     * Rebuilds the same date and time formats that populateViews uses for display. The casts
     * assume the platform returns SimpleDateFormat instances.
     */
    private fun buildLocalFormat(): DateFormat {
        val dateFormat = this.deviceLongDateFormat as SimpleDateFormat
        val timeFormat = deviceTimeFormat as SimpleDateFormat
        val locale = Locale.getDefault()
        return combineDateTimeFormat(dateFormat, timeFormat, locale)
    }

    /**
     * Tries the default-locale format first, then the English one. If both fail it returns
     * defaultCalendar, or throws when no event is loaded yet. The result is in the device zone,
     * because the calendar comes from Calendar.getInstance().
     */
    private fun parseCalendarFromViews(dateView: TextView,
                                       timeView: TextView,
                                       defaultCalendar: Calendar): Calendar {

        val calendar = Calendar.getInstance()

        try {
            val dateFormat = buildLocalFormat()
            dateFormat.calendar = calendar
            val datetime = (dateView.text.toString() + " " +
                    timeView.text.toString())
            calendar.time = dateFormat.parse(datetime) ?: Date()
        } catch (e: ParseException) {
            // This second attempt runs only after the locale-specific parse has thrown.
            try {
                val dateFormat = buildEnglishFormat()
                dateFormat.calendar = calendar
                val datetime = (dateView.text.toString() + " " +
                        timeView.text.toString())
                calendar.time = dateFormat.parse(datetime) ?: Date()

            } catch (pe: ParseException) {
                if (sleepEvent == null) {
                    throw RuntimeException(pe)
                }
                return defaultCalendar
            }

        }

        return calendar
    }

    //get time format from user's settings
    private val deviceTimeFormat: DateFormat
        get() = android.text.format.DateFormat.getTimeFormat(this)

    /**
     * A "error.durationOverlap" error shows a snackbar carrying the overlapping entity. Any other
     * validation failure shows a short toast. Both use the translated text, which is asserted
     * non-null.
     */
    private fun showValidationError(result: ValidatedEntity<*>) {
        val translatedString = TranslationUtils.getTranslatedTextForSleep(result)
        val errorMsgs = result.allErrorMessages
        if (errorMsgs.contains("error.durationOverlap")) {
            val entity = result.entity as SleepEvent
            SnackbarUtil.showOverlapSnackbar(
                    this@SleepEventRecordActivity,
                    entity,
                    translatedString!!
            )
        } else {
            ToastUtils.getToastInstance(this, translatedString!!, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Installs the custom toolbar layout. In create mode the delete text is removed from the
     * toolbar and neither delete control gets a listener. In edit mode both the delete icon and
     * the delete text open the delete dialog.
     */
    private fun setupToolbar() {
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setCustomView(R.layout.sleepRecordToolbar)
        }

        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM)
        }

        val deleteButton = findViewById<ImageView>(R.id.toolbarDeleteIcon)
        val deleteText = findViewById<LinearLayout>(R.id.toolbarDelete)
        if (StringUtils.isNullOrEmpty(sleepEventId)) {
            (deleteText.parent as RelativeLayout).removeView(deleteText)
        } else {
            deleteButton.setBackgroundResource(R.drawable.deleteIcon)
            deleteButton.setOnClickListener(this)
            deleteText.setOnClickListener(this)
        }

        val toolbarSave = findViewById<TextView>(R.id.toolbarTitle)
        toolbarSave.typeface = AsapFont.BOLD.typeFace

        if (actionBar != null) {
            actionBar.setBackgroundDrawable(
                    resources
                            .getDrawable(R.drawable.toolbarBackground)
            )
        }

        val cancelLayout = findViewById<RelativeLayout>(R.id.toolbarCancel)
        cancelLayout.setOnClickListener(this)

        // The title uses a blank check on the id, while the delete controls above use a
        // null-or-empty check.
        if (StringUtil.isBlank(sleepEventId)) {
            toolbarSave.text = getString(R.string.recordSleepTitle)
        } else {
            toolbarSave.text = getString(R.string.editSleepTitle)
        }
    }

    /**
     * The date, time, awake-now and confirm views are asserted non-null, while the note toggles
     * use safe calls because bindViews treats them as optional.
     */
    private fun setClickListeners() {
        sleepDateView!!.setOnClickListener(this)
        sleepTimeView!!.setOnClickListener(this)
        awakeDateView!!.setOnClickListener(this)
        awakeTimeView!!.setOnClickListener(this)
        awakeNowButton!!.setOnClickListener(this)
        confirmButton!!.setOnClickListener(this)
        afterNoteToggle?.setOnClickListener(this)
        beforeNoteToggle?.setOnClickListener(this)
    }

    /**
     * Edit mode loads the event on a background task with a progress dialog. Create mode builds a
     * new event synchronously from the user's sleep habit and binds it at once.
     */
    private fun loadOrCreateEvent(bundleSleepDate: Calendar?) {
        if (!StringUtils.isNullOrEmpty(sleepEventId)) {
            val task = object : ProgressAsyncTask<String?,
                    Void,
                    Tuple<Event, Boolean>>(this@SleepEventRecordActivity) {

                override fun doInBackground2(vararg p: String?): Tuple<Event, Boolean> {
                    val service =
                            MigraineServiceFactory.migraineService
                    val event = service.findSleepEvent(p[0])
                    // The lookup over the event's own span counts the event itself, so more than
                    // one result means another sleep event overlaps it. For example, size 2 sets
                    // the flag.
                    return Tuple<Event, Boolean>(event,
                            service.findSleepInPeriod(event.startTime, event.endTime).size > 1)
                }

                // The event is stored even when the screen is not visible, but views are filled,
                // and isBound set, only while isVisible is true.
                override fun onSuccess(p: Tuple<Event, Boolean>) {
                    sleepEvent = p.key as SleepEvent
                    if (isVisible) {
                        populateViews(p.key as SleepEvent)
                        // No overlap snackbar is shown when the screen was opened from that
                        // snackbar, so it does not appear again.
                        if (p.value && !intent.getBooleanExtra("START_FROM_SNACKBAR", false)) {
                            SnackbarUtil.showOverlapSnackbar(
                                    this@SleepEventRecordActivity,
                                    p.key as SleepEvent,
                                    Messages.getString(
                                            "Migraineapp.event.sleep.error.durationOverlap"))
                        }
                    }
                }

                // After the base error handling, a visible screen is closed because there is no
                // event to edit.
                override fun onError(e: Exception) {
                    super.onError(e)
                    if (this@SleepEventRecordActivity.isVisible) {
                        this@SleepEventRecordActivity.finish()
                    }
                }
            }
            task.setShowProgressDialog(true)
            task.executeOnExecutor(MigraineService.EXECUTOR, sleepEventId)
        } else {
            //new event
            sleepEvent = SleepEvent()
            //save deviceId, userId
            sleepEvent!!.setDeviceId(NetworkUtils.getDeviceInfoFetcher(this@SleepEventRecordActivity).getDeviceId())
            // A new event is stamped with the device and user ids and equal creation and
            // last-modified times, and it starts unconfirmed.
            sleepEvent!!.userId = MigraineServiceFactory.migraineService.getUserId()
            sleepEvent!!.setCreationTime(Date())
            sleepEvent!!.setLastModifiedTime(sleepEvent!!.creationTime)

            // This service call runs on the main thread and needs migraineService from bindViews.
            val habit = migraineService!!.findSleepHabit()
            val start = habit.sleepTimeCalendar
            // The default length is the habit's awake instant minus its sleep instant. For
            // example, calendars at 23:00 and 07:00 the next day give 28,800,000 ms, so the end is
            // eight hours after the start.
            val sleepDuration = habit.awakeTimeCalendar.time.time - start.time.time

            // Only the date fields are replaced, so the habit's time of day is kept on the
            // requested date.
            if (bundleSleepDate != null) {
                start.set(Calendar.YEAR, bundleSleepDate.get(Calendar.YEAR))
                start.set(Calendar.MONTH, bundleSleepDate.get(Calendar.MONTH))
                start.set(Calendar.DAY_OF_MONTH, bundleSleepDate.get(Calendar.DAY_OF_MONTH))
            }
            sleepEvent!!.setStartTime(start.time)
            // Each end stores the device zone's offset in milliseconds at its own instant, for
            // example 3,600,000 for UTC+1. This means a DST change during the night gives
            // different start and end offsets.
            sleepEvent!!.setTimeZone(TimeZone.getDefault().getOffset(start.timeInMillis))

            val end = start.time.time + sleepDuration
            sleepEvent!!.setEndTime(Date(end))
            sleepEvent!!.setEndTimeZone(TimeZone.getDefault().getOffset(end))
            sleepEvent!!.setConfirmed(false)
            sleepEvent!!.setAutoDetected(false)
            sleepEvent!!.setTimeCorrected(false)

            populateViews(sleepEvent!!)
        }
    }

    private fun bindViews() {
        rootView = window.decorView.findViewById(android.R.id.content)

        // Child views are looked up inside each row, because the sleep and awake rows share child
        // ids.
        val sleepDate = rootView!!.findViewById<LinearLayout>(R.id.sleepRow)
        sleepDateView = sleepDate.findViewById<View>(R.id.dateText) as TextView
        sleepTimeView = sleepDate.findViewById<View>(R.id.timeText) as TextView

        val awakeDate = rootView!!.findViewById<LinearLayout>(R.id.awakeRow)
        awakeDateView = awakeDate.findViewById<View>(R.id.dateText) as TextView
        awakeTimeView = awakeDate.findViewById<View>(R.id.timeText) as TextView
        awakeNowButton = awakeDate.findViewById<View>(R.id.awakeNowButton) as ImageButton
        // The awake-now button exists only in the awake row and is made visible here.
        awakeNowButton!!.visibility = View.VISIBLE

        // The duration, source, toggle and panel views are cast as nullable, so a layout without
        // them does not fail at bind time.
        durationView = rootView!!.findViewById<View>(R.id.durationText) as TextView?
        sourceView = rootView!!.findViewById<View>(R.id.sourceText) as TextView?

        afterNoteEdit = rootView!!.findViewById<View>(R.id.afterNoteEdit) as EditText
        beforeNoteEdit = rootView!!.findViewById<View>(R.id.beforeNoteEdit) as EditText

        afterNoteToggle = rootView!!.findViewById<View>(R.id.afterNoteToggle) as ImageButton?
        afterNotePanel = rootView!!.findViewById<View>(R.id.afterNotePanel) as TextView?
        beforeNoteToggle = rootView!!.findViewById<View>(R.id.beforeNoteToggle) as ImageButton?
        beforeNotePanel = rootView!!.findViewById<View>(R.id.beforeNotePanel) as TextView?

        confirmButton = rootView!!.findViewById<View>(R.id.confirmButton) as TextView
        confirmButton!!.typeface = AsapFont.BOLD.typeFace

        normalColor = getColor(R.color.sleepDurationNormal)
        warningColor = getColor(R.color.sleepDurationWarning)
        dialogTitle = getString(R.string.sleepDialogTitle)
        emptyNoteHint = getString(R.string.emptyNoteHint)

        // Caches the service for the synchronous habit lookup in loadOrCreateEvent. The background
        // tasks fetch it from the factory again.
        migraineService = MigraineServiceFactory.migraineService

        //make sure the note fields start without focus
        afterNoteEdit!!.clearFocus()
        beforeNoteEdit!!.clearFocus()
    }

    private fun confirmSleepEvent() {
        // Runs on the main thread before the task starts, because copying the view text into the
        // event needs the views.
        markConfirmed()
        object : ProgressAsyncTask<Void, Void,
                ValidatedEntity<SleepEvent>>(this@SleepEventRecordActivity) {

            // Runs on the executor. The service validates and records the event and returns the
            // validation result.
            override fun doInBackground2(vararg voids: Void): ValidatedEntity<SleepEvent> {
                AnalyticsTracker.sendEventToAnalytics(this@SleepEventRecordActivity,
                        "record-sleep-click-confirm")
                return MigraineServiceFactory.migraineService
                        .recordSleepEvent(sleepEvent)
            }

            // A valid result confirms and closes the screen. An invalid result leaves it open with
            // the error shown, so the user can correct it.
            override fun onSuccess(result: ValidatedEntity<SleepEvent>) {
                if (result.isValid) {
                    val context = this@SleepEventRecordActivity
                    val toastMessage = context.getString(R.string.sleepSavedMessage)
                    ToastUtils.getToastInstance(context, toastMessage, Toast.LENGTH_SHORT).show()
                    cancelNotification()
                    if(isTaskRoot){
                        launchActivity(MainScreenHelper.createStartIntent(this@SleepEventRecordActivity))
                    }
                    finish()
                } else {
                    showValidationError(result)
                }
            }

            // A NotPersistedException is logged, and then the service is asked whether the event
            // was deleted meanwhile. Every other error goes to the base handler.
            override fun onError(e: Exception) {
                when (e) {
                    is NotPersistedException -> {
                        MainApplication.logWarning(TAG, e)
                        val eventId = sleepEvent?.clientId
                        checkDeletedEvent(eventId)
                    }
                    else -> super.onError(e)
                }
            }
        }.executeOnExecutor(MigraineService.EXECUTOR)
    }

    /**
     * The calendar must be non-null because of c!!. The chosen date is written into the tapped
     * view with df, and then the duration is recomputed from all four views.
     */
    private fun showDatePicker(view: TextView, df: DateFormat, c: Calendar?) {
        val title = getString(R.string.pickerTitle)
        val positiveBtn = getString(R.string.pickerDone)
        DialogHelper.showDatePickerDialog(this,
                title,
                positiveBtn,
                true,
                c!!,
                object : OnDateSetListener {
                    override fun onDateChanged(c: Calendar) {
                        /* no-op */
                    }

                    override fun onDateSet(c: Calendar) {
                        view.text = formatTime(c, df)
                        val sleepEvent = sleepEvent!!
                        updateDurationViews(sleepDateView!!,
                                sleepTimeView!!,
                                awakeDateView!!,
                                awakeTimeView!!,
                                durationView!!,
                                normalColor,
                                warningColor,
                                sleepEvent
                        )
                    }
                })
    }

    private fun showDeleteDialog() {
        // Returns early while a delete dialog is already showing, so repeated taps cannot stack
        // dialogs.
        if (alertDialog != null) {
            if (alertDialog!!.isShowing) {
                return
            }
        }
        val title = getString(R.string.deleteSleepTitle)
        val message = getString(R.string.deleteSleepMessage)
        val positiveBtn = getString(R.string.deleteButton)
        val negativeBtn = getString(R.string.cancelButton)

        alertDialog = DialogHelper.showAlertDialogVerticalButton(
                this,
                title,
                message,
                null,
                positiveBtn,
                negativeBtn,
                true,
                object : OnDialogButtonListener {
                    override fun onNeutralClick() {
                        /* no-op */
                    }

                    override fun onNegativeClick() {
                        /* no-op */
                    }

                    // Deletes on the executor. On success it shows a toast, cancels the event's
                    // notification and closes the screen.
                    override fun onPositiveClick() {
                        object : ProgressAsyncTask<Void, Void, Void>(this@SleepEventRecordActivity) {

                            override fun doInBackground2(vararg ignore: Void): Void? {
                                AnalyticsTracker.sendEventToAnalytics(this@SleepEventRecordActivity,
                                        "record-sleep-confirm-delete")
                                val service =
                                        MigraineServiceFactory.migraineService
                                service.deleteSleepEvent(sleepEvent)
                                return null
                            }

                            override fun onSuccess(ignore: Void?) {
                                val context = this@SleepEventRecordActivity
                                val toastMessage = context.getString(R.string.sleepDeletedMessage)
                                ToastUtils.getToastInstance(context, toastMessage, Toast.LENGTH_SHORT).show()
                                cancelNotification()
                                finish()
                            }
                        }.executeOnExecutor(MigraineService.EXECUTOR)

                    }
                }
                )
    }

    /**
     * Only the chosen hour and minute are used. The tapped view is rewritten, and the duration is
     * recomputed as for dates.
     */
    private fun showTimePicker(view: TextView, df: DateFormat, c: Calendar?) {
        val title = getString(R.string.pickerTitle)
        val positiveBtn = getString(R.string.pickerDone)
        DialogHelper.showTimePickerDialog(this,
                title,
                positiveBtn,
                true,
                c!!,
                object : OnTimeSetListener {
                    override fun onTimeChanged(hourofDay: Int, currentMinute: Int) {
                        /* no-op */
                    }

                    override fun onTimeSet(hour: Int, minutes: Int) {
                        // The calendar's date part is today's, but df is the time format, so only
                        // the hour and minute reach the view.
                        val cal = Calendar.getInstance()
                        cal.set(Calendar.HOUR_OF_DAY, hour)
                        cal.set(Calendar.MINUTE, minutes)
                        view.text = formatTime(cal, df)
                        val sleepEvent = sleepEvent!!
                        updateDurationViews(sleepDateView!!,
                                sleepTimeView!!,
                                awakeDateView!!,
                                awakeTimeView!!,
                                durationView!!,
                                normalColor,
                                warningColor,
                                sleepEvent
                        )
                    }
                })
    }

    /**
     * Parses "date time" with the given calendar, so the text is read in that zone. For example,
     * "… 22:30" in a UTC+2 calendar is 20:30 UTC. A failure returns the current time, with no
     * English fallback.
     */
    private fun parseDateTime(dateView: TextView, timeView: TextView, calendar: Calendar): Date {
        try {
            val dateFormat = buildLocalFormat()
            dateFormat.calendar = calendar

            val datetime = dateView.text.toString() + " " + timeView.text.toString()
            return dateFormat.parse(datetime) ?: Date()
        } catch (e: ParseException) {
            return Date()
        }
    }

    private fun markConfirmed() {
        saveEventFromViews()
        val sleepEvent = sleepEvent!!
        // The flag and type are set only when the event is not already confirmed, so an existing
        // confirmation type is kept.
        if (!sleepEvent.isConfirmed) {
            this.sleepEvent!!.setConfirmed(true)
            this.sleepEvent!!.setConfirmationType(ConfirmationType.NORMAL)
        }
    }

    companion object {
        private val TAG = SleepEventRecordActivity::class.java.name

        /**
         * Every start intent begins from this plain form. Without a "SLEEP_EVENT" extra, the
         * screen opens in create mode.
         */
        @JvmStatic
        fun createStartIntent(context: Context): Intent {
            return Intent(context, SleepEventRecordActivity::class.java)
        }

        @JvmStatic
        fun createStartIntent(
                context: Context,
                sleepEventId: String?
        ): Intent {
            val intent = createStartIntent(context)
            // A null id adds no extra, which leaves the screen in create mode.
            if (sleepEventId != null) {
                intent.putExtra("SLEEP_EVENT", sleepEventId)
            }
            return intent
        }

        @JvmStatic
        fun createStartIntent(
                context: Context,
                sleepEventId: String?,
                notificationId: Int,
                trackingLabel: String?
        ): Intent {
            // Both extras are always added. onCreate cancels the notification with NID and skips
            // the label when it is null or empty.
            val intent = createStartIntent(context, sleepEventId)
            intent.putExtra("NID", notificationId)
            intent.putExtra("analytics_label", trackingLabel)
            return intent
        }

        /**
         * The date is used only because this intent carries no event id. onCreate reads it only in
         * that case.
         */
        @JvmStatic
        fun createStartIntent(context: Context, date: Calendar?): Intent {
            val intent = createStartIntent(context)
            intent.putExtra("BUNDLE_SLEEP_DATE", date)
            return intent
        }

        @JvmStatic
        fun createStartIntentForSnackbar(context: Context,
                                         sleepEventId: String?): Intent {
            val intent = createStartIntent(context)
            if (sleepEventId != null) {
                intent.putExtra("SLEEP_EVENT", sleepEventId)
            }
            // This flag suppresses the overlap snackbar after the event loads.
            intent.putExtra("START_FROM_SNACKBAR", true)

            return intent
        }

        /**
         * Formats a signed millisecond duration as hours and minutes and colours it by range.
         */
        private fun showDuration(
                durationMillite: Long,
                durationView: TextView,
                normalColor: Int,
                warningColor: Int
        ) {
            val unit = TimeUnit.MILLISECONDS
            val minutesPerHour = 60L
            // toMinutes truncates toward zero and Kotlin's % keeps the sign. For example,
            // 27,900,000 ms is 465 minutes, giving 7 hours and 45 minutes, while -90 minutes gives
            // minutes = -30 and hours = -1, shown with 30 minutes.
            val minutes = unit.toMinutes(durationMillite) % minutesPerHour
            val hours = (unit.toMinutes(durationMillite) - minutes) / minutesPerHour
            val durationText =
                    String.format(Locale.getDefault(),
                            MainApplication.getAppContext()!!.resources.getString(R.string.sleepDurationFormat),
                            hours,
                            Math.abs(minutes))

            durationView.text = durationText

            // Negative durations and those of 24 hours or more (86,400,000 ms) use the warning
            // colour, so exactly 24 hours is already a warning.
            if (durationMillite < 0 || durationMillite >= 24 * 3600 * 1000) {
                durationView.setTextColor(warningColor)
            } else {
                durationView.setTextColor(normalColor)
            }
        }

        internal fun formatTime(
                c: Calendar,
                df: DateFormat
        ): String {
            // Setting c as the format's calendar makes the output use c's time zone, for example
            // the event's recorded zone, instead of the device default.
            df.calendar = c
            return df.format(c.time)
        }
    }
}
