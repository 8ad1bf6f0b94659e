/*
 * Supplies the SettingsRepository from SettingsRepositoryFactory.getInstance(), calling it again
 * on each invoke, for code that takes a provider function.
 */
package com.garbenor.service.sync

import com.garbenor.service.migraine.impl.settings.SettingsRepository
import com.garbenor.service.migraine.impl.settings.SettingsRepositoryFactory

internal object SyncManagerSettingsRepositoryProvider: Function0<SettingsRepository> {

    override fun invoke(): SettingsRepository {
        return SettingsRepositoryFactory.getInstance()
    }
}
