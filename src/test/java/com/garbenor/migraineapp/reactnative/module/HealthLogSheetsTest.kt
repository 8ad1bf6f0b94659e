/*
 * Two Robolectric tests call the summary handler's getItemSuggestions and updateItemOnStep, then
 * work the bottom sheet each updateItemOnStep call opens by tapping its views until the promise
 * passed in is answered. The first test records an earlier migraine holding a medication, a relief
 * and a symptom, then saves each suggested item through its sheet. It stops the dose's timer
 * through the repository, then checks the journey screen's texts and the health logs a second
 * device syncs from the backend. The second test opens only the medication sheet and closes it
 * without saving. Each test signs up a fresh user and syncs before creating any items.
 */
package com.garbenor.migraineapp.reactnative.module

import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import app.resources.R
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.PromiseImpl
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.garbenor.migraineapp.view.fragment.journey.MigraineJourneyActivity
import com.garbenor.migraineapp.view.fragment.medicationdetails.MedicationIntakeBottomSheetDialogFragment
import com.garbenor.service.sync.SyncManager
import com.google.common.collect.HashMultimap
import com.garbenor.service.healthlogs.MedicationIntakeLogRepository
import host.Alarms
import host.AppBackend
import host.JsCall
import host.Views
import kotlinx.coroutines.runBlocking
import org.koin.java.KoinJavaComponent
import services.migraine.healthlog.MedicationIntakeLogEntity
import java.util.Date
import java.util.concurrent.atomic.AtomicReference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import services.migraine.MedicationIntake
import services.migraine.Medication
import services.migraine.PainReliefAction
import services.migraine.ReliefScale
import services.migraine.Symptom
import services.migraine.migrainerel.PainReliefActionRelation
import services.migraine.migrainerel.SymptomRelation

/**
 * The summary's items suggested from an earlier migraine, updated through NativeMigraineHandler
 * (updateItemOnStep), open the medication intake, relief and symptom sheets; what they save is
 * listed in the migraine's journey and reaches the backend's health logs. A dose saved with its
 * timer ticked posts the timer's notification until the timer stops.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class HealthLogSheetsTest {
    @get:Rule
    val session = AppBackend.Session()

    /**
     * Getters, so each use reads the current application and AppBackend.service anew rather than a
     * value captured when the test instance was built.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val service get() = AppBackend.service

    /**
     * The text of every TextView under root, in the order AppBackend.views yields them; the
     * journey check below searches this list.
     */
    private fun texts(root: View) = AppBackend.views(root).filterIsInstance<TextView>().map { it.text.toString() }.toList()

    @Test
    fun itemsLoggedInTheirSheetsAreListedAndSynced() {
        // The nanoTime suffix gives each run a new account; the same email and password sign in
        // the second device further down.
        val email = "sheets-${System.nanoTime()}@example.com"
        val patientId = AppBackend.signUpAndLogIn(email, "secret1")
        AppBackend.syncAfterLogin()
        val medication = service.createReliefMedication(Medication("Ibuprofen")).entity
        val relief = service.createReliefAction(PainReliefAction("Rest")).entity
        val symptom = service.createSymptom(Symptom("Nausea", null)).entity
        val now = System.currentTimeMillis()
        // The earlier migraine runs from 50 to 48 hours ago, and its 400 intake is dated 49 hours
        // ago, inside that span.
        val earlier = AppBackend.migraine(now - 50 * 3_600_000L, now - 48 * 3_600_000L).apply {
            medicationIntakes = HashMultimap.create<ReliefScale, MedicationIntake>().apply {
                put(ReliefScale.HELPFUL, MedicationIntake(medication, 400.0, Date(now - 49 * 3_600_000L), 0))
            }
            painReliefActions = HashMultimap.create<ReliefScale, PainReliefActionRelation>().apply {
                put(ReliefScale.UNHELPFUL, PainReliefActionRelation(relief))
            }
            symptoms = mutableSetOf(SymptomRelation(symptom))
        }
        assertTrue(service.recordMigraineEvent(earlier).isValid)
        // An ongoing migraine, whose medication sheet offers the dose's timer.
        val migraine = AppBackend.migraine(now - 5 * 3_600_000L, now).apply { endTime = null }
        assertTrue(service.recordMigraineEvent(migraine).isValid)

        // The summary screen and its handler for the ongoing migraine, destructured from the pair
        // AppBackend.summary returns.
        val (summary, handler) = AppBackend.summary(migraine.clientId)
        val suggestions = JsCall.answer { handler.getItemSuggestions(it) } as ReadableArray

        // each step's item, its sheet and the sheet's save button
        for ((step, itemClass, save) in listOf(
            Triple("MEDICATION", "Medication", "secondary_action"),
            Triple("RELIEFS", "PainReliefAction", "entry_button_two"),
            Triple("SYMPTOMS", "Symptom", "secondaryButton"),
        )) {
            // The first suggestion of the step's item class; first throws if the earlier
            // migraine's item of that class is not among the suggestions.
            val item = (0 until suggestions.size()).map { suggestions.getMap(it)!! }.first { it.getString("itemClass") == itemClass }
            // Holds the first value the promise resolves with, or the string "rejected" on
            // rejection; it stays null until either happens, so a resolve with no value is never
            // taken as an answer.
            val answer = AtomicReference<Any?>()
            handler.updateItemOnStep(step, Arguments.createMap().apply { putString("uuid", item.getString("uuid")) },
                PromiseImpl({ answer.set(it.getOrNull(0)) }, { answer.set("rejected") }))
            // Each sheet names its save button differently, so the id is looked up by name at run
            // time.
            val id = app.resources.getIdentifier(save, "id", app.packageName)
            var sheet: DialogFragment? = null
            // Each pass finds the added sheet again, since it is added asynchronously, and returns
            // false until the sheet has a view; on the symptom step it taps row 6 on each pass
            // until the save button is enabled.
            assertTrue(step, AppBackend.await {
                sheet = summary.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().firstOrNull { it.isAdded }
                // the symptom's save waits for an intensity picked on its scale
                AppBackend.views(sheet?.view ?: return@await false).filterIsInstance<RecyclerView>()
                    .firstOrNull { step == "SYMPTOMS" && it.childCount > 6 }?.getChildAt(6)?.let { Views.tap(it) } // level 6
                sheet?.view?.findViewById<View>(id)?.isEnabled == true
            })
            // Only the medication sheet gets check_two ticked before saving; the timer
            // notification awaited after the loop is for this dose.
            if (step == "MEDICATION") Views.tap(sheet!!.requireView().findViewById(R.id.check_two))
            Views.tap(sheet!!.requireView().findViewById(id))
            // The step passes only once the promise has resolved with a value, not rejected.
            assertTrue(step, AppBackend.await { answer.get() != null && answer.get() != "rejected" })
        }

        // The dose's timer posts its notification; stopped, as the sheets stop it, the notification goes.
        assertNotNull(Alarms.awaitNotification(medication.clientId.hashCode()))
        // Filtered by the ongoing migraine's id, so the earlier migraine's intake is not counted;
        // single requires exactly one saved dose.
        val dose = service.getLogsByMigraineId(migraine.clientId, MedicationIntakeLogEntity::class.java).single().clientId
        // stopTimer runs inside runBlocking, which blocks the test thread until it completes,
        // before the notification is checked.
        runBlocking { KoinJavaComponent.get<MedicationIntakeLogRepository>(MedicationIntakeLogRepository::class.java).stopTimer(dose) }
        // The same id, the medication's clientId hash, that the timer's notification was awaited
        // under above.
        assertNull(Alarms.notification(medication.clientId.hashCode()))

        // The journey screen is opened for the ongoing migraine; the formatted symptom detail uses
        // 6, the level tapped on the symptom sheet.
        val journey = Robolectric.buildActivity(MigraineJourneyActivity::class.java, MigraineJourneyActivity.createIntent(app, migraine.clientId)).setup().get()
        assertTrue(AppBackend.await {
            val shown = texts(journey.window.decorView)
            app.getString(R.string.journey_log_symptom_details, 6) in shown &&
                listOf("Ibuprofen", "Rest", "Nausea").all { name -> shown.any { name in it } }
        })

        // A separate sign-in with the same credentials, used only to read what the backend holds.
        val server = AppBackend.secondDevice(email, "secret1")
        // Waits up to 60 seconds; each failing pass asks for another sync and returns false. It
        // passes once every one of the three log kinds holds an entry tied to this migraine.
        assertTrue(AppBackend.await(60_000L) {
            listOf(server.syncMedicationIntakeLog(patientId).healthLogs, server.syncReliefLog(patientId).healthLogs,
                server.syncSymptomVariationLog(patientId).healthLogs).all { logs -> logs.any { it.relationClientId == migraine.clientId } }
                || run { SyncManager.instance.requestSync(); false }
        })
    }

    /**
     * The suggested medication's sheet, opened from the summary and closed with its close control
     * without a dose saved, answers the summary with the migraine.
     */
    @Test
    fun aMedicationSheetClosedWithoutADoseAnswersWithTheMigraine() {
        AppBackend.signUpAndLogIn("sheet-close-${System.nanoTime()}@example.com", "secret1")
        AppBackend.syncAfterLogin()
        val medication = service.createReliefMedication(Medication("Paracetamol")).entity
        val now = System.currentTimeMillis()
        val earlier = AppBackend.migraine(now - 50 * 3_600_000L, now - 48 * 3_600_000L).apply {
            medicationIntakes = HashMultimap.create<ReliefScale, MedicationIntake>().apply {
                put(ReliefScale.HELPFUL, MedicationIntake(medication, 400.0, Date(now - 49 * 3_600_000L), 0))
            }
        }
        assertTrue(service.recordMigraineEvent(earlier).isValid)
        // Unlike the first test's migraine, this one ended an hour ago.
        val migraine = AppBackend.migraine(now - 5 * 3_600_000L, now - 3_600_000L)
        assertTrue(service.recordMigraineEvent(migraine).isValid)

        val (summary, handler) = AppBackend.summary(migraine.clientId)
        val suggestions = JsCall.answer { handler.getItemSuggestions(it) } as ReadableArray
        val item = (0 until suggestions.size()).map { suggestions.getMap(it)!! }.first { it.getString("itemClass") == "Medication" }
        // The block both starts the call and closes the sheet, so the promise is answered while
        // JsCall.answer waits; its answer is cast to ReadableMap.
        val answer = JsCall.answer { promise ->
            handler.updateItemOnStep("MEDICATION", Arguments.createMap().apply { putString("uuid", item.getString("uuid")) }, promise)
            var close: View? = null
            // Waits until the sheet is added and its panel_icon close control is shown before
            // tapping it.
            assertTrue("the medication sheet opens", AppBackend.await {
                close = summary.supportFragmentManager.fragments.filterIsInstance<MedicationIntakeBottomSheetDialogFragment>()
                    .firstOrNull { it.isAdded }?.view?.findViewById<View>(R.id.panel_icon)
                close?.isShown == true
            })
            Views.tap(close!!)
        } as ReadableMap
        // The answer carries the migraine's clientId.
        assertEquals(migraine.clientId, answer.getString("clientId"))
    }
}
