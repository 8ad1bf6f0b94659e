/*
 * Records an unconfirmed migraine with notes through the migraine service, opens the summary
 * activity for it by client id, and checks two things: that the notes text view fills in, and that
 * tapping the next button turns the stored event into a confirmed one while keeping its notes. The
 * JUnit rule supplies the backend session that the sign-up and the service calls run against. Both
 * the view and the stored event are polled with a timeout, not read once, because they change
 * asynchronously.
 */
package com.garbenor.migraineapp.view.wizard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.garbenor.migraineapp.R;
import com.garbenor.service.migraine.MigraineService;
import com.garbenor.service.migraine.MigraineServiceFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import host.AppBackend;
import host.Views;
import services.migraine.MigraineEvent;

/**
 * The summary of a recorded, still unconfirmed migraine shows what the wizard collected (here the
 * notes), and its confirm button records the migraine as confirmed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class WizardSummaryActivityTest {

    @Rule
    public final AppBackend.Session session = new AppBackend.Session();

    @Test
    public void showsTheMigraineAndConfirmsIt() {
        // The nano-time suffix gives every run a fresh account, so events left by earlier runs
        // cannot be mistaken for this one.
        AppBackend.INSTANCE.signUpAndLogIn("summary-" + System.nanoTime() + "@example.com", "secret1");
        MigraineService service = MigraineServiceFactory.getMigraineService();
        // Starts 5 * 3,600,000 ms, that is five hours, before now and ends one hour later, four
        // hours ago, so the migraine is a finished event and not an ongoing one.
        long start = System.currentTimeMillis() - 5 * 3_600_000L;
        MigraineEvent migraine = AppBackend.INSTANCE.migraine(start, start + 3_600_000L);
        migraine.setUnconfirmed(true);
        migraine.setUserNotes("Too little sleep");
        assertTrue(service.recordMigraineEvent(migraine).isValid());
        // The client id keys both the summary intent and every later lookup of the stored event.
        String id = migraine.getClientId();

        WizardSummaryActivity activity = Robolectric.buildActivity(WizardSummaryActivity.class,
                WizardSummaryActivity.createIntent(RuntimeEnvironment.getApplication(), id,
                        AbstractWizardSummaryActivity.StartSource.OTHER, false)).setup().get();
        TextView notes = activity.findViewById(R.id.text_view_notes);
        assertTrue(AppBackend.INSTANCE.await(20_000L, () -> "Too little sleep".contentEquals(notes.getText())));

        // Checked before the tap, so the confirmed state seen afterwards can only have come from
        // the button.
        assertTrue(((MigraineEvent) service.getMigraineByClientId(id)).isUnconfirmed());
        Views.INSTANCE.tap(activity.findViewById(R.id.linear_next));
        assertTrue(AppBackend.INSTANCE.await(20_000L,
                () -> !((MigraineEvent) service.getMigraineByClientId(id)).isUnconfirmed()));
        // Confirming must keep the notes the summary showed.
        assertEquals("Too little sleep", ((MigraineEvent) service.getMigraineByClientId(id)).getUserNotes());
    }
}
