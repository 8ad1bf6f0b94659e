/*
 * Shows one migraine's logs as a time-based line chart plus a scrolling list, and keeps the two in
 * step. onCreate builds every view, passes the client id from the launching intent to the view
 * model, then collects its state flow and its one-shot event channel on lifecycleScope. Each state
 * is pushed whole into renderState, which refreshes the filters, list, chart and legend. Selecting
 * a chart point or tapping a list item highlights the same log in both places, matched by clientId
 * held in the renderer and the adapter. Edit, delete, filter and tracking actions open sheets or
 * dialogs whose results go back to the view model.
 */
package com.garbenor.migraineapp.view.fragment.journey

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.text.format.DateUtils
import android.view.View
import androidx.activity.SystemBarStyle
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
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
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.garbenor.migraineapp.util.DateTimeUtils
import com.garbenor.migraineapp.util.SpacingItemDecoration
import com.garbenor.migraineapp.util.UrlLauncher
import com.garbenor.migraineapp.util.extensions.sendEventToAnalytics
import com.garbenor.migraineapp.util.extensions.showToast
import com.garbenor.migraineapp.view.fragment.medicationdetails.MedicationIntakeBottomSheetDialogFragment
import com.garbenor.migraineapp.view.fragment.painintensity.PainIntensityBottomSheetDialogFragment
import com.garbenor.migraineapp.view.fragment.reliefdetails.ReliefEntryBottomSheetDialogFragment
import com.garbenor.migraineapp.view.fragment.symptomvariation.SymptomIntensityBottomSheetDialogFragment
import com.garbenor.migraineapp.view.wizard.RNMigraineSummaryActivity
import app.ui.binding.DashboardBinding
import app.chart.LineChartRenderer2
import app.chart.XAxisRenderer2
import app.dialog.ActionDialogFragment
import resources.R
import cache.retrofit.ActivityUtils
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.receiveAsFlow
import org.koin.androidx.viewmodel.ext.android.viewModel
import services.migraine.healthlog.BaseLog
import services.migraine.healthlog.MedicationIntakeLog
import services.migraine.healthlog.PainIntensityLog
import services.migraine.healthlog.ReliefEntryLog
import services.migraine.healthlog.SymptomVariationLog
import services.migraine.wizard.WizardStepType
import java.util.Date

class MigraineJourneyActivity : AppCompatActivity() {

    companion object {
        /**
         * The extra key must match the one read in onCreate; renaming only one side leaves the
         * view model with a null id.
         */
        fun createIntent(context: Context, migraineClientId: String): Intent {
            return Intent(context, MigraineJourneyActivity::class.java).apply {
                putExtra("migraineClientId", migraineClientId)
            }
        }
    }

    /**
     * Resolved lazily through Koin on first access, which is inside onCreate.
     */
    private val viewModel: MigraineJourneyViewModel by viewModel()
    /**
     * Assigned only in setupChart, so setupChart must run before any selection callback or
     * highlightLogById touches it.
     */
    private lateinit var lineChartRenderer: LineChartRenderer2
    private lateinit var binding: DashboardBinding

    /**
     * Built at construction time, before the binding exists; its callbacks call back into the
     * activity only after the list is attached and shown.
     */
    private val journeyAdapter = JourneyLogAdapter(
        onEditClick = { log -> openEditLogSheet(log) },
        onDeleteClick = { log -> showDeleteItemDialog(log) },
        onItemClick = { log -> highlightLogById(log.clientId) }
    )

    private val chipAdapter = JourneyListAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge(statusBarStyle = SystemBarStyle.dark(Color.TRANSPARENT))
        ActivityUtils.requestPortraitOrientation(this)

        // The binding has to exist before the setup calls below, since every one of them reads
        // views from it.
        binding = DashboardBinding.inflate(layoutInflater)
        setContentView(binding.root)
        ActivityUtils.applyWindowInsets(binding.root)

        // Setup runs before the flows are collected, so the first state already finds the chart
        // axes, renderer and adapters in place.
        setupChart()
        setupChipList()
        setupJourneyList()
        setupEmptyStateView()
        setupActions()
        // getStringExtra returns null when the extra is absent, and that null is passed on as is.
        viewModel.init(intent?.getStringExtra("migraineClientId"))
        viewModel.getState().onEach { state -> renderState(state) }.launchIn(lifecycleScope)
        // receiveAsFlow reads from a channel, so each event reaches one collector once and is not
        // replayed.
        viewModel.events.receiveAsFlow().onEach { event -> handleEvent(event) }.launchIn(lifecycleScope)
        sendEventToAnalytics("journey_screen_viewed")
    }

    override fun onResume() {
        super.onResume()
        viewModel.onResume()
    }

    /**
     * Tapping the log that is already highlighted clears the highlight in both the chart renderer
     * and the list, then redraws the chart.
     */
    private fun highlightLogById(logId: String) {
        if (journeyAdapter.highlightedClientId == logId) {
            lineChartRenderer.clientId = null
            journeyAdapter.highlightLogItem(binding.journeyList, null)
            binding.chart.invalidate()
            return
        }

        // Flattens every entry of every data set into one list; it is null when the chart has no
        // data yet.
        val entries = binding.chart.data?.dataSets
            ?.flatMap { set -> (0 until set.entryCount).map { set.getEntryForIndex(it) } }

        // Only entries carrying a BaseLog in their data field can match, because toEntry stores
        // the log there. If nothing matches, the method changes nothing.
        val entry = entries?.firstOrNull { (it.data as? BaseLog)?.clientId == logId }
        if (entry != null) {
            // Scrolls the chart over 500 ms so the matched point is centred, using the axis of the
            // data set that owns the entry.
            binding.chart.centerViewToAnimated(
                entry.x,
                entry.y,
                binding.chart.data.getDataSetForEntry(entry)?.axisDependency,
                500
            )
            val entryLogId = (entry.data as? BaseLog)?.clientId
            lineChartRenderer.clientId = entryLogId
            // Passes highlight = false to the adapter, unlike the chart-selection path, which uses
            // the default.
            journeyAdapter.highlightLogItem(binding.journeyList, entryLogId, highlight = false)
        }
    }

    private fun handleEvent(event: MigraineJourneyViewModel.ViewEvent) {
        when (event) {
            is MigraineJourneyViewModel.ViewEvent.ShowError -> showToast(event.message)
            // An error dismissal closes the screen, and NoOp opens the help page.
            MigraineJourneyViewModel.ViewEvent.DismissError -> finish()
            MigraineJourneyViewModel.ViewEvent.NoOp -> openHelpPage()
            is MigraineJourneyViewModel.ViewEvent.ShowWizardScreen -> openSummary(event.screen)
            is MigraineJourneyViewModel.ViewEvent.ShowStartTrackingDialog -> showStartTrackingDialog(event.type)
        }
    }

    private fun renderState(state: MigraineJourneyViewModel.State) {
        binding.progressContainer.isVisible = state.isLoading
        binding.symptomsFilter.isVisible = state.isSymptomsFilterVisible
        binding.reliefsFilter.isVisible = state.isReliefsFilterVisible
        // Read back from the views just updated, so the spacer is shown only when both filter
        // chips are visible.
        binding.spacer.isVisible = binding.reliefsFilter.isVisible && binding.symptomsFilter.isVisible
        binding.symptomsFilter.text = state.symptomsFilterLabel
        binding.reliefsFilter.text = state.reliefsFilterLabel
        // Each state resubmits the whole list and rebuilds the chart data and legend, not only the
        // parts that changed.
        journeyAdapter.submitList(state.journeyListItems)
        setChartData(state.chartDataSets, state.startTime, state.endTime)
        chipAdapter.setItems(state.chartLegend)
        binding.emptyStateContainer.isVisible = state.isEmptyStateViewVisible
        binding.symptomCardPremiumContainer.isVisible = !state.isPremiumUser
        binding.symptomCardContainer.isVisible = state.isSymptomVariationAvailable
    }

    private fun openHelpPage() {
        val baseUrl = getString(R.string.journey_help_url)
        UrlLauncher.openUrl(this, Uri.parse(baseUrl), "", "", false)
    }

    /**
     * REORDER_TO_FRONT brings a running summary activity forward instead of starting a new one,
     * and finish then removes this screen from the back stack.
     */
    private fun openSummary(position: Int) {
        val intent = Intent(this, RNMigraineSummaryActivity::class.java)
            .apply {
                putExtra("SHOW_SUB_SCREEN_INDEX", position)
                addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            }
        startActivity(intent)
        finish()
    }

    private fun setChartData(dataSets: List<DataSet>, startTime: Date, endTime: Date) {
        // Bounds are widened to whole hours: start rounded down, end rounded up. For example,
        // 09:40 to 13:05 becomes 09:00 to 14:00.
        val startLong = DateTimeUtils.truncateToHour(startTime.time)
        val endLong = DateTimeUtils.roundUpToHour(endTime.time)

        // A quarter hour, 900,000 ms, is added on each side, so the example axis runs from 08:45
        // to 14:15 and the first and last hour lines do not sit on the edges.
        val margin = DateUtils.HOUR_IN_MILLIS / 4f
        binding.chart.xAxis.axisMinimum = startLong - margin
        binding.chart.xAxis.axisMaximum = endLong + margin

        val xAxis = binding.chart.xAxis
        // Draws one vertical line per whole hour between the aligned bounds.
        xAxis.addHourLimitLines(startLong, endLong)

        val lineData = LineData().apply {
            dataSets.map { it.toLineDataSet() }
                .forEach { addDataSet(it) }
        }

        binding.chart.data = lineData
        // At most six hours are visible at once
        binding.chart.setVisibleXRangeMaximum(2.16e7f)
        binding.chart.invalidate()
    }


    private fun setupActions() {
        // Both views go through the back dispatcher, so any registered back callbacks still run
        // before the screen closes.
        binding.actionButton.setOnClickListener { onBackPressedDispatcher.onBackPressed() }
        binding.imageView.setOnClickListener { onBackPressedDispatcher.onBackPressed() }
        binding.symptomsFilter.setOnClickListener {
            JourneyFilterSheet.show(supportFragmentManager, FilterType.SYMPTOMS)
        }
        binding.reliefsFilter.setOnClickListener {
            JourneyFilterSheet.show(supportFragmentManager, FilterType.RELIEFS)
        }
    }

    private fun setupChart() {
        // The custom renderer shares the chart's own animator and viewport handler so its drawing
        // lines up with the chart; it is kept in a field because it holds the highlighted
        // clientId.
        lineChartRenderer = LineChartRenderer2(
            binding.chart.context,
            binding.chart,
            binding.chart.animator,
            binding.chart.viewPortHandler
        )
        binding.chart.renderer = lineChartRenderer
        binding.chart.extraBottomOffset = 10f
        binding.chart.setTouchEnabled(true)
        binding.chart.setDragEnabled(true)
        // With scaling and pinch turned off, the user can only drag sideways; the zoom level comes
        // from the visible range set in setChartData.
        binding.chart.setScaleEnabled(false)
        binding.chart.setPinchZoom(false)
        binding.chart.description.isEnabled = false
        binding.chart.legend.isEnabled = false

        binding.chart.xAxis.apply {
            position = XAxis.XAxisPosition.BOTTOM
            setDrawGridLines(false)
            setDrawLabels(true)
            // The default x labels are blanked so that only the custom x axis renderer below draws
            // anything along the axis.
            valueFormatter = object : ValueFormatter() {
                override fun getFormattedValue(value: Float) = ""
            }
            axisLineWidth = 1f
            axisLineColor = ContextCompat.getColor(binding.chart.context, R.color.journey_chart_line)
            yOffset = 10f
        }

        binding.chart.setXAxisRenderer(
            XAxisRenderer2(binding.chart.context, binding.chart, binding.chart.xAxis,
                binding.chart.getTransformer(YAxis.AxisDependency.LEFT), 2)
        )

        binding.chart.axisLeft.apply {
            textColor = Color.WHITE
            setDrawGridLines(false)
            axisMinimum = 0f
            // The range reaches 12 so that logs without an intensity, placed at y = 11 by toEntry,
            // sit in a band above the labelled scale.
            axisMaximum = 12f
            setDrawLabels(true)
            setDrawAxisLine(false)
            valueFormatter = object : ValueFormatter() {
                override fun getFormattedValue(value: Float): String =
                    when (value) {
                        0f -> binding.chart.context.getString(R.string.journey_axis_label_low)
                        10f -> binding.chart.context.getString(R.string.journey_axis_label_high)
                        else -> ""
                    }
            }
        }

        // Only the left axis is used, and the renderer above is built on its transformer.
        binding.chart.axisRight.isEnabled = false

        binding.chart.setOnChartValueSelectedListener(object : OnChartValueSelectedListener {
            override fun onValueSelected(e: Entry?, h: Highlight?) {
                // A point without a BaseLog in its data gives a null id, which clears the
                // highlight just as onNothingSelected does.
                val logId = (e?.data as? BaseLog)?.clientId
                journeyAdapter.highlightLogItem(binding.journeyList, logId)
                lineChartRenderer.clientId = logId
            }

            override fun onNothingSelected() {
                journeyAdapter.highlightLogItem(binding.journeyList, null)
                lineChartRenderer.clientId = null
            }
        })
    }

    private fun setupEmptyStateView() {
        binding.extraButton.setOnClickListener {
            // Each empty-state button sends its own fixed number to the same view model call.
            viewModel.onAddDetailsClicked(6)
        }
        binding.actionButton2.setOnClickListener {
            viewModel.onAddDetailsClicked(3)
        }
        binding.emptyStateActionButton.setOnClickListener {
            viewModel.onAddDetailsClicked(2)
        }
    }

    private fun setupJourneyList() {
        binding.journeyList.adapter = journeyAdapter
        // The same spacing dimension is used here and for the chip list below.
        binding.journeyList.addItemDecoration(SpacingItemDecoration(this, R.dimen.journey_list_spacing, true))
        binding.journeyList.layoutManager = LinearLayoutManager(
            this,
            LinearLayoutManager.VERTICAL, false
        )
    }

    private fun setupChipList() {
        binding.secondListView.adapter = chipAdapter
        // Only a bottom offset is added, so chips sit flush side by side and are spaced between
        // rows.
        binding.secondListView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                outRect.bottom = resources.getDimensionPixelSize(R.dimen.journey_list_spacing)
            }
        })
        // Flexbox lays the legend chips out in rows that wrap instead of one scrolling line.
        binding.secondListView.layoutManager = FlexboxLayoutManager(
            this,
            FlexDirection.ROW,
        )
    }

    private fun showStartTrackingDialog(type: WizardStepType) {
        // Step types without a label of their own get an empty string, and the dialog is still
        // shown with that blank in its text.
        val typeLabel: String = when (type) {
            WizardStepType.MEDICATION -> {
                getString(R.string.tracking_type_medication)
            }

            WizardStepType.RELIEFS -> {
                getString(R.string.tracking_type_reliefs)
            }

            WizardStepType.SYMPTOMS -> {
                getString(R.string.tracking_type_symptoms)
            }

            else -> {
                ""
            }
        }

        ActionDialogFragment.twoButtonsDialog(
            getString(R.string.start_tracking_dialog_title, typeLabel),
            getString(R.string.start_tracking_dialog_message, typeLabel),
            getString(R.string.dialog_cancel),
            getString(R.string.dialog_start)
        ) {
            // Runs only when the confirm button is pressed; cancelling leaves tracking unchanged.
            viewModel.enableStepAndShow(type)
        }.show(supportFragmentManager, null)
    }

    private fun openEditLogSheet(log: BaseLog) {
        // Each editable log type opens its own sheet with the parent relation id and its own
        // clientId. A log of any other type opens nothing. Every dismiss callback passes the
        // original log object back to the view model.
        when (log) {
            is MedicationIntakeLog -> MedicationIntakeBottomSheetDialogFragment.showWithDismissListener(
                supportFragmentManager,
                log.medication,
                log.relationClientId,
                log.clientId
            ) { viewModel.onEditDialogDismissed(log) }

            is SymptomVariationLog -> SymptomIntensityBottomSheetDialogFragment.launchWithDismiss(
                supportFragmentManager,
                log.symptom,
                log.relationClientId,
                log.clientId
            ) { viewModel.onEditDialogDismissed(log) }

            is ReliefEntryLog -> ReliefEntryBottomSheetDialogFragment.showWithDismissCallback(
                supportFragmentManager,
                log.reliefAction,
                log.relationClientId,
                log.clientId
            ) { viewModel.onEditDialogDismissed(log) }

            is PainIntensityLog -> PainIntensityBottomSheetDialogFragment.show(
                supportFragmentManager,
                log.relationClientId,
                log.clientId
            ) { viewModel.onEditDialogDismissed(log) }
        }
    }

    private fun showDeleteItemDialog(item: BaseLog) {
        ActionDialogFragment.twoButtonsDialog(
            getString(R.string.delete_log_dialog_title),
            getString(R.string.delete_log_dialog_message),
            getString(R.string.dialog_cancel),
            getString(R.string.dialog_delete)
        ) {
            // Deletion happens only after confirmation; the dialog itself removes nothing.
            viewModel.deleteItem(item)
        }.show(supportFragmentManager, null)
    }

    /**
     * The x value is the log time in milliseconds, and the y value is the intensity where one
     * exists. For example, a pain log of 7 becomes Entry(t, 7). Every other log type is drawn at
     * the fixed height of 11. The log is kept as the entry's data so selection can map the point
     * back to its clientId.
     */
    private fun BaseLog.toEntry() = when (this) {
        is PainIntensityLog -> Entry(dateTime.time.toFloat(), intensity.toFloat(), this)
        is SymptomVariationLog -> Entry(dateTime.time.toFloat(), intensityLevel.toFloat(), this)
        else -> Entry(dateTime.time.toFloat(), 11f, this)
    }

    private fun DataSet.toLineDataSet(): LineDataSet {
        val entries: List<Entry> = this.entries.map { it.toEntry() }
        // The label stays empty because the chart legend is off and the chip list shows the legend
        // instead.
        val lineDataSet = LineDataSet(entries, "")
        lineDataSet.run {
            color = this@toLineDataSet.color
            setDrawCircles(false)
            setDrawValues(false)
            setDrawHighlightIndicators(false)
            setDrawCircleHole(false)
            // Inside run, this is the new data set, so the circle colour equals the line colour
            // that was just copied.
            setCircleColor(this.color)
            // Fill is turned on only when the source data set has a drawable, so sets without one
            // are drawn as lines alone.
            this@toLineDataSet.fillDrawable?.let {
                setDrawFilled(true)
                fillDrawable = it
            }

            lineWidth = 1f
            mode = LineDataSet.Mode.LINEAR
        }
        return lineDataSet
    }

    private fun XAxis.addHourLimitLines(fromMillis: Long, toMillis: Long) {
        // Old lines are cleared first because setChartData runs on every state; otherwise lines
        // would pile up with each update.
        removeAllLimitLines()
        setDrawLimitLinesBehindData(true)

        val color = ContextCompat.getColor(this@MigraineJourneyActivity, R.color.journey_chart_line)
        val hour = DateUtils.HOUR_IN_MILLIS

        // The range includes both ends, so 09:00 to 14:00 gives six lines. The bounds are already
        // hour-aligned, so every line falls on a whole hour.
        for (t in fromMillis..toMillis step hour) {
            val ll = LimitLine(t.toFloat())
            ll.lineWidth = 1f
            ll.lineColor = color
            ll.labelPosition = LimitLine.LimitLabelPosition.RIGHT_BOTTOM
            addLimitLine(ll)
        }
    }
}
