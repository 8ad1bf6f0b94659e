/*
 * Runs the form screen for one health event record, with a HealthEventRecordViewModel doing the
 * work. Each text field, switch and button forwards its input to the view model. The activity
 * redraws the whole form from the view model's state flow and reacts to one-off events from its
 * events channel. Date pickers open only when the view model sends a ShowDatePicker event, and a
 * picked date goes back through onDatePicked with the picker type. The companion builds the
 * launching intent with EVENT_TYPE and, optionally, EVENT_ID, and viewModel.init reads that
 * intent.
 */
package com.garbenor.migraineapp.view.activity.healthevent

import app.ui2.NameSuggestionAdapter
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.activity.SystemBarStyle
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.transition.TransitionManager
import app.ui.binding.FormBinding2
import com.garbenor.migraineapp.util.DialogUtils
import com.garbenor.migraineapp.util.extensions.hideAfterMinimumDisplayTime
import com.garbenor.migraineapp.util.extensions.hideKeyboard
import com.garbenor.migraineapp.util.extensions.setCheckedSafe
import com.garbenor.migraineapp.util.extensions.setOnCheckedChangeListenerSafe
import com.garbenor.migraineapp.util.extensions.setTextIfChanged
import com.garbenor.migraineapp.util.extensions.show
import com.garbenor.migraineapp.util.extensions.showToast
import app.dialog.ActionDialogFragment
import cache.retrofit.ActivityUtils
import app.listener.DatePickListener
import org.koin.androidx.viewmodel.ext.android.viewModel
import app.resources.R
import services.migraine.Medication
import services.migraine.health.history.HealthEventType
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.receiveAsFlow

class HealthEventRecordActivity : AppCompatActivity() {

    private lateinit var binding: FormBinding2

    private val viewModel: HealthEventRecordViewModel by viewModel()

    /**
     * Formats as short weekday, day, short month and four-digit year in the device's default
     * locale, for both the start and end date labels.
     */
    private val dateFormat = SimpleDateFormat("E d, MMM, yyyy", Locale.getDefault())

    /**
     * Focus is cleared on every editable field before the keyboard is hidden, so no field keeps a
     * blinking cursor once the keyboard is gone.
     */
    private fun clearFocusAndHideKeyboard() {
        binding.notes.clearFocus()
        binding.summary.clearFocus()
        binding.treatmentName.clearFocus()
        binding.treatmentStrength.clearFocus()
        binding.treatmentUnit.clearFocus()
        hideKeyboard()
    }

    private fun setupListeners() {
        binding.avatar.setOnClickListener { finish() }

        binding.saveButton.setOnClickListener { viewModel.onConfirmClicked() }
        binding.deleteButton.setOnClickListener { showConfirmDeleteDialog() }

        // beginDelayedTransition animates changes to the root's layout in the next frame, such as
        // the end date and duration rows that onStateChanged shows or hides from hasNoEndDate.
        binding.ongoingSwitch.setOnCheckedChangeListenerSafe { _, isChecked ->
            viewModel.setOngoing(isChecked)
            TransitionManager.beginDelayedTransition(binding.root)
        }

        // Neither label opens a picker directly: the view model answers with a ShowDatePicker
        // event, which onEventReceived handles.
        binding.timeLabel.setOnClickListener { viewModel.showStartDatePicker() }
        binding.endDate.setOnClickListener { viewModel.showEndDatePicker() }

        // Each watcher sends the full text after every change, and a null Editable becomes an
        // empty string. onStateChanged writes these same fields back through setTextIfChanged, so
        // the watchers and the state feed each other.
        binding.notes.addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
                override fun afterTextChanged(p0: Editable?) = viewModel.setNotes(p0?.toString() ?: "")
            },
        )

        binding.summary.addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
                override fun afterTextChanged(p0: Editable?) = viewModel.setTitle(p0?.toString() ?: "")
            },
        )

        binding.treatmentName.addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
                override fun afterTextChanged(p0: Editable?) = viewModel.setTreatmentName(p0?.toString() ?: "")
            },
        )

        binding.treatmentStrength.addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
                override fun afterTextChanged(p0: Editable?) = viewModel.setTreatmentStrength(p0?.toString() ?: "")
            },
        )

        binding.treatmentUnit.addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
                override fun afterTextChanged(p0: Editable?) = viewModel.setTreatmentUnit(p0?.toString() ?: "")
            },
        )
    }

    /**
     * Suggestions come from a NameSuggestionAdapter for Medication and appear after one typed
     * character, because threshold is 1.
     */
    private fun setupAutoCompleteView() {
        val adapter =
            NameSuggestionAdapter(this, Medication::class.java, false)
        binding.treatmentName.setAdapter(adapter)
        binding.treatmentName.threshold = 1
        binding.treatmentName.setOnItemClickListener { _, view, _, _ ->
            val tv = view.findViewById<TextView>(R.id.itemText)
            val text = tv.text
            binding.treatmentName.setText(text)
            binding.treatmentName.setSelection(binding.treatmentName.text.length)
        }
    }

    /**
     * Only the left button has a listener here, and it asks the view model to delete. The other
     * button is given no action in this call.
     */
    private fun showConfirmDeleteDialog() {
        ActionDialogFragment.twoButtonsDialog(
            getString(R.string.deleteDialogTitle),
            getString(R.string.deleteDialogMessage),
            getString(R.string.deleteDialogConfirm),
            getString(R.string.cancel),
            leftListener = View.OnClickListener {
                viewModel.onDeleteClicked()
            },
        ).show(supportFragmentManager, null)
    }

    /**
     * enableEdgeToEdge runs before super.onCreate with a transparent dark status bar. The binding
     * must exist before viewModel.init, setupListeners and setupAutoCompleteView, since they all
     * touch it. The flows are collected last, after every listener is attached.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        val systemBarStyle = SystemBarStyle.dark(android.graphics.Color.TRANSPARENT)
        enableEdgeToEdge(statusBarStyle = systemBarStyle)
        super.onCreate(savedInstanceState)
        ActivityUtils.requestPortraitOrientation(this)

        binding = FormBinding2.inflate(layoutInflater)
        setContentView(binding.root)
        ActivityUtils.applyWindowInsets(binding.root)

        viewModel.init(intent)
        setupListeners()
        setupAutoCompleteView()

        // The collectors run in lifecycleScope until the activity is destroyed. receiveAsFlow
        // makes each event reach a single collector once, so a toast or picker is not replayed by
        // a later collection.
        viewModel.state.onEach(::onStateChanged).launchIn(lifecycleScope)
        viewModel.events.receiveAsFlow().onEach(::onEventReceived).launchIn(lifecycleScope)
    }

    /**
     * Every call rewrites the whole form from one State, so the view holds no form data of its own
     * beyond what the state last set.
     */
    private fun onStateChanged(state: HealthEventRecordViewModel.State) {
        if (state.isProgress) {
            // The progress view appears at once but is hidden through
            // hideAfterMinimumDisplayTime(500) rather than straight away.
            binding.progressContainer.show()
        } else {
            binding.progressContainer.hideAfterMinimumDisplayTime(500)
        }

        binding.zoneLabel.text = state.title
        binding.sourceTypeContainer.isVisible = state.sourceTypeState.isComplete
        binding.hintLabel.text = state.sourceTypeState.text
        binding.helpIcon.setImageDrawable(state.sourceTypeState.icon)
        binding.summaryContainer.isVisible = state.summaryState.isVisible
        binding.regionLabel.text = state.summaryState.label
        binding.summary.hint = state.summaryState.hint
        binding.summary.setTextIfChanged(state.summaryState.text)
        binding.treatmentContainer.isVisible = state.treatmentState.isVisible
        binding.treatmentName.setTextIfChanged(state.treatmentState.name)
        binding.treatmentUnit.setTextIfChanged(state.treatmentState.unit)
        binding.treatmentStrength.setTextIfChanged(state.treatmentState.strength)
        binding.timeLabel.text = dateFormat.format(state.startDate)
        // A null endDate leaves the label's previous text as it was, while its visibility follows
        // hasNoEndDate alone.
        state.endDate?.let { binding.endDate.text = dateFormat.format(it) }
        binding.endDate.isVisible = !state.hasNoEndDate
        binding.ongoingSwitch.text = state.ongoingSwitchHint
        // The switch is checked exactly when there is no end date, so an ongoing event shows the
        // switch on with the end date and duration rows hidden.
        binding.ongoingSwitch.setCheckedSafe(state.hasNoEndDate)
        binding.notes.setTextIfChanged(state.notes)

        // The duration text is written to titleLabel, and its container is hidden for ongoing
        // events.
        binding.titleLabel.text = state.duration
        binding.durationContainer.isVisible = !state.hasNoEndDate

        binding.deleteButton.isVisible = state.isDeleteButtonVisible
    }

    private fun onEventReceived(event: HealthEventRecordViewModel.UiEvent) {
        when (event) {
            is HealthEventRecordViewModel.UiEvent.ShowMessage -> {
                // The toast is shown first, then the screen closes only when the event sets
                // finishScreen.
                showToast(event.message)
                if (event.finishScreen) finish()
            }

            is HealthEventRecordViewModel.UiEvent.ShowDatePicker -> {
                showDatePicker(event.type, event.calendar, event.maxDate)
            }
        }
    }

    /**
     * The caller passes the picker type into the listener, so onDatePicked can tell a start date
     * from an end date. maxDate may be null. The second string passed to the dialog is the cancel
     * text.
     */
    private fun showDatePicker(
        type: HealthEventRecordViewModel.DatePickerType,
        calendar: Calendar,
        maxDate: Long?,
    ): Dialog {
        val buttonText = getString(R.string.datePickerButton)
        val titleText = getString(R.string.cancel)
        return DialogUtils.showDatePickerDialog(
            this,
            buttonText,
            titleText,
            false,
            calendar,
            object : DatePickListener {
                override fun onPositiveClick(resultCal: Calendar) {
                    viewModel.onDatePicked(
                        type,
                        resultCal,
                    )
                }

                // The other button does nothing. Only a picked date reaches the view model.
                override fun onNegativeClick(resultCal: Calendar) {}
            },
            false,
            false,
            maxDate,
            null,
        )
    }

    // Tapping outside the focused view clears focus and hides the keyboard
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Only the finger lift is checked, and it is compared as raw screen coordinates against
        // the focused view's on-screen rectangle. A tap inside the focused field keeps the
        // keyboard, and a tap anywhere else clears focus. The event still goes to super in every
        // case, so the tapped view receives it as usual.
        if (ev.action == MotionEvent.ACTION_UP) {
            val focusedView = currentFocus
            if (focusedView != null) {
                val outRect = Rect()
                focusedView.getGlobalVisibleRect(outRect)
                if (!outRect.contains(ev.rawX.toInt(), ev.rawY.toInt())) {
                    clearFocusAndHideKeyboard()
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    companion object {
        @JvmStatic
        fun createIntent(context: Context, eventId: String, type: HealthEventType): Intent {
            return Intent(context, HealthEventRecordActivity::class.java).apply {
                putExtra("EVENT_ID", eventId)
                putExtra("EVENT_TYPE", type)
            }
        }

        @JvmStatic
        fun createIntent(context: Context, type: HealthEventType): Intent {
            return Intent(context, HealthEventRecordActivity::class.java).apply {
                putExtra("EVENT_TYPE", type)
            }
        }
    }
}
