/*
 * Builds the home screen's side drawer: menu entries that each log an analytics event and then
 * open a screen, link, email or dialog, plus a profile photo the user can pick, crop and upload.
 * The host activity captured in onAttach is shared state, and most entry points return early while
 * it is null. The host must call setupDrawer to supply the DrawerLayout and toolbar; until then
 * closeDrawer does nothing. Photo picking returns through onActivityResult twice: the picked file
 * goes to cropping, and the crop is shown locally and uploaded in the background.
 */
package com.garbenor.migraineapp.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.engine.h_2;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.garbenor.migraineapp.R;
import com.garbenor.migraineapp.controller.MainApplication;
import com.garbenor.migraineapp.tracking.AnalyticsTracker;
import com.garbenor.migraineapp.util.DialogUtils;
import com.garbenor.migraineapp.util.EmailHelper;
import com.garbenor.migraineapp.util.MigrainesExportHelper;
import com.garbenor.migraineapp.util.FeatureFlags;
import com.garbenor.migraineapp.util.ImageCropper;
import com.garbenor.migraineapp.util.ImageLoader;
import com.garbenor.migraineapp.util.IntentNavigator;
import com.garbenor.migraineapp.util.AppRatingHelper;
import com.garbenor.migraineapp.util.AuthHelper;
import com.garbenor.migraineapp.util.NavigationUtils;
import com.garbenor.migraineapp.util.PermissionHelper;
import com.garbenor.migraineapp.view.activity.BaseActivity;
import com.garbenor.migraineapp.view.activity.HealthHistoryActivity;
import com.garbenor.migraineapp.view.activity.ProfileActivity;
import com.garbenor.migraineapp.view.activity.SettingsActivity;
import com.garbenor.migraineapp.view.adapter.DrawerItemAdapter;
import com.garbenor.migraineapp.view.model.DrawerItem;
import com.garbenor.migraineapp.view.util.ServiceAsyncTask;
import com.garbenor.service.buddy.BuddyExecutors;
import com.garbenor.service.buddy.BuddyServiceFactory;
import com.garbenor.service.inapppurchase.InAppPurchaseManager;
import com.garbenor.service.migraine.MigraineServiceFactory;
import com.yalantis.ucrop.UCrop;

import common.ui.widget.dialog.listener.YesNoDialogListener;

import utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pl.aprilapps.easyphotopicker.EasyImage;

public class HomeNavigationDrawerFragment extends Fragment {
    /**
     * Log tag passed to MainApplication.logException when the image picker reports an error.
     */
    private static final String TAG = HomeNavigationDrawerFragment.class.getName();

    /**
     * Set only in onAttach, and only when the host is a BaseActivity; otherwise it stays null,
     * which is why openLink, sendContactEmail, setupDrawer, buildDrawerItems and openAppRating
     * check it first.
     */
    private BaseActivity activity;
    /**
     * Assigned by setupDrawer together with drawerView; closeDrawer uses both and skips its work
     * while this is still null.
     */
    private DrawerLayout drawerLayout;
    private View drawerView;

    /**
     * Created in setupDrawer; it receives every drawer callback forwarded by the listener
     * registered there, plus configuration changes from onConfigurationChanged.
     */
    private ActionBarDrawerToggle drawerToggle;


    /**
     * Subscribers see the manage-subscription dialog, and everyone else is sent to the
     * subscription URL from resources; the analytics event name records which branch ran. Neither
     * branch closes the drawer.
     */
    private void onSubscriptionItemClick(DrawerItem item) {
        if (InAppPurchaseManager.getInstance().isSubscribed()) {
            AnalyticsTracker.trackEvent(activity, "navigation-drawer-click-subscription-SUBSCRIBER");
            showManageSubscriptionDialog();
        } else {
            AnalyticsTracker.trackEvent(activity, "navigation-drawer-click-subscription-NONSUBSCRIBER");
            IntentNavigator.openUrl(activity, Uri.parse(getString(R.string.subscription_left_menu_url)), "", "", false);
        }
    }

    /**
     * Like the other item handlers, it logs its own event name before acting and closes the drawer
     * afterwards so the new screen or app is not covered by it.
     */
    private void onExportClick(DrawerItem item) {
        AnalyticsTracker.trackEvent(activity, "navigation-drawer-click-export");
        MigrainesExportHelper.showExportMail(activity);
        closeDrawer();
    }

    /**
     * Sending the email goes through sendContactEmail, which does nothing if the activity is not
     * attached, but the drawer is still closed.
     */
    private void onContactClick(DrawerItem item) {
        AnalyticsTracker.trackEvent(activity, "navigation-drawer-issues-email-opened");
        sendContactEmail();
        closeDrawer();
    }

    /**
     * The link comes from a string resource and goes through openLink, so a detached fragment
     * skips opening it.
     */
    private void onCareerClick(DrawerItem item) {
        AnalyticsTracker.trackEvent(activity, "navigation-drawer-click-career");
        openLink(activity.getString(R.string.setting_career_link));
        closeDrawer();
    }

    private void onSuggestImprovementsClick(DrawerItem item) {
        AnalyticsTracker.trackEvent(activity, "navigation-drawer-click-suggest-improvements");
        openLink(activity.getString(R.string.suggest_improvements_url));
        closeDrawer();
    }

    /**
     * The rating prompt is delegated to openAppRating, which returns early without an attached
     * activity.
     */
    private void onRateClick(DrawerItem item) {
        AnalyticsTracker.trackEvent(activity, "navigation-drawer-click-encourage-us");
        openAppRating();
        closeDrawer();
    }

    /**
     * Launches through BaseActivity.launchActivity rather than startActivity, so the host activity
     * controls how the screen is opened.
     */
    private void onSettingsClick(DrawerItem item) {
        AnalyticsTracker.trackEvent(activity, "navigation-drawer-click-settings");
        activity.launchActivity(SettingsActivity.createIntent(activity));
        closeDrawer();
    }

    private void onProfileClick(DrawerItem item) {
        AnalyticsTracker.trackEvent(activity, "navigation-drawer-click-profile");
        activity.launchActivity(ProfileActivity.createIntent(activity));
        closeDrawer();
    }

    /**
     * The analytics event uses the application context, so it is logged even if the host activity
     * is not a BaseActivity.
     */
    private void openImageChooser() {
        AnalyticsTracker.trackEvent(MainApplication.getAppContext(), "navigation-drawer-click-camera");
        // When the image permissions are missing, this call only requests them and does not go on
        // to the chooser; the chooser is reached on a later call once the permissions are held.
        // Its result comes back through the second branch of onActivityResult.
        if (!PermissionHelper.hasImagePermissions(getActivity())) {
            PermissionHelper.requestImagePermissions(getActivity());
        } else {
            EasyImage.n(this, getString(R.string.buddy_profile_image_choose_text), 0);
        }
    }

    private void syncToggleState() {
        drawerToggle.g();
    }

    /**
     * Delegates the whole sign-out to AuthHelper with the host activity; the drawer is not closed
     * here.
     */
    private void logout() {
        AuthHelper.logout(activity, true);
    }

    /**
     * Shared by the career, suggest-improvements, store and adverse-event items; it ignores the
     * call when no activity is attached and otherwise parses the string as a Uri for
     * IntentNavigator.
     */
    private void openLink(String link) {
        if (activity == null) {
            return;
        }

        IntentNavigator.openUrl(activity, Uri.parse(link), null, null, true);
    }

    /**
     * Only the confirm action does anything: it logs an event and opens the manage-subscription
     * URL from resources with a plain ACTION_VIEW intent, bypassing IntentNavigator. Cancelling
     * leaves everything as it was.
     */
    private void showManageSubscriptionDialog() {
        DialogUtils.showConfirmationDialog(
                activity,
                getString(R.string.subscription_menu_option_text),
                getString(R.string.text_not_now),
                getString(R.string.manage_subscription_dialog_button_text),
                getString(R.string.manage_subscription_dialog_message),
                true,
                new YesNoDialogListener() {

                    @Override
                    public void onConfirm() {
                        AnalyticsTracker.trackEvent(HomeNavigationDrawerFragment.this.activity, "manage-subscription-dialog-cta-click");
                        final Intent intent = new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(HomeNavigationDrawerFragment.this.getString(R.string.manage_subscription_button_cta_url)));
                        HomeNavigationDrawerFragment.this.startActivity(intent);
                    }

                    @Override
                    public void onCancel() {
                        // do nothing
                    }
                });
    }

    /**
     * The order of additions is the order shown in the drawer. Eight entries are always present
     * and four depend on flags, so the list holds between 8 and 12 items; for example, with only
     * the subscription flag on it starts with subscription, then export and contact. Without an
     * attached activity it returns an empty list, so the adapter shows no entries.
     */
    private List<DrawerItem> buildDrawerItems() {
        final List<DrawerItem> drawerItemList = new ArrayList<>();
        if (activity == null) {
            return drawerItemList;
        }
        if (FeatureFlags.isSubscriptionEnabled()) {
            DrawerItem un = new DrawerItem(
                    getString(R.string.subscription_menu_option_text),
                    R.drawable.ic_premium_menu,
                    item -> onSubscriptionItemClick(item));
            // Only the subscription entry gets its own text color resource; the other entries keep
            // the adapter's default.
            un.setTextColor(R.drawable.color_menu_subscription_option);
            drawerItemList.add( un);
        }
        drawerItemList.add(new DrawerItem(
                activity.getString(R.string.text_setting_export),
                R.drawable.bg_drawer_export,
                item -> onExportClick(item)));

        drawerItemList.add(new DrawerItem(
                activity.getString(R.string.text_setting_contact),
                R.drawable.bg_drawer_contact_us,
                item -> onContactClick(item)));

        if (FeatureFlags.isCareerEnabled()) {
            // toUpperCase() without an argument uses the device's default locale, so this label's
            // casing follows the user's language settings.
            drawerItemList.add(new DrawerItem(
                    activity.getString(R.string.text_setting_career).toUpperCase(),
                    R.drawable.bg_drawer_career,
                    item -> onCareerClick(item)));
        }

        if (FeatureFlags.isSuggestImprovementsEnabled()) {
            drawerItemList.add(new DrawerItem(
                    activity.getString(R.string.text_setting_suggest),
                    R.drawable.bg_drawer_suggest,
                    item -> onSuggestImprovementsClick(item)));
        }

        drawerItemList.add(new DrawerItem(
                activity.getString(R.string.text_setting_rate),
                R.drawable.bg_drawer_rating,
                item -> onRateClick(item)));

        drawerItemList.add( new DrawerItem(
                activity.getString(R.string.text_setting_settings),
                R.drawable.bg_drawer_settings,
                item -> onSettingsClick(item)));

        drawerItemList.add(new DrawerItem(
                activity.getString(R.string.text_setting_profile),
                R.drawable.bg_drawer_profile,
                item -> onProfileClick(item)));

        drawerItemList.add(new DrawerItem(
                activity.getString(R.string.text_setting_health_history),
                R.drawable.bg_drawer_health_history,
                item -> onHealthHistoryClick(item)));

        // Unlike the FeatureFlags checks above, this one depends on the activity passed in.
        if (NavigationUtils.isMigraineStoreEnabled(activity)) {
            drawerItemList.add(new DrawerItem(
                    activity.getString(R.string.text_setting_migraine_store),
                    R.drawable.bg_drawer_migraine_store,
                    item -> onMigraineStoreClick(item)));
        }

        drawerItemList.add(new DrawerItem(
                activity.getString(R.string.text_setting_adverse_event),
                R.drawable.bg_drawer_adverse_event,
                item -> onAdverseEventClick(item)));

        drawerItemList.add(new DrawerItem(
                activity.getString(R.string.text_setting_logout),
                R.drawable.bd_drawer_logout,
                item -> onLogoutItemClick(item)));
        return drawerItemList;
    }

    private void onHealthHistoryClick(DrawerItem item) {
        AnalyticsTracker.trackEvent(activity, "navigation-drawer-click-health-history");
        activity.launchActivity(HealthHistoryActivity.newIntent(activity));
        closeDrawer();
    }

    private void onMigraineStoreClick(DrawerItem item) {
        AnalyticsTracker.trackEvent(activity, "navigation-drawer-click-migraine-store");
        openLink(activity.getString(R.string.migraine_store_link));
        closeDrawer();
    }

    private void onAdverseEventClick(DrawerItem item) {
        AnalyticsTracker.trackEvent(activity, "navigation-drawer-click-adverse-event");
        openLink(activity.getString(R.string.aerp_url));
        closeDrawer();
    }

    /**
     * Logout does not close the drawer, since AuthHelper takes over navigation from here.
     */
    private void onLogoutItemClick(DrawerItem item) {
        AnalyticsTracker.trackEvent(activity, "navigation-drawer-click-logout");
        logout();
    }

    /**
     * The subject format string receives the app version. The body format string receives five
     * values in this exact order: device brand, model, Android release, support info and app
     * version. Changing either resource means keeping its placeholders in that order.
     */
    protected void sendContactEmail() {
        if (activity == null) {
            return;
        }

        EmailHelper.sendEmail(
                activity,
                String.format(
                        activity.getString(R.string.text_contact_us_email_subject), MainApplication.getAppVersion()),
                String.format(
                        activity.getString(R.string.text_contact_us_email_body),
                        Build.BRAND,
                        Build.MODEL,
                        Build.VERSION.RELEASE,
                        EmailHelper.getSupportInfo(),
                        MainApplication.getAppVersion()));
    }

    /**
     * Must be called by the host after onAttach, or it returns without doing anything. fragmentId
     * is the id of the view that holds this fragment in the activity layout; closeDrawer later
     * closes that view. The scrim is transparent, so the content behind an open drawer is not
     * dimmed.
     */
    public void setupDrawer(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        if (activity == null) {
            return;
        }
        drawerLayout.setScrimColor(Color.TRANSPARENT);
        drawerView = activity.findViewById(fragmentId);
        this.drawerLayout = drawerLayout;

        this.drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        // The two string resources are the toggle's accessibility descriptions for opening and
        // closing the drawer.
        drawerToggle =
                new ActionBarDrawerToggle(
                        activity,
                        this.drawerLayout,
                        toolbar,
                        R.string.text_yes,
                        R.string.text_no);
        this.drawerToggle.e(true);

        // Queued on the drawer layout's message queue instead of running inline, so it runs on the
        // UI thread after the current setup work has finished.
        this.drawerLayout.post(
                () ->
                        syncToggleState());
        // The toggle is not registered as a listener itself, so this listener must forward all
        // four callbacks to keep its indicator in step with the drawer; opening and closing are
        // also logged.
        this.drawerLayout.addDrawerListener(
                new DrawerLayout.DrawerListener() {

                    @Override
                    public void onDrawerClosed(View drawerView) {
                        AnalyticsTracker.trackEvent(activity, "navigation-drawer-closed");
                        drawerToggle.onDrawerClosed(drawerView);
                    }

                    @Override
                    public void onDrawerOpened(View drawerView) {
                        AnalyticsTracker.trackEvent(activity, "navigation-drawer-opened");
                        drawerToggle.onDrawerOpened(drawerView);
                    }

                    @Override
                    public void onDrawerSlide(View drawerView, float slideOffset) {
                        drawerToggle.onDrawerSlide(drawerView, slideOffset);
                    }

                    @Override
                    public void onDrawerStateChanged(int newState) {
                        drawerToggle.onDrawerStateChanged(newState);
                    }
                });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Lets this fragment take part in the host's options menu callbacks.
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * Handles two kinds of result. A crop result is uploaded and previewed. Any other result goes
     * to EasyImage as a possible picker result, and a picked file is sent on to cropping.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == UCrop.REQUEST_CROP && resultCode == Activity.RESULT_OK) {
            final Uri resultUri = UCrop.getOutput(data);

            // Captured before the async work starts so that the preview listener below can set the
            // cropped bitmap on it directly.
            final ImageView profileImageView =
                    (ImageView) getView().findViewById(R.id.profile_image_view);
            // The crop output is read as a local file; the same file is uploaded and used for the
            // immediate preview.
            final File file = new File(resultUri.getPath());

            // Checked before starting the upload because the service task and the toast on failure
            // both need the host activity.
            if (this.activity == null) {
                return;
            }

            // The upload runs on BuddyExecutors.SERVICE_EXECUTOR with the current user id and
            // returns the stored photo URL, which may be empty on failure.
            new ServiceAsyncTask<Void, String>(activity) {

                @Override
                protected String doInBackground2(Void... voids) {
                    return BuddyServiceFactory.getBuddyService()
                            .uploadProfileImage(MigraineServiceFactory.getMigraineService().getUserId(), file);
                }

                @Override
                protected void onSuccess(String photoUrl) {
                    // The cropped temp file is deleted on success here and on error below, so each
                    // crop leaves no file behind whatever the outcome.
                    file.delete();
                    // An empty URL, or a fragment that has lost its activity meanwhile, shows the
                    // upload error toast through the activity field, which this class never
                    // clears, and the remote image is not loaded.
                    if (StringUtils.isNullOrEmpty(photoUrl)
                            || HomeNavigationDrawerFragment.this.getActivity() == null) {
                        Toast.makeText(
                                HomeNavigationDrawerFragment.this.activity,
                                HomeNavigationDrawerFragment.this.activity.getString(R.string.text_upload_profile_image_error),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Loads the URL returned by the server through ImageLoader, using the same
                    // transformation arguments as the local preview below.
                    ImageLoader.with(HomeNavigationDrawerFragment.this)
                            .K(photoUrl)
                            .o1(
                                    NavigationUtils.imageTransformation(getContext(), 100)
                            )
                            .P0();
                }

                @Override
                public void onError(Exception exception) {
                    super.onError(exception);
                    file.delete();
                }
            }.executeOnExecutor(BuddyExecutors.SERVICE_EXECUTOR);

            // Started right after the upload task without waiting for it, so the user sees the
            // cropped image at once. The listener puts the bitmap on profileImageView and returns
            // false, which lets Glide go on with its normal handling; a failed load also returns
            // false and changes nothing.
            ImageLoader.with(HomeNavigationDrawerFragment.this)
                    .j().I0(file)
                    .l0(true)
                    .i(h_2.a)
                    .o1(
                            NavigationUtils.imageTransformation(getContext(), 100))
                    .H0(
                            new RequestListener<Bitmap>() {
                                @Override
                                public boolean onLoadFailed(
                                        GlideException e,
                                        Object model,
                                        Target<Bitmap> target,
                                        boolean isFirstResource) {
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(
                                        Bitmap resource,
                                        Object model,
                                        Target<Bitmap> target,
                                        DataSource dataSource,
                                        boolean isFirstResource) {
                                    profileImageView.setImageBitmap(resource);
                                    return false;
                                }
                            })
                    .a1()
                    .V0();
        } else {
            // Any result other than a successful crop, including a cancelled crop, is passed to
            // EasyImage together with the callbacks below.
            EasyImage.g(
                    requestCode,
                    resultCode,
                    data,
                    activity,
                    new EasyImage.a_2() {
                        @Override
                        public void b(
                                List<File> imageFiles,
                                EasyImage.ImageSource source,
                                int type) {
                            // With an empty list nothing happens. Only the first file is used: it
                            // is cropped into ImageCropper's output Uri with this fragment passed
                            // as the receiver, and the first branch above handles a result
                            // carrying UCrop.REQUEST_CROP.
                            if (imageFiles.size() > 0) {
                                ImageCropper.startCrop(
                                        Uri.fromFile(imageFiles.get(0)),
                                        ImageCropper.getOutputUri(),
                                        HomeNavigationDrawerFragment.this.activity,
                                        HomeNavigationDrawerFragment.this);
                            }
                        }

                        @Override
                        public void a(
                                Exception e,
                                EasyImage.ImageSource source,
                                int type) {
                            // Picker errors are only logged under TAG; the user gets no message.
                            MainApplication.logException(TAG, e);
                        }

                        @Override
                        public void c(EasyImage.ImageSource source, int type) {
                            // do nothing
                        }
                    });
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof BaseActivity) {
            this.activity = (BaseActivity) context;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view =
                inflater.inflate(R.layout.fragment_home_navigation_drawer, container, false);
        final RecyclerView recyclerView =
                (RecyclerView) view.findViewById(R.id.recycler_view_setting);
        // onAttach runs before this, so the activity field is already set when the host is a
        // BaseActivity.
        final List<DrawerItem> drawerItemList = buildDrawerItems();
        final DrawerItemAdapter profileAdapter = new DrawerItemAdapter(activity);
        profileAdapter.setItems(drawerItemList);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(profileAdapter);

        profileAdapter.setOnCameraClickListener(() -> {
            openImageChooser();
        });

        TextView versionTextView = (TextView) view.findViewById(R.id.lblVersion);
        NavigationUtils.showAppVersion(versionTextView);

        // Without an activity the menu is already empty, and the profile image fetch is skipped
        // because the service task needs the activity.
        if (activity == null) {
            return view;
        }
        // Looks up the buddy record for the current user on the service executor and returns its
        // profile_url value, or null when the record or the key is missing.
        new ServiceAsyncTask<Void, String>(activity) {
            @Override
            protected String doInBackground2(Void... objects) {
                Map buddyInfo = BuddyServiceFactory.getBuddyService()
                        .getBuddyInfo(MigraineServiceFactory.getMigraineService().getUserId());

                if (buddyInfo != null && buddyInfo.get("profile_url") != null) {
                    return (String) buddyInfo.get("profile_url");
                }
                return null;
            }

            @Override
            protected void onSuccess(String profileUrl) {
                // The fragment may have been removed while the request ran, so nothing is loaded
                // unless it is still added and has an activity.
                if (!HomeNavigationDrawerFragment.this.isAdded() || HomeNavigationDrawerFragment.this.activity == null) {
                    return;
                }
                ImageLoader.with(HomeNavigationDrawerFragment.this)
                        .K(profileUrl)
                        .o1(
                                NavigationUtils.imageTransformation(getContext(), 100))
                        .a1()
                        .H0(
                                new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(
                                            GlideException e,
                                            Object model,
                                            Target<Drawable> target,
                                            boolean isFirstResource) {
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(
                                            Drawable resource,
                                            Object model,
                                            Target<Drawable> target,
                                            DataSource dataSource,
                                            boolean isFirstResource) {

                                        // The loaded image goes to the adapter, which holds the
                                        // image view, through runOnUiThread so the adapter is only
                                        // touched on the UI thread. Returning false lets Glide
                                        // continue its own handling.
                                        HomeNavigationDrawerFragment.this.activity.runOnUiThread(() -> profileAdapter.setProfileImage(resource));

                                        return false;
                                    }
                                })
                        .V0();
            }
        }.executeOnExecutor(BuddyExecutors.SERVICE_EXECUTOR);
        return view;
    }

    /**
     * Does nothing before setupDrawer has run; afterwards it closes the view looked up by
     * fragmentId there.
     */
    public void closeDrawer() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(drawerView);
        }
    }

    /**
     * Returns early without an attached activity; otherwise the rating prompt is left entirely to
     * AppRatingHelper.
     */
    protected void openAppRating() {
        if (activity == null) {
            return;
        }

        AppRatingHelper.showRatingPrompt(activity);
    }
}
