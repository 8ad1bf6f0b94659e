/*
 * Checks and requests the runtime permissions and special access the app uses: storage, camera and
 * exact alarms, plus a shortcut to the app's system settings page. Requests go through
 * ActivityCompat, so results arrive in the calling activity's onRequestPermissionsResult under
 * request codes 1 for storage and 2000 for camera.
 */
package com.garbenor.migraineapp.util

import android.Manifest
import android.app.Activity
import android.app.AlarmManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import app.dialog.ActionDialogFragment
import resources.R

object PermissionHelper {
    @JvmStatic
    fun isStoragePermissionGranted(context: Activity): Boolean {
        // When the permission is not yet granted, it is requested and false is returned at once;
        // the user's answer arrives later through the result callback with code 1.
        return if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            true
        } else {
            ActivityCompat.requestPermissions(context, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 1)
            false
        }
    }

    @JvmStatic
    fun canSetReminders(context: Context): Boolean {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // Exact alarms need no special access before API 31, so older versions always return true.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S || alarmManager.canScheduleExactAlarms()
    }

    @JvmStatic
    fun isCameraPermissionEnabled(context: Context?): Boolean {
        // A null context throws through !!.
        val res = ContextCompat.checkSelfPermission(context!!, Manifest.permission.CAMERA)
        return res == PackageManager.PERMISSION_GRANTED
    }

    @JvmStatic
    fun requestCameraPermission(activity: Activity?) {
        ActivityCompat.requestPermissions(activity!!, arrayOf(Manifest.permission.CAMERA), 2000)
    }

    @JvmStatic
    fun requestRemindersPermission(activity: Activity) {
        // Activities that are not FragmentActivity get no prompt, since the dialog needs a support
        // FragmentManager.
        if(activity !is FragmentActivity) {
            return
        }
        ActionDialogFragment.twoButtonsDialog(
            activity.getString(R.string.reminderPermissionTitle),
            activity.getString(R.string.reminderPermissionMessage),
            activity.getString(R.string.reminderPermissionPositive),
            activity.getString(R.string.reminderPermissionNegative)
        ) {
            activity.startActivity(Intent().apply {
                // Opens the system screen where the user grants exact-alarm access.
                action = Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM
            })
        }.show(activity.supportFragmentManager, null)
    }

    fun openAppSettings(context: Context) {
        Intent().apply {
            action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            data = Uri.parse("package:" + context.packageName)
        }.let {
            try {
                // NEW_TASK lets a non-activity context start the settings screen. If nothing
                // handles the app details page, the general settings screen opens instead.
                it.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(it)
            } catch (anfe: ActivityNotFoundException) {
                context.startActivity(Intent().apply {
                    action = Settings.ACTION_SETTINGS
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                })
            }
        }
    }
}
