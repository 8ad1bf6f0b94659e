/*
 * Answers feature-flag questions from two config sources. Most flags read a JSON array of language
 * codes from RemoteConfigHelper and are on when the current locale language is listed. Others read
 * a string or boolean from ServerConfigManager and test it directly. getPatientWizardSteps instead
 * filters a patient's wizard steps rather than reading config.
 */
package com.garbenor.migraineapp.util

import app.locale.LocaleUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener
import services.migraine.Patient
import services.migraine.wizard.WizardStepSetting
import services.migraine.wizard.WizardStepType

object FeatureUtil {

    @JvmStatic
    fun showCareersButton(): Boolean {
        val careersList = RemoteConfigHelper.getString("careers_langs")
        return isLanguageInList(careersList)
    }

    @JvmStatic
    fun supportHomeExternalProductCard(): Boolean {
        val externalProdList = RemoteConfigHelper.getString("external_product_card_langs")
        return isLanguageInList(externalProdList)
    }

    @JvmStatic
    fun supportHomeFeatureCard(): Boolean {
        val featureCardList = RemoteConfigHelper.getString("feature_card_langs")
        return isLanguageInList(featureCardList)
    }

    @JvmStatic
    fun supportAdvancedReports(): Boolean {
        val advancedReportList = RemoteConfigHelper.getString("advance_reports_langs")
        return isLanguageInList(advancedReportList)
    }

    @JvmStatic
    fun fetchTaylorPoll(): String? {
        return ServerConfigManager.getString("taylor_poll");
    }

    @JvmStatic
    fun supportPrograms(): Boolean {
        val programList = RemoteConfigHelper.getString("program_langs")
        return isLanguageInList(programList)
    }

    @JvmStatic
    fun supportShareStatus(): Boolean {
        val sharingSettings: String? = ServerConfigManager.getString("sharing")
        // A substring test on the raw setting; a missing setting gives false.
        return sharingSettings?.contains("attack_status") ?: false
    }

    @JvmStatic
    fun supportSubscription(): Boolean {
        val subscriptionList = RemoteConfigHelper.getString("mbplus_langs")
        return isLanguageInList(subscriptionList)
    }

    @JvmStatic
    fun getAndroidOffers(offerSlot: String?): String? {
        // For locale language en, a null slot reads key android_offers_en and slot home reads
        // android_offers_en_home.
        val key = if (offerSlot == null) "android_offers_" + LocaleUtils.getCurrentLocaleLang() else "android_offers_" + LocaleUtils.getCurrentLocaleLang() + "_" + offerSlot
        return ServerConfigManager.getString(key);
    }

    @JvmStatic
    fun getUserGroup(): String {
        return RemoteConfigHelper.getString("user_group")
    }

    @JvmStatic
    fun isNewAdvancedReportEnabled(): Boolean {
        // Only the exact value RN1 turns this on; null or any other value gives false.
        return when (ServerConfigManager.getString("report_popup_advanced")) {
            "RN1" -> true
            else -> false
        }
    }

    @JvmStatic
    fun showSuggestImprovementsButton(): Boolean {
        val suggestImprovementsList = RemoteConfigHelper.getString("suggest_improvements_langs")
        return isLanguageInList(suggestImprovementsList)
    }

    @JvmStatic
    @Throws(JSONException::class)
    fun askFeedbackMinimumMigraines(): Int {
        val currentLanguage = LocaleUtils.getCurrentLocaleLang()
        val askFeedbackMinimum =
            RemoteConfigHelper.getString("ask_feedback_minimum_migraines_by_lang")
        // Expects a JSON object mapping language to count; the cast throws if the config holds
        // another JSON type.
        val minimumFeedbackJSON = JSONTokener(askFeedbackMinimum).nextValue() as JSONObject
        // Falls back to the en entry: with {"en":3,"de":5} and locale it the result is 3; if en is
        // also absent, getInt throws JSONException.
        return if (!minimumFeedbackJSON.has(currentLanguage)) {
            minimumFeedbackJSON.getInt("en")
        } else {
            minimumFeedbackJSON.getInt(currentLanguage)
        }
    }

    @JvmStatic
    fun getPatientWizardSteps(patient: Patient?): List<WizardStepSetting> {
        val defaultWizard = patient?.wizardStepSetting
        // Step types removed from the patient's wizard
        val removeOptionalQuestions = ArrayList<WizardStepType?>()
        // Listing null removes steps that have no type.
        removeOptionalQuestions.add(null)

        removeOptionalQuestions.add(WizardStepType.ESTIMATED_END_TIME)
        removeOptionalQuestions.add(WizardStepType.BOTHERSOME_SYMPTOM)
        removeOptionalQuestions.add(WizardStepType.HELPFUL_SCALE)
        // Compared with false, so a null patient or an unknown hasMenstruation keeps the
        // menstruation step.
        if (patient?.hasMenstruation == false) {
            removeOptionalQuestions.add(WizardStepType.MENSTRUATION)
        }

        // Removes in place, so the patient's own step list loses these entries and is the list
        // returned; a null patient yields an empty list.
        defaultWizard?.removeAll {
            removeOptionalQuestions.contains(it.type)
        }
        return defaultWizard ?: emptyList()
    }

    @JvmStatic
    fun supportAchievement(): String? {
        return ServerConfigManager.getString("user_achievements")
    }

    @JvmStatic
    fun supportMigraineRisk(): Boolean {
        return ServerConfigManager.getBoolean("migraine_risk")
    }

    @JvmStatic
    fun supportSevenDayWeatherForecast(): Boolean {
        val weatherForecastList = RemoteConfigHelper.getString("weather_forecast_langs")
        return isLanguageInList(weatherForecastList)
    }

    @JvmStatic
    fun supportsPressureVariation(): Boolean {
        val pressureVariationList = RemoteConfigHelper.getString("pressure_variation_langs")
        return isLanguageInList(pressureVariationList)
    }

    @JvmStatic
    fun showNewMigraineSummarySetting(): Boolean {
        // A null setting compares unequal and gives false.
        return "cards" == ServerConfigManager.getString("summary_screen")
    }

    private fun isLanguageInList(list: String): Boolean {
        // The TypeToken keeps the generic element type so Gson parses the config string into a
        // list of strings; with ["en","fr"] and locale fr the result is true.
        val listType = object : TypeToken<ArrayList<String>>() {}.type

        val languages: ArrayList<String> = Gson().fromJson(list, listType)
        return languages.contains(LocaleUtils.getCurrentLocaleLang())
    }

}
