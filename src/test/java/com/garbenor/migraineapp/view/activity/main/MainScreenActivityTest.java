/*
 * Drives the main screen under Robolectric, with the AppBackend.Session rule wrapped around each
 * test and a new account made per test from an e-mail with a System.nanoTime() suffix. The first
 * test reads the bottom navigation's menu and taps each item in turn. It idles the main looper
 * after each tap so the shared NavController has moved before its destination is compared. The
 * second test creates the patient with a hand-built HTTP POST, logs in through the service, and
 * then visits the profile toggle, the listing's action sheet and the menu button in that order.
 * Each wait on asynchronous loading is an AppBackend.await poll of up to 20 000 ms.
 */
package com.garbenor.migraineapp.view.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import app.dialog.ActionSheetFragment;
import com.garbenor.migraineapp.R;
import com.garbenor.migraineapp.view.activity.ProfileActivity;
import com.garbenor.migraineapp.view.fragment.main.listing.ListingFragment;
import com.garbenor.migraineapp.view.wizard.activity.BaseWizardStepActivity;
import com.google.android.material.tabs.TabLayout;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import host.AppBackend;
import host.Views;

/**
 * A logged-in user lands on the main screen: its nav host starts on the home tab, and tapping
 * each item of the bottom navigation moves the nav host to that tab's destination. A patient the
 * server sent without hasMenstruation opens the profile, the Diary's health-event choices and the
 * wizard.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class MainScreenActivityTest {

    @Rule
    public final AppBackend.Session session = new AppBackend.Session();

    @Test
    public void bottomNavigationSwitchesTabs() {
        // The nanoTime suffix makes each run's e-mail new, so sign-up never repeats an address
        // used by an earlier run.
        AppBackend.INSTANCE.signUpAndLogIn("main-tabs-" + System.nanoTime() + "@example.com", "secret1");

        // setup() takes the activity through create, start and resume; idling the main looper then
        // runs work that was posted, such as the nav host's first navigation, before the
        // destination is read.
        MainScreenActivity activity = Robolectric.buildActivity(MainScreenActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // The nav host lives in the container with id navHostId; its one NavController is read
        // again after every tap in the loop below.
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.navHostId);
        NavController navController = host.getNavController();
        assertEquals(R.id.homeTab, navController.getCurrentDestination().getId());

        Menu menu = ((com.google.android.material.bottomnavigation.BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).getMenu();
        // Walking from the last index down to 0 ends on the first item; each pass taps the view
        // carrying the item's id and expects the destination id to equal that item id, so menu
        // item ids must match the nav graph's destination ids. The resource entry name is the
        // assertion message, so a failure names the tab.
        for (int i = menu.size() - 1; i >= 0; i--) {
            int itemId = menu.getItem(i).getItemId();
            Views.INSTANCE.tap(activity.findViewById(itemId));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(activity.getResources().getResourceEntryName(itemId), itemId, navController.getCurrentDestination().getId());
        }
        // Switching through every tab must not finish the activity.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aPatientWithoutHasMenstruationOpensTheProfileTheHealthEventChoicesAndTheWizard() throws Exception {
        // Signed up as the README does (no hasMenstruation in the patient), then logged in.
        String email = "no-menstruation-" + System.nanoTime() + "@example.com";
        // Writing the JSON by hand fixes exactly which patient fields the server receives:
        // firstName, email and gdprConsent.
        HttpURLConnection post = (HttpURLConnection) new URL(AppBackend.URL + "v36/patients").openConnection();
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = post.getOutputStream()) {
            out.write(("{\"email\":\"" + email + "\",\"password\":\"secret1\",\"patient\":{\"firstName\":\"Ann\",\"email\":\""
                    + email + "\",\"gdprConsent\":true}}").getBytes(StandardCharsets.UTF_8));
        }
        // getResponseCode sends the body and blocks for the reply; any status but 200 stops the
        // test before login.
        assertEquals(200, post.getResponseCode());
        AppBackend.INSTANCE.getService().login(email, "secret1");
        // Precondition for the rest: the profile read back holds null for hasMenstruation, not
        // false.
        assertNull(AppBackend.INSTANCE.getService().getUserProfile().getHasMenstruation());

        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        ImageView toggle = profile.findViewById(R.id.toggle_button_has_menstruation);
        // With the value null the toggle must be drawn from toggle_on; getCreatedFromResId reports
        // which resource built the drawable.
        assertEquals(R.drawable.toggle_on, shadowOf(toggle.getDrawable()).getCreatedFromResId());

        MainScreenActivity activity = Robolectric.buildActivity(MainScreenActivity.class).setup().get();
        Views.INSTANCE.tap(activity.findViewById(R.id.migraineTab));
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.navHostId);
        // The looper is not idled after the tap, so this polls until the nav host's primary
        // fragment is a ListingFragment with a view; requireView below would throw before that.
        assertTrue(AppBackend.INSTANCE.await(20_000L, () -> host.getChildFragmentManager().getPrimaryNavigationFragment() instanceof ListingFragment
                && host.getChildFragmentManager().getPrimaryNavigationFragment().getView() != null));
        Fragment listing = host.getChildFragmentManager().getPrimaryNavigationFragment();
        TabLayout tabs = listing.requireView().findViewById(R.id.tabs);
        // Taps the tab at index 3, the fourth, and then the sleep image in the listing's action
        // bar.
        Views.INSTANCE.tap(tabs.getTabAt(3).view);
        Views.INSTANCE.tap(listing.requireView().findViewById(R.id.im_actionbar_image_sleep));
        String period = activity.getString(R.string.periodLabel);
        // Passes once any ActionSheetFragment in the listing's child manager has a view whose
        // texts include the period label, even though the patient's hasMenstruation is null.
        assertTrue(AppBackend.INSTANCE.await(20_000L, () -> listing.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ActionSheetFragment && f.getView() != null)
                .anyMatch(f -> Views.INSTANCE.texts(f.getView()).contains(period))));

        Views.INSTANCE.tap(activity.findViewById(R.id.menu_button));
        // The start may be recorded on the application's shadow or on the activity's, so each poll
        // checks both. getNextStartedActivity removes what it returns, so an intent that is not a
        // wizard step is dropped and the next poll reads the following one.
        assertTrue(AppBackend.INSTANCE.await(20_000L, () -> {
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started == null) {
                started = shadowOf(activity).getNextStartedActivity();
            }
            return started != null && isWizardStep(started);
        }));
    }

    /**
     * Takes the class name from an explicit component, or resolves an implicit intent through the
     * package manager, and checks that the class extends BaseWizardStepActivity. A class that
     * cannot be loaded, or an intent that resolves to nothing and so causes a
     * NullPointerException, gives false.
     */
    private static boolean isWizardStep(Intent intent) {
        try {
            String name = intent.getComponent() != null ? intent.getComponent().getClassName()
                    : RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
            return BaseWizardStepActivity.class.isAssignableFrom(Class.forName(name).asSubclass(Activity.class));
        } catch (ReflectiveOperationException | NullPointerException e) {
            return false;
        }
    }
}
