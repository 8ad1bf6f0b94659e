package com.garbenor.migraineapp.view.activity.mainmenu

import android.view.View
import android.widget.TextView
import app.resources.R
import com.garbenor.migraineapp.view.activity.MigraineRecordSettingsActivity
import com.garbenor.migraineapp.view.activity.settings.SettingsActivity
import host.AppBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The main menu shows the user's name under its tinted rows, and its rows open their screens. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class MainMenuActivityTest {
    @get:Rule
    val session = AppBackend.Session()

    @Test
    fun showsTheNameAndRowsOpenTheirScreens() {
        AppBackend.signUpAndLogIn("menu-${System.nanoTime()}@example.org", "secret1")
        val service = AppBackend.service
        service.updatePatient(service.userProfile.apply { firstName = "Ann"; lastName = "Lee" })

        val activity = Robolectric.buildActivity(MainMenuActivity::class.java).setup().get()
        val root = activity.findViewById<View>(android.R.id.content)
        fun texts(): Sequence<TextView> = AppBackend.views(root).filterIsInstance<TextView>()
        assertTrue(AppBackend.await { texts().any { it.text.toString() == "Ann Lee" } })

        fun click(title: Int): String? {
            var row: View? = texts().first { it.text.toString() == activity.getString(title) }
            while (row != null && !row.hasOnClickListeners()) row = row.parent as? View
            row!!.performClick()
            shadowOf(android.os.Looper.getMainLooper()).idle()
            return shadowOf(activity).nextStartedActivity?.component?.className
        }
        assertEquals(SettingsActivity::class.java.name, click(R.string.mm_fr_settings))
        assertEquals(MigraineRecordSettingsActivity::class.java.name, click(R.string.mm_fr_record_settings))
    }
}
