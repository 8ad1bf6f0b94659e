/*
 * Shows one medication's details and its list of intakes in a fully expanded bottom sheet, driven
 * by MedicationDetailsViewModel. onViewCreated wires the list and buttons, starts collecting the
 * view model's state and one-shot events on the lifecycle scope, then calls init with the intake
 * and relation id read from the arguments. List rows and buttons open the intake editor or
 * confirmation dialogs, and each confirm callback calls a view model method. On every dismissal
 * the sheet publishes a fragment result with the total quantity, the latest efficacy and whether
 * the medication was unselected.
 */
package com.garbenor.migraineapp.view.fragment.medicationdetails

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
import app.dialog.ActionDialogFragment
import app.resources.R
import app.ui.binding.MainScreenBinding
import app.ui2.HealthLogAdapter
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.garbenor.migraineapp.util.SpacingItemDecoration
import com.garbenor.migraineapp.util.UiUtils
import com.garbenor.migraineapp.util.extensions.getSerializableCompat
import com.garbenor.migraineapp.util.extensions.sendEventToAnalytics
import com.garbenor.migraineapp.view.model.NamedPatientCustomizableItem
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.koin.androidx.viewmodel.ext.android.viewModel
import services.migraine.MedicationIntake

class MedicationDetailsBottomSheetDialogFragment : BottomSheetDialogFragment() {

    /**
     * Read back as the MedicationIntake that show stored. It is null when there are no arguments
     * or the key is absent, and it is passed to init as it is.
     */
    private val item by lazy {
        arguments?.getSerializableCompat(
            ARG_ITEM,
            MedicationIntake::class.java
        )
    }
    private val migraineClientId by lazy { arguments?.getString(ARG_RELATION_ID) }
    private val viewModel by viewModel<MedicationDetailsViewModel>()

    /**
     * Assigned in onCreateView. onStateChanged writes to it, so state collection has to start
     * after the view exists, which is why it starts in onViewCreated.
     */
    private lateinit var binding: MainScreenBinding

    /**
     * Only UnselectEvent sets this, just before dismiss. Any other way of closing the sheet
     * reports false in the result.
     */
    private var shouldUnselect = false

    override fun getTheme(): Int = R.style.bottomSheetDialogTheme

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Clears the window background so that only the sheet layout's own background is drawn.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = MainScreenBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // The values are read at dismiss time, so they reflect the view model's latest state,
        // including changes made through the intake editor.
        setFragmentResult(
            REQUEST_KEY,
            bundleOf(
                TOTAL_QUANTITY_KEY to viewModel.getTotalQuantity(),
                EFFICACY_KEY to viewModel.getLatestEfficacy(),
                SHOULD_UNSELECT_KEY to shouldUnselect
            )
        )
    }

    override fun onStart() {
        super.onStart()
        // Open the sheet fully expanded
        val bottomSheetDialog = dialog as? BottomSheetDialog
        // Looks up Material's internal sheet container. If the dialog is not a BottomSheetDialog
        // or the view is missing, the sheet keeps its default height. This runs in onStart, so
        // expansion is applied each time the sheet starts.
        val bottomSheetInternal = bottomSheetDialog?.findViewById<View>(
            com.google.android.material.R.id.design_bottom_sheet
        )
        if (bottomSheetInternal != null) {
            val behaviour = BottomSheetBehavior.from(bottomSheetInternal)
            behaviour.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView()
        setupActions()

        // Both collectors are launched on lifecycleScope, which runs on the main dispatcher
        // immediately, before init is called, so emissions caused by init are observed.
        viewModel.state
            .onEach(::onStateChanged)
            .launchIn(lifecycleScope)

        // receiveAsFlow delivers each channel event once, to a single collector.
        viewModel.eventChannel
            .receiveAsFlow()
            .onEach(::onEventReceived)
            .launchIn(lifecycleScope)

        viewModel.init(item, migraineClientId)

        sendEventToAnalytics("medication_details_bottom_sheet_viewed")
    }

    private fun onEventReceived(event: MedicationDetailsViewModel.UiEvent) {
        when (event) {
            MedicationDetailsViewModel.UiEvent.UnselectEvent -> {
                // The flag is set before dismiss so that onDismiss puts true into the result.
                shouldUnselect = true
                dismiss()
            }
        }
    }

    private fun onStateChanged(state: MedicationDetailsViewModel.State) {
        binding.statusText.text = state.medicationName
        binding.nameText.text = state.intakeDetails
        // A URL icon is loaded with Glide, resized to 64 dp converted to pixels. Otherwise the
        // drawable supplied by the state is used.
        if (state.hasIconUrl) {
            Glide.with(requireContext()).load(state.medicationIconUrl)
                .override(UiUtils.dpToPx(requireContext(), 64)).into(binding.badge)
        } else {
            binding.badge.setImageDrawable(state.medicationIconDrawable)
        }
        intakeAdapter.submitList(state.intakes)
    }

    private fun setupActions() {
        // The avatar and the left button only close the sheet. The primary button opens the intake
        // editor without a clientId, meaning a new intake.
        binding.avatar.setOnClickListener { dismiss() }
        binding.rightButton.setOnClickListener { showUnselectMedicationDialog() }
        binding.leftButton.setOnClickListener { dismiss() }
        binding.primaryButton.setOnClickListener { showIntakeFragment() }
    }

    private fun setupRecyclerView() {
        binding.items.adapter = intakeAdapter
        binding.items.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        binding.items.addItemDecoration(
            SpacingItemDecoration(
                requireContext(),
                R.dimen.intakeListSpacing,
                false
            )
        )
    }

    /**
     * Nothing is deleted until the user confirms. The dialog is a child of this sheet and is shown
     * without a tag.
     */
    private fun showDeleteIntakeDialog(clientId: String) {
        ActionDialogFragment.twoButtonsDialog(
            getString(R.string.deleteIntakeDialogTitle),
            getString(R.string.deleteIntakeDialogMessage),
            getString(R.string.cancelButtonText),
            getString(R.string.deleteIntakeDialogConfirm)
        ) {
            viewModel.deleteIntake(clientId)
        }.show(childFragmentManager, null)
    }

    /**
     * clientId is null for a new intake and holds the row's id when editing an existing one. The
     * editor is shown on the parent manager, not as a child of this sheet, and it notifies the
     * view model when it is dismissed. The medication is null if the item argument is missing.
     */
    private fun showIntakeFragment(clientId: String? = null) {
        val medication = item?.baseNPC
        MedicationIntakeBottomSheetDialogFragment.showWithDismissListener(
            parentFragmentManager,
            medication,
            migraineClientId,
            clientId
        ) {
            viewModel.onMedicationIntakeDialogDismissed()
        }
    }

    private fun showStopTimerDialog(clientId: String) {
        ActionDialogFragment.twoButtonsDialog(
            getString(R.string.stopTimerDialogTitle),
            getString(R.string.stopTimerDialogMessage),
            getString(R.string.cancelButtonText),
            getString(R.string.stopTimerDialogConfirm)
        ) {
            viewModel.stopTimer(clientId)
        }.show(childFragmentManager, null)
    }

    private fun showUnselectMedicationDialog() {
        ActionDialogFragment.twoButtonsDialog(
            getString(R.string.unselectMedicationDialogTitle),
            getString(R.string.unselectMedicationDialogMessage),
            getString(R.string.cancelButtonText),
            getString(R.string.unselectMedicationDialogConfirm)
        ) {
            // Confirming only calls the view model. This sheet closes only when an UnselectEvent
            // arrives in onEventReceived.
            viewModel.unselectMedication()
        }.show(childFragmentManager, null)
    }

    /**
     * The adapter is created together with the fragment, before any view exists. Its three
     * callbacks, in order, edit, delete and stop the timer for the tapped row's clientId. Delete
     * logs an analytics event first.
     */
    private val intakeAdapter = HealthLogAdapter(
        {
            showIntakeFragment(it.clientId)
        },
        {
            sendEventToAnalytics("medication_bottom_sheet_delete_button_click")
            showDeleteIntakeDialog(it.clientId)
        },
        {
            showStopTimerDialog(it.clientId)
        }
    )

    companion object {
        // These public keys let the listener on the parent side read the result published in
        // onDismiss.
        const val REQUEST_KEY = "MedicationDetailsRequestKey"
        const val TOTAL_QUANTITY_KEY = "TotalQuantityKey"
        const val EFFICACY_KEY = "EfficacyKey"
        const val SHOULD_UNSELECT_KEY = "ShouldUnselectKey"

        private const val ARG_ITEM = "item"
        private const val ARG_RELATION_ID = "relationClientId"

        private const val TAG = "MedicationDetailsBottomSheetDialogFragment"

        @JvmStatic
        fun show(
            fragmentManager: FragmentManager,
            item: NamedPatientCustomizableItem<MedicationIntake>,
            migraineClientId: String
        ) {
            // This prevents stacked sheets: while a fragment with this tag is present, further
            // calls do nothing.
            if (fragmentManager.findFragmentByTag(TAG) != null) return
            MedicationDetailsBottomSheetDialogFragment().apply {
                // Only the inner MedicationIntake is stored, as a Serializable, and it is read
                // back through getSerializableCompat.
                arguments = bundleOf(
                    ARG_ITEM to item.item,
                    ARG_RELATION_ID to migraineClientId
                )
            }.show(fragmentManager, TAG)
        }
    }
}
