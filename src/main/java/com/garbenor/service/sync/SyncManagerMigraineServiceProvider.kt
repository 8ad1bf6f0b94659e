/*
 * Returns the MigraineService held by MigraineServiceFactory, reading the factory's
 * migraineService property on every call.
 */
package com.garbenor.service.sync

import com.garbenor.service.migraine.MigraineService
import com.garbenor.service.migraine.MigraineServiceFactory

internal object SyncManagerMigraineServiceProvider: Function0<MigraineService> {

    override fun invoke(): MigraineService {
        return MigraineServiceFactory.migraineService
    }
}
