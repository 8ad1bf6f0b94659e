/*
 * Shows a paged migraine timeline in a RecyclerView: month headers, event rows, an add card,
 * placeholder rows, and a fallback row for positions whose page is not loaded yet. getItemViewType
 * picks a numeric view type, onCreateViewHolder builds the matching holder, and onBindViewHolder
 * fills it. Binding an event row reads neighbouring items through peek to find its month header
 * and the shape of its overlap background. scrollToFirstAttention searches for the first item a
 * matcher accepts. If no loaded item matches, it keeps scrolling to the end so more pages load,
 * and watches inserts until a match, a short page or a two-second quiet period ends the search.
 */
package app.migraine.timeline

import analytics.Analytics
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.resources.R
import app.ui.binding.ImageTextBinding
import app.ui.binding.RelativeTextBinding
import app.ui.binding.SleepIconBinding
import com.garbenor.migraineapp.view.adapter.grouping.events.EventDateFormatter
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import services.migraine.MigraineEvent
import ui.clicks.postApply

/*
this is the adapter class responsible for displaying timeline items from paged data using DiffUtil.
 */
class MigraineEventAdapter(
    private val timeoutThreshold: Int
) : PagingDataAdapter<TimelineItem, RecyclerView.ViewHolder>(MigraineItemDiffCallback()) {

    /**
     * Every click lambda built in onBindViewHolder reads this field when the click happens, not
     * when the row is bound, so a listener set after binding still takes effect.
     */
    private var onEventSelected: ((MigraineEvent) -> Unit)? = null
    private var onAddClick: (() -> Unit)? = null
    /**
     * Holds the two-second timeout of the current search. Each new inserted range cancels it, so a
     * page that arrives in time keeps the search going.
     */
    private var refreshTimer: Timer? = null
    /**
     * Set on attach and cleared on detach. Every scroll and post in the search goes through it, so
     * while the adapter is detached those steps are skipped.
     */
    private var recyclerView: RecyclerView? = null
    /**
     * Set while a scrollToFirstAttention search is in progress. Each path that ends the search
     * clears it again and then calls the caller's callback.
     */
    private var scrollPending = false

    /**
     * The argument is nullable because peek returns null for slots whose page is not loaded. A
     * null item never matches either matcher.
     */
    sealed interface AttentionItemMatcher {
        fun matches(item: TimelineItem?): Boolean

        data object IncompleteAttentionItem : AttentionItemMatcher {
            override fun matches(item: TimelineItem?): Boolean {
                return item is TimelineItem.EventItem && item.migraineWrapper.migraineEvent.isIncomplete
            }
        }

        data object OverlappingAttentionItem : AttentionItemMatcher {
            override fun matches(item: TimelineItem?): Boolean {
                return item is TimelineItem.EventItem && item.migraineWrapper.isOverlapping
            }
        }
    }

    fun setOnEventSelected(listener: ((MigraineEvent) -> Unit)?) {
        this.onEventSelected = listener
    }

    fun setOnAddClick(callback: (() -> Unit)?) {
        this.onAddClick = callback
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        this.recyclerView = null
    }

    /**
     * The first loop checks only items already loaded. It uses peek, which does not trigger page
     * loads, and a match is scrolled to on the next frame.
     */
    fun scrollToFirstAttention(
        attentionItem: AttentionItemMatcher,
        onItemFoundCallback: () -> Unit
    ) {
        // A call made while an earlier search is still pending returns at once. scrollPending is
        // cleared when the search ends, with or without a match.
        if (scrollPending) return
        scrollPending = true

        var found = false
        // The loop returns at the first match, so when several items match, the lowest position
        // wins.
        for (i in 0 until itemCount) {
            if (attentionItem.matches(peek(i))) {
                found = true
                recyclerView?.post {
                    scrollPending = false
                    onItemFoundCallback()
                    recyclerView?.smoothScrollToPosition(i)
                }
                return
            }
        }

        if (!found) {
            // Not loaded yet: watch newly inserted pages for a matching item
            val observer = object : RecyclerView.AdapterDataObserver() {
                // Runs once for each inserted range. Each run either finds a match, ends the
                // search, or asks for one more page and starts a fresh timeout.
                override fun onItemRangeInserted(start: Int, count: Int) {
                    // A new range arrived, so any timeout started by the previous range is dropped
                    // before this range is checked.
                    refreshTimer?.cancel()
                    for (i in start until start + count) {
                        val timelineItem = peek(i)
                        // found is shared with the enclosing call. It stops a second match in the
                        // same range from posting another scroll.
                        if (!found && attentionItem.matches(timelineItem)) {
                            found = true
                            val view = recyclerView
                            if (view != null) {
                                view.post {
                                    scrollPending = false
                                    onItemFoundCallback()
                                    recyclerView?.smoothScrollToPosition(i)
                                }
                            }
                            // Removing the observer here means later inserts no longer scroll the
                            // list.
                            unregisterAdapterDataObserver(this)
                            return
                        }
                    }

                    // Scroll to the end to make the next page load
                    recyclerView?.post {
                        recyclerView?.smoothScrollToPosition(start + count - 1)
                    }

                    // A range shorter than timeoutThreshold is taken as the last page, so the
                    // search ends without a match. For example, with a threshold of 20, a range of
                    // 7 ends the search, while a range of 20 waits for the next page.
                    if (count < timeoutThreshold) {
                        scrollPending = false
                        onItemFoundCallback()
                        unregisterAdapterDataObserver(this)
                    } else {
                        val observer = this
                        // Runs on its own background thread. The end of the search is posted back
                        // to the main looper, so scrollPending, the callback and the unregistering
                        // all happen on the main thread.
                        val timer = Timer("timeout")
                        refreshTimer = timer
                        // If no further range arrives within 2000 ms, the search ends without a
                        // match. An insert that arrives sooner cancels this timer through
                        // refreshTimer.
                        timer.schedule(object : TimerTask() {
                            override fun run() {
                                timer.cancel()
                                Handler(Looper.getMainLooper()).post {
                                    scrollPending = false
                                    onItemFoundCallback()
                                    unregisterAdapterDataObserver(observer)
                                }
                            }
                        }, 2000L)
                    }
                }
            }
            // The observer is registered before the scrollToPosition call below is posted, so any range inserted
            // afterwards reaches it.
            registerAdapterDataObserver(observer)

            // Inside this block, scrollToPosition and childCount resolve on the RecyclerView.
            recyclerView?.postApply {
                // Scrolling to the last position binds the rows near the end. Binding reads items
                // through getItem, which lets paging load the next page, and that insert reaches
                // the observer. itemCount here is the adapter's count.
                try {
                    scrollToPosition(itemCount - 1)
                } catch (e: Exception) {
                    e.printStackTrace()
                    // The second attempt uses the number of child views currently attached. If
                    // this also throws, the search is abandoned and the caller is still notified.
                    try {
                        scrollToPosition(childCount - 1)
                    } catch (e2: Exception) {
                        e2.printStackTrace()
                        unregisterAdapterDataObserver(observer)
                        scrollPending = false
                        onItemFoundCallback()
                    }
                }
            }
        }
    }

    /**
     * Codes 0, 1, 2 and 4 map to the known item kinds. A null from peek, meaning the slot's page
     * is not loaded, gets 3 and is shown with the fallback layout.
     */
    override fun getItemViewType(position: Int): Int {
        val item = peek(position)
        return when (item) {
            is TimelineItem.PlaceholderItem -> 0
            is TimelineItem.GroupItem -> 1
            is TimelineItem.EventItem -> 2
            is TimelineItem.AddEventItem -> 4
            else -> 3
        }
    }

    /**
     * The view types here must stay in step with getItemViewType. Any code other than 0, 1, 2 and
     * 4 builds a fallback holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.placeholderItem, parent, false)
                EmptyViewHolder(view)
            }
            1 -> {
                val binding = RelativeTextBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
                MonthHeaderViewHolder(binding)
            }
            2 -> {
                val binding = SleepIconBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
                MigraineEventViewHolder(binding)
            }
            4 -> {
                val binding = ImageTextBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
                AddEventViewHolder(binding)
            }
            else -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.fallbackItem, parent, false)
                FallbackViewHolder(view)
            }
        }
    }

    /**
     * Unlike peek, getItem lets paging load around this position. Placeholder and fallback holders
     * have nothing to bind and are left as inflated.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is MonthHeaderViewHolder -> {
                val item = getItem(position)
                if (item is TimelineItem.GroupItem) {
                    holder.bindMonthHeader(item)
                }
            }
            is MigraineEventViewHolder -> {
                val item = getItem(position)
                if (item is TimelineItem.EventItem) {
                    // Both lookups use peek so that looking at neighbouring items does not start
                    // extra page loads.
                    val parentGroup = findGroupAtOrBefore(position)
                    val itemMetadata = computeItemMetadata(position)
                    holder.bind(item, parentGroup, itemMetadata) { event ->
                        onEventSelected?.invoke(event)
                    }
                }
            }
            is AddEventViewHolder -> {
                holder.bind {
                    onAddClick?.invoke()
                }
            }
        }
    }

    /**
     * Walks back one position per recursive call until it meets a header. It returns null if it
     * reaches position 0 without finding one, or if an unloaded slot stands in the way and the
     * walk passes it.
     */
    private fun findGroupAtOrBefore(index: Int): TimelineItem.GroupItem? {
        val item = peek(index)
        if (item is TimelineItem.GroupItem) return item
        return if (index - 1 >= 0) findGroupAtOrBefore(index - 1) else null
    }

    private data class ItemMetadata(
        val isPreviousOverlapping: Boolean,
        val isNextOverlapping: Boolean
    )

    /**
     * Returns null for any row that is not an overlapping event, so overlap shapes are set only on
     * overlapping rows. For example, with three overlapping events in a row, the first gets next
     * only, the middle both, and the last previous only.
     */
    private fun computeItemMetadata(position: Int): ItemMetadata? {
        val timelineItem = peek(position)
        if (timelineItem !is TimelineItem.EventItem || !timelineItem.migraineWrapper.isOverlapping) return null

        val prevItem = if (position > 0) peek(position - 1) else null
        /**
         * At the first and last positions the missing neighbour is null, which counts as not
         * overlapping.
         */
        val nextItem = if (position < itemCount - 1) peek(position + 1) else null

        return ItemMetadata(
            isPreviousOverlapping = prevItem is TimelineItem.EventItem && prevItem.migraineWrapper.isOverlapping,
            isNextOverlapping = nextItem is TimelineItem.EventItem && nextItem.migraineWrapper.isOverlapping
        )
    }

    // ViewHolders
    private class EmptyViewHolder(view: View) : RecyclerView.ViewHolder(view)

    private class FallbackViewHolder(view: View) : RecyclerView.ViewHolder(view)

    private class MonthHeaderViewHolder(
        private val binding: RelativeTextBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bindMonthHeader(group: TimelineItem.GroupItem) {
            binding.label.text = EventDateFormatter.getMonthGroupDisplayName(
                itemView.context, group.grouping
            )
        }
    }

    private class MigraineEventViewHolder(
        private val binding: SleepIconBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(
            item: TimelineItem.EventItem,
            groupItem: TimelineItem.GroupItem?,
            itemMetadata: ItemMetadata?,
            onSelected: (MigraineEvent) -> Unit
        ) {
            val event = item.migraineWrapper.migraineEvent
            val isOverlapping = item.migraineWrapper.isOverlapping
            val isIncomplete = item.migraineWrapper.migraineEvent.isIncomplete

            val background = binding.iconFrame
            // Rows are recycled, so the frame is hidden again for non-overlapping events. Its
            // background is set only when metadata exists, which happens only for overlapping
            // events.
            background.visibility = if (isOverlapping) View.VISIBLE else View.GONE

            if (itemMetadata != null) {
                when {
                    // The first two branches cover "both" and "neither", so the last two each see
                    // exactly one neighbour overlapping.
                    itemMetadata.isNextOverlapping && itemMetadata.isPreviousOverlapping -> {
                        background.setBackgroundResource(R.drawable.overlapBoth)
                    }
                    !itemMetadata.isPreviousOverlapping && !itemMetadata.isNextOverlapping -> {
                        background.setBackgroundResource(R.drawable.overlapNone)
                    }
                    itemMetadata.isPreviousOverlapping -> {
                        background.setBackgroundResource(R.drawable.overlapPrevious)
                    }
                    itemMetadata.isNextOverlapping -> {
                        background.setBackgroundResource(R.drawable.overlapNext)
                    }
                }
            }

            when {
                // Overlapping takes priority over incomplete. Each branch sets both the image and
                // the filter, so a recycled row never keeps the tint from the default icon.
                isOverlapping -> {
                    binding.firstImage.setImageResource(R.drawable.iconOverlapping)
                    binding.firstImage.setColorFilter(0)
                }
                isIncomplete -> {
                    binding.firstImage.setImageResource(R.drawable.iconIncomplete)
                    binding.firstImage.setColorFilter(0)
                }
                else -> {
                    binding.firstImage.setImageResource(R.drawable.iconDefault)
                    binding.firstImage.setColorFilter(
                        ContextCompat.getColor(itemView.context, R.color.colorIconTint)
                    )
                }
            }

            val cal = event.getEventStartTimeZoneCalendar()
            binding.firstText.text = EventDateFormatter.getFormattedDate(cal)

            if (event.getPainIntensityRelationValue() != null) {
                // The intensity is shown out of a fixed 10, for example 7 gives "7/10". A missing
                // intensity shows "?".
                binding.thirdText.text = String.format(
                    Locale.getDefault(), "%d/%d",
                    event.getPainIntensityRelationValue(), 10
                )
            } else {
                binding.thirdText.text = "?"
            }

            // A duration is shown only when both times exist, with the end time passed first.
            // Otherwise the text is "-".
            if (event.getEndTime() != null && event.getStartTime() != null) {
                binding.secondText.text = EventDateFormatter.getDurationString(
                    itemView.context, event.getEndTime(), event.getStartTime()
                )
            } else {
                binding.secondText.text = "-"
            }

            val userNotes = event.getUserNotes()
            // The notes icon uses INVISIBLE rather than GONE, so the row keeps its layout whether
            // or not notes exist. Blank notes count as none.
            binding.secondImage.visibility = if (userNotes == null || userNotes.isBlank()) View.INVISIBLE else View.VISIBLE

            // The tag and content description hold the adapter position at bind time, for example
            // "records.attack.item_5" for position 5.
            itemView.tag = "records.attack.item_$bindingAdapterPosition"
            itemView.contentDescription = "records.attack.item_$bindingAdapterPosition"
            itemView.setOnClickListener {
                // The first matching state picks which analytics event is sent. After it is sent,
                // the selection callback always runs.
                when {
                    isOverlapping -> {
                        Analytics.sendEventToAnalytics(
                            itemView.context, "migraine-events-adapter-overlapping-entry"
                        )
                    }
                    isIncomplete -> {
                        Analytics.sendEventToAnalytics(
                            itemView.context, "migraine-events-adapter-incomplete-entry"
                        )
                    }
                    groupItem != null && EventDateFormatter.isThisMonth(groupItem.grouping) -> {
                        Analytics.sendEventToAnalytics(
                            itemView.context, "migraine-events-adapter-current-month-entry"
                        )
                    }
                    else -> {
                        Analytics.sendEventToAnalytics(
                            itemView.context, "migraine-events-adapter-current-month-entry"
                        )
                    }
                }
                onSelected(event)
            }
        }
    }

    private class AddEventViewHolder(
        private val binding: ImageTextBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Only the inner content view takes the click, not the whole row.
         */
        fun bind(onSelected: () -> Unit) {
            binding.icon.setImageResource(R.drawable.iconAdd)
            binding.label.setText(R.string.addEventLabel)
            binding.content.setOnClickListener { onSelected() }
        }
    }

    private class MigraineItemDiffCallback : DiffUtil.ItemCallback<TimelineItem>() {

        /**
         * Items are the same when they are the same kind and share a key: the grouping for
         * headers, serverId for events. Placeholders and the add card always match their own kind.
         * Different kinds never match.
         */
        override fun areItemsTheSame(oldItem: TimelineItem, newItem: TimelineItem): Boolean {
            return when {
                oldItem is TimelineItem.PlaceholderItem && newItem is TimelineItem.PlaceholderItem -> true
                oldItem is TimelineItem.GroupItem && newItem is TimelineItem.GroupItem -> {
                    oldItem.grouping == newItem.grouping
                }
                oldItem is TimelineItem.EventItem && newItem is TimelineItem.EventItem -> {
                    oldItem.migraineWrapper.serverId == newItem.migraineWrapper.serverId
                }
                oldItem is TimelineItem.AddEventItem && newItem is TimelineItem.AddEventItem -> true
                else -> false
            }
        }

        override fun areContentsTheSame(oldItem: TimelineItem, newItem: TimelineItem): Boolean {
            return when {
                oldItem is TimelineItem.PlaceholderItem && newItem is TimelineItem.PlaceholderItem -> true
                oldItem is TimelineItem.GroupItem && newItem is TimelineItem.GroupItem -> {
                    oldItem.grouping == newItem.grouping
                }
                // Only these fields decide whether an event row is rebound. A change to any other
                // field of the event leaves the row as it is. The pain intensity is compared
                // through a safe call, so two events with no intensity relation count as equal.
                oldItem is TimelineItem.EventItem && newItem is TimelineItem.EventItem -> {
                    oldItem.migraineWrapper.migraineEvent.startTime == newItem.migraineWrapper.migraineEvent.startTime &&
                    oldItem.migraineWrapper.isOverlapping == newItem.migraineWrapper.isOverlapping &&
                    oldItem.migraineWrapper.migraineEvent.isIncomplete == newItem.migraineWrapper.migraineEvent.isIncomplete &&
                    oldItem.migraineWrapper.migraineEvent.endTime == newItem.migraineWrapper.migraineEvent.endTime &&
                    oldItem.migraineWrapper.migraineEvent.lastModifiedTime == newItem.migraineWrapper.migraineEvent.lastModifiedTime &&
                    oldItem.migraineWrapper.migraineEvent.userNotes == newItem.migraineWrapper.migraineEvent.userNotes &&
                    oldItem.migraineWrapper.migraineEvent.painIntensityRelation?.painIntensity ==
                        newItem.migraineWrapper.migraineEvent.painIntensityRelation?.painIntensity
                }
                oldItem is TimelineItem.AddEventItem && newItem is TimelineItem.AddEventItem -> true
                else -> false
            }
        }
    }

    companion object
}
