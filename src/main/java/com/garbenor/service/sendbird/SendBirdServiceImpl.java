/*
 * Connects the current patient to SendBird chat and runs chat and buddy operations for them,
 * reporting each outcome through a SendBirdTaskListener. Work takes one of two routes. SendBird
 * SDK calls first go through performSendBirdRequest, which fetches an access token in the
 * background and connects. Buddy-backend calls run in an AsyncTask on EXECUTOR. Each AsyncTask
 * returns either its result or the caught exception from doInBackground, and onPostExecute, on the
 * main thread, picks onFailure or onSuccess by checking that object's type. The user id comes from
 * the settings repository and the token from settings or the backend; when SendBird rejects a
 * token, it is refreshed once and the connect retried.
 */
package com.garbenor.service.sendbird;

import android.accounts.NetworkErrorException;
import android.os.AsyncTask;

import com.google.common.collect.ComparisonChain;
import com.garbenor.migraineapp.controller.MainApplication;
import com.garbenor.service.buddy.BuddyLists;
import com.garbenor.service.buddy.BuddyService;
import com.garbenor.service.buddy.BuddyServiceProvider;
import com.garbenor.service.buddy.CustomBuddyBotBuddy;
import com.garbenor.service.migraine.MigraineServiceFactory;
import com.garbenor.service.migraine.impl.settings.SettingsRepository;
import com.garbenor.service.migraine.impl.settings.SettingsRepositoryFactory;
import com.sendbird.android.ConnectionState;
import com.sendbird.android.SendbirdChat;
import com.sendbird.android.channel.BaseChannel;
import com.sendbird.android.channel.ChannelType;
import com.sendbird.android.channel.GroupChannel;
import com.sendbird.android.channel.OpenChannel;
import com.sendbird.android.exception.SendbirdException;
import com.sendbird.android.handler.ConnectHandler;
import com.sendbird.android.params.GroupChannelCreateParams;
import com.sendbird.android.user.User;
import com.sendbird.android.user.Member;

import analytics.Analytics;
import resources.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import services.common.Tuple;
import services.migraine.buddy.Bot;
import services.migraine.buddy.FindGroupChannelsResponse;
import services.migraine.buddy.GroupChannelType;
import services.sendbird.ReactionType;

public class SendBirdServiceImpl implements SendBirdService {

    private final static String TAG = SendBirdServiceImpl.class.getName();

    public static final int NOTIFICATION_UNREGISTER_TIMEOUT_SECONDS = 5;

    /**
     * Backend client used for buddy lists, SendBird tokens, device tokens, message updates and
     * reaction metadata.
     */
    private final BuddyService buddyService;


    /**
     * Settings key under which the patient id is stored as a long; getUserId treats a missing
     * entry as -1.
     */
    public static final String USER_ID_KEY = "patientId";

    private final SettingsRepository settings;

    /**
     * Passes two nulls, so both the settings repository and the buddy service fall back to their
     * shared defaults.
     */
    public SendBirdServiceImpl() {
        this(null, null);
    }

    /**
     * Each null argument is replaced by its default on its own, so either dependency can be
     * supplied while the other is taken from its factory or provider.
     */
    public SendBirdServiceImpl(final SettingsRepository settings, final BuddyService buddyService) {
        this.settings = settings == null ? SettingsRepositoryFactory.Companion.getInstance() : settings;
        this.buddyService = buddyService == null ? BuddyServiceProvider.getBuddyService() : buddyService;
    }

    /**
     * Returns -1 when no patient id has been stored.
     */
    private long getUserId() {
        return settings.getLong(USER_ID_KEY, -1);
    }

    /**
     * Gives the string form SendBird uses as the user id, for example 42 becomes "42"; the -1
     * sentinel becomes null instead of "-1".
     */
    private String getUserIdString() {
        long userId = getUserId();
        return userId == -1 ? null : userId + "";
    }

    /**
     * Builds the SDK callback used after connecting with a stored or fetched token. Success goes
     * straight to the listener. Every error is reported to MainApplication. Only an invalid-token
     * error triggers a token refresh followed by exactly one reconnect, and that reconnect's
     * result goes to the listener without another retry. The listener may be null.
     */
    protected ConnectHandler connectHandlerForPerformRequest(final SendBirdUserConnectListener listener) {
        return (user, e) -> {
            if (e == null) {
                if (listener != null) {
                    listener.onSuccess(user);
                }
            } else {
                // Error!
                MainApplication.reportException(TAG, e);
                if (e.getCode() == SBErrors.INVALID_ACCESS_TOKEN.intValue()) {
                    // try to reset access token
                    refreshAccessToken(new SendBirdTaskListener() {
                        @Override
                        public void onFailure(Exception exception) {
                            MainApplication.reportException(tagName(), exception);
                            if (listener != null) {
                                listener.onError(exception);
                            }
                        }

                        @Override
                        public void onSuccess(Object obj) {
                            // The refreshed token arrives as the String result accepted in
                            // refreshAccessToken's onPostExecute, which makes this cast hold; the
                            // user id is read again from settings at this point.
                            SendbirdChat.connect(userIdStringOf(SendBirdServiceImpl.this), (String) obj, (user1, e1) -> {
                                if (e1 != null) {
                                    MainApplication.reportException(tagName(), e1);
                                    if (listener != null) {
                                        listener.onError(e1);
                                    }
                                } else {
                                    if (listener != null) {
                                        listener.onSuccess(user1);
                                    }
                                }
                            });
                        }
                    });
                    // Returning here keeps the original invalid-token error from also reaching the
                    // listener while the refresh and reconnect are still in flight.
                    return;
                }
                if (listener != null) {
                    listener.onError(e);
                }
            }
        };
    }

    /**
     * Fetches a fresh SendBird token from the buddy backend off the main thread and hands it to
     * the listener on the main thread.
     */
    private void refreshAccessToken(final SendBirdTaskListener taskListener) {
        AsyncTask<Void, Void, Object> asyncTask = new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                try {
                    return SendBirdHelper.getInstance().getAccessTokenFromUserMap(buddyService.getSendBirdInfo(userIdOf(SendBirdServiceImpl.this)));
                } catch (Exception e) {
                    return e;
                }
            }

            @Override
            protected void onPostExecute(final Object result) {
                // doInBackground yields either the token String or the caught exception. Any other
                // result, such as a null token, calls neither listener method.
                if (result instanceof Exception) {
                    if (taskListener != null) {
                        taskListener.onFailure((Exception) result);
                    }
                } else if (result instanceof String) {
                    if (taskListener != null) {
                        taskListener.onSuccess(result);
                    }
                }
            }
        };
        asyncTask.executeOnExecutor(EXECUTOR, (Void[]) null);
    }

    @Override
    public void connectUser(final SendBirdTaskListener taskListener) {
        performSendBirdRequest(new SendBirdUserConnectListener() {
            @Override
            public void onError(final Exception e) {
                if (taskListener != null) {
                    taskListener.onFailure(e);
                }
            }

            @Override
            public void onSuccess(final User user) {
                if (taskListener != null) {
                    taskListener.onSuccess(user);
                }
            }
        });
    }

    @Override
    public void disconnectUser(final SendBirdTaskListener listener) {
        // Both branches report success with null. When the connection is already CLOSED, the
        // listener is answered at once without calling the SDK.
        if (SendbirdChat.getConnectionState() != ConnectionState.CLOSED) {
            SendbirdChat.disconnect(() -> {
                if (listener != null) {
                    listener.onSuccess(null);
                }
            });
        } else {
            if (listener != null) {
                listener.onSuccess(null);
            }
        }
    }

    @Override
    public void findBuddiesGroups(final GroupChannelType type, final SendBirdTaskListener taskListener) {
        AsyncTask<Void, Void, Object> asyncTask = new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                try {
                    FindGroupChannelsResponse resp = buddyService.findBuddiesGroups(type);
                    return processBuddiesResponse(resp);
                } catch (Exception e) {
                    return e;
                }
            }

            @Override
            protected void onPostExecute(final Object result) {
                if (result instanceof Exception) {
                    if (taskListener != null) {
                        taskListener.onFailure((Exception) result);
                    }
                } else if (result instanceof BuddyLists) {
                    if (taskListener != null) {
                        taskListener.onSuccess(result);
                    }
                }
            }
        };
        asyncTask.executeOnExecutor(EXECUTOR, (Void[]) null);
    }

    @Override
    public void friendBuddyToUser(final Long buddyId, final SendBirdTaskListener taskListener) {

        performSendBirdRequest(new SendBirdUserConnectListener() {
            @Override
            public void onSuccess(final User user) {
                final List<String> userIds = new ArrayList<>();
                userIds.add(getUserIdString());
                // buddyId must be non-null, since toString is called on it here and again when
                // picking the nickname.
                userIds.add(buddyId.toString());
                GroupChannelCreateParams params = new GroupChannelCreateParams();
                params.setUserIds(userIds);
                // A distinct channel makes SendBird return the existing channel with the same
                // members instead of creating a second one.
                params.setDistinct(Boolean.TRUE);
                params.setName(MainApplication.getContext().getString(R.string.direct_message_channel_name));
                params.setCoverUrl("");
                params.setData("");
                params.setCustomType("DIRECT_MESSAGE");
                GroupChannel.createChannel(params, (groupChannel, e) -> {
                    if (e != null) {
                        // Error!
                        if (taskListener != null) {
                            taskListener.onFailure(e);
                        }
                    } else {
                        // A channel has successfully been created.
                        if (groupChannel.getMembers().size() == 2) {
                            Member m1 = groupChannel.getMembers().get(0);
                            Member m2 = groupChannel.getMembers().get(1);
                            // If the first member's getUserId() equals buddyId, its getNickname() is used, otherwise
                            // the second member's getNickname(). For example, buddyId 7 with a first member
                            // whose getUserId() is "7" takes the first member's getNickname().
                            final String theOtherUserId = buddyId.toString().equals(m1.getUserId()) ? m1.getNickname() : m2.getNickname();
                            if (taskListener != null) {
                                taskListener.onSuccess(new Tuple<>(groupChannel, theOtherUserId));
                            }
                        }
                    }
                });
            }

            @Override
            public void onError(Exception e) {
                if (taskListener != null) {
                    taskListener.onFailure(e);
                }
            }
        });

    }

    @Override
    public String getAccessToken() {
        try {
            String prefsToken = settings.getString("PREF_ACCESS_TOKEN_SEND_BIRD", null);
            if (prefsToken == null) {
                return SendBirdHelper.getInstance().getAccessTokenFromUserMap(buddyService.getSendBirdInfo(getUserId()));
            } else {
                return prefsToken;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Returns the nickname of the user returned by SendBird.
     */
    @Override
    public void getUserNickname(final SendBirdTaskListener taskListener) {
        // Connects first, because the nickname is read from the User that the connect call
        // returns.
        performSendBirdRequest(new SendBirdUserConnectListener() {
            @Override
            public void onError(Exception e) {
                if (taskListener != null) {
                    taskListener.onFailure(e);
                }
            }

            @Override
            public void onSuccess(User user) {
                if (taskListener != null) {
                    taskListener.onSuccess(user.getNickname());
                }
            }
        });
    }


    /**
     * channel.isOpenChannel() selects the path. When it is true, the buddy backend handles the call with
     * channel.getUrl(). When it is false, the channel is cast to GroupChannel after a fresh connect,
     * so it must be one or a ClassCastException is thrown.
     */
    @Override
    public void leaveGroup(final BaseChannel channel, final SendBirdTaskListener taskListener) {

        if (channel.isOpenChannel()) {
            AsyncTask<Void, Void, Object> asyncTask = new AsyncTask<Void, Void, Object>() {
                @Override
                protected Object doInBackground(Void... params) {
                    try {
                        // The backend removes the user from the open channel named by its URL. A
                        // null result from doInBackground then signals success.
                        buddyService.unfriendOpenChannel(channel.getUrl());
                    } catch (Exception e) {
                        return e;
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(final Object result) {
                    if (result instanceof Exception) {
                        if (taskListener != null) {
                            taskListener.onFailure((Exception) result);
                        }
                    } else {
                        if (result == null) {
                            if (taskListener != null) {
                                taskListener.onSuccess(result);
                            }
                        }
                    }
                }
            };
            asyncTask.executeOnExecutor(EXECUTOR, (Void[]) null);

        } else {
            performSendBirdRequest(new SendBirdUserConnectListener() {
                @Override
                public void onSuccess(final User user) {
                    ((GroupChannel) channel).leave(e -> {
                        if (e != null) {
                            // Error.
                            MainApplication.reportException(tagName(), e);
                            if (taskListener != null) {
                                taskListener.onFailure(e);
                            }
                        } else {
                            if (taskListener != null) {
                                taskListener.onSuccess(null);
                            }
                        }
                    });
                }

                @Override
                public void onError(Exception e) {
                    if (taskListener != null) {
                        taskListener.onFailure(e);
                    }
                }
            });
        }
    }


    /**
     * Gets the access token in the background, then connects on the main thread with the patient
     * id and that token, handling the result with connectHandlerForPerformRequest. connectUser,
     * friendBuddyToUser, getUserNickname, updatePushConfig and the group branch of leaveGroup all
     * run through this first. When no token is found, onError is called without a null check, so
     * the listener must not be null.
     */
    public void performSendBirdRequest(final SendBirdUserConnectListener listener) {

        AsyncTask<Void, Void, String> asyncTask = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return getAccessToken();
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                if (s != null) {
                    SendbirdChat.connect(getUserIdString(), s, connectHandlerForPerformRequest(listener));
                } else {
                    listener.onError(new NetworkErrorException());
                }
            }
        };
        asyncTask.executeOnExecutor(EXECUTOR, (Void[]) null);

    }

    /**
     * Turns the backend response into BuddyLists. Bots become CustomBuddyBotBuddy entries and open
     * channels become requests, while group and direct-message channels merge into one groups
     * list. Buddies and requests are set only when the response has at least one; groups is always
     * set, possibly empty. resp must be non-null.
     */
    protected BuddyLists processBuddiesResponse(final FindGroupChannelsResponse resp) {
        BuddyLists lists = new BuddyLists();
        List buddies;

        if (resp.getBots() != null) {
            if (resp.getBots().size() > 0) {
                buddies = new ArrayList<>();
                for (Bot bot : resp.getBots()) {
                    CustomBuddyBotBuddy buddy = new CustomBuddyBotBuddy(bot);
                    buddies.add(buddy);
                }
                lists.setBuddies(buddies);
            }
        }

        List<OpenChannel> requests;
        if (resp.getOpenChannels() != null && !resp.getOpenChannels().isEmpty()) {
            requests = new ArrayList<>();
            for (Map<String, Object> map : resp.getOpenChannels()) {
                // channelFromMap may yield null for a map, and such entries are skipped rather
                // than added.
                OpenChannel channel = (OpenChannel) SendBirdHelper.getInstance().channelFromMap(map, ChannelType.OPEN);
                if (channel != null) {
                    requests.add(channel);
                }
            }
            // Requests are sorted ascending by getName().
            Collections.sort(requests, (o1, o2) -> ComparisonChain.start().compare(o1.getName(), o2.getName()).result());
            lists.setRequests(requests);
        }

        List<GroupChannel> groups = new ArrayList<>();
        if (resp.getGroupChannels() != null && !resp.getGroupChannels().isEmpty()) {
            for (Map<String, Object> map : resp.getGroupChannels()) {
                GroupChannel channel = (GroupChannel) SendBirdHelper.getInstance().channelFromMap(map, ChannelType.GROUP);
                if (channel != null) {
                    groups.add(channel);
                }
            }
        }

        // Direct-message channels are GroupChannels too and join the same list, so the sort below
        // orders them together with group channels.
        if (resp.getDirectMessageChannels() != null && !resp.getDirectMessageChannels().isEmpty()) {
            for (Map<String, Object> map : resp.getDirectMessageChannels()) {
                GroupChannel channel = (GroupChannel) SendBirdHelper.getInstance().channelFromMap(map, ChannelType.GROUP);
                if (channel != null) {
                    groups.add(channel);
                }
            }
        }

        // most recent activity first
        Collections.sort(groups, (o1, o2) -> {
            // A channel's activity time is its last message's creation time, or its own creation
            // time when it has no message. For example, channel A with a last message at 200 and
            // channel B with no messages created at 300 sort as B then A, because lastSentAt2 is
            // compared against lastSentAt1.
            long lastSentAt1 = (o1.getLastMessage() != null ? o1.getLastMessage().getCreatedAt() : o1.getCreatedAt());
            long lastSentAt2 = (o2.getLastMessage() != null ? o2.getLastMessage().getCreatedAt() : o2.getCreatedAt());
            return ComparisonChain.start().compare(lastSentAt2, lastSentAt1).result();
        });

        lists.setGroups(groups);
        return lists;
    }

    @Override
    public void registerPushTokenToSendBird(final String gcmToken, final SendBirdTaskListener taskListener) {
        AsyncTask<Void, Void, Object> asyncTask = new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                try {
                    return buddyService.registerDeviceToken(gcmToken);
                } catch (Exception e) {
                    return e;
                }
            }

            @Override
            protected void onPostExecute(final Object result) {
                if (result instanceof Exception) {
                    MainApplication.reportException(tagName(), (Exception) result);
                    if (taskListener != null) {
                        taskListener.onFailure((Exception) result);
                    }
                } else {
                    if (taskListener != null) {
                        taskListener.onSuccess(null);
                    }
                }
            }
        };
        asyncTask.executeOnExecutor(EXECUTOR, (Void[]) null);
    }

    @Override
    public void unregisterPushToken(final SendBirdTaskListener taskListener) {
        final String gcmToken = MigraineServiceFactory.getMigraineService().gcmToken();
        AsyncTask<Void, Void, Object> asyncTask = new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                try {
                    return buddyService.deleteDeviceToken(gcmToken);
                } catch (Exception e) {
                    return e;
                }
            }

            @Override
            protected void onPostExecute(final Object result) {
                if (result instanceof Exception) {
                    MainApplication.reportException(tagName(), (Exception) result);
                    if (taskListener != null) {
                        taskListener.onFailure((Exception) result);
                    }
                } else {
                    if (taskListener != null) {
                        taskListener.onSuccess(result);
                    }
                }
            }
        };
        asyncTask.executeOnExecutor(EXECUTOR, (Void[]) null);
    }

    @Override
    public void unregisterNotificationAndDisconnectUserIfUnauthorized(final SendBirdTaskListener listener) {

        final String gcmToken = MigraineServiceFactory.getMigraineService().gcmToken();
        if (gcmToken != null
                && SendbirdChat.getConnectionState() == ConnectionState.OPEN) {
            SendbirdChat.unregisterPushToken(gcmToken, e -> {
                Analytics.sendEventToAnalytics(MainApplication.getContext(), "sendbird-sdk-unregister-token-done-while-connected");
                disconnectUser(null);
                if (e != null) {
                    // Error!
                    MainApplication.reportException(TAG, e);
                    if (listener != null) {
                        listener.onFailure(e);
                    }
                    return;
                }
                if (listener != null) {
                    listener.onSuccess(null);
                }
            });
        } else {
            disconnectUser(listener);
            Analytics.sendEventToAnalytics(MainApplication.getContext(), "sendbird-sdk-unregister-token-failed");
        }
    }


    @Override
    public void updateMessage(final SBCustomBaseMessage message, final SendBirdTaskListener taskListener) {
        AsyncTask<Void, Void, Object> asyncTask = new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                try {
                    buddyService.updateMessage(message);
                } catch (Exception e) {
                    return e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(final Object result) {
                if (result instanceof Exception) {
                    if (taskListener != null) {
                        taskListener.onFailure((Exception) result);
                    }
                } else {
                    if (result == null) {
                        if (taskListener != null) {
                            taskListener.onSuccess(result);
                        }
                    }
                }
            }
        };
        asyncTask.executeOnExecutor(EXECUTOR, (Void[]) null);
    }

    @Override
    public void updatePushConfig(final GroupChannel groupChannel, final boolean pushEnabled, final SendBirdTaskListener taskListener) {
        performSendBirdRequest(new SendBirdUserConnectListener() {
            @Override
            public void onSuccess(User user) {
                GroupChannel.PushTriggerOption option = pushEnabled ? GroupChannel.PushTriggerOption.ALL : GroupChannel.PushTriggerOption.OFF;
                groupChannel.setMyPushTriggerOption(option, e -> {
                    if (e != null) {
                        MainApplication.reportException(tagName(), e);
                        if (taskListener != null) {
                            taskListener.onFailure(e);
                        }
                        return;
                    }
                    if (taskListener != null) {
                        // Success.
                        taskListener.onSuccess(null);
                    }
                });

            }

            @Override
            public void onError(Exception e) {
                if (taskListener != null) {
                    taskListener.onFailure(e);
                }
            }
        });
    }

    @Override
    public void updateUserReactionMetadata(final String userIdToUpdate, final ReactionType type, final int diff, final SendBirdTaskListener taskListener) {
        AsyncTask<Void, Void, Object> asyncTask = new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                try {
                    buddyService.updateReactionMetadata(userIdToUpdate, type, diff);
                    return null;
                } catch (Exception e) {
                    return e;
                }
            }

            @Override
            protected void onPostExecute(final Object result) {
                if (result instanceof Exception) {
                    if (taskListener != null) {
                        taskListener.onFailure((Exception) result);
                    }
                } else {
                    if (result == null) {
                        if (taskListener != null) {
                            taskListener.onSuccess(null);
                        }
                    }
                }
            }
        };
        asyncTask.executeOnExecutor(EXECUTOR, (Void[]) null);
    }


    /**
     * Returns TAG for the exception reports made inside the callbacks.
     */
    static String tagName() {
        return TAG;
    }



    static BuddyService buddyServiceOf(SendBirdServiceImpl obj) {
        return obj.buddyService;
    }

    /**
     * Reads the patient id from settings on every call, so the callbacks see the value stored at
     * the time they run.
     */
    static long userIdOf(SendBirdServiceImpl obj) {
        return obj.getUserId();
    }

    static String userIdStringOf(SendBirdServiceImpl obj) {
        return obj.getUserIdString();
    }


}
