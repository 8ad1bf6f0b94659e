/*
 * Binds the shared log lookups to medication intake log entities.
 */
package com.garbenor.service.migraine.dao

import services.migraine.healthlog.MedicationIntakeLogEntity

interface MedicationIntakeLogDao : BaseLogDao<MedicationIntakeLogEntity> {
}
