package com.garbenor.migraineapp.util

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import app.resources.R
import com.garbenor.migraineapp.controller.MainApplication
import com.garbenor.service.migraine.MigraineServiceFactory

/** The e-mail to the app's support: the user's address, and the mail app opened with a message. */
object SupportEmailHelper {

    /** The logged-in user's e-mail address, or null when the profile has none. */
    @JvmStatic
    fun userEmail(): String? = MigraineServiceFactory.migraineService.userProfile?.email

    /** Opens the user's mail app with a message to the support address. */
    @JvmStatic
    fun sendSupportEmail(activity: Activity, subject: String, body: String) {
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")).apply {
            putExtra(Intent.EXTRA_EMAIL, arrayOf(activity.getString(R.string.support_email)))
            putExtra(Intent.EXTRA_SUBJECT, subject)
            putExtra(Intent.EXTRA_TEXT, body)
        }
        try {
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            MainApplication.logException(SupportEmailHelper::class.java.simpleName, e)
        }
    }
}
