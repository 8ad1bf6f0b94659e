/*
 * Decides, when an activity calls in, whether the patient still has to give GDPR consent, and
 * saves consent flags locally. launchConsentScreenIfNeeded fetches the server profile in a
 * background coroutine. If the server has no consent, it reads the local flags that
 * saveConsentsInPreferences writes. When local consent exists, the server update is retried
 * silently. Otherwise the consent screen is opened.
 */
package com.garbenor.migraineapp.util

import analytics.Analytics
import android.app.Activity
import com.garbenor.migraineapp.controller.MainApplication
import com.garbenor.migraineapp.view.activity.UserConsentActivity
import com.garbenor.service.migraine.MigraineServiceFactory
import com.garbenor.service.migraine.impl.settings.SettingsRepositoryFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext
import services.common.ValidatedEntity
import services.migraine.Patient

object GDPRConsentHelper : CoroutineScope {
  private val TAG = GDPRConsentHelper::class.java.name

  /**
   * GDPR consent is always sent as true; only the marketing flag varies.
   */
  private suspend fun getPatientValidatedEntity(marketingConsent: Boolean): ValidatedEntity<Patient> {
    return withContext(Dispatchers.IO) {
      MigraineServiceFactory.migraineService.updatePatientGDPRAndMarketResearch(true, marketingConsent)
    }
  }

  private suspend fun getUserProfile(): Patient? {
    return withContext(Dispatchers.IO) {
      MigraineServiceFactory.migraineService.getUserProfile()
    }
  }

  /**
   * The result is only reported to analytics or logged. A failed retry is tried again on the next
   * check, as long as the server flag stays false.
   */
  private fun silentlyUpdatePatientGDPR(activity: Activity, marketingConsent: Boolean) {
    launch {
      try {
        val patientValidatedEntity = getPatientValidatedEntity(marketingConsent)
        if (patientValidatedEntity.isValid) {
          Analytics.sendEventToAnalytics(activity, "gdpr-consent-update-patient-retry-successfull")
        } else {
          Analytics.sendEventToAnalytics(activity, "gdpr-consent-update-patient-retry-patient-not-valid")
        }
      } catch (e: Exception) {
        MainApplication.logException(TAG, e)
      }
    }
  }

  @JvmStatic fun launchConsentScreenIfNeeded(activity: Activity) {
    launch {
      // A failed profile fetch is logged and treated as null, so neither the screen nor a retry
      // happens.
      val patient = try { getUserProfile() } catch (e: Exception) { MainApplication.logException(TAG, e); null }
      // The class check keeps the consent screen from opening another copy of itself.
      if (patient != null && !patient.isGdprConsent &&
              activity.javaClass != UserConsentActivity::class.java) {
        val sharedPrefs = SettingsRepositoryFactory.instance
        val gdprConsent = sharedPrefs.getBoolean("PREF_GDPR_CONSENT", false)
        // Marketing consent counts as given when it was never saved.
        val patientMarketingConsent = sharedPrefs.getBoolean("PREF_MARKETING_CONSENT", true)
        // Consent was already given locally but not stored on the server: retry silently
        if (gdprConsent) {
          silentlyUpdatePatientGDPR(activity, patientMarketingConsent)
        } else {
          activity.startActivity(UserConsentActivity.createStartIntent(activity))
        }
      }
    }
  }

  /**
   * After this runs, later checks take the silent-retry path instead of reopening the screen.
   */
  @JvmStatic fun saveConsentsInPreferences(patientMarketingConsent: Boolean) {
    val sharedPrefs = SettingsRepositoryFactory.instance
    val editor = sharedPrefs.edit()
    editor.putBoolean("PREF_GDPR_CONSENT", true)
    editor.putBoolean("PREF_MARKETING_CONSENT", patientMarketingConsent)
    editor.apply()
  }

  /**
   * The scope has a dispatcher but no Job, so launched coroutines are not tied to any activity's
   * lifetime.
   */
  override val coroutineContext: CoroutineContext
    get() = Dispatchers.IO
}
