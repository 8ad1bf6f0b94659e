/*
 * Shows the user's buddy chat channels, keeps them current from Sendbird channel events, and
 * offers a region chat banner that joins a location-based open channel. Loads run through
 * startLoading, either directly or via refreshDelayed, which waits half a second, connects the
 * Sendbird user and then calls startLoading whatever the connect result. A pending target from the
 * arguments (a ChatTabDTO, a channel URL or a buddy id) is consumed by the load callback built in
 * onResume. Each list change under the adapter lock is followed by a fresh unread count pushed to
 * the hosting activity, which must implement UnreadCountListener.
 */
package app.dialogs;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.garbenor.android.common.DeviceInfo;
import com.garbenor.android.common.PreferenceUtils;
import com.garbenor.android.common.analytics.AnalyticsTrackingType;
import com.garbenor.migraineapp.controller.MainApplication;
import com.garbenor.migraineapp.util.BuddyMenuHelper;
import com.garbenor.migraineapp.util.DialogUtils;
import com.garbenor.migraineapp.util.LocationPermissions;
import com.garbenor.migraineapp.util.SendBirdBranchIODialogUtil;
import com.garbenor.migraineapp.util.UiUtils;
import com.garbenor.migraineapp.view.activity.ProfileActivity;
import com.garbenor.migraineapp.view.activity.parcels.ChatTabDTO;
import com.garbenor.migraineapp.view.model.BuddyItem;
import com.garbenor.migraineapp.view.util.ProgressDialogTask;
import com.garbenor.service.buddy.BuddyLists;
import com.garbenor.service.buddy.BuddyService;
import com.garbenor.service.buddy.BuddyServiceProvider;
import com.garbenor.service.geolocation.dao.LocationSource;
import com.garbenor.service.sendbird.SendBirdHelper;
import com.garbenor.service.sendbird.SendBirdServiceFactory;
import com.garbenor.service.sendbird.SendBirdTaskListener;
import com.sendbird.android.SendbirdChat;
import com.sendbird.android.channel.BaseChannel;
import com.sendbird.android.channel.ChannelType;
import com.sendbird.android.channel.GroupChannel;
import com.sendbird.android.handler.GroupChannelHandler;
import com.sendbird.android.message.BaseMessage;
import com.sendbird.android.user.User;

import app.dialog.ActionDialogFragment;

import java.util.Map;

import services.common.Coordinate;
import services.common.Tuple;
import services.migraine.buddy.GroupChannelType;

import app.resources.R;

import app.listeners.BuddyLoadCallback;
import app.listener.PermissionDialogCallback;

import analytics.Analytics;
import analytics.EventKeys;
import toast.ToastUtils;
import broadcast.BroadcastManagers;
import utils.StringUtils;
import di.DependencyInjection;

public class BuddiesListFragment extends BuddyListFragment implements TextView.OnEditorActionListener {
    private static final String TAG = "b9.z";
    /**
     * Matched in onRequestPermissionsResult to tell the location request made from
     * checkLocationPermission apart from any other permission result.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;

    private String channelUrl;
    private Long buddyId;

    /**
     * Builds the arguments read back in onViewCreated. A channel URL takes precedence, so passing
     * both stores only the URL; passing neither gives an empty bundle, whose buddy id later reads
     * back as null through the -1 default.
     */
    public static Bundle createArgs(String channelUrl, Long buddyId) {
        Bundle args = new Bundle();
        if (channelUrl != null) {
            args.putString("channelUrl", channelUrl);
        } else if (buddyId != null) {
            args.putLong("buddiId", buddyId);
        }
        return args;
    }

    /**
     * Indicates which chat to open once the buddies are loaded.
     */
    private ChatTabDTO chatTab;
    /**
     * Set by onReset and never reset to false in this class, so from then on every load from
     * resume, swipe refresh or reconnect goes through refreshDelayed and reconnects Sendbird
     * first.
     */
    private boolean refreshPending;

    private final LocationSource locationDao;
    /**
     * Both strings are resolved in onAttach because getString needs an attached context;
     * emptyTitle also serves as the analytics title.
     */
    private String emptyTitle;
    private String emptyHint;

    /**
     * The hosting activity, cast in onAttach; after each adapter change it receives the recounted
     * unread total.
     */
    private BuddiesListFragment.UnreadCountListener unreadListener;

    /**
     * Registered in onResume and unregistered in onPause, so delete broadcasts sent while paused
     * never reach the adapter. Intents without extras are ignored, and the item to remove is read
     * from the buddy_item extra.
     */
    private final BroadcastReceiver deleteBuddyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getExtras() == null)
                return;
            BuddyItem buddyItem = (BuddyItem) intent.getExtras().get("buddy_item");
            adapter.removeItem(buddyItem);
        }
    };


    /**
     * The region chat banner, taken from the binding in onViewCreated; its visibility is only
     * changed in updateRegionChatVisibility.
     */
    View regionChatView;


    /**
     * The location source is resolved once here, so fetchNearbyBuddies can read it later without
     * looking it up again.
     */
    public BuddiesListFragment() {
        locationDao = DependencyInjection.get(LocationSource.class);
    }

    /**
     * Marks refreshes as pending so later loads reconnect first, and schedules one delayed reload
     * that carries no pending-chat callback.
     */
    @Override
    public void onReset() {
        refreshPending = true;
        refreshDelayed(null);
    }

    /**
     * After a successful load the banner is rechecked against the list and the unread count is
     * pushed; a failed load forces the banner hidden and leaves the count untouched.
     */
    @Override
    protected void onItemsLoaded(boolean loaded, BuddyLists lists) {
        if (loaded) {
            updateRegionChatVisibility(false);
            unreadListener.onUnreadCountChanged(adapter.countUnread());
        } else {
            updateRegionChatVisibility(true);
        }
    }

    @Override
    protected GroupChannelType getChannelType() {
        return GroupChannelType.SB_GROUPCHANNELS;
    }

    @Override
    protected String getAnalyticsTitle() {
        return emptyTitle;
    }

    @Override
    protected String getEmptyMessage() {
        return emptyHint;
    }

    /**
     * Coming online reloads, delayed when a refresh is pending, and hides the offline layout;
     * going offline shows it, hides the banner and disables swipe refresh. The null callback means
     * pending chat targets are not opened by this reload.
     */
    @Override
    public void onConnectivityChanged(boolean isOnline) {
        if (isOnline) {
            if (refreshPending) refreshDelayed(null);
            else startLoading(null);
            setLoadingState(true);
        } else {
            setLoadingState(false);
        }
    }

    /**
     * A host that does not implement UnreadCountListener fails here with a clearer
     * ClassCastException message instead of at the first unread update.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.emptyTitle = getString(R.string.buddies_empty_title);
        this.emptyHint = getString(R.string.buddies_empty_hint);

        try {
            unreadListener = (BuddiesListFragment.UnreadCountListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context + " must implement OnUnreadMessagesCountChangedListener");
        }
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        view.getId();
        return false;
    }

    /**
     * Undoes onResume: the delete receiver and the Sendbird channel handler are dropped so no list
     * updates arrive while paused, and any open buddy popup menu is closed.
     */
    @Override
    public void onPause() {
        super.onPause();
        BroadcastManagers.getLocalBroadcastManager().unregisterReceiver(getContext(), deleteBuddyReceiver);
        BuddyMenuHelper.dismissPopupMenu();

        // A visible warning bar is animated back to translationY 0 and set GONE only when that
        // animation ends.
        if (warningBar.getVisibility() == View.VISIBLE) {
            warningBar.animate()
                    .translationY(0)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            warningBar.setVisibility(View.GONE);
                        }
                    });
        }

        unregisterChannelHandler();
    }

    /**
     * Joins the region chat only when this fragment's own request code comes back and location
     * permission is now granted; a denial leaves everything as it was.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE && LocationPermissions.isLocationPermissionGranted(getActivity())) {
            fetchNearbyBuddies();
        }
    }

    /**
     * Registers the delete receiver, then loads with a callback that opens the pending chat. The
     * channel handler itself is registered inside startLoading, which runs now or after the
     * delayed reconnect.
     */
    @Override
    public void onResume() {
        super.onResume();

        BroadcastManagers.getLocalBroadcastManager().registerReceiver(getContext(), deleteBuddyReceiver,
                new IntentFilter("com.garbenor.migraineapp.delete_buddy"), ContextCompat.RECEIVER_NOT_EXPORTED);

        // open the pending chat, if any, once the buddies are loaded
        BuddyLoadCallback delayedCallback = new BuddyLoadCallback() {
            @Override
            public void onLoaded() {
                // Targets are consumed only while the fragment is added and visible; otherwise
                // they stay in place for the next load.
                if (isAdded() && isVisible()) {
                    // The ChatTabDTO is tried before channelUrl and buddyId, and within it a
                    // channel URL before a buddy id. A URL not found in the loaded list, or whose
                    // item has no channel, is dropped without opening anything.
                    if (chatTab != null) {
                        if (chatTab.getChannelUrl() != null) {
                            BuddyItem buddyItem = adapter.findChannelItem(chatTab.getChannelUrl());
                            if (buddyItem != null && buddyItem.getBaseChannel() != null)
                                SendBirdHelper.getInstance().openChatScreen(getActivity(), buddyItem.getBaseChannel());
                        } else if (chatTab.getBuddyId() != null) {
                            friendBuddyAndOpenChat(chatTab.getBuddyId());
                        }
                        chatTab = null;
                    } else if (channelUrl != null) {
                        BuddyItem buddyItem = adapter.findChannelItem(channelUrl);
                        if (buddyItem != null && buddyItem.getBaseChannel() != null)
                            SendBirdHelper.getInstance().openChatScreen(getActivity(), buddyItem.getBaseChannel());
                        channelUrl = null;
                    } else if (buddyId != null) {
                        friendBuddyAndOpenChat(buddyId);
                        buddyId = null;
                    }
                }
            }

            // A failed load clears nothing, so any pending target is tried again on the next load.
            @Override
            public void onFailure() {
            }
        };

        if (refreshPending) refreshDelayed(delayedCallback);
        else {
            startLoading(delayedCallback);
        }
    }

    /**
     * Reads the pending targets from the arguments before the click listeners are wired.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.regionChatView = this.binding.regionChatLayout;

        Bundle passedArgs = getArguments();
        if (passedArgs != null) {
            chatTab = passedArgs.getParcelable(ChatTabDTO.className);
            channelUrl = passedArgs.getString("channelUrl");
            // -1 stands for an absent id, so a stored id of exactly -1 also reads back as null.
            long buddyId = passedArgs.getLong("buddiId", -1);
            this.buddyId = (buddyId == -1) ? null : buddyId;
        }

        swipeRefresh.setOnRefreshListener(this::onRefresh);
        this.binding.inviteButton.setOnClickListener(this::onInviteClick);
        this.binding.changeNameBanner.changeNameButton.setOnClickListener(this::onChangeNameClick);
        // setupButtons below replaces the later and join listeners set here, since a view holds
        // one click listener; those buttons end up calling onNeutralClick and onRetryClick.
        this.binding.laterButton.setOnClickListener(this::onLaterClick);
        this.binding.joinButton.setOnClickListener(this::onYesClick);

        setupButtons();
    }


    /**
     * Returns true only when location permission is already granted. Otherwise it shows the
     * permission dialog and returns false; the join then continues, if at all, from
     * onRequestPermissionsResult after the system request.
     */
    private boolean checkLocationPermission() {
        if (LocationPermissions.isLocationPermissionGranted(getActivity()))
            return true;
        DialogUtils.showEnablePermissionDialog(requireContext(), getString(R.string.location_permission_title),
                R.drawable.ic_location_permission,
                getString(R.string.location_permission_message), getString(R.string.later),
                getString(R.string.permission_allow), false,
                new PermissionDialogCallback() {
                    // "later" is the dialog's positive button and "allow" its negative one.
                    @Override
                    public void onPositiveClick() {
                    }

                    @Override
                    public void onNegativeClick() {
                        // If the system prompt can still be shown it is requested with this
                        // fragment's request code; otherwise this app's details settings screen
                        // opens in a new task kept out of history and recents, where the
                        // permission must be granted by hand.
                        if (LocationPermissions.shouldAskForLocationPermission(requireActivity())) {
                            LocationPermissions.requestLocationPermission(BuddiesListFragment.this,
                                    PERMISSION_REQUEST_CODE);
                        } else {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            intent.setData(Uri.parse("package:" + requireContext().getPackageName()));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            startActivity(intent);
                        }
                    }
                });
        return false;
    }


    /**
     * Hides the banner when forced, when the list already holds a region chat channel, or when the
     * user chose to hide it via PREF_HIDE_REGION_CHAT. Example: a loaded list with no region
     * channel and the preference unset gives VISIBLE. Skipped when detached, since reading
     * preferences needs the activity.
     */
    private void updateRegionChatVisibility(boolean forceHide) {
        if (!isAdded() || getActivity() == null) return;

        boolean closedRegionChat = PreferenceUtils.getDefaultSharedPreferences(getActivity())
                .getBoolean("PREF_HIDE_REGION_CHAT", false);

        if (adapter.hasRegionChatChannel() || closedRegionChat || forceHide)
            regionChatView.setVisibility(View.GONE);
        else regionChatView.setVisibility(View.VISIBLE);
    }

    /**
     * Labels are upper-cased at runtime with the default locale, and the join label also gets a
     * trailing exclamation mark after the resource text.
     */
    private void setupButtons() {
        this.binding.laterButton.setText(getString(R.string.later).toUpperCase());
        String nearbyDisplay = (getString(R.string.join_region_chat) + "!").toUpperCase();
        this.binding.joinButton.setText(nearbyDisplay);


        this.binding.laterButton.setOnClickListener(this::onNeutralClick);
        this.binding.joinButton.setOnClickListener(this::onRetryClick);

    }

    /**
     * Later does not just dismiss the banner; it asks, through the hide-region-chat dialog,
     * whether to hide it for good.
     */
    private void onNeutralClick(View view) {
        showRegionChatDialog();
    }

    /**
     * Joins right away when permission is already granted; otherwise checkLocationPermission has
     * shown its dialog and the join waits for the permission result.
     */
    private void onRetryClick(View view) {
        if (checkLocationPermission()) {
            fetchNearbyBuddies();
        }
    }


    private void connectAndLoad(BuddyLoadCallback callback) {
        // connect first, then load whatever the outcome
        var sendbird = SendBirdServiceFactory.getSendBirdService();
        // The connect result only decides nothing here; both outcomes hand the same callback to
        // startLoading.
        sendbird.connectUser(new SendBirdTaskListener() {
            @Override
            public void onFailure(Exception e) {
                startLoading(callback);
            }

            @Override
            public void onSuccess(Object o) {
                startLoading(callback);
            }
        });
    }

    /**
     * Uses the same branching as onConnectivityChanged, after logging the swipe event.
     */
    private void onRefresh() {
        Analytics.sendEventToAnalytics(getActivity(), "buddies-list-swipe-to-refresh-buddies");
        if (refreshPending) {
            refreshDelayed(null);
        } else {
            startLoading(null);
        }
    }

    /**
     * Posts the reconnect-and-load half a second later on the list view. When the list view does
     * not exist yet nothing is scheduled, so the callback is never called.
     */
    private void refreshDelayed(BuddyLoadCallback callback) {
        if (recyclerView != null) {
            recyclerView.postDelayed(() -> connectAndLoad(callback), 500);
        }
    }

    /**
     * Logs the click to two analytics channels, then opens the share flow for the buddy invitation
     * link.
     */
    private void onInviteClick(View view) {
        Analytics.sendEventToAnalytics(getActivity(), "buddies-list-click-invite-buddies");
        Analytics.logEventWithProperties(EventKeys.inviteBuddiesClickEvent, null, AnalyticsTrackingType.BRAZE);
        SendBirdBranchIODialogUtil.shareBuddyInvitationLink(getActivity());
    }

    /**
     * Opens the profile screen with the first name field focused, logging the change-name event.
     */
    private void onChangeNameClick(View view) {
        UiUtils.openActivity(getActivity(), "buddies-list-change-name",
                ProfileActivity.createStartIntentToFocusFirstName(getActivity()));
    }

    private void removeBuddyChannel(BaseChannel baseChannel) {
        // Each channel-event update (insert, update, remove) synchronizes on the adapter, so a
        // change and the unread recount that follows it run as one step against the others.
        synchronized (adapter) {
            adapter.removeItem(new BuddyItem(baseChannel));
            unreadListener.onUnreadCountChanged(adapter.countUnread());
        }
    }

    /**
     * Same effect as onNeutralClick, plus an analytics event.
     */
    private void onLaterClick(View view) {
        Analytics.sendEventToAnalytics(getActivity(), "buddies-list-region-chat-click-later");
        showRegionChatDialog();
    }

    /**
     * Same effect as onRetryClick, plus an analytics event.
     */
    private void onYesClick(View view) {
        Analytics.sendEventToAnalytics(getActivity(), "buddies-list-region-chat-click-yes");
        if (checkLocationPermission()) {
            fetchNearbyBuddies();
        }
    }

    /**
     * Handles deleted channels, where only the URL is known, so matching is by URL alone; the
     * banner is rechecked because the removed channel may have been the region chat.
     */
    private void removeBuddyByUrl(String channelUrl, ChannelType channelType) {
        synchronized (adapter) {
            adapter.removeByChannelUrl(channelUrl);
            updateRegionChatVisibility(false);
            unreadListener.onUnreadCountChanged(adapter.countUnread());
        }
    }

    /**
     * The flag means online: true hides the offline layout and enables swipe refresh, false shows
     * it, hides the banner and disables swipe. Does nothing when detached or when the view or
     * offline layout is missing.
     */
    private void setLoadingState(boolean isOnline) {
        if (!isAdded() || getActivity() == null) return;

        var view = getView();
        if (view == null) return;

        var loadingState = view.findViewById(R.id.offline_layout);
        if (loadingState == null) return;

        if (isOnline) {
            loadingState.setVisibility(View.GONE);
        } else {
            loadingState.setVisibility(View.VISIBLE);

            updateRegionChatVisibility(true);
        }

        swipeRefresh.setEnabled(isOnline);
    }


    /**
     * The choice is persisted, so updateRegionChatVisibility keeps the banner hidden on later
     * loads and after restarts.
     */
    private void onHideRegionChat(View v) {
        PreferenceUtils.getDefaultSharedPreferences(getActivity()).edit()
                .putBoolean("PREF_HIDE_REGION_CHAT", true).apply();
        updateRegionChatVisibility(true);
    }

    /**
     * Read status changes are applied by redrawing the whole list and recounting unread, rather
     * than by replacing one item.
     */
    private void refreshOnChannelChange() {
        updateRegionChatVisibility(false);
        adapter.notifyDataSetChanged();
        unreadListener.onUnreadCountChanged(adapter.countUnread());
    }

    /**
     * Uses the same identifier as registerChannelHandler, which is the only link between the two.
     */
    private void unregisterChannelHandler() {
        SendbirdChat.removeChannelHandler("CHANNEL_HANDLER_BUDDIES_LIST");
    }

    /**
     * Routes live Sendbird events into the adapter. The current user joining or leaving inserts or
     * removes a channel; other members leaving and channel, typing and metadata changes update it
     * in place. Received and deleted messages update it with clearFirst set, deleted channels are
     * removed by URL, and read status redraws the whole list.
     */
    private void registerChannelHandler() {
        SendbirdChat.addChannelHandler("CHANNEL_HANDLER_BUDDIES_LIST", new GroupChannelHandler() {

            @Override
            public void onReadStatusUpdated(GroupChannel groupChannel) {
                super.onReadStatusUpdated(groupChannel);
                refreshOnChannelChange();
            }

            @Override
            public void onTypingStatusUpdated(GroupChannel groupChannel) {
                updateBuddyChannel(groupChannel, false);
            }

            @Override
            public void onUserJoined(GroupChannel groupChannel, User user) {
                super.onUserJoined(groupChannel, user);
                // User ids are compared ignoring case; only the current user's own join adds the
                // channel to the list.
                if (user.getUserId().equalsIgnoreCase(SendBirdHelper.getInstance().userIdString())) {
                    insertBuddyChannel(groupChannel);
                }
            }

            @Override
            public void onUserLeft(GroupChannel groupChannel, User user) {
                super.onUserLeft(groupChannel, user);
                // The current user leaving removes the channel; anyone else leaving only refreshes
                // its item.
                if (user.getUserId().equalsIgnoreCase(SendBirdHelper.getInstance().userIdString())) {
                    removeBuddyChannel(groupChannel);
                } else {
                    updateBuddyChannel(groupChannel, false);
                }
            }

            @Override
            public void onChannelChanged(BaseChannel baseChannel) {
                super.onChannelChanged(baseChannel);
                updateBuddyChannel(baseChannel, false);
            }

            @Override
            public void onChannelDeleted(String channelUrl, ChannelType channelType) {
                super.onChannelDeleted(channelUrl, channelType);
                removeBuddyByUrl(channelUrl, channelType);
            }

            @Override
            public void onMessageDeleted(BaseChannel channel, long timestamp) {
                updateBuddyChannel(channel, true);
            }


            @Override
            public void onMessageReceived(BaseChannel baseChannel, BaseMessage baseMessage) {
                updateBuddyChannel(baseChannel, true);
            }

            @Override
            public void onMessageUpdated(BaseChannel baseChannel, BaseMessage baseMessage) {
            }

            @Override
            public void onMetaDataUpdated(BaseChannel baseChannel, Map map) {
                super.onMetaDataUpdated(baseChannel, map);
                updateBuddyChannel(baseChannel, false);
            }
        });
    }

    /**
     * Cancel does nothing, and confirm calls onHideRegionChat. The dialog is shown on the parent
     * fragment manager without a tag.
     */
    private void showRegionChatDialog() {
        var dialog =
                ActionDialogFragment.twoButtonsDialog(
                        getString(R.string.hide_region_chat_title),
                        getString(R.string.hide_region_chat_message),
                        getString(R.string.hide_region_chat_cancel),
                        getString(R.string.hide_region_chat_confirm),
                        l -> {
                        },
                        this::onHideRegionChat
                );
        dialog.show(getParentFragmentManager(), null);
    }

    /**
     * Passes a fresh BuddyItem for the channel to the adapter. clearFirst is true for message
     * events and false for state changes, and is passed through unchanged; the completion callback
     * does nothing.
     */
    private void updateBuddyChannel(BaseChannel updated, boolean clearFirst) {
        synchronized (adapter) {
            adapter.updateChannelItem(
                    new BuddyItem(updated),
                    clearFirst,
                    () -> {
                    }
            );
            unreadListener.onUnreadCountChanged(adapter.countUnread());
        }
    }

    /**
     * New channels go to the top of the list; the banner is rechecked because the joined channel
     * may be a region chat.
     */
    private void insertBuddyChannel(BaseChannel baseChannel) {
        synchronized (adapter) {
            adapter.prependItem(new BuddyItem(baseChannel));
            updateRegionChatVisibility(false);
            unreadListener.onUnreadCountChanged(adapter.countUnread());
        }
    }


    /**
     * Guarded because the Sendbird callback may arrive after the fragment has detached.
     */
    private void showLoadError() {
        if (!isAdded() || getActivity() == null) return;
        ToastUtils.getToastInstance(getActivity(), R.string.open_chat_failed, Toast.LENGTH_SHORT).show();
    }

    /**
     * Makes the buddy a friend of the user and opens the chat with them.
     */
    private void friendBuddyAndOpenChat(long id) {

        var sendbird = SendBirdServiceFactory.getSendBirdService();
        // Failures are reported and shown as a toast. On success the channel is the key of the
        // returned Tuple, and any other result type opens nothing.
        sendbird.friendBuddyToUser(id, new SendBirdTaskListener() {
            @Override
            public void onFailure(Exception e1) {
                MainApplication.reportException(TAG, e1);
                showLoadError();
            }

            @Override
            public void onSuccess(Object o) {
                if (o instanceof Tuple) {
                    BaseChannel channel = (BaseChannel) ((Tuple) o).getKey();
                    SendBirdHelper.getInstance().openChatScreen(getActivity(), channel);
                }
            }
        });
    }

    private void startLoading(BuddyLoadCallback callback) {
        // The handler is registered even when offline, but only while resumed: a load that ends
        // after onPause leaves it to the next onResume. The offline path does not pass the
        // callback on, so pending chat targets wait for a later load.
        if (isResumed()) registerChannelHandler();
        // The online check uses the application context, not the fragment's.
        if (DeviceInfo.getDeviceInfoFetcher(MainApplication.getContext()).isOnline()) {
            loadBuddies(callback);
        } else {
            finishLoad();
        }
    }

    /**
     * Joins the region chat for the current location. beginLoad starts the loading state, a
     * background task asks the buddy service to add the user to the region chat, and a non-empty
     * answer triggers a reconnect and reload before the joined channel is shown. A null location,
     * or a null or empty answer, ends loading with a 'not found' toast.
     */
    private void fetchNearbyBuddies() {
        beginLoad();

        Coordinate cd = locationDao.getLocation();
        if (getActivity() == null) return;
        new ProgressDialogTask(requireActivity()) {
            // Runs on BuddyService.executor; only the first coordinate is used, and a null one
            // yields null instead of a call.
            protected Map loadNearby(Coordinate... coordinates) {
                Coordinate c = coordinates[0];
                if (c != null) {
                    return BuddyServiceProvider.getBuddyService().addToRegionChat
                            (c.getLatitude(), c.getLongitude());
                }
                return null;
            }

            @Override
            protected Object doInBackground2(Object[] data) {
                return loadNearby((Coordinate) data[0]);
            }

            @Override
            protected void onSuccess(Object data) {
                onBuddiesLoaded(((Map) (data)));
            }

            protected void onBuddiesLoaded(Map allBuddies) {
                if (allBuddies == null || allBuddies.isEmpty()) {
                    finishLoad();
                    ToastUtils.getToastInstance(BuddiesListFragment.this.getActivity(),
                            R.string.region_chat_not_found, Toast.LENGTH_SHORT).show();
                } else {
                    // The reload must finish first, so the joined channel can be looked up in the
                    // refreshed list.
                    refreshDelayed(new BuddyLoadCallback() {
                        @Override
                        public void onLoaded() {
                            finishLoad();
                            if (!isAdded() || !isVisible() || getActivity() == null)
                                return;
                            // The joined channel is built from the returned map as an open
                            // channel.
                            BaseChannel channel =
                                    SendBirdHelper.getInstance().channelFromMap(allBuddies, ChannelType.OPEN);
                            String channelUrl = channel.getUrl();
                            // The banner is hidden because the user has now joined a region chat.
                            updateRegionChatVisibility(true);

                            // The chat opens only if the reloaded list already holds the channel;
                            // the joined toast with its name shows either way.
                            if (!StringUtils.isNullOrEmpty(channelUrl)) {
                                BuddyItem existing = adapter.findChannelItem(channelUrl);
                                if (existing != null) {
                                    SendBirdHelper.getInstance().openChatScreen
                                            (BuddiesListFragment.this.getActivity(), channel);
                                }
                                String channelName = SendBirdHelper.getInstance().nameOfChannel(channel);
                                String text = requireActivity().getString(R.string.region_chat_joined, channelName);
                                ToastUtils.getToastInstance(BuddiesListFragment.this.getActivity(),
                                        text, Toast.LENGTH_LONG).show();
                            }
                        }

                        @Override
                        public void onFailure() {
                            finishLoad();
                        }
                    });
                }
            }

            @Override
            public void onError(Exception e) {
                super.onError(e);
                finishLoad();
            }
        }.executeOnExecutor(BuddyService.executor, cd);
    }


    /**
     * Implemented by the hosting activity; receives the adapter's unread total after each list
     * change.
     */
    public interface UnreadCountListener {
        void onUnreadCountChanged(int unreadCount);
    }
}
