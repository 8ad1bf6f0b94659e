package com.garbenor.migraineapp.view.activity.settings

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.RadioButton
import android.widget.TimePicker
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import app.resources.R
import app.settings.holder.ItemAdapter
import app.settings.items.SettingsGroup
import app.settings.items.SettingsItem
import app.settings.items.SettingsValue
import com.garbenor.migraineapp.util.RemoteConfig
import com.garbenor.migraineapp.view.activity.IntensityThresholdActivity
import com.garbenor.migraineapp.view.activity.MigraineRecordSettingsActivity
import com.garbenor.service.migraine.impl.settings.SettingsRepositoryFactory
import host.AppBackend
import host.Views
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.annotation.Config
import services.migraine.wizard.WizardStepSetting
import services.migraine.wizard.WizardStepType

/**
 * Settings: the unit row stores the chosen unit; the intensity threshold chosen on its screen shows
 * in the row and a later toggle keeps it on the server; the record settings row opens its screen,
 * where a hidden step is saved on the server.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class SettingsActivityTest {
    @get:Rule
    val session = AppBackend.Session()

    @Test
    fun unitsThresholdAndRecordSettings() {
        val email = "settings-${System.nanoTime()}@example.org"
        val patientId = AppBackend.signUpAndLogIn(email, "secret1")
        val service = AppBackend.service
        service.updatePatient(service.userProfile.apply { setIntenseMigrainePainAlert(true); intenseMigrainePainThresholdLevel = 5 })

        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_list)
        fun item(title: Int): SettingsItem? = (list.adapter as ItemAdapter).currentList.filterIsInstance<SettingsGroup>()
            .flatMap { it.items }.filterIsInstance<SettingsItem>().firstOrNull { it.title == activity.getString(title) }
        fun open(title: Int) = when (val value = item(title)!!.settingsValue) {
            is SettingsValue.ExternalScreenValue -> value.onAction()
            is SettingsValue.StringValue -> value.onAction()
            else -> error("not a row that opens something")
        }
        val threshold = R.string.settings_item_intensity_threshold
        assertTrue(AppBackend.await { item(threshold)?.hint?.contains("5") == true })

        // Units: the sheet's choice is stored.
        open(R.string.settings_unit_of_measurement)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val sheet = activity.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().last().requireView()
        val imperial = activity.getString(R.string.imperialLabel)
        AppBackend.views(sheet).filterIsInstance<RadioButton>().first { it.text == imperial }.isChecked = true
        sheet.findViewById<View>(R.id.choice_button).performClick()
        assertEquals("IMPERIAL", SettingsRepositoryFactory.instance.getString("UNIT_OF_MEASUREMENT", null))

        // Threshold: its screen saves the patient and returns it; the row shows the new value.
        open(threshold)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(IntensityThresholdActivity::class.java.name, started.intent.component?.className)
        val saved = service.updatePatient(service.userProfile.apply { intenseMigrainePainThresholdLevel = 8 }).entity
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra("Patient", saved))
        assertTrue("row shows ${item(threshold)?.hint}", AppBackend.await { item(threshold)?.hint?.contains("8") == true })

        // A later toggle keeps the new threshold on the server.
        (item(R.string.settings_intense_migraine_attack_notifications)!!.settingsValue as SettingsValue.BooleanValue).onChanged(false)
        assertTrue(AppBackend.await {
            val server = AppBackend.secondDevice(email, "secret1").findPatient(patientId)
            !server.isIntenseMigrainePainAlertEnabled
        })
        assertEquals(8, AppBackend.secondDevice(email, "secret1").findPatient(patientId).intenseMigrainePainThresholdLevel)

        // Migraine record settings open their screen; a step toggled there and confirmed is saved on the server.
        open(R.string.settings_item_symptom_relief)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val recordIntent = shadowOf(activity).nextStartedActivity
        assertEquals(MigraineRecordSettingsActivity::class.java.name, recordIntent.component?.className)
        assertFalse(activity.isFinishing)
        fun hidden(steps: List<WizardStepSetting>?) = steps.orEmpty().associate { it.type to it.isHidden }
        // The account holds its wizard steps, each shown.
        service.updateWizardStepSetting(WizardStepType.values().associateWith { WizardStepSetting(it, false) })
        val before = hidden(RemoteConfig.getPatientWizardSteps(service.userProfile))
        val record = Robolectric.buildActivity(MigraineRecordSettingsActivity::class.java, recordIntent).setup().get()
        val toggles = { AppBackend.views(record.findViewById(R.id.wizard_steps_list)).filter { it.id == R.id.icon_row_trailing_icon && it.visibility == View.VISIBLE } }
        assertTrue(AppBackend.await { toggles().any() })
        toggles().first().performClick()
        record.findViewById<View>(R.id.button_panel).performClick()
        assertTrue(AppBackend.await { record.isFinishing })
        val savedSteps = hidden(AppBackend.secondDevice(email, "secret1").findPatient(patientId).wizardStepSetting)
        assertEquals(1, before.keys.count { savedSteps[it] != before[it] })
    }

    /** A new user's daily reminder shows off, as nothing is armed; its time picker's Set stores the picked time. */
    @Test
    fun newUsersDailyReminderShowsOffAndSetStoresThePickedTime() {
        AppBackend.signUpAndLogIn("reminder-${System.nanoTime()}@example.org", "secret1")
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        val adapter = activity.findViewById<RecyclerView>(R.id.recycler_list).adapter as ItemAdapter
        fun value(title: Int) = adapter.currentList.filterIsInstance<SettingsGroup>().flatMap { it.items }
            .filterIsInstance<SettingsItem>().firstOrNull { it.title == activity.getString(title) }?.settingsValue
        // Nothing is armed until the reminder is stored on, and the switch shows it off.
        assertTrue(AppBackend.await { value(R.string.trigger_reminder_preference_group_title) != null })
        assertFalse((value(R.string.trigger_reminder_preference_group_title) as SettingsValue.BooleanValue).value)

        (value(R.string.settings_daily_reminders) as SettingsValue.StringValue).onAction()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val picker = ShadowDialog.getLatestDialog()
        picker.findViewById<TimePicker>(R.id.timePicker).apply { hour = 7; minute = 30 }
        Views.tap(AppBackend.views(picker.window!!.decorView).filterIsInstance<Button>().first { it.text == activity.getString(R.string.set) })
        assertEquals(7, SettingsRepositoryFactory.instance.getInt("trigger.reminder.hour_pref", 21))
        assertEquals(30, SettingsRepositoryFactory.instance.getInt("trigger.reminder.minute_pref", 0))
    }

    @Test
    fun aNewAccountsRecordSettingsListTheWizardsSteps() {
        AppBackend.signUpAndLogIn("steps-${System.nanoTime()}@example.org", "secret1")
        val record = Robolectric.buildActivity(MigraineRecordSettingsActivity::class.java).setup().get()
        // The wizard's 13 steps (MigraineWizard.initSteps) but the period's (this patient has none), each shown.
        assertTrue(AppBackend.await { record.findViewById<RecyclerView>(R.id.wizard_steps_list).adapter!!.itemCount == 12 })
        assertTrue(RemoteConfig.getPatientWizardSteps(AppBackend.service.userProfile).none { it.isHidden })
    }
}
