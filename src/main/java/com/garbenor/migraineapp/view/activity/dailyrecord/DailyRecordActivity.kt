/*
 * Shows one sleep record for editing: bed and wake date and time, two notes, and a range slider
 * over the sleep span. DailyRecordViewModel owns the data. onCreate passes the launch intent to
 * viewModel.init, wires the listeners and the slider, then collects four streams in
 * lifecycleScope: header state, screen state, slider state and one-shot events, each drawn by its
 * own handler. Pickers, slider drags, note edits and buttons report back to the view model, which
 * emits the new state; the activity only draws it. The companion builders put a record id, a date,
 * or notification extras into that launch intent.
 */
package com.garbenor.migraineapp.view.activity.dailyrecord

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import androidx.activity.SystemBarStyle
import androidx.activity.enableEdgeToEdge
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.garbenor.android.common.Messages
import com.garbenor.migraineapp.util.DateTimeUtils
import com.garbenor.migraineapp.util.DialogUtils
import com.garbenor.migraineapp.util.SnackbarUtil
import com.garbenor.migraineapp.util.extensions.hideKeyboard
import com.garbenor.migraineapp.util.extensions.showToast
import com.garbenor.migraineapp.view.activity.BaseMigraineActivity
import com.garbenor.migraineapp.view.activity.main.MainScreenHelper
import app.dialog.ActionDialogFragment
import app.dialog.ProgressDialog
import app.ui.binding.DailyRecordBinding
import com.google.android.material.slider.RangeSlider
import app.resources.R
import cache.retrofit.ActivityUtils
import app.listener.DatePickListener
import app.listener.TimeSetListener
import logging.Logger
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.receiveAsFlow
import org.koin.android.ext.android.inject
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class DailyRecordActivity : BaseMigraineActivity() {
    private val viewModel: DailyRecordViewModel by inject()
    private lateinit var binding: DailyRecordBinding
    /**
     * Created in onCreate; until then the null-safe show and dismiss calls in onStateUpdated do
     * nothing.
     */
    private var loadingDialog: ProgressDialog? = null
    /**
     * Must exist before setupRangeSlider hands it to the slider, so onCreate builds it first.
     */
    private var labelFormatter: TimeLabelFormatter? = null
    /**
     * Supplies the slider background bitmap for a given start interval; a null provider makes the
     * swap animation set a null bitmap.
     */
    private var thumbProvider: SleepRangeBackground? = null

    /**
     * onStateUpdated also sets NONE's text, but it hides the error view in that case, so that text
     * is never seen.
     */
    private fun errorMessage(type: DailyRecordViewModel.ErrorType) = when (type) {
        DailyRecordViewModel.ErrorType.DURATION_TOO_LONG -> Messages.getString("Migraineapp.event.sleep.error.sleepDurationMoreThan24Hours")
        DailyRecordViewModel.ErrorType.NEGATIVE_DURATION -> Messages.getString("Migraineapp.event.sleep.error.negativeDuration")
        DailyRecordViewModel.ErrorType.OVERLAP -> getString(R.string.err_sleep_schedule_overlapping)
        DailyRecordViewModel.ErrorType.NONE -> "None"
    }

    /**
     * No Locale is passed, so day and month names follow the device default locale; a fresh format
     * is built on each call.
     */
    private fun createFullDateFormat(): DateFormat {
        return SimpleDateFormat("EEEE, d MMMM yyyy")
    }

    private fun createShortDateFormat(): DateFormat {
        return SimpleDateFormat("E, d MMM yyyy")
    }

    private fun onEventReceived(event: DailyRecordViewModel.UiEvent) {
        when (event) {
            is DailyRecordViewModel.UiEvent.ShowOverlappingSnackBar -> {
                SnackbarUtil.showSleepOverlappingSnackBar(this, event.sleepEvent, event.message)
            }

            DailyRecordViewModel.UiEvent.EventNotFound -> {
                DialogUtils.showConfirmDeletedSyncableErrorDialog(this)
            }

            is DailyRecordViewModel.UiEvent.ShowToast -> {
                showToast(event.message)
            }

            // When this activity is the task's only one, the main screen is started before
            // finishing, so closing leaves an app screen behind.
            DailyRecordViewModel.UiEvent.CloseScreen -> {
                if (isTaskRoot) {
                    launchActivity(MainScreenHelper.createStartIntent(this))
                }

                finish()
            }
        }
    }

    private fun onHeaderStateUpdated(state: DailyRecordViewModel.HeaderState) {
        binding.header.visibility = if (state.isVisible) View.VISIBLE else View.GONE
        // The notes label shows only while the header is hidden, so the two never appear together.
        binding.notesSectionLabel.visibility = if (state.isVisible) View.GONE else View.VISIBLE

        if (binding.header.visibility == View.VISIBLE) {
            binding.contentLayout.background =
                ContextCompat.getDrawable(this, R.drawable.dailycheckin_background)
            binding.overlayFrame.setBackgroundResource(R.color.black)
            binding.overlayFrame.alpha = 0f
            // Fades the black overlay in over the first 300 px of scroll: scrollY 150 gives alpha
            // 0.5, and anything from 300 up stays at 1.
            binding.scrollView.setOnScrollChangeListener { _, _, scrollY, _, _ ->
                val alpha = (scrollY.toFloat() / 300).coerceIn(0f, 1f)
                binding.overlayFrame.alpha = alpha
            }
        } else {
            // Without the header, the overlay is fully opaque in the screen's primary background
            // colour.
            binding.contentLayout.background =
                ColorDrawable(ContextCompat.getColor(this, R.color.color_menu_screen_primary_background))
            binding.overlayFrame.setBackgroundResource(R.color.color_menu_screen_primary_background)
            binding.overlayFrame.alpha = 1f
        }
    }

    private fun onRangeSliderStateUpdated(state: DailyRecordViewModel.RangeSliderState) {
        // The bounds are assigned before the values, so the new values are checked against the new
        // range rather than the old one.
        binding.rangeSlider.valueFrom = state.startInterval.toFloat()
        binding.rangeSlider.valueTo = state.endInterval.toFloat()
        binding.rangeSlider.values = state.rangeSliderValues
        binding.sleepSliderBg.let {
            // The background bitmap follows the start interval and is swapped with a horizontal
            // flip animation.
            animateBitmapSwap(it, thumbProvider?.getBitmapForTime(state.startInterval))
        }

        // The overlap view and timeline get the same interval as the slider, so their marks line
        // up with the thumbs.
        binding.overlapView.setRange(state.startInterval, state.endInterval)
        binding.overlapView.setValue(state.overlappingValues)

        binding.timelineView.setInterval(
            state.startInterval,
            state.endInterval
        )
    }

    private fun onStateUpdated(state: DailyRecordViewModel.State) {
        val morningNote = state.morningNote
        // setText fires the watcher added in setupListeners, so a non-empty note from state is
        // passed straight back to onAfterNoteChanged. An empty note leaves the field's text as it
        // is and only restores the hint.
        if (!morningNote.isNullOrEmpty()) {
            binding.inputMorningNote.hint = ""
            binding.inputMorningNote.setText(morningNote)
        } else {
            binding.inputMorningNote.hint = getString(R.string.sleep_note_morning_hint)
        }

        val yesterdayNote = state.yesterdayNote
        if (!yesterdayNote.isNullOrEmpty()) {
            binding.inputYesterdayNote.hint = ""
            binding.inputYesterdayNote.setText(yesterdayNote)
        } else {
            binding.inputYesterdayNote.hint = getString(R.string.sleep_note_yesterday_hint)
        }

        val sleepTime = state.sleepTime
        // The click listeners are rebuilt on every state, so the pickers always open on the latest
        // sleep calendar. A null sleepTime leaves the previous texts and listeners in place.
        if (sleepTime != null) {
            val dateText = createFullDateFormat().format(sleepTime.getTime())
            binding.notesSectionLabel.text = dateText
            binding.valueText1.setOnClickListener {
                showDatePicker(
                    sleepTime,
                    DailyRecordViewModel.DateTimeType.SLEEP
                )
            }

            binding.infoText1.setOnClickListener {
                showTimePicker(
                    sleepTime,
                    DailyRecordViewModel.DateTimeType.SLEEP
                )
            }

            binding.valueText1.text = createShortDateFormat().format(sleepTime.getTime())
            // Spaces are removed and letters lowercased, so a formatted time like "10:30 PM" shows
            // as "10:30pm".
            binding.infoText1.text =
                DateTimeUtils.formatTime(
                    this,
                    sleepTime.getTime()
                ).replace(" ", "")
                    .lowercase(Locale.ROOT)
        }

        val awakeTime = state.awakeTime
        if (awakeTime != null) {
            binding.dateText.setOnClickListener {
                showDatePicker(
                    awakeTime,
                    DailyRecordViewModel.DateTimeType.AWAKE
                )
            }

            binding.startTimeText.setOnClickListener {
                showTimePicker(
                    awakeTime,
                    DailyRecordViewModel.DateTimeType.AWAKE
                )
            }

            binding.dateText.text = createShortDateFormat().format(awakeTime.getTime())
            binding.startTimeText.text =
                DateTimeUtils.formatTime(this, awakeTime.getTime()).replace(" ", "")
                    .lowercase(Locale.ROOT)
        }

        // The progress dialog tracks isProgress on every state update.
        if (state.isProgress) {
            loadingDialog?.show()
        } else {
            loadingDialog?.dismiss()
        }

        binding.footerText.text = state.title
        binding.nowButton.visibility = if (state.isSleepWithinLastDay()) View.VISIBLE else View.GONE
        // INVISIBLE rather than GONE keeps the delete button's space, so the footer layout does
        // not shift.
        binding.deleteButton.visibility =
            if (state.isDeleteButtonVisible) View.VISIBLE else View.INVISIBLE
        // getDuration returns a pair of hours and minutes that fills the duration pattern.
        binding.valueText2.text = getString(
            R.string.migraine_detail_duration_hour_minute_pattern,
            state.getDuration().first,
            state.getDuration().second
        )

        // With an invalid range, both the overlap view and the slider disappear together.
        binding.overlapView.visibility = if (state.isValidRange) View.VISIBLE else View.GONE
        binding.rangeSlider.visibility = if (state.isValidRange) View.VISIBLE else View.GONE

        binding.error.text = errorMessage(state.getErrorType())
        // INVISIBLE keeps the error line's height when there is no error, so content below it
        // stays put.
        binding.error.visibility =
            if (state.getErrorType() == DailyRecordViewModel.ErrorType.NONE) View.INVISIBLE else View.VISIBLE

        if (!state.isValidRange) {
            // updateOverlapRangeView shifts this label to sit between the thumbs. With the slider
            // hidden, the label is moved back to its layout position.
            binding.valueText2.translationX = 0f
        }

        binding.sourceLabel.visibility = if (state.source != null) View.VISIBLE else View.GONE
        binding.sourceLabel.text = state.source
    }

    /**
     * Morning-note edits go to onAfterNoteChanged and yesterday-note edits to onBeforeNoteChanged.
     * Each runs after every change, typed or set in code. The returned yesterday watcher is not
     * used by onCreate.
     */
    private fun setupListeners(): TextWatcher {
        // Goes through the back dispatcher, so any registered back callbacks run as for the system
        // back gesture.
        binding.iconImage.setOnClickListener { onBackPressedDispatcher.onBackPressed() }
        binding.deleteButton.setOnClickListener { showConfirmDeleteDialog() }
        binding.saveButton.setOnClickListener { viewModel.onConfirmClick() }
        binding.nowButton.setOnClickListener { viewModel.onAwakeNowClick() }

        binding.inputMorningNote.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable?) {
                viewModel.onAfterNoteChanged(s.toString())
            }
        })

        val afterNoteWatcher = object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable?) {
                viewModel.onBeforeNoteChanged(s.toString())
            }
        }

        binding.inputYesterdayNote.addTextChangedListener(afterNoteWatcher)
        return afterNoteWatcher
    }

    private fun setupRangeSlider() {
        // A transparent inactive track leaves only the selected sleep span visible, drawn over the
        // sleepSliderBg image.
        binding.rangeSlider.trackInactiveTintList = ColorStateList.valueOf(Color.TRANSPARENT)
        binding.rangeSlider.trackActiveTintList =
            ColorStateList.valueOf(getColor(R.color.color_range_slider_track_active_color))
        binding.rangeSlider.trackHeight =
            resources.getDimensionPixelSize(R.dimen.sleep_range_thumb_height)
        // A zero halo radius removes the press highlight around the thumbs.
        binding.rangeSlider.haloRadius = 0
        binding.rangeSlider.thumbRadius =
            resources.getDimensionPixelSize(R.dimen.sleep_range_thumb_width)
        binding.rangeSlider.thumbTintList =
            ColorStateList.valueOf(getColor(R.color.color_range_slider_tread_color))
        binding.rangeSlider.setLabelFormatter(labelFormatter)
        // The change listener is built with this activity and the binding.
        binding.rangeSlider.addOnChangeListener(SliderChangeListener(this, binding))
    }

    private fun showConfirmDeleteDialog() {
        // Only the right button has a listener, and it alone asks the view model to delete.
        ActionDialogFragment.twoButtonsDialog(
            getString(R.string.dashboard_notification_confirm_delete_title_text),
            getString(R.string.dashboard_notification_confirm_delete_message_text),
            getString(R.string.resendVerificationEmailConfirmText),
            getString(R.string.delete_this_predictor_question),
            rightListener = View.OnClickListener { viewModel.onConfirmDeleteClick() })
            .show(supportFragmentManager, null)
    }

    private fun showDatePicker(calendar: Calendar, type: DailyRecordViewModel.DateTimeType) =
        DialogUtils.showDatePickerDialog(
            this,
            getString(R.string.event_edit_date_hint),
            getString(R.string.delete_this_predictor_question),
            false,
            calendar,
            object : DatePickListener {
                // The picker supplies the chosen date; hour and minute are copied from the
                // original calendar and seconds and milliseconds are cleared. Picking a new day
                // for a time of 23:15 yields that new day at 23:15:00.000.
                override fun onPositiveClick(cal: Calendar) {
                    cal.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY))
                    cal.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE))
                    cal.set(Calendar.SECOND, 0)
                    cal.set(Calendar.MILLISECOND, 0)

                    viewModel.onDateTimeChanged(cal, type)
                }

                // Cancelling leaves the record unchanged.
                override fun onNegativeClick(cal: Calendar) {
                }
            },
            false
        )

    private fun showTimePicker(calendar: Calendar, type: DailyRecordViewModel.DateTimeType) =
        DialogUtils.showTimePickerDialog(
            this,
            getString(R.string.event_edit_date_hint),
            getString(R.string.delete_this_predictor_question),
            false,
            calendar,
            object : TimeSetListener {
                override fun onPositiveClick(hour: Int, minute: Int) {
                    // A copy is made so the calendar held by the current state is not changed. The
                    // copy keeps the date and replaces only the hour and minute.
                    val cal = Calendar.getInstance()
                    cal.timeInMillis = calendar.timeInMillis
                    cal.set(Calendar.HOUR_OF_DAY, hour)
                    cal.set(Calendar.MINUTE, minute)
                    cal.set(Calendar.SECOND, 0)
                    cal.set(Calendar.MILLISECOND, 0)

                    viewModel.onDateTimeChanged(cal, type)
                }

                override fun onNegativeClick(hour: Int, minute: Int) {
                }
            })

    // Centres the duration label between the two slider thumbs
    private fun updateOverlapRangeView() {
        try {
            val s1 = binding.rangeSlider.values[0]
            val s2 = binding.rangeSlider.values[1]
            // Each thumb becomes a fraction of the slider range. With a range of 0 to 100 and
            // thumbs at 20 and 60, the ratios are 0.2 and 0.6 and the average is 0.4.
            val ratio1 =
                (s1 - binding.rangeSlider.valueFrom) / (binding.rangeSlider.valueTo - binding.rangeSlider.valueFrom)
            val ratio2 =
                (s2 - binding.rangeSlider.valueFrom) / (binding.rangeSlider.valueTo - binding.rangeSlider.valueFrom)
            val avg = (ratio1 + ratio2) / 2.0f
            // Continuing the example, a 1000 px slider and a 100 px label give 400 − 50 = 350.
            // Translation is relative to the label's layout left, so that left is subtracted.
            val overlapX = (binding.rangeSlider.width * avg) - (binding.valueText2.width / 2)
            binding.valueText2.translationX = (overlapX - binding.valueText2.left)
        } catch (e: Exception) {
            Logger.e(e)
        }
    }

    private fun animateBitmapSwap(view: ImageView, targetBitmap: Bitmap?) {
        // The shrink takes 200 ms and the expand 400 ms, so one swap takes 600 ms.
        val shrinkX = ObjectAnimator.ofFloat(view, "scaleX", 1f, 0f).setDuration(200)
        val expandX = ObjectAnimator.ofFloat(view, "scaleX", 0f, 1f).setDuration(400)
        // Update bitmap at midpoint (when scaleX is 0)
        shrinkX.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                view.setImageBitmap(targetBitmap)
            }
        })

        AnimatorSet().apply {
            play(shrinkX)
            // after() makes the expand start only once the shrink, and with it the bitmap change,
            // has finished.
            play(expandX).after(shrinkX)
            start()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        val style = SystemBarStyle.dark(
            Color.TRANSPARENT,
        )
        // Edge-to-edge is enabled before super.onCreate, with a dark bar style on a transparent
        // colour.
        enableEdgeToEdge(style)
        super.onCreate(savedInstanceState)
        ActivityUtils.requestPortraitOrientation(this)
        window.setBackgroundDrawableResource(R.color.color_menu_screen_primary_background)
        binding = DailyRecordBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Content draws under the system bars, so the insets are applied to the root to keep views
        // clear of them.
        ActivityUtils.applyWindowInsets(binding.root)
        loadingDialog = ProgressDialog(this, R.style.progress_dialog)
        labelFormatter = TimeLabelFormatter(this)
        // The formatter and thumb provider are built before the slider is set up and before any
        // slider state is drawn, since both depend on them.
        thumbProvider = SleepRangeBackground(this)
        binding.infoText1.movementMethod = LinkMovementMethod.getInstance()
        binding.startTimeText.movementMethod = LinkMovementMethod.getInstance()

        // The view model gets the intent before any listener or collector can reach it.
        viewModel.init(intent)
        setupListeners()
        setupRangeSlider()

        // Each collector runs in lifecycleScope and is cancelled when the activity is destroyed.
        viewModel.headerState.onEach(::onHeaderStateUpdated).launchIn(lifecycleScope)
        viewModel.screenState.onEach(::onStateUpdated).launchIn(lifecycleScope)
        viewModel.rangeSliderStateReceive.onEach(::onRangeSliderStateUpdated).launchIn(lifecycleScope)
        // The event channel is read as a flow, so each one-shot event is handled once, not
        // replayed like the state streams.
        viewModel.eventChannelReceive.receiveAsFlow().onEach(::onEventReceived).launchIn(lifecycleScope)
    }

    private fun clearInputFocus() {
        binding.inputMorningNote.clearFocus()
        binding.inputYesterdayNote.clearFocus()
        hideKeyboard()
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // When a finger lifts outside the focused view, both note fields lose focus and the
        // keyboard hides. The event is always passed on to super, so the touched view still gets
        // it.
        if (ev.action == MotionEvent.ACTION_UP) {
            val currentView = currentFocus
            if (currentView != null) {
                val outRect = android.graphics.Rect()
                // The visible rect is in screen coordinates, matching rawX and rawY rather than
                // the view-relative x and y.
                currentView.getGlobalVisibleRect(outRect)
                if (!outRect.contains(ev.rawX.toInt(), ev.rawY.toInt())) {
                    clearInputFocus()
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    companion object {
        @JvmStatic
        fun onRangeSliderChange(
            activity: DailyRecordActivity,
            binding: DailyRecordBinding,
            slider: RangeSlider,
            value: Float,
            fromUser: Boolean,
        ) {
            // Only user drags are sent to the view model. Values set in onRangeSliderStateUpdated
            // arrive with fromUser false, so they do not loop back as new input.
            if (fromUser) {
                activity.viewModel.onRangeSliderChanged(slider.values)
            }
            // The overlap view and the centred duration label follow every change, whether it came
            // from the user or from state.
            binding.overlapView.setSliderValues(slider.values)
            activity.updateOverlapRangeView()
        }

        @JvmStatic
        fun createStartIntent(context: Context): Intent =
            Intent(
                context,
                DailyRecordActivity::class.java
            )

        @JvmStatic
        fun createStartIntent(context: Context, sleepEventId: String?): Intent =
            createStartIntent(context).apply {
                // The record id extra is added only when an id is given; without it the intent
                // carries no record id.
                sleepEventId?.let { putExtra("SLEEP_EVENT", it) }
            }

        @JvmStatic
        fun createStartIntent(
            context: Context,
            sleepEventId: String?,
            nid: Int,
            analyticsLabel: String?,
        ): Intent = createStartIntent(context, sleepEventId).apply {
            // NID and analytics_label are always added; the label may be null.
            putExtra("NID", nid)
            putExtra(
                "analytics_label",
                analyticsLabel
            )
        }

        @JvmStatic
        fun createStartIntent(context: Context, calendar: Calendar?): Intent =
            createStartIntent(context).apply {
                // Calendar is Serializable and is stored under this key even when null.
                putExtra("BUNDLE_SLEEP_DATE", calendar)
            }

        @JvmStatic
        fun createStartIntentForSnackBar(context: Context, sleepEventId: String?): Intent =
            createStartIntent(context).apply {
                sleepEventId?.let { putExtra("SLEEP_EVENT", it) }
                // Same as the id builder, plus a true START_FROM_SNACKBAR flag.
                putExtra("START_FROM_SNACKBAR", true)
            }
    }
}
