package com.garbenor.migraineapp.view.wizard.activity

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.facebook.react.bridge.PromiseImpl
import com.facebook.react.bridge.ReactApplicationContext
import com.garbenor.migraineapp.R
import com.garbenor.migraineapp.reactnative.module.RNMigraineHandler
import com.garbenor.migraineapp.reactnative.module.RNMigraineTimePeriodHandler
import com.garbenor.migraineapp.view.activity.main.MainScreenActivity
import com.garbenor.migraineapp.view.wizard.RNMigraineSummaryActivity
import com.garbenor.multipartsimageview.MultiPartsImageView
import com.garbenor.service.migraine.PainPosition
import host.AppBackend
import host.Views
import org.robolectric.shadows.ShadowToast
import services.migraine.AttackType
import services.migraine.Medication
import services.migraine.MigraineEvent
import services.migraine.PainReliefAction
import services.migraine.PainTrigger
import services.migraine.PatientActivity
import services.migraine.PatientLocation
import services.migraine.Symptom
import services.migraine.wizard.WizardStepType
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
 * NativeMigrainePeriodHandler) refuses an end before the start with its message; on each later
 * step the user picks their item (an options step's listed item, intensity 7, two parts of the
 * head) and Next leads to the summary, whose triggers editor lists the picked trigger; the notes
 * editor it opens (openMigraineStep) hands its text back, and the summary's confirm
 * (handleConfirmClick) stores the migraine with all of it, which reaches the backend.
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

    /** The names of what [event] holds from each step, the intensity and the head's parts. */
    private fun picked(event: MigraineEvent) = listOf(
        event.attackTypes.map { it.name }, event.medicationIntakes.values().map { it.baseNPC.name },
        event.painReliefActions.values().map { it.name }, event.symptoms.map { it.name }, event.auras.map { it.name },
        event.affectedActivities.map { it.name }, listOfNotNull(event.location?.name), event.triggers.map { it.name },
        listOf(event.painIntensityRelationValue), event.painPositionRelationValueSet.sorted())

    private fun sheetViews(step: BaseWizardStepActivity) =
        step.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().filter { it.isAdded && it.view != null }.flatMap { AppBackend.views(it.requireView()) }

    /** Adds an item named [name] through the step's menu and its add dialog; the step selects it. */
    private fun addThroughMenu(step: BaseWizardStepActivity, name: String) {
        Views.tap(step.binding.progressBar.rightFrame)
        var row: View? = null
        assertTrue(Views.await {
            row = sheetViews(step).firstOrNull { it is TextView && it.text == app.getString(R.string.add_item_dialog_title) }?.parent as View?
            row != null
        })
        Views.tapAt(row!!, row!!.width / 2f, row!!.height / 2f)
        var input: AutoCompleteTextView? = null
        assertTrue(Views.await { input = sheetViews(step).filterIsInstance<AutoCompleteTextView>().firstOrNull(); input != null })
        input!!.setText(name)
        Views.tap(sheetViews(step).first { it is Button && it.text == app.getString(R.string.add_item_dialog_button) })
        assertTrue(name, Views.await { AppBackend.views(step.window.decorView).any { it.contentDescription == name && it.findViewById<View>(R.id.title).isSelected } })
    }

    @Test
    fun mainButtonRecordsAMigraineThroughTheWizardAndSummary() {
        val email = "wizard-${System.nanoTime()}@example.com"
        val patientId = AppBackend.signUpAndLogIn(email, "secret1")
        AppBackend.syncAfterLogin()
        val service = AppBackend.service
        // the user's own item of each options step, on the device
        val picks = mapOf(
            WizardStepType.ATTACK_TYPE to service.createAttackType(AttackType("Throbbing")).entity.name,
            WizardStepType.MEDICATION to service.createReliefMedication(Medication("Sumatriptan")).entity.name,
            WizardStepType.RELIEFS to service.createReliefAction(PainReliefAction("Dark room")).entity.name,
            WizardStepType.SYMPTOMS to service.createSymptom(Symptom("Nausea", null)).entity.name,
            WizardStepType.AURA to "Zigzag lines", // added on its step
            WizardStepType.AFFECTED_ACTIVITIES to service.createPatientActivity(PatientActivity("Work", null)).entity.name,
            WizardStepType.LOCATION to service.createLocation(PatientLocation("Home", null)).entity.name,
            WizardStepType.TRIGGERS to service.createTrigger(PainTrigger<Nothing>("Red wine")).entity.name)
        val main = Robolectric.buildActivity(MainScreenActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        Views.tap(main.findViewById(R.id.menu_button))

        var (intent, screen) = nextScreen()!!
        assertEquals(MigrainePeriodWizardStepActivity::class.java, screen)
        val period = Robolectric.buildActivity(MigrainePeriodWizardStepActivity::class.java, intent).setup().get()
        val react = ReactApplicationContext(app)
        react.onHostResume(period)
        val now = System.currentTimeMillis()
        val start = now - 4 * 3_600_000L
        RNMigraineTimePeriodHandler(react).apply {
            setMigraineEventTimeFields("${now - 3_600_000L}", "$start", false, false, PromiseImpl({}, {}))
            handleNextClick()
            assertTrue(AppBackend.await { ShadowToast.getTextOfLatestToast() == "End time: The end time must be after the start time." })
            setMigraineEventTimeFields("$start", "${now - 3_600_000L}", false, false, PromiseImpl({}, {}))
            handleNextClick()
        }

        val steps = mutableListOf<WizardStepType>()
        while (true) {
            val next = nextScreen()
            assertNotNull("a step or the summary follows ${steps.lastOrNull() ?: screen}", next)
            intent = next!!.first
            screen = next.second
            if (!BaseWizardStepActivity::class.java.isAssignableFrom(screen)) break
            val step = Robolectric.buildActivity(screen, intent).setup().get() as BaseWizardStepActivity
            steps += step.wizardStepType
            if (step.wizardStepType == WizardStepType.AURA) addThroughMenu(step, picks.getValue(WizardStepType.AURA))
            else picks[step.wizardStepType]?.let { name ->
                var item: View? = null
                assertTrue(name, Views.await {
                    item = AppBackend.views(step.window.decorView).firstOrNull { it.contentDescription == name }
                    item != null
                })
                Views.tap(item!!)
                // a medication's intake and a relief's rating are saved in their sheet first
                mapOf(WizardStepType.MEDICATION to R.id.secondary_action, WizardStepType.RELIEFS to R.id.entry_button_two)[step.wizardStepType]?.let { save ->
                    var sheet: DialogFragment? = null
                    assertTrue(Views.await {
                        sheet = step.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().firstOrNull { it.isAdded }
                        sheet?.view?.findViewById<View>(save) != null
                    })
                    Views.tap(sheet!!.requireView().findViewById(save))
                    assertTrue(Views.await { !sheet!!.isAdded })
                }
            }
            if (step is MigraineIntensityWizardStepActivity) Views.tap(step.findViewById(R.id.level_8_label))
            if (step is PainLocationWizardStepActivity) {
                // between the eyes on the face, the left of the neck on the back of the head (pain_location_mask)
                val head = step.findViewById<MultiPartsImageView>(R.id.pain_location_image)
                for ((x, y) in listOf(0.5f to 0.21f, 0.45f to 0.94f)) {
                    val shown = head.displayRect
                    Views.tapAt(head, shown.left + x * shown.width(), shown.top + y * shown.height())
                }
            }
            Views.tap(step.binding.motionTop.headerFrame)
        }
        assertTrue(steps.toString(), steps.containsAll(picks.keys + WizardStepType.NOTES))
        assertEquals(RNMigraineSummaryActivity::class.java, screen)

        val summary = Robolectric.buildActivity(RNMigraineSummaryActivity::class.java, intent).setup().get()
        assertTrue(AppBackend.await { summary.getMigraine() != null })
        val clientId = summary.getMigraine()!!.clientId
        val stored = { AppBackend.service.findMigrainesInPeriod(Date(0), Date(), true).single { it.clientId == clientId } }
        react.onHostResume(summary)
        val handler = RNMigraineHandler(react)

        // The React summary's triggers editor lists the user's triggers.
        handler.openMigraineStep("TRIGGERS", PromiseImpl({}, {}))
        val triggers = Robolectric.buildActivity(PainTriggersWizardStepActivity::class.java,
            shadowOf(summary).nextStartedActivityForResult.intent).setup().get()
        assertTrue(Views.await { AppBackend.views(triggers.window.decorView).any { it.contentDescription == "Red wine" && it.isShown } })
        react.onHostResume(summary)

        // The React summary opens the notes editor; its result reaches the summary's migraine.
        handler.openMigraineStep("NOTES", PromiseImpl({}, {}))
        val editing = shadowOf(summary).nextStartedActivityForResult
        assertEquals(UserNotesWizardStepActivity::class.java.name, editing.intent.component?.className)
        val notes = Robolectric.buildActivity(UserNotesWizardStepActivity::class.java, editing.intent).setup().get()
        assertTrue(AppBackend.await { notes.migraineEvent != null })
        notes.findViewById<EditText>(R.id.notes_input).setText("Aura first")
        Views.tap(notes.binding.motionTop.headerFrame)
        assertTrue(AppBackend.await { notes.isFinishing })
        shadowOf(summary).receiveResult(editing.intent, Activity.RESULT_OK, shadowOf(notes).resultIntent)
        assertTrue(AppBackend.await { summary.getMigraine()?.userNotes == "Aura first" })

        // The steps' saves start an upload; one that ends after the confirm writes the uploaded copy back.
        assertTrue(AppBackend.await(60_000L) { stored().syncState == SyncState.UNMODIFIED })
        handler.handleConfirmClick()
        assertTrue(AppBackend.await { summary.isFinishing })

        assertFalse(stored().isUnconfirmed)
        assertEquals(start, stored().startTime.time)
        assertEquals("Aura first", stored().userNotes)
        val expected = picks.values.map { listOf(it) }.toMutableList<List<Any?>>().apply {
            add(listOf(7)); add(listOf(PainPosition.BETWEEN_EYES, PainPosition.LEFT_NECK))
        }
        assertEquals(expected, picked(stored()))
        // The upload runs some seconds after the last save; a second device's login waits for it.
        assertTrue(AppBackend.await(60_000L) { stored().syncState == SyncState.UNMODIFIED })
        val uploaded = AppBackend.secondDevice(email, "secret1").sync(patientId, 0L).migraineEvents.single { it.clientId == clientId }
        assertFalse(uploaded.isUnconfirmed)
        assertEquals("Aura first", uploaded.userNotes)
        assertEquals(expected, picked(uploaded))
    }
}
