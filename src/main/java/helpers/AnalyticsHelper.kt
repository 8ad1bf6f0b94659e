/*
 * Holds the Pinpoint and Firebase instances and the user id source set once by configure. log
 * prefixes each Crashlytics line with the user id, and sendEventToAnalytics folds value and ip
 * into the attribute map before passing the event on.
 */
package helpers

import analytics.Analytics
import com.amazonaws.mobileconnectors.pinpoint.PinpointManager
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * Start-up keeps the Pinpoint and Firebase instances here; events go to analytics.Analytics and
 * log lines to Crashlytics, marked with the current user id.
 */
object AnalyticsHelper {
    /**
     * Readable anywhere, but the private setter means only configure changes it.
     */
    var pinpointManager: PinpointManager? = null
        private set
    var firebaseAnalytics: FirebaseAnalytics? = null
        private set
    /**
     * Replaced by configure; log calls it for every line, so the id is read at logging time, not
     * at configure time.
     */
    private var userIdProvider: () -> String = { "" }

    @JvmStatic
    fun configure(pinpoint: PinpointManager?, firebase: FirebaseAnalytics?, userId: () -> String) {
        pinpointManager = pinpoint
        firebaseAnalytics = firebase
        userIdProvider = userId
    }

    @JvmStatic
    fun log(message: String?) {
        if (message != null) {
            FirebaseCrashlytics.getInstance().log("${userIdProvider()}: $message")
        }
    }

    @JvmStatic
    fun sendEventToAnalytics(
        screen: String?,
        category: String?,
        action: String?,
        label: String?,
        value: Long,
        ipAddress: String?,
        attributes: Map<String, String?>?
    ) {
        // Copies the attributes so the keys added below never touch the caller's map; a null map
        // becomes an empty one.
        val all = HashMap<String, String?>(attributes ?: emptyMap())
        // Overwrites any caller attribute named "value"; the next line does the same for "ip", but
        // only when an address is given.
        all["value"] = value.toString()
        if (ipAddress != null) all["ip"] = ipAddress
        Analytics.sendEventToAnalytics(screen, category, label, action, all)
    }
}
