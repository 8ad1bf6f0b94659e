/*
 * Binds the shared log lookups to pain intensity log entities.
 */
package com.garbenor.service.migraine.dao

import services.migraine.healthlog.PainIntensityLogEntity

interface PainIntensityLogDao : BaseLogDao<PainIntensityLogEntity> {
}
