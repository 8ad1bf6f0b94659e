package com.garbenor.migraineapp.view.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Menu;

import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.garbenor.migraineapp.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import host.AppBackend;

/**
 * A logged-in user lands on the main screen: its nav host starts on the home tab, and selecting
 * each item of the bottom navigation moves the nav host to that tab's destination.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class MainScreenActivityTest {

    @Rule
    public final AppBackend.Session session = new AppBackend.Session();

    @Test
    public void bottomNavigationSwitchesTabs() {
        AppBackend.INSTANCE.signUpAndLogIn("main-tabs-" + System.nanoTime() + "@example.com", "secret1");

        MainScreenActivity activity = Robolectric.buildActivity(MainScreenActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.navHostId);
        NavController navController = host.getNavController();
        assertEquals(R.id.homeTab, navController.getCurrentDestination().getId());

        BottomNavigationView bottomNavigation = activity.findViewById(R.id.bottom_navigation);
        Menu menu = bottomNavigation.getMenu();
        for (int i = menu.size() - 1; i >= 0; i--) {
            int itemId = menu.getItem(i).getItemId();
            bottomNavigation.setSelectedItemId(itemId);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(activity.getResources().getResourceEntryName(itemId), itemId, navController.getCurrentDestination().getId());
        }
        assertFalse(activity.isFinishing());
    }
}
