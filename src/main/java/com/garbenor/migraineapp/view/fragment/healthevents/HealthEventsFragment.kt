/*
 * Shows a paged list of health events and, when that list is empty, a summary with gender and
 * birth date that the user can edit through pickers. Paging data from the view model flows into
 * the adapter, and the adapter's load state decides whether the list or the empty summary is
 * visible. UI model events from the view model fill in the summary text and open or close a
 * full-screen loading dialog. Picker choices go back to the view model as actions, and the end of
 * a loading phase triggers an adapter refresh.
 */
package com.garbenor.migraineapp.view.fragment.healthevents

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import analytics.Analytics
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.paging.LoadState
import app.base.BaseFragment
import app.dialog.ActionSheetFragment
import app.dialog.FullScreenDialogFragment
import app.dialog.singleSelectionContent
import app.resources.R
import app.ui.binding.NestedListBinding
import com.garbenor.migraineapp.controller.MainApplication
import com.garbenor.migraineapp.util.DialogUtils
import com.garbenor.migraineapp.util.SupportEmailHelper
import com.garbenor.migraineapp.util.extensions.observeEvent
import com.garbenor.migraineapp.view.activity.healthevent.HealthEventRecordActivity
import com.garbenor.migraineapp.view.adapter.healthevents.HealthEventsAdapter
import app.listener.DatePickListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import services.migraine.health.history.HealthEventType
import java.text.DateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class HealthEventsFragment : BaseFragment() {

  private val viewModel: HealthEventsViewModel by viewModels()
  /**
   * Created with the fragment rather than the view, so it outlives view recreation and is
   * reattached to the list in initContent.
   */
  internal val adapter = HealthEventsAdapter()

  /**
   * Set in onCreateView and cleared in onDestroyView; every access uses safe calls, so callbacks
   * that arrive without a view do nothing.
   */
  private var binding: NestedListBinding? = null
  /**
   * Non-null only while the loading dialog is shown; this stops repeated loading events from
   * stacking dialogs and marks that a refresh is due when loading ends.
   */
  private var loadingDialog: FullScreenDialogFragment? = null

  /**
   * The patient summary is rewritten only when the model carries a patient, while the loading
   * branch runs for every model.
   */
  private fun observeUiModelChanges() {
    viewModel.liveEvents.observeEvent(viewLifecycleOwner) { uiModel ->
      uiModel.lastUpdatedPatient?.let {
        // True shows female, false shows male, and null shows the empty placeholder.
        binding?.emptySummary?.valueTwo?.text =
          when (it.female) {
            true -> getString(R.string.fill_bio_gender_female)
            false -> getString(R.string.fill_bio_gender_male)
            else -> getString(R.string.empty_value)
          }

        binding?.emptySummary?.labelTwo?.text =
          when {
            it.birthDate != null -> {
              // The birth date is stored as a UTC date.
              val birthCal =
                Calendar.getInstance(TimeZone.getTimeZone("GMT+0000")).also { cal ->
                  cal.time = it.birthDate
                }
              // Giving the formatter the UTC calendar prints the stored UTC day; with the device
              // zone, a UTC-midnight date would show as the previous day anywhere west of UTC.
              DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault())
                .apply { calendar = birthCal }
                .format(birthCal.time)
            }
            else -> getString(R.string.empty_value)
          }

        // Listeners are reassigned on each update so the pickers open with the latest values.
        binding?.emptySummary?.contentLayout?.setOnClickListener { _ -> showGenderPicker(it.female) }

        binding?.emptySummary?.headerLayout?.setOnClickListener { _ ->
          showBirthDatePicker(it.birthDate)
        }
      }

      // A null flag counts as not loading.
      if (uiModel.isLoadingShowing == true) {
        if (loadingDialog == null) {
          loadingDialog =
            FullScreenDialogFragment().also { it.show(childFragmentManager, "Loading") }
        }
      } else {
        // Only a shown dialog leads to dismissal and a refresh, so the list refreshes once per
        // loading phase, not on every non-loading model.
        loadingDialog?.let { dialog ->
          dialog.dismiss()
          loadingDialog = null

          adapter.refresh()
        }
      }
    }
  }

  private fun showBirthDatePicker(birthDate: Date?) {
    // Without a birth date the picker starts at the current UTC time.
    val initialCal =
      Calendar.getInstance(TimeZone.getTimeZone("GMT+0000")).also { curCal ->
        birthDate?.let { curCal.time = it }
      }

    // The date picker needs the host activity, so nothing is shown while detached.
    val activity = activity ?: return
    DialogUtils.showDatePickerDialog(
      activity,
      activity.getString(R.string.label_dob),
      activity.getString(R.string.button_change),
      true,
      initialCal,
      object : DatePickListener {
        override fun onPositiveClick(datePicked: Calendar) {
          if (datePicked == null) return
          viewModel.handleUiAction(HealthEventsAction.DateSelected(datePicked.time))
        }

        override fun onNegativeClick(dateDismissed: Calendar) = Unit
      },
    )
  }

  /**
   * Null gender preselects neither option.
   */
  private fun showGenderPicker(female: Boolean?) {
    val genderMale: String = getString(R.string.fill_bio_gender_male)
    val genderFemale: String = getString(R.string.fill_bio_gender_female)

    ActionSheetFragment.Factory
      .build {
        setHeader(textHeader(getString(R.string.title_gender)))
        addContentItem(spaceItem(R.dimen.space_height))

        addContentItem(
          singleSelectionContent(
            items = listOf(genderMale, genderFemale),
            selected =
              when (female) {
                true -> genderFemale
                false -> genderMale
                else -> null
              },
            buttonText = getString(R.string.fill_bio_gender),
            titleProvider = { it.orEmpty() },
            onSelected = { gender ->
              val female = gender.equals(getString(R.string.fill_bio_gender_female), true)
              viewModel.handleUiAction(HealthEventsAction.LoadingChanged(female = female))
            },
          )
        )
      }
      .show(childFragmentManager, null)
  }

  /**
   * The adapter must be attached before the first refresh; the observer is registered last, after
   * the Idle action has been sent.
   */
  override fun initContent() {
    binding?.rvList?.adapter = adapter
    viewModel.handleUiAction(HealthEventsAction.Idle)

    adapter.refresh()

    observeUiModelChanges()
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?,
  ): View? {
    binding = NestedListBinding.inflate(inflater, container, false)
    return binding?.root
  }

  /**
   * Dismissal tolerates state loss because the fragment may already have saved its state.
   */
  override fun onDestroy() {
    loadingDialog?.dismissAllowingStateLoss()
    loadingDialog = null
    super.onDestroy()
  }

  override fun onDestroyView() {
    binding = null
    super.onDestroyView()
  }

  /**
   * Sending Idle and refreshing on each resume reloads the data when the user returns, for example
   * after the record activity started from an item click.
   */
  override fun onResume() {
    super.onResume()
    viewModel.handleUiAction(HealthEventsAction.Idle)
    adapter.refresh()
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // Types with no analytics code send no event but still open the record screen.
    adapter.setEventClickListener { event ->
      val refCode =
        when (event.healthEventType) {
          HealthEventType.PERIOD -> "health-history-edit-menstruation-dates"
          HealthEventType.TREATMENT -> "health-history-edit-treatment-changes"
          HealthEventType.MEDICAL_CONDITION -> "health-history-edit-medical-condition"
          HealthEventType.OTHER_EVENT -> "health-history-edit-other-event"
          else -> null
        }

      refCode?.let { Analytics.sendEventToAnalytics(requireContext(), it) }

      startActivity(
        HealthEventRecordActivity.createIntent(
          requireContext(),
          event.clientId,
          event.healthEventType,
        )
      )
      activity?.overridePendingTransition(R.anim.enter_transition, R.anim.exit_transition)
    }

    adapter.setActionListener {
      val activity = activity ?: return@setActionListener

      val version = MainApplication.getAppVersion()
      // The format arguments fill the string resource's placeholders in order: version in the
      // subject; brand, model, OS release, user email and version in the body.
      val subject =
        String.format(getString(R.string.fragment_settings_feedback_subject_feedback), version)

      val body = getString(R.string.fragment_settings_feedback_subject_crash)
      val crashReportBody =
        String.format(
          body,
          Build.BRAND,
          Build.MODEL,
          Build.VERSION.RELEASE,
          SupportEmailHelper.userEmail(),
          MainApplication.getAppVersion(),
        )
      SupportEmailHelper.sendSupportEmail(
        activity,
        subject,
        crashReportBody,
      )
    }

    // collectLatest cancels a pending submitData when a newer PagingData arrives.
    viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
      // Submit the paging data to the adapter.
      viewModel.healthEvents.collectLatest { adapter.submitData(it) }
    }

    viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
      // Show either the list or the empty layout once the refresh has finished.
      adapter.loadStateFlow.collectLatest {
        // Loading states are skipped so visibility changes only after a refresh finishes or fails;
        // exactly one of the list or the empty summary is shown, with 0 items selecting the
        // summary.
        if (it.refresh is LoadState.NotLoading || it.refresh is LoadState.Error) {
          binding?.rvList?.isVisible = adapter.itemCount > 0
          binding?.emptySummary?.root?.isVisible = adapter.itemCount < 1
        }
      }
    }
  }
}
