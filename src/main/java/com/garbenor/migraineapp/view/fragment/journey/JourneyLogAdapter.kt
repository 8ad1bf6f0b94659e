/*
 * Turns a list of journey items (date headers, health log entries and a symptom-variation hint
 * row) into three kinds of RecyclerView rows, with list updates diffed by LogDiffCallback.
 * LogViewHolder draws each log subtype with its own icon, name and detail text. Its two image taps
 * go to the delete and edit callbacks, and a tap on the whole row goes to onItemClick. One
 * highlighted client id is shared by every log row. highlightLogItem changes it, rebinds the old
 * and new rows so the bind step can swap their styling, and can scroll to the new row.
 */
package com.garbenor.migraineapp.view.fragment.journey

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.garbenor.migraineapp.util.DateTimeUtils
import com.garbenor.migraineapp.util.LetterIconFactory
import com.garbenor.migraineapp.util.extensions.setBackgroundTint
import com.garbenor.migraineapp.util.extensions.toPrettyString
import com.garbenor.migraineapp.view.fragment.medicationdetails.MedicationSummaryFormatter
import app.ui.binding.ConstraintIconRowBinding
import app.ui.binding.ItemHeaderBinding
import app.ui.binding.PhotoCardBinding
import app.resources.R
import services.migraine.NamedPatientCustomizable
import services.migraine.ReliefScale
import services.migraine.healthlog.BaseLog
import services.migraine.healthlog.MedicationIntakeLog
import services.migraine.healthlog.PainIntensityLog
import services.migraine.healthlog.ReliefEntryLog
import services.migraine.healthlog.SymptomVariationLog
import kotlin.math.abs

/**
 * The three callbacks receive the BaseLog of the tapped row. Edit and delete are handed to each
 * LogViewHolder, while the row click is attached in onBindViewHolder.
 */
class JourneyLogAdapter(
    private val onEditClick: (BaseLog) -> Unit,
    private val onDeleteClick: (BaseLog) -> Unit,
    private val onItemClick: (BaseLog) -> Unit
) : ListAdapter<JourneyListItem, RecyclerView.ViewHolder>(LogDiffCallback()) {

    companion object {
        private const val VIEW_TYPE_HEADER = 0
        private const val VIEW_TYPE_LOG = 1
        private const val VIEW_TYPE_FOOTER = 2
    }

    /**
     * Null means no row is highlighted. Log rows read this only when they are bound, so a change
     * shows only after the affected positions are rebound, which is why it is changed only through
     * highlightLogItem.
     */
    var highlightedClientId: String? = null
        private set

    /**
     * Passing highlight = false still moves the highlight styling but skips the scroll.
     */
    fun highlightLogItem(recyclerView: RecyclerView, clientId: String?, durationMs: Int = 500, highlight: Boolean = true) {
        val oldClientId = highlightedClientId
        highlightedClientId = clientId

        val newPos = currentList.indexOfFirst { item ->
            item is JourneyListItem.LogItem && item.log.clientId == clientId
        }
        // The old id is looked up before the state changes so that the previously highlighted row
        // can be rebound back to normal styling.
        val oldPos = oldClientId?.let { old ->
            currentList.indexOfFirst { item ->
                item is JourneyListItem.LogItem && item.log.clientId == old
            }
        } ?: -1

        // notifyItemChanged makes the row rebind, and LogViewHolder.bind then compares against the
        // new highlightedClientId.
        if (oldPos != -1) notifyItemChanged(oldPos)
        if (newPos != -1) notifyItemChanged(newPos)

        if (newPos != -1 && highlight) {
            // Posting defers the scroll until after the pending layout, so the visible range and
            // child views reflect the rebound rows.
            recyclerView.post {
                val lm = recyclerView.layoutManager as? LinearLayoutManager ?: return@post
                val firstVisible = lm.findFirstVisibleItemPosition()
                val lastVisible = lm.findLastVisibleItemPosition()
                // Visible target: scroll so its centre meets the list centre. For example, a row
                // centred at 900 px in a 1200 px list gives dy = 900 - 600 = 300, a 300 px
                // downward scroll.
                if (newPos in firstVisible..lastVisible) {
                    val targetView = lm.findViewByPosition(newPos)
                    if (targetView != null) {
                        val targetCenterY = targetView.top + targetView.height / 2
                        val dy = (targetCenterY - recyclerView.height / 2)
                        recyclerView.smoothScrollBy(0, dy)
                    }
                } else {
                    // Estimate the distance from the average height of the attached children
                    // so that the scroll takes roughly durationMs.
                    val steps = abs(newPos - firstVisible).coerceAtLeast(1)
                    // Worked example: three attached children of 100, 120 and 140 px average to
                    // 120 px. A target 15 positions from firstVisible then gives approxDistance =
                    // 1800 px. With no children, the list height stands in for a row.
                    var avgHeight = 0
                    val childCount = lm.childCount
                    if (childCount > 0) {
                        for (i in 0 until childCount) {
                            avgHeight += lm.getChildAt(i)?.height ?: 0
                        }
                        avgHeight = (avgHeight / childCount).coerceAtLeast(1)
                    } else {
                        avgHeight = recyclerView.height.coerceAtLeast(1)
                    }
                    val approxDistance = steps * avgHeight
                    // calculateSpeedPerPixel expects milliseconds per pixel, so 500 ms over 1800
                    // px gives about 0.28 ms/px. The fallback 25f / densityDpi is
                    // LinearSmoothScroller's own default rate.
                    val speedFactor = durationMs.coerceAtLeast(1).toFloat() / approxDistance.coerceAtLeast(1)
                    val smoothScroller = object : LinearSmoothScroller(recyclerView.context) {
                        override fun calculateSpeedPerPixel(displayMetrics: android.util.DisplayMetrics): Float =
                            speedFactor.takeIf { it.isFinite() && it > 0 } ?: (25f / displayMetrics.densityDpi)
                    }
                    // The scroller searches toward targetPosition and stops once that view is
                    // attached, aligning it with LinearSmoothScroller's default snap rather than
                    // centring it.
                    smoothScroller.targetPosition = newPos
                    lm.startSmoothScroll(smoothScroller)
                }
            }
        }
    }

    /**
     * The when has no else, so each JourneyListItem subtype must map to a view type here.
     */
    override fun getItemViewType(position: Int): Int = when (getItem(position)) {
        is JourneyListItem.HeaderItem -> VIEW_TYPE_HEADER
        is JourneyListItem.LogItem -> VIEW_TYPE_LOG
        is JourneyListItem.SymptomVariationHintItem -> VIEW_TYPE_FOOTER
    }

    /**
     * The view types returned must match the constants from getItemViewType; anything else throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        when (viewType) {
            VIEW_TYPE_HEADER -> HeaderViewHolder(
                ItemHeaderBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            )
            VIEW_TYPE_LOG -> LogViewHolder(
                binding = PhotoCardBinding.inflate(LayoutInflater.from(parent.context), parent, false),
                onEditClick = onEditClick,
                onDeleteClick = onDeleteClick
            )
            VIEW_TYPE_FOOTER -> FooterViewHolder(
                ConstraintIconRowBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            )
            else -> throw IllegalArgumentException("Invalid viewType")
        }

    /**
     * The casts hold only while getItemViewType and onCreateViewHolder agree on which holder
     * serves which item type.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val item = getItem(position)) {
            is JourneyListItem.HeaderItem -> (holder as HeaderViewHolder).bindHeader(item)
            is JourneyListItem.LogItem -> {
                (holder as LogViewHolder).bind(item.log, highlightedClientId)
                // The listener is replaced on every bind so that a recycled row reports its
                // current log, not the one it showed before.
                holder.itemView.setOnClickListener {
                    onItemClick(item.log)
                }
            }
            is JourneyListItem.SymptomVariationHintItem -> {
                (holder as FooterViewHolder).bindFooter(item)
            }
        }
    }

    /**
     * Shows the header's date string exactly as stored in the item, with no formatting.
     */
    class HeaderViewHolder(private val binding: ItemHeaderBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bindHeader(item: JourneyListItem.HeaderItem) {
            binding.titleText.text = item.date
        }
    }

    class LogViewHolder(
        private val binding: PhotoCardBinding,
        private val onEditClick: (BaseLog) -> Unit,
        private val onDeleteClick: (BaseLog) -> Unit,
    ) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Rows are recycled, so each branch below sets every colour, background and listener
         * again. Skipping one would leave the style of the previous log in place.
         */
        fun bind(item: BaseLog, highlightedClientId: String?) {
            val context = binding.root.context
            binding.primaryImage.setOnClickListener {
                onDeleteClick(item)
            }
            binding.secondaryImage.setOnClickListener {
                onEditClick(item)
            }

            binding.captionText.text = DateTimeUtils.formatTime(context, item.dateTime).lowercase()
            // Comparing here keeps a single row styled as highlighted. For example, with
            // highlightedClientId "a", only the log whose clientId is "a" gets the highlighted
            // drawable and white text.
            val isHighlight = item.clientId == highlightedClientId
            if (isHighlight) {
                binding.root.setBackgroundResource(R.drawable.bg_journey_log_highlighted)
                binding.root.setBackgroundTint(null)
                binding.icon.setBackgroundTint(R.color.journey_log_icon_highlighted)
                binding.name.setTextColor(Color.WHITE)
                binding.captionText.setTextColor(Color.WHITE)
                binding.titleText.setTextColor(ContextCompat.getColor(context, R.color.journey_log_primary))
            } else {
                binding.root.setBackgroundResource(R.drawable.bg_journey_log)
                binding.root.setBackgroundTint(R.color.journey_log_background)
                binding.icon.setBackgroundTint(R.color.journey_log_primary)
                binding.name.setTextColor(ContextCompat.getColor(context, R.color.journey_log_primary))
                binding.captionText.setTextColor(ContextCompat.getColor(context, R.color.journey_log_primary))
                binding.titleText.setTextColor(ContextCompat.getColor(context, R.color.journey_log_secondary))
            }
            // Each branch sets the icon, name visibility and detail text. The pain branch hides
            // name, so every other branch must set it VISIBLE again for recycled rows.
            when (item) {
                is MedicationIntakeLog -> {
                    loadIcon(binding.icon, context, item.medication)
                    binding.name.visibility = View.VISIBLE
                    binding.name.text = MedicationSummaryFormatter.medicationDisplayName(item.medication)
                    binding.titleText.text = context.getString(
                        R.string.journey_log_medication_details,
                        item.quantity.toPrettyString(),
                        context.getString(efficacyLabelRes(item.efficacy))
                    )
                }
                is SymptomVariationLog -> {
                    loadIcon(binding.icon, context, item.symptom)
                    binding.name.visibility = View.VISIBLE
                    binding.name.text = MedicationSummaryFormatter.localizedNpcName(item.symptom)
                    binding.titleText.text = context.getString(
                        R.string.journey_log_symptom_details,
                        item.intensityLevel
                    )
                }
                is ReliefEntryLog -> {
                    loadIcon(binding.icon, context, item.reliefAction)
                    binding.name.visibility = View.VISIBLE
                    binding.name.text = MedicationSummaryFormatter.localizedNpcName(item.reliefAction)
                    binding.titleText.text = context.getString(
                        R.string.journey_log_relief_details,
                        context.getString(efficacyLabelRes(item.efficacy))
                    )
                }
                is PainIntensityLog -> {
                    // Clearing any pending Glide request stops an earlier asynchronous load for
                    // this recycled view from replacing the static pain icon.
                    Glide.with(binding.icon).clear(binding.icon)
                    binding.icon.setImageResource(R.drawable.ic_pain_intensity)
                    binding.name.visibility = View.GONE
                    binding.titleText.text = context.getString(
                        R.string.journey_log_pain_details,
                        item.intensity
                    )
                }
            }
        }

        /**
         * LetterIconFactory supplies both a URL and a fallback drawable. A non-empty URL is loaded
         * through Glide; otherwise the fallback is shown. The request is cleared first, for the
         * same reason as in the pain branch.
         */
        private fun loadIcon(view: ImageView, context: Context, npc: NamedPatientCustomizable<*>) {
            val (iconUrl, fallbackDrawable) = LetterIconFactory.resolveIconAndUrl(context, npc)
            if (!iconUrl.isNullOrEmpty()) {
                Glide.with(view).load(iconUrl).into(view)
            } else {
                Glide.with(view).clear(view)
                view.setImageDrawable(fallbackDrawable)
            }
        }

        /**
         * A log with no efficacy rating still gets a label: null maps to the "not rated" string
         * instead of leaving the field blank.
         */
        private fun efficacyLabelRes(efficacy: ReliefScale?): Int = when (efficacy) {
            ReliefScale.HELPFUL -> R.string.relief_helpful
            ReliefScale.SOMEWHAT_HELPFUL -> R.string.relief_somewhat_helpful
            ReliefScale.UNHELPFUL -> R.string.relief_unhelpful
            ReliefScale.UNSURE -> R.string.relief_unsure
            null -> R.string.relief_not_rated
        }
    }

    /**
     * Only a click listener is bound, and it calls the hint item's own callback rather than any
     * adapter callback.
     */
    class FooterViewHolder(private val binding: ConstraintIconRowBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bindFooter(item: JourneyListItem.SymptomVariationHintItem) {
            binding.titleText.setOnClickListener { item.onActionClick() }
        }
    }

    /**
     * Headers match by date and logs by clientId. Hint items never count as the same item, so a
     * diff always removes and reinserts them.
     */
    class LogDiffCallback : DiffUtil.ItemCallback<JourneyListItem>() {
        override fun areItemsTheSame(oldItem: JourneyListItem, newItem: JourneyListItem): Boolean {
            return when {
                oldItem is JourneyListItem.HeaderItem && newItem is JourneyListItem.HeaderItem ->
                    oldItem.date == newItem.date
                oldItem is JourneyListItem.LogItem && newItem is JourneyListItem.LogItem ->
                    oldItem.log.clientId == newItem.log.clientId
                else -> false
            }
        }

        /**
         * Content equality is plain equals on the items. Highlight state is not part of the items,
         * so a highlight change alone never triggers a rebind through diffing, only through
         * highlightLogItem's notifications.
         */
        override fun areContentsTheSame(oldItem: JourneyListItem, newItem: JourneyListItem): Boolean {
            return oldItem == newItem
        }
    }
}
