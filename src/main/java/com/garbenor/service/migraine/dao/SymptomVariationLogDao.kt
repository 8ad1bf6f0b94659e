/*
 * Binds the shared log lookups to symptom variation log entities.
 */
package com.garbenor.service.migraine.dao

import services.migraine.healthlog.SymptomVariationLogEntity

interface SymptomVariationLogDao : BaseLogDao<SymptomVariationLogEntity> {
}
