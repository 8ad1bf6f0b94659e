package com.garbenor.migraineapp.view.wizard.activity

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import com.facebook.react.bridge.PromiseImpl
import com.facebook.react.bridge.ReactApplicationContext
import com.garbenor.migraineapp.R
import com.garbenor.migraineapp.reactnative.module.RNMigraineHandler
import com.garbenor.migraineapp.reactnative.module.RNMigraineTimePeriodHandler
import com.garbenor.migraineapp.view.activity.main.MainScreenActivity
import com.garbenor.migraineapp.view.wizard.RNMigraineSummaryActivity
import host.AppBackend
import services.common.SyncState
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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

/**
 * The main screen's main button starts the wizard; the time step (its React screen through
 * NativeMigrainePeriodHandler) and each later step's Next lead to the summary; the notes editor it
 * opens (openMigraineStep) hands its text back, and the summary's confirm (handleConfirmClick)
 * stores the migraine with it, which reaches the backend.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class MigraineWizardTest {
    @get:Rule
    val session = AppBackend.Session()

    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * The next wizard step or summary a started intent opens, resolved as Android would; null when
     * none is started in time. Other screens (the main screen opens some by itself) are passed over.
     */
    private fun nextScreen(): Pair<Intent, Class<out Activity>>? {
        var found: Pair<Intent, Class<out Activity>>? = null
        AppBackend.await {
            val intent = shadowOf(app).nextStartedActivity
            val name = intent?.component?.className ?: intent?.let { app.packageManager.resolveActivity(it, 0)?.activityInfo?.name }
            val screen = name?.let { Class.forName(it).asSubclass(Activity::class.java) }
            if (screen == RNMigraineSummaryActivity::class.java || screen != null && BaseWizardStepActivity::class.java.isAssignableFrom(screen)) {
                found = intent!! to screen
            }
            found != null
        }
        return found
    }

    @Test
    fun mainButtonRecordsAMigraineThroughTheWizardAndSummary() {
        val email = "wizard-${System.nanoTime()}@example.com"
        val patientId = AppBackend.signUpAndLogIn(email, "secret1")
        val main = Robolectric.buildActivity(MainScreenActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        main.findViewById<View>(R.id.menu_button).performClick()

        var (intent, screen) = nextScreen()!!
        assertEquals(MigrainePeriodWizardStepActivity::class.java, screen)
        val period = Robolectric.buildActivity(MigrainePeriodWizardStepActivity::class.java, intent).setup().get()
        val react = ReactApplicationContext(app)
        react.onHostResume(period)
        val now = System.currentTimeMillis()
        val start = now - 4 * 3_600_000L
        RNMigraineTimePeriodHandler(react).apply {
            setMigraineEventTimeFields("$start", "${now - 3_600_000L}", false, false, PromiseImpl({}, {}))
            handleNextClick()
        }

        val steps = mutableListOf<Class<out Activity>>()
        while (true) {
            val next = nextScreen()
            assertNotNull("a step or the summary follows ${steps.lastOrNull() ?: screen}", next)
            intent = next!!.first
            screen = next.second
            if (!BaseWizardStepActivity::class.java.isAssignableFrom(screen)) break
            steps += screen
            val step = Robolectric.buildActivity(screen, intent).setup().get() as BaseWizardStepActivity
            step.binding.motionTop.headerFrame.performClick()
        }
        assertTrue(steps.toString(), UserNotesWizardStepActivity::class.java in steps)
        assertEquals(RNMigraineSummaryActivity::class.java, screen)

        val summary = Robolectric.buildActivity(RNMigraineSummaryActivity::class.java, intent).setup().get()
        assertTrue(AppBackend.await { summary.getMigraine() != null })
        val clientId = summary.getMigraine()!!.clientId
        react.onHostResume(summary)
        val handler = RNMigraineHandler(react)

        // The React summary opens the notes editor; its result reaches the summary's migraine.
        handler.openMigraineStep("NOTES", PromiseImpl({}, {}))
        val editing = shadowOf(summary).nextStartedActivityForResult
        assertEquals(UserNotesWizardStepActivity::class.java.name, editing.intent.component?.className)
        val notes = Robolectric.buildActivity(UserNotesWizardStepActivity::class.java, editing.intent).setup().get()
        assertTrue(AppBackend.await { notes.migraineEvent != null })
        notes.findViewById<EditText>(R.id.notes_input).setText("Aura first")
        notes.binding.motionTop.headerFrame.performClick()
        assertTrue(AppBackend.await { notes.isFinishing })
        shadowOf(summary).receiveResult(editing.intent, Activity.RESULT_OK, shadowOf(notes).resultIntent)
        assertTrue(AppBackend.await { summary.getMigraine()?.userNotes == "Aura first" })

        handler.handleConfirmClick()
        assertTrue(AppBackend.await { summary.isFinishing })

        val stored = { AppBackend.service.findMigrainesInPeriod(Date(0), Date(), true).single { it.clientId == clientId } }
        assertFalse(stored().isUnconfirmed)
        assertEquals(start, stored().startTime.time)
        assertEquals("Aura first", stored().userNotes)
        // The upload runs some seconds after the last save; a second device's login waits for it.
        assertTrue(AppBackend.await(60_000L) { stored().syncState == SyncState.UNMODIFIED })
        assertTrue(AppBackend.secondDevice(email, "secret1").sync(patientId, 0L).migraineEvents
            .any { it.clientId == clientId && !it.isUnconfirmed && it.userNotes == "Aura first" })
    }
}
