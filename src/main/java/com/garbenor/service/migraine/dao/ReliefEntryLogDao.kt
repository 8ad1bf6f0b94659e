/*
 * Binds the shared log lookups to relief entry log entities.
 */
package com.garbenor.service.migraine.dao

import services.migraine.healthlog.ReliefEntryLogEntity

interface ReliefEntryLogDao : BaseLogDao<ReliefEntryLogEntity> {
}
