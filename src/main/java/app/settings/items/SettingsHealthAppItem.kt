/*
 * Settings row for one health-app integration: icon, title string resource, status and last sync
 * date, a flag for showing that date, and nullable handlers for manage, refresh, disconnect,
 * action and icon taps.
 */
package app.settings.items

import androidx.annotation.StringRes
import com.garbenor.migraineapp.util.settings.SettingsHealthAppIntegrationStatus
import java.util.Date

data class SettingsHealthAppItem(
    val iconRes: Int,
    @StringRes val titleRes: Int,
    val status: SettingsHealthAppIntegrationStatus,
    val lastSyncedDate: Date?,
    val shouldShowLastSyncedDate: Boolean,
    val onManageSyncClick: (() -> Unit)?,
    val onRefreshClick: (() -> Unit)?,
    val onDisconnectClick: (() -> Unit)?,
    val onActionClick: (() -> Unit)?,
    val onIconClick: (() -> Unit)?,
) : BackgroundStateItem()
