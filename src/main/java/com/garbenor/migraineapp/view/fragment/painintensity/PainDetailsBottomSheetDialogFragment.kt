/*
 * A bottom sheet dialog that shows the pain intensity entries of one migraine both as a line chart
 * over time and as a list, and lets the user add, edit or delete entries. The migraine id travels
 * from showFragment through the fragment arguments into the view model on view creation. The
 * fragment then collects the view model's state to redraw the list and chart, and its effects to
 * close itself. Add and edit open another bottom sheet whose dismissal is reported back to the
 * view model, and delete goes through a confirmation dialog. On dismissal the view model's maximum
 * intensity is published as a fragment result.
 */
package com.garbenor.migraineapp.view.fragment.painintensity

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
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.components.LimitLine
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.ValueFormatter
import com.google.android.material.R.id as Id
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.garbenor.migraineapp.util.DateTimeUtils
import com.garbenor.migraineapp.util.SpacingItemDecoration
import app.ui2.HealthLogAdapter
import app.dialog.ActionDialogFragment
import app.resources.R
import app.ui.binding.ChartScreenBinding
import chart.YAxisRenderer2
import app.chart.LineChartRenderer2
import app.chart.XAxisRenderer2
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.receiveAsFlow
import org.koin.androidx.viewmodel.ext.android.viewModel
import services.migraine.healthlog.PainIntensityLog
import java.util.Date

class PainDetailsBottomSheetDialogFragment : BottomSheetDialogFragment() {

    private val viewModel by viewModel<PainDetailsViewModel>()
    private lateinit var binding: ChartScreenBinding

    /**
     * Read lazily from the arguments; it is null when the fragment was created without the key,
     * and that null is passed on to the view model and the intensity sheet as is.
     */
    private val migraineClientId: String? by lazy { arguments?.getString(KEY_RELATION_CLIENT_ID) }

    /**
     * Built at construction, before any binding exists. Its callbacks route a tapped row's
     * clientId to edit or delete, and stopping a timer does nothing on this screen.
     */
    private val intensitiesAdapter = HealthLogAdapter(
        onEditClick = { showIntensityFragment(it.clientId) },
        onDeleteClick = { showDeleteIntensityDialog(it.clientId) },
        onStopTimerClick = {}
    )

    override fun getTheme() = R.style.DialogFragmentTheme

    override fun onCreateDialog(savedInstanceState: Bundle?) = super.onCreateDialog(savedInstanceState).apply {
        // A transparent window background keeps the dialog's default background from showing
        // around the sheet's own layout.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = ChartScreenBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The chart and list are set up before the collectors start, because renderState writes
        // into both.
        configureChart()
        setupRecyclerView()
        setupClickListeners()

        viewModel.getState()
            .onEach(::renderState)
            .launchIn(lifecycleScope)

        // The effects come from a channel, so each effect is received once by this collector and
        // is not replayed to a recreated view.
        viewModel.getEffects().receiveAsFlow()
            .onEach(::handleEvent)
            .launchIn(lifecycleScope)

        // init runs only after both collectors are launched, so the first state and effects the
        // view model emits already have a receiver.
        viewModel.init(migraineClientId)
    }

    override fun onStart() {
        super.onStart()
        (dialog as? BottomSheetDialog)?.findViewById<View>(Id.design_bottom_sheet)?.let {
            // The sheet is forced fully expanded on every start, so the chart and list open at
            // full height rather than at the collapsed peek height.
            BottomSheetBehavior.from(it).state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Any listener registered for this request key on the parent fragment manager receives the
        // maximum intensity, whether the sheet closed by a button or by a swipe.
        setFragmentResult(
            "PainDetailsRequestKey",
            bundleOf("MaxIntensityKey" to viewModel.getMaxIntensity())
        )
    }

    private fun updateChart(
        data: List<PainIntensityLog>,
        startTime: Date,
        endTime: Date,
        isOngoing: Boolean
    ) {
        // X values are epoch milliseconds, so the whole range and its padding are computed in
        // millis.
        val hourMillis = 60 * 60 * 1000L
        val rangeStartInMillis = DateTimeUtils.truncateToHour(startTime.time)
        val rangeEndInMillis = DateTimeUtils.roundUpToHour(endTime.time)

        // a quarter of an hour of space on both sides of the range
        val padding = hourMillis / 4

        // The axis reaches 15 minutes (900,000 ms) past each end of the hour-aligned range, so
        // points on the first and last hour are not clipped at the edges.
        binding.lineChart.xAxis.axisMinimum = rangeStartInMillis.toFloat() - padding
        binding.lineChart.xAxis.axisMaximum = rangeEndInMillis.toFloat() + padding

        binding.lineChart.xAxis.apply {
            addLimitLines(this, rangeStartInMillis, rangeEndInMillis)
        }

        binding.lineChart.data = createLineData(data)
        // 1.8E7 ms is five hours; a longer range shows only five hours at a time and is scrolled
        // by dragging.
        binding.lineChart.setVisibleXRangeMaximum(1.8E7f)
        // For an ongoing migraine the view jumps to the right edge so the latest entries are
        // visible; otherwise invalidate alone redraws with the new data.
        if (isOngoing) {
            binding.lineChart.moveViewToX(binding.lineChart.xAxis.axisMaximum)
        } else {
            binding.lineChart.invalidate()
        }
    }

    private fun createLineData(data: List<PainIntensityLog>): LineData {
        val lineData = LineData()

        val intensityColor = ContextCompat.getColor(requireContext(), R.color.pain_intensity)

        // Each point's x is its timestamp in millis and y its intensity, and the entry keeps the
        // log's clientId as its data object.
        val intensityValues = data.map { Entry(it.dateTime.time.toFloat(), it.intensity.toFloat(), it.clientId) }

        val intensityLineDataSet = createLineDataSet(
            intensityValues,
            intensityColor
        )
        lineData.addDataSet(intensityLineDataSet)

        return lineData
    }

    private fun createLineDataSet(data: List<Entry>, color: Int): LineDataSet {
        // The label is empty because the legend is disabled in configureChart.
        val dataSet = LineDataSet(data, "").apply {
            setColor(color)

            setDrawCircles(true)
            circleRadius = 4.5f
            setDrawValues(false)
            setDrawHighlightIndicators(false)
            setCircleColor(color)
            setDrawCircleHole(false)
            lineWidth = 1f
            mode = LineDataSet.Mode.LINEAR
        }
        return dataSet
    }

    // one vertical line per hour between startTime and endTime
    private fun addLimitLines(xAxis: XAxis, startTime: Long, endTime: Long) {
        // Existing lines are cleared first, because this runs on every state update and would
        // otherwise stack duplicate lines.
        xAxis.removeAllLimitLines()
        xAxis.setDrawLimitLinesBehindData(true)

        val interval = 60 * 60 * 1000L

        val limitLineColor = ContextCompat.getColor(requireContext(), R.color.chart_grid_line)

        // The last hour step that does not pass endTime bounds the loop; if startTime is after
        // endTime the progression is empty and no lines are drawn. With startTime 0 and endTime
        // 9,000,000 (2.5 h) the lines fall at 0, 3,600,000 and 7,200,000.
        val hourTimestamps = (startTime..endTime step interval).lastOrNull() ?: return

        for (hourTimestamp in startTime..hourTimestamps step interval) {
            val limitLine = LimitLine(hourTimestamp.toFloat())
            limitLine.lineWidth = 1f
            limitLine.lineColor = limitLineColor
            limitLine.labelPosition = LimitLine.LimitLabelPosition.RIGHT_BOTTOM
            xAxis.addLimitLine(limitLine)
        }
    }

    private fun configureChart() {
        binding.lineChart.apply {
            // Custom renderers replace the chart's defaults for the line and both axes.
            renderer = LineChartRenderer2(context, this, animator, viewPortHandler)
            extraBottomOffset = 10f
            setTouchEnabled(true)
            isDragEnabled = true
            // Scaling and pinch zoom are off, so dragging only scrolls the fixed five-hour window.
            setScaleEnabled(false)
            setPinchZoom(false)

            description.isEnabled = false

            legend.isEnabled = false

            xAxis.apply {
                position = XAxis.XAxisPosition.BOTTOM
                setDrawGridLines(false)
                setDrawLabels(true)
                // Labels stay enabled, but the formatter returns an empty string for every x
                // value.
                valueFormatter = object : ValueFormatter() {
                    override fun getFormattedValue(value: Float): String {
                        return ""
                    }
                }
                axisLineWidth = 1f
                axisLineColor = ContextCompat.getColor(context, R.color.chart_grid_line)
                yOffset = 10f
            }

            val leftYAxis = axisLeft
            val transformer = getTransformer(YAxis.AxisDependency.LEFT)
            setRendererLeftYAxis(
                YAxisRenderer2(context, viewPortHandler, leftYAxis, transformer)
            )
            setXAxisRenderer(XAxisRenderer2(context, this, xAxis, transformer))

            axisLeft.apply {
                textColor = Color.WHITE
                setDrawGridLines(false)
                axisMinimum = 0f
                // The axis is fixed from 0 to 11.5 regardless of the data, so the height of a
                // point stays the same across updates.
                axisMaximum = 11.5f
                setDrawLabels(true)
                setDrawAxisLine(false)
                valueFormatter = object : ValueFormatter() {
                    override fun getFormattedValue(value: Float): String {
                        // Exact float matches work because setLabelCount(2, true) forces exactly
                        // two labels, placed at the axis minimum 0 and maximum 11.5; any other
                        // value gets no text.
                        return when (value) {
                            0f -> context.getString(R.string.intensity_zero)
                            11.5f -> context.getString(R.string.intensity_ten)
                            else -> ""
                        }
                    }
                }
                setLabelCount(2, true)
            }

            axisRight.isEnabled = false
        }
    }

    private fun setupRecyclerView() {
        binding.recyclerView.adapter = intensitiesAdapter
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        binding.recyclerView.addItemDecoration(SpacingItemDecoration(requireContext(), R.dimen.list_item_spacing, false))
    }

    private fun setupClickListeners() {
        binding.icon.setOnClickListener { dismiss() }

        binding.secondaryButton.setOnClickListener { dismiss() }

        binding.actionButton.setOnClickListener { showIntensityFragment() }
    }

    private fun renderState(state: PainDetailsViewModel.State) {
        this.intensitiesAdapter.submitList(state.intensities)
        updateChart(
            state.intensities,
            state.startTime,
            state.endTime ?: Date(),
            state.isOngoing
        )
    }

    private fun handleEvent(effect: PainDetailsViewModel.ViewEffect) {
        when (effect) {
            PainDetailsViewModel.ViewEffect.CloseScreen -> dismiss()
        }
    }

    /**
     * A null intensityId, as from the action button, opens the sheet for a new entry; a row's
     * clientId opens it for editing.
     */
    private fun showIntensityFragment(intensityId: String? = null) {
        PainIntensityBottomSheetDialogFragment.show(
            fragmentManager = parentFragmentManager,
            uId = migraineClientId,
            intensityId = intensityId,
            onDismiss = {
                viewModel.onSymptomIntensityDialogDismissed()
            }
        )
    }

    private fun showDeleteIntensityDialog(intensityId: String) {
        ActionDialogFragment.twoButtonsDialog(
            title = getString(R.string.de_set_intensity),
            text = getString(R.string.de_prompt_delete_intensity),
            leftButtonText = getString(R.string.da_or),
            rightButtonText = getString(R.string.da_yes_delete),
            rightListener = { viewModel.deleteIntensity(intensityId) }
        )
            .show(childFragmentManager, null)
    }

    companion object {

        const val KEY_RELATION_CLIENT_ID = "relationClientId"

        @JvmStatic
        fun showFragment(fragmentManager: FragmentManager, migraineClientId: String) {
            // A sheet already present under this tag stops a second one from being stacked, for
            // example on a double tap.
            if (fragmentManager.findFragmentByTag("PainDetailsBottomSheetDialogFragment") != null) return

            val fragment = PainDetailsBottomSheetDialogFragment()
            fragment.arguments = bundleOf(
                PainDetailsBottomSheetDialogFragment.KEY_RELATION_CLIENT_ID to migraineClientId
            )
            fragment.show(fragmentManager, "PainDetailsBottomSheetDialogFragment")
        }
    }
}
