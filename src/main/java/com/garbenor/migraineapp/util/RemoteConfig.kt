/*
 * Answers feature-flag questions for the rest of the app from two configuration sources. Most
 * checks read a RemoteConfigHelper key that holds a JSON array of language codes and return true
 * when the current language from LanguageProvider is in that array. Others read booleans or
 * strings from ServerConfigManager directly. getPatientWizardSteps filters a patient's wizard step
 * settings, and askFeedbackMinimumMigraines reads a per-language JSON object that falls back to
 * "en".
 */
package com.garbenor.migraineapp.util

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener
import services.migraine.Patient
import services.migraine.wizard.WizardStepSetting
import services.migraine.wizard.WizardStepType

object RemoteConfig {

    /**
     * A named subclass gives Gson the generic ArrayList<String> type, which a plain class literal
     * would lose to erasure.
     */
    class StringListTypeToken : TypeToken<ArrayList<String>>()

    @JvmStatic
    fun showSuggestImprovementsButton(): Boolean {
        val language = RemoteConfigHelper.getString("suggest_improvements_langs")
        return isEnabledForCurrentLanguage(language)
    }

    /**
     * Example: a value of ["en","de"] enables the feature for "de" but not for "fr"; matching uses
     * exact string equality through contains.
     */
    private fun isEnabledForCurrentLanguage(languageConfig: String): Boolean {
        val currentLanguage = LanguageProvider.getLanguage()
        val isEnabled = Gson().fromJson<ArrayList<String>>(
            languageConfig,
            StringListTypeToken().type
        ).contains(
            currentLanguage
        )
        return isEnabled
    }

    @JvmStatic
    fun supportAdvancedReports(): Boolean {
        val languages = RemoteConfigHelper.getString("advance_reports_langs")
        return isEnabledForCurrentLanguage(languages)
    }

    @JvmStatic
    fun showCareersButton(): Boolean {
        val languages = RemoteConfigHelper.getString("careers_langs")
        return isEnabledForCurrentLanguage(languages)
    }

    @JvmStatic
    fun supportPrograms(): Boolean {
        val language = RemoteConfigHelper.getString("program_langs")
        return isEnabledForCurrentLanguage(language)
    }

    @JvmStatic
    fun isNewAdvancedReportEnabled(): Boolean {
        // Only the exact value "RN1" turns this on; any other string, or null, gives false.
        val version =
            ServerConfigManager.getString("report_popup_advanced")
        return version == "RN1"
    }

    @JvmStatic
    fun supportSubscription(): Boolean {
        val languages = RemoteConfigHelper.getString("mbplus_langs")
        return isEnabledForCurrentLanguage(languages)
    }

    @JvmStatic
    fun supportsPressureVariation(): Boolean {
        val languages =
            RemoteConfigHelper.getString("pressure_variation_langs")
        return isEnabledForCurrentLanguage(languages)
    }

    @JvmStatic
    fun supportSevenDayWeatherForecast(): Boolean {
        val languages = RemoteConfigHelper.getString("weather_forecast_langs")
        return isEnabledForCurrentLanguage(languages)
    }

    /**
     * Returns the raw server string, possibly null, and leaves its meaning to the caller.
     */
    @JvmStatic
    fun supportAchievement(): String? {
        return ServerConfigManager.getString("user_achievements")
    }

    @JvmStatic
    fun supportHomeFeatureCard(): Boolean {
        val languages = RemoteConfigHelper.getString("feature_card_langs")
        return isEnabledForCurrentLanguage(languages)
    }

    @JvmStatic
    fun supportHomeExternalProductCard(): Boolean {
        val languages =
            RemoteConfigHelper.getString("external_product_card_langs")
        return isEnabledForCurrentLanguage(languages)
    }

    @JvmStatic
    fun supportMigraineRisk(): Boolean {
        return ServerConfigManager.getBoolean("migraine_risk")
    }

    @JvmStatic
    fun getPatientWizardSteps(patient: Patient?): List<WizardStepSetting> {
        // A null patient or a null step list yields an empty list.
        val result = patient?.wizardStepSetting

        // Step types that are removed from the patient's wizard steps
        val toBeRemoved = ArrayList<WizardStepType?>()
        // Including null drops any step whose type is null.
        toBeRemoved.add(null)
        toBeRemoved.add(WizardStepType.ESTIMATED_END_TIME)
        toBeRemoved.add(WizardStepType.BOTHERSOME_SYMPTOM)
        toBeRemoved.add(WizardStepType.HELPFUL_SCALE)
        // The step is dropped only when the comparison is exactly false, so a null patient leaves
        // it in.
        if (patient?.hasMenstruation == false) {
            toBeRemoved.add(WizardStepType.MENSTRUATION)
        }

        result?.removeAll { toBeRemoved.contains(it.type) }
        return result ?: emptyList()
    }

    @JvmStatic
    fun getUserGroup(): String {
        return RemoteConfigHelper.getString("user_group")
    }

    @JvmStatic
    fun supportShareStatus(): Boolean {
        // True when the sharing value contains "attack_status" anywhere as a substring; a null
        // value gives false.
        return ServerConfigManager.getString("sharing")?.contains("attack_status")
            ?: false
    }

    @JvmStatic
    fun fetchTaylorPoll(): String? {
        return ServerConfigManager.getString("taylor_poll")
    }

    @JvmStatic
    @Throws(JSONException::class)
    fun askFeedbackMinimumMigraines(): Int {
        val language = LanguageProvider.getLanguage()
        // The value must be a JSON object keyed by language code, because any other top-level
        // value fails the cast.
        val json = JSONTokener(RemoteConfigHelper.getString("ask_feedback_minimum_migraines_by_lang")).nextValue() as JSONObject
        // Example: with {"en":3,"de":5}, a German user gets 5 and a French user gets 3; if neither
        // the language nor "en" is present, getInt throws JSONException.
        return if (json.has(language)) json.getInt(language) else json.getInt("en")
    }

    /**
     * These boolean checks read ServerConfigManager directly and do not depend on the language.
     */
    @JvmStatic
    fun isHealthConnectEnabled(): Boolean =
        ServerConfigManager.getBoolean("health_app_enabled")

    @JvmStatic
    fun isMedicationRemindersEnabled(): Boolean =
        ServerConfigManager.getBoolean("preventive_medications_enabled")

    @JvmStatic
    fun isOuraEnabled(): Boolean {
        return ServerConfigManager.getBoolean("oura_enabled")
    }
}
