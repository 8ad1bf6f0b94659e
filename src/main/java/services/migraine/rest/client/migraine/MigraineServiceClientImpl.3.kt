package services.migraine.rest.client.migraine

import kotlinx.coroutines.runBlocking

/**
 * Adapts the suspending REST API to blocking calls: each method holds the calling thread in
 * runBlocking until the request finishes, and any exception from the service is rethrown to the
 * caller.
 */
class MigraineServiceClientImpl : MigraineServiceClient {
  private val service: MigraineServiceRestAPI

  override fun deleteAccount(patientId: Long) {
    runBlocking {
      service.deleteAccount(patientId)
    }
  }

  /**
   * runBlocking throws InterruptedException if the waiting thread is interrupted; this annotation
   * lets Java callers catch it as a checked exception.
   */
  @Throws(InterruptedException::class)
  override fun deleteActivity(patientId: Long, activityId: Long): Unit = runBlocking {
    service.deleteActivity(patientId, activityId)
  }

  @Throws(InterruptedException::class)
  override fun deleteAura(patientId: Long, auraId: Long): Unit = runBlocking {
    service.deleteAura(patientId, auraId)
  }

  override fun deleteDailyPainTrigger(patientId: Long, triggerId: Long): Unit = runBlocking {
    service.deleteDailyPainTrigger(patientId, triggerId)
  }

  override fun deleteHealthEvent(patientId: Long, eventId: Long): Unit = runBlocking {
    service.deleteHealthEvent(patientId, eventId)
  }

  @Throws(InterruptedException::class)
  override fun deleteLocation(patientId: Long, locationId: Long): Unit = runBlocking {
    service.deleteLocation(patientId, locationId)
  }

  @Throws(InterruptedException::class)
  override fun deleteMedication(patientId: Long, medId: Long): Unit = runBlocking {
    service.deleteMedication(patientId, medId)
  }

  override fun deleteMedicationIntakeLog(patientId: Long, logId: Long): Unit = runBlocking {
    service.deleteMedicationIntakeLog(patientId, logId)
  }

  override fun deleteMigraine(patientId: Long, eventId: Long): Unit = runBlocking {
    service.deleteMigraine(patientId, eventId)
  }

  override fun deletePainIntensityLog(patientId: Long, logId: Long): Unit = runBlocking {
    service.deletePainIntensityLog(patientId, logId)
  }

}
