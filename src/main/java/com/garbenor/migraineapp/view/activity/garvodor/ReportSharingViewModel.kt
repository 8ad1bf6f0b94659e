/*
 * Drives the screen that books a doctor appointment, optionally shares migraine reports with that
 * doctor, or reschedules an existing appointment. The UI sends input through onAction and through
 * four text flows passed to configureAutocomplete. The view model keeps the form's picks in
 * private fields, publishes display state through uiState and sends one-off instructions through
 * the conflated event channel. handleIntent must run first: an event id switches to rescheduling
 * and loads the stored appointment, and otherwise it sets up the report configs. A send is
 * validated, then either opens a dialog or saves directly; saving stores the area and doctor
 * locally and then calls the repository.
 */
package com.garbenor.migraineapp.view.activity.garvodor

import android.content.Context
import android.content.Intent
import androidx.lifecycle.viewModelScope
import analytics.Analytics
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.garbenor.migraineapp.notifications.NotifierFactoryProvider
import com.garbenor.migraineapp.util.BaseViewModel
import com.garbenor.migraineapp.util.DateTimeUtils
import com.garbenor.migraineapp.util.ErrorHandler
import com.garbenor.migraineapp.util.ExportedReportType
import com.garbenor.migraineapp.util.autocomplete.AutocompleteStorage
import com.garbenor.migraineapp.util.extensions.getSerializableExtraCompat
import com.garbenor.migraineapp.view.widget.FormInputView
import report.AdminArea
import report.ClinicPledge
import report.Doctor
import report.MainReportParam
import app.resources.R
import services.garvodor.DoctorShareRequest
import utils.EmailValidator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import com.garbenor.migraineapp.view.activity.garvodor.GarvoDorAction as Action
import com.garbenor.migraineapp.view.activity.garvodor.GarvoDorState as Event
import com.garbenor.migraineapp.view.activity.garvodor.ReportSharingState as State

class ReportSharingViewModel(
    private val context: Context,
    private val localAutocompleteManager: AutocompleteStorage,
    private val repository: ReportSharingRepository
) : BaseViewModel() {

    /**
     * Holds the running clinic lookup so that a newer search or onCleared can cancel it; only
     * autocompleteClinicFlow sets it.
     */
    private var clinicJob: Job? = null

    /**
     * Holds the child coroutine of the latest state search; autocompleteStateFlow cancels it
     * before it starts another.
     */
    private var app: Job? = null

    /**
     * Every change goes through update with copy, so writers from the autocomplete collectors and
     * from launched coroutines do not lose each other's fields.
     */
    private val uiStateFlow: MutableStateFlow<State> = MutableStateFlow(
        State()
    )
    val uiState: StateFlow<State> get() = uiStateFlow.asStateFlow()

    /**
     * CONFLATED keeps only the newest unread event, so trySend never suspends or fails here. If
     * two events are sent before the screen reads, only the second is delivered.
     */
    private val eventChannel: Channel<Event> = Channel(
        capacity = Channel.CONFLATED
    )
    val event: ReceiveChannel<Event> get() = eventChannel

    /**
     * Holds, for each report type, whether it is switched on and its chosen filter config.
     * handleIntent fills it for new bookings, and the switch and select actions use getValue, so
     * their type's entry must already exist.
     */
    private val reportConfigs = mutableMapOf<ExportedReportType, SelectedReportConfigWrapper>()

    /**
     * Holds the areas fetched from the repository. Only fetchAdminAreas writes it, and the state
     * search and OnStateSelected look ids and names up here.
     */
    private val adminAreas = mutableListOf<AdminArea>()
    /**
     * These hold the latest suggestion list from each autocomplete; a selection action looks the
     * picked id up in the matching list.
     */
    private var clinicResults: List<ClinicPledge> = emptyList()
    private var nameResults: List<ClinicPledge> = emptyList()
    private var emailResults: List<ClinicPledge> = emptyList()
    /**
     * Starts as the first saved state, so an area is selected before the user types. Null means no
     * area, which keeps save disabled.
     */
    private var selectedAdminArea: AdminArea? = defaultAdminArea()
    /**
     * Holds the id of the doctor picked from the name or e-mail suggestions. It is blank after
     * hand edits, and then send uses the typed name as doctorId.
     */
    private var selectedName: String = ""
    /**
     * Holds the selected area's timeZone, not its name; it is the third choice for the share's
     * time zone.
     */
    private var adminAreaName: String = ""
    /**
     * Time zone of the clinic picked from suggestions; it is the second choice on send.
     */
    private var clinicTimeZone: String = ""
    /**
     * Time zone of the picked doctor or e-mail suggestion; it is the first choice on send and is
     * cleared when the name or e-mail text changes.
     */
    private var nameTimeZone: String = ""
    /**
     * Holds the clinic text: OnClinicTextChanged writes the typed text and OnClinicSelected writes
     * the clinic's name. updateSaveEnabled requires it to be non-blank.
     */
    private var email: String = ""
    /**
     * Hand-typed doctor name; updateSaveEnabled requires it to be non-blank.
     */
    private var fullName: String = ""
    /**
     * Set by handleIntent when an event id arrives. It switches send to the reschedule dialog and
     * switches saving to updateDoctorShareRequest.
     */
    private var rescheduling = false
    /**
     * Id of the loaded appointment. Reschedule and delete use it, and after a save it decides
     * whether the reminder is cancelled.
     */
    private var eventId: String = ""
    /**
     * Time zone stored with the loaded appointment; a reschedule sends it back unchanged.
     */
    private var doctorTimeZone: String = ""
    /**
     * Suggestion item for the first saved state, read from storage again at construction; it is
     * null when no state is saved.
     */
    val stateInput = defaultAdminArea()?.toStateInput()

    /**
     * Set to now at construction. When rescheduling, it is replaced by the loaded appointment's
     * time with seconds removed.
     */
    var appointmentDate: Date = Date()

    /**
     * Copies reportConfigs into the switch and day fields of uiState. A missing entry reads as
     * unchecked with 0 days, so both reports show off until handleIntent fills the map.
     */
    private fun syncReportFlags() {
        this.uiStateFlow.update { prev: State ->
            prev.copy(
                listingReportChecked = reportConfigs[ExportedReportType.MIGRAINE_LISTING_REPORT]?.isEnabled ?: false,
                listingReportDays = reportConfigs[ExportedReportType.MIGRAINE_LISTING_REPORT]?.config?.getTimeRangeDays() ?: 0,
                impactReportChecked = reportConfigs[ExportedReportType.MIGRAINE_IMPACT_REPORT]?.isEnabled ?: false,
                impactReportDays = reportConfigs[ExportedReportType.MIGRAINE_IMPACT_REPORT]?.config?.getTimeRangeDays() ?: 0
            )
        }
    }

    /**
     * Keeps the first pledge for each id, in list order, and drops later ones.
     */
    internal fun <T : ClinicPledge> distinctById(pledges: List<T>): List<T> = pledges.distinctBy { it.id }

    /**
     * Reads the saved states from local storage on each call and returns null when none is saved.
     */
    private fun defaultAdminArea(): AdminArea? {
        val areas = localAutocompleteManager.loadStates()
        return areas.firstOrNull()
    }

    /**
     * Single entry point for UI actions. Most branches only change private fields or uiState,
     * while validation results, prefills and dialogs go out as events.
     */
    fun onAction(action: Action) {
        when (action) {
            is Action.ChangeReportSwitch -> {
                // getValue throws if handleIntent has not put this type in the map.
                reportConfigs[action.reportType] = reportConfigs.getValue(action.reportType).copy(isEnabled = action.isChecked)
                syncReportFlags()
            }
            is Action.SelectReportClick -> {
                // Opens the export screen with the type's current config so that the user can
                // change its range.
                eventChannel.trySend(
                    element = Event.LaunchExportReportScreen(
                        reportType = action.reportType,
                        config = reportConfigs.getValue(action.reportType).config
                    )
                )
            }
            is Action.OnClinicSelected -> {
                // The id must be one of the latest clinic suggestions; otherwise first throws
                // NoSuchElementException.
                val clinic = clinicResults.first { it.id == action.id }
                eventChannel.trySend(
                    Event.Prefill(clinic.name, clinic.state, clinic.email)
                )
                // The clinic's name becomes the clinic text that updateSaveEnabled checks.
                email = clinic.name
                clinicTimeZone = clinic.timeZone
            }
            is Action.OnClinicTextChanged -> {
                this.email = action.text
                updateSaveEnabled()
            }
            is Action.OnDoctorSelected -> {
                // A doctor pick fills the form through Prefill, and selectedName keeps the
                // doctor's id for doctorId on send.
                val doctor = nameResults.first { it.id == action.id }
                eventChannel.trySend(
                    Event.Prefill(doctor.name, doctor.state, doctor.email)
                )
                nameTimeZone = doctor.timeZone
                selectedName = doctor.id
            }
            is Action.OnDoctorTextChanged -> {
                // A hand-typed name drops the earlier pick, so send falls back to the typed name
                // and to the next time zone choice.
                fullName = action.text
                selectedName = ""
                nameTimeZone = ""
                updateSaveEnabled()
            }
            is Action.OnEmailSelected -> {
                // Works like a doctor pick, but looks the id up in the e-mail suggestions.
                val doctorEmail = emailResults.first { it.id == action.id }
                eventChannel.trySend(
                    element = Event.Prefill(doctorEmail.name, doctorEmail.state, doctorEmail.email)
                )
                nameTimeZone = doctorEmail.timeZone
                selectedName = doctorEmail.id
            }
            is Action.OnEmailTextChanged -> {
                // Editing the e-mail clears the pick as editing the name does. The e-mail text
                // itself arrives later with SendButtonClick.
                selectedName = ""
                nameTimeZone = ""
            }
            is Action.OnNoteTextChanged -> uiStateFlow.update { prev -> prev.copy(note = action.text) }
            is Action.OnStateSelected -> {
                // Ids come from toStateInput as id.toString(). A non-numeric id throws, and an id
                // not in adminAreas leaves no area selected.
                selectedAdminArea = adminAreas.find { it.id == action.id.toInt() }
                adminAreaName = selectedAdminArea?.timeZone ?: ""
                updateSaveEnabled()
            }
            is Action.OnStateTextChanged -> {
                // A typed name that matches a known area, ignoring case, selects that area. Any
                // other non-blank text becomes a new AdminArea with only state set, so free text
                // still counts as selected. Blank text clears the selection.
                if (action.text.isNotBlank()) {
                    selectedAdminArea = adminAreas.find { it.state.equals(action.text, ignoreCase = true) }
                        ?: AdminArea(state = action.text)
                } else {
                    selectedAdminArea = null
                }
                adminAreaName = selectedAdminArea?.timeZone ?: ""
                updateSaveEnabled()
            }
            is Action.SendButtonClick -> {
                // Builds the request from the form values the action carries plus the picks held
                // here. Time zone precedence: a picked doctor, then a picked clinic, then the
                // selected area, then one derived from the state text, else empty. For example,
                // with a clinic picked and no doctor pick, the clinic's zone wins even when an
                // area is also selected.
                val params = MainReportParam(
                    state = action.state,
                    name = action.name,
                    clinic = action.clinic,
                    email = action.email,
                    note = action.note,
                    shareHealthEvents = action.shareHealthEvents,
                    doctorId = if (selectedName.isBlank()) action.name else selectedName,
                    timeZone = when {
                        nameTimeZone.isNotBlank() -> nameTimeZone
                        clinicTimeZone.isNotBlank() -> clinicTimeZone
                        adminAreaName.isNotBlank() -> adminAreaName
                        else -> DateTimeUtils.getTimeZone(action.state) ?: ""
                    }
                )
                // Checks run in the order state, name, e-mail, terms, and stop at the first
                // failure after sending its event.
                if (params.state.isBlank()) {
                    eventChannel.trySend(Event.StateIsEmpty)
                    return
                }
                if (params.name.isBlank()) {
                    eventChannel.trySend(Event.NameIsEmpty)
                    return
                }
                // An invalid e-mail blocks sending only when at least one report is selected; an
                // appointment with no reports passes.
                if (!EmailValidator.isValidEmail(params.email) && !uiState.value.hasNoReportSelected()) {
                    eventChannel.trySend(Event.EmailIsNotValid)
                    return
                }

                if (!action.isTermsAccepted) {
                    eventChannel.trySend(Event.TermsAndConditionsNotAccepted)
                    return
                }

                // Report choices are read from uiState, which syncReportFlags keeps in step with
                // reportConfigs.
                val hasAnalysisReportSelected = uiState.value.listingReportChecked
                val analysisReportDays = uiState.value.listingReportDays
                val hasImpactReportSelected = uiState.value.impactReportChecked
                val impactReportDays = uiState.value.impactReportDays
                val shareHealthEvents = params.shareHealthEvents

                // Produces one bullet line per chosen item for the confirmation dialog.
                val reportSummary = buildReportSummary(
                    hasAnalysisReport = hasAnalysisReportSelected,
                    analysisReportDays = analysisReportDays,
                    hasImpactReport = hasImpactReportSelected,
                    impactReportDays = impactReportDays,
                    shareHealthEvents = shareHealthEvents
                )

                // A reschedule skips both the no-report shortcut and the summary; its dialog
                // carries the params and the selected date.
                if (rescheduling) {
                    eventChannel.trySend(Event.ShowRescheduleConfirmationDialog(params, uiState.value.selectedDate))
                    return
                }

                // With no report selected nothing is shared, so saving starts at once without
                // confirmation; otherwise the dialog shows the summary first.
                if (uiState.value.hasNoReportSelected()) {
                    saveAppointment(params)
                } else {
                    eventChannel.trySend(Event.ShowConfirmationDialog(params, reportSummary))
                }
            }
            is Action.ChangeShareHealthEventsSwitch -> uiStateFlow.update { prev -> prev.copy(shareHealthEventsChecked = action.isChecked) }
            is Action.DateSelected -> uiStateFlow.update { prev ->
                prev.copy(
                    selectedDate = DateTimeUtils.removeSecondsFromDate(action.date)
                )
            }
            // Opens the picker at the current selection.
            Action.AppointmentDateClick -> {
                eventChannel.trySend(element = Event.ShowDateTimeDialog(uiState.value.selectedDate))
            }
            is Action.AppointmentNowClick -> {
                // Sets the date to the current moment, seconds included; the save strips the
                // seconds later.
                uiStateFlow.update { prev -> prev.copy(selectedDate = Date()) }
            }
        }
    }

    /**
     * Wires four text flows from the form into suggestion lists. Each flow waits until the text
     * has been still for 300 ms, skips repeats, and through flatMapLatest cancels the search for
     * older text. For example, typing "ab" and then "abc" within 300 ms searches only "abc". Each
     * call launches four more collectors in viewModelScope.
     */
    fun configureAutocomplete(
        stateFlow: Flow<String>,
        nameFlow: Flow<String>,
        emailFlow: Flow<String>,
        clinicFlow: Flow<String>,
    ) {
        stateFlow
            .debounce(AUTO_COMPLETE_SEARCH_DELAY_MS)
            .distinctUntilChanged()
            .onEach {
                // StateIsFilled goes out for any non-empty state text, before any suggestion
                // arrives.
                if (it.isNotEmpty()) {
                    eventChannel.trySend(element = Event.StateIsFilled)
                }
            }
            .flatMapLatest { autocompleteStateFlow(it) }
            .onEach { stateResults ->
                uiStateFlow.update { prev ->
                    prev.copy(stateSuggestions = stateResults.map { it.toStateInput() })
                }
            }
            .launchIn(viewModelScope)
        // Results are stored before they are shown so that OnClinicSelected can find the picked
        // id.
        clinicFlow.debounce(AUTO_COMPLETE_SEARCH_DELAY_MS).distinctUntilChanged().flatMapLatest {
            autocompleteClinicFlow(it)
        }.onEach {
            this.clinicResults = it
        }.onEach { results ->
            uiStateFlow.update { prev ->
                prev.copy(clinicSuggestions = results.map { it.toClinicInput() })
            }
        }.launchIn(viewModelScope)
        // Stored first for OnDoctorSelected, for the same reason as the clinic results.
        nameFlow.debounce(AUTO_COMPLETE_SEARCH_DELAY_MS).distinctUntilChanged().flatMapLatest {
            autocompleteNameFlow(it)
        }.onEach {
            this.nameResults = it
        }.onEach { results ->
            uiStateFlow.update { prev ->
                prev.copy(nameSuggestions = results.map { it.toNameInput() })
            }
        }.launchIn(viewModelScope)
        // Stored first for OnEmailSelected.
        emailFlow.debounce(AUTO_COMPLETE_SEARCH_DELAY_MS).distinctUntilChanged().flatMapLatest {
            autocompleteEmailFlow(it)
        }.onEach {
            this.emailResults = it
        }.onEach { results ->
            uiStateFlow.update { prev ->
                prev.copy(emailSuggestions = results.map { it.toEmailInput() })
            }
        }.launchIn(viewModelScope)
    }

    /**
     * Cancels the search coroutines held in the job fields.
     */
    override fun onCleared() {
        nameJob?.cancel()
        app?.cancel()
        clinicJob?.cancel()
        emailJob?.cancel()
        super.onCleared()
    }

    // Saving needs a doctor name, a clinic and an admin area
    private fun updateSaveEnabled() {
        // For example, a filled name and clinic text with blank state text leave selectedAdminArea
        // null, so save stays disabled.
        val list = listOf(fullName, email)
        val isSaveEnabled = list.all { it.isNotBlank() } && selectedAdminArea != null
        this.uiStateFlow.update { prev ->
            prev.copy(
                isSaveEnabled = isSaveEnabled
            )
        }
        // AllFieldsAreFilled is sent on every change that leaves the form complete, not only on
        // the first.
        if (isSaveEnabled) {
            eventChannel.trySend(element = Event.AllFieldsAreFilled)
        }
    }

    /**
     * Shows a loading row, then emits area lists. Blank text emits all saved states; other text
     * emits fetched areas whose state contains it, ignoring case. Before loadAdminAreas fills the
     * list, only blank text yields results. channelFlow keeps the flow open while the child
     * coroutine sends.
     */
    internal fun autocompleteStateFlow(text: String): Flow<List<AdminArea>> = channelFlow {
        this@ReportSharingViewModel.uiStateFlow.update { prev ->
            prev.copy(
                stateSuggestions = listOf(
                    FormInputView.AdapterItem.Loading
                )
            )
        }
        // Stops the previous child before a new one can start.
        app?.cancel()
        if (text.isBlank()) {
            trySend(element = localAutocompleteManager.loadStates())
        } else {
            app = launch {
                send(adminAreas.filter { it.state.contains(text, ignoreCase = true) })
            }
        }
    }

    /**
     * Shows a loading row, then emits doctors. The remote search needs non-blank text and a
     * selected area; otherwise all saved doctors are emitted. The search runs on IO, a thrown
     * error counts as no results, and no results fall back to the full saved doctor list, not
     * filtered by the text.
     */
    internal fun autocompleteNameFlow(text: String): Flow<List<ClinicPledge>> = channelFlow {
        this@ReportSharingViewModel.uiStateFlow.update { prev ->
            prev.copy(
                nameSuggestions = listOf(FormInputView.AdapterItem.Loading)
            )
        }
        nameJob?.cancel()
        // Captured once so that a later area change does not affect this search.
        val adminArea = selectedAdminArea
        val doctors = localAutocompleteManager.loadDoctors()
        if (!text.isBlank() && adminArea != null) {
            this@ReportSharingViewModel.nameJob = launch(
                context = Dispatchers.IO
            ) {
                val results = runCatching {
                    repository.suggestDoctors(text, "", adminArea.countryCode, adminArea.stateCode)
                }.getOrDefault(emptyList())
                send(results.ifEmpty { doctors })
            }
        } else {
            this@channelFlow.trySend(
                element = doctors
            )
        }
    }

    /**
     * Follows the same pattern as autocompleteNameFlow but uses the clinic search; its fallback is
     * again the saved doctor list.
     */
    internal fun autocompleteClinicFlow(text: String): Flow<List<ClinicPledge>> = channelFlow {
        this@ReportSharingViewModel.uiStateFlow.update { prev ->
            prev.copy(
                clinicSuggestions = listOf(FormInputView.AdapterItem.Loading)
            )
        }
        clinicJob?.cancel()
        val adminArea = selectedAdminArea
        val doctors = localAutocompleteManager.loadDoctors()
        if (!text.isBlank() && adminArea != null) {
            this@ReportSharingViewModel.clinicJob = launch(
                context = Dispatchers.IO
            ) {
                val results = runCatching {
                    repository.suggestClinics(text, adminArea.countryCode, adminArea.stateCode)
                }.getOrDefault(emptyList())
                send(results.ifEmpty { doctors })
            }
        } else {
            this@channelFlow.trySend(
                element = doctors
            )
        }
    }

    /**
     * Running e-mail lookup; the next e-mail search and onCleared cancel it.
     */
    private var emailJob: Job? = null

    /**
     * Running name lookup; the next name search and onCleared cancel it.
     */
    private var nameJob: Job? = null

    /**
     * Handles three cases. Blank text emits all saved doctors. Text that is not yet a valid
     * address filters saved doctors by e-mail prefix, ignoring case. A valid address asks the
     * repository on IO, and a failed or empty remote search emits an empty list with no local
     * fallback.
     */
    internal fun autocompleteEmailFlow(text: String): Flow<List<ClinicPledge>> = channelFlow {
        this@ReportSharingViewModel.uiStateFlow.update { prev ->
            prev.copy(
                emailSuggestions = listOf(FormInputView.AdapterItem.Loading)
            )
        }
        this@ReportSharingViewModel.emailJob?.cancel()
        val doctors: List<Doctor> = this@ReportSharingViewModel.localAutocompleteManager.loadDoctors()
        if (text.isBlank()) {
            this@channelFlow.trySend(doctors)
        } else if (!EmailValidator.isValidEmail(text)) {
            // Until the text is a full e-mail address, only saved doctors are matched
            val filteredEmails = doctors.filter {
                // For example, typed "ab" matches a saved e-mail that begins with "AB".
                doctor: Doctor -> doctor.email.lowercase().startsWith(text.lowercase())
            }
            this@channelFlow.trySend(filteredEmails)
        } else {
            this@ReportSharingViewModel.emailJob = launch(Dispatchers.IO) {
                val results = runCatching {
                    repository.suggestDoctorsByEmail(text)
                }.getOrDefault(emptyList())
                send(results)
            }
        }
    }

    /**
     * E-mail suggestion rows show the address, with the state as hint.
     */
    private fun ClinicPledge.toEmailInput() = FormInputView.AdapterItem.Item(
        id = this.id, text = this.email, hint = this.state
    )

    /**
     * In this item, text holds the state and hint holds the doctor's name.
     */
    private fun ClinicPledge.toNameInput() = FormInputView.AdapterItem.Item(
        id = this.id, text = this.state, hint = this.name
    )

    /**
     * Clinic suggestion rows show the name, with the state as hint.
     */
    private fun ClinicPledge.toClinicInput() = FormInputView.AdapterItem.Item(
        id = this.id, text = this.name, hint = this.state
    )

    /**
     * The id is turned into a string so that OnStateSelected can parse it back. For state S with
     * serviceLocation L the row reads "S, L"; with a blank serviceLocation it reads just "S".
     */
    private fun AdminArea.toStateInput() = FormInputView.AdapterItem.Item(
        id = this.id.toString(),
        text = if (this.serviceLocation.isBlank()) state else "$state, $serviceLocation",
        hint = null
    )

    /**
     * Replaces adminAreas only when the fetch returns something, so an empty result keeps the
     * earlier list.
     */
    private fun fetchAdminAreas() = launch {
        val areas = repository.fetchAdminAreas()
        if (areas.isNotEmpty()) {
            adminAreas.clear()
            adminAreas.addAll(areas)
        }
    }

    /**
     * Example: both reports on with 30 and 90 days and health events on give three bullet lines;
     * the first two end in a newline and the last does not.
     */
    private fun buildReportSummary(
        hasAnalysisReport: Boolean,
        analysisReportDays: Int,
        hasImpactReport: Boolean,
        impactReportDays: Int,
        shareHealthEvents: Boolean
    ): String = buildString {
        if (hasAnalysisReport) {
            append("\u2022 " + context.getString(R.string.listingReportSummary, analysisReportDays))
            append("\n")
        }
        if (hasImpactReport) {
            append("\u2022 " + context.getString(R.string.impactReportSummary, impactReportDays))
            append("\n")
        }
        if (shareHealthEvents) {
            append("\u2022 " + context.getString(R.string.healthEventsSummary))
        }
    }

    /**
     * Builds the success text: "today" or "tomorrow" when the date is that close, otherwise the
     * formatted day and month, with the doctor's name wrapped in bold markup.
     */
    private fun buildConfirmationMessage(
        date: Date,
        doctorFullName: String
    ): String {
        val today = Calendar.getInstance()
        val cal = Calendar.getInstance().apply { time = date }
        // Days are counted across the end of the year. Past dates and dates in later years go to
        // another value, so they show the formatted date rather than today or tomorrow.
        val dayDiff = when (cal.get(Calendar.YEAR) - today.get(Calendar.YEAR)) {
            0 -> cal.get(Calendar.DAY_OF_YEAR) - today.get(Calendar.DAY_OF_YEAR)
            // Example: today is 31 December of a 365-day year (day 365) and the appointment is on
            // 1 January, so 1 + 365 - 365 = 1, which shows as tomorrow.
            1 -> cal.get(Calendar.DAY_OF_YEAR) + today.getActualMaximum(Calendar.DAY_OF_YEAR) - today.get(Calendar.DAY_OF_YEAR)
            else -> -1
        }
        val whenLabel = when (dayDiff) {
            0 -> context.getString(R.string.today)
            1 -> context.getString(R.string.tomorrow)
            else -> formatAppointmentDate(date)
        }
        return context.getString(R.string.reportSharedMessage, whenLabel, "<b>$doctorFullName</b>")
    }

    /**
     * Must run before a send. An event id means rescheduling: the stored appointment is loaded and
     * the method returns without touching reportConfigs. Otherwise it reads an optional preset
     * date, then builds both report configs from an optional report type and JSON config.
     */
    fun handleIntent(intent: Intent) {
        val bundle = intent.getBundleExtra("LaunchOptionsIntentName")
        var eventId: String? = intent.getStringExtra("eventId")

        if (bundle != null) {
            // An id in the launch bundle wins over the top-level extra.
            eventId = bundle.getString("eventId") ?: eventId
        }

        this.rescheduling = !eventId.isNullOrBlank()

        if (!eventId.isNullOrBlank()) {
            val requestId: String = eventId
            // Loads off the main thread, and a null result leaves the form unchanged. The fields
            // filled here feed the reschedule save and delete.
            launch(Dispatchers.IO) {
                repository.getDoctorAppointmentById(requestId)?.let { appointment: DoctorShareRequest ->
                    this@ReportSharingViewModel.eventId = appointment.id
                    this@ReportSharingViewModel.doctorTimeZone = appointment.doctorTimeZone
                    this@ReportSharingViewModel.appointmentDate = DateTimeUtils.removeSecondsFromDate(
                        Date.from(appointment.doctorAppointmentTime.toInstant())
                    )
                    // Each report counts as checked when the appointment has it. Its day count
                    // comes from the report's start and end stamps, or is 0 when either is
                    // missing.
                    this@ReportSharingViewModel.uiStateFlow.update { prev: State ->
                        prev.copy(
                            listingReportChecked = appointment.migraineListingReport != null,
                            listingReportDays = daysBetween(
                                appointment.migraineListingReport?.startTimeStamp,
                                appointment.migraineListingReport?.endTimeStamp
                            ),
                            impactReportChecked = appointment.migraineImpactReport != null,
                            impactReportDays = daysBetween(
                                appointment.migraineImpactReport?.startTimeStamp,
                                appointment.migraineImpactReport?.endTimeStamp
                            ),
                            selectedDate = this@ReportSharingViewModel.appointmentDate,
                            shareHealthEventsChecked = appointment.healthEventsInfoConsentTime.isNotEmpty(),
                            clinic = appointment.doctorClinic,
                            doctorStateOrTerritory = appointment.doctorStateOrTerritory,
                            doctorFullName = appointment.doctorFullName,
                            doctorEmail = appointment.doctorEmail,
                            note = appointment.note
                        )
                    }
                }
            }
            return
        }

        run {
            // A preset date from the caller replaces the default selected date.
            val appointmentDateFromIntent = intent.getSerializableExtraCompat(
                "appointment_date",
                Date::class.java
            )
            if (appointmentDateFromIntent != null) {
                uiStateFlow.update { prev ->
                    prev.copy(selectedDate = appointmentDateFromIntent)
                }
            }
        }

        // valueOf throws IllegalArgumentException for a name that is not a constant.
        val reportType = intent.getStringExtra("report_type")
            ?.let { type -> ExportedReportType.valueOf(type) }

        // Without a type, both reports start enabled with default configs.
        if (reportType == null) {
            reportConfigs[ExportedReportType.MIGRAINE_LISTING_REPORT] = SelectedReportConfigWrapper.createDefault(
                reportType = ExportedReportType.MIGRAINE_LISTING_REPORT,
                enabled = true
            )
            reportConfigs[ExportedReportType.MIGRAINE_IMPACT_REPORT] = SelectedReportConfigWrapper.createDefault(
                reportType = ExportedReportType.MIGRAINE_IMPACT_REPORT,
                enabled = true
            )
        } else {
            val reportConfigJson = intent.getStringExtra("report_config")

            // JSON that fails to parse is caught and treated as absent, which gives the default
            // config.
            val parsedReportConfig = reportConfigJson?.let { json ->
                val token = ReportSharingTypeToken().type
                try {
                    Gson().fromJson<SelectedReportConfig>(json, token)
                } catch (e: Exception) {
                    null
                }
            }

            reportConfigs[reportType] = parsedReportConfig
                ?.let { SelectedReportConfigWrapper(isEnabled = true, config = it) }
                ?: SelectedReportConfigWrapper.createDefault(
                    reportType = reportType,
                    enabled = true
                )

            // Adds the other report as disabled if the map lacks it, so both switches have an
            // entry. For example, opening from the listing report leaves the impact report off.
            when (reportType) {
                ExportedReportType.MIGRAINE_LISTING_REPORT -> {
                    if (reportConfigs[ExportedReportType.MIGRAINE_IMPACT_REPORT] == null) {
                        reportConfigs[ExportedReportType.MIGRAINE_IMPACT_REPORT] = SelectedReportConfigWrapper.createDefault(
                            reportType = ExportedReportType.MIGRAINE_IMPACT_REPORT,
                            enabled = false
                        )
                    }
                }

                ExportedReportType.MIGRAINE_IMPACT_REPORT -> {
                    if (reportConfigs[ExportedReportType.MIGRAINE_LISTING_REPORT] == null) {
                        reportConfigs[ExportedReportType.MIGRAINE_LISTING_REPORT] = SelectedReportConfigWrapper.createDefault(
                            reportType = ExportedReportType.MIGRAINE_LISTING_REPORT,
                            enabled = false
                        )
                    }
                }

                else -> {}
            }
        }

        // Publishes the configs to the switches.
        syncReportFlags()
    }

    /**
     * Returns 0 unless both stamps are present.
     */
    private fun daysBetween(startDate: Long?, endDate: Long?): Int {
        return if (startDate != null && endDate != null) {
            DateTimeUtils.daysBetween(startDate, endDate)
        } else {
            0
        }
    }

    /**
     * Must finish before non-blank state text can find matches.
     */
    fun loadAdminAreas() = fetchAdminAreas()

    /**
     * Uses the full month name in the device locale, and takes the day's ordinal from
     * DateTimeUtils.
     */
    private fun formatAppointmentDate(date: Date): String {
        val monthFormat = SimpleDateFormat("MMMM", Locale.getDefault())
        val calendar = Calendar.getInstance().apply { time = date }
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        val ordinal = DateTimeUtils.formatOrdinal(context, day)
        val month = monthFormat.format(date)

        return context.getString(R.string.appointmentDayOfMonth, ordinal, month)
    }

    val isRescheduling: Boolean get() = rescheduling

    /**
     * Stores the area and doctor locally first, then starts the remote save. With no selected
     * area, it saves one that holds only the typed state.
     */
    fun saveAppointment(params: MainReportParam) {
        val result = Doctor(
            params.clinic,
            params.name,
            params.state,
            params.email,
            params.timeZone
        )
        val adminArea = selectedAdminArea ?: AdminArea(
            state = params.state
        )

        // shared is true when at least one report is selected.
        Analytics.sendEventToAnalytics(
            context, "doctor-appointment-click-save",
            mapOf<String, String>("shared" to (!uiState.value.hasNoReportSelected()).toString())
        )
        localAutocompleteManager.saveState(adminArea)
        localAutocompleteManager.saveDoctor(result)
        scheduleOrRescheduleAndSend(rescheduling, params)
    }

    /**
     * Runs the remote call with the progress flag raised. A reschedule updates the loaded event
     * with the new date and the stored doctor time zone. A new booking shares params with the
     * config of each checked report, and null for unchecked ones. Any thrown error goes to
     * ErrorHandler.
     */
    private fun scheduleOrRescheduleAndSend(isReschedule: Boolean, params: MainReportParam) = launch {
        uiStateFlow.update { prev ->
            prev.copy(
                isProgress = true
            )
        }
        runCatching {
            if (isReschedule) {
                repository.updateDoctorShareRequest(
                    eventId,
                    DateTimeUtils.removeSecondsFromDate(
                        uiState.value.selectedDate
                    ),
                    doctorTimeZone
                )
            } else {
                repository.shareReport(
                    shareReportEntity = params,
                    appointmentTime = DateTimeUtils.removeSecondsFromDate(
                        uiState.value.selectedDate
                    ),
                    listingFilter = if (uiState.value.listingReportChecked) {
                        reportConfigs[ExportedReportType.MIGRAINE_LISTING_REPORT]?.config
                    } else {
                        null
                    },
                    impactFilter = if (uiState.value.impactReportChecked) {
                        reportConfigs[ExportedReportType.MIGRAINE_IMPACT_REPORT]?.config
                    } else {
                        null
                    }
                )
            }
        }
            .onSuccess {
                // No report selected sends the saved-only event; otherwise the event carries the
                // text from buildConfirmationMessage.
                if (uiState.value.hasNoReportSelected()) {
                    eventChannel.trySend(element = Event.AppointmentSavedWithoutReportSharing)
                } else {
                    eventChannel.trySend(
                        element = Event.AppointmentAndReportSharedSuccess(
                            message = buildConfirmationMessage(
                                date = uiState.value.selectedDate,
                                doctorFullName = params.name
                            )
                        )
                    )
                }
                Analytics.sendEventToAnalytics(context, "doctor-report-sharing-success")
            }
            .onFailure {
                Analytics.sendEventToAnalytics(context, "doctor-report-sharing-failed")
                ErrorHandler.handleError(context, it)
            }
        // Runs after either success or failure whenever an appointment was loaded.
        if (eventId.isNotEmpty()) {
            NotifierFactoryProvider.getFactory().getDoctorAppointmentNotifier().cancelReminder()
        }
        // The progress flag is cleared after both outcomes.
        uiStateFlow.update { prev ->
            prev.copy(isProgress = false)
        }
    }

    /**
     * Deletes the loaded event on IO, and the repository's boolean picks the success or failure
     * event. eventId stays empty unless handleIntent loaded an appointment.
     */
    fun deleteAppointment() = launch(context = Dispatchers.IO) {
        Analytics.sendEventToAnalytics(context, "doctor-appointment-click-delete")
        if (repository.deleteDoctorShareRequest(eventId)) {
            eventChannel.trySend(element = Event.DeleteSuccess(message = context.getString(R.string.appointmentDeleted)))
        } else {
            eventChannel.trySend(element = Event.DeleteFailed(message = context.getString(R.string.appointmentDeleteFailed)))
        }
    }

    companion object {
        /**
         * Quiet period the text must hold before an autocomplete search starts.
         */
        private const val AUTO_COMPLETE_SEARCH_DELAY_MS = 300L
    }
}
