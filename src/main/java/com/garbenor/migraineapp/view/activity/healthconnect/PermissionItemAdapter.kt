/*
 * Supplies a RecyclerView with Health Connect permission rows. Each row shows a title and an icon,
 * plus a granted or denied badge when showStatus is true. submitItems replaces the whole content
 * and redraws every row, and each row is read by position from the stored collection.
 */
package com.garbenor.migraineapp.view.activity.healthconnect

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.ImageTextRowBinding
import com.garbenor.migraineapp.R

class PermissionItemAdapter(private val showStatus: Boolean) :
    RecyclerView.Adapter<PermissionItemAdapter.PermissionItemViewHolder>() {

    /**
     * mutableSetOf keeps insertion order, so elementAt returns items in the order they were
     * submitted. Equal items, with the same title, icon and granted flag, collapse into a single
     * row.
     */
    private val items = mutableSetOf<HealthConnectPermissionItem>()

    fun submitItems(items: List<HealthConnectPermissionItem>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): PermissionItemViewHolder = PermissionItemViewHolder(
        showStatus,
        ImageTextRowBinding.inflate(LayoutInflater.from(parent.context), parent, false)
    )

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(
        holder: PermissionItemViewHolder,
        position: Int,
    ) = holder.bind(items.elementAt(position))

    class PermissionItemViewHolder(private val showStatus: Boolean, private val binding: ImageTextRowBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(item: HealthConnectPermissionItem) = binding.run {
            badge.isVisible = showStatus
            // The icon is set even while the badge is hidden.
            badge.setImageResource(if (item.isGranted) R.drawable.granted_icon else R.drawable.denied_icon)

            titleText.setText(item.titleResId)
            startIcon.setImageResource(item.iconResId)
        }
    }
}
