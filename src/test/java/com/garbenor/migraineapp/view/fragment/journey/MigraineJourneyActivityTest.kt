package com.garbenor.migraineapp.view.fragment.journey

import android.view.View
import android.widget.TextView
import app.resources.R
import com.garbenor.migraineapp.view.fragment.painintensity.PainIntensityBottomSheetDialogFragment
import host.AppBackend
import host.Views
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** A pain intensity logged through its sheet for a recorded migraine is listed in that migraine's journey. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class MigraineJourneyActivityTest {
    @get:Rule
    val session = AppBackend.Session()

    private val app get() = RuntimeEnvironment.getApplication()

    private fun journey(id: String) =
        Robolectric.buildActivity(MigraineJourneyActivity::class.java, MigraineJourneyActivity.createIntent(app, id)).setup().get()

    private fun texts(activity: MigraineJourneyActivity) =
        AppBackend.views(activity.window.decorView).filterIsInstance<TextView>().map { it.text.toString() }.toList()

    @Test
    fun painIntensityLoggedInItsSheetIsListed() {
        AppBackend.signUpAndLogIn("journey-${System.nanoTime()}@example.com", "secret1")
        val now = System.currentTimeMillis()
        val migraine = AppBackend.migraine(now - 5 * 3_600_000L, now - 3_600_000L)
        assertTrue(AppBackend.service.recordMigraineEvent(migraine).isValid)

        val host = journey(migraine.clientId)
        PainIntensityBottomSheetDialogFragment.show(host.supportFragmentManager, migraine.clientId, intensityLevel = 7)
        val save = app.resources.getIdentifier("secondaryButton", "id", app.packageName)
        var sheet: PainIntensityBottomSheetDialogFragment? = null
        assertTrue(AppBackend.await {
            sheet = host.supportFragmentManager.fragments.filterIsInstance<PainIntensityBottomSheetDialogFragment>().firstOrNull()
            sheet?.view?.findViewById<View>(save)?.isEnabled == true
        })
        Views.tap(sheet!!.requireView().findViewById(save))
        assertTrue(AppBackend.await { sheet!!.isRemoving || !sheet!!.isAdded })

        val expected = app.getString(R.string.journey_log_pain_details, 7)
        val shown = journey(migraine.clientId)
        assertTrue(AppBackend.await { expected in texts(shown) })
    }
}
