/*
 * Shows health log entries in a RecyclerView, all in the same row layout, with DiffUtil deciding
 * which rows to rebind when a new list is submitted. The view holder fills a row from a BaseLog
 * subtype, hands the entry to one of three callbacks when its icons are tapped, and runs a
 * chronometer for timer entries that are still active. LogDiffCallback matches entries by clientId
 * and compares only the fields each subtype lists.
 */
package app.ui2

import android.annotation.SuppressLint
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.resources.R
import app.ui.binding.TimerItemBinding
import com.garbenor.migraineapp.util.DateTimeUtils
import com.garbenor.migraineapp.util.extensions.toPrettyString
import services.migraine.healthlog.BaseLog
import services.migraine.healthlog.MedicationIntakeLog
import services.migraine.healthlog.PainIntensityLog
import services.migraine.healthlog.ReliefEntryLog
import services.migraine.healthlog.SymptomVariationLog
import services.migraine.healthlog.TimerLog
import java.util.Locale

class HealthLogAdapter(
    private val onEditClick: (BaseLog) -> Unit,
    private val onDeleteClick: (BaseLog) -> Unit,
    private val onStopTimerClick: (BaseLog) -> Unit,
) : ListAdapter<BaseLog, HealthLogAdapter.LogViewHolder>(LogDiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LogViewHolder {
        val binding = TimerItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return LogViewHolder(binding, onEditClick, onDeleteClick, onStopTimerClick)
    }

    override fun onBindViewHolder(holder: LogViewHolder, position: Int) {
        val item = getItem(position)
        holder.bind(item)
    }

    class LogViewHolder(
        private val binding: TimerItemBinding,
        private val onEditClick: (BaseLog) -> Unit,
        private val onDeleteClick: (BaseLog) -> Unit,
        private val onStopTimerClick: (BaseLog) -> Unit,
    ) : RecyclerView.ViewHolder(binding.root) {

        @SuppressLint("SetTextI18n")
        fun bind(item: BaseLog) {
            // Listeners are set again on every bind so a recycled row reports its current entry;
            // the stop icon triggers edit, the start icon delete, and the status icon stop-timer.
            binding.stopIcon.setOnClickListener {
                onEditClick(item)
            }
            binding.startIcon.setOnClickListener {
                onDeleteClick(item)
            }
            binding.statusIcon.setOnClickListener {
                onStopTimerClick(item)
            }
            if (item.isTimeUnsure == true) {
                binding.titleText.setText(R.string.timeUnsure)
            } else {
                // Lowercasing uses Locale.ROOT so the result doesn't depend on the device locale's
                // case rules.
                val month = DateTimeUtils.formatMonthDay(item.dateTime)
                val time =
                    DateTimeUtils.formatTime(binding.root.context, item.dateTime).lowercase(Locale.ROOT)
                binding.titleText.text = "$month, $time"
            }
            bindTimer(item)

            // Recycled holders may have hidden the details for a relief entry
            binding.entryDetails.isVisible = true
            // Medication shows the quantity after an x, and symptom and pain entries show a score
            // out of 10, such as 7/10 for level 7; a log type not listed here keeps whatever text
            // the row last had.
            if (item is MedicationIntakeLog) {
                binding.entryDetails.text = "x" + item.quantity.toPrettyString()
            } else if (item is SymptomVariationLog) {
                binding.entryDetails.text = item.intensityLevel.toString() + "/10"
            } else if (item is ReliefEntryLog) {
                binding.entryDetails.isVisible = false
            } else if (item is PainIntensityLog) {
                binding.entryDetails.text = item.intensity.toString() + "/10"
            }
        }

        private fun bindTimer(item: BaseLog) {
            if (item is TimerLog) {
                binding.timerContainer.visibility =
                    if (item.hasActiveTimer == true) View.VISIBLE else View.GONE

                // The base is moved back by the time since the entry's timestamp, so the
                // chronometer counts from the entry: for an entry 90000 ms old and elapsedRealtime
                // 1000000, base is 910000 and the display starts at 1:30.
                if (item.hasActiveTimer == true) {
                    binding.chronometer.base =
                        SystemClock.elapsedRealtime() - (System.currentTimeMillis() - item.dateTime.time)
                    binding.chronometer.start()
                } else {
                    // Stopping matters for recycled rows, whose chronometer may still be running
                    // from an earlier active entry.
                    binding.chronometer.stop();
                }
            } else {
                binding.timerContainer.visibility = View.GONE
            }
        }
    }

    class LogDiffCallback : DiffUtil.ItemCallback<BaseLog>() {
        /**
         * Identity is clientId, so an edited entry keeps its row and only its contents are
         * compared.
         */
        override fun areItemsTheSame(oldItem: BaseLog, newItem: BaseLog): Boolean {
            return oldItem.clientId == newItem.clientId
        }

        override fun areContentsTheSame(oldItem: BaseLog, newItem: BaseLog): Boolean {
            // Only the listed fields count, so a change elsewhere doesn't rebind the row; pairs of
            // different subtypes, or of types not listed, are always treated as changed.
            return if (oldItem is SymptomVariationLog && newItem is SymptomVariationLog) {
                oldItem.dateTime == newItem.dateTime &&
                        oldItem.intensityLevel == newItem.intensityLevel &&
                        oldItem.isTimeUnsure == newItem.isTimeUnsure
            } else if (oldItem is MedicationIntakeLog && newItem is MedicationIntakeLog) {
                oldItem.dateTime == newItem.dateTime &&
                        oldItem.quantity == newItem.quantity &&
                        oldItem.hasActiveTimer == newItem.hasActiveTimer &&
                        oldItem.isTimeUnsure == newItem.isTimeUnsure
            } else if (oldItem is ReliefEntryLog && newItem is ReliefEntryLog) {
                oldItem.dateTime == newItem.dateTime &&
                        oldItem.hasActiveTimer == newItem.hasActiveTimer &&
                        oldItem.isTimeUnsure == newItem.isTimeUnsure
            } else if (oldItem is PainIntensityLog && newItem is PainIntensityLog) {
                oldItem.dateTime == newItem.dateTime &&
                        oldItem.intensity == newItem.intensity &&
                        oldItem.isTimeUnsure == newItem.isTimeUnsure
            } else {
                false
            }
        }
    }

}
