/*
 * Shows a list of health records in a RecyclerView, one three-text row per record holding its
 * start time, end time and type name. setItems replaces the whole list and redraws every row, and
 * onBindViewHolder hands each record to its holder, which formats the two times.
 */
package com.garbenor.migraineapp.view.activity.healthconnect

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.ThreeTextBinding2
import java.text.DateFormat
import java.text.SimpleDateFormat

class HealthConnectEventAdapter :
    RecyclerView.Adapter<HealthConnectEventAdapter.EventViewHolder>() {

    private val items = mutableListOf<HealthConnectRecord>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EventViewHolder {
        val binding = ThreeTextBinding2.inflate(LayoutInflater.from(parent.context), parent, false)
        return EventViewHolder(binding)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: EventViewHolder, position: Int) {
        holder.bind(items[position])
    }

    /**
     * The records are copied into the adapter's own list, so later changes to the caller's list
     * are not seen until setItems is called again.
     */
    fun setItems(items: List<HealthConnectRecord>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    class EventViewHolder(private val binding: ThreeTextBinding2) :
        RecyclerView.ViewHolder(binding.root) {

        @SuppressLint("SimpleDateFormat")
        private fun dateFormatter(): DateFormat = SimpleDateFormat("d MMM HH:mm")

        fun bind(item: HealthConnectRecord) {
            // The start time goes into the second text view and the end time into the first.
            binding.second.text = dateFormatter().format(item.startTime)
            binding.first.text = dateFormatter().format(item.endTime)
            binding.third.text = item.type.name
        }

    }
}
