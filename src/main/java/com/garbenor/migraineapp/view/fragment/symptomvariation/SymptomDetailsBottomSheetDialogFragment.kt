/*
 * A bottom sheet that shows one symptom's intensity logs as a list and as a line chart over time,
 * and reports when it closes whether the symptom should be unselected. show() stores the symptom
 * relation and migraine id as arguments; onViewCreated configures the chart, list and buttons,
 * starts collecting the view model's state flow and event channel, then calls viewModel.init with
 * those arguments. Each UiState redraws the header, list and chart. Edit, delete and unselect
 * actions go through dialogs that call the view model, and a ClearSelection event sets the flag
 * that onDismiss sends back as a fragment result.
 */
package com.garbenor.migraineapp.view.fragment.symptomvariation

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.github.mikephil.charting.components.LimitLine
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.ValueFormatter
import com.google.android.material.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.garbenor.migraineapp.util.DateTimeUtils
import com.garbenor.migraineapp.util.SpacingItemDecoration
import com.garbenor.migraineapp.util.UiUtils
import com.garbenor.migraineapp.util.extensions.getSerializableCompat
import com.garbenor.migraineapp.util.extensions.sendEventToAnalytics
import com.garbenor.migraineapp.view.model.NamedPatientCustomizableItem
import app.ui2.HealthLogAdapter
import app.chart.LineChartRenderer2
import app.chart.XAxisRenderer2
import chart.YAxisRenderer2
import app.ui.binding.ChartBinding2
import app.dialog.ActionDialogFragment
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.receiveAsFlow
import org.koin.androidx.viewmodel.ext.android.viewModel
import services.migraine.healthlog.SymptomVariationLog
import services.migraine.migrainerel.SymptomRelation
import java.util.Date

class SymptomDetailsBottomSheetDialogFragment : BottomSheetDialogFragment() {

    private lateinit var binding: ChartBinding2
    private val viewModel: SymptomDetailsViewModel by viewModel()

    /**
     * Starts false and becomes true only when a ClearSelection event arrives, so closing the sheet
     * with the close buttons reports false.
     */
    private var shouldUnselect: Boolean = false

    /**
     * Read lazily from the arguments under the key show() writes; it is null when there are no
     * arguments or the key is absent.
     */
    private val item: SymptomRelation? by lazy {
        arguments?.getSerializableCompat("item", SymptomRelation::class.java)
    }

    private val migraineClientId by lazy {
        arguments?.getString("relationClientId")
    }

    override fun getTheme(): Int {
        return R.style.bottomSheetDialogTheme
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Clears the window background so only the sheet layout's own background is drawn.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = ChartBinding2.inflate(inflater, container, false)
        return binding.root
    }

    @SuppressLint("StringFormatInvalid")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The chart and list are configured before any state is collected, so the first
        // updateChart and submitList find them ready.
        setupChart()
        setupRecyclerView()
        setupActions()
        viewModel.state
            .onEach(::onStateChanged)
            .launchIn(lifecycleScope)

        viewModel.channel.receiveAsFlow()
            .onEach(::onEventReceived)
            .launchIn(lifecycleScope)

        // Both collectors are already launched here, so whatever init publishes is handled by
        // onStateChanged or onEventReceived.
        viewModel.init(item, migraineClientId)

        sendEventToAnalytics("symptom_details_bottom_sheet_viewed")
    }

    /**
     * Forces the sheet fully expanded each time it starts; if the standard bottom sheet view is
     * not found, its state is left unchanged.
     */
    override fun onStart() {
        super.onStart()
        val dialog = dialog as? BottomSheetDialog
        val bottomSheet = dialog?.findViewById<View>(R.id.design_bottom_sheet)
        if (bottomSheet != null) {
            val bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet)
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED)
        }
    }

    /**
     * Every state redraws the whole sheet: header, list and chart are rebuilt from the same
     * intensities.
     */
    private fun onStateChanged(state: SymptomDetailsViewModel.UiState) {
        with(binding) {
            caption.text = state.symptomName
            title.text = state.details

            // Remote icons are loaded with Glide at 64dp converted to pixels; otherwise the
            // drawable carried in the state is used.
            if (state.hasSymptomIcon) {
                Glide.with(requireContext()).load(state.symptomIconUrl)
                    .override(UiUtils.dpToPx(requireContext(), 64))
                    .into(icon)
            } else {
                icon.setImageDrawable(state.symptomIconDrawable)
            }

            intensitiesAdapter.submitList(state.intensities)
            // A missing end time falls back to the current time, so an open-ended range reaches up
            // to now.
            updateChart(
                state.intensities,
                state.startTime,
                state.endTime ?: Date(),
                state.targetScrollItemId,
                state.shouldScroll,
            )
        }
    }

    private fun setupActions() {
        binding.imageView.setOnClickListener { dismiss() }
        binding.button2.setOnClickListener { showUnselectSymptomDialog() }
        binding.button.setOnClickListener { dismiss() }
        binding.materialButton.setOnClickListener { showIntensityFragment() }
    }

    @SuppressLint("CheckResult")
    private fun setupChart() {
        with(binding.lineChart) {
            // Replaces the chart's default data renderer with one built from the chart's own
            // animator and viewport handler.
            val lineChartRenderer =
                LineChartRenderer2(context, this, this.getAnimator(), this.getViewPortHandler())
            renderer = lineChartRenderer

            setExtraBottomOffset(10f)
            setTouchEnabled(true)
            setDragEnabled(true)
            // Dragging is on while scaling and pinch zoom are off, so the user moves through the
            // time range only by dragging.
            setScaleEnabled(false)
            setPinchZoom(false)
            description.isEnabled = false
            legend.isEnabled = false
            xAxis.apply {
                position = XAxis.XAxisPosition.BOTTOM
                setDrawGridLines(false)
                setDrawLabels(true)
                valueFormatter = object : ValueFormatter() {
                    // X labels are blank strings; hours are marked only by the limit lines added
                    // in updateChart.
                    override fun getFormattedValue(value: Float): String = ""
                }
                setAxisLineWidth(1f)
                setAxisLineColor(ContextCompat.getColor(context, app.resources.R.color.chartGridLine))
                yOffset = 10f
            }

            // Both axis renderers use the left-axis transformer, the same value-to-pixel mapping
            // as the data set.
            setXAxisRenderer(
                XAxisRenderer2(
                    context,
                    this,
                    xAxis,
                    this.getTransformer(YAxis.AxisDependency.LEFT),
                )
            )

            val yAxisRenderer =
                YAxisRenderer2(
                    context,
                    this.getViewPortHandler(),
                    axisLeft,
                    this.getTransformer(YAxis.AxisDependency.LEFT),
                )
            setRendererLeftYAxis(yAxisRenderer)
            axisLeft.apply {
                textColor = Color.WHITE
                setDrawGridLines(false)
                axisMinimum = 0f
                // The range is 0 to 11.5, leaving headroom above the plotted intensity levels.
                axisMaximum = 11.5f

                setDrawLabels(true)

                setDrawAxisLine(false)
                valueFormatter = object : ValueFormatter() {
                    override fun getFormattedValue(value: Float): String {
                        // Only the exact bounds get text: 0 shows the minimum label, 11.5 the
                        // maximum label, any other value an empty string.
                        return when (value) {
                            0f -> context.getString(app.resources.R.string.intensityAxisMinLabel)
                            11.5f -> context.getString(app.resources.R.string.intensityAxisMaxLabel)
                            else -> ""
                        }
                    }
                }

                // With force set to true the library places exactly two labels, one at each bound,
                // so the two named strings are the only ones shown.
                setLabelCount(2, true)
            }

            axisRight.isEnabled = false
        }
    }

    private fun setupRecyclerView() {
        with(binding.recyclerView) {
            adapter = intensitiesAdapter
            layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
            addItemDecoration(SpacingItemDecoration(requireContext(), app.resources.R.dimen.listItemSpacing, false))
        }
    }

    private fun updateChart(
        intensities: List<SymptomVariationLog>,
        startTime: Date,
        endTime: Date,
        targetScrollItemId: String?,
        shouldScroll: Boolean,
    ) {
        // The two hour bounds are millisecond values and share the time base of the entries' x
        // values taken from dateTime.time.
        val startHourFloat = DateTimeUtils.truncateToHour(startTime.time)
        val endHourFloat =
            DateTimeUtils.roundUpToHour(endTime.time)

        binding.lineChart.xAxis.apply {
            // 15 * 60 * 1000 is 900,000 ms, so the axis extends 15 minutes past each hour bound;
            // with bounds 10:00 and 14:00 it spans 9:45 to 14:15.
            axisMinimum = startHourFloat - (15 * 60 * 1000 * 1f)
            axisMaximum = endHourFloat + (15 * 60 * 1000 * 1f)
        }

        binding.lineChart.xAxis.addHourLimitLines(
            startHourFloat = startHourFloat,
            endHourFloat = endHourFloat,
        )

        val lineData = LineData()
        val lineColor = ContextCompat.getColor(requireContext(), app.resources.R.color.chartLine)
        // Each entry carries the log's clientId as its data, which the scroll lookup below matches
        // against.
        val chartData =
            intensities.map { intensity ->
                Entry(
                    intensity.dateTime.time.toFloat(),
                    intensity.intensityLevel.toFloat(),
                    intensity.clientId,
                )
            }

        val dataSet =
            LineDataSet(chartData, "").apply {
                color = lineColor
                setDrawCircles(true)
                setCircleRadius(4.5f)
                setDrawValues(false)
                setDrawHighlightIndicators(false)
                setCircleColor(lineColor)
                setDrawCircleHole(false)
                lineWidth = 1f
                mode = LineDataSet.Mode.LINEAR
            }

        lineData.addDataSet(dataSet)

        binding.lineChart.data = lineData
        // 5 * 60 * 60 * 1000 is 18,000,000 ms, so at most five hours are visible at once; it is
        // set after the data so the axis range it scales against has already been computed.
        binding.lineChart.setVisibleXRangeMaximum(5 * 60 * 60 * 1000f)
        binding.lineChart.invalidate()
        if (targetScrollItemId != null) {
            // When no entry has the target clientId, no scrolling happens.
            chartData.find { it.data == targetScrollItemId }?.let { entry ->
                val xValue = entry.x
                val yValue = entry.y
                // centerViewToAnimated needs the axis of the entry's data set to convert its y
                // value to a position.
                val targetAxisDependency = binding.lineChart.data.getDataSetForEntry(entry)?.axisDependency
                // A duration of 500 ms animates the move; 0 moves there at once.
                binding.lineChart.centerViewToAnimated(
                    xValue,
                    yValue,
                    targetAxisDependency,
                    if (shouldScroll) 500L else 0L
                )
            }
        }
    }

    /**
     * ClearSelection is the only event handled; it marks the sheet for unselection before
     * dismissing.
     */
    private fun onEventReceived(event: SymptomDetailsViewModel.UiEvent) {
        when (event) {
            SymptomDetailsViewModel.UiEvent.ClearSelection -> {
                shouldUnselect = true
                dismiss()
            }
        }
    }

    // Draws a vertical limit line at every full hour between start and end.
    private fun XAxis.addHourLimitLines(
        startHourFloat: Long,
        endHourFloat: Long,
    ) {
        // updateChart runs on every state, so old lines are cleared first; without this they would
        // pile up on each redraw.
        removeAllLimitLines()
        setDrawLimitLinesBehindData(true)
        var currentHourFloat = startHourFloat
        val color = ContextCompat.getColor(requireContext(), app.resources.R.color.chartGridLine)
        // The bound is inclusive, so from 10:00 to 14:00 this adds five lines; if the start is
        // after the end, none are added.
        while (currentHourFloat <= endHourFloat) {
            val limitLine =
                LimitLine(currentHourFloat.toFloat()).apply {
                    lineWidth = 1f
                    lineColor = color
                    labelPosition = LimitLine.LimitLabelPosition.RIGHT_BOTTOM
                }
            addLimitLine(limitLine)
            // 3,600,000 ms is one hour.
            currentHourFloat += 3_600_000L
        }
    }

    /**
     * Edit opens the intensity sheet for that log's clientId, delete logs an analytics event and
     * then asks for confirmation, and the stop-timer callback does nothing.
     */
    private val intensitiesAdapter =
        HealthLogAdapter(
            onEditClick = { health ->
                showIntensityFragment(intensityId = health.clientId)
            },
            onDeleteClick = { health ->
                sendEventToAnalytics("symptom_bottom_sheet_delete_button_click")
                showDeleteIntensityDialog(health.clientId)
            },
            onStopTimerClick = {},
        )

    /**
     * The dialog is shown through childFragmentManager, so it belongs to this sheet; its action
     * lambda deletes by the log's clientId.
     */
    private fun showDeleteIntensityDialog(intensityId: String) {
        ActionDialogFragment
            .twoButtonsDialog(
                title = getString(app.resources.R.string.deleteIntensityTitle),
                text = getString(app.resources.R.string.deleteIntensityMessage),
                leftButtonText = getString(app.resources.R.string.dialogPrimaryButton),
                rightButtonText = getString(app.resources.R.string.deleteIntensityButton),
            ) {
                viewModel.deleteIntensity(intensityId = intensityId)
            }
            .show(childFragmentManager, null)
    }

    /**
     * The add button passes no id, while the adapter's edit callback passes the log's clientId;
     * when the intensity sheet is dismissed the view model is told.
     */
    private fun showIntensityFragment(intensityId: String? = null) {
        SymptomIntensityBottomSheetDialogFragment.launchWithDismiss(
            parentFragmentManager,
            item?.baseNPC,
            migraineClientId,
            intensityId,
        ) {
            viewModel.onSymptomIntensityDialogDismissed()
        }
    }

    /**
     * The dialog's action lambda calls unselectSymptom; dismissing happens later, when the view
     * model sends ClearSelection.
     */
    private fun showUnselectSymptomDialog() {
        ActionDialogFragment
            .twoButtonsDialog(
                title = getString(app.resources.R.string.unselectSymptomTitle),
                text = getString(app.resources.R.string.unselectSymptomMessage),
                leftButtonText = getString(app.resources.R.string.dialogPrimaryButton),
                rightButtonText = getString(app.resources.R.string.unselectSymptomButton),
            ) {
                viewModel.unselectSymptom()
            }
            .show(childFragmentManager, null)
    }

    /**
     * A result is sent on every dismissal under the same request key; the listener reads the flag
     * from ShouldUnselectKey.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)

        setFragmentResult(
            "SymptomDetailsRequestKey",
            bundleOf("ShouldUnselectKey" to shouldUnselect),
        )
    }

    companion object {

        @JvmStatic
        fun show(fragmentManager: FragmentManager, item: NamedPatientCustomizableItem<SymptomRelation>, migraineClientId: String) {
            // A sheet already registered under this tag blocks a second one, so repeated calls
            // while it is open do nothing.
            if (fragmentManager.findFragmentByTag("SymptomDetailsBottomSheetDialogFragment") != null) {
                return
            }

            val bottomSheet = SymptomDetailsBottomSheetDialogFragment()
            // Only the wrapped SymptomRelation is stored; the keys must match those read by the
            // item and migraineClientId properties.
            bottomSheet.arguments = bundleOf(
                "item" to item.item,
                "relationClientId" to migraineClientId
            )
            bottomSheet.show(fragmentManager, "SymptomDetailsBottomSheetDialogFragment")
        }
    }
}
