/*
 * Routes a link to an external app, the in-app browser, the deep-link handler or
 * BranchIOLinkProcessor, and provides helpers that build URLs: appending query parameters, filling
 * in placeholders for time, user and advertising ids, and formatting resource strings with user or
 * device details. The analytics overload of openUrl picks a handler type, sends events and
 * resolves a title, then calls the type-based overload. That overload may override the type based
 * on the scheme or host before launchUrl dispatches the link. sendGetRequest runs a GET on a
 * background executor and discards the response, and every such request shares one OkHttpClient.
 */
package com.garbenor.migraineapp.util

import analytics.Analytics
import android.app.ActivityOptions
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.util.Log
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.garbenor.migraineapp.controller.MainApplication
import com.garbenor.migraineapp.notifications.UrlHandlerType
import com.garbenor.migraineapp.view.activity.MBInAppBrowserActivity
import com.garbenor.service.branchio.BranchIOLinkProcessor
import com.garbenor.service.migraine.MigraineService
import com.garbenor.service.migraine.MigraineServiceFactory
import com.garbenor.android.common.DeviceInfo
import java.net.MalformedURLException
import java.net.URL
import java.util.Date
import java.util.HashMap
import java.util.Locale
import app.locale.LocaleUtils
import okhttp3.OkHttpClient
import okhttp3.Request
import com.garbenor.migraineapp.R
import utils.StringUtils

object UrlLauncher {
    /**
     * Used as the tag when exceptions are logged.
     */
    private val className = UrlLauncher::class.java.name
    /**
     * Created once with the object and reused by every UrlRequestTask, so all requests share its
     * connection pool.
     */
    private val httpClient = OkHttpClient()

    @JvmStatic
    fun openUrl(context: Context, uri: Uri, title: String?, urlHandlerType: UrlHandlerType): Boolean {
        val scheme = uri.scheme
        // Anything that is neither a web link nor an app deep link goes to an external app
        val finalUrlHandlerType =
            if (!"http".equals(scheme, ignoreCase = true) && !"https".equals(scheme, ignoreCase = true) && !isAppDeepLink(uri)) {
                UrlHandlerType.EXTERNAL_BROWSER
            } else if (UrlHandlerType.isInternal(urlHandlerType) && isBranchIoLink(uri)) {
                UrlHandlerType.BRANCH_IO
            } else {
                urlHandlerType
            }

        return launchUrl(context, uri, finalUrlHandlerType, title)
    }

    @JvmStatic
    fun openUrl(context: Context, uri: Uri, title: String?, analyticsEvent: String?, openInExternal: Boolean): Boolean {
        val urlHandlerType: UrlHandlerType

        // Deep links are checked before branch links. Branch links ignore both analyticsEvent and
        // openInExternal and send a fixed event instead.
        if (isAppDeepLink(uri)) {
            urlHandlerType = UrlHandlerType.IN_APP_URL_HANDLER
            if (!StringUtils.isNullOrEmpty(analyticsEvent)) {
                Analytics.sendEventToAnalytics(context, analyticsEvent)
            }
        } else if (isBranchIoLink(uri)) {
            Analytics.sendEventToAnalytics(context, "custom-link-open-branchio-link")
            urlHandlerType = UrlHandlerType.BRANCH_IO
        } else {
            if (!StringUtils.isNullOrEmpty(analyticsEvent)) {
                Analytics.sendEventToAnalytics(context, analyticsEvent)
            }
            urlHandlerType = if (openInExternal) {
                UrlHandlerType.EXTERNAL_BROWSER
            } else {
                UrlHandlerType.IN_APP_WEB_VIEW
            }
        }

        // A title from the caller wins; otherwise the URL must exactly match a known URL, and null
        // is passed on when none does.
        val localizedTitle = title ?: localizeUrlTitle(context, uri.toString())
        return openUrl(context, uri, localizedTitle, urlHandlerType)
    }

    private fun isBranchIoLink(uri: Uri): Boolean {
        val host = uri.host ?: return false
        // This is a substring match on the lowercased host, so a host containing bnc.lt anywhere
        // counts, and a URI without a host never does.
        return host.lowercase(Locale.getDefault()).contains("bnc.lt")
    }

    @JvmStatic
    fun appendQueryMapAndGetUrl(queryMap: HashMap<String, String>, urlString: String): String {
        if (queryMap.isEmpty()) return urlString
        val uriBuilder = Uri.parse(urlString).buildUpon()
        for (entry in queryMap.entries) {
            uriBuilder.appendQueryParameter(entry.key, entry.value)
        }
        return uriBuilder.build().toString()
    }

    private fun launchUrl(context: Context, uri: Uri, urlHandlerType: UrlHandlerType, title: String?): Boolean {
        // Only EXTERNAL_BROWSER can return false; exceptions from the other branches are not
        // caught here and reach the caller.
        when (urlHandlerType) {
            UrlHandlerType.EXTERNAL_BROWSER -> try {
                val intent = Intent(Intent.ACTION_VIEW, uri)
                // NEW_TASK lets the intent start from a non-activity context such as the
                // application context.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                // A missing handler is logged and reported to the caller as false.
                MainApplication.logException(className, e)
                return false
            }
            UrlHandlerType.IN_APP_WEB_VIEW -> {
                val intent = MBInAppBrowserActivity.createStartIntentWithUrl(
                    context,
                    uri.toString(),
                    if (StringUtils.isNullOrEmpty(title)) context.getString(R.string.defaultBrowserTitle) else title,
                    true,
                )
                // Sets a custom enter animation; the exit resource 0 means no exit animation.
                val bundle = ActivityOptions.makeCustomAnimation(context, R.anim.browserEnterAnimation, 0).toBundle()
                context.startActivity(intent, bundle)
            }
            UrlHandlerType.BRANCH_IO -> BranchIOLinkProcessor.getInstance().handleClickBranchIOLink(context, uri.toString(), false)
            UrlHandlerType.IN_APP_URL_HANDLER -> DeepLinkHandler.getInstance().handleDeepLink(context, uri)
            // Same as the web view branch, except that an extra true argument is passed to
            // createStartIntentWithUrl.
            UrlHandlerType.TAYLOR_POLL -> {
                val intent = MBInAppBrowserActivity.createStartIntentWithUrl(
                    context,
                    uri.toString(),
                    if (StringUtils.isNullOrEmpty(title)) context.getString(R.string.defaultBrowserTitle) else title,
                    true,
                    true,
                )
                val bundle = ActivityOptions.makeCustomAnimation(context, R.anim.browserEnterAnimation, 0).toBundle()
                context.startActivity(intent, bundle)
            }
        }
        // True once the link has been handed to its handler.
        return true
    }

    // Maps a few known URLs to their localized page titles
    private fun localizeUrlTitle(context: Context, title: String): String? {
        // Each branch compares the whole URL against a string resource, so a URL with extra query
        // parameters or a trailing slash gives null.
        return when (title) {
            context.getString(R.string.firstTitledUrl) -> context.getString(R.string.firstTitledUrlTitle)
            context.getString(R.string.secondTitledUrl) -> context.getString(R.string.secondTitledUrlTitle)
            context.getString(R.string.thirdTitledUrl) -> context.getString(R.string.thirdTitledUrlTitle)
            else -> null
        }
    }

    @JvmStatic
    fun urlByReplacingPlaceHolders(url: String?): URL? {
        // Logs the error and returns null when the substituted string is not a valid URL.
        val urlWithPlaceholders = replacePlaceholders(url)
        return try {
            URL(urlWithPlaceholders)
        } catch (e: MalformedURLException) {
            MainApplication.logException(className, e)
            null
        }
    }

    @JvmStatic
    fun urlFeedbackSuggestion(resourceId: Int): String {
        val appContext = MainApplication.getAppContext()!!
        val patient = MigraineServiceFactory.migraineService.userProfile
        val userName = patient.email
        val appName = String.format("%s_%s", MainApplication.getAppName(), MainApplication.getAppVersion())
        // The resource string takes four %s arguments in this order: platform, appname_version,
        // device model and the profile email.
        return String.format(
            appContext.getString(resourceId),
            "ANDROID",
            appName,
            Build.MODEL,
            userName,
        )
    }

    fun isAppDeepLink(uri: Uri): Boolean {
        return "garbenor".equals(uri.scheme, ignoreCase = true) && "migraineapp".equals(uri.host, ignoreCase = true)
    }

    fun sendGetRequest(url: String?) {
        // Null or empty URLs are dropped without any error; other URLs run on
        // MigraineService.EXECUTOR instead of AsyncTask's default serial executor.
        if (StringUtils.isNullOrEmpty(url)) {
            return
        }
        UrlRequestTask(url).executeOnExecutor(MigraineService.EXECUTOR)
    }

    // Fills in timestamp, user and advertising id placeholders
    fun replacePlaceholders(urlWithPlaceholders: String?): String? {
        if (StringUtils.isNullOrEmpty(urlWithPlaceholders)) return null
        // Both placeholders come from one clock reading, so they agree; for example, 1700000000123
        // ms gives {timestamp_ms}=1700000000123 and {timestamp_s}=1700000000, since the division
        // truncates.
        val current = Date().time
        val timestamp = current / 1000

        var url = urlWithPlaceholders!!.replace("{timestamp_ms}", current.toString())
        url = url.replace("{timestamp_s}", timestamp.toString())

        // The user and advertising ids are fetched only when their placeholders appear in the URL.
        if (url.contains("{external_id}") || url.contains("{user_id}")) {
            val userId = MigraineServiceFactory.migraineService.userId
            // {external_id} gets the hashed form from UidHasher and {user_id} gets the raw id.
            val externalId = UidHasher.uidHashed(userId)
            url = url.replace("{user_id}", userId.toString())
            url = url.replace("{external_id}", externalId)
        }

        if (url.contains("{advertising_id}") || url.contains("{advertising_device_id}")) {
            val advertisingId = MigraineServiceFactory.migraineService.advertisingId()
            if (url.contains("{advertising_id}")) {
                url = url.replace("{advertising_id}", advertisingId!!)
            }
            if (url.contains("{advertising_device_id}")) {
                // Falls back to the device id when no advertising id is available
                val advertisingDeviceId = if (StringUtils.isNullOrEmpty(advertisingId))
                    DeviceInfo.getDeviceInfoFetcher(MainApplication.getAppContext()).getDeviceId()
                else
                    advertisingId

                url = url.replace("{advertising_device_id}", advertisingDeviceId!!)
            }
        }

        return url
    }

    fun formatWithUserLocale(resId: Int): String {
        val userId = MigraineServiceFactory.migraineService.userId
        val country = LocaleUtils.getCurrentLocaleCountry()
        val language = LocaleUtils.getCurrentLocaleLang()
        val string = MainApplication.getAppContext()!!.getString(resId)
        // The resource string takes country, user id and language in that positional order.
        return String.format(string, country, userId, language)
    }

    @Suppress("DEPRECATION")
    private class UrlRequestTask(private val url: String?) : AsyncTask<Void, Void, Void?>() {
        override fun doInBackground(vararg params: Void?): Void? {
            try {
                val request = Request.Builder().url(url!!).build()
                // FirebasePerfOkHttpClient.execute runs the call so Firebase Performance records
                // it, and close releases the response without reading its body.
                FirebasePerfOkHttpClient.execute(httpClient.newCall(request)).close()
            } catch (e: Exception) {
                MainApplication.logException("Cannot perform GET for uri: $url", e)
            }
            return null
        }
    }
}
