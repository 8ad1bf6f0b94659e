/*
 * Sends user profile data and custom events to Braze and keeps a file-cached copy of the last
 * attributes sent, so unchanged values are not pushed again. updateUser switches the Braze user to
 * a hashed server id, clearing the cache when the user changes. It then calls syncUserAttributes,
 * which compares each current value with the cached one and calls the matching Braze setter only
 * where they differ. After a sync that changed anything, the whole cache map is rewritten and kept
 * for 72 hours. trackJson forwards named events with JSON properties, while trackWithAttributes
 * and clear do nothing here.
 */
package com.garbenor.migraineapp.tracking

import analytics.AnalyticsTracker
import analytics.EventKeys
import androidx.core.app.NotificationManagerCompat
import com.braze.Braze
import com.braze.enums.Gender
import com.braze.enums.Month
import com.braze.enums.NotificationSubscriptionType
import com.braze.models.outgoing.BrazeProperties
import com.google.gson.reflect.TypeToken
import com.garbenor.migraineapp.braze.BrazeManager
import com.garbenor.migraineapp.controller.MainApplication
import com.garbenor.migraineapp.util.UidHasher
import com.garbenor.service.cache.MBCache
import com.garbenor.service.inapppurchase.SubscriptionHandlerProvider
import app.locale.LocaleUtils
import logging.Logger
import analytics.AnalyticsUser
import org.json.JSONObject
import java.util.Calendar
import java.util.LinkedHashMap
import java.util.TimeZone

/** Logs events in Braze. */
class BrazeTrackingUtil : AnalyticsTracker() {
    /**
     * Holds one map under BRAZE_USER_ATTRIBUTES_MAP_KEY. The type token lets the file cache
     * rebuild the generic map type.
     */
    private val cache: MBCache<String, Map<String, Any?>> = MBCache.Factory.createWithFileCache(
        MainApplication.applicationContext(),
        BrazeAttributesTypeToken()
    )

    /**
     * Needs a current Braze user; without one, nothing is sent or cached. An empty cache map, as
     * after a user change or cache expiry, makes every setter run.
     */
    private fun syncUserAttributes(patient: AnalyticsUser, braze: Braze) {
        val currentUser = braze.currentUser
        if (currentUser != null) {
            var hasChanged = false
            // A missing entry gives null, which becomes an empty map below and so counts as a full
            // resync.
            val attributes = cache.get(BRAZE_USER_ATTRIBUTES_MAP_KEY) as Map<String, Any?>?
            val attributesMap: MutableMap<String, Any?> = attributes?.toMutableMap() ?: LinkedHashMap()
            val mbpStatus: Boolean = SubscriptionHandlerProvider.subscriptionHandler.isMbp()
            val mbpType: String = SubscriptionHandlerProvider.subscriptionHandler.mbpType()
            // Objectives arrive as one string separated by ", ". "sleep, stress, diet" gives
            // primary "sleep" and secondary "stress", "sleep" gives secondary "", and a null or
            // empty string leaves both null.
            val objectiveList: List<String>? =
                patient.objective?.takeIf { it.isNotEmpty() }?.split(", ")
            val primaryObjective = objectiveList?.get(0)
            val secondaryObjective = objectiveList?.let { if (it.size > 1) it[1] else "" }

            // Each block below follows the same rule: call the setter when the cache is empty or
            // the cached value differs, and set hasChanged so that the cache gets rewritten.
            if (attributesMap.isEmpty() || attributesMap[EMAIL_ATTRIBUTE_KEY] != patient.email) {
                currentUser.setEmail(patient.email)
                hasChanged = true
            }
            if (attributesMap.isEmpty() || patient.firstName != attributesMap[FIRST_NAME_ATTRIBUTE_KEY]) {
                currentUser.setFirstName(patient.firstName)
                hasChanged = true
            }
            if (attributesMap.isEmpty() || patient.lastName != attributesMap[LAST_NAME_ATTRIBUTE_KEY]) {
                currentUser.setLastName(patient.lastName)
                hasChanged = true
            }
            if (attributesMap.isEmpty() || LocaleUtils.getCurrentLocaleLang() != attributesMap[LANGUAGE_ATTRIBUTE_KEY]) {
                currentUser.setLanguage(LocaleUtils.getCurrentLocaleLang())
                hasChanged = true
            }
            // Birth and signup dates are compared as their epoch milliseconds in string form,
            // which matches how they are stored below.
            if (patient.birthDate != null && (attributesMap.isEmpty() || patient.birthDate!!.time.toString() != attributesMap[BrazeTrackingUtil.Companion.DATE_OF_BIRTH_ATTRIBUTE_KEY])) {

                // Reads the date fields in GMT so that the day sent does not shift with the device
                // time zone.
                val c = Calendar.getInstance(TimeZone.getTimeZone("GMT+0000"))
                c.time = patient.birthDate
                currentUser.setDateOfBirth(
                    c.get(Calendar.YEAR),
                    Month.getMonth(c.get(Calendar.MONTH))!!,
                    c.get(Calendar.DAY_OF_MONTH)
                )
                hasChanged = true
            }
            if (attributesMap.isEmpty() || patient.female != attributesMap[IS_FEMALE_ATTRIBUTE_KEY]) {
                // A null female flag is sent as Gender.UNKNOWN.
                currentUser.setGender(if (patient.female == null) Gender.UNKNOWN else if (patient.female!!) Gender.FEMALE else Gender.MALE)
                hasChanged = true
            }
            if (patient.signupDate != null && (attributesMap.isEmpty() || patient.signupDate!!.time.toString() != attributesMap[BrazeTrackingUtil.Companion.SIGNUP_DATE_ATTRIBUTE_KEY])) {
                // Braze gets the signup date in seconds, so the milliseconds are divided by 1000:
                // 1500000000000 ms becomes 1500000000.
                currentUser.setCustomUserAttributeToSecondsFromEpoch(
                    EventKeys.AttributeSignUpDate,
                    patient.signupDate!!.time / 1000
                )
                hasChanged = true
            }
            val context = MainApplication.currentContext()
            // Without a current context, the push subscription state is neither compared nor sent.
            context?.let {
                if (attributesMap.isEmpty() || NotificationManagerCompat.from(it)
                        .areNotificationsEnabled() != attributesMap[PUSH_NOTIFICATION_SUBSCRIPTION_ATTRIBUTE_KEY]
                ) {
                    currentUser.setPushNotificationSubscriptionType(
                        if (NotificationManagerCompat.from(it).areNotificationsEnabled()) NotificationSubscriptionType.OPTED_IN else NotificationSubscriptionType.UNSUBSCRIBED
                    )
                    hasChanged = true
                }
            }
            // Marketing opt-out is written twice, once as a custom attribute and once as Braze's
            // own email subscription state.
            if (attributesMap.isEmpty() || patient.marketingOptOut != attributesMap[EMAIL_SUBSCRIPTION_OPT_OUT_ATTRIBUTE_KEY]) {
                currentUser.setCustomUserAttribute(
                    EventKeys.AttributeEmailSubscription,
                    if (patient.marketingOptOut) EventKeys.unsubscribedKey else EventKeys.optedInKey
                )
                currentUser.setEmailNotificationSubscriptionType(if (patient.marketingOptOut) NotificationSubscriptionType.UNSUBSCRIBED else NotificationSubscriptionType.SUBSCRIBED)
                hasChanged = true
            }
            if (attributesMap.isEmpty() || patient.researchOptOut != attributesMap[RESEARCH_SUBSCRIPTION_OPT_OUT_ATTRIBUTE_KEY]) {
                currentUser.setCustomUserAttribute(
                    EventKeys.AttributeResearchSubscription,
                    if (patient.researchOptOut) EventKeys.unsubscribedKey else EventKeys.optedInKey
                )
                hasChanged = true
            }

            // Chronicity bounds are sent only when the parsed range is valid; otherwise both keep
            // their previous values.
            val chronicityRange = LabelRangeParser(patient.chronicity)
            if (chronicityRange.isValid) {
                if (attributesMap.isEmpty() || attributesMap[ONBOARDING_MIN_CHRONICITY_ATTRIBUTE_KEY] != chronicityRange.start) {
                    currentUser.setCustomUserAttribute(
                        EventKeys.AttributeOnboardingMinChronicity,
                        chronicityRange.start
                    )
                    hasChanged = true
                }
                if (attributesMap.isEmpty() || attributesMap[ONBOARDING_MAX_CHRONICITY_ATTRIBUTE_KEY] != chronicityRange.end) {
                    currentUser.setCustomUserAttribute(
                        EventKeys.AttributeOnboardingMaxChronicity,
                        chronicityRange.end
                    )
                    hasChanged = true
                }
            }

            if (attributesMap.isEmpty() || mbpStatus != attributesMap[MBP_STATUS_ATTRIBUTE_KEY]) {
                currentUser.setCustomUserAttribute(MBP_STATUS_ATTRIBUTE_KEY, mbpStatus)
                hasChanged = true
            }
            if (attributesMap.isEmpty() || mbpType != attributesMap[MBP_TYPE_ATTRIBUTE_KEY]) {
                currentUser.setCustomUserAttribute(MBP_TYPE_ATTRIBUTE_KEY, mbpType)
                hasChanged = true
            }

            // A missing objective is sent to Braze as an empty string.
            if (attributesMap.isEmpty() || primaryObjective != attributesMap[PRIMARY_OBJECTIVE_ATTRIBUTE_KEY]) {
                currentUser.setCustomUserAttribute(
                    PRIMARY_OBJECTIVE_ATTRIBUTE_KEY,
                    primaryObjective.orEmpty()
                )
                hasChanged = true
            }
            if (attributesMap.isEmpty() || secondaryObjective != attributesMap[SECONDARY_OBJECTIVE_ATTRIBUTE_KEY]) {
                currentUser.setCustomUserAttribute(
                    SECONDARY_OBJECTIVE_ATTRIBUTE_KEY,
                    secondaryObjective.orEmpty()
                )
                hasChanged = true
            }

            // A flush and a content card refresh are requested on every sync, whether or not any
            // attribute changed.
            braze.requestImmediateDataFlush()
            braze.requestContentCardsRefresh()

            // All current values are written back, not only the changed ones, so the cache holds
            // the full state that was last sent.
            if (hasChanged) {
                attributesMap[EMAIL_ATTRIBUTE_KEY] = patient.email
                attributesMap[FIRST_NAME_ATTRIBUTE_KEY] = patient.firstName
                attributesMap[LAST_NAME_ATTRIBUTE_KEY] = patient.lastName
                attributesMap[LANGUAGE_ATTRIBUTE_KEY] =
                    LocaleUtils.getCurrentLocaleLang()
                if (patient.birthDate != null) attributesMap[DATE_OF_BIRTH_ATTRIBUTE_KEY] =
                    patient.birthDate!!.time.toString()
                // When female is null, the previous cached value is kept, because this key is
                // written only for non-null values.
                if (patient.female != null) attributesMap[IS_FEMALE_ATTRIBUTE_KEY] =
                    patient.female!!
                if (patient.signupDate != null) attributesMap[SIGNUP_DATE_ATTRIBUTE_KEY] =
                    patient.signupDate!!.time.toString()
                if (context != null) {
                    attributesMap[PUSH_NOTIFICATION_SUBSCRIPTION_ATTRIBUTE_KEY] =
                        NotificationManagerCompat.from(context)
                            .areNotificationsEnabled()
                }
                attributesMap[EMAIL_SUBSCRIPTION_OPT_OUT_ATTRIBUTE_KEY] = patient.marketingOptOut
                attributesMap[RESEARCH_SUBSCRIPTION_OPT_OUT_ATTRIBUTE_KEY] = patient.researchOptOut
                if (chronicityRange.isValid) {
                    attributesMap[ONBOARDING_MIN_CHRONICITY_ATTRIBUTE_KEY] = chronicityRange.start
                    attributesMap[ONBOARDING_MAX_CHRONICITY_ATTRIBUTE_KEY] = chronicityRange.end
                }

                attributesMap[MBP_STATUS_ATTRIBUTE_KEY] = mbpStatus
                attributesMap[MBP_TYPE_ATTRIBUTE_KEY] = mbpType
                // A null objective removes its key, so the next sync compares null with null and
                // skips the setter, unless the whole map is empty.
                if (primaryObjective != null) attributesMap[PRIMARY_OBJECTIVE_ATTRIBUTE_KEY] =
                    primaryObjective
                else attributesMap.remove(PRIMARY_OBJECTIVE_ATTRIBUTE_KEY)
                if (secondaryObjective != null) attributesMap[SECONDARY_OBJECTIVE_ATTRIBUTE_KEY] =
                    secondaryObjective
                else attributesMap.remove(SECONDARY_OBJECTIVE_ATTRIBUTE_KEY)

                // 60 * 60 * 72 = 259200 seconds, so the cached copy lasts 72 hours before a full
                // resync.
                cache.put(BRAZE_USER_ATTRIBUTES_MAP_KEY, attributesMap, (CACHE_EXPIRATION_TIME_SECONDS).toInt())
            }
        }
    }

    /**
     * Does nothing for a patient without a positive server id, or when Braze has no current user.
     */
    override fun updateUser(patient: AnalyticsUser) {
        val braze = braze
        val patientId = patient.serverId
        if (patientId > 0 && braze.currentUser != null) {
            // Braze is given the hashed id; this method never passes the raw server id to
            // changeUser.
            val userToken = UidHasher.uidHashed(patientId)
            if (braze.currentUser?.userId != userToken) {
                braze.changeUser(userToken)
                // The cache is dropped when the user switches, so the sync below sends every
                // attribute for the new user instead of comparing against the old user's values.
                cache.remove(BrazeTrackingUtil.Companion.BRAZE_USER_ATTRIBUTES_MAP_KEY)
            }
            syncUserAttributes(patient, braze)
        }
    }

    override fun trackWithAttributes(
        screen: String?,
        section: String?,
        eventType: String?,
        action: String?,
        attributes: Map<String, String?>?
    ) {
        //no-op
    }

    override fun clear() {
        //no-op
    }

    /**
     * Events are dropped with a debug log when Braze has no current user. A null JSON object logs
     * the event without properties.
     */
    override fun trackJson(eventName: String?, jsonObject: JSONObject?) {
        val braze = braze
        val user = braze.currentUser

        if (user == null) {
            Logger.instance.forTag("ANALYTICS").debug("No user found. Aborting event log")
            return
        }
        val brazeProperties = if (jsonObject != null) BrazeProperties(jsonObject) else null
        braze.logCustomEvent(eventName, brazeProperties)
    }

    /**
     * Fetched from BrazeManager on every access rather than stored.
     */
    val braze: Braze
        get() {
            return BrazeManager.instance.braze
        }

    /**
     * Subclassing the Gson TypeToken keeps the Map<String, Any?> type argument available at
     * runtime.
     */
    class BrazeAttributesTypeToken : TypeToken<Map<String, Any?>>()

    companion object {
        private const val BRAZE_USER_ATTRIBUTES_MAP_KEY = "user_attributes_map_key"
        private const val CACHE_EXPIRATION_TIME_SECONDS = 60L * 60L * 72L

        private const val EMAIL_ATTRIBUTE_KEY = "email_attribute"
        private const val FIRST_NAME_ATTRIBUTE_KEY = "first_name_attribute"
        private const val LAST_NAME_ATTRIBUTE_KEY = "last_name_attribute"
        private const val LANGUAGE_ATTRIBUTE_KEY = "language_attribute"
        private const val DATE_OF_BIRTH_ATTRIBUTE_KEY = "date_of_birth_attribute"
        private const val IS_FEMALE_ATTRIBUTE_KEY = "is_female_attribute"
        private const val SIGNUP_DATE_ATTRIBUTE_KEY = "signup_date_attribute"
        private const val PUSH_NOTIFICATION_SUBSCRIPTION_ATTRIBUTE_KEY =
            "push_notification_subscription_attribute"
        private const val EMAIL_SUBSCRIPTION_OPT_OUT_ATTRIBUTE_KEY =
            "email_subscription_opt_out_attribute"
        private const val RESEARCH_SUBSCRIPTION_OPT_OUT_ATTRIBUTE_KEY =
            "research_subscription_opt_out_attribute"
        private const val ONBOARDING_MIN_CHRONICITY_ATTRIBUTE_KEY =
            "onboarding_min_chronicity_attribute"
        private const val ONBOARDING_MAX_CHRONICITY_ATTRIBUTE_KEY =
            "onboarding_max_chronicity_attribute"
        private const val MBP_STATUS_ATTRIBUTE_KEY = "status_mbp"
        private const val MBP_TYPE_ATTRIBUTE_KEY = "type_mbp"
        private const val PRIMARY_OBJECTIVE_ATTRIBUTE_KEY = "primary_objective"
        private const val SECONDARY_OBJECTIVE_ATTRIBUTE_KEY = "secondary_objective"
    }
}
