/*
 * Base screen for a pull-to-refresh list of chat buddies or channels. loadBuddies asks the
 * SendBird service for every group type; its callbacks either show an empty message or build
 * adapter items through showBuddies. Only the subclass's channel type decides which items are
 * built and whether the warning bar is updated. The swipe indicator is driven by a counter:
 * beginLoad raises it and finishLoad lowers it, and the spinner only stops when the counter
 * reaches zero. A connectivity receiver is registered in onResume and removed in onPause, so it
 * only reports changes while the fragment is resumed.
 */
package app.dialogs;

import app.ui.binding.RecyclerRefreshBinding;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garbenor.android.common.DeviceInfo;
import com.garbenor.migraineapp.controller.MainApplication;
import com.garbenor.migraineapp.util.AsapFont;
import com.garbenor.migraineapp.util.BuddyMenuHelper;
import com.garbenor.migraineapp.util.RemoteConfig;
import com.garbenor.migraineapp.view.model.BuddyItem;
import com.garbenor.service.buddy.CustomBuddyBotBuddy;
import com.garbenor.service.buddy.BuddyLists;
import com.garbenor.service.sendbird.SendBirdHelper;
import com.garbenor.service.sendbird.SendBirdServiceFactory;
import com.garbenor.service.sendbird.SendBirdTaskListener;
import com.sendbird.android.channel.GroupChannel;
import com.sendbird.android.channel.OpenChannel;

import java.util.ArrayList;
import java.util.List;

import app.base.BaseFragment;
import broadcast.BroadcastManagers;
import app.listeners.BuddyLoadCallback;
import app.ui2.BuddyListAdapter;

import services.migraine.buddy.GroupChannelType;

import app.resources.R;

public abstract class BuddyListFragment extends BaseFragment {

    private static final String TAG = "b9.d";

    // view refs
    protected TextView emptyText;
    protected RecyclerView recyclerView;
    protected SwipeRefreshLayout swipeRefresh;
    protected LinearLayout warningBar;

    // adapter
    public BuddyListAdapter adapter;
    // number of loads still running; the refresh indicator stays on while it is above zero
    private int pendingLoads;
    /**
     * Set while a request is in flight so that a second loadBuddies call is ignored. Every
     * callback path clears it again: failure, a detached fragment and showBuddies.
     */
    private boolean loading = false;

    /**
     * Set in onCreateView; the view fields below are taken from it.
     */
    protected RecyclerRefreshBinding binding;

    // Subclass implementations
    protected abstract GroupChannelType getChannelType();
    protected abstract String getEmptyMessage();
    protected abstract String getAnalyticsTitle();
    /**
     * Called with success false and a null BuddyLists on failure, so implementations must not
     * dereference the list in that case.
     */
    protected abstract void onItemsLoaded(boolean success, BuddyLists buddyLists);
    protected abstract void onConnectivityChanged(boolean isOnline);

    protected void hideEmptyMessage() {
        emptyText.setVisibility(View.GONE);
    }

    private void stopRefreshing() {
        swipeRefresh.setRefreshing(false);
    }

    private void startRefreshing() {
        swipeRefresh.setRefreshing(true);
    }

    /**
     * Clamps at zero so that extra calls do nothing harmful. For example, two beginLoad calls
     * followed by one finishLoad leave the counter at 1 and the spinner on; the second call brings
     * it to 0 and posts the stop.
     */
    protected void finishLoad() {
        pendingLoads--;
        if (pendingLoads <= 0) {
            pendingLoads = 0;
            swipeRefresh.post(this::stopRefreshing);
        }
    }

    /**
     * A premium buddy is kept only when the remote config says subscriptions are supported. Every
     * other buddy always becomes an item, in the service's order.
     */
    private List buildBuddyItems(BuddyLists buddyLists) {
        List items = new ArrayList();
        List<CustomBuddyBotBuddy> buddies = buddyLists.getBuddies();
        for (CustomBuddyBotBuddy buddy : buddies) {
            if (buddy.isPremium()) {
                boolean premiumSubs = RemoteConfig.supportSubscription();
                if (!premiumSubs) {
                    continue;
                }
            }

            items.add(new BuddyItem(buddy));
        }
        return items;
    }

    /**
     * Pending requests come first, then group channels, and this order sets the rows in the list.
     */
    private List buildChannelItems(BuddyLists buddyLists) {
        List items = new ArrayList();
        List<OpenChannel> requests = buddyLists.getRequests();
        for (OpenChannel channel : requests) {
            items.add(new BuddyItem(channel));
        }

        List<GroupChannel> groups = buddyLists.getGroups();
        for (GroupChannel group : groups) {
            items.add(new BuddyItem(group));
        }
        return items;
    }

    /**
     * Always requests GroupChannelType.ALL. The split by channel type happens later, in
     * showBuddies, not in the request.
     */
    protected void loadBuddies(BuddyLoadCallback cb) {
        if (loading) return;
        // The counter rises before loading is set, so the spinner starts even when several
        // subclasses' loads overlap.
        beginLoad();
        loading = true;
        BuddyMenuHelper.dismissPopupMenu();
        SendBirdServiceFactory.getSendBirdService().findBuddiesGroups(GroupChannelType.ALL, new SendBirdTaskListener() {

            @Override
            public void onFailure(Exception e) {
                loading = false;
                finishLoad();
                showEmptyMessage();
                onItemsLoaded(false, null);
                MainApplication.reportException(TAG, e);
                if (cb != null) {
                    cb.onFailure();
                }
            }

            @Override
            public void onSuccess(Object o) {
                // When the fragment is no longer shown, the result is dropped and the callback is
                // not called. The flag and counter are still reset so that a later load can run
                // and the spinner can stop.
                if (!isVisible() || !isAdded()) {
                    loading = false;
                    finishLoad();
                    return;
                }
                hideEmptyMessage();
                showBuddies((BuddyLists) o);
                if (cb != null) {
                    cb.onLoaded();
                }
            }
        });
    }

    /**
     * Also callable directly with cached lists. It always ends with finishLoad, so without a
     * matching beginLoad the counter simply stays clamped at 0.
     */
    protected void showBuddies(BuddyLists buddyLists) {
        List items = (getChannelType() == GroupChannelType.CUSTOM_BUDDIES)
                ? buildBuddyItems(buddyLists)
                : buildChannelItems(buddyLists);
        // Replaces the adapter's whole content rather than merging it, then notifies, so
        // duplicates from earlier loads never build up.
        adapter.clearItems();
        adapter.appendItems(items);
        adapter.notifyDataSetChanged();
        onItemsLoaded(true, buddyLists);
        adapter.refreshEmptyState();
        if (getChannelType() != GroupChannelType.CUSTOM_BUDDIES) {
            // True only when both lists are empty. For example, 0 requests and 0 groups gives
            // true, and 1 request with 0 groups gives false.
            boolean showWarning = (buddyLists.getRequests().size() == 0 && buddyLists.getGroups().size() == 0);
            SendBirdHelper.getInstance().updateWaringBar(warningBar, showWarning);
        }
        loading = false;
        finishLoad();
    }

    protected void showEmptyMessage() {
        emptyText.setText(getEmptyMessage());
        emptyText.setVisibility(View.VISIBLE);
    }

    protected void beginLoad() {
        // Posted to the refresh view so that the indicator change runs on its message queue even
        // if called before layout.
        pendingLoads++;
        swipeRefresh.post(this::startRefreshing);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        binding = RecyclerRefreshBinding.inflate(inflater, container, false);
        this.warningBar = binding.headerBinding.warningBar;
        this.recyclerView = binding.recyclerView;
        this.swipeRefresh = binding.refreshLayout;
        // emptyText is the binding's second label view.
        this.emptyText = binding.labelTwo;
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the recycler reference is cleared here; the other view fields keep pointing at the
        // old views until the next onCreateView.
        recyclerView = null;
    }

    @Override
    public void onReset() { }

    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores the intent's contents and asks DeviceInfo for the current state. The
            // subclass hook runs before the warning bar update in both branches.
            if (DeviceInfo.getDeviceInfoFetcher(MainApplication.getContext()).isOnline()) {
                onConnectivityChanged(true);
                SendBirdHelper.getInstance().updateWaringBar(warningBar, true);
            } else {
                onConnectivityChanged(false);
                SendBirdHelper.getInstance().updateWaringBar(warningBar);
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onResume, so the receiver is only registered while the fragment is resumed.
        BroadcastManagers.getGlobalBroadcastManager().unregisterReceiver(getContext(), connectivityReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        BroadcastManagers.getGlobalBroadcastManager().registerReceiver(getContext(), connectivityReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"), 2);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        emptyText.setTypeface(AsapFont.BOLD.getTypeFace());
        // A new adapter is built on every view creation, replacing the public field, with the
        // subclass's analytics title as its section title.
        adapter = new BuddyListAdapter(getActivity(), recyclerView);
        adapter.setSectionTitle(getAnalyticsTitle());
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        swipeRefresh.setProgressBackgroundColorSchemeResource(R.color.swipeBackground);
        swipeRefresh.setColorSchemeResources(R.color.swipeColorPrimary, R.color.swipeColorSecondary);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                // pull-to-refresh only while the list is scrolled to the top
                swipeRefresh.setEnabled(firstVisibleItem == 0);
            }
        });

        // Reset on every view creation, so a load counted against an earlier view does not keep
        // the new spinner running.
        pendingLoads = 0;
    }
}
