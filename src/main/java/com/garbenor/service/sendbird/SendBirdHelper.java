/*
 * Gathers SendBird chat helpers reached through one shared instance from getInstance: sorting
 * channels by type and custom type, reading the JSON data stored on channels and messages, working
 * out channel names, avatars and reactions, and building channels from plain maps. Data goes out
 * with its double quotes escaped by escapeString and is restored by unescapeString before parsing,
 * so the two must stay inverses. Opening a chat first makes sure the SendBird connection is not
 * closed, connecting through SendBirdServiceFactory if it is, then passes a BuddyChatActivity
 * intent to a listener. The warning bar method slides a view in or out based on connectivity and
 * the user's profile.
 */
package com.garbenor.service.sendbird;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garbenor.android.common.DeviceInfo;
import com.garbenor.migraineapp.controller.MainApplication;
import com.garbenor.migraineapp.util.AsapFont;
import com.garbenor.migraineapp.view.activity.BuddyChatActivity;
import com.garbenor.service.migraine.MigraineServiceFactory;
import com.sendbird.android.ConnectionState;
import com.sendbird.android.SendbirdChat;
import com.sendbird.android.channel.BaseChannel;
import com.sendbird.android.channel.ChannelType;
import com.sendbird.android.channel.GroupChannel;
import com.sendbird.android.channel.OpenChannel;
import com.sendbird.android.message.BaseMessage;
import com.sendbird.android.message.AdminMessage;
import com.sendbird.android.message.UserMessage;
import com.sendbird.android.message.FileMessage;
import com.sendbird.android.user.Member;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import app.resources.R;

import services.migraine.Patient;
import services.migraine.buddy.MigraineStatus;
import services.sendbird.ReactionType;

import utils.JsonUtils2;
import utils.StringUtils;

/**
 * Helper class containing utility methods for SendBird
 */
public class SendBirdHelper {
    /**
     * Holds the object getInstance hands out; it is null until the first call.
     */
    private static SendBirdHelper instance;
    /**
     * Tag passed to MainApplication.reportException when connecting for a chat screen fails.
     */
    private final String TAG = SendBirdHelper.class.getName();

    /**
     * Custom type value that marks an open channel as the pressure chat. It is compared ignoring
     * case.
     */
    private static final String PRESSURE_CHAT = "PRESSURE_CHAT";
    private static final String REGION_CHAT = "REGION_CHAT";

    /**
     * The cast to OpenChannel is reached only after isOpenChannel() returns true, so the && order must stay.
     * The name matches PRESSURE_CHAT in any letter case.
     */
    private boolean isPressureChatChannel(BaseChannel channel) {
        return channel != null
                && channel.isOpenChannel()
                && ((OpenChannel) channel).getCustomType().equalsIgnoreCase(PRESSURE_CHAT);
    }

    /**
     * Same check as isPressureChatChannel but for REGION_CHAT. The OpenChannel cast is guarded by
     * isOpenChannel() in the same way.
     */
    private boolean isRegionalChatChannel(BaseChannel channel) {
        return channel != null
                && channel.isOpenChannel()
                && ((OpenChannel) channel).getCustomType().equalsIgnoreCase(REGION_CHAT);
    }

    /**
     * Builds a SendBird channel from a plain map, such as a server response. The caller's map is
     * changed in place: channel_type, the escaped data and any missing defaults are written into
     * it. Returns null for a null map, or when serializing or building throws.
     */
    public BaseChannel channelFromMap(Map channelMap, ChannelType channelType) {
        if (channelMap == null) return null;

        // Any type other than OPEN, including null, is written as "group".
        if (channelType == ChannelType.OPEN) {
            channelMap.put("channel_type", "open");
        } else {
            channelMap.put("channel_type", "group");
        }
        Gson gson = new GsonBuilder().create();
        //Need to escape data
        Object data = channelMap.get("data");
        // A String data value is kept as it is, and any other value is turned into JSON first.
        // Either way its double quotes are then escaped, so {"k":1} becomes {\"k\":1}.
        if (data != null) {
            String stringifiedData;
            if (data instanceof String) {
                stringifiedData = (String) data;
            } else {
                stringifiedData = gson.toJson(data);
            }

            String escapeData = escapeString(stringifiedData);
            channelMap.put("data", escapeData);
        }

        // Defaults are added only when the key is absent. A key that is present with a null value
        // is left alone.
        if (!channelMap.containsKey("read_receipt")) {
            channelMap.put("read_receipt", Collections.emptyMap());
        }

        if (!channelMap.containsKey("members")) {
            channelMap.put("members", Collections.emptyList());
        }

        // Convert the map to a channel by
        // base64 encoding the map, then xor encoding the map
        // and using the buildFromSerializedData() library in SendBird
        try {
            // Each byte of the Base64 text is XORed with the low eight bits of its index, so the
            // byte at index 3 is XORed with 3 and the byte at index 258 with 2. Base64.DEFAULT
            // also inserts line breaks, and these are XORed like any other byte.
            byte[] data2 = gson.toJson(channelMap).getBytes(StandardCharsets.UTF_8);
            data2 = Base64.encode(data2, Base64.DEFAULT);
            for (int i = 0; i < data2.length; i++) {
                data2[i] = (byte) (data2[i] ^ (0xff & (byte) i));
            }
            return BaseChannel.buildFromSerializedData(data2);

        } catch (Exception ex) {
            // Any failure while encoding or in buildFromSerializedData is reported and gives a
            // null result.
            MainApplication.reportException("SendBirdHelper", ex);
            return null;
        }
    }

    /**
     * Returns null for a null or empty URL. Otherwise returns the BuddyChatActivity start intent
     * carrying the URL and the open-channel flag.
     */
    public Intent chatIntentFromChannel(Context context, String channelUrl, boolean isOpenChannel) {

        if (StringUtils.isNullOrEmpty(channelUrl)) return null;
        return BuddyChatActivity.createStartIntent(context, channelUrl, isOpenChannel);
    }

    /**
     * The drawable depends only on isSelected, so every reaction type maps to the same pair.
     */
    public int drawbleResourceIdFromReactionType(ReactionType type, boolean isSelected) {
        if (isSelected) {
            return R.drawable.reactionDrawableSelected;
        } else {
            return R.drawable.reactionDrawableUnselected;
        }
    }

    /**
     * Puts a backslash before each double quote, so a"b becomes a\"b. quoteReplacement stops
     * replaceAll from reading the backslash as an escape in the replacement. Null or empty input
     * is returned unchanged.
     */
    public String escapeString(String data) {
        if (StringUtils.isNullOrEmpty(data)) return data;
        return data.replaceAll("\"", Matcher.quoteReplacement("\\\""));
    }

    /**
     * Returns the access_token entry, or null when the map or the entry is missing.
     */
    public String getAccessTokenFromUserMap(Map userMap) {
        if (userMap != null && userMap.get("access_token") != null) {
            return (String) userMap.get("access_token");
        }
        return null;
    }

    /**
     * Returns the id of the first member whose id differs from the current user's, compared with
     * exact equals. Returns null when the channel is not a direct message channel, no user is
     * connected, or no other member is listed.
     */
    public String getFriendIdForDirectChannel(BaseChannel channel) {
        if (isDirectMessageChatChannel(channel) && SendbirdChat.getCurrentUser() != null) {
            GroupChannel groupChannel = (GroupChannel) channel;
            List<Member> members = groupChannel.getMembers();
            for (Member member : members) {
                if (!member.getUserId().equals(SendbirdChat.getCurrentUser().getUserId())) {
                    return member.getUserId();
                }
            }
        }

        return null;
    }

    /**
     * Falls back to the defaultNickname string resource when no SendBird user is connected.
     */
    public String getNickname() {
        if (SendbirdChat.getCurrentUser() == null) {
            return MainApplication.getContext().getResources().getString(R.string.defaultNickname);
        }
        return SendbirdChat.getCurrentUser().getNickname();
    }

    /**
     * Reactions sit in the message data under "reactions", as a map from reaction type name to a
     * map keyed by user id. Only the LOVE entry is checked. Returns false when no user is
     * connected or any level of the map is missing.
     */
    public boolean hasUserLikedMessage(SBCustomBaseMessage message) {
        if (SendbirdChat.getCurrentUser() == null) return false;
        String currentUserId = SendbirdChat.getCurrentUser().getUserId();
        Map<String, Object> messageData = message.getData();
        if (messageData == null) return false;

        Map<String, Map<String, Object>> reactionsDataMap = (Map<String, Map<String, Object>>) messageData.get(
                "reactions");
        if (reactionsDataMap == null) return false;

        Map<String, Object> reactionData = reactionsDataMap.get(ReactionType.LOVE.name());
        if (reactionData == null || !reactionData.containsKey(currentUserId)) {
            return false;
        }
        return true;
    }

    /**
     * Returns true if the SBChannel is a group buddy connection channel
     */
    public boolean isBuddyChatChannel(BaseChannel channel) {
        // True for any channel where isGroupChannel() holds, and for the region and pressure chats checked
        // above.
        return channel != null && (channel.isGroupChannel()
                || isRegionalChatChannel(channel) || isPressureChatChannel(channel));
    }

    /**
     * Returns true if the SBChannel is a direct message chat channel and other user is having
     * migraine current
     */
    public boolean isDMChatHavingMigraine(BaseChannel channel) {
        // The other member is the second one when the first is the current user (ids compared
        // ignoring case), and the first one otherwise. For members listed as [me, 7], the status
        // key is built for 7.
        if (getInstance().isDirectMessageChatChannel(channel)) {
            GroupChannel directChannel = (GroupChannel) channel;
            // Only channels where getMemberCount() is exactly 2 and getData() is non-empty are examined.
            if (directChannel.getMemberCount() == 2 && !StringUtils.isNullOrEmpty(directChannel.getData())) {
                List<Member> members = directChannel.getMembers();
                Member otherUser;
                if (members.size() > 1 && members.get(0).getUserId()
                        .equalsIgnoreCase(getInstance().userIdString())) {
                    otherUser = members.get(1);
                } else {
                    otherUser = members.get(0);
                }

                // Parsed with mapDataFromChannel, so data that cannot be read gives an empty map
                // and a false result.
                Map<String, Object> dataMap = getInstance().mapDataFromChannel(
                        directChannel);
                String statusKey = SBConstants.CHANNEL_DATA_MIGRAINE_STATUS_KEY(
                        otherUser.getUserId());
                // The stored status must equal the name of HAVING_MIGRAINE, ignoring case. A
                // missing key gives false.
                if (dataMap.containsKey(statusKey) && ((String) dataMap.get(statusKey)).equalsIgnoreCase(
                        MigraineStatus.HAVING_MIGRAINE.name())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Returns true if the SBChannel is a direct message chat channel between two buddies
     */
    public boolean isDirectMessageChatChannel(BaseChannel channel) {
        // The cast is reached only after isGroupChannel() returns true; the getCustomType() value is matched ignoring
        // case.
        return channel != null && channel.isGroupChannel() && ((GroupChannel) channel).getCustomType().equalsIgnoreCase("DIRECT_MESSAGE");
    }

    /**
     * Returns true if the SBChannel is a direct message chat channel with a single member
     */
    public boolean isEmptyDirectMessageChatChannel(BaseChannel channel) {
        // Counts as empty when getMemberCount() is 1.
        return isDirectMessageChatChannel(channel) && ((GroupChannel) channel).getMemberCount() == 1;
    }

    /**
     * True for every open channel, so the region and pressure chats count here too.
     */
    public boolean isOpenChatChannel(BaseChannel channel) {
        return channel != null && channel.isOpenChannel();
    }

    /**
     * Never returns null: a null channel, an empty getData() or unparsable data gives a new empty map.
     * The data is unescaped first, reversing escapeString.
     */
    public Map<String, Object> mapDataFromChannel(BaseChannel channel) {
        if (channel == null || StringUtils.isNullOrEmpty(channel.getData()))
            return new HashMap<>();
        String dataString = channel.getData();

        try {
            return JsonUtils2.readFromJson(unescapeString(dataString), Map.class);
        } catch (Exception e) {
            return new HashMap<>();
        }
    }

    /**
     * Reads the data string of a user, file or admin message and parses it in the same way as
     * mapDataFromChannel. For any other message type the string stays null and is passed on
     * unchanged. Any exception during parsing gives an empty map.
     */
    public Map<String, Object> mapDataFromMessage(BaseMessage message) {
        if (message == null) return new HashMap<>();
        String dataString = null;

        if (message instanceof UserMessage) {
            dataString = ((UserMessage) message).getData();
        } else if (message instanceof FileMessage) {
            dataString = ((FileMessage) message).getData();
        } else if (message instanceof AdminMessage) {
            dataString = ((AdminMessage) message).getData();
        }
        try {
            return JsonUtils2.readFromJson(unescapeString(dataString), Map.class);
        } catch (Exception e) {
            return new HashMap<>();
        }
    }

    /**
     * Helper method to check if a message is from current user
     */
    public boolean messageIsFromCurrentUser(SBCustomBaseMessage message) {
        // Returns false when the message has no sender or no SendBird user is connected. Otherwise
        // the two ids must match exactly.
        if (message.getSender() == null || SendbirdChat.getCurrentUser() == null)
            return false;
        return message.getSender().getUserId().equals(SendbirdChat.getCurrentUser().getUserId());
    }

    /**
     * Gives getName() for channels that are not direct chats and the buddy's name for direct
     * chats. Uses the defaultNickname resource when the result is null or empty. A null channel
     * gives an empty string.
     */
    public String nameOfChannel(BaseChannel channel) {
        /**
         * If direct chat message has custom data, return the data of
         * the buddy
         */
        if (channel == null) return "";
        String retVal = channel.getName();

        // For direct channels getName() is discarded. The name comes from channel data, then from
        // members, then from the default.
        if (isDirectMessageChatChannel(channel)) {
            GroupChannel directChannel = (GroupChannel) channel;
            Map<String, Object> dataMap = mapDataFromChannel(directChannel);
            retVal = null;
            if (!dataMap.entrySet().isEmpty()) {
                // Takes the value of the first key that starts with user_nickname_ and is not the
                // current user's own key (compared ignoring case), in the map's iteration order.
                String keyToFind = SBConstants.CHANNEL_DATA_USER_NAME_KEY(userIdString());
                for (Object key: dataMap.keySet()) {
                    if (key instanceof String) {
                        String keyString = (String) key;
                        if (keyString.startsWith("user_nickname_") && !keyString.equalsIgnoreCase(keyToFind)) {
                            retVal = (String) dataMap.get(key);
                            break;
                        }
                    }
                }
            }
            // When the data gave no name, uses the nickname of the first member whose id differs
            // from the current user's, ignoring case.
            if (StringUtils.isNullOrEmpty(retVal) && !directChannel.getMembers().isEmpty()) {
                for (Member member : directChannel.getMembers()) {
                    if (!member.getUserId().equalsIgnoreCase(userIdString())) {
                        retVal = member.getNickname();
                        break;
                    }
                }
            }
        }

        /** Check if nickanme is empty **/
        if (StringUtils.isNullOrEmpty(retVal)) {
            retVal = MainApplication.getContext().getResources().getString(R.string.defaultNickname);
        }
        return retVal;
    }

    /**
     * Returns null for direct channels with fewer than two members. Direct channels otherwise give
     * a member's getProfileUrl(); all other channels give getCoverUrl().
     */
    public String profileUrlOfChannel(BaseChannel channel) {

        // Direct channels whose member count is 1 return null before any members are read.
        if (isEmptyDirectMessageChatChannel(channel)) {
            return null;
        }

        if (isDirectMessageChatChannel(channel)) {
            GroupChannel directChannel = (GroupChannel) channel;
            // Guards the indexed reads below when fewer than two members are listed.
            if (directChannel.getMembers().size() < 2) {
                return null;
            }

            // With getMemberCount() at 2 and the current user listed first, the second member is used. In
            // every other case the first member is used, even if that is the current user.
            if (directChannel.getMemberCount() == 2
                    && directChannel.getMembers().get(0).getUserId().equalsIgnoreCase(userIdString())) {
                return directChannel.getMembers().get(1).getProfileUrl();
            } else {
                return directChannel.getMembers().get(0).getProfileUrl();
            }
        }

        return channel.getCoverUrl();
    }

    /**
     * Returns the key of the first reaction whose user map contains userId, in the reactions map's
     * iteration order. Returns null for a null message, missing data, an empty userId or no match.
     */
    public String reactionTypeOfUserId(String userId, SBCustomBaseMessage message) {
        if (message == null || message.getData() == null || StringUtils.isNullOrEmpty(userId)) return null;
        Map<String, Map<String, Object>> reactionData = (Map<String, Map<String, Object>>) message.getData().get(
                "reactions");
        if (reactionData == null || reactionData.keySet().isEmpty()) return null;

        for (String key : reactionData.keySet()) {
            Map<String, Object> userData = reactionData.get(key);
            if (userData == null) continue;
            if (userData.containsKey(userId)) {
                return key;
            }
        }

        return null;
    }

    /**
     * Maps a file message type to an emoji, matching ignoring case. Any type not listed gets the
     * paperclip.
     */
    public String stringForFileType(String fileType) {
        if (fileType.equalsIgnoreCase("chat-message-type-image")) {
            return "\uD83D\uDCF7"; // Camera emoji
        } else if (fileType.equalsIgnoreCase("chat-message-type-video")) {
            return "\uD83D\uDDA5"; // Desktop computer emoji
        } else if (fileType.equalsIgnoreCase("chat-message-type-audio")) {
            return "\uD83D\uDD0A"; // Loudspeaker emoji

        } else {
            return "\uD83D\uDCCE"; // Paperclip emoji
        }
    }
    /**
     * Returns "" rather than "{}" for a null or empty map. mapDataFromChannel reads that empty
     * string back as an empty map.
     */
    public String stringFromDataMap(Map channelDataMap) {
        if (channelDataMap == null || channelDataMap.isEmpty()) return "";

        return JsonUtils2.convertToJson(channelDataMap);
    }


    /**
     * Reverses escapeString. The pattern is the regex for a backslash followed by a quote, so a\"b
     * becomes a"b. Null or empty input is returned unchanged.
     */
    public String unescapeString(String data) {
        if (StringUtils.isNullOrEmpty(data)) return data;
        return data.replaceAll(Matcher.quoteReplacement("\\\""), "\"");
    }

    /**
     * Concatenating with "" gives the migraine service's user id as text, so 42 becomes "42". This
     * is the id compared with SendBird member ids in the methods above.
     */
    public String userIdString() {
        return "" + MigraineServiceFactory.getMigraineService().getUserId();
    }


    /**
     * Opens the chat for a URL once the connection is ready. Failures are ignored, and nothing
     * starts when no intent comes back, as happens with an empty URL.
     */
    public void openChatScreen(final Context context, String channelUrl, boolean isOpenChannel) {
        openChatScreen(context, channelUrl, isOpenChannel, new SendBirdTaskListener() {
            @Override
            public void onFailure(Exception e) {

            }

            @Override
            public void onSuccess(Object object) {
                if (object instanceof Intent) {
                    Intent nextIntent = (Intent) object;
                    // NEW_TASK lets startActivity run from a context that is not an Activity, such
                    // as the application context.
                    nextIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(nextIntent);
                }
            }
        });
    }

    /**
     * Same as updateWaringBar(v, false): shows or hides the bar based on the current state.
     */
    public void updateWaringBar(final View v) {
        updateWaringBar(v, false);
    }

    /**
     * Any connection state other than CLOSED, including a connection in progress, builds the
     * intent at once. A closed connection first calls connectUser and builds the intent in its
     * success callback. A connect failure is reported under TAG and passed on to the listener. The
     * listener may receive a null intent when channelUrl is empty.
     */
    public void openChatScreen(final Context context, final String channelUrl, final boolean isOpenChannel, final SendBirdTaskListener listener) {
        if (SendbirdChat.getConnectionState() != ConnectionState.CLOSED) {
            Intent nextIntent = chatIntentFromChannel(context,  channelUrl, isOpenChannel);
            if (listener != null) {
                listener.onSuccess(nextIntent);
            }
        } else {
            SendBirdServiceFactory.getSendBirdService().connectUser(new SendBirdTaskListener() {
                @Override
                public void onSuccess(Object object) {
                    Intent nextIntent = chatIntentFromChannel(context,  channelUrl, isOpenChannel);
                    if (listener != null) {
                        listener.onSuccess(nextIntent);
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    MainApplication.reportException(TAG, e);
                    if (listener != null) {
                        listener.onFailure(e);
                    }
                }
            });
        }
    }

    public void updateWaringBar(final View warnLayout, boolean enforceGoneStatus) {
        boolean isOnline = DeviceInfo.getDeviceInfoFetcher(warnLayout.getContext()).isOnline();

        // enforceGoneStatus skips every check and slides the bar to translationY 0 over 250 ms,
        // hiding it when the animation ends.
        if (enforceGoneStatus) {
            warnLayout.animate().translationY(0L).setDuration(250L).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationStart(animation);
                    warnLayout.setVisibility(View.GONE);
                }
            });
            return;
        }

        final TextView warningIcon = (TextView) warnLayout.findViewById(R.id.warningIcon);
        final TextView warningText = (TextView) warnLayout.findViewById(R.id.warningText);
        Typeface tf = AsapFont.REGULAR.getTypeFace();
        warningText.setTypeface(tf);
        warningIcon.setTypeface(tf);

        // A failed profile lookup is swallowed and leaves patient null. While online, a null
        // patient counts as nothing to warn about.
        Patient patient = null;
        try {
            patient = MigraineServiceFactory.getMigraineService().getUserProfile();
        } catch (Exception e) {

        }
        // The bar hides when the device is online and there is no profile, the profile has a first
        // name, or no SendBird user is connected. It shows the offline text whenever the device is
        // offline. It shows the nickname warning when online with a blank first name and a
        // connected user.
        if (isOnline
                && (patient == null || !StringUtils.isNullOrEmpty(patient.getFirstName())
                        || SendbirdChat.getCurrentUser() == null)) {
            // Hide
            if (warnLayout.getVisibility() == View.VISIBLE) {
                warnLayout.animate().translationY(0L).setDuration(250L).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationStart(animation);
                        warnLayout.setVisibility(View.GONE);
                    }
                });
            }
            return;
        } else {
            if (!isOnline) {
                warningText.setTextSize(14.0f);
                warningText.setText(R.string.offlineWarning);
                warnLayout.setBackgroundDrawable(MainApplication.getContext().getResources().getDrawable(R.color.offlineWarningBackground));
                warningIcon.setVisibility(View.GONE);
                warningText.setGravity(Gravity.CENTER);
            } else {
                warningText.setTextSize(12.0f);
                // Fills the nicknameWarningFormat resource with the current SendBird nickname, or
                // with the default nickname when no user is connected.
                warningText.setText(String.format(MainApplication.getContext().getString(R.string.nicknameWarningFormat), getInstance().getNickname()));
                warnLayout.setBackgroundResource(R.drawable.warningBackgroundOk);
                warningIcon.setVisibility(View.VISIBLE);
                warningText.setGravity(Gravity.START | Gravity.TOP);
            }
            // Show
            if (warnLayout.getVisibility() == View.GONE) {
                // Moving the view up by its height and then animating it down by the same amount
                // slides it back to where it was. With a height of 40, it starts 40 higher and
                // ends in its original place. It becomes visible as the animation starts.
                warnLayout.setY(warnLayout.getY() - warnLayout.getHeight());
                warnLayout.animate().translationYBy(warnLayout.getHeight()).setDuration(250L).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        warnLayout.setVisibility(View.VISIBLE);
                    }
                });
            }
        }
    }

    /**
     * Opens the chat for a channel's URL and type; a null channel does nothing. Unlike the URL
     * overload, the intent is started without adding FLAG_ACTIVITY_NEW_TASK.
     */
    public void openChatScreen(final Context context, final BaseChannel channel) {
        if (channel != null) {
            openChatScreen(context, channel.getUrl(), channel.isOpenChannel(), new SendBirdTaskListener() {
                @Override
                public void onFailure(Exception e) {

                }

                @Override
                public void onSuccess(Object object) {
                    if (object instanceof Intent) {
                        Intent intent = (Intent) object;
                        context.startActivity(intent);
                    }
                }
            });
        }
    }

    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call.
     */
    public static SendBirdHelper getInstance() {
        if (instance == null) {
            instance = new SendBirdHelper();
        }
        return instance;
    }
}
