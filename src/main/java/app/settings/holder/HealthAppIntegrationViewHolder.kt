/*
 * Binds a SettingsHealthAppItem into a health-app integration card. It sets the icon, the title
 * and the last-synced text, and wires each optional callback to its own button. It then switches
 * on the item's status to set the status badge, the connect action and whether connection details
 * show. A button appears only when its callback is non-null, so the item decides which actions
 * exist. Each status branch sets the root click listener and the action, status and details
 * visibilities, so a recycled holder keeps none of these from a card it showed before.
 */
package app.settings.holder

import android.view.View
import androidx.core.content.ContextCompat
import app.resources.R
import app.settings.items.IndexedItem
import app.settings.items.SettingsHealthAppItem
import app.ui.binding.FlowButtonsBinding
import com.garbenor.migraineapp.util.DateTimeUtils
import com.garbenor.migraineapp.util.extensions.setMultiClickListener
import com.garbenor.migraineapp.util.settings.SettingsHealthAppIntegrationStatus

class HealthAppIntegrationViewHolder(private val binding: FlowButtonsBinding) : BaseItemViewHolder(binding.root) {

    override fun bind(item: IndexedItem) {
        // Applies the position background from BaseItemViewHolder before the card's own views are
        // filled in.
        super.bind(item)
        if (item is SettingsHealthAppItem) {
            binding.icon.setImageResource(item.iconRes)
            binding.icon.setMultiClickListener {
                item.onIconClick?.invoke()
            }
            binding.noteTwo.setText(item.titleRes)
            binding.manageSyncButton.setOnClickListener {
                item.onManageSyncClick?.invoke()
            }
            binding.refreshButton.setOnClickListener {
                item.onRefreshClick?.invoke()
            }
            binding.disconnectButton.setOnClickListener {
                item.onDisconnectClick?.invoke()
            }
            // The date is formatted even when it will be hidden. Whether it shows depends only on
            // shouldShowLastSyncedDate in the next lines.
            binding.lastSynced.text =
                DateTimeUtils.formatDateTimeForHealthAppIntegration(binding.root.context, item.lastSyncedDate)
            binding.lastSyncedLabel.visibility = if (item.shouldShowLastSyncedDate) View.VISIBLE else View.GONE
            binding.lastSynced.visibility = if (item.shouldShowLastSyncedDate) View.VISIBLE else View.GONE
            // A null callback hides its button, so the listener set above, which would invoke
            // nothing, cannot be reached.
            binding.manageSyncButton.visibility = if (item.onManageSyncClick != null) View.VISIBLE else View.GONE
            binding.refreshButton.visibility = if (item.onRefreshClick != null) View.VISIBLE else View.GONE
            binding.disconnectButton.visibility = if (item.onDisconnectClick != null) View.VISIBLE else View.GONE
            // Hidden on every bind, and no status branch below shows it again.
            binding.notConnectedContainer.visibility = View.GONE

            when (item.status) {

                // Not connected makes the whole card tappable through onActionClick. It shows the
                // action view and the badge and hides the connection details.
                SettingsHealthAppIntegrationStatus.NOT_CONNECTED -> {
                    binding.root.setOnClickListener {
                        item.onActionClick?.invoke()
                    }
                    binding.status.setText(R.string.health_app_not_connected)
                    binding.status.backgroundTintList =
                        ContextCompat.getColorStateList(binding.root.context, R.color.health_status_not_connected)
                    binding.action.visibility = View.VISIBLE
                    binding.status.visibility = View.VISIBLE
                    binding.connectionDetails.visibility = View.GONE
                }

                SettingsHealthAppIntegrationStatus.PARTIALLY_CONNECTED -> {
                    // Clears any root listener that a not-connected or never-connected binding
                    // left on this recycled holder.
                    binding.root.setOnClickListener(null)
                    binding.status.setText(R.string.health_app_partially_connected)
                    binding.status.backgroundTintList =
                        ContextCompat.getColorStateList(binding.root.context, R.color.health_status_partially_connected)
                    binding.action.visibility = View.GONE
                    binding.status.visibility = View.VISIBLE
                    binding.connectionDetails.visibility = View.VISIBLE
                }

                SettingsHealthAppIntegrationStatus.CONNECTED -> {
                    binding.root.setOnClickListener(null)
                    binding.status.setText(R.string.health_app_connected)
                    binding.status.backgroundTintList =
                        ContextCompat.getColorStateList(binding.root.context, R.color.health_status_connected)
                    binding.action.visibility = View.GONE
                    binding.status.visibility = View.VISIBLE
                    binding.connectionDetails.visibility = View.VISIBLE
                }

                // This branch does not set the status text or tint. It hides the status view
                // instead, so a recycled card's old badge does not show.
                SettingsHealthAppIntegrationStatus.NEVER_CONNECTED -> {
                    binding.root.setOnClickListener {
                        item.onActionClick?.invoke()
                    }
                    binding.action.visibility = View.VISIBLE
                    binding.status.visibility = View.GONE
                    binding.connectionDetails.visibility = View.GONE
                }
            }
        }
    }


}
