/*
 * Shows a paged list of listing items (spacers, month headers, migraine events, an add row and
 * placeholders for items not loaded yet) in a RecyclerView, picking a view holder for each kind
 * and binding event rows with overlap grouping, icons, pain, duration and a notes marker. The
 * adapter also searches for the first item a matcher flags: it scans the loaded items first, and
 * otherwise watches inserts while scrolling to the end so the pager loads more pages. The search
 * shares state across calls: the attached RecyclerView, the pending flag and the current timeout
 * timer. Every search ends with the callback, whether or not an item matched.
 */
package com.garbenor.migraineapp.view.adapter.migrainelisting

import resources.R
import databinding.ItemAddEventBinding
import databinding.ItemMigraineEventBinding
import databinding.ItemMonthHeaderBinding
import extensions.postApply
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.garbenor.migraineapp.tracking.AnalyticsTracker
import com.garbenor.migraineapp.view.adapter.grouping.events.EventGrouping
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import services.migraine.MigraineEvent

/**
 * When a batch of inserted items is smaller than minItemCount, the attention search takes it as
 * the last page and stops looking.
 */
class MigraineListingAdapter(private val minItemCount: Int) :
    PagingDataAdapter<ListingItem, RecyclerView.ViewHolder>(DiffCallback()) {

    /**
     * Holds the timer of the latest inserted batch so the next insert can cancel it before it
     * fires.
     */
    private var timeoutTimer: Timer? = null
    /**
     * Set on attach and cleared on detach; while null, the posted scrolls and callbacks in the
     * search are skipped.
     */
    private var recyclerView: RecyclerView? = null
    /**
     * Blocks overlapping attention searches. It is cleared when the search ends, with or without
     * a match.
     */
    private var scrollPending: Boolean = false

    var itemClickListener: ((MigraineEvent) -> Unit)? = null
    var addClickCallback: (() -> Unit)? = null

    /**
     * Walks back one position per call until it reaches a month header, so an event gets the
     * header above it. For example, with a header at 3, a call for 6 checks 6, 5, 4 and 3 and
     * returns the header at 3. It returns null when no header lies above. It uses peek, so it does
     * not request page loads, and unloaded (null) items are passed over.
     */
    private fun findMonthGroup(position: Int): ListingItem.MonthHeader? {
        val item = peek(position)
        if (item is ListingItem.MonthHeader) {
            return item
        }
        val prevPosition = position - 1
        if (prevPosition >= 0) {
            return findMonthGroup(prevPosition)
        }
        return null
    }

    /**
     * Returns null unless the item is an overlapping event. Otherwise it reports whether each
     * neighbour is also an overlapping event, so the row can draw its part of a joined strip. For
     * example, if 4, 5 and 6 overlap, position 5 gets (true, true) and position 4 gets (false,
     * true).
     */
    private fun computeItemMetadata(position: Int): ItemMetadata? {
        val item = peek(position)
        if (item !is ListingItem.Event || !item.row.isOverlapping) {
            return null
        }

        val prevItem = if (position > 0) peek(position - 1) else null
        val nextItem = if (position < itemCount - 1) peek(position + 1) else null
        return ItemMetadata(
            prevItem is ListingItem.Event && prevItem.row.isOverlapping,
            nextItem is ListingItem.Event && nextItem.row.isOverlapping
        )
    }

    /**
     * An item that is not loaded yet is null, so it falls to the placeholder type.
     */
    override fun getItemViewType(position: Int): Int {
        return when (peek(position)) {
            is ListingItem.Spacer -> Type.SPACER.value
            is ListingItem.MonthHeader -> Type.MONTH.value
            is ListingItem.Event -> Type.EVENT.value
            is ListingItem.Add -> Type.ADD.value
            else -> Type.PLACEHOLDER.value
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    /**
     * Uses getItem rather than peek, so binding also tells the pager which positions are on
     * screen. If the item does not have the holder's type, the holder is left unbound. Spacer and
     * placeholder holders have nothing to bind.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is EventViewHolder -> {
                (getItem(position) as? ListingItem.Event)?.let {
                    holder.bind(
                        it,
                        findMonthGroup(position),
                        computeItemMetadata(position)
                    ) { migraineEvent: MigraineEvent ->
                        itemClickListener?.invoke(migraineEvent)
                    }
                }
            }

            is MonthHeaderViewHolder -> {
                (getItem(position) as? ListingItem.MonthHeader)?.let { holder.bindMonth(it) }
            }

            is AddViewHolder -> {
                holder.bind { addClickCallback?.invoke() }
            }
        }
    }

    /**
     * Each view type from getItemViewType maps to one holder. Any unknown value gets the
     * placeholder layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            Type.SPACER.value -> SpacerViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_listing_spacer,
                    parent,
                    false
                )
            )

            Type.MONTH.value -> MonthHeaderViewHolder(
                ItemMonthHeaderBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
            )

            Type.EVENT.value -> EventViewHolder(
                ItemMigraineEventBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
            )

            Type.ADD.value -> AddViewHolder(
                ItemAddEventBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
            )

            else -> PlaceholderViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_listing_placeholder,
                    parent,
                    false
                )
            )
        }
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        this.recyclerView = null
    }

    /**
     * While a search is pending, further calls return at once and their callbacks never run.
     */
    fun scrollToFirstAttentionRecord(
        attentionItem: AttentionMatcher, onItemFoundCallback: () -> Unit
    ) {
        if (scrollPending) {
            return
        }
        scrollPending = true

        // First check existing items for any match
        var found = false
        // Only items already loaded are scanned, and peek does not trigger new loads.
        for (i in 0 until itemCount) {
            val item = peek(i)
            if (attentionItem.matches(item)) {
                found = true
                // The scroll is posted so it runs after the current layout pass. scrollPending
                // stays set until the posted block runs.
                recyclerView?.post {
                    scrollPending = false
                    onItemFoundCallback()
                    recyclerView?.scrollToPosition(i)
                }
                break
            }
        }
        if (!found) {
            // Each insert cancels the previous timeout, then scans only the newly inserted range.
            val dataObserver: RecyclerView.AdapterDataObserver =
                object : RecyclerView.AdapterDataObserver() {
                    override fun onItemRangeInserted(
                        positionStart: Int,
                        itemCount: Int
                    ) {
                        timeoutTimer?.cancel()
                        for (i in positionStart until positionStart + itemCount) {
                            val item = peek(i)
                            // found is shared with the outer scope, so a match is acted on only
                            // once.
                            if (!found && attentionItem.matches(item)) {
                                found = true
                                recyclerView?.post {
                                    scrollPending = false
                                    onItemFoundCallback()
                                    recyclerView?.scrollToPosition(i)
                                }
                                unregisterAdapterDataObserver(this)
                                return
                            }
                        }
                        // Scrolls to the last inserted item, which brings the pager to load the
                        // next page.
                        recyclerView?.post {
                            recyclerView?.scrollToPosition(positionStart + itemCount - 1)
                        }
                        // For example, with minItemCount 20, a batch of 7 ends the search without
                        // a match, but the callback still runs.
                        if (itemCount < minItemCount) {
                            scrollPending = false
                            onItemFoundCallback()
                            unregisterAdapterDataObserver(this)
                        } else {
                            // No match in this page yet; give up after a timeout unless more items arrive
                            val observer: RecyclerView.AdapterDataObserver = this
                            // Each full batch starts a fresh timer. If no insert arrives within
                            // 2000 ms, the search ends without a match.
                            val timer = Timer("timeout")
                            timeoutTimer = timer
                            timer.schedule(object : TimerTask() {
                                override fun run() {
                                    // Cancelling inside the task ends the timer's thread after its
                                    // single run.
                                    timer.cancel()
                                    // TimerTask runs on the timer's own thread, so the state
                                    // change, callback and unregistering are moved to the main
                                    // thread.
                                    Handler(Looper.getMainLooper()).post {
                                        scrollPending = false
                                        onItemFoundCallback()
                                        unregisterAdapterDataObserver(observer)
                                    }
                                }
                            }, 2000)
                        }
                    }
                }
            // The observer is registered before the scroll, so inserts caused by that scroll are
            // seen.
            registerAdapterDataObserver(dataObserver)
            // Inside the block, scrollToPosition and childCount belong to the RecyclerView.
            // itemCount is qualified to mean the adapter's count.
            recyclerView?.postApply {
                try {
                    // Scrolling to the last adapter position is what pulls further pages in. If
                    // that throws, the last child position is tried instead.
                    scrollToPosition(this@MigraineListingAdapter.itemCount - 1)
                } catch (e: Exception) {
                    e.printStackTrace()
                    try {
                        scrollToPosition(childCount - 1)
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                        // Scrolling failed; stop observing and report back
                        unregisterAdapterDataObserver(dataObserver)
                        scrollPending = false
                        onItemFoundCallback()
                    }
                }
            }
        }
    }

    /**
     * The int values are the view types RecyclerView keys holders by, so each must be distinct.
     */
    private enum class Type(val value: Int) {
        SPACER(0), MONTH(1), EVENT(2), PLACEHOLDER(3), ADD(4)
    }

    /**
     * DiffUtil first asks whether two items are the same entry, and only then asks whether their
     * shown content changed.
     */
    private class DiffCallback : DiffUtil.ItemCallback<ListingItem>() {
        override fun areItemsTheSame(oldItem: ListingItem, newItem: ListingItem): Boolean {
            return isSameItem(oldItem, newItem)
        }

        override fun areContentsTheSame(
            oldItem: ListingItem,
            newItem: ListingItem
        ): Boolean {
            return isSameContent(oldItem, newItem)
        }

        /**
         * Any two spacers, or any two add rows, count as the same entry. Headers match by month
         * and events by serverId. Items of different kinds never match.
         */
        private fun isSameItem(oldItem: ListingItem, newItem: ListingItem): Boolean {
            return if (oldItem is ListingItem.Spacer && newItem is ListingItem.Spacer) {
                true
            } else if (oldItem is ListingItem.MonthHeader && newItem is ListingItem.MonthHeader) {
                oldItem.month == newItem.month
            } else if (oldItem is ListingItem.Event && newItem is ListingItem.Event) {
                (oldItem.row.serverId
                        == newItem.row.serverId)
            } else oldItem is ListingItem.Add && newItem is ListingItem.Add
        }

        /**
         * Event rows compare the fields their binding shows. This includes the overlap flag, which
         * changes the icon and indicator. Pain is read through a nullable relation, so two missing
         * values count as equal.
         */
        private fun isSameContent(oldItem: ListingItem, newItem: ListingItem): Boolean {
            return if (oldItem is ListingItem.Spacer && newItem is ListingItem.Spacer) {
                true
            } else if (oldItem is ListingItem.MonthHeader && newItem is ListingItem.MonthHeader) {
                oldItem.month == newItem.month
            } else if (oldItem is ListingItem.Event && newItem is ListingItem.Event) {
                val oldEvent = oldItem.row.migraineEvent
                val newEvent = newItem.row.migraineEvent
                val prevPain = oldEvent.painIntensityRelation?.painIntensity
                val newPain = newEvent.painIntensityRelation?.painIntensity

                (oldEvent.startTime == newEvent.startTime
                        && oldItem.row.isOverlapping == newItem.row.isOverlapping
                        && oldEvent.isIncomplete == newEvent.isIncomplete
                        && oldEvent.endTime == newEvent.endTime
                        && oldEvent.lastModifiedTime == newEvent.lastModifiedTime
                        && oldEvent.userNotes == newEvent.userNotes
                        && prevPain == newPain)
            } else oldItem is ListingItem.Add && newItem is ListingItem.Add
        }
    }

    private class SpacerViewHolder(view: View) : RecyclerView.ViewHolder(view)

    private class PlaceholderViewHolder(view: View) :
        RecyclerView.ViewHolder(view)

    private class MonthHeaderViewHolder(
        private val binding: ItemMonthHeaderBinding
    ) : RecyclerView.ViewHolder(binding.root) {
        /**
         * Sets the header text from the group's month, formatted for this holder's context.
         */
        fun bindMonth(group: ListingItem.MonthHeader) {
            binding.monthName.text = EventGrouping.getMonthGroupDisplayName(
                itemView.context,
                group.month
            )
        }
    }

    private class EventViewHolder(
        private val binding: ItemMigraineEventBinding
    ) : RecyclerView.ViewHolder(binding.root) {
        /**
         * Holders are recycled, so every view state (visibility, icon, tint, texts) is set on each
         * bind rather than only when it differs from the default.
         */
        fun bind(
            item: ListingItem.Event,
            monthGroup: ListingItem.MonthHeader?,
            metadata: ItemMetadata?,
            onSelected: (MigraineEvent) -> Unit
        ) {
            val migraineEvent = item.row.migraineEvent
            val isOverlapping = item.row.isOverlapping
            val isIncomplete = migraineEvent.isIncomplete

            val overlappingEventIndicator = binding.overlappingIndicator
            overlappingEventIndicator.visibility = if (isOverlapping) {
                View.VISIBLE
            } else {
                View.GONE
            }

            // Metadata is non-null only for overlapping events. Previous-only gets the last shape
            // and next-only gets the first shape.
            metadata?.let {
                if (metadata.isNextOverlapping && metadata.isPreviousOverlapping) {
                    overlappingEventIndicator.setBackgroundResource(R.drawable.bg_overlapping_middle)
                } else if (!metadata.isPreviousOverlapping && !metadata.isNextOverlapping) {
                    overlappingEventIndicator.setBackgroundResource(R.drawable.bg_overlapping_single)
                } else if (metadata.isPreviousOverlapping) {
                    overlappingEventIndicator.setBackgroundResource(R.drawable.bg_overlapping_last)
                } else if (metadata.isNextOverlapping) {
                    overlappingEventIndicator.setBackgroundResource(R.drawable.bg_overlapping_first)
                }
            }

            // The icon depends on the event's state, with overlapping taking precedence over
            // incomplete. The filter is set in every branch, so a recycled holder does not keep
            // the tint from a normal event.
            if (isOverlapping) {
                binding.eventIcon.apply {
                    setImageResource(R.drawable.ic_overlapping_event)
                    setColorFilter(0)
                }
            } else if (isIncomplete) {
                binding.eventIcon.apply {
                    setImageResource(R.drawable.ic_incomplete_event)
                    setColorFilter(0)
                }
            } else {
                binding.eventIcon.apply {
                    setImageResource(R.drawable.ic_migraine_event)
                    setColorFilter(
                        ContextCompat.getColor(
                            itemView.context,
                            R.color.migraine_event_icon_tint
                        )
                    )
                }
            }

            // The second argument is true when the event is overlapping or incomplete.
            binding.startDate.text = EventGrouping.getFormattedDate(
                migraineEvent.eventStartTimeZoneCalendar,
                isOverlapping || isIncomplete
            )

            // A pain value of 7 shows as "7/10". A missing value shows as "?".
            val painIntensity = migraineEvent.painIntensityRelationValue
            if (painIntensity != null) {
                binding.painIntensity.text = String.format(
                    Locale.getDefault(),
                    "%d/%d",
                    painIntensity,
                    10
                )
            } else {
                binding.painIntensity.text = "?"
            }

            val endTime = migraineEvent.endTime
            val startTime = migraineEvent.startTime
            // Duration is shown only when both times exist, and the end time is passed before the
            // start. Otherwise it shows "-".
            if (endTime != null && startTime != null) {
                binding.duration.text =
                    EventGrouping.getDurationString(itemView.context, endTime, startTime)
            } else {
                binding.duration.text = "-"
            }

            val note = migraineEvent.userNotes
            // INVISIBLE keeps the icon's space, so rows with and without notes keep the same
            // layout.
            binding.notesIcon.visibility = if (note.isNullOrBlank()) {
                View.INVISIBLE
            } else {
                View.VISIBLE
            }

            // The flags and month group are captured at bind time. Overlapping is checked before
            // incomplete, then the month group. The analytics event is sent before the selection
            // callback.
            itemView.setOnClickListener {
                val context = itemView.context
                if (isOverlapping) {
                    AnalyticsTracker.sendEventToAnalytics(
                        context,
                        "migraine-events-adapter-overlapping-entry"
                    )
                } else if (isIncomplete) {
                    AnalyticsTracker.sendEventToAnalytics(
                        context,
                        "migraine-events-adapter-incomplete-entry"
                    )
                } else if (monthGroup != null && EventGrouping.isThisMonth(monthGroup.month)) {
                    AnalyticsTracker.sendEventToAnalytics(
                        context,
                        "migraine-events-adapter-current-month-entry"
                    )
                } else {
                    AnalyticsTracker.sendEventToAnalytics(
                        context,
                        "migraine-events-adapter-current-month-entry"
                    )
                }
                onSelected.invoke(migraineEvent)
            }
        }
    }

    private class AddViewHolder(private val binding: ItemAddEventBinding) :
        RecyclerView.ViewHolder(binding.root) {
        /**
         * The icon and label are set on each bind, and the button forwards clicks to the given
         * callback.
         */
        fun bind(onSelected: () -> Unit) {
            binding.addIcon.setImageResource(R.drawable.ic_add_event)
            binding.addLabel.setText(R.string.add_migraine_event)
            binding.addButton.setOnClickListener { onSelected.invoke() }
        }
    }

    /**
     * Neighbour overlap flags that pick the indicator background of an overlapping event.
     */
    private data class ItemMetadata(
        val isPreviousOverlapping: Boolean, val isNextOverlapping: Boolean
    )

    /**
     * matches receives null for items that are not loaded yet. Both matchers return false for null
     * or for any item that is not an event.
     */
    interface AttentionMatcher {
        fun matches(item: ListingItem?): Boolean

        object IncompleteEventMatcher : AttentionMatcher {
            override fun matches(item: ListingItem?): Boolean {
                return (item is ListingItem.Event
                        && item.row.migraineEvent.isIncomplete)
            }
        }

        object OverlappingEventMatcher : AttentionMatcher {
            override fun matches(item: ListingItem?): Boolean {
                return (item is ListingItem.Event
                        && item.row.isOverlapping)
            }
        }
    }

    companion object {
    }
}
