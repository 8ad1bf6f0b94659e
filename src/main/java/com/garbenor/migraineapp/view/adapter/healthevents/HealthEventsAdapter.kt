/*
 * Renders paged health-event items as RecyclerView rows. getItemViewType maps each item to a
 * view-type code, onCreateViewHolder inflates the matching binding and holder, and
 * onBindViewHolder fills that holder. Row clicks reach listener fields that are read when the
 * click happens, so listeners can be set after rows are bound. A diff callback keyed on event
 * clientId lets paging updates change rows in place.
 */
package com.garbenor.migraineapp.view.adapter.healthevents

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.garbenor.migraineapp.util.DateTimeUtils
import app.ui.binding.IconTextRowBinding
import app.ui.binding.ImageTextBinding
import app.ui.binding.RelativeTextBinding
import app.ui.binding.ThreeTextBinding
import app.resources.R
import services.migraine.health.history.HealthEvent
import services.migraine.health.history.HealthEventType

class HealthEventsAdapter : PagingDataAdapter<
        HealthEventItem,
        HealthEventsAdapter.HealthEventViewHolder
        >(HealthEventDiffCallback()) {

    // Listeners
    private var eventClickListener: EventClickListener? = null
    private var actionListener: ActionListener? = null

    // These codes are shared by getItemViewType and onCreateViewHolder; a code that
    // onCreateViewHolder does not handle ends in its IllegalArgumentException.
    companion object {
        private const val EVENT = 1
        private const val HEADER = 2
        private const val MESSAGE = 3
        private const val ADD = 4
    }

    private fun onHealthEventClick(event: HealthEvent) {
        eventClickListener?.onHealthEventClick(event)
    }

    override fun getItemViewType(position: Int): Int {
        // peek, unlike getItem, does not make the pager load more. A ReferencedEventItem falls
        // through to EVENT, and so does a null item at a position not yet loaded.
        return when (peek(position)) {
            is HealthEventItem.HeaderItem -> HEADER
            is HealthEventItem.MessageItem -> MESSAGE
            is HealthEventItem.AddEventItem -> ADD
            else -> EVENT
        }
    }

    override fun onBindViewHolder(holder: HealthEventViewHolder, position: Int) {
        // A null item means the position is not loaded yet, so the holder is left unbound. Calling
        // getItem also tells the paging library that this position was reached.
        val item = getItem(position) ?: return
        when (holder) {
            is EventViewHolder -> when (item) {
                is HealthEventItem.EventItem -> holder.bind(item.event)
                is HealthEventItem.ReferencedEventItem -> holder.bind(item.event)
                else -> {}
            }

            is HeaderViewHolder -> {}
            is MessageViewHolder -> if (item is HealthEventItem.MessageItem) holder.setMessage(item.messageResId)
            is AddEventViewHolder -> holder.bind { actionListener?.onClick() }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HealthEventViewHolder {
        return when (viewType) {
            // The lambda goes through onHealthEventClick, which reads eventClickListener only when
            // the row is clicked; while that listener is null, clicks are dropped.
            EVENT -> EventViewHolder(
                IconTextRowBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
            ) { event: HealthEvent ->
                this.onHealthEventClick(event)
            }

            HEADER -> HeaderViewHolder(
                ThreeTextBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
            )

            MESSAGE -> MessageViewHolder(
                RelativeTextBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
            )

            ADD -> AddEventViewHolder(
                ImageTextBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            )

            else -> throw IllegalArgumentException("Unsupported view type $viewType")
        }
    }

    // The class is sealed so that the when over holders in onBindViewHolder stays exhaustive.
    sealed class HealthEventViewHolder(binding: ViewBinding) : RecyclerView.ViewHolder(binding.root)

    // onBindViewHolder never fills this binding, so the header shows whatever its layout holds.
    class HeaderViewHolder(binding: ThreeTextBinding) : HealthEventViewHolder(binding)

    class MessageViewHolder(private val binding: RelativeTextBinding) :
        HealthEventViewHolder(binding) {
        fun setMessage(@StringRes messageResId: Int) {
            binding.label.setText(messageResId)
        }
    }

    class EventViewHolder(
        private val binding: IconTextRowBinding, private val onClick: (HealthEvent) -> Unit
    ) : HealthEventViewHolder(binding) {
        fun bind(item: HealthEvent) {
            // OTHER_EVENT and any type not listed here both use otherEventIcon.
            val iconRes = when (item.healthEventType) {
                HealthEventType.PERIOD -> R.drawable.periodIcon
                HealthEventType.TREATMENT -> R.drawable.treatmentIcon
                HealthEventType.MEDICAL_CONDITION -> R.drawable.medicalConditionIcon
                HealthEventType.OTHER_EVENT -> R.drawable.otherEventIcon
                else -> R.drawable.otherEventIcon
            }
            binding.icon.setImageResource(iconRes)
            binding.icon.setColorFilter(0)

            binding.thirdText.text = DateTimeUtils.getShortFormatDateOrDash(item.startTime)
            binding.secondText.text = DateTimeUtils.getMonthDayDurationTextOrDash(
                itemView.context,
                item.startTime,
                item.endTime,
                item.timeZone.toLong(),
                item.endTimeZone.toLong()
            )
            // trim drops surrounding whitespace, so "  Aura " shows as "Aura".
            binding.firstText.text = item.title.trim()

            // The listener is replaced on every bind, so a recycled holder reports the event it
            // shows now, not the one it showed before.
            itemView.setOnClickListener {
                onClick(item)
            }
        }
    }

    class AddEventViewHolder(private val binding: ImageTextBinding) :
        HealthEventViewHolder(binding) {
        fun bind(onClick: () -> Unit) {
            binding.icon.setImageResource(R.drawable.addEventIcon)
            binding.label.setText(R.string.addEventLabel)
            // The listener goes on the content view, not on itemView, and the lambda passed in
            // reads actionListener only when clicked.
            binding.content.setOnClickListener { onClick() }
        }
    }

    fun setEventClickListener(listener: EventClickListener?) {
        eventClickListener = listener
    }

    fun setActionListener(listener: ActionListener) {
        actionListener = listener
    }

    // An EventItem and a ReferencedEventItem with the same clientId count as different items, so a
    // row switching between the two is replaced rather than rebound.
    private class HealthEventDiffCallback : DiffUtil.ItemCallback<HealthEventItem>() {
        override fun areItemsTheSame(
            oldItem: HealthEventItem, newItem: HealthEventItem
        ): Boolean {
            return when (oldItem) {
                is HealthEventItem.EventItem -> newItem is HealthEventItem.EventItem && newItem.event.clientId == oldItem.event.clientId
                is HealthEventItem.ReferencedEventItem -> newItem is HealthEventItem.ReferencedEventItem && newItem.event.clientId == oldItem.event.clientId
                is HealthEventItem.HeaderItem -> newItem is HealthEventItem.HeaderItem
                is HealthEventItem.MessageItem -> newItem is HealthEventItem.MessageItem && newItem.messageResId == oldItem.messageResId
                is HealthEventItem.AddEventItem -> newItem is HealthEventItem.AddEventItem
            }
        }

        /**
         * Called only for pairs that areItemsTheSame accepted. Events compare by deepEquals, so
         * any field change rebinds the row; the header and add rows carry no data and always
         * compare equal.
         */
        override fun areContentsTheSame(oldItem: HealthEventItem, newItem: HealthEventItem) =
            when (oldItem) {
                is HealthEventItem.EventItem -> newItem is HealthEventItem.EventItem && newItem.event.deepEquals(
                    oldItem.event
                )

                is HealthEventItem.ReferencedEventItem -> newItem is HealthEventItem.ReferencedEventItem && newItem.event.deepEquals(
                    oldItem.event
                )

                is HealthEventItem.HeaderItem -> newItem is HealthEventItem.HeaderItem
                is HealthEventItem.MessageItem -> newItem is HealthEventItem.MessageItem && newItem.messageResId == oldItem.messageResId
                is HealthEventItem.AddEventItem -> newItem is HealthEventItem.AddEventItem
            }
    }

    fun interface EventClickListener {
        fun onHealthEventClick(item: HealthEvent)
    }

    fun interface ActionListener {
        fun onClick()
    }

}
