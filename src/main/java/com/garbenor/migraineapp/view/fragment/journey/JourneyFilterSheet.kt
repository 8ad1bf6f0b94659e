/*
 * Shows a bottom sheet where the user picks symptom or relief filters for the journey screen.
 * `show` puts the filter type into the fragment arguments. `onViewCreated` reads that type, fills
 * the `SelectionAdapter` with the matching snapshot from the activity-scoped view model, and wires
 * the confirm button to write the adapter's items back. Edits stay in the adapter until confirm is
 * pressed; closing the sheet any other way drops them.
 */
package com.garbenor.migraineapp.view.fragment.journey

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import resources.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.garbenor.migraineapp.util.SpacingItemDecoration
import com.garbenor.migraineapp.util.UrlLauncher
import com.garbenor.migraineapp.util.extensions.getSerializableCompat
import app.ui.binding.RecyclerListBinding
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import app.selection.SelectionAdapter
import app.selection.SelectionItem

class JourneyFilterSheet : BottomSheetDialogFragment() {

    /**
     * Scoped to the host activity, so the snapshots read here and the filters written here are the
     * same instance the opening screen uses.
     */
    private val viewModel: MigraineJourneyViewModel by activityViewModel()
    private lateinit var binding: RecyclerListBinding

    /**
     * Built with the fragment, before any view exists; its selection callback writes to `binding`,
     * so selection changes must only happen after `onCreateView` has assigned it.
     */
    private val adapter = SelectionAdapter(
        // Confirm is enabled only while at least one option is selected
        onSelectionChangeListener = { items ->
            binding.positiveButton.isEnabled =
                items.filterIsInstance<SelectionItem.RegularItem>().any { it.isSelected }
        },
        onPremiumItemClicked = {
            UrlLauncher.openUrl(requireContext(), Uri.parse(getString(R.string.webAdsSettings)), "", "", false)
        }
    )

    private fun setupRecyclerView() {
        binding.list.addItemDecoration(SpacingItemDecoration(requireContext(), R.dimen.spacing, false))
        binding.list.layoutManager = LinearLayoutManager(requireContext())
        binding.list.adapter = adapter
    }

    override fun getTheme(): Int {
        return R.style.bottomSheetTheme
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Makes the window background transparent, so only the sheet content's own background
        // shows behind the list.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = RecyclerListBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onStart() {
        super.onStart()
        // `design_bottom_sheet` is the container that Material's `BottomSheetDialog` wraps the
        // content in. By `onStart` the dialog's views exist, so the lookup can find it.
        val bottomSheet = (dialog as? BottomSheetDialog)
            ?.findViewById<View>(R.id.design_bottom_sheet)
        if (bottomSheet != null) {
            // Opens fully expanded instead of the default collapsed peek height, so the whole
            // option list is reachable at once.
            BottomSheetBehavior.from(bottomSheet).state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView()
        setupAction()
        // The key must match the one written in `show`. If no bundle is set, `requireArguments`
        // throws; if the type is missing, `error` throws `IllegalStateException`, so the sheet
        // cannot open without a type.
        when (requireArguments().getSerializableCompat("filter_type_key", FilterType::class.java)) {
            FilterType.SYMPTOMS -> setupSymptomFilter()
            FilterType.RELIEFS -> setupReliefFilter()
            null -> {
                error("Filter type required")
            }
        }
    }

    private fun setupReliefFilter() {
        binding.emptyText.text = getString(R.string.reliefsFilterTitle)

        // The adapter gets the snapshot and tracks selection changes on its own; the view model is
        // not touched until confirm.
        adapter.setItems(viewModel.reliefItemsSnapshot)
        binding.positiveButton.setOnClickListener {
            // Passes back every item from the adapter, selected or not, and then closes the sheet.
            viewModel.setReliefFilters(adapter.getItems())
            dismiss()
        }
    }

    private fun setupSymptomFilter() {
        binding.emptyText.text = getString(R.string.symptomsFilterTitle)

        adapter.setItems(viewModel.symptomItemsSnapshot)
        binding.positiveButton.setOnClickListener {
            viewModel.setSymptomFilters(adapter.getItems())
            dismiss()
        }
    }

    private fun setupAction() {
        binding.icon.setOnClickListener { dismiss() }
        // Resets only the adapter's selection; the view model keeps its old filters unless confirm
        // is pressed afterwards.
        binding.negativeButton.setOnClickListener { adapter.clearSelection() }
    }


    companion object {
        /**
         * Passing the type through arguments lets `FragmentManager` restore it when the fragment
         * is recreated. The `null` tag means the sheet cannot be found again by tag.
         */
        fun show(fragmentManager: FragmentManager, filterType: FilterType) {
            JourneyFilterSheet().apply {
                arguments = bundleOf("filter_type_key" to filterType)
            }.show(fragmentManager, null)
        }
    }
}
