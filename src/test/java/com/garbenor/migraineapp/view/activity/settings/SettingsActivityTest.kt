/*
 * Drives SettingsActivity and MigraineRecordSettingsActivity under Robolectric, each test with a
 * new account. Rows are found in the ItemAdapter's current list by their title string and reached
 * through row, which scrolls until the holder at that position exists. Screens started for a
 * result are built by hand from the recorded intent and run, and their result is fed back with
 * receiveResult. Outcomes are read from three places: a row's hint or value in the adapter, the
 * local SettingsRepositoryFactory store, and the patient as a second session of the same account
 * sees it on the server.
 */
package com.garbenor.migraineapp.view.activity.settings

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import android.widget.RadioButton
import android.widget.TextView
import android.widget.TimePicker
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import app.dialog.ActionSheetFragment
import app.resources.R
import app.settings.holder.ItemAdapter
import app.settings.items.SettingsClickableTextItem
import app.settings.items.SettingsGroup
import app.settings.items.SettingsHealthAppItem
import app.settings.items.SettingsItem
import app.settings.items.SettingsValue
import com.garbenor.migraineapp.util.RemoteConfig
import com.garbenor.migraineapp.util.ServerConfigManager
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import services.migraine.wizard.WizardStepSetting
import services.migraine.wizard.WizardStepType

/**
 * Settings: the unit row stores the chosen unit; the intensity threshold picked on its screen shows
 * in the row and a later toggle keeps it on the server; the record settings row opens its screen,
 * where a hidden step is saved on the server; every row takes a user's tap.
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
        // The alert is turned on with level 5 first, so the threshold row has a known value before
        // any tap.
        service.updatePatient(service.userProfile.apply { setIntenseMigrainePainAlert(true); intenseMigrainePainThresholdLevel = 5 })

        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_list)
        // A lambda, so each call reads the adapter's list as it stands after updates.
        val items = { (list.adapter as ItemAdapter).currentList }
        // Compares against the resolved string, and gives null while no row has that title yet.
        fun item(title: Int) = items().filterIsInstance<SettingsItem>().firstOrNull { it.title == activity.getString(title) }
        // item(title)!! fails at once if the row is absent; the tap goes to the row's container
        // child.
        fun tapRow(title: Int) = Views.tap(row(list, items().indexOf(item(title)!!)).findViewById(R.id.container))
        // Takes for-result starts from the queue until one is for the given class. Each call uses
        // up the starts it skips, and first() throws if the queue runs empty before a match.
        fun started(screen: Class<*>) = generateSequence { shadowOf(activity).nextStartedActivityForResult }
            .first { it.intent.component?.className == screen.name }
        val threshold = R.string.settings_item_intensity_threshold
        // The hint must contain 5 before any tap, which shows the level set above reached the
        // screen.
        assertTrue(AppBackend.await { item(threshold)?.hint?.contains("5") == true })

        // Units: the sheet's choice is stored.
        tapRow(R.string.settings_unit_of_measurement)
        shadowOf(Looper.getMainLooper()).idle()
        // The sheet is the last DialogFragment in the activity's manager, the one the tap just
        // added.
        val sheet = activity.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().last().requireView()
        val imperial = activity.getString(R.string.imperialLabel)
        // The radio button is matched by its label and choice_button confirms it; getString's null
        // default means a missing write fails the check below.
        Views.tap(AppBackend.views(sheet).filterIsInstance<RadioButton>().first { it.text == imperial })
        Views.tap(sheet.findViewById(R.id.choice_button))
        assertEquals("IMPERIAL", SettingsRepositoryFactory.instance.getString("UNIT_OF_MEASUREMENT", null))

        // Threshold: a touch on the scale's second row picks 8; Save returns the saved patient to the row.
        tapRow(threshold)
        shadowOf(Looper.getMainLooper()).idle()
        val request = started(IntensityThresholdActivity::class.java)
        val screen = Robolectric.buildActivity(IntensityThresholdActivity::class.java, request.intent).setup().get()
        val scale = screen.findViewById<ViewGroup>(R.id.intensity_view)
        // Child 2 is the one selected for the stored level 5; waiting for it shows the screen has
        // loaded the patient.
        assertTrue("the scale shows 5", Views.await { scale.getChildAt(2).isSelected })
        // tapAt sends the touch at a point inside the child, here its centre.
        scale.getChildAt(1).let { Views.tapAt(it, it.width / 2f, it.height / 2f) }
        // The touched child's background must become the colour resource for level 8.
        assertEquals(activity.getColor(R.color.pain_intensity_8), (scale.getChildAt(1).background as android.graphics.drawable.ColorDrawable).color)
        Views.tap(screen.findViewById(R.id.button_panel))
        // Save must finish the screen; its result code and intent then go to the settings activity
        // under the first request.
        assertTrue(AppBackend.await { screen.isFinishing })
        shadowOf(activity).receiveResult(request.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        assertTrue("row shows ${item(threshold)?.hint}", AppBackend.await { item(threshold)?.hint?.contains("8") == true })

        // A later toggle keeps the new threshold on the server.
        tapRow(R.string.settings_intense_migraine_attack_notifications)
        // Polls a second session until the server shows the alert off after the toggle.
        assertTrue(AppBackend.await {
            val server = AppBackend.secondDevice(email, "secret1").findPatient(patientId)
            !server.isIntenseMigrainePainAlertEnabled
        })
        // The server must still hold 8, so saving the toggle kept the threshold picked on the
        // scale rather than the earlier 5.
        assertEquals(8, AppBackend.secondDevice(email, "secret1").findPatient(patientId).intenseMigrainePainThresholdLevel)

        // Migraine record settings open their screen; a step toggled there and saved is saved on the server.
        fun hidden(steps: List<WizardStepSetting>?) = steps.orEmpty().associate { it.type to it.isHidden }
        // The account holds its wizard steps, each shown.
        service.updateWizardStepSetting(WizardStepType.values().associateWith { WizardStepSetting(it, false) })
        // Records each step's hidden flag before the record screen changes anything.
        val before = hidden(RemoteConfig.getPatientWizardSteps(service.userProfile))
        tapRow(R.string.settings_item_symptom_relief)
        shadowOf(Looper.getMainLooper()).idle()
        val record = Robolectric.buildActivity(MigraineRecordSettingsActivity::class.java, started(MigraineRecordSettingsActivity::class.java).intent).setup().get()
        // Only visible trailing icons count as toggles. A lambda, so each call walks the list's
        // views again.
        val toggles = { AppBackend.views(record.findViewById(R.id.wizard_steps_list)).filter { it.id == R.id.icon_row_trailing_icon && it.visibility == View.VISIBLE } }
        assertTrue(AppBackend.await { toggles().any() })
        Views.tap(toggles().first())
        Views.tap(record.findViewById(R.id.button_panel))
        assertTrue(AppBackend.await { record.isFinishing })
        val savedSteps = hidden(AppBackend.secondDevice(email, "secret1").findPatient(patientId).wizardStepSetting)
        // Exactly one step in the snapshot must differ on the server. A step missing from the
        // saved map also counts, since savedSteps[it] is then null.
        assertEquals(1, before.keys.count { savedSteps[it] != before[it] })
    }

    /** The units sheet showing when the settings screen is recreated is gone from the new screen, whose units row shows again. */
    @Test
    fun recreatingTheSettingsScreenDropsTheUnitsSheet() {
        AppBackend.signUpAndLogIn("recreate-${System.nanoTime()}@example.org", "secret1")
        val controller = Robolectric.buildActivity(SettingsActivity::class.java).setup()
        val units = controller.get().getString(R.string.settings_unit_of_measurement)
        fun list() = controller.get().findViewById<RecyclerView>(R.id.recycler_list)
        // indexOfFirst gives -1 while the row is absent, which is why the waits check for >= 0.
        fun position() = (list().adapter as ItemAdapter).currentList.indexOfFirst { it is SettingsItem && it.title == units }
        assertTrue(AppBackend.await { position() >= 0 })
        Views.tap(row(list(), position()).findViewById(R.id.container))
        shadowOf(Looper.getMainLooper()).idle()
        // The sheet must be present before recreation, or its absence afterwards would prove
        // nothing.
        assertTrue(controller.get().supportFragmentManager.fragments.any { it is ActionSheetFragment })

        // recreate() replaces the activity, so controller.get() and list() now return new
        // instances; this is why both are functions and not values captured earlier.
        controller.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(controller.get().supportFragmentManager.fragments.any { it is ActionSheetFragment })
        assertTrue(AppBackend.await { position() >= 0 })
        // isShown holds only when the container and all its ancestors are visible and attached.
        assertTrue(row(list(), position()).findViewById<View>(R.id.container).isShown)
    }

    /** A new user's daily reminder shows off, as nothing is armed; its time picker's Set stores the picked time. */
    @Test
    fun newUsersDailyReminderShowsOffAndSetStoresThePickedTime() {
        AppBackend.signUpAndLogIn("reminder-${System.nanoTime()}@example.org", "secret1")
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        val adapter = activity.findViewById<RecyclerView>(R.id.recycler_list).adapter as ItemAdapter
        // Unlike the first test, this searches the children of each SettingsGroup and returns the
        // row's settingsValue, or null if none matches.
        fun value(title: Int) = adapter.currentList.filterIsInstance<SettingsGroup>().flatMap { it.items }
            .filterIsInstance<SettingsItem>().firstOrNull { it.title == activity.getString(title) }?.settingsValue
        // Nothing is armed until the reminder is stored on, and the switch shows it off.
        assertTrue(AppBackend.await { value(R.string.trigger_reminder_preference_group_title) != null })
        // The cast fails the test if the row carries any value type other than BooleanValue.
        assertFalse((value(R.string.trigger_reminder_preference_group_title) as SettingsValue.BooleanValue).value)

        (value(R.string.settings_daily_reminders) as SettingsValue.StringValue).onAction()
        // onAction is called straight on the value instead of through a tap, and idling lets the
        // time picker dialog appear.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val picker = ShadowDialog.getLatestDialog()
        // hour and minute are set on the TimePicker view itself; the Set button is then found by
        // its text.
        picker.findViewById<TimePicker>(R.id.timePicker).apply { hour = 7; minute = 30 }
        Views.tap(AppBackend.views(picker.window!!.decorView).filterIsInstance<Button>().first { it.text == activity.getString(R.string.set) })
        // getInt returns the defaults 21 and 0 when nothing is stored, so reading 7 and 30 shows
        // Set wrote both keys.
        assertEquals(7, SettingsRepositoryFactory.instance.getInt("trigger.reminder.hour_pref", 21))
        assertEquals(30, SettingsRepositoryFactory.instance.getInt("trigger.reminder.minute_pref", 0))
    }

    @Test
    fun aNewAccountsRecordSettingsListTheWizardsSteps() {
        AppBackend.signUpAndLogIn("steps-${System.nanoTime()}@example.org", "secret1")
        val record = Robolectric.buildActivity(MigraineRecordSettingsActivity::class.java).setup().get()
        // The wizard's 13 steps (MigraineWizard.initSteps) but the period's (this patient has none), each shown.
        assertTrue(AppBackend.await { record.findViewById<RecyclerView>(R.id.wizard_steps_list).adapter!!.itemCount == 12 })
        // The patient's own step config also has no hidden step.
        assertTrue(RemoteConfig.getPatientWizardSteps(AppBackend.service.userProfile).none { it.isHidden })
    }

    @Test
    fun everyRowTakesAUserTap() {
        AppBackend.signUpAndLogIn("rows-${System.nanoTime()}@example.org", "secret1")
        // The health apps rows show when the server's settings turn them on.
        ServerConfigManager.fetchServerConfig(RuntimeEnvironment.getApplication())
        // The fetched flag is polled because the health app rows depend on it.
        assertTrue(AppBackend.await { ServerConfigManager.getBoolean("health_app_enabled") })
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_list)
        val adapter = list.adapter as ItemAdapter
        assertTrue(AppBackend.await { adapter.currentList.any { it is SettingsHealthAppItem } })

        // The rows that open something first, then the toggles, whose changes turn some rows off.
        for (toggles in listOf(false, true)) for (position in 0 until adapter.itemCount) {
            // Each row is handled in just one pass: the pass flag is compared with whether the
            // item is a SettingsItem holding a BooleanValue, and any other item counts as not a
            // switch.
            val item = adapter.currentList[position]
            if (((item as? SettingsItem)?.settingsValue is SettingsValue.BooleanValue) != toggles) continue
            // Drains earlier starts so the check below sees only what this tap starts.
            while (shadowOf(activity).nextStartedActivity != null) continue
            // Baselines: the newest dialog and the fragment count, so a new dialog or sheet can be
            // told apart.
            val dialog = ShadowDialog.getLatestDialog()
            val sheets = activity.supportFragmentManager.fragments.size
            val switch = { row(list, position).findViewById<CompoundButton>(R.id.setting_switch) }
            // For a switch row this holds the checked state before the tap; null marks a row that
            // is not a switch.
            val checked = if (toggles) switch().isChecked else null
            // Items matching no branch are skipped by continue; health app rows are tapped on the
            // whole row, and text items are tapped on their link part.
            when {
                item is SettingsItem && item.isEnabled -> Views.tap(row(list, position).findViewById(R.id.container))
                item is SettingsHealthAppItem -> Views.tap(row(list, position))
                item is SettingsClickableTextItem -> tapLink(row(list, position).findViewById(R.id.message_text), item.clickablePart)
                else -> continue
            }
            // A row has answered if its switch flipped, or, for other rows, if an activity
            // started, the newest dialog changed by identity, or the fragment count grew.
            val answered = Views.await {
                if (checked != null) switch().isChecked != checked
                else shadowOf(activity).nextStartedActivity != null || ShadowDialog.getLatestDialog() !== dialog ||
                    activity.supportFragmentManager.fragments.size > sheets
            }
            assertTrue("row $position ($item) answers its tap", answered)
            // Closes whatever the tap opened before the next row: DialogFragments are dismissed at
            // once, and a dialog still showing is closed through its btnOK when it has one, or
            // dismissed otherwise.
            activity.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().forEach { it.dismissNow() }
            ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { d -> d.findViewById<View>(R.id.btnOK)?.let(Views::tap) ?: d.dismiss() }
        }
    }

    /** Scrolls the list to [position], as a user's swipe does, and returns the row shown there. */
    private fun row(list: RecyclerView, position: Int): View {
        // Fails the test if the holder at that position never appears while await polls.
        list.scrollToPosition(position)
        assertTrue(Views.await { list.findViewHolderForAdapterPosition(position) != null })
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** A tap on the link [part] of [text]. */
    private fun tapLink(text: TextView, part: String) {
        // The offset is the middle of the first occurrence of part; for a part 10 characters long
        // found at index 4, the offset is 9.
        val offset = text.text.indexOf(part) + part.length / 2
        // x is that character's horizontal position plus the left padding, and y is the middle of
        // its line plus the top padding, both in the TextView's own coordinates.
        val line = text.layout.getLineForOffset(offset)
        Views.tapAt(text, text.totalPaddingLeft + text.layout.getPrimaryHorizontal(offset),
            text.totalPaddingTop + (text.layout.getLineTop(line) + text.layout.getLineBottom(line)) / 2f)
    }
}
