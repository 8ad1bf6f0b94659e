/*
 * Drives the Health Connect import end to end under Robolectric. It inserts sleep, exercise and
 * hydration records into the client, then walks from the settings list through the onboarding
 * activity and a simulated permission grant. It then polls the server's REST endpoints and the
 * diary for what was imported, and finally opens the records screen. The private get helper issues
 * authenticated GETs and yields null on an unsuccessful response, which lets await loops keep
 * polling. Robolectric does not launch started activities, so each one is taken from the shadow's
 * queue and built by hand from its intent, and the main looper is idled after taps so that posted
 * work runs.
 */
package com.garbenor.service.healthconnect

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.records.ExerciseSessionRecord
import androidx.health.connect.client.records.HydrationRecord
import androidx.health.connect.client.records.SleepSessionRecord
import androidx.health.connect.client.units.Volume
import androidx.recyclerview.widget.RecyclerView
import app.resources.R
import app.settings.holder.ItemAdapter
import app.settings.items.SettingsClickableTextItem
import app.settings.items.SettingsGroup
import app.settings.items.SettingsHealthAppItem
import com.garbenor.android.common.DeviceInfo
import com.garbenor.migraineapp.util.ServerConfigManager
import com.garbenor.migraineapp.util.settings.SettingsHealthAppIntegrationStatus
import com.garbenor.migraineapp.view.activity.HealthAppInfoActivity
import com.garbenor.migraineapp.view.activity.healthconnect.HealthConnectOnboardingActivity
import com.garbenor.migraineapp.view.activity.healthconnect.HealthConnectRecordsActivity
import com.garbenor.migraineapp.view.activity.settings.SettingsActivity
import host.AppBackend
import host.Views
import java.time.Duration
import java.time.Instant
import java.util.Date
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Health Connect: the settings row opens the onboarding, whose connect button asks for the
 * permissions; once granted, the connection and the records other apps wrote reach the server, and
 * their sleep the diary; the records screen lists them.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class HealthConnectImportTest {
    @get:Rule
    val session = AppBackend.Session()

    /**
     * Sends the service's auth token in the X-AUTH-TOKEN header and parses the body only on
     * success. Otherwise it returns null, so callers can chain with ?. inside await until the
     * server has the data. The use block closes the response either way.
     */
    private fun get(path: String): JSONObject? {
        val request = Request.Builder().url(AppBackend.URL + path).header("X-AUTH-TOKEN", AppBackend.service.authToken).build()
        OkHttpClient().newCall(request).execute().use { return if (it.isSuccessful) JSONObject(it.body!!.string()) else null }
    }

    @Test
    fun onboardingFromSettingsImportsTheInsertedRecords() {
        // The returned user id is part of the fitness REST paths queried below.
        val userId = AppBackend.signUpAndLogIn("health-${System.nanoTime()}@example.org", "secret1")
        val app = RuntimeEnvironment.getApplication()
        ServerConfigManager.fetchServerConfig(app)
        // Fetching the server config is asynchronous, so the flag is polled until the fetched
        // config reports health_app_enabled as true.
        assertTrue(AppBackend.await { ServerConfigManager.getBoolean("health_app_enabled") })
        // A watch's app wrote a night's sleep, a workout and a glass of water to Health Connect.
        val now = Instant.now()
        // insertRecords is a suspend call, so runBlocking waits for it. All times are relative to
        // now: sleep from 12 h to 5 h ago, exercise from 3 h to 2 h ago, and one minute of
        // hydration at 250 ml one hour ago.
        runBlocking {
            HealthConnectClient.getOrCreate(app).insertRecords(listOf(
                SleepSessionRecord(now.minus(Duration.ofHours(12)), null, now.minus(Duration.ofHours(5)), null),
                ExerciseSessionRecord(now.minus(Duration.ofHours(3)), null, now.minus(Duration.ofHours(2)), null),
                HydrationRecord(now.minus(Duration.ofHours(1)), null, now.minus(Duration.ofMinutes(59)), null, Volume.milliliters(250.0))))
        }

        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        val list = settings.findViewById<RecyclerView>(R.id.recycler_list)
        // A function rather than a value, because the adapter's list is replaced as the settings
        // load and as the integration status changes. It flattens the groups and picks the health
        // hub item by its title resource, or returns null if the item is not there yet.
        fun row() = (list.adapter as ItemAdapter).currentList.filterIsInstance<SettingsGroup>().flatMap { it.items }
            .filterIsInstance<SettingsHealthAppItem>().firstOrNull { it.titleRes == R.string.settings_title_health_hub }
        assertTrue(AppBackend.await { row() != null })
        val adapter = list.adapter as ItemAdapter
        // Scrolls to the row's position and waits until the RecyclerView has bound a holder there,
        // since positions off screen have no view holder.
        fun rowView() = adapter.currentList.indexOf(row()).let { at ->
            list.scrollToPosition(at)
            assertTrue(Views.await { list.findViewHolderForAdapterPosition(at) != null })
            list.findViewHolderForAdapterPosition(at)!!.itemView
        }
        // The note under the health apps links its text to the health app info.
        val at = adapter.currentList.indexOfFirst { it is SettingsClickableTextItem }
        // The note item is bound into a fresh view holder outside the list, so its text can be
        // read whether or not the row is on screen. The single() call then demands exactly one
        // clickable span in that text.
        val note = adapter.createViewHolder(FrameLayout(settings), adapter.getItemViewType(at)).also { adapter.bindViewHolder(it, at) }.itemView.findViewById<TextView>(R.id.message_text)
        (note.text as Spanned).getSpans(0, note.length(), ClickableSpan::class.java).single().onClick(note)
        // Runs the work the click posted before the started activities are inspected.
        shadowOf(Looper.getMainLooper()).idle()
        // nextStartedActivity removes one intent per call and yields null when none are left, so
        // the sequence scans every activity started so far for the info screen.
        assertTrue(generateSequence { shadowOf(settings).nextStartedActivity }.any { it.component?.className == HealthAppInfoActivity::class.java.name })
        Views.tap(rowView())
        shadowOf(Looper.getMainLooper()).idle()
        // the consent screen the account without consent gets may have been started before it
        val started = generateSequence { shadowOf(settings).nextStartedActivityForResult }
            .first { it.intent.component?.className == HealthConnectOnboardingActivity::class.java.name }

        // The onboarding is built from the very intent settings started it with, since Robolectric
        // does not launch it.
        val onboarding = Robolectric.buildActivity(HealthConnectOnboardingActivity::class.java, started.intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // The connect button asks for the permissions by starting an activity for a result, which
        // is taken from the shadow right after.
        Views.tap(onboarding.findViewById(R.id.action_button))
        shadowOf(Looper.getMainLooper()).idle()
        // Health Connect's permission screen: the user allows every permission asked.
        val ask = shadowOf(onboarding).nextStartedActivityForResult.intent
        // The request lists the asked permissions under this extra. Returning the same array with
        // RESULT_OK is read as every one of them being granted.
        val asked = ask.getStringArrayExtra("androidx.health.EXTRA_PERMISSIONS")!!
        shadowOf(onboarding).receiveResult(ask, Activity.RESULT_OK, Intent().putExtra("androidx.health.EXTRA_PERMISSIONS", asked))

        // The connection is stored per user, device and source, so the device id completes the
        // path.
        val device = DeviceInfo.getDeviceInfoFetcher(app).deviceId
        assertTrue(AppBackend.await { get("fitness/connections/$userId/$device/HEALTH_CONNECT")?.optBoolean("connected") == true })
        // Exactly two fitness events are expected, exercise and hydration; the sleep is checked in
        // the diary instead.
        assertTrue(AppBackend.await { get("fitness/events/$userId")?.getJSONArray("events")?.length() == 2 })
        val types = get("fitness/events/$userId")!!.getJSONArray("events").let { e -> (0 until e.length()).map { e.getJSONObject(it).getString("type") } }
        assertEquals(setOf("EXERCISE", "HYDRATION"), types.toSet())
        // The sleep is recorded in the diary.
        val sleep = AppBackend.service.findSleepInPeriod(Date.from(now.minus(Duration.ofHours(13))), Date.from(now)).single()
        // The diary sleep keeps the record's start, 12 h before now. The search window from 13 h
        // ago to now must hold exactly one sleep, or single() fails.
        assertEquals(Date.from(now.minus(Duration.ofHours(12))), sleep.startTime)

        // Done closes the result screen; the row shows the connection, and five quick taps on its icon
        // open the records read from Health Connect.
        Views.tap(onboarding.findViewById(R.id.button_got_it))
        assertTrue(onboarding.isFinishing)
        // Polled, because the row's status changes only after the onboarding has reported the
        // connection.
        assertTrue(Views.await { row()?.status == SettingsHealthAppIntegrationStatus.CONNECTED })
        rowView().findViewById<View>(R.id.icon).let { icon -> repeat(5) { Views.tap(icon) } }
        var opened: Intent? = null
        // Each poll removes one started intent, so the matching one is kept in opened to build the
        // records activity from it.
        assertTrue(AppBackend.await { opened = shadowOf(settings).nextStartedActivity; opened?.component?.className == HealthConnectRecordsActivity::class.java.name })
        val records = Robolectric.buildActivity(HealthConnectRecordsActivity::class.java, opened).setup().get()
        val shown = records.findViewById<RecyclerView>(R.id.nested_list)
        // One row per inserted record, three in all, once the reads from Health Connect have
        // finished.
        assertTrue(Views.await { shown.childCount == 3 })
        // Among the list's views, the ones with id third carry each record's type name. These
        // include SLEEP, which the server's fitness events leave out.
        assertEquals(setOf("SLEEP", "EXERCISE", "HYDRATION"), AppBackend.views(shown).filter { it.id == R.id.third }.map { (it as TextView).text.toString() }.toSet())
        // The action button closes the records screen.
        Views.tap(records.findViewById(R.id.action_button))
        assertTrue(records.isFinishing)
    }
}
