/*
 * Records a migraine through the service, then opens MigraineJourneyActivity for it several times.
 * Each opening is a separate Robolectric activity built from createIntent with the migraine's
 * clientId. The pain sheet is shown directly at level 7 and saved, and a fresh journey must then
 * list the text built from journey_log_pain_details with 7. The edit icon reopens the sheet, whose
 * delete button opens a confirmation in the sheet's child fragment manager. Cancel must leave one
 * stored log, while the delete label must empty the store and remove the row from the open
 * journey.
 */
package com.garbenor.migraineapp.view.fragment.journey

import android.view.View
import android.widget.Button
import android.widget.TextView
import app.dialog.ActionDialogFragment
import app.resources.R
import com.garbenor.migraineapp.view.fragment.painintensity.PainIntensityBottomSheetDialogFragment
import host.AppBackend
import host.Views
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import services.migraine.healthlog.PainIntensityLogEntity

/**
 * A pain intensity logged through its sheet for a recorded migraine is listed in that migraine's journey;
 * in its delete confirmation, Cancel keeps the log and the delete button removes it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class MigraineJourneyActivityTest {
    @get:Rule
    val session = AppBackend.Session()

    /**
     * A getter, so the application is read each time it is used.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    private fun journey(id: String) =
        Robolectric.buildActivity(MigraineJourneyActivity::class.java, MigraineJourneyActivity.createIntent(app, id)).setup().get()

    private fun texts(activity: MigraineJourneyActivity) =
        AppBackend.views(activity.window.decorView).filterIsInstance<TextView>().map { it.text.toString() }.toList()

    @Test
    fun painIntensityLoggedInItsSheetIsListedAndDeletedOnlyWhenConfirmed() {
        AppBackend.signUpAndLogIn("journey-${System.nanoTime()}@example.com", "secret1")
        val now = System.currentTimeMillis()
        // 3 600 000 ms is one hour, so the migraine runs from five hours ago to one hour ago and
        // is already over.
        val migraine = AppBackend.migraine(now - 5 * 3_600_000L, now - 3_600_000L)
        assertTrue(AppBackend.service.recordMigraineEvent(migraine).isValid)

        val host = journey(migraine.clientId)
        PainIntensityBottomSheetDialogFragment.show(host.supportFragmentManager, migraine.clientId, intensityLevel = 7)
        // The save button's id is looked up by name at run time in the app's package.
        val save = app.resources.getIdentifier("secondaryButton", "id", app.packageName)
        var sheet: PainIntensityBottomSheetDialogFragment? = null
        // Polls until the sheet is attached and its save button is enabled; the sheet is kept in a
        // var so the tap and later checks use the same instance.
        assertTrue(AppBackend.await {
            sheet = host.supportFragmentManager.fragments.filterIsInstance<PainIntensityBottomSheetDialogFragment>().firstOrNull()
            sheet?.view?.findViewById<View>(save)?.isEnabled == true
        })
        Views.tap(sheet!!.requireView().findViewById(save))
        // After saving, the sheet must be removing or no longer added.
        assertTrue(AppBackend.await { sheet!!.isRemoving || !sheet!!.isAdded })

        val expected = app.getString(R.string.journey_log_pain_details, 7)
        val shown = journey(migraine.clientId)
        assertTrue(AppBackend.await { expected in texts(shown) })
        // Reads this migraine's stored pain logs; orEmpty turns a null list into an empty one, so
        // size and isEmpty work.
        val stored = { AppBackend.service.getLogsByMigraineId(migraine.clientId, PainIntensityLogEntity::class.java).orEmpty() }

        // The listed log's edit icon opens its sheet in edit mode, with the delete button.
        var edit: View? = null
        // The edit icon is the first secondary_image that is shown and laid out with a width,
        // which skips hidden or unmeasured views.
        assertTrue(Views.await {
            edit = AppBackend.views(shown.window.decorView).firstOrNull { it.id == R.id.secondary_image && it.isShown && it.width > 0 }
            edit != null
        })
        Views.tap(edit!!)
        // The sheet is looked up again in this journey's manager, and tertiaryButton must be shown
        // on it.
        assertTrue(Views.await {
            sheet = shown.supportFragmentManager.fragments.filterIsInstance<PainIntensityBottomSheetDialogFragment>().firstOrNull()
            sheet?.view?.findViewById<View>(R.id.tertiaryButton)?.isShown == true
        })

        // Taps Delete, then the confirmation's button labelled [label], and waits for the confirmation to close.
        fun confirmDelete(label: String) {
            Views.tap(sheet!!.requireView().findViewById(R.id.tertiaryButton))
            var dialog: ActionDialogFragment? = null
            var button: Button? = null
            assertTrue(Views.await {
                // lastOrNull takes the newest confirmation that is still added and not removing,
                // so one left from the Cancel round is ignored.
                dialog = sheet!!.childFragmentManager.fragments.filterIsInstance<ActionDialogFragment>().lastOrNull { it.isAdded && !it.isRemoving }
                button = dialog?.view?.let { v -> AppBackend.views(v).filterIsInstance<Button>().firstOrNull { it.text.toString() == label } }
                button != null
            })
            Views.tap(button!!)
            // The confirmation counts as closed only once it is no longer added.
            assertTrue(Views.await { !dialog!!.isAdded })
        }

        confirmDelete(app.getString(R.string.common_cancel))
        // Cancel keeps it: the journey opened again still lists it.
        val again = journey(migraine.clientId)
        assertTrue(AppBackend.await { expected in texts(again) })
        // Exactly one stored log: Cancel neither deleted it nor added a copy.
        assertEquals(1, stored().size)

        confirmDelete(app.getString(R.string.da_yes_delete))
        // Deletion is done when the store is empty and the sheet has left its manager.
        assertTrue(AppBackend.await { stored().isEmpty() && !sheet!!.isAdded })
        // Frames pass so that the row's removal finishes.
        assertTrue(Views.await { expected !in texts(shown) })
    }
}
