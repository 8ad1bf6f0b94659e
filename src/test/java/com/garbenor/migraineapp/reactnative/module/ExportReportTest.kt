package com.garbenor.migraineapp.reactnative.module

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.widget.GridView
import com.facebook.react.bridge.ReactApplicationContext
import app.resources.R
import com.garbenor.migraineapp.view.activity.main.MainScreenActivity
import host.AppBackend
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
 * the CSV link serves the listing.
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
            IntentFilter(Intent.ACTION_SEND_MULTIPLE).apply { addDataType("text/plain"); addCategory(Intent.CATEGORY_DEFAULT) })
        val activity = Robolectric.buildActivity(MainScreenActivity::class.java).setup().get()
        val context = ReactApplicationContext(app)
        context.onHostResume(activity)

        RNExportReportHandler(context).proceedExportMigraineReport((now - 30 * day).toDouble(), now.toDouble(), false, false, "All")
        assertTrue(AppBackend.await { ShadowDialog.getLatestDialog()?.findViewById<GridView>(R.id.grid_view)?.adapter?.count == 1 })
        val grid = ShadowDialog.getLatestDialog().findViewById<GridView>(R.id.grid_view)
        grid.performItemClick(grid, 0, 0)

        val sent = generateSequence { shadowOf(activity).nextStartedActivity }.first { it.action == Intent.ACTION_SEND_MULTIPLE }
        assertEquals(mail, sent.component)
        val csvLink = Regex("""http://127\.0\.0\.1:\d+/exports/\S+\.csv""").find(sent.getStringExtra(Intent.EXTRA_TEXT)!!)?.value
        assertNotNull(csvLink)
        val csv = OkHttpClient().newCall(Request.Builder().url(csvLink!!).build()).execute().use { it.body!!.string() }
        // a header and the two migraines of the last 30 days
        assertEquals(3, csv.trim().lines().size)
    }
}
