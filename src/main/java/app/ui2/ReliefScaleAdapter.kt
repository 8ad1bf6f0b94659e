/*
 * Displays four relief ratings, from unsure to helpful, as selectable items and tracks at most one
 * selected rating. On bind, each item gets its label, icon and accessibility description from its
 * rating, and its opacity from the current selection. A click calls setEfficacy, which stores the
 * rating, redraws all items and reports the rating to the callback. Passing null clears the
 * selection without a callback.
 */
package app.ui2

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.resources.R
import app.ui.binding.EfficacyItemBinding
import services.migraine.ReliefScale

class ReliefScaleAdapter(
    private val onEfficacyChanged: (ReliefScale) -> Unit
) : RecyclerView.Adapter<ReliefScaleAdapter.ReliefViewHolder>() {
    /**
     * The order of this list is the order of the items on screen.
     */
    private val scales = listOf(
        ReliefScale.UNSURE,
        ReliefScale.UNHELPFUL,
        ReliefScale.SOMEWHAT_HELPFUL,
        ReliefScale.HELPFUL
    )
    /**
     * null means nothing is chosen, and then every item is drawn at full opacity.
     */
    private var selectedScale: ReliefScale? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReliefViewHolder {
        val binding = EfficacyItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ReliefViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ReliefViewHolder, position: Int) {
        val item = scales[position]
        holder.bindScale(item, selectedScale)
        holder.itemView.setOnClickListener { setEfficacy(item) }
    }

    override fun getItemCount(): Int = scales.size

    fun setEfficacy(scale: ReliefScale?, notify: Boolean = true) {
        // Repeating the current choice is ignored, including passing null while nothing is chosen.
        if (scale == selectedScale) {
            return
        }
        selectedScale = scale
        notifyDataSetChanged()
        // Clearing to null still redraws the items, but the callback is skipped because it only
        // accepts a non-null rating.
        if (notify && scale != null) {
            onEfficacyChanged(scale)
        }
    }

    class ReliefViewHolder(private val binding: EfficacyItemBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bindScale(item: ReliefScale, selectedScale: ReliefScale?) {
            binding.text.setText(labelResFor(item))
            binding.image.setImageResource(iconFor(item))
            // The same string goes into both the content description and the tag. For example,
            // HELPFUL gives "button_efficacy_helpful", which marks each item the same way in both
            // places.
            val contentDescription = "button_" + scaleKey(item)
            binding.root.contentDescription = contentDescription
            binding.root.tag = contentDescription
            // Once a scale is selected, the other options are dimmed
            binding.root.alpha = if (selectedScale == null || selectedScale == item) 1f else 0.3f
        }

        /**
         * This helper and the two below use when without an else, so each one must map every
         * ReliefScale constant for the code to compile.
         */
        private fun labelResFor(scale: ReliefScale): Int {
            return when (scale) {
                ReliefScale.HELPFUL -> R.string.efficacyHelpful
                ReliefScale.UNHELPFUL -> R.string.efficacyNotHelpful
                ReliefScale.SOMEWHAT_HELPFUL -> R.string.efficacySomewhatHelpful
                ReliefScale.UNSURE -> R.string.efficacyUnsure
            }
        }

        private fun iconFor(scale: ReliefScale): Int {
            return when (scale) {
                ReliefScale.HELPFUL -> R.drawable.helpfulIcon
                ReliefScale.UNHELPFUL -> R.drawable.unhelpfulIcon
                ReliefScale.SOMEWHAT_HELPFUL -> R.drawable.somewhatHelpfulIcon
                ReliefScale.UNSURE -> R.drawable.unsureIcon
            }
        }

        private fun scaleKey(scale: ReliefScale): String {
            return when (scale) {
                ReliefScale.HELPFUL -> "efficacy_helpful"
                ReliefScale.UNHELPFUL -> "efficacy_not_helpful"
                ReliefScale.SOMEWHAT_HELPFUL -> "efficacy_somewhat_helpful"
                ReliefScale.UNSURE -> "efficacy_unsure"
            }
        }
    }
}
