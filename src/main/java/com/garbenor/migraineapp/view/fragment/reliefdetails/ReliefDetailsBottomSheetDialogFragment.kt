/*
 * Shows one pain relief's name, details, icon and logged entries in a bottom sheet, and lets the
 * user add or edit an entry, delete one, stop an entry's timer, or unselect the relief. The show
 * function stores the relation and a client id in the arguments. onViewCreated wires up the list
 * and buttons, starts collecting the view model's state and event flows, and then calls init with
 * those arguments. Each state redraws the header and submits the entry list to the adapter. On
 * every dismissal, the sheet publishes a fragment result holding the latest efficacy and whether
 * the relief should be unselected.
 */
package com.garbenor.migraineapp.view.fragment.reliefdetails

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.garbenor.migraineapp.util.SpacingItemDecoration
import com.garbenor.migraineapp.util.UiUtils
import com.garbenor.migraineapp.util.extensions.getSerializableCompat
import com.garbenor.migraineapp.util.extensions.sendEventToAnalytics
import com.garbenor.migraineapp.view.model.NamedPatientCustomizableItem
import app.dialog.ActionDialogFragment
import com.google.android.material.R
import app.ui.binding.DetailPanelBinding
import app.ui2.HealthLogAdapter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.receiveAsFlow
import org.koin.androidx.viewmodel.ext.android.viewModel
import services.migraine.migrainerel.PainReliefActionRelation

class ReliefDetailsBottomSheetDialogFragment : BottomSheetDialogFragment() {

  private lateinit var binding: DetailPanelBinding

  /**
   * Read once on first access and null when the fragment has no arguments; otherwise it is the
   * relation that show stored under "item".
   */
  private val item by lazy {
    arguments?.getSerializableCompat("item", PainReliefActionRelation::class.java)
  }

  /**
   * Read from the "relationClientId" argument and passed to both viewModel.init and the entry
   * sheet.
   */
  private val migraineClientId by lazy {
    arguments?.getString("relationClientId")
  }

  private val viewModel: ReliefDetailsViewModel by viewModel()

  /**
   * Set to true only by the ClearRelief event, then read in onDismiss so the result tells the
   * listener to unselect.
   */
  private var shouldUnselect: Boolean = false

  /**
   * Each row callback receives the tapped entry and passes on its clientId: edit, delete after
   * confirmation, and stop timer after confirmation.
   */
  private val intakeAdapter = HealthLogAdapter(
    { showAddNewEntryFragment(it.clientId) },
    {
      sendEventToAnalytics("relief_bottom_sheet_delete_button_click")
      showDeleteEntryDialog(it.clientId)
    },
    { showStopTimerDialog(it.clientId) },
  )

  override fun getTheme() = R.style.ThemeOverlay_App_ReliefDetailsDialog

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    val dialog = super.onCreateDialog(savedInstanceState)
    // A transparent window background leaves the inflated layout to draw the sheet's own
    // background.
    dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    return dialog
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?,
  ): View {
    binding = DetailPanelBinding.inflate(inflater, container, false)
    return binding.root
  }

  override fun onDismiss(dialog: DialogInterface) {
    super.onDismiss(dialog)

    // onDismiss runs for every way the sheet closes, including the close icon, buttonOne and
    // ClearRelief. The listener therefore always gets both keys, with efficacy taken from the view
    // model at that moment.
    setFragmentResult(
      "ReliefDetailsRequestKey",
      bundleOf(
        "EfficacyKey" to viewModel.getLatestEfficacy(),
        "ShouldUnselectKey" to shouldUnselect,
      ),
    )
  }

  override fun onStart() {
    super.onStart()
    val bottomSheetDialog = dialog as? BottomSheetDialog
    val bottomSheet = bottomSheetDialog?.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)
    // Opens the sheet fully expanded instead of at its peek height; if the dialog or sheet view is
    // not found, nothing changes.
    bottomSheet?.let { BottomSheetBehavior.from(it).state = BottomSheetBehavior.STATE_EXPANDED }
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    setupRecyclerView()
    setupActions()

    // Both collectors run in the fragment's lifecycleScope, so they stop when the fragment is
    // destroyed.
    viewModel.getState().onEach(::onStateChanged).launchIn(lifecycleScope)
    viewModel.getEvents().receiveAsFlow().onEach(::onEventReceived).launchIn(lifecycleScope)

    viewModel.init(item = item, migraineClientId = migraineClientId)

    sendEventToAnalytics("relief_details_bottom_sheet_viewed")
  }

  private fun onStateChanged(state: ReliefDetailsViewModel.State) {
    binding.description.text = state.reliefName
    binding.caption.text = state.reliefDetails
    // A remote icon is loaded with Glide and resized to 64dp converted to pixels; otherwise the
    // drawable supplied by the state is used.
    if (state.hasReliefIconUrl) {
      Glide.with(requireContext())
        .load(state.reliefIconUrl)
        .override(UiUtils.dpToPx(requireContext(), 64))
        .into(binding.badge)
    } else {
      binding.badge.setImageDrawable(state.reliefIconDrawable)
    }

    intakeAdapter.submitList(state.reliefs)
  }

  private fun onEventReceived(event: ReliefDetailsViewModel.ViewEvent) {
    when (event) {
      ReliefDetailsViewModel.ViewEvent.ClearRelief -> {
        // The flag must be set before dismiss(), because onDismiss reads it while building the
        // result.
        shouldUnselect = true
        dismiss()
      }
    }
  }

  private fun setupActions() {
    binding.icon.setOnClickListener { dismiss() }
    // Unselecting only asks the view model after confirmation; the sheet closes with the flag set
    // only when ClearRelief arrives.
    binding.buttonTwo.setOnClickListener { showUnselectReliefDialog() }
    binding.buttonOne.setOnClickListener { dismiss() }
    binding.actionButton.setOnClickListener { showAddNewEntryFragment() }
  }

  private fun setupRecyclerView() {
    binding.recyclerView.adapter = intakeAdapter
    binding.recyclerView.layoutManager = LinearLayoutManager(
      requireContext(),
      RecyclerView.VERTICAL,
      false,
    )
    binding.recyclerView.addItemDecoration(
      SpacingItemDecoration(
        requireContext(),
        R.dimen.spacing_default,
        false,
      ),
    )
  }

  /**
   * A null clientId, as from the action button, opens an empty entry; a row tap passes that row's
   * id. The view model is told when the entry sheet closes.
   */
  private fun showAddNewEntryFragment(clientId: String? = null) =
    ReliefEntryBottomSheetDialogFragment.showWithDismissCallback(
      parentFragmentManager,
      item?.baseNPC,
      migraineClientId,
      clientId,
    ) {
      viewModel.onReliefEntryDialogDismissed()
    }

  /**
   * The trailing lambda is the action ActionDialogFragment runs for the delete choice; the dialog
   * is hosted in childFragmentManager, under this sheet.
   */
  private fun showDeleteEntryDialog(entryClientId: String) =
    ActionDialogFragment.twoButtonsDialog(
      title = getString(R.string.delete_entry_confirmation_dialog_title),
      text = getString(R.string.delete_entry_confirmation_dialog_message),
      leftButtonText = getString(R.string.cancel),
      rightButtonText = getString(R.string.delete),
    ) {
      viewModel.deleteEntry(entryClientId)
    }.show(childFragmentManager, null)

  private fun showStopTimerDialog(entryClientId: String) =
    ActionDialogFragment.twoButtonsDialog(
      title = getString(R.string.stop_timer_confirmation_dialog_title),
      text = getString(R.string.stop_timer_confirmation_dialog_message),
      leftButtonText = getString(R.string.cancel),
      rightButtonText = getString(R.string.stop_timer_confirmation_dialog_positive_button),
    ) {
      viewModel.stopTimer(entryClientId)
    }.show(childFragmentManager, null)

  private fun showUnselectReliefDialog() =
    ActionDialogFragment.twoButtonsDialog(
      title = getString(R.string.unselect_relief_confirmation_dialog_title),
      text = getString(R.string.unselect_relief_confirmation_dialog_message),
      leftButtonText = getString(R.string.cancel),
      rightButtonText = getString(R.string.unselect),
    ) {
      viewModel.unselectRelief()
    }.show(childFragmentManager, null)

  companion object {
    // Used both as the show tag and to look up an existing sheet, so it must stay identical in
    // both calls.
    private const val TAG = "ReliefDetailsBottomSheetDialogFragment"

    @JvmStatic
    fun show(
      fragmentManager: FragmentManager,
      item: NamedPatientCustomizableItem<PainReliefActionRelation>,
      migraineClientId: String,
    ) {
      // Only one details sheet is shown at a time.
      if (fragmentManager.findFragmentByTag(TAG) != null) {
        return
      }

      ReliefDetailsBottomSheetDialogFragment().apply {
        // These keys must match the ones read by the lazy item and migraineClientId properties;
        // only the wrapped item.item is stored, not the wrapper.
        arguments = bundleOf(
          "item" to item.item,
          "relationClientId" to migraineClientId,
        )
      }.show(fragmentManager, TAG)
    }
  }
}
