/*
 * Builds the sharing form in code, sends each input and check box change to ReportSharingViewModel
 * as a GarvoDorAction, and redraws from two streams: uiState, which re-renders every view on each
 * emission, and the event channel, whose one-time events show dialogs, errors and toasts or close
 * the screen. onCreate keeps an order: views and listeners exist before configureAutocomplete and
 * handleIntent run, the delete button is added only after the intent is handed over, and the
 * stored state is selected only after the admin areas finish loading. Programmatic setText passes
 * through the same text watchers as typing, so it also sends a text-changed action.
 */
package com.garbenor.migraineapp.view.activity.garvodor

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.lifecycleScope
import com.garbenor.migraineapp.util.ExportedReportType
import com.garbenor.migraineapp.view.activity.ThemedMigraineActivity
import com.garbenor.migraineapp.view.activity.reactNative.RNMigraineReportActivity
import com.garbenor.migraineapp.view.widget.FormInputView
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.text.DateFormat
import java.util.Calendar
import java.util.Date

/**
 * Doctor appointment and report sharing ("ReportSharing"): the doctor's state, clinic, name and
 * e-mail, the reports and health events to share, the appointment date, and the terms. The view
 * model validates, confirms and saves; an event id in the intent opens an appointment to
 * reschedule.
 */
class ReportSharingActivity : ThemedMigraineActivity() {

    /**
     * Keys of the extras that the factory methods below put into the intent later passed to
     * handleIntent.
     */
    companion object {
        private const val EXTRA_EVENT_ID = "eventId"
        private const val EXTRA_APPOINTMENT_DATE = "appointment_date"
        private const val EXTRA_REPORT_TYPE = "report_type"
        private const val EXTRA_REPORT_CONFIG = "report_config"

        /**
         * Plain intent with no extras; each other factory builds on it and adds one or two extras.
         */
        @JvmStatic
        fun createStartIntent(context: Context): Intent = Intent(context, ReportSharingActivity::class.java)

        /** Reschedules the appointment with this id. */
        @JvmStatic
        fun createStartIntent(context: Context, eventId: String?): Intent =
            createStartIntent(context).putExtra(EXTRA_EVENT_ID, eventId)

        /**
         * Date is Serializable, so it is stored as a serializable extra; a null date still puts
         * the key, with a null value.
         */
        @JvmStatic
        fun createStartIntent(context: Context, appointmentDate: Date?): Intent =
            createStartIntent(context).putExtra(EXTRA_APPOINTMENT_DATE, appointmentDate)

        /**
         * Same intent as createStartIntent with a date, for callers holding a non-null date.
         */
        @JvmStatic
        fun createIntent(context: Context, appointmentDate: Date): Intent =
            createStartIntent(context, appointmentDate)

        /**
         * The report type travels as its enum name, e.g. MIGRAINE_IMPACT_REPORT, and the
         * configuration as a JSON string that may be null.
         */
        @JvmStatic
        fun createIntent(context: Context, reportType: ExportedReportType, reportConfigJson: String?): Intent =
            createStartIntent(context)
                .putExtra(EXTRA_REPORT_TYPE, reportType.name)
                .putExtra(EXTRA_REPORT_CONFIG, reportConfigJson)
    }

    /**
     * Resolved lazily through Koin on first access and scoped to this activity's ViewModel store.
     */
    private val viewModel: ReportSharingViewModel by viewModel()

    /**
     * All views are created in onCreate before any listener or observer reads them; reading one
     * earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var stateInput: AutoCompleteTextView
    private lateinit var clinicInput: AutoCompleteTextView
    private lateinit var nameInput: AutoCompleteTextView
    private lateinit var emailInput: AutoCompleteTextView
    private lateinit var noteInput: EditText
    private lateinit var listingReport: CheckBox
    private lateinit var impactReport: CheckBox
    private lateinit var shareHealthEvents: CheckBox
    private lateinit var terms: CheckBox
    private lateinit var dateButton: Button
    private lateinit var sendButton: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val form = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        // Sets the hint when one is given, appends the view to the form and returns it with its
        // own type, so the on-screen order is the order of the add calls.
        fun <V : TextView> add(view: V, hint: String? = null): V = view.also {
            if (hint != null) it.hint = hint
            form.addView(it)
        }
        // Each input lists the view model's suggestions; a picked one is sent as its selection.
        fun suggesting(hint: String, selected: (String) -> GarvoDorAction) = add(AutoCompleteTextView(this), hint).apply {
            // The dropdown may open after a single typed character.
            threshold = 1
            // Starts with no rows and a no-op callback; showSuggestions fills it from each
            // rendered state.
            setAdapter(FormInputView.ItemAdapter(this@ReportSharingActivity) {})
            // Rows that are not AdapterItem.Item fail the safe cast and send nothing; an Item
            // sends its id, not its shown text.
            setOnItemClickListener { _, _, position, _ ->
                (adapter.getItem(position) as? FormInputView.AdapterItem.Item)?.let { viewModel.onAction(selected(it.id)) }
            }
        }
        stateInput = suggesting("State") { GarvoDorAction.OnStateSelected(it) }
        clinicInput = suggesting("Clinic") { GarvoDorAction.OnClinicSelected(it) }
        nameInput = suggesting("Doctor") { GarvoDorAction.OnDoctorSelected(it) }
        emailInput = suggesting("E-mail") { GarvoDorAction.OnEmailSelected(it) }
        noteInput = add(EditText(this), "Note")
        listingReport = add(CheckBox(this)).apply { text = "Listing report" }
        impactReport = add(CheckBox(this)).apply { text = "Impact report" }
        shareHealthEvents = add(CheckBox(this)).apply { text = "Health events" }
        dateButton = add(Button(this))
        terms = add(CheckBox(this)).apply { text = "Terms" }
        sendButton = add(Button(this)).apply { text = "Share" }
        setContentView(ScrollView(this).apply { addView(form) })

        // Mirrors of the four inputs' text, updated by the watchers below and handed to
        // configureAutocomplete; they start empty, like the inputs.
        val stateText = MutableStateFlow("")
        val nameText = MutableStateFlow("")
        val emailText = MutableStateFlow("")
        val clinicText = MutableStateFlow("")
        stateInput.doAfterTextChanged {
            stateText.value = it.toString()
            viewModel.onAction(GarvoDorAction.OnStateTextChanged(it.toString()))
        }
        clinicInput.doAfterTextChanged {
            clinicText.value = it.toString()
            viewModel.onAction(GarvoDorAction.OnClinicTextChanged(it.toString()))
        }
        nameInput.doAfterTextChanged {
            nameText.value = it.toString()
            viewModel.onAction(GarvoDorAction.OnDoctorTextChanged(it.toString()))
        }
        emailInput.doAfterTextChanged {
            emailText.value = it.toString()
            viewModel.onAction(GarvoDorAction.OnEmailTextChanged(it.toString()))
        }
        noteInput.doAfterTextChanged { viewModel.onAction(GarvoDorAction.OnNoteTextChanged(it.toString())) }
        // A click toggles the box before the listener runs, so isChecked is already the new value.
        listingReport.setOnClickListener {
            viewModel.onAction(GarvoDorAction.ChangeReportSwitch(listingReport.isChecked, ExportedReportType.MIGRAINE_LISTING_REPORT))
        }
        impactReport.setOnClickListener {
            viewModel.onAction(GarvoDorAction.ChangeReportSwitch(impactReport.isChecked, ExportedReportType.MIGRAINE_IMPACT_REPORT))
        }
        // Returning true consumes the long press, so no click follows and the box keeps its
        // checked state while SelectReportClick is sent.
        listingReport.setOnLongClickListener {
            viewModel.onAction(GarvoDorAction.SelectReportClick(ExportedReportType.MIGRAINE_LISTING_REPORT)); true
        }
        impactReport.setOnLongClickListener {
            viewModel.onAction(GarvoDorAction.SelectReportClick(ExportedReportType.MIGRAINE_IMPACT_REPORT)); true
        }
        shareHealthEvents.setOnClickListener {
            viewModel.onAction(GarvoDorAction.ChangeShareHealthEventsSwitch(shareHealthEvents.isChecked))
        }
        // Only asks the view model; the picker itself opens from a ShowDateTimeDialog event in
        // onEvent.
        dateButton.setOnClickListener { viewModel.onAction(GarvoDorAction.AppointmentDateClick) }
        // The send action carries every field as currently shown, read from the views rather than
        // from the mirrors or the state, plus the health-events and terms boxes.
        sendButton.setOnClickListener {
            viewModel.onAction(
                GarvoDorAction.SendButtonClick(
                    state = stateInput.text.toString(),
                    name = nameInput.text.toString(),
                    clinic = clinicInput.text.toString(),
                    email = emailInput.text.toString(),
                    note = noteInput.text.toString(),
                    shareHealthEvents = shareHealthEvents.isChecked,
                    isTermsAccepted = terms.isChecked
                )
            )
        }

        // Runs after the watchers are attached and before any text is set programmatically here,
        // so later setText calls reach both the mirrors and the view model.
        viewModel.configureAutocomplete(stateText, nameText, emailText, clinicText)
        viewModel.handleIntent(intent)
        // Read only after handleIntent has been given the intent; the delete button is then
        // appended last, below Share.
        if (viewModel.isRescheduling) {
            add(Button(this)).apply { text = "Delete" }.setOnClickListener { viewModel.deleteAppointment() }
        }
        // The loading job is kept so the state selection below can wait for it.
        val areasLoaded = viewModel.loadAdminAreas()
        viewModel.stateInput?.let {
            // The stored text appears at once; this setText also fires the state watcher, which
            // sends OnStateTextChanged.
            stateInput.setText(it.text)
            // the stored area is looked up among the loaded ones
            lifecycleScope.launch {
                // join suspends until loading ends, completed or cancelled, and only then is the
                // selection by id sent.
                areasLoaded.join()
                viewModel.onAction(GarvoDorAction.OnStateSelected(it.id))
            }
        }

        // Collects on lifecycleScope, so rendering stops when the activity is destroyed.
        lifecycleScope.launch { viewModel.uiState.collect(::render) }
        // Iterating the channel receives each event once, in order, until the channel closes or
        // the scope ends.
        lifecycleScope.launch { for (event in viewModel.event) onEvent(event) }
    }

    private fun render(state: ReportSharingState) {
        showSuggestions(stateInput, state.stateSuggestions)
        showSuggestions(clinicInput, state.clinicSuggestions)
        showSuggestions(nameInput, state.nameSuggestions)
        showSuggestions(emailInput, state.emailSuggestions)
        listingReport.isChecked = state.listingReportChecked
        impactReport.isChecked = state.impactReportChecked
        shareHealthEvents.isChecked = state.shareHealthEventsChecked
        // Medium date with short time in the device locale, so the time reads like 14:30 or 2:30
        // PM.
        dateButton.text = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(state.selectedDate)
        // Share is disabled only while progress is shown; missing fields are not blocked here but
        // arrive as error events in onEvent.
        sendButton.isEnabled = !state.isProgress
        // State text fills an input only while that input is empty, so render never overwrites
        // typing; once filled, later state values for the field are ignored here.
        if (noteInput.text.isEmpty() && state.note.isNotEmpty()) noteInput.setText(state.note)
        if (stateInput.text.isEmpty() && state.doctorStateOrTerritory.isNotEmpty()) stateInput.setText(state.doctorStateOrTerritory)
        if (clinicInput.text.isEmpty() && state.clinic.isNotEmpty()) clinicInput.setText(state.clinic)
        if (nameInput.text.isEmpty() && state.doctorFullName.isNotEmpty()) nameInput.setText(state.doctorFullName)
        if (emailInput.text.isEmpty() && state.doctorEmail.isNotEmpty()) emailInput.setText(state.doctorEmail)
    }

    private fun showSuggestions(input: AutoCompleteTextView, items: List<FormInputView.AdapterItem>) {
        // Every input passed here was given an ItemAdapter in suggesting, so the cast holds.
        val adapter = input.adapter as FormInputView.ItemAdapter
        // Compares the adapter's current rows with the new list by equals; an unchanged list
        // returns early, so repeated emissions neither reset the rows nor reopen a dismissed
        // dropdown.
        if ((0 until adapter.count).map(adapter::getItem) == items) return
        adapter.setItems(items)
        // The dropdown opens only for the focused input and only with rows to show; an empty list
        // just clears the rows.
        if (input.hasFocus() && items.isNotEmpty()) input.showDropDown()
    }

    private fun onEvent(event: GarvoDorState) {
        when (event) {
            is GarvoDorState.Prefill -> {
                clinicInput.setText(event.clinic)
                nameInput.setText(event.name)
                emailInput.setText(event.email)
            }
            is GarvoDorState.AppointmentAndReportSharedSuccess -> {
                // The message is HTML, parsed in legacy mode; the screen closes right after the
                // toast is queued.
                Toast.makeText(this, Html.fromHtml(event.message, Html.FROM_HTML_MODE_LEGACY), Toast.LENGTH_LONG).show()
                finish()
            }
            // Closes without a message when the appointment was saved and no report was shared.
            GarvoDorState.AppointmentSavedWithoutReportSharing -> finish()
            is GarvoDorState.DeleteSuccess -> {
                Toast.makeText(this, event.message, Toast.LENGTH_LONG).show()
                finish()
            }
            is GarvoDorState.DeleteFailed -> Toast.makeText(this, event.message, Toast.LENGTH_LONG).show()
            is GarvoDorState.LaunchExportReportScreen -> startActivity2(
                RNMigraineReportActivity.createStartIntent(this, "RN1", event.reportType, event.config)
            )
            is GarvoDorState.ShowConfirmationDialog -> AlertDialog.Builder(this)
                .setMessage(Html.fromHtml(event.sharedInfo, Html.FROM_HTML_MODE_LEGACY))
                .setPositiveButton(android.R.string.ok) { _, _ -> viewModel.saveAppointment(event.mainReportParam) }
                .setNegativeButton(android.R.string.cancel, null)
                .show()
            is GarvoDorState.ShowRescheduleConfirmationDialog -> AlertDialog.Builder(this)
                .setMessage(DateFormat.getDateTimeInstance().format(event.newDate))
                .setPositiveButton(android.R.string.ok) { _, _ -> viewModel.saveAppointment(event.mainReportParam) }
                .setNegativeButton(android.R.string.cancel, null)
                .show()
            is GarvoDorState.ShowDateTimeDialog -> pickDateTime(event.date)
            // Each error uses the field's hint as its text, e.g. State; these events set errors
            // and the two at the end clear them.
            GarvoDorState.StateIsEmpty -> stateInput.error = stateInput.hint
            GarvoDorState.NameIsEmpty -> nameInput.error = nameInput.hint
            GarvoDorState.EmailIsNotValid -> emailInput.error = emailInput.hint
            // The check box uses its own label, Terms, as the error text; no event here clears it.
            GarvoDorState.TermsAndConditionsNotAccepted -> terms.error = terms.text
            // Clears only the state error; name and e-mail errors remain.
            GarvoDorState.StateIsFilled -> stateInput.error = null
            // Clears the three text errors but not the terms error.
            GarvoDorState.AllFieldsAreFilled -> {
                stateInput.error = null
                nameInput.error = null
                emailInput.error = null
            }
        }
    }

    private fun pickDateTime(date: Date) {
        // Starts from the given date, so both pickers open on its day and time.
        val calendar = Calendar.getInstance().apply { time = date }
        DatePickerDialog(this, { _, year, month, day ->
            calendar.set(year, month, day)
            // The time picker opens only after a day is chosen; cancelling the date picker sends
            // nothing, and the calendar already holds the new day while the time is picked.
            TimePickerDialog(this, { _, hour, minute ->
                calendar.set(Calendar.HOUR_OF_DAY, hour)
                // Seconds and milliseconds are not reset and carry over from the original date: an
                // original 09:15:42 picked as 14:30 gives 14:30:42.
                calendar.set(Calendar.MINUTE, minute)
                // Only a completed date-and-time pick reaches the view model, as one DateSelected
                // with both applied.
                viewModel.onAction(GarvoDorAction.DateSelected(calendar.time))
            }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show()
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show()
    }
}
