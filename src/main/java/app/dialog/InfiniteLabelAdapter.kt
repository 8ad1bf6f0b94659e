package app.dialog

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.resources.R

// RecyclerView adapter for infinite scrolling
internal class InfiniteLabelAdapter(
    private val labels: List<CharSequence>,
    private val itemHeight: Int
) : RecyclerView.Adapter<InfiniteLabelAdapter.LabelViewHolder>() {

    // A huge number to allow seemingly infinite scrolling
    override fun getItemCount(): Int = if (labels.isEmpty()) 0 else Integer.MAX_VALUE

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LabelViewHolder {
        // The root of labelItem must be a TextView, or this cast throws.
        val textView = LayoutInflater.from(parent.context)
            .inflate(R.layout.labelItem, parent, false) as TextView

        // Apply the configured item height
        val layoutParams = textView.layoutParams
        // The height is in pixels and is the same for every row; reassigning layoutParams applies
        // it.
        layoutParams.height = itemHeight
        textView.layoutParams = layoutParams

        return LabelViewHolder(textView)
    }

    /**
     * labels must not be empty, because position % 0 throws ArithmeticException. Example: with 7
     * labels, position 23 maps to 23 % 7 = 2.
     */
    override fun onBindViewHolder(holder: LabelViewHolder, position: Int) {
        // Map the infinite position to the actual labels list
        val labelIndex = position % labels.size

        // Ensure positive index for modulo operation
        val safeIndex = if (labelIndex < 0) labelIndex + labels.size else labelIndex

        holder.textView.text = labels[safeIndex]
    }

    class LabelViewHolder(val textView: TextView) : RecyclerView.ViewHolder(textView)
}
