/*
 * Keeps two observable states for the Health Connect onboarding fragments. The welcome state lists
 * every required permission, each shown as not granted. The integration state builds items from
 * the manager's granted and not-granted permissions. Each public method launches a coroutine, and
 * state changes happen only through copy inside update. markConnectionSuccessful passes the
 * current grants to the data source and then starts a data sync.
 */
package com.garbenor.migraineapp.view.activity.healthconnect

import com.garbenor.migraineapp.util.BaseViewModel
import com.garbenor.migraineapp.util.HealthRecordMapper
import com.garbenor.migraineapp.util.RemoteConfig
import com.garbenor.service.healthconnect.AsyncHealthConnectDataUpdater
import com.garbenor.service.healthconnect.HealthConnectDataSource
import com.garbenor.service.healthconnect.HealthConnectManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import services.healthconnect.HealthConnectRecordType

class HealthConnectOnboardingViewModel(
    private val healthConnectManager: HealthConnectManager,
    private val fitnessRepository: HealthConnectDataSource,
    private val asyncHealthConnectDataUpdater: AsyncHealthConnectDataUpdater
) : BaseViewModel() {

    /**
     * permissions holds the raw required permission strings. hasAlreadyGrantedPermission is true
     * as soon as any single permission is granted.
     */
    data class WelcomeState(
        val permissions: Set<String> = emptySet(),
        val items: List<HealthConnectPermissionItem> = emptyList(),
        val isMbPlusSupported: Boolean = false,
        val hasAlreadyGrantedPermission: Boolean = false
    )

    /**
     * isAllPermissionGranted is true only when the not-granted query returns an empty set.
     */
    data class IntegrationSuccessfullyState(
        val isAllPermissionGranted: Boolean = false,
        val items: List<HealthConnectPermissionItem> = emptyList()
    )

    /**
     * Both flows are private and mutable; the getters expose read-only views of the same state.
     */
    private val _welcomeState = MutableStateFlow(WelcomeState())
    private val _integrationState = MutableStateFlow(IntegrationSuccessfullyState())

    val welcomeState: StateFlow<WelcomeState> get() = _welcomeState.asStateFlow()
    val integrationState: StateFlow<IntegrationSuccessfullyState> get() = _integrationState.asStateFlow()

    /**
     * Lists granted items first, then denied ones, each in its set's iteration order. For example,
     * granted {A} and denied {B, C} give [A granted, B not granted, C not granted].
     */
    private suspend fun getItems(): List<HealthConnectPermissionItem> {
        val granted = healthConnectManager.getGrantedPermissions()
        val denied = healthConnectManager.getNotGrantedPermissions()

        val grantedItems = granted.map {
            val recordType = HealthRecordMapper.fromPermission(it)
            recordType.toUiItem(true)
        }

        val deniedItems = denied.map {
            val recordType = HealthRecordMapper.fromPermission(it)
            recordType.toUiItem(false)
        }

        return grantedItems + deniedItems
    }

    /**
     * Maps a record type to its title and icon resources, with the given grant flag.
     */
    private fun HealthConnectRecordType.toUiItem(isGranted: Boolean): HealthConnectPermissionItem {
        return HealthConnectPermissionItem(
            titleResId = HealthRecordMapper.getStringRes(this),
            iconResId = HealthRecordMapper.getIconRes(this),
            isGranted = isGranted
        )
    }

    fun refreshWelcomeState() = launch {
        val permissions = HealthConnectManager.requiredPermissions
        // Every item is built with isGranted false, even when the permission is already granted.
        val items = permissions.map { permission ->
            HealthRecordMapper.fromPermission(permission).toUiItem(false)
        }
        val isMbPlusSupported = RemoteConfig.supportSubscription()
        val hasAlreadyGrantedPermission = healthConnectManager.getGrantedPermissions().isNotEmpty()
        _welcomeState.update {
            it.copy(
                permissions = HealthConnectManager.requiredPermissions,
                items = items,
                isMbPlusSupported = isMbPlusSupported,
                hasAlreadyGrantedPermission = hasAlreadyGrantedPermission
            )
        }
    }

    fun markConnectionSuccessful() = launch {
        // The granted set is converted to a list before being handed to writeRecords.
        val granted = healthConnectManager.getGrantedPermissions().toList()
        fitnessRepository.writeRecords(true, granted)
        // This is called only after writeRecords returns, so the sync starts once the granted set
        // has been written.
        asyncHealthConnectDataUpdater.syncData()
    }

    fun updateGrantedPermissions() = launch {
        val items = getItems()
        // The not-granted set is queried again here, separately from the query inside getItems.
        val notGranted = healthConnectManager.getNotGrantedPermissions()
        _integrationState.update {
            it.copy(
                isAllPermissionGranted = notGranted.isEmpty(),
                items = items
            )
        }
    }
}
