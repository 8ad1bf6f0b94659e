/*
 * Hosts a recycler list whose adapter belongs to the view model, and turns the view model's
 * one-shot events into UI. Each resume refreshes the initial data and then reloads. Selector
 * sheets report the user's choices back through onFilterAction as LorraDorAction values, so the
 * flow runs from event to sheet to action and back to the view model.
 */
package com.garbenor.migraineapp.view.fragment.lorrador

import com.garbenor.migraineapp.util.extensions.sendEventToAnalytics
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import app.base.BaseFragment
import app.dialog.ActionDialogFragment
import app.dialog.ActionSheetFragment
import app.dialog.periodSelectorContent
import app.dialog.wheelSelectionContent
import app.resources.R
import app.ui.binding.RecyclerBinding2
import com.garbenor.migraineapp.command.CommandFactory
import com.garbenor.migraineapp.util.extensions.observeEvent

class LorraDorFragment : BaseFragment() {

  /**
   * Set only between onCreateView and onDestroyView, and cleared there so the fragment does not
   * keep a destroyed view hierarchy.
   */
  private var binding: RecyclerBinding2? = null
  private val viewModel: LorraDorViewModel by viewModels()

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    return RecyclerBinding2.inflate(layoutInflater, container, false).also {
      binding = it
    }.root
  }

  override fun onDestroyView() {
    binding = null
    super.onDestroyView()
  }

  override fun onReset() {
  }

  override fun onResume() {
    super.onResume()
    // Runs on every resume, not only on first creation, so returning to this screen refreshes the
    // data; updateInitialData is called before loadData.
    viewModel.updateInitialData()
    viewModel.loadData(true)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    binding?.recyclerView?.apply {
      // The adapter is owned by the view model, which viewModels() keeps across view recreation,
      // so the same adapter is reattached here.
      adapter = viewModel.adapter
      itemAnimator?.changeDuration = 350
    }

    // Every LorraDorEvent subtype has a branch here, so a new event type needs one too.
    viewModel.eventLiveData.observeEvent(viewLifecycleOwner) { event ->
      when (event) {
        is LorraDorEvent.AttackTypeSelection -> {
          // Pairs each filter item with its position so the picked entry's index can be sent back;
          // for example, picking the third item yields index 2.
          val listItems = event.attackTypeFilterItems.withIndex().toList()
          ActionSheetFragment.build {
            setHeader(textHeader(getString(R.string.attackTypeSelectorTitle)))
            // On selection, the original selectedIndex is sent back together with the newly chosen
            // item index.
            addContentItem(
              wheelSelectionContent(
                items = listItems,
                selected = listItems.getOrElse(event.selectedIndex) { listItems.first() },
                buttonText = getString(R.string.wheelSelectionButtonText),
                titleProvider = { it.value.attackTypeFilter.displayName },
                onSelected = { selected ->
                  viewModel.onFilterAction(
                    LorraDorAction.AttackTypeSelected(event.selectedIndex, selected.index)
                  )
                }
              )
            )
          }.show(childFragmentManager, null)
        }
        LorraDorEvent.ExportAdvancedReports -> {
          sendEventToAnalytics("advance-report-button-click")
          // Navigation goes through a deep-link URI resolved by CommandFactory; if no command is
          // returned, the safe call skips execution.
          val command = CommandFactory
            .instance
            .commandFromUriString(
              activity,
              "garbenor://migraineapp?screen=ExportAdvancedReportsWithPremium&sourceName=ADVANCED_REPORTS"
            )
          command?.execute()
        }
        LorraDorEvent.NoOp -> {
          // No op.
        }
        is LorraDorEvent.DatePeriodSelection -> {
          // Opens the period picker prefilled with the event's calendars, date and range; on
          // submit, the new calendars and range return as DateRangeSelected.
          ActionSheetFragment.build {
            setHeader(textHeader(getString(R.string.periodSelectorTitle)))
            addContentItem(
              periodSelectorContent(
                fromCalendar = event.fromCalendar,
                toCalendar = event.toCalendar,
                date = event.date,
                selectedDateRange = event.selectedDateRange,
                onSubmit = { fromCalendar, toCalendar, range ->
                  viewModel.onFilterAction(
                    LorraDorAction.DateRangeSelected(fromCalendar, toCalendar, range)
                  )
                }
              )
            )
          }.show(childFragmentManager, null)
        }
        is LorraDorEvent.ShowMessage -> {
          // Shown on parentFragmentManager, whereas the action sheets use childFragmentManager.
          ActionDialogFragment.singleButtonDialog(
            title = getString(R.string.messageDialogTitle),
            text = getString(event.messageResId),
            buttonText = getString(R.string.messageDialogButtonText),
          ).show(parentFragmentManager, null)
        }
      }
    }
  }
}
