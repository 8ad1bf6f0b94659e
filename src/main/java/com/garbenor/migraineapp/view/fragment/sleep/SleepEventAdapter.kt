/*
 * Shows a paged sleep history list whose first row is a weekly sleep chart, followed by month
 * headers, grouped sleep records, missed-night prompts, a trimmed-data notice and an
 * incomplete-data message. The paging source supplies the list items, while the chart's period
 * text, arrow states, week start and records are pushed in separately through setPeriod and
 * setSleepEvents. Each of those calls rebinds position 0 only. Taps on rows and arrows are sent as
 * UiEvent values into a conflated channel that a collector reads through actionFlow, and most taps
 * also log an analytics event.
 */
package com.garbenor.migraineapp.view.fragment.sleep

import analytics.Analytics
import android.graphics.Color
import android.graphics.Typeface
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.resources.R
import app.ui.binding.ChartDetailBinding
import app.ui.binding.ImageTextBinding
import app.ui.binding.RelativeTextBinding
import app.ui.binding.SleepIconsBinding
import app.ui.binding.SleepItemBinding
import com.github.mikephil.charting.components.LimitLine
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.garbenor.migraineapp.util.DateTimeUtils
import com.garbenor.migraineapp.util.LatoFont
import com.garbenor.migraineapp.util.ServerConfigManager
import com.garbenor.migraineapp.view.adapter.grouping.events.EventChartEntries
import com.garbenor.migraineapp.view.adapter.grouping.events.EventDateFormatter
import com.garbenor.migraineapp.view.util.ChartGestureAdapter
import com.garbenor.migraineapp.view.widget.SleepIconContainer
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import services.common.SyncState
import services.event.SourceType

class SleepEventAdapter : PagingDataAdapter<SleepListItem, SleepEventAdapter.BaseViewHolder>(SleepEventAdapter.DiffCallback()) {

    sealed class UiEvent {
        data object OnPreviousWeekClicked : UiEvent()
        data object OnNextWeekClicked : UiEvent()
        data class OnSleepRecordClick(val sleepEvent: SleepRecord?) : UiEvent()
        data object OnTrimmedClick : UiEvent()
        data class OnMissedSleepClick(val date: Date) : UiEvent()
    }
    /**
     * CONFLATED keeps only the newest unread event, so trySend never suspends or fails for lack of
     * space, but an event that has not been received yet is replaced by the next one.
     */
    private val actionChannel = Channel<UiEvent>(Channel.CONFLATED)
    val actionFlow: ReceiveChannel<UiEvent> get() = actionChannel

    /**
     * Stays false until setSleepEvents runs; until then the chart row binds as hidden so no empty
     * chart flashes before data arrives.
     */
    private var hasLoadedData = false

    private var previousEnabled = false
    private var nextEnabled = false

    private val amPmFormat = SimpleDateFormat("ha", Locale.getDefault())
    private val hourFormat = SimpleDateFormat("H:mm", Locale.getDefault())

    private var periodText: String = ""
    /**
     * Read by the chart row on every bind; an empty list switches that row to its empty-state
     * layout.
     */
    private var sleepEvents: List<SleepRecord> = mutableListOf()
    private var graphStart: Date = Date()

    /**
     * Stores header state and rebinds position 0, which assumes the HeaderItem is the first item
     * in the paged list; if it is not, the wrong row is rebound and the chart keeps stale values.
     */
    fun setPeriod(period: String, previousEnabled: Boolean, nextEnabled: Boolean) {
        periodText = period
        this.previousEnabled = previousEnabled
        this.nextEnabled = nextEnabled
        notifyItemChanged(0)
    }

    /**
     * graphStart is day 0 of the seven-day window that the chart draws and that DayLabelFormatter
     * labels from; setting data here also reveals the chart row.
     */
    fun setSleepEvents(graphStart: Date, sleepEvents: List<SleepRecord>) {
        this.graphStart = graphStart
        this.sleepEvents = sleepEvents
        hasLoadedData = true
        notifyItemChanged(0)
    }

    fun bindItem(holder: BaseViewHolder, position: Int) {
        // A null item is a paging placeholder; the holder is left unbound, so it keeps whatever
        // views it last showed.
        val item = getItem(position) ?: return
        holder.bind(item)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        bindItem(holder, position)
    }

    override fun getItemViewType(position: Int): Int {
        // Null placeholders match none of the branches and fall to else, so they get the
        // trimmed-row type.
        return when (val item = getItem(position)) {
            is SleepListItem.HeaderItem -> ITEM_TYPE_HEADER
            is SleepListItem.SleepItem -> ITEM_TYPE_SLEEP
            SleepListItem.TrimmedDataItem -> ITEM_TYPE_TRIMMED
            is SleepListItem.MissedSleepItem -> ITEM_TYPE_MISSED
            SleepListItem.IncompleteHeaderItem -> ITEM_TYPE_MESSAGE
            is SleepListItem.GroupHeaderItem -> ITEM_TYPE_HEADER_GROUP
            else -> ITEM_TYPE_TRIMMED
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            ITEM_TYPE_HEADER -> {
                val binding = ChartDetailBinding.inflate(layoutInflater, parent, false)
                SleepGraphViewHolder(binding)
            }
            ITEM_TYPE_MESSAGE -> {
                val binding = RelativeTextBinding.inflate(layoutInflater, parent, false)
                MessageViewHolder(binding)
            }
            ITEM_TYPE_HEADER_GROUP -> {
                val binding = RelativeTextBinding.inflate(layoutInflater, parent, false)
                MonthHeaderViewHolder(binding)
            }
            ITEM_TYPE_SLEEP -> {
                // Grouped sleep rows have no fixed layout: this vertical container is filled with
                // one inflated row per record each time it binds.
                val container = LinearLayout(parent.context).apply {
                    layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    orientation = LinearLayout.VERTICAL
                }
                SleepEventsViewHolder(container)
            }
            ITEM_TYPE_TRIMMED -> {
                val binding = ImageTextBinding.inflate(layoutInflater, parent, false)
                TrimmedViewHolder(binding)
            }
            ITEM_TYPE_MISSED -> {
                val binding = SleepItemBinding.inflate(layoutInflater, parent, false)
                MissingEventViewHolder(binding)
            }
            else -> throw IllegalArgumentException("Unsupported viewType: $viewType")
        }
    }

    companion object {
        /**
         * The view types must stay distinct, because RecyclerView pools and reuses holders by this
         * number.
         */
        private const val ITEM_TYPE_MESSAGE = 2
        private const val ITEM_TYPE_HEADER = 1
        private const val ITEM_TYPE_HEADER_GROUP = 3
        private const val ITEM_TYPE_SLEEP = 4
        private const val ITEM_TYPE_TRIMMED = 5
        private const val ITEM_TYPE_MISSED = 6
    }

    inner class SleepGraphViewHolder(
        private val binding: ChartDetailBinding
    ) : BaseViewHolder(binding.root) {
        /**
         * Colors are resolved once per holder from its own context and reused on every bind.
         */
        private val xAxisTextColor = binding.root.context.getColor(R.color.sleepGraphXAxisText)
        private val yAxisTextColor = binding.root.context.getColor(R.color.sleepGraphYAxisText)
        private val lineColor = binding.root.context.getColor(R.color.sleepGraphLine)
        private val highlightColor = binding.root.context.getColor(R.color.sleepGraphShadedLine)

        /**
         * Adds 25 vertical lines, one per hour position from 0 to 24 inclusive. The line at 12 is
         * disabled. Odd positions 1 to 23 get the shaded color, so hour 3 is shaded and hour 4
         * uses the plain line color, giving alternating bands.
         */
        private fun addLimitLines(xAxis: XAxis) {
            val startLimit = 0
            val maxLimit = 25
            val shadedEnd = 23 // dont paint 24
            for (hour in startLimit until maxLimit) {
                val limitLine = LimitLine(hour.toFloat(), "")
                // add 1 dp
                limitLine.lineWidth = 1f
                limitLine.isEnabled = hour != 12 // dont paint 0
                // Builds the progression 1, 3, 5 … 23 and tests membership, so even hours and 24
                // are never shaded.
                val isShaded = ((startLimit + 1)..shadedEnd).step(2).contains(hour)
                if (isShaded) {
                    limitLine.lineColor = highlightColor
                } else {
                    limitLine.lineColor = lineColor
                }
                xAxis.addLimitLine(limitLine)
                // Called on every pass, but it only sets the same axis flag each time.
                xAxis.setDrawLimitLinesBehindData(true)
            }
        }

        /**
         * Each entry list becomes its own dataset, so separate pieces of one sleep event are not
         * joined by a line. Confirmed sleep gets a matching fill color; unconfirmed sleep gets a
         * transparent fill and its own line color.
         */
        private fun createDataSet(confirmed: Boolean, entries: List<Entry>): LineDataSet {
            val lineDataSet = LineDataSet(entries, null)
            lineDataSet.axisDependency = YAxis.AxisDependency.LEFT
            lineDataSet.lineWidth = 5f
            lineDataSet.setDrawValues(false)
            lineDataSet.setDrawCircles(false)
            lineDataSet.setDrawHorizontalHighlightIndicator(false)
            lineDataSet.setDrawVerticalHighlightIndicator(false)
            if (confirmed) {
                // Confirmed
                lineDataSet.fillColor = ContextCompat.getColor(itemView.context, R.color.confirmedSleep)
                lineDataSet.color = ContextCompat.getColor(itemView.context, R.color.confirmedSleep)
            } else {
                // Unconfirmed
                lineDataSet.fillColor = Color.TRANSPARENT
                lineDataSet.color = ContextCompat.getColor(itemView.context, R.color.unconfirmedSleep)
            }
            return lineDataSet
        }

        inner class GraphGestureListener: ChartGestureAdapter() {
            override fun onChartScale(me: MotionEvent?, scaleX: Float, scaleY: Float) {
                // Any scale factor of 1 or less, including exactly 1, is logged as zoom out.
                if (scaleX > 1) {
                    Analytics.sendEventToAnalytics(SleepEventAdapter::class.java.simpleName, "sleepgraph", "sleep-graph-zoom", "sleep-graph-zoom-in")
                } else {
                    Analytics.sendEventToAnalytics(SleepEventAdapter::class.java.simpleName, "sleepgraph", "sleep-graph-zoom", "sleep-graph-zoom-out")
                }
            }

            override fun onChartTranslate(me: MotionEvent?, dX: Float, dY: Float) {
                // A dX of 0 is logged as a scroll to the right.
                if (dX < 0) {
                    Analytics.sendEventToAnalytics(SleepEventAdapter::class.java.simpleName, "sleepgraph", "sleep-graph-swipe", "sleep-graph-scroll-left")
                } else {
                    Analytics.sendEventToAnalytics(SleepEventAdapter::class.java.simpleName, "sleepgraph", "sleep-graph-swipe", "sleep-graph-scroll-right")
                }
            }
        }

        inner class TimeLabelFormatter(
            private val is24HourFormat: Boolean,
            private val adapter: SleepEventAdapter
        ): ValueFormatter() {
            /**
             * X values are hours after noon, so 0 is noon, 12 is midnight and 24 is the next noon.
             * For example, 3 becomes today's noon plus 3 hours, shown as "15:00" in 24-hour mode
             * or "3pm" after lowercasing "3PM". The midnight label at 12 is left blank.
             */
            override fun getFormattedValue(value: Float): String {
                if (value == 12f) {
                    return ""
                }
                val now = Date(DateTimeUtils.getNoonOfDate(Date()).time + (1000 * 60 * 60 * value).toLong())
                return if (is24HourFormat) {
                    adapter.hourFormat.format(now)
                } else {
                    // Locale.ROOT keeps the lowercasing independent of the device language's case
                    // rules.
                    adapter.amPmFormat.format(now).lowercase(Locale.ROOT)
                }
            }
        }
        inner class DayLabelFormatter(
            private val adapter: SleepEventAdapter
        ) : ValueFormatter() {
            /**
             * Y values are day offsets from graphStart. The axis runs from -0.5 to 7.5, so labels
             * outside 0 to 7 are blank. Fractions are truncated, so 2.0 becomes graphStart plus
             * two days.
             */
            override fun getFormattedValue(value: Float): String {
                if (value < 0 || value > 7) {
                    return ""
                }
                val date = DateTimeUtils.addDays(adapter.graphStart, value.toInt())
                return EventDateFormatter.getFormattedDate(date)
            }
        }

        override fun bind(item: SleepListItem) {
            if (item is SleepListItem.HeaderItem) {
                // The early return leaves the chart untouched; it is set up only once data has
                // arrived.
                if (!hasLoadedData) {
                    binding.sleepGraphLayout.visibility = View.GONE
                    return
                } else {
                    binding.sleepGraphLayout.visibility = View.VISIBLE
                }
                // Show go left
                binding.secondImage.isEnabled = previousEnabled
                // Previous-week arrow. The listener clears itself after any tap, even when the
                // arrow is disabled and nothing is sent, so further taps do nothing until the next
                // bind installs a new listener.
                binding.statsRowTwo.setOnClickListener {
                    if (binding.secondImage.isEnabled) {
                        Analytics.sendEventToAnalytics(itemView.context, "sleep-graph-click-previous-week")
                        actionChannel.trySend(UiEvent.OnPreviousWeekClicked)
                    }
                    binding.statsRowTwo.setOnClickListener(null)
                }

                // Show go right
                binding.firstImage.isEnabled = nextEnabled
                // Next-week arrow, with the same one-tap behavior as the previous-week listener.
                binding.statsRowOne.setOnClickListener {
                    if (binding.firstImage.isEnabled) {
                        Analytics.sendEventToAnalytics(itemView.context, "sleep-graph-click-next-week")
                        actionChannel.trySend(UiEvent.OnNextWeekClicked)
                    }
                    binding.statsRowOne.setOnClickListener(null)
                }

                binding.valueOne.text = periodText
                binding.emptySleepGraphLayout.visibility = if (sleepEvents.isEmpty()) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
                binding.sleepLineChartLayout.visibility = if (sleepEvents.isEmpty()) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
                // With no records, only the empty-state layout is shown and all chart setup below
                // is skipped.
                if (sleepEvents.isEmpty()) {
                    return
                }
                val chart = binding.lineChart
                val context = binding.root.context
                // The renderers are replaced on every bind, and the axis renderer is tied to the
                // left-axis transformer that maps values to pixels.
                chart.renderer = RoundedLineChartRenderer(context, chart, chart.animator, chart.viewPortHandler)
                chart.setXAxisRenderer(MoonLimitAxisRenderer(context, chart.viewPortHandler, chart.xAxis, chart.getTransformer(YAxis.AxisDependency.LEFT)))
                chart.setDrawGridBackground(false)
                chart.legend.isEnabled = false
                chart.setTouchEnabled(true)
                chart.setDragEnabled(true)
                chart.isScaleXEnabled = true
                chart.isScaleYEnabled = false
                chart.description.isEnabled = false
                chart.extraLeftOffset = 5f
                chart.extraRightOffset = 5f

                val xAxis = binding.lineChart.xAxis
                xAxis.position = XAxis.XAxisPosition.BOTTOM
                xAxis.textColor = xAxisTextColor
                xAxis.setDrawGridLines(false)
                xAxis.setDrawAxisLine(false)
                // The x range 0 to 24 matches the noon-to-noon hour scale used by
                // TimeLabelFormatter and by the limit lines.
                xAxis.axisMinimum = 0f
                xAxis.axisMaximum = 24f
                xAxis.granularity = 1f
                xAxis.isGranularityEnabled = true
                xAxis.isEnabled = true
                xAxis.typeface = Typeface.create(LatoFont.REGULAR.typeFace, Typeface.ITALIC)
                val is24HourFormat = DateFormat.is24HourFormat(itemView.context)

                xAxis.textSize = 10f
                xAxis.valueFormatter = TimeLabelFormatter(is24HourFormat, this@SleepEventAdapter)

                // Clearing first keeps repeated binds from stacking another 25 limit lines on the
                // axis each time.
                xAxis.removeAllLimitLines()
                addLimitLines(xAxis)

                val leftAxis = binding.lineChart.axisLeft
                leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART)
                leftAxis.xOffset = 15f
                leftAxis.textColor = yAxisTextColor
                leftAxis.textSize = 10f
                leftAxis.typeface = LatoFont.REGULAR.typeFace
                leftAxis.setDrawGridLines(false)
                leftAxis.setDrawAxisLine(false)
                // Half a unit of padding on each side keeps day rows 0 and 7 from sitting on the
                // chart edge.
                leftAxis.axisMinimum = -.5f
                leftAxis.axisMaximum = 7.5f
                leftAxis.isEnabled = true
                leftAxis.valueFormatter = DayLabelFormatter(this@SleepEventAdapter)

                val rightAxis = binding.lineChart.axisRight
                rightAxis.isEnabled = false

                val dataSets: MutableList<ILineDataSet> = mutableListOf()

                // One event can yield several entry lists, and each one is added as a separate
                // dataset through createDataSet.
                sleepEvents.forEach { event: SleepRecord ->
                    // one week window, end inclusive
                    val entryLists = EventChartEntries.generateEventEntries(
                        event.startTime.time,
                        event.endTime.time,
                        graphStart.time,
                        graphStart.time + (1000L*60*60*24*7 -1)
                    )

                    entryLists.forEach { entries ->
                        dataSets.add(createDataSet(event.isConfirmed, entries))
                    }
                }

                // clear and fitScreen drop any old data and any zoom left from a previous bind
                // before the new data is set. The view then opens at x 9.8 with at most 10.4 hours
                // visible, which on the noon scale is about 21:48 to 08:12.
                with(binding.lineChart) {
                    clear()
                    fitScreen()
                    data = LineData(dataSets)
                    notifyDataSetChanged()
                    moveViewToX(9.8f)
                    setVisibleXRangeMaximum(10.4f)
                    setOnChartGestureListener(GraphGestureListener())
                }

                // These source labels are only ever made visible here; nothing in this adapter
                // sets them back to gone on a reused holder.
                if (!ServerConfigManager.getString("wearables").isNullOrEmpty()) {
                    binding.textViewSourceType.visibility = View.VISIBLE
                    binding.textViewSourcePriorityText.visibility = View.VISIBLE
                }

            }
        }
    }

    /**
     * Every holder receives the generic item and must ignore item types it does not own.
     */
    abstract class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        abstract fun bind(item: SleepListItem)
    }

    inner class SleepEventsViewHolder(
        private val container: LinearLayout,
    ) : BaseViewHolder(container) {

        /**
         * The icon follows a fixed precedence: an UNACCEPTED sync state, then unconfirmed, then
         * Health Connect, then Oura, then a default icon. Status icons get a transparent color
         * filter, which leaves the drawable's own colors unchanged, while source icons are tinted.
         */
        private fun bindEventRow(binding: SleepIconsBinding, event: SleepRecord) {
            val isOverlapping = event.syncState === SyncState.UNACCEPTED
            val isUnconfirmed = !event.isConfirmed
            if (isOverlapping) {
                binding.secondIcon.setImageResource(R.drawable.overlappingSleep)
                binding.secondIcon.setColorFilter(Color.TRANSPARENT)
            } else if (isUnconfirmed) {
                binding.secondIcon.setImageResource(R.drawable.unconfirmedSleep)
                binding.secondIcon.setColorFilter(Color.TRANSPARENT)
            } else if (event.sourceType == SourceType.HEALTH_CONNECT) {
                binding.secondIcon.setImageResource(R.drawable.healthConnect)
                binding.secondIcon.setColorFilter(itemView.context.getColor(R.color.sleepSourceIconTint))
            } else if (event.sourceType == SourceType.OURA) {
                binding.secondIcon.setImageResource(R.drawable.oura)
                binding.secondIcon.setColorFilter(itemView.context.getColor(R.color.sleepSourceIconTint))
            } else {
                binding.secondIcon.setImageResource(R.drawable.sleep)
                binding.secondIcon.setColorFilter((itemView.context.getColor(R.color.sleepSourceIconTint)))
            }

            // Times are formatted from the event's own time zone calendars rather than the device
            // zone.
            binding.firstLabel.text = EventDateFormatter.getFormattedDate(event.eventStartTimeZoneCalendar)
            binding.fourthLabel.text =  EventDateFormatter.getFormattedTime(event.eventStartTimeZoneCalendar) +
                    " - " + EventDateFormatter.getFormattedTime(event.eventEndTimeZoneCalendar)

            if (!ServerConfigManager.getString("wearables").isNullOrEmpty()) {
                binding.textSleepEventSourceType.visibility = View.VISIBLE
                // Shows the enum name of the source, with "MB" when the record has no source type.
                binding.textSleepEventSourceType.text = event.sourceType?.name ?: "MB"
            }
            binding.secondLabel.text = EventDateFormatter.getDurationString(itemView.context, event.endTime, event.startTime)

            // Both flags are true when the note is null or empty. The notes icon is made
            // INVISIBLE, keeping its space, only when both notes are missing.
            val hasBefore = event.beforeNote.isNullOrEmpty()
            val hasAfter = event.afterNote.isNullOrEmpty()
            if (hasBefore && hasAfter) {
                binding.imgNotes.visibility = View.INVISIBLE
            } else {
                binding.imgNotes.visibility = View.VISIBLE
            }

            binding.root.setOnClickListener {
                // The analytics label follows the same overlapping-before-unconfirmed precedence
                // as the icon choice.
                val eventType = when {
                    isOverlapping -> "sleep-events-adapter-overlapping-entry"
                    isUnconfirmed -> "sleep-events-adapter-unconfirmed-entry"
                    else -> "sleep-events-adapter-normal-entry"
                }
                Analytics.sendEventToAnalytics(itemView.context, eventType)
                actionChannel.trySend(UiEvent.OnSleepRecordClick(event))
            }
        }

        override fun bind(item: SleepListItem) {
            if (item is SleepListItem.SleepItem) {
                container.visibility = if (item.sleepGroup.sleepEvents.isEmpty()) View.GONE else View.VISIBLE
                // Holders are recycled, so old rows are removed before fresh ones are inflated for
                // this group.
                container.removeAllViews()
                // A single record is added with the icon container's default draw position.
                if (item.sleepGroup.sleepEvents.size == 1) {
                    val event = item.sleepGroup.sleepEvents.first()
                    val binding = SleepIconsBinding.inflate(LayoutInflater.from(itemView.context), container, false)

                    bindEventRow(binding, event)

                    container.addView(binding.root, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                    return
                }
                item.sleepGroup.sleepEvents.forEachIndexed { index, event ->

                    val binding = SleepIconsBinding.inflate(LayoutInflater.from(itemView.context), container, false)

                    bindEventRow(binding, event)

                    // For several records, the first row draws BOTTOM, the last TOP and the rest
                    // VERTICAL. Three records give BOTTOM, VERTICAL, TOP, and two give BOTTOM,
                    // TOP.
                    if (index == 0) {
                        binding.iconContainer.drawPosition = SleepIconContainer.DrawPosition.BOTTOM
                    } else if (index == item.sleepGroup.sleepEvents.size - 1) {
                        binding.iconContainer.drawPosition = SleepIconContainer.DrawPosition.TOP
                    } else {
                        binding.iconContainer.drawPosition = SleepIconContainer.DrawPosition.VERTICAL
                    }

                    container.addView(binding.root, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                }
            }
        }
    }

    inner class TrimmedViewHolder(private val binding: ImageTextBinding) : BaseViewHolder(binding.root) {
        override fun bind(item: SleepListItem) {
            // Placeholder rows also use this holder type, but bindItem never calls bind with a
            // null item.
            if (item !is SleepListItem.TrimmedDataItem) {
                return
            }
            binding.label.setText(R.string.trimmedSleepData)
            binding.icon.setImageResource(R.drawable.trimmedData)
            binding.content.setOnClickListener {
                actionChannel.trySend(UiEvent.OnTrimmedClick)
            }
        }
    }
    inner class MessageViewHolder(private val binding: RelativeTextBinding) : BaseViewHolder(binding.root) {
        override fun bind(item: SleepListItem) {
            if (item !is SleepListItem.IncompleteHeaderItem) {
                return
            }
            binding.label.setText(R.string.incompleteSleepHeader)
        }
    }
    inner class MonthHeaderViewHolder(private val binding: RelativeTextBinding) : BaseViewHolder(binding.root) {
        override fun bind(item: SleepListItem) {
            if (item !is SleepListItem.GroupHeaderItem) {
                return
            }
            // The month label text comes entirely from the item's monthGrouping value.
            binding.label.text = EventDateFormatter.getMonthGroupDisplayName(itemView.context, item.monthGrouping)
        }

    }

    inner class MissingEventViewHolder(private val binding: SleepItemBinding) : BaseViewHolder(binding.root) {
        override fun bind(item: SleepListItem) {
            if (item !is SleepListItem.MissedSleepItem) {
                return
            }
            binding.title.text = EventDateFormatter.getFormattedDate(item.date)
            binding.root.setOnClickListener {
                // The row's date is passed with the click so the receiver knows which night has no
                // sleep record.
                actionChannel.trySend(UiEvent.OnMissedSleepClick(item.date))
                Analytics.sendEventToAnalytics(itemView.context, "sleep-event-add-missing-clicked")
            }
        }
    }

    /**
     * Single-instance items such as the header, the trimmed row and the incomplete message always
     * count as the same item. Changes to the chart row therefore never come from the paging diff;
     * setPeriod and setSleepEvents rebind it instead.
     */
    class DiffCallback : DiffUtil.ItemCallback<SleepListItem>() {
        override fun areItemsTheSame(oldItem: SleepListItem, newItem: SleepListItem): Boolean {
            return when (oldItem) {
                is SleepListItem.GroupHeaderItem -> newItem is SleepListItem.GroupHeaderItem
                        && oldItem.monthGrouping == newItem.monthGrouping
                SleepListItem.HeaderItem -> newItem is SleepListItem.HeaderItem
                SleepListItem.IncompleteHeaderItem -> newItem is SleepListItem.IncompleteHeaderItem
                is SleepListItem.SleepItem -> newItem is SleepListItem.SleepItem
                        && newItem.sleepGroup.sleepEvents.containsAll(oldItem.sleepGroup.sleepEvents)
                        && oldItem.sleepGroup.sleepEvents.containsAll(newItem.sleepGroup.sleepEvents)
                SleepListItem.TrimmedDataItem -> newItem is SleepListItem.TrimmedDataItem
                is SleepListItem.MissedSleepItem -> newItem is SleepListItem.MissedSleepItem
                        && oldItem.date == newItem.date
            }
        }

        override fun areContentsTheSame(oldItem: SleepListItem, newItem: SleepListItem): Boolean {
            // Contents are judged by the identity test, so any two items considered the same are
            // never rebound as a content change.
            return areItemsTheSame(oldItem, newItem)
        }
    }
}
