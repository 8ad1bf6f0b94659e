/*
 * Checks fetched app status against local state: whether the device clock is close enough to
 * server time, and whether a stored minimum supported version is above the running app version.
 * Each companion entry point creates a new helper, which launches a coroutine on the main
 * dispatcher, fetches AppStatus on the IO dispatcher and runs the chosen checks through validate.
 * Any exception from the fetch or the checks is logged through MainApplication.logException. The
 * version check only writes the PREF_SHOW_APP_UPDATE_DIALOG flag, while the time check may show a
 * toast.
 */
package com.garbenor.migraineapp.util

import android.content.Context
import android.widget.Toast
import resources.R
import com.garbenor.android.common.Messages
import com.garbenor.migraineapp.controller.MainApplication
import com.garbenor.service.migraine.MigraineServiceFactory
import com.garbenor.service.migraine.impl.settings.SettingsRepositoryFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import toast.ToastUtils
import services.migraine.AppStatus
import java.util.Date
import kotlin.coroutines.CoroutineContext
import kotlin.math.abs

class AppStatusHelper : CoroutineScope {

    companion object {
        private val TAG: String = AppStatusHelper::class.java.simpleName
        /**
         * This value is read once when the class is initialised and is compared against
         * millisecond differences from Date().time; a non-numeric string makes toLong throw at
         * that point.
         */
        @JvmField
        val acceptedTimeMargin = Messages.getString(
            "MigraineService." + "acceptedTimeMargin"
        ).toLong()

        fun validateAll(context: Context){
            AppStatusHelper().launchValidation(context, AppStatusHelper.Validation.VALIDATE_APP_UPDATE_AND_DEVICE_TIME)
        }

        fun checkDeviceTime(context: Context){
            AppStatusHelper().launchValidation(context, AppStatusHelper.Validation.VALIDATE_DEVICE_TIME)
        }

        fun validateAppUpdate(context: Context){
            AppStatusHelper().launchValidation(context, AppStatusHelper.Validation.VALIDATE_APP_UPDATE)
        }
    }

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main

    private suspend fun fetchAppStatus() = withContext(Dispatchers.IO) {
        MigraineServiceFactory.migraineService.appStatus
    }

    /**
     * The fetch also runs for VALIDATE_APP_UPDATE, which never reads appStatus, so a failed fetch
     * skips the version check as well.
     */
    private fun launchValidation(context : Context,validation: Validation){
        launch {
            try {
                val appStatus = fetchAppStatus()
                validate(context,appStatus,validation)
            } catch (exception: Exception) {
                MainApplication.logException(TAG,exception)
            }
        }
    }

    fun isServerTimeWithinMargin(appStatus: AppStatus?): Boolean {
        // A null status counts as in sync. Example with a margin of 60000: a device time of
        // 1,000,000 and a server time of 1,070,000 differ by 70,000, so this returns false.
        return appStatus?.let {
            val currentTime = Date().time
            abs(currentTime - appStatus.serverTime) <= acceptedTimeMargin
        } ?: true
    }

    fun validate(context: Context, appStatus: AppStatus?, validation: Validation) {
        when(validation){
            Validation.VALIDATE_APP_UPDATE_AND_DEVICE_TIME ->{
                // Inside the class, this calls the instance validateAppUpdate and not the
                // companion one, because the instance is the nearer implicit receiver.
                validateAppUpdate(context)
                validateDeviceTime(context,appStatus)
                return
            }
            Validation.VALIDATE_APP_UPDATE ->{
                validateAppUpdate(context)
                return
            }
            Validation.VALIDATE_DEVICE_TIME -> {
                validateDeviceTime(context,appStatus)
                return
            }
        }
    }

    /**
     * The comparison is strict, so equal versions give false.
     */
    fun isGreaterThan(previous : Long, updated : Long) = previous > updated

    fun validateAppUpdate(context: Context) {
        val sharePreference = SettingsRepositoryFactory.instance
        if (sharePreference.contains("SHARED_PREF_MIN_SUPPORTED_ANDROID_VERSION")) {
            val latestSupportedVersion =
                sharePreference.getLong("SHARED_PREF_MIN_SUPPORTED_ANDROID_VERSION", 0L)
            // Example: a stored minimum of 120 with app version 118 sets the flag to true, and 118
            // with 118 sets it to false; nothing is written when the key is absent.
            val isUpdated = isGreaterThan(latestSupportedVersion,MainApplication.getAppVersion())
            if (isUpdated) {
                sharePreference.edit().putBoolean("PREF_SHOW_APP_UPDATE_DIALOG", true)
                    .apply()
            } else {
                sharePreference.edit().putBoolean("PREF_SHOW_APP_UPDATE_DIALOG", false)
                    .apply()
            }
        }
    }

    fun validateDeviceTime(context: Context, appStatus: AppStatus?) {
        if (!isServerTimeWithinMargin(appStatus)) {
            // When reached through launchValidation, this runs on the main dispatcher, which a
            // Toast needs.
            ToastUtils.getToastInstance(
                context,
                context.getString(
                    R.string.messageDeviceNotInSync
                ),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    enum class Validation{
        VALIDATE_DEVICE_TIME,
        VALIDATE_APP_UPDATE,
        VALIDATE_APP_UPDATE_AND_DEVICE_TIME
    }
}
