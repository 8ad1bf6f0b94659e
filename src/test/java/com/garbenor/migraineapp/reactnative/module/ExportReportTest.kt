package com.garbenor.migraineapp.reactnative.module

import android.app.DownloadManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Environment
import android.widget.GridView
import com.facebook.react.bridge.PromiseImpl
import com.facebook.react.bridge.ReactApplicationContext
import app.resources.R
import com.garbenor.migraineapp.view.activity.main.MainScreenActivity
import host.AppBackend
import host.Views
import java.io.File
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * Export (NativeReportHandler.proceedExportMigraineReport): the server builds the listing of the
 * recorded migraines in the chosen range, the mail app picked in the dialog gets its links, and
 * the CSV link serves the listing, which downloadFile saves and openReportByFilepath opens.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class ExportReportTest {
    @get:Rule
    val session = AppBackend.Session()

    @Test
    fun exportMailsLinksToTheMigrainesInTheRange() {
        AppBackend.signUpAndLogIn("export-${System.nanoTime()}@example.org", "secret1")
        val day = 86_400_000L
        val now = System.currentTimeMillis()
        for (daysAgo in listOf(3L, 10L, 60L)) {
            AppBackend.service.recordMigraineEvent(AppBackend.migraine(now - daysAgo * day, now - daysAgo * day + 7_200_000L))
        }
        val app = RuntimeEnvironment.getApplication()
        val mail = ComponentName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail")
        shadowOf(app.packageManager).addActivityIfNotPresent(mail)
        shadowOf(app.packageManager).addIntentFilterForActivity(mail,
            IntentFilter(Intent.ACTION_SEND).apply { addDataType("text/plain"); addCategory(Intent.CATEGORY_DEFAULT) })
        val activity = Robolectric.buildActivity(MainScreenActivity::class.java).setup().get()
        val context = ReactApplicationContext(app)
        context.onHostResume(activity)

        RNExportReportHandler(context).proceedExportMigraineReport((now - 30 * day).toDouble(), now.toDouble(), false, false, "All")
        assertTrue(AppBackend.await { ShadowDialog.getLatestDialog()?.findViewById<GridView>(R.id.grid_view)?.adapter?.count == 1 })
        // the mail app's cell, where a user taps it (the grid takes the tap as an item click)
        val grid = ShadowDialog.getLatestDialog().findViewById<GridView>(R.id.grid_view)
        val mailCell = grid.getChildAt(0)
        Views.tap(mailCell)
        grid.performItemClick(mailCell, 0, 0)

        val sent = generateSequence { shadowOf(activity).nextStartedActivity }.first { it.action == Intent.ACTION_SEND }
        assertEquals(mail, sent.component)
        val csvLink = Regex("""http://127\.0\.0\.1:\d+/exports/\S+\.csv""").find(sent.getStringExtra(Intent.EXTRA_TEXT)!!)?.value
        assertNotNull(csvLink)
        val csv = OkHttpClient().newCall(Request.Builder().url(csvLink!!).build()).execute().use { it.body!!.string() }
        // a header and the two migraines of the last 30 days
        assertEquals(3, csv.trim().lines().size)

        // downloadFile has the download service save the CSV under Downloads/MigraineBuddy, and
        // openReportByFilepath opens the saved file through the app's FileProvider
        val handler = RNExportReportHandler(context)
        handler.downloadFile(csvLink!!, "Export", PromiseImpl({}, {}))
        val request = shadowOf(shadowOf(app.getSystemService(DownloadManager::class.java)).getRequest(0))
        assertEquals(csvLink, request.uri.toString())
        val saved = File(request.destination.path!!)
        assertEquals("MigraineBuddy/" + csvLink.substringAfterLast('/'), saved.parentFile!!.name + "/" + saved.name)
        // on a device the public Download folder lies in the external storage (not so in Robolectric's shadow)
        handler.openReportByFilepath("file://" + File(Environment.getExternalStorageDirectory(), "Download/MigraineBuddy/" + saved.name))
        val view = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("com.garbenor.migraineapp.download.provider", view.data!!.authority)
    }
}
