package app.calendar2

import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.calendar.CalEvent
import app.resources.R
import app.ui.binding.CalendarItemBinding
import java.util.Date
import services.garvodor.DoctorShareRequest
import services.migraine.MigraineEvent
import services.sleep.SleepEvent

/**
 * Lists the events of the day the calendar selected (CalendarFragment): one row per migraine,
 * sleep or doctor share, with its kind and its time.
 */
class EventAdapter(
    private val events: List<CalEvent>,
    private val date: Date,
) : RecyclerView.Adapter<EventAdapter.EventViewHolder>() {

    class EventViewHolder(val binding: CalendarItemBinding) : RecyclerView.ViewHolder(binding.root)

    fun getItem(position: Int): CalEvent? = events.getOrNull(position)

    override fun getItemCount(): Int = events.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EventViewHolder =
        EventViewHolder(CalendarItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: EventViewHolder, position: Int) {
        val event = events[position]
        val binding = holder.binding
        val context = binding.root.context
        val timeFormat = DateFormat.getTimeFormat(context)
        binding.title.text = when (val underlying = event.underlying) {
            is MigraineEvent -> context.getString(R.string.calendar_event_migraine)
            is SleepEvent -> context.getString(R.string.calendar_event_sleep)
            is DoctorShareRequest -> context.getString(R.string.calendar_event_doctor_share, underlying.doctorFullName)
            else -> ""
        }
        // An event still going on has no end, and one that began before this day shows only its
        // end.
        val start = if (event.startTime.before(date)) null else timeFormat.format(event.startTime)
        val end = event.endTime?.let { timeFormat.format(it) }
        binding.subtitle.text = listOfNotNull(start, end).distinct().joinToString(" - ")
        binding.subtitle.visibility = if (binding.subtitle.text.isEmpty()) View.GONE else View.VISIBLE
    }
}
