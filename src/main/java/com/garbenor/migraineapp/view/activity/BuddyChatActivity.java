/*
 * Shows one chat channel's messages and input, loading the channel by URL and keeping the list in
 * step with live channel events. onCreate reads the URL and channel kind, builds the views, and
 * after a short delay connects and fetches the channel. onChannelReady then creates the adapter
 * and action bar and loads the latest page. Older pages are fetched as the list nears its top,
 * newer ones when connectivity returns, and channel events add, update or remove adapter items.
 * Sent text and images appear at once as pending items that their send callbacks later update, and
 * onResume and onPause attach and detach the receiver and handlers.
 */
package com.garbenor.migraineapp.view.activity;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.google.android.material.textfield.TextInputLayout;
import com.garbenor.android.common.DeviceInfo;
import com.garbenor.android.common.analytics.AnalyticsTrackingType;
import com.garbenor.migraineapp.controller.MainApplication;
import com.garbenor.migraineapp.util.AsapFont;
import com.garbenor.migraineapp.util.BuddyMenuHelper;
import com.garbenor.migraineapp.util.ChatImagePicker;
import com.garbenor.migraineapp.util.DialogFactory;
import com.garbenor.migraineapp.util.DialogUtils;
import com.garbenor.migraineapp.util.KeyboardVisibilityDetector;
import com.garbenor.migraineapp.util.SendBirdBranchIODialogUtil;
import com.garbenor.migraineapp.util.UiUtils;
import com.garbenor.migraineapp.util.UrlLinkMovementMethod;
import com.garbenor.migraineapp.util.ErrorHandler;
import com.garbenor.migraineapp.util.extensions.ChannelUpdatedEvent;
import com.garbenor.migraineapp.util.extensions.ChannelUpdatesKt;
import com.garbenor.migraineapp.util.sbimageutil.ShareImageTask;
import com.garbenor.migraineapp.view.activity.main.MainScreenActivity;
import com.garbenor.migraineapp.view.adapter.grouping.GroupingAdapter;
import com.garbenor.migraineapp.view.model.BuddyItem;
import com.garbenor.migraineapp.view.model.ChatMessageItem;
import com.garbenor.migraineapp.view.task.BlockUserHandler;
import com.garbenor.migraineapp.view.task.MessageReactionUpdater;
import com.garbenor.migraineapp.view.task.ReportMessageHandler;
import com.garbenor.migraineapp.view.util.WrappedLinearLayoutManager;
import com.garbenor.migraineapp.view.widget.BuddyPopupMenu;
import com.garbenor.service.migraine.MigraineServiceFactory;
import com.garbenor.service.sendbird.SBCustomBaseMessage;
import com.garbenor.service.sendbird.SendBirdHelper;
import com.garbenor.service.sendbird.SendBirdServiceFactory;
import com.garbenor.service.sendbird.SendBirdTaskListener;
import com.sendbird.android.ConnectionState;
import com.sendbird.android.SendbirdChat;
import com.sendbird.android.channel.BaseChannel;
import com.sendbird.android.channel.GroupChannel;
import com.sendbird.android.channel.MessageTypeFilter;
import com.sendbird.android.channel.OpenChannel;
import com.sendbird.android.exception.SendbirdException;
import com.sendbird.android.handler.ConnectionHandler;
import com.sendbird.android.message.BaseMessage;
import com.sendbird.android.message.FileMessage;
import com.sendbird.android.message.UserMessage;
import com.sendbird.android.message.query.PreviousMessageListQuery;
import com.sendbird.android.params.FileMessageCreateParams;
import com.sendbird.android.params.MessageListParams;
import com.sendbird.android.params.PreviousMessageListQueryParams;

import listener.ChatMessageListener;

import app.dialog.ActionSheetFragment;

import app.resources.R;

import app.ui2.BuddyChatAdapter;

import analytics.Analytics;
import analytics.EventKeys;

import cache.retrofit.ActivityUtils;

import logging.Logger;

import toast.ToastUtils;

import broadcast.BroadcastManagers;

import utils.StringUtils;

import di.DependencyInjection;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import kotlin.Unit;

import services.common.ConnectionException;
import services.notification.NotificationType;
import services.sendbird.ReactionType;

public class BuddyChatActivity extends BaseAppCompatActivity {
    /**
     * Custom type written onto sent image messages; shareMessage checks for it to choose between
     * sharing an image and sharing text.
     */
    private static final String CHAT_MESSAGE_TYPE_IMAGE = "chat-message-type-image";
    /**
     * Set as the data payload of each image file message sent from sendImage.
     */
    private static final String ICON_CAMERA = "\uD83D\uDCF7";
    private static final String TAG = BuddyChatActivity.class.getSimpleName();
    /**
     * Intent extra and saved-state key for the channel URL; the next key carries whether the
     * channel is an open channel.
     */
    private static final String BUDDY_CHANNEL_URL = "BUDDY_CHANNEL_URL";
    private static final String BUDDY_CHANNEL_TYPE_OPEN = "BUDDY_CHANNEL_TYPE_OPEN";
    /**
     * Number of messages per page for every history request; a page that comes back with fewer
     * than this is treated as the end of the history.
     */
    private static final int PAGE_SIZE = 20;
    private static final String IMAGE_FILE_EXTENSION = ".png";
    /**
     * Current user's id, compared as a string against message sender ids in onMessageReceived to
     * recognize this user's own messages.
     */
    private long userId;
    private BuddyChatAdapter messageAdapter;
    /**
     * Set once a page of history comes back shorter than PAGE_SIZE; after that the scroll listener
     * stops asking for older pages.
     */
    private boolean isAllMessagesLoaded;
    /**
     * Prevents a second older-page request from being queued while one is outstanding; set by the
     * scroll listener and cleared in displayMessages.
     */
    private boolean isLoadingMore;
    /**
     * Whether the last adapter item was visible at the last scroll event; the adapter observer
     * uses it to keep the list pinned to the bottom as items arrive.
     */
    private boolean isAtBottom;
    private NotificationManager notificationManager;
    private RecyclerView recyclerView;
    private LottieAnimationView progressAnimation;
    /**
     * Null until onChannelReady assigns the fetched channel, so calls that can arrive earlier
     * check it first.
     */
    private BaseChannel channel;
    private TextView dateHeader;
    private View warningBar;
    private EditText messageInput;
    private ImageButton sendButton;
    private TextInputLayout messageInputLayout;
    private ImageView menuButton;
    private String channelUrl;
    private BuddyPopupMenu buddyMenu;
    /**
     * Read from the intent or saved state in onCreate with a default of false, so it holds a value
     * once onCreate has run.
     */
    private Boolean isOpenChannel;
    private ChatImagePicker imagePicker;
    private TextView typingIndicator;
    /**
     * True when channelUrl matches an entry of the restrictedChannelUrls resource array; it only
     * decides whether sendTextMessage logs an extra analytics event.
     */
    private boolean isRestrictedChannel;
    private BlockUserHandler blockUserHandler;
    private View messageInputContainer;
    private View blockedNotice;

    /**
     * Builds the launch intent; FLAG_ACTIVITY_NEW_TASK lets callers without an activity context
     * start it. The URL and open-channel flag become extras that onCreate reads back.
     */
    public static Intent createStartIntent(Context context, String channelUrl, Boolean isOpenChannel) {
        Intent intent = new Intent(context, BuddyChatActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(BUDDY_CHANNEL_URL, channelUrl);
        intent.putExtra(BUDDY_CHANNEL_TYPE_OPEN, isOpenChannel);

        return intent;
    }

    /**
     * Reads the channel identity, marks restricted channels, schedules the channel open and wires
     * the views and listeners. The channel is loaded later through retryOpenChannel, so the setup
     * here cannot rely on channel or messageAdapter existing yet.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtils.requestPortraitOrientation(this);
        getWindow().setBackgroundDrawableResource(R.color.windowBackground);
        setContentView(R.layout.activityBuddyChat);
        ActivityUtils.applyWindowInsets(findViewById(R.id.rootLayout));
        // Back hides the keyboard first; when this activity is the only one in its task, the main
        // screen is launched before finishing so the task is not left empty.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                KeyboardVisibilityDetector.hideKeyboard(BuddyChatActivity.this);
                if (isTaskRoot()) {
                    launchActivity(MainScreenActivity.createStartIntent(BuddyChatActivity.this));
                }
                finish();
            }
        });

        blockUserHandler = (BlockUserHandler) DependencyInjection.get(BlockUserHandler.class);

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        recyclerView = findViewById(R.id.messageList);
        // A saved bundle takes precedence over the intent, because the extras are removed from the
        // intent right after they are first read.
        if (savedInstanceState != null) {
            channelUrl = savedInstanceState.getString(BUDDY_CHANNEL_URL, null);
            isOpenChannel = savedInstanceState.getBoolean(BUDDY_CHANNEL_TYPE_OPEN, false);
        } else {
            channelUrl = getIntent().getStringExtra(BUDDY_CHANNEL_URL);
            isOpenChannel = getIntent().getBooleanExtra(BUDDY_CHANNEL_TYPE_OPEN, false);
        }
        String[] restrictedChannels = getResources().getStringArray(R.array.restrictedChannelUrls);

        // Exact, case-sensitive match against each configured URL; the loop stops at the first
        // hit.
        for (String restrictedChannel : restrictedChannels) {
            if (restrictedChannel.equals(channelUrl)) {
                isRestrictedChannel = true;
                break;
            }
        }

        // Once copied into fields, the extras are dropped from the intent; onSaveInstanceState
        // carries the values across recreation instead.
        getIntent().removeExtra(BUDDY_CHANNEL_URL);
        getIntent().removeExtra(BUDDY_CHANNEL_TYPE_OPEN);
        // The open is deferred by 200 ms on the list's message queue. Without a URL the activity
        // shows an error and finishes, though the rest of this method still runs.
        if (channelUrl != null) {
            recyclerView.postDelayed(this::retryOpenChannel, 200);
        } else {
            ToastUtils.getToastInstance(getApplicationContext(), R.string.genericError, Toast.LENGTH_SHORT).show();
            finish();
        }

        // Set before any channel callback can arrive, because the open is posted with a delay and
        // initAdapter needs this id.
        userId = MigraineServiceFactory.getMigraineService().getUserId();

        dateHeader = findViewById(R.id.dateHeader);
        // The floating date header starts hidden and is only shown briefly while scrolling.
        dateHeader.setAlpha(0f);
        dateHeader.setTypeface(AsapFont.BOLD_ITALIC.getTypeFace());

        progressAnimation = findViewById(R.id.progressAnimation);
        ((TextView) findViewById(R.id.noticeText)).setTypeface(AsapFont.REGULAR.getTypeFace());

        warningBar = findViewById(R.id.warningBar);
        TextView changeName = findViewById(R.id.changeNameButton);
        changeName.setTypeface(AsapFont.BOLD.getTypeFace());
        changeName.setOnClickListener(this::onChangeNameClick);

        final WrappedLinearLayoutManager layoutManager = new WrappedLinearLayoutManager(this);
        // Stacking from the end keeps a short list anchored to the bottom, where the newest
        // messages are.
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);

        // Change animations are turned off so in-place updates, such as a pending message being
        // confirmed or a reaction changing, redraw without a cross-fade.
        final SimpleItemAnimator animator = (SimpleItemAnimator) recyclerView.getItemAnimator();
        if (animator != null) {
            animator.setSupportsChangeAnimations(false);
        }

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // When the first visible row is within 10 of the top, the next older page is
                // requested; for example, scrolling up to row 8 of 40 triggers a load if none is
                // pending and the history is not exhausted.
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

                if (!isAllMessagesLoaded && !isLoadingMore && firstVisibleItemPosition <= 10) {
                    // The oldest loaded message supplies the timestamp to page back from; with no
                    // loaded message nothing is requested.
                    final SBCustomBaseMessage firstMessageLoaded = messageAdapter.getFirstBaseMessage();
                    if (firstMessageLoaded != null) {
                        recyclerView.post(() -> loadOlderMessages(firstMessageLoaded));
                        // Set before the posted load runs so further scroll events in the meantime
                        // do not queue duplicate requests.
                        isLoadingMore = true;
                    }
                }
                // Shows the top row's section title at full opacity, then fades it out over 250 ms
                // after a 1 s pause; rows without a title hide the header at once.
                final String title = messageAdapter.getSectionTitle(firstVisibleItemPosition);
                if (title != null && !title.isEmpty()) {
                    dateHeader.setText(title);
                    dateHeader.setAlpha(1f);
                    dateHeader.animate().setStartDelay(1000).setDuration(250).alpha(0f);
                } else {
                    dateHeader.animate().cancel();
                    dateHeader.setAlpha(0f);
                }
                // For example, with 25 items the list counts as at the bottom only when row 24 is
                // the last one visible.
                isAtBottom = messageAdapter != null && layoutManager.findLastVisibleItemPosition() == messageAdapter.getItemCount() - 1;
            }

            // Asks for up to PAGE_SIZE messages created before the given one, in ascending order,
            // and shows the adapter's loading row meanwhile; the loading row is set even when
            // channel is null.
            private void loadOlderMessages(SBCustomBaseMessage firstMessage) {
                if (channel != null) {
                    MessageListParams params = new MessageListParams();
                    params.setPreviousResultSize(PAGE_SIZE);
                    params.setReverse(false);
                    params.setMessageTypeFilter(MessageTypeFilter.ALL);
                    channel.getMessagesByTimestamp(firstMessage.getCreatedAt(), params, this::displayLoadedPage);
                }

                messageAdapter.setShowLoading(true);
            }

            // The error argument is not consulted; whatever list arrives goes to displayMessages,
            // which also clears isLoadingMore.
            private void displayLoadedPage(List<BaseMessage> messages, SendbirdException e) {
                displayMessages(messages);
            }
        });

        messageInputContainer = findViewById(R.id.messageInputContainer);
        blockedNotice = findViewById(R.id.blockedNotice);
        messageInput = findViewById(R.id.messageInput);
        sendButton = findViewById(R.id.sendButton);
        messageInputLayout = findViewById(R.id.messageInputLayout);
        // The send button starts disabled; it is recomputed on every text change and every network
        // change.
        updateSendButton(false);
        // Picked images come back through onImagePicked, which sends them at once.
        imagePicker = new ChatImagePicker(this, getActivityResultRegistry(), this, this::onImagePicked);

        messageInputLayout.setStartIconOnClickListener(this::onPickPhotoClick);
        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing start and end are only reported on direct-message channels, which are
                // cast to GroupChannel for the call.
                if (channel != null && SendBirdHelper.getInstance().isDirectMessageChatChannel(channel)) {
                    ((GroupChannel) channel).startTyping();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The argument is whether any text exists; updateSendButton also requires the text
                // to be non-blank after trimming. Emptying the field ends the typing state.
                updateSendButton(s.length() > 0);
                if (s.length() == 0 && channel != null &&
                        SendBirdHelper.getInstance().isDirectMessageChatChannel(channel)) {
                    ((GroupChannel) channel).endTyping();
                }
            }
        });
        sendButton.setOnClickListener(this::onSendClick);

        messageInputLayout.setStartIconVisible(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Only replaces the stored intent; channelUrl was fixed in onCreate, so a new intent does not
     * switch the displayed channel.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    /**
     * Undoes what onResume registers: the connectivity receiver, the channel handler subscribed
     * under TAG and the connection handler.
     */
    @Override
    public void onPause() {
        super.onPause();
        BroadcastManagers.getGlobalBroadcastManager().unregisterReceiver(this, connectivityReceiver);
        SendbirdChat.removeChannelHandler(TAG);
        SendbirdChat.removeConnectionHandler(TAG);
        // isOpenChannel() gates every OpenChannel cast in this class, and isGroupChannel() gates every GroupChannel cast.
        if (channel != null && channel.isOpenChannel()) {
            ((OpenChannel) channel).exit(null);
        }
    }

    /**
     * Runs on every return to the foreground. On the first resume channel is still null because
     * the open is delayed, so the subscription and enter here only take effect on later resumes;
     * onChannelReady makes the first subscription.
     */
    @Override
    protected void onResume() {
        super.onResume();

        UrlLinkMovementMethod.getInstance(this, null);

        BroadcastManagers.getGlobalBroadcastManager().registerReceiver(this, connectivityReceiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION), ContextCompat.RECEIVER_EXPORTED);

        // Clears any system notification posted for this channel while it is on screen.
        cancelNotification();
        subscribeChannelUpdates();
        if (channel != null && channel.isOpenChannel()) {
            ((OpenChannel) channel).enter(null);
        }

        // Registered under TAG so onPause can remove it by the same key; only a successful
        // reconnect is acted on.
        SendbirdChat.addConnectionHandler(TAG, new ConnectionHandler() {
            @Override
            public void onReconnectStarted() {
                // nop
            }

            @Override
            public void onReconnectFailed() {
                // nop
            }

            @Override
            public void onConnected(String s) {
                // nop
            }

            // Re-issues the same calls used when the channel was joined: enter for open channels and
            // refresh for group channels.
            @Override
            public void onReconnectSucceeded() {
                if (channel != null && channel.isOpenChannel()) {
                    ((OpenChannel) channel).enter(null);
                }
                if (channel != null && channel.isGroupChannel()) {
                    ((GroupChannel) channel).refresh(null);
                }
            }

            @Override
            public void onDisconnected(String s) {
                // nop
            }
        });
    }

    /**
     * Stores the channel identity so a recreated activity can reopen the same channel even though
     * the intent extras were removed.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString(BUDDY_CHANNEL_URL, channelUrl);
        outState.putBoolean(BUDDY_CHANNEL_TYPE_OPEN, isOpenChannel);

        super.onSaveInstanceState(outState);
    }

    /**
     * Enabled only when the argument is true and the trimmed input is not blank; for example,
     * input of three spaces keeps the button disabled and greyed out.
     */
    private void updateSendButton(boolean isNetworkAvailable) {
        boolean enabled = isNetworkAvailable && !messageInput.getText().toString().trim().isEmpty();
        sendButton.setColorFilter(ContextCompat.getColor(this, enabled ? R.color.sendEnabled : R.color.sendDisabled));
        sendButton.setEnabled(enabled);
    }

    /**
     * Finds active notifications whose id equals the channel URL's hashCode and cancels them under
     * the tag NotificationType.SENDBIRD.name(); a notification posted with a different tag or id
     * is left alone.
     */
    private void cancelNotification() {
        final Set<StatusBarNotification> systemMessageNotifications = new HashSet<>();
        for (StatusBarNotification notification : notificationManager.getActiveNotifications()) {
            if (channelUrl != null && channelUrl.hashCode() == notification.getId()) {
                systemMessageNotifications.add(notification);
            }
        }
        for (StatusBarNotification notification : systemMessageNotifications) {
            notificationManager.cancel(NotificationType.SENDBIRD.name(), notification.getId());
        }
    }

    /**
     * Fires on each connectivity broadcast while the screen is resumed. It refreshes the warning
     * bar and, when online, fetches messages newer than the last loaded one and re-enables
     * sending.
     */
    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SendBirdHelper.getInstance().updateWaringBar(warningBar);

            if (DeviceInfo.getDeviceInfoFetcher(MainApplication.getContext()).isOnline()) {
                loadPreviousMessages();
                onNetworkChanged(true);
            } else {
                onNetworkChanged(false);
            }
        }
    };

    /**
     * The end icon of the input layout follows connectivity alongside the send button.
     */
    private void onNetworkChanged(boolean isConnected) {
        if (isConnected) {
            loadPreviousMessages();
        }
        updateSendButton(isConnected);
        messageInputLayout.setEndIconActivated(isConnected);
    }

    private void updateMessageInList(SBCustomBaseMessage message) {
        messageAdapter.updateMessage(message);
    }

    /**
     * The adapter update is posted to the UI thread; a null message means there is nothing to
     * redraw. Returns null because the Kotlin callback expects Unit.
     */
    private Unit onReactionUpdated(SBCustomBaseMessage message) {
        if (message != null) {
            runOnUiThread(() -> updateMessageInList(message));
        }
        return null;
    }

    /**
     * Writes the bitmap as a PNG at quality 100 into the cache directory under a random name, then
     * sends it as a file message. A pending entry is added at once; on success the returned
     * message updates it, or is added if no entry matched.
     */
    private void sendImage(Bitmap bitmap) {
        if (channel != null && bitmap != null) {
            File imgFile = new File(getCacheDir(),
                    UUID.randomUUID().toString() + IMAGE_FILE_EXTENSION);

            try (FileOutputStream outputStream = new FileOutputStream(imgFile)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                outputStream.flush();
                outputStream.close();
                // The bitmap is recycled after writing, so the caller must not use it afterwards.
                bitmap.recycle();
            } catch (Exception e) {
                // A failed write is logged and the image is not sent.
                Logger.e(e);
                return;
            }

            FileMessageCreateParams fileMessageCreateParams = new FileMessageCreateParams();
            fileMessageCreateParams.setFile(imgFile);
            fileMessageCreateParams.setCustomType(CHAT_MESSAGE_TYPE_IMAGE);
            fileMessageCreateParams.setData(ICON_CAMERA);

            // updateMessage returning false means no entry matched the confirmed message, so it is
            // added instead; a failed upload is only reported.
            FileMessage tempImageMessage = channel.sendFileMessage(fileMessageCreateParams, (fileMessage, e) -> {
                if (e == null && fileMessage != null) {
                    final SBCustomBaseMessage httpSBCustomBaseMessage = new SBCustomBaseMessage(fileMessage);
                    httpSBCustomBaseMessage.setImageFile(imgFile);
                    if (!messageAdapter.updateMessage(httpSBCustomBaseMessage)) {
                        messageAdapter.addMessage(httpSBCustomBaseMessage, false);
                    }
                } else {
                    reportUnhandledError(e);
                }
            });
            // sendFileMessage returns the pending message immediately; attaching the local file
            // lets the adapter draw the image before the upload completes.
            final SBCustomBaseMessage httpSBCustomBaseMessage = new SBCustomBaseMessage(tempImageMessage);
            httpSBCustomBaseMessage.setImageFile(imgFile);
            messageAdapter.addMessage(httpSBCustomBaseMessage, false);
        }
    }

    /**
     * Builds the custom action bar for the fetched channel, so it must run after channel is set.
     * It assigns typingIndicator, which typing events check for null before use.
     */
    private void setupActionBar(@NonNull final View.OnClickListener onInviteClicked) {
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        // Setup is skipped when there is no support action bar or the activity is already
        // finishing, for example after a failed open.
        if (actionBar == null || isFinishing()) {
            return;
        }
        actionBar.setCustomView(R.layout.buddyChatActionBar);
        actionBar.setBackgroundDrawable(ContextCompat.getDrawable(this, R.color.actionBarBackground));
        actionBar.setDisplayOptions(androidx.appcompat.app.ActionBar.DISPLAY_SHOW_CUSTOM);

        TextView titleText = findViewById(R.id.titleText);
        titleText.setTypeface(AsapFont.BOLD.getTypeFace());
        titleText.setText(SendBirdHelper.getInstance().nameOfChannel(channel));
        int pad = (int) getResources().getDimension(R.dimen.titlePadding);
        titleText.setPadding(pad, pad, pad, pad);

        actionBar.setBackgroundDrawable(ContextCompat.getDrawable(this, R.color.chatActionBarBackground));

        typingIndicator = findViewById(R.id.typingIndicator);
        typingIndicator.setTypeface(AsapFont.REGULAR.getTypeFace());
        typingIndicator.setText(R.string.typing);

        findViewById(R.id.backButton).setOnClickListener(this::onBackClick);

        final ViewGroup shareConfirmBox = findViewById(R.id.shareConfirmBox);
        final ImageView migraineIcon = findViewById(R.id.migraineIcon);
        // The migraine icon starts hidden; updateHeader shows it when the channel qualifies.
        migraineIcon.setVisibility(View.INVISIBLE);

        menuButton = findViewById(R.id.menuButton);

        updateHeader(channel);
        setupMenuButton();
        // The share confirmation box only stays visible on buddy chat channels.
        if (!SendBirdHelper.getInstance().isBuddyChatChannel(channel)) {
            shareConfirmBox.setVisibility(View.GONE);
        }
    }

    /**
     * Non-buddy channels remove the button entirely with GONE; buddy channels whose menu has
     * nothing to show keep its space but hide it with INVISIBLE.
     */
    private void setupMenuButton() {
        if (!SendBirdHelper.getInstance().isBuddyChatChannel(channel)) {
            menuButton.setVisibility(View.GONE);
        } else {
            final BuddyItem buddyItem = new BuddyItem(channel);
            if (BuddyMenuHelper.shouldShowMenu(buddyItem)) {
                menuButton.setVisibility(View.VISIBLE);
                menuButton.setOnClickListener(view -> showBuddyMenu(buddyItem, view));
            } else {
                menuButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * A fresh menu is built per click, and item visibility and the push-config item are adjusted
     * from the channel state before it is shown.
     */
    private void showBuddyMenu(BuddyItem buddyItem, View anchorView) {
        buddyMenu = BuddyMenuHelper.getBuddyMenu(this, anchorView);
        buddyMenu.setOnMenuItemClickListener(menuItem -> onBuddyMenuItemClick(buddyItem, menuItem));
        BuddyMenuHelper.toggleMenuItemVisibility(buddyItem);
        BuddyMenuHelper.togglePushConfigItem(new BuddyItem(channel));
        buddyMenu.show();
    }

    /**
     * Routes each menu id to its handler with an analytics label; other ids do nothing, but the
     * click is still reported as consumed by returning true.
     */
    private boolean onBuddyMenuItemClick(BuddyItem buddyItem, MenuItem item) {
        if (item.getItemId() == R.id.menu_unfriend) {
            BuddyMenuHelper.handleUnFriend(buddyItem, "buddy-chat-click-menu-unfriend");
        } else if (item.getItemId() == R.id.menu_invite) {
            BuddyMenuHelper.handleInviteItem(buddyItem, "buddy-chat-click-menu-invite");
        } else if (item.getItemId() == R.id.menu_push_config) {
            BuddyMenuHelper.handleUpdatePushConfigItem(buddyItem, "buddy-chat-click-menu");
        } else if (item.getItemId() == R.id.menu_unblock) {
            BuddyMenuHelper.handleUnblockUser(buddyItem, "buddy-chat-click-menu-unblock", this::onUnblockResult);
        }

        return true;
    }

    /**
     * On success the block notice and input are recomputed and the list is rebuilt from the latest
     * page; a failed unblock, or a missing channel, shows a generic error.
     */
    private Unit onUnblockResult(Boolean isUnblocked, String userName) {
        if (isUnblocked && channel != null) {
            ToastUtils.getToastInstance(this, getString(R.string.userUnblocked, userName), Toast.LENGTH_SHORT).show();
            updateBlockState(channel);
            loadLatestMessages(channel);
        } else {
            ToastUtils.getToastInstance(this, R.string.genericError, Toast.LENGTH_SHORT).show();
        }
        return null;
    }

    /**
     * Compares getUrl() values ignoring case. An incoming null or empty value never matches, so events
     * from any other channel are dropped.
     */
    private boolean isSameChannel(BaseChannel targetChannel) {
        return channel != null && targetChannel != null && !StringUtils.isNullOrEmpty(targetChannel.getUrl()) && targetChannel.getUrl().equalsIgnoreCase(channel.getUrl());
    }

    /**
     * Fetches the newest PAGE_SIZE messages in ascending order and hands them to
     * onFirstMessagesLoaded on the UI thread, which clears the adapter first, so this replaces the
     * list rather than extending it.
     */
    private void loadLatestMessages(BaseChannel targetChannel) {
        PreviousMessageListQuery prevMessageListQuery;
        final PreviousMessageListQueryParams params = new PreviousMessageListQueryParams();
        params.setReverse(false);
        params.setMessageTypeFilter(MessageTypeFilter.ALL);
        params.setLimit(PAGE_SIZE);
        prevMessageListQuery = targetChannel.createPreviousMessageListQuery(params);
        Logger.i("Start a load of a message list from the SendBird server");
        prevMessageListQuery.load((messages, e) -> {
            postMessagesLoaded(messages, e);
        });
    }

    private void postMessagesLoaded(List<BaseMessage> messages, SendbirdException e) {
        runOnUiThread(() -> onFirstMessagesLoaded(e, messages));
    }

    /**
     * Only group channels are marked read; open channels are skipped.
     */
    private void markChannelRead() {
        if (channel != null && channel.isGroupChannel()) {
            ((GroupChannel) channel).markAsRead(null);
        }
    }

    /**
     * Shared by the first-page and older-page loads. It hides the loading row, clears
     * isLoadingMore, merges the messages through updateMessages and moves the loading row to the
     * top for further paging. A short page ends paging: 12 messages against PAGE_SIZE 20 sets
     * isAllMessagesLoaded and shows the list header, while a null list changes neither.
     */
    private void displayMessages(@Nullable List<BaseMessage> messages) {
        messageAdapter.setShowLoading(false);
        isLoadingMore = false;
        final List<com.garbenor.service.sendbird.SBCustomBaseMessage> customBaseMessages = new ArrayList<>();
        if (messages != null) {
            for (BaseMessage message : messages) {
                customBaseMessages.add(new SBCustomBaseMessage(message));
            }
        }
        messageAdapter.updateMessages(customBaseMessages);
        if (messages != null && messages.size() < PAGE_SIZE) {
            isAllMessagesLoaded = true;
            messageAdapter.setShowHeader(true);
        }

        messageAdapter.setLoadingPosition(GroupingAdapter.LoadingPosition.TOP);
        // Every page shown also marks a group channel read.
        markChannelRead();
    }

    /**
     * A failure on the first load ends the screen: it is reported and the activity finishes. On
     * success the adapter is emptied first, so repeated calls replace the list instead of
     * duplicating items.
     */
    private void onFirstMessagesLoaded(SendbirdException e, List<BaseMessage> messages) {
        if (e != null) {
            reportUnhandledError(e);
            finish();
            return;
        }

        Logger.i("Finishing a load of a message list from the SendBird server");
        messageAdapter.clearItems();
        displayMessages(messages);
        // Input is enabled only once a first page has been shown.
        enableInput();
    }

    /**
     * Starts the first-page load and refreshes the connection warning bar.
     */
    private void loadChannelHistory(BaseChannel targetChannel) {
        loadLatestMessages(targetChannel);
        SendBirdHelper.getInstance().updateWaringBar(warningBar);
    }

    /**
     * Fetches up to PAGE_SIZE messages created after the newest loaded one and none before it,
     * catching up after connectivity returns. It does nothing until the adapter holds at least one
     * message.
     */
    private void loadPreviousMessages() {
        if (channel != null && messageAdapter != null && messageAdapter.getLastBaseMessage() != null) {
            MessageListParams params = new MessageListParams();
            params.setPreviousResultSize(0);
            params.setNextResultSize(PAGE_SIZE);
            params.setMessageTypeFilter(MessageTypeFilter.ALL);
            params.setReverse(false);

            channel.getMessagesByTimestamp(messageAdapter.getLastBaseMessage().getCreatedAt(), params, this::onOlderMessagesLoaded);
        }
    }

    /**
     * Fewer than PAGE_SIZE newer messages are appended; a full page may mean more were missed, so
     * the whole list is reloaded from the latest page instead. For example, 5 new messages are
     * appended, while 20, or a null list, trigger loadLatestMessages.
     */
    private void onOlderMessagesLoaded(@Nullable List<BaseMessage> messages, SendbirdException e) {
        if (messages == null || messages.size() >= PAGE_SIZE) {
            loadLatestMessages(channel);
            return;
        }

        final List<SBCustomBaseMessage> customMessages = new ArrayList<>();
        for (BaseMessage message : messages) {
            customMessages.add(new SBCustomBaseMessage(message));
        }
        messageAdapter.addMessages(customMessages);
    }

    /**
     * Subscribes under TAG, the same key onPause passes to removeChannelHandler; without a channel
     * there is nothing to subscribe to.
     */
    private void subscribeChannelUpdates() {
        if (channel != null) {
            ChannelUpdatesKt.subscribeOnUpdates(channel, TAG, this::onChannelUpdated);
        }
    }

    /**
     * Received and updated messages must carry a BaseMessage and deletions the message id as a
     * Long; other payloads are ignored. Channel changes refresh the header and the direct-message
     * hint, and typing changes toggle the indicator.
     */
    private void onChannelUpdated(BaseChannel baseChannel, ChannelUpdatedEvent event, @Nullable Object data) {
        if (!isSameChannel(baseChannel)) {
            return;
        }
        switch (event) {
            case MESSAGE_RECEIVED:
                if (data instanceof BaseMessage) {
                    postReceivedMessage((BaseMessage) data);
                }
                break;
            case MESSAGE_UPDATED:
                if (data instanceof BaseMessage) {
                    onMessageUpdated((BaseMessage) data);
                }
                break;
            case MESSAGE_DELETED:
                if (data instanceof Long) {
                    messageAdapter.removeMessageById((Long) data);
                }
                break;
            case CHANNEL_CHANGED:
                updateDmHint();
                updateHeader(baseChannel);
                break;
            case TYPING_STATUS_CHANGED:
                // Shown only on direct-message group channels while someone is typing; the null
                // check covers events that arrive before setupActionBar assigns the view.
                if (typingIndicator != null && baseChannel instanceof GroupChannel) {
                    final GroupChannel groupChannel = (GroupChannel) baseChannel;
                    if (groupChannel.isTyping() && SendBirdHelper.getInstance().isDirectMessageChatChannel(baseChannel)) {
                        typingIndicator.setVisibility(View.VISIBLE);
                    } else {
                        typingIndicator.setVisibility(View.GONE);
                    }
                }
                break;
        }
    }

    private void postReceivedMessage(BaseMessage baseMessage) {
        runOnUiThread(() -> onMessageReceived(baseMessage));
    }

    /**
     * Adds the message unless it is this user's own message that already has an entry. The sender
     * id is compared with userId as text, so userId 42 matches sender "42", and admin messages
     * skip the sender check. When updateMessage finds this user's pending entry it is updated in
     * place and nothing is added.
     */
    private void onMessageReceived(BaseMessage baseMessage) {
        SBCustomBaseMessage customMessage = new SBCustomBaseMessage(baseMessage);

        if (customMessage.isAdminMessage() || !customMessage.getSender().getUserId().equals(userId + "") ||
                !messageAdapter.updateMessage(customMessage)) {
            messageAdapter.addMessage(customMessage, false);
            // Only newly added messages mark the channel read.
            markChannelRead();
        }
    }

    /**
     * Updates for an empty list are dropped, since there is no item they could replace; otherwise
     * the update is applied on the UI thread.
     */
    private void onMessageUpdated(BaseMessage baseMessage) {
        if (messageAdapter == null || messageAdapter.getItemCount() == 0) {
            return;
        }
        runOnUiThread(() -> addReceivedMessage(baseMessage));
    }

    /**
     * Only calls updateMessage and never adds an entry, so it changes nothing when no matching
     * item exists.
     */
    private void addReceivedMessage(BaseMessage baseMessage) {
        final SBCustomBaseMessage message = new SBCustomBaseMessage(baseMessage);
        messageAdapter.updateMessage(message);
    }

    /**
     * Logs the option, then asks for confirmation; reportMessage only runs when the user picks the
     * report action.
     */
    private void showReportDialog(SBCustomBaseMessage message) {
        Analytics.sendEventToAnalytics(this, "buddy-chat-option-click-report");
        DialogFactory.getConfirmationDialog(
                        getString(R.string.reportDialogTitle),
                        getString(R.string.reportDialogMessage),
                        null,
                        getString(R.string.reportDialogNote),
                        getString(R.string.cancel),
                        getString(R.string.reportDialogAction),
                        view -> reportMessage(message, view))
                .show(getSupportFragmentManager(), null);
    }

    /**
     * Shows the progress animation until onReportResult hides it; nothing happens without a
     * channel.
     */
    private void reportMessage(SBCustomBaseMessage message, View view) {
        if (channel != null) {
            progressAnimation.setVisibility(View.VISIBLE);
            ReportMessageHandler reportMessageHandler = (ReportMessageHandler) DependencyInjection.get(ReportMessageHandler.class);
            reportMessageHandler.report(message, channel, this::onReportResult);
        }
    }

    /**
     * Maps each report outcome to a toast; an outcome other than the three handled values throws
     * IllegalArgumentException.
     */
    private Unit onReportResult(ReportMessageHandler.ReportMessageResult reportMessageResult) {
        int messageId;
        progressAnimation.setVisibility(View.GONE);
        switch (reportMessageResult) {
            case SUCCESS:
                messageId = R.string.reportSent;
                break;
            case FAILED:
                messageId = R.string.genericError;
                break;
            case RATE_LIMITED:
                messageId = R.string.reportRateLimited;
                break;
            default:
                throw new IllegalArgumentException();
        }
        ToastUtils.getToastInstance(this, messageId, Toast.LENGTH_SHORT).show();
        return null;
    }

    /**
     * Sender id and nickname are captured before the dialog opens; this local userId is the
     * sender's and shadows the field.
     */
    private void showBlockDialog(SBCustomBaseMessage message) {
        Analytics.sendEventToAnalytics(this, "buddy-chat-option-click-block");
        final String userId = message.getSender().getUserId();
        final String userName = message.getSender().getNickname();
        DialogFactory.getConfirmationDialog(
                        getString(R.string.blockDialogTitle),
                        getString(R.string.blockDialogMessage),
                        userName,
                        getString(R.string.blockDialogNote),
                        getString(R.string.cancel),
                        getString(R.string.blockDialogAction),
                        view -> blockUser(userId, userName, view))
                .show(getSupportFragmentManager(), null);
    }

    /**
     * The name and id are forwarded so the result callback can show the name and remove that
     * sender's messages.
     */
    private void blockUser(String receiverId, String receiverName, View view) {
        blockUserHandler.blockUser(receiverId, exception -> onUserBlocked(receiverName, receiverId, exception));
    }

    /**
     * On success the sender's messages are removed through removeMessagesBySender; on failure a
     * generic error is shown and the exception reported.
     */
    private Unit onUserBlocked(String receiverName, String receiverId, @Nullable SendbirdException exception) {
        if (exception == null) {
            ToastUtils.getToastInstance(this, getString(R.string.userBlocked, receiverName), Toast.LENGTH_SHORT).show();
            messageAdapter.removeMessagesBySender(receiverId);
        } else {
            ToastUtils.getToastInstance(this, R.string.genericError, Toast.LENGTH_SHORT).show();
            reportUnhandledError(exception);
        }
        return null;
    }

    /**
     * Image messages share their preview image through ShareImageTask and do nothing when the
     * preview URL is null or empty; other messages share their text as a plain-text intent through
     * the share dialog.
     */
    private void shareMessage(SBCustomBaseMessage sbCustomBaseMessage) {
        Analytics.sendEventToAnalytics(this, "buddy-chat-option-click-share");
        if (sbCustomBaseMessage.getCustomType().equals(CHAT_MESSAGE_TYPE_IMAGE)) {
            if (!StringUtils.isNullOrEmpty(sbCustomBaseMessage.getPreviewImageUrl())) {
                new ShareImageTask(this, progressAnimation).execute(sbCustomBaseMessage.getPreviewImageUrl());
            }
            return;
        }

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        final String link = sbCustomBaseMessage.getMessage();
        shareIntent.putExtra(Intent.EXTRA_TEXT, link);
        DialogUtils.showShareLinkDialog(this, shareIntent, link, false, null);
    }

    /**
     * Copies the message text to the clipboard after logging the option.
     */
    private void copyMessage(SBCustomBaseMessage sbCustomBaseMessage) {
        Analytics.sendEventToAnalytics(this, "buddy-chat-option-click-copy");
        DialogUtils.copyTextToClipboard(this, sbCustomBaseMessage.getMessage());
    }

    /**
     * Deletes on the server first; the adapter item is removed only in the callback, and only when
     * no error came back.
     */
    private void deleteMessage(ChatMessageItem chatMessageItem) {
        Analytics.sendEventToAnalytics(this, "buddy-chat-option-click-delete");
        if (channel != null) {
            channel.deleteMessage(chatMessageItem.getBaseMessage().getSBMessage(),
                    e -> onMessageDeleted(chatMessageItem, e));
        }
    }

    /**
     * On failure the list is left unchanged, and the user sees a generic error while the exception
     * is reported.
     */
    private void onMessageDeleted(ChatMessageItem chatMessageItem, @Nullable SendbirdException e) {
        if (e == null) {
            messageAdapter.removeMessageItem(chatMessageItem);
            ToastUtils.getToastInstance(this, R.string.messageDeleted, Toast.LENGTH_SHORT).show();
        } else {
            ToastUtils.getToastInstance(this, R.string.genericError, Toast.LENGTH_SHORT).show();
            reportUnhandledError(e);
        }
    }


    /**
     * Wraps the chat error's message in an IllegalStateException for the app-wide exception
     * reporter; the screen keeps running.
     */
    public void reportUnhandledError(SendbirdException e) {
        MainApplication.reportException(this,
                new IllegalStateException("Unhandled error received from chat channel: " + e.getMessage()));
    }

    /**
     * Used as the Runnable for the delayed post in onCreate, reading the fields set there.
     */
    private void retryOpenChannel() {
        connectAndOpen(channelUrl, isOpenChannel);
    }

    /**
     * Connects the user first when the chat connection is closed, then opens the channel. On
     * connect failure a connection exception, itself or as the cause, or an offline device gets
     * the no-internet text; any other failure gets the chat-load text.
     */
    private void connectAndOpen(final String channelUrl, final boolean isOpenChannel) {
        if (SendbirdChat.getConnectionState() == ConnectionState.CLOSED) {
            SendBirdServiceFactory.getSendBirdService().connectUser(new SendBirdTaskListener() {
                @Override
                public void onFailure(Exception ex) {
                    if (!(ex instanceof ConnectionException) && !(ex.getCause() instanceof ConnectionException) &&
                            !DeviceInfo.getDeviceInfoFetcher(BuddyChatActivity.this).isOffline()) {
                        ErrorHandler.handleError(BuddyChatActivity.this, ex, getString(R.string.chatLoadError));
                        return;
                    }
                    ErrorHandler.handleError(BuddyChatActivity.this, ex, getString(R.string.noInternetConnection));
                }

                @Override
                public void onSuccess(Object o) {
                    openChannelByUrl(channelUrl, isOpenChannel);
                }
            });
        } else {
            openChannelByUrl(channelUrl, isOpenChannel);
        }
    }

    /**
     * An open channel needs a second successful call (enter) before it counts as ready. A group
     * channel is ready as soon as it is fetched.
     */
    private void openChannelByUrl(final String channelUrl, final boolean isOpenChannel) {
        if (isOpenChannel) {
            com.sendbird.android.channel.OpenChannel.getChannel(channelUrl, this::onOpenChannelFetched);
        } else {
            GroupChannel.getChannel(channelUrl, this::onGroupChannelFetched);
        }
    }

    /**
     * A failed fetch ends the screen through reportOpenFailure; otherwise the open channel is
     * entered before it counts as ready.
     */
    private void onOpenChannelFetched(com.sendbird.android.channel.OpenChannel openChannel, SendbirdException e) {
        if (e != null) {
            reportOpenFailure(e);
            return;
        }

        openChannel.enter(board -> onOpenChannelFetchedForJoin(openChannel, board));
    }

    /**
     * board holds the enter error; null means the channel was entered.
     */
    private void onOpenChannelFetchedForJoin(OpenChannel openChannel, SendbirdException board) {
        if (board != null) {
            reportOpenFailure(board);
            return;
        }
        onChannelReady(openChannel);
    }

    /**
     * A successful group fetch is ready at once; the parameter holds a group channel despite its
     * name.
     */
    private void onGroupChannelFetched(GroupChannel openChannel, SendbirdException e) {
        if (e != null) {
            reportOpenFailure(e);
            return;
        }
        onChannelReady(openChannel);
    }

    /**
     * Refreshes the avatar and migraine badge. The views belong to the custom action bar, so
     * before setupActionBar inflates it they are missing and the call does nothing. Glide loads
     * the channel's profile URL as a 40 dp circle with a placeholder.
     */
    private void updateHeader(BaseChannel channel) {
        final ImageView migraineIcon = findViewById(R.id.migraineIcon);
        final ImageView image = findViewById(R.id.channelImage);
        if (migraineIcon == null || image == null) {
            return;
        }
        if (SendBirdHelper.getInstance().isDMChatHavingMigraine(channel)) {
            migraineIcon.setVisibility(View.VISIBLE);
            image.setBackgroundResource(R.drawable.migraineAvatarBackground);
        } else {
            migraineIcon.setVisibility(View.INVISIBLE);
            image.setBackgroundResource(0);
        }

        Glide.with(this)
                .load(SendBirdHelper.getInstance().profileUrlOfChannel(channel))
                .circleCrop()
                .override(UiUtils.dpToPx(this, 40))
                .placeholder(R.drawable.avatarPlaceholder)
                .into(image);
    }

    /**
     * Where the fetched channel becomes current. The adapter is created before history is
     * requested because the load callback fills it, and the loading row stays at the bottom until
     * the first page arrives. If the connection has closed meanwhile, the user is reconnected
     * first; even when that fails the latest page is still requested.
     */
    private void onChannelReady(BaseChannel sendbirdChannel) {
        channel = sendbirdChannel;
        initAdapter();

        setupActionBar(this::onInviteClick);
        if (messageAdapter != null && recyclerView != null) {
            messageAdapter.setLoadingPosition(GroupingAdapter.LoadingPosition.BOTTOM);
            messageAdapter.setShowLoading(true);
            recyclerView.scrollToPosition(messageAdapter.getItemCount() - 1);
        }

        if (SendbirdChat.getConnectionState() != ConnectionState.CLOSED) {
            loadChannelHistory(sendbirdChannel);
        } else {
            SendBirdServiceFactory.getSendBirdService().connectUser(new SendBirdTaskListener() {
                @Override
                public void onFailure(Exception e) {
                    loadLatestMessages(sendbirdChannel);
                }

                @Override
                public void onSuccess(Object o) {
                    loadChannelHistory(sendbirdChannel);
                }
            });
        }

        // After the history request is issued, the input hint, event subscription, block notice
        // and blocked-user list are brought up to date.
        updateDmHint();
        subscribeChannelUpdates();
        updateBlockState(sendbirdChannel);
        blockUserHandler.fetchBlockedUsers();
    }

    /**
     * When this user has blocked the other party, the notice replaces the input; INVISIBLE keeps
     * the input's space in the layout.
     */
    private void updateBlockState(BaseChannel sendbirdChannel) {
        if (BuddyMenuHelper.isUserBlockedByMe(sendbirdChannel)) {
            blockedNotice.setVisibility(View.VISIBLE);
            messageInputContainer.setVisibility(View.INVISIBLE);
        } else {
            blockedNotice.setVisibility(View.GONE);
            messageInputContainer.setVisibility(View.VISIBLE);
        }
    }

    private void updateDmHint() {
        // Applies when a direct-message channel's getMembers() has fewer than 2 entries: the input is
        // locked, its text cleared and the hint names the channel. Nothing in this class undoes
        // this.
        if (channel != null && SendBirdHelper.getInstance().isDirectMessageChatChannel(channel) &&
                ((GroupChannel) channel).getMembers().size() < 2) {
            messageInputLayout.setStartIconVisible(false);
            messageInput.setFocusable(false);
            messageInput.setText("");
            messageInput.setHint(String.format(getString(R.string.dmUnavailableHint),
                    SendBirdHelper.getInstance().nameOfChannel(channel)));
        }
    }

    /**
     * The only place the input is enabled, reached after the first page loads.
     */
    private void enableInput() {
        messageInput.setEnabled(true);
    }

    /**
     * Creates the adapter for the current channel; the third argument is true for every channel
     * that is not a direct-message chat. Stable ids let RecyclerView match items across data
     * changes.
     */
    private void initAdapter() {
        messageAdapter = new BuddyChatAdapter(this, userId,
                !SendBirdHelper.getInstance().isDirectMessageChatChannel(channel), channel);
        messageAdapter.setHasStableIds(true);
        recyclerView.setAdapter(messageAdapter);
        // When the user was at the bottom, inserts and moves scroll to the new last item so fresh
        // messages stay in view; a user reading older messages is not moved.
        messageAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                if (isAtBottom && recyclerView != null && messageAdapter != null) {
                    recyclerView.scrollToPosition(messageAdapter.getItemCount() - 1);
                }
            }

            @Override
            public void onItemRangeMoved(int positionStart, int itemCount, int newItemCount) {
                if (isAtBottom && recyclerView != null && messageAdapter != null) {
                    recyclerView.scrollToPosition(messageAdapter.getItemCount() - 1);
                }
            }
        });
        messageAdapter.setListener(new ChatMessageListener() {
            @Override
            public void onLongPress(BuddyChatAdapter.MessageViewHolder holder, View itemView, ChatMessageItem item) {
                Analytics.sendEventToAnalytics(BuddyChatActivity.this, "buddy-chat-long-press-show-reaction");
                messageAdapter.setItemHighlighted(holder, true);
                ActionSheetFragment actionSheet = createActionSheet(item);
                actionSheet.setOnDismissListener(() -> clearHighlight(holder));
                actionSheet.show(getSupportFragmentManager(), null);
            }

            private Unit clearHighlight(BuddyChatAdapter.MessageViewHolder holder) {
                messageAdapter.setItemHighlighted(holder, false);
                return null;
            }

            @Override
            public void onReactionClick(BuddyChatAdapter.MessageViewHolder holder, View itemView, ChatMessageItem item) {
                reactLove(item.getBaseMessage());
            }

            @Override
            public void onMenuClick(BuddyChatAdapter.MessageViewHolder holder, View itemView, ChatMessageItem item) {
                // open menu
                createActionSheet(item).show(getSupportFragmentManager(), null);
            }
        });
    }

    /**
     * Builds the per-message action sheet with one callback each for love, delete, copy, share,
     * report and block, passing along whether the channel is a direct-message chat.
     */
    private ActionSheetFragment createActionSheet(ChatMessageItem item) {
        final SBCustomBaseMessage baseMessage = item.getBaseMessage();
        return DialogFactory.getChatActionBottomSheet(SendBirdHelper.getInstance().isDirectMessageChatChannel(channel), baseMessage,
                v -> onLoveClick(baseMessage, v),
                v -> onDeleteClick(item, v),
                v -> onCopyClick(baseMessage, v),
                v -> onShareClick(baseMessage, v),
                v -> onReportClick(baseMessage, v),
                v -> onBlockClick(baseMessage, v));
    }

    private void onInviteClick(View view) {
        shareInviteLink();
    }

    /**
     * Only non-blank input is sent, trimmed; the field is cleared and the list scrolled to the
     * newest item right away, without waiting for the send to finish.
     */
    private void onSendClick(View view) {
        String messageInputStr = messageInput.getText().toString().trim();
        if (!messageInputStr.isEmpty()) {
            sendTextMessage(messageInputStr);
            messageInput.setText("");

            if (messageAdapter != null && recyclerView != null) {
                recyclerView.scrollToPosition(messageAdapter.getItemCount() - 1);
            }
        }
    }

    private void shareInviteLink() {
        Analytics.sendEventToAnalytics(this, "buddy-chat-click-invite-link");
        if (channel != null) {
            SendBirdBranchIODialogUtil.shareChatGroupInvitationLink(this, channel.getUrl(),
                    SendBirdHelper.getInstance().nameOfChannel(channel), channel.isOpenChannel());
        }
    }

    private Unit onImagePicked(Bitmap imageBitmap) {
        sendImage(imageBitmap);
        return null;
    }

    private void onPickPhotoClick(View view) {
        Analytics.sendEventToAnalytics(this, "buddy-chat-click-pick-photo");
        imagePicker.launchPhotoPicker();
    }

    private void onChangeNameClick(View view) {
        UiUtils.openActivity(this, "buddy-chat-change-name", ProfileActivity.createStartIntentToFocusFirstName(this));
    }

    private void onBackClick(View view) {
        getOnBackPressedDispatcher().onBackPressed();
    }

    /**
     * Input that the block handler accepts as a command is consumed and never sent. Otherwise the
     * pending message returned by sendUserMessage is added at once, and onTextSent later routes
     * the confirmed message through onMessageReceived, which updates that entry.
     */
    private void sendTextMessage(String input) {
        if (channel == null || blockUserHandler.handleCommand(input)) {
            return;
        }
        BaseMessage baseMessage = channel.sendUserMessage(input, (baseMessage1, e) -> onTextSent(baseMessage1, e));
        // Restricted channels log an extra analytics event for each text sent.
        if (isRestrictedChannel){
            Analytics.logEventWithProperties(EventKeys.sendChatMessageEvent, null, AnalyticsTrackingType.BRAZE);
        }
        SBCustomBaseMessage customBaseMessage = new SBCustomBaseMessage(baseMessage);
        messageAdapter.addMessage(customBaseMessage, true);
    }

    private void onTextSent(UserMessage sendMessage, SendbirdException e) {
        if (e == null) {
            postReceivedMessage(sendMessage);
        } else {
            reportUnhandledError(e);
        }
    }

    private void onDeleteClick(ChatMessageItem item, View view) {
        deleteMessage(item);
    }

    private void onCopyClick(SBCustomBaseMessage baseMessage, View view) {
        copyMessage(baseMessage);
    }

    private void onShareClick(SBCustomBaseMessage baseMessage, View view) {
        shareMessage(baseMessage);
    }

    private void onReportClick(SBCustomBaseMessage baseMessage, View view) {
        showReportDialog(baseMessage);
    }

    private void onBlockClick(SBCustomBaseMessage baseMessage, View view) {
        showBlockDialog(baseMessage);
    }

    private void onLoveClick(SBCustomBaseMessage baseMessage, View view) {
        reactLove(baseMessage);
    }

    /**
     * Toggles the love reaction through the injected updater; the result comes back in
     * onReactionUpdated.
     */
    private void reactLove(SBCustomBaseMessage baseMessage) {
        Analytics.sendEventToAnalytics(this, "buddy-chat-reaction-click-love");
        MessageReactionUpdater reactionUpdater = (MessageReactionUpdater) DependencyInjection.get(MessageReactionUpdater.class);
        reactionUpdater.toggleReaction(ReactionType.LOVE, baseMessage, this::onReactionUpdated);
    }

    /**
     * Records the failed open as an analytics event with the URL, error text, error code and
     * expected channel kind, reports it, shows an offline or generic message, and finishes the
     * screen.
     */
    public void reportOpenFailure(final SendbirdException e) {
        // Record a failure to open the chat channel
        HashMap<String, Object> eventProperties = new HashMap();
        eventProperties.put(EventKeys.channelUrlKey, channelUrl);
        eventProperties.put(EventKeys.errorMessageKey, e.getMessage());
        eventProperties.put(EventKeys.errorCodeKey, e.getCode());
        eventProperties.put(EventKeys.expectedChannelOpenKey, isOpenChannel);
        Analytics.logEventWithProperties(EventKeys.failedToConnectWithChannelEvent, eventProperties, AnalyticsTrackingType.BRAZE);

        // Also report the exception
        Exception ex = new IllegalStateException("Failed to open channel: " + e.getMessage());
        MainApplication.reportException(this, ex);

        if (DeviceInfo.getDeviceInfoFetcher(this).isOffline()) {
            ErrorHandler.handleError(this, ex, getString(R.string.noInternetConnection));
        } else {
            ErrorHandler.handleError(this, ex, getString(R.string.chatLoadError));
        }
        finish();
    }

    /**
     * Null until the channel has been opened.
     */
    public BaseChannel getCurrentChannel() {
        return this.channel;
    }
}
