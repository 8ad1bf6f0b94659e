/*
 * A buddy list for the custom-buddies channel that keeps a local cache in CustomBuddyStore.
 * loadBuddies shows the cached buddies when there are any and falls back to the superclass load
 * when the cache is empty. A load that finishes while connected overwrites the cache.
 * Pull-to-refresh and regaining connectivity call the superclass load directly, skipping the
 * cache, while losing connectivity goes through the cache path.
 */
package app.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.listeners.BuddyLoadCallback;
import app.buddy.CustomBuddyStore;
import app.resources.R;

import com.garbenor.service.buddy.BuddyLists;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import services.migraine.buddy.GroupChannelType;

public class CustomBuddyListFragment extends BuddyListFragment {

    private String title;
    private String subtitle;

    @Override
    public void onRefreshRequested() {
        // Calls super directly, so a refresh always fetches instead of showing cached buddies.
        super.loadBuddies(null);
    }

    private static final String TAB_INDEX = "tabIndex";

    public static CustomBuddyListFragment newInstance() {
        CustomBuddyListFragment fragment = new CustomBuddyListFragment();
        // The bundle is sized for its single argument, the tab index 0.
        Bundle args = new Bundle(1);
        args.putInt(TAB_INDEX, 0);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onItemsLoaded(boolean connected, BuddyLists buddyLists) {
        // Results are cached only when connected, so a load made while offline never overwrites
        // the store.
        if (connected) {
            CustomBuddyStore.getInstance().saveBuddies(buddyLists.getBuddies());
        }
    }

    @Override
    protected String getAnalyticsTitle() {
        return title;
    }

    @Override
    protected GroupChannelType getChannelType() {
        return GroupChannelType.CUSTOM_BUDDIES;
    }

    @Override
    protected String getEmptyMessage() {
        return subtitle;
    }

    @Override
    protected void onConnectivityChanged(boolean connected) {
        if (connected) {
            super.loadBuddies(null);
        } else {
            // Offline, this goes through the override below, which shows cached buddies when the
            // store has any.
            loadBuddies(null);
        }
    }

    @Override
    protected void loadBuddies(BuddyLoadCallback callback) {
        List buddies = CustomBuddyStore.getInstance().getBuddies();
        if (buddies.isEmpty()) {
            super.loadBuddies(callback);
        } else {
            // Wraps the cached list in a BuddyLists and shows it without calling the superclass
            // load or any callback.
            BuddyLists lists = new BuddyLists();
            lists.setBuddies(buddies);

            showBuddies(lists);
        }
    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        // Read in onAttach, where a context is available for getString, so both strings are set
        // before the view is built.
        title = getString(R.string.custom_buddies);
        subtitle = getString(R.string.custom_buddies);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull @NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        binding.headerLayout.setVisibility(View.GONE);

        swipeRefresh.setOnRefreshListener(this::onRefreshRequested);
    }
}
