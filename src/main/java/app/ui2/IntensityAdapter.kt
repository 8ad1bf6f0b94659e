/*
 * Shows an eleven-step intensity scale, levels 0 through 10, as numbered items and tracks one
 * selected level. On bind, each item is highlighted or not by comparing its level with the
 * selection. A click calls setIntensityLevel, which stores the level, redraws all items and then
 * reports the level to the callback. Passing notify as false restores a level without firing the
 * callback.
 */
package app.ui2

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.resources.R
import app.ui.binding.TextItemBinding
import java.util.Locale

class IntensityAdapter(
    private val onIntensityLevelChanged: (Int) -> Unit
) : RecyclerView.Adapter<IntensityAdapter.IntensityViewHolder>() {
    /**
     * Each pair holds a level number and the color used as that item's background when it is
     * highlighted. The list index equals the level, so position 3 binds level 3.
     */
    private val levels: List<Pair<Int, Int>> = listOf(
        0 to R.color.intensity0,
        1 to R.color.intensity1,
        2 to R.color.intensity2,
        3 to R.color.intensity3,
        4 to R.color.intensity4,
        5 to R.color.intensity5,
        6 to R.color.intensity6,
        7 to R.color.intensity7,
        8 to R.color.intensity8,
        9 to R.color.intensity9,
        10 to R.color.intensity10
    )
    /**
     * -1 is below every level, so before any selection no item passes the level <= selectedLevel
     * test and none is highlighted.
     */
    private var selectedLevel = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IntensityViewHolder {
        val binding = TextItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return IntensityViewHolder(binding)
    }

    override fun onBindViewHolder(holder: IntensityViewHolder, position: Int) {
        val item = levels[position]
        // Every level up to the selected one is shown as highlighted
        holder.bindLevel(item, item.first <= selectedLevel)
        // The listener captures this item's level. Tapping item 7 while level 2 is selected
        // highlights levels 0 through 7.
        holder.itemView.setOnClickListener { setIntensityLevel(item.first) }
    }

    override fun getItemCount(): Int = levels.size

    fun setIntensityLevel(level: Int, notify: Boolean = true) {
        // Choosing the level that is already selected does nothing: no redraw and no callback.
        if (level == selectedLevel) {
            return
        }
        selectedLevel = level
        // A full refresh is needed because one change can flip the highlight of many items, not
        // only the tapped one.
        notifyDataSetChanged()
        if (notify) {
            onIntensityLevelChanged(level)
        }
    }

    class IntensityViewHolder(private val binding: TextItemBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bindLevel(item: Pair<Int, Int>, selected: Boolean) {
            // The label shows the bare level number, formatted with the device locale.
            binding.label.text = String.format(Locale.getDefault(), "%d", item.first)
            if (selected) {
                binding.root.backgroundTintList = ColorStateList.valueOf(
                    ContextCompat.getColor(binding.root.context, item.second)
                )
                binding.label.setTextColor(
                    ContextCompat.getColor(binding.root.context, R.color.colorSelectedText)
                )
            } else {
                binding.root.backgroundTintList = ColorStateList.valueOf(
                    ContextCompat.getColor(binding.root.context, R.color.colorUnselectedBackground)
                )
                binding.label.setTextColor(
                    ContextCompat.getColor(binding.root.context, R.color.colorUnselectedText)
                )
            }
        }
    }
}
