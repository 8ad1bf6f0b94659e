/*
 * Shows bot buddies and chat channels in a grouped RecyclerView, built on GroupingAdapter's
 * header, group and item rows. getGroupKey places each item in one of three groups: bots, open
 * channels, and every other channel. bindItem fills a row from either the bot or the SendBird
 * channel, then sets up the overflow menu and a row click that opens the bot or the chat screen.
 * Callers keep the list current through prependItem, removeItem, reAddChannel and
 * updateChannelItem, which find rows by channel URL. refreshEmptyState shows the header only while
 * no items remain.
 */
package app.ui2;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.garbenor.android.common.DeviceInfo;
import com.garbenor.migraineapp.util.AsapFont;
import com.garbenor.migraineapp.util.BadgeCounter;
import com.garbenor.migraineapp.util.BuddyMenuHelper;
import com.garbenor.migraineapp.util.DateFormatUtils;
import com.garbenor.migraineapp.util.UiUtils;
import com.garbenor.migraineapp.view.adapter.grouping.BaseViewHolder;
import com.garbenor.migraineapp.view.adapter.grouping.GroupKey;
import com.garbenor.migraineapp.view.adapter.grouping.GroupingAdapter;
import com.garbenor.migraineapp.view.adapter.grouping.TextHeaderViewHolder;
import com.garbenor.migraineapp.view.model.BuddyItem;
import com.garbenor.migraineapp.view.widget.BuddyPopupMenu;
import com.garbenor.service.buddy.BotBuddyImages;
import com.garbenor.service.buddy.CustomBuddyBotBuddy;
import com.garbenor.service.sendbird.SendBirdHelper;
import com.sendbird.android.channel.BaseChannel;
import com.sendbird.android.channel.GroupChannel;
import com.sendbird.android.channel.OpenChannel;
import com.sendbird.android.message.AdminMessage;
import com.sendbird.android.message.UserMessage;
import com.sendbird.android.message.FileMessage;
import com.sendbird.android.user.Member;
import com.sendbird.android.user.MemberState;

import analytics.Analytics;

import app.resources.R;

import callback.UpdateCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kotlin.Unit;

import toast.ToastUtils;

import services.migraine.buddy.BotType;

import utils.StringUtils;

public class BuddyListAdapter extends GroupingAdapter {
    /**
     * The three keys differ only in sortKey: bots get MAX_VALUE, open channels MAX_VALUE-1 and
     * other channels MAX_VALUE-2. These values fix how the groups are ordered against each other.
     */
    static final GroupKey OPEN_CHANNEL_GROUP = new GroupKey() {
        @Override
        public int sortKey() {
            return Integer.MAX_VALUE-1;
        }
    };
    static final GroupKey HIGHEST_ORDER_GROUP = new GroupKey() {
        @Override
        public int sortKey() {
            return Integer.MAX_VALUE;
        }
    };

    static final GroupKey OTHER_GROUP = new GroupKey() {
        @Override
        public int sortKey() {
            return Integer.MAX_VALUE-2;
        }
    };

    /**
     * Holds the popup that was shown last. Each showBuddyMenu call replaces it.
     */
    private BuddyPopupMenu buddyMenu;
    private final Activity hostActivity;
    private String sectionTitle;
    private final RecyclerView recyclerView;
    /**
     * Both animations are shared by every row. showBuddyMenu fades the other visible rows from 1.0
     * to 0.2 opacity, and restoreOtherItems runs the reverse fade when the menu closes.
     */
    private final AlphaAnimation fadeOutAnimation = new AlphaAnimation(1.0f,0.2f);
    private final AlphaAnimation fadeInAnimation = new AlphaAnimation(0.2f, 1.0f);

    public BuddyListAdapter(Activity activity, RecyclerView rv) {
        super(activity, false);
        this.hostActivity = activity;
        this.recyclerView = rv;
    }


    /**
     * Uses INVISIBLE rather than GONE, so the button keeps its space and rows with and without a
     * menu keep the same layout. The click listener is attached only when the menu applies to the
     * item.
     */
    private void updateMenuButton(BuddyItem item, BuddyViewHolder cellVh) {
        if(BuddyMenuHelper.shouldShowMenu(item)) {
            cellVh.menuButton.setVisibility(View.VISIBLE);

            BuddyListAdapter adapter = this;
            cellVh.menuButton.setOnClickListener((view) -> adapter.showBuddyMenu(item, cellVh, view));
        } else {
            cellVh.menuButton.setVisibility(View.INVISIBLE);
        }
    }

    private String getResourceString(int resId){
        return hostActivity.getResources().getString(resId);
    }

    /**
     * Returns null in place of Kotlin's Unit so it fits the two-argument callback handed to
     * handleUnblockUser. true shows the success text formatted with the channel name; false shows
     * the failure text.
     */
    private Unit showUnblockToast(Boolean result, String channelName){
        if(result){
            ToastUtils.getToastInstance(this.hostActivity, hostActivity.getString(R.string.buddy_unblocked_format, channelName), Toast.LENGTH_SHORT).show();
        }else{
            ToastUtils.getToastInstance(this.hostActivity, R.string.buddy_unblock_failed, Toast.LENGTH_SHORT).show();
        }

        return null;
    }

    /**
     * Always returns true, so the click counts as handled even when the id matches none of the
     * four branches. Each branch passes its own source label string to BuddyMenuHelper.
     */
    private boolean onMenuItemClicked(BuddyItem buddyItem, MenuItem menuItem) {
        if(menuItem.getItemId() == R.id.menu_unfriend) {
            BuddyMenuHelper.handleUnFriend(buddyItem, "buddies-list-click-menu-unfriend");
        } else if(menuItem.getItemId() == R.id.menu_invite) {
            BuddyMenuHelper.handleInviteItem(buddyItem, "buddies-list-click-menu-invite");
        } else if(menuItem.getItemId() == R.id.menu_push_config) {
            BuddyMenuHelper.handleUpdatePushConfigItem(buddyItem, "buddies-list-click-menu");
        } else if(menuItem.getItemId() == R.id.menu_unblock) {
            BuddyListAdapter adapter = this;
            BuddyMenuHelper.handleUnblockUser(buddyItem, "buddy-chat-click-menu-unblock", (res, channelName) -> adapter.showUnblockToast(res, channelName));
        }
        return true;
    }

    /**
     * The loop runs up to and including getChildCount(). getChildAt returns null for an index past
     * the last child, and the null check skips it. The row that owns the menu was never dimmed, so
     * it is left out.
     */
    private void restoreOtherItems(View material, PopupMenu m) {
        for(int i = 0; i <= recyclerView.getChildCount(); i++ ){
            View child = recyclerView.getChildAt(i);
            if(child != null && child != material){
                child.clearAnimation();
                child.startAnimation(this.fadeInAnimation);
            }
        }
    }

    /**
     * Creates a new popup anchored on the tapped button, fades out every other visible row, and
     * registers a dismiss listener that fades those rows back in.
     */
    private void showBuddyMenu(BuddyItem buddyItem, BuddyViewHolder cellVh, View v) {
        buddyMenu = BuddyMenuHelper.getBuddyMenu(hostActivity, v);
        BuddyListAdapter adapter = this;
        buddyMenu.setOnMenuItemClickListener(menuItem -> adapter.onMenuItemClicked(buddyItem, menuItem));

        BuddyMenuHelper.toggleMenuItemVisibility(buddyItem);
        BuddyMenuHelper.togglePushConfigItem(buddyItem);

        buddyMenu.show();

        View itemMaterial = cellVh.itemView;
        for(int i = 0; i <= recyclerView.getChildCount(); i++ ){
            View child = recyclerView.getChildAt(i);
            if(child != null && child != itemMaterial){
                // clearAnimation stops any fade still running from an earlier menu before the new
                // fade starts.
                child.clearAnimation();
                // With fill-after set, a dimmed row stays at 0.2 opacity after the animation ends
                // instead of returning to full opacity. It stays dimmed until restoreOtherItems
                // runs fadeInAnimation.
                fadeOutAnimation.setFillAfter(true);
                child.startAnimation(this.fadeOutAnimation);
            }
        }

        // The dismiss listener passes the anchored row so that restoreOtherItems skips the same
        // view it skipped when dimming.
        buddyMenu.setOnDismissListener((dismissedMenu) -> adapter.restoreOtherItems(itemMaterial, dismissedMenu));
    }

    /**
     * Does nothing while the device is offline, so taps are ignored without a connection. A bot
     * row logs the bot's name and hands control to the bot. A channel row logs the URL and name,
     * then opens the chat screen. An item that is neither a bot nor a channel is ignored.
     */
    private void openBuddy(BuddyItem buddyItem, View itemView) {
        if(!DeviceInfo.getDeviceInfoFetcher(this.activity).isOnline()) {
            return;
        }
        if(buddyItem.isBotItem()) {
            CustomBuddyBotBuddy bot = buddyItem.getCustomBuddyBotBuddy();
            String screenClass = hostActivity.getClass().getSimpleName();
            Analytics.sendEventToAnalytics(screenClass, "buddies-click", "buddies-click-bot", buddyItem.getName());
            bot.onBuddiesScreenClick(this.hostActivity);
        } else if(buddyItem.isChannelItem()) {
            String screenClass = hostActivity.getClass().getSimpleName();
            String channelUrl = buddyItem.getBaseChannel().getUrl();
            // The attribute joins the two parts with "||". For example, getUrl() value "x" and name
            // "Group" give "x||Group". The open-channel flag is sent as the string "true" or
            // "false".
            String attribute = channelUrl + "||" + buddyItem.getName();
            String typeChannel = String.valueOf(buddyItem.isOpenChannelItem());
            // A singleton map holds exactly one entry, the open-channel flag.
            Map<String, String> map = Collections.singletonMap("is_open_channel", typeChannel);

            Analytics.sendEventToAnalytics(screenClass, "buddies-click", "buddies-click-buddies", attribute, map);
            SendBirdHelper.getInstance().openChatScreen(this.hostActivity, buddyItem.getBaseChannel());
        }
    }

    /**
     * A bot that is offline and does not allow offline use shows the fixed offline avatar.
     * Otherwise the icon URL loads through Glide, with the custom-buddy image as placeholder. When
     * the URL is null or empty, that image is shown on its own.
     */
    private void bindBotAvatar(boolean isOnline, CustomBuddyBotBuddy bot, BuddyViewHolder cellVh) {
        if(!isOnline && !bot.isAllowOffline()) {
            cellVh.avatarView.setImageResource(R.drawable.bot_offline_avatar);
        } else {
            int imageResource = BotBuddyImages.botBuddyResourceImage(BotType.CUSTOM_BUDDY);
            String imageUrl = bot.getIconUrl();
            if(!StringUtils.isNullOrEmpty(imageUrl)) {
                // Bot avatars use centerCrop, while channel avatars in bindChannelItem use
                // circleCrop.
                Glide.with(this.hostActivity).load(imageUrl).centerCrop().placeholder(imageResource).into(cellVh.avatarView);
            } else {
                cellVh.avatarView.setImageResource(imageResource);
            }

        }
    }

    /**
     * Sets the title, subtitle, time, mute, badge, migraine marker and avatar of a row from a
     * channel. Open chat channels and group channels take different paths. The subtitle and avatar
     * steps at the end apply to both.
     */
    private void bindChannelItem(BaseChannel channel, BuddyViewHolder cellVh) {
        cellVh.titleView.setText(SendBirdHelper.getInstance().nameOfChannel(channel));
        String status = "";
        // For an open channel, the status comes from the "channel_status" key in the channel's
        // data map and stays empty when that key is absent. The mute icon is always shown, and the
        // time, badge and migraine views are cleared, because a recycled row may still hold
        // another row's values.
        if(SendBirdHelper.getInstance().isOpenChatChannel(channel)) {
            Map<String, Object> mapData = SendBirdHelper.getInstance().mapDataFromChannel(channel);
            if(mapData.containsKey("channel_status")) {
                status = (String)mapData.get("channel_status");
            }
            cellVh.timeView.setText("");
            cellVh.muteIcon.setVisibility(View.VISIBLE);
            cellVh.badgeView.setVisibility(View.GONE);
            cellVh.migraineIcon.setVisibility(View.INVISIBLE);
            cellVh.avatarView.setBackgroundResource(0);
        } else {
            // Any channel that is not an open chat channel is cast to GroupChannel here.
            GroupChannel gc = (GroupChannel)channel;
            String time;
            // When getLastMessage() is present, the time and status come from it. Message types other than the
            // three checked leave the status empty. When getLastMessage() is null, getCreatedAt() gives the time and a
            // "no messages" text matches the chat kind.
            if(gc.getLastMessage() != null) {
                time = DateFormatUtils.formatDateTime(gc.getLastMessage().getCreatedAt());
                if(gc.getLastMessage() instanceof UserMessage) {
                    status = ((UserMessage)gc.getLastMessage()).getMessage();
                } else if(gc.getLastMessage() instanceof AdminMessage) {
                    status = ((AdminMessage)gc.getLastMessage()).getMessage();
                } else if(gc.getLastMessage() instanceof FileMessage) {
                    FileMessage fileMessage = (FileMessage)gc.getLastMessage();
                    status = SendBirdHelper.getInstance().stringForFileType(fileMessage.getType());
                }
            } else {
                time = DateFormatUtils.formatDateTime(gc.getCreatedAt());
                if(SendBirdHelper.getInstance().isDirectMessageChatChannel(channel)) {
                    status = this.getResourceString(R.string.direct_chat_no_messages);
                } else {
                    status = getResourceString(R.string.group_chat_no_messages);
                } // group chat
            }

            // For direct chats, a member who is still invited replaces whatever status was chosen
            // above with the pending text.
            if (SendBirdHelper.getInstance().isDirectMessageChatChannel(channel) && gc.getMembers()!=null) {
                if(!invitedMembers(gc).isEmpty())
                    status = getResourceString(R.string.direct_chat_pending);
            }

            cellVh.timeView.setText(time);

            // Handle mute
            if(gc.getMyPushTriggerOption() == GroupChannel.PushTriggerOption.OFF) {
                cellVh.muteIcon.setVisibility(View.VISIBLE);
            } else {
                cellVh.muteIcon.setVisibility(View.GONE);
            }
            // An unread count of 0 hides the badge. For example, 3 shows the badge with the text
            // that UiUtils.stringBadgeValue gives for 3.
            setBadge(cellVh.badgeView, gc.getUnreadMessageCount());
            // Show indicate that someone in the chat is having current migraine
            if (SendBirdHelper.getInstance().isDMChatHavingMigraine(gc)) {
                cellVh.migraineIcon.setVisibility(View.VISIBLE);
                cellVh.avatarView.setBackgroundResource(R.drawable.migraine_avatar_background);
            } else {
                cellVh.migraineIcon.setVisibility(View.INVISIBLE);
                cellVh.avatarView.setBackgroundResource(0);
            }
        }
        cellVh.subtitleView.setText(status);

        // The chat image serves as the Glide placeholder while a profile URL loads, and as the
        // avatar itself when the channel has no URL.
        int resId = BotBuddyImages.botBuddyResourceImage(BotType.CHAT);
        String profileUrl = SendBirdHelper.getInstance().profileUrlOfChannel(channel);
        if(!StringUtils.isNullOrEmpty(profileUrl)) {
            Glide.with(this.hostActivity).load(profileUrl).circleCrop().placeholder(resId).into(cellVh.avatarView);
        } else {
            cellVh.avatarView.setImageResource(resId);
        }

    }

    /**
     * Clears the time, mute, badge and migraine views that only channel rows use, and toggles the
     * premium icon and frame together.
     */
    private void bindBotItem(CustomBuddyBotBuddy bot, BuddyViewHolder cellVh) {
        String name = bot.getName();
        cellVh.titleView.setText(name);
        cellVh.subtitleView.setText(bot.getStatus());
        cellVh.timeView.setText("");
        cellVh.muteIcon.setVisibility(View.GONE);
        cellVh.badgeView.setVisibility(View.GONE);
        cellVh.migraineIcon.setVisibility(View.INVISIBLE);
        cellVh.avatarView.setBackgroundResource(0);
        if (bot.isPremium()) {
            cellVh.premiumIcon.setVisibility(View.VISIBLE);
            cellVh.premiumFrame.setVisibility(View.VISIBLE);
        } else {
            cellVh.premiumIcon.setVisibility(View.GONE);
            cellVh.premiumFrame.setVisibility(View.GONE);
        }

        // Reads the online state once and passes it to both helpers, so the offline frame and the
        // avatar cannot disagree during one bind.
        boolean isOnline = DeviceInfo.getDeviceInfoFetcher(this.activity).isOnline();
        this.bindOfflineState(isOnline, bot, cellVh);
        this.bindBotAvatar(isOnline, bot, cellVh);
    }

    /**
     * Counts above 0 are formatted by UiUtils.stringBadgeValue. A count of 0 or below hides the
     * view and leaves its old text in place.
     */
    private void setBadge(TextView view, int i) {
        if (i > 0) {
            view.setText(UiUtils.stringBadgeValue(i));
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Online: the offline frame is hidden. Offline with offline use allowed: the frame is hidden
     * and actionFrame is enabled. Offline otherwise: the frame is shown and actionFrame is
     * disabled. The online case does not change actionFrame.
     */
    private void bindOfflineState(boolean isOnline, CustomBuddyBotBuddy bot, BuddyViewHolder cellVh) {
        if(isOnline) {
            cellVh.statusFrame.setVisibility(View.INVISIBLE);
        } else if(bot.isAllowOffline()) {
            cellVh.statusFrame.setVisibility(View.INVISIBLE);
            cellVh.actionFrame.setEnabled(true);
        } else {
            cellVh.statusFrame.setVisibility(View.VISIBLE);
            cellVh.actionFrame.setEnabled(false);
        }
    }

    /**
     * The header, which carries sectionTitle, shows only when countItems() is 0. For example,
     * removing the last item turns it on, and prepending one turns it off.
     */
    public void refreshEmptyState() {
        setShowHeader(countItems() == 0);
    }

    @Override
    protected BuddyViewHolder createItemViewHolder(ViewGroup parent, LayoutInflater layoutInflater, int viewType) {
        View view = layoutInflater.inflate(R.layout.item_buddy, parent, false);
        return new BuddyViewHolder(view);
    }

    /**
     * The click listener is replaced on every bind, so a recycled row opens the item it now shows
     * rather than an earlier one.
     */
    protected void bindItem(BuddyViewHolder cellVh, int position) {
        BuddyItem buddyItem = (BuddyItem) this.getItem(position);

        if(buddyItem.isBotItem()) {
            this.bindBotItem(buddyItem.getCustomBuddyBotBuddy(), cellVh);
        } else if(buddyItem.isChannelItem()) {
            this.bindChannelItem(buddyItem.getBaseChannel(), cellVh);
        }

        this.updateMenuButton(buddyItem, cellVh);

        BuddyListAdapter adapter = this;
        cellVh.itemView.setOnClickListener((v) -> adapter.openBuddy(buddyItem, v));
    }

    /**
     * Uses a full notifyDataSetChanged, because removing an item can shift rows across groups. It
     * then updates the header for the new count.
     */
    public void removeItem(final BuddyItem item) {
        removeItems(Collections.singletonList(item));
        notifyDataSetChanged();
        refreshEmptyState();
    }

    /**
     * Does nothing when no channel row has that URL.
     */
    public void removeByChannelUrl(String channelUrl) {
        BuddyItem item = findChannelItem(channelUrl);
        if (item != null) {
            removeItem(item);
        }
    }

    /**
     * Refreshes the whole list and the empty-state header after handing the item to prependItems.
     */
    public void prependItem(final BuddyItem item) {
        prependItems(Collections.singletonList(item));
        notifyDataSetChanged();
        refreshEmptyState();
    }

    /**
     * Within each group, the scan stops at the first non-channel item, so bot groups end at their
     * first row. getUrl() values are compared ignoring case. The labelled break leaves both loops at
     * the first match. Nothing happens when no entry matches.
     */
    public void reAddChannel(String channelUrl) {
        BuddyItem oldItem = null;
        search:
        for(List groupLists : (Collection<List>) getGroupLists()) {
            for (int i = 0; i < groupLists.size(); i++) {
                BuddyItem it = (BuddyItem) groupLists.get(i);
                // if meet with bot, stop search
                if (it.isChannelItem() == false) {
                    break;
                }
                String ch = it.getBaseChannel().getUrl();
                if (ch.equalsIgnoreCase(channelUrl)) {
                    oldItem = it;
                    break search;
                }
            }
        }
        if (oldItem != null) {
            removeItem(oldItem);
        }
    }

    /**
     * Returns the first row whose channel URL matches ignoring case, or null. Like the other
     * scans, it stops in each group at the first non-channel item.
     */
    public BuddyItem findChannelItem(String channelUrl) {
        for(List groupLists : (Collection<List>) getGroupLists()) {
            for (int i = 0; i < groupLists.size(); i++) {
                BuddyItem it = (BuddyItem) groupLists.get(i);
                // if meet with bot, stop search
                if (!it.isChannelItem()) {
                    break;
                }
                String ch = it.getBaseChannel().getUrl();
                if (ch.equalsIgnoreCase(channelUrl)) {
                    return it;
                }
            }
        }
        return null;
    }


    /**
     * Looks up the row's views once per inflated row. updateChannelItem also wraps an existing
     * itemView in a new holder so it can rebind that row in place.
     */
    public static class BuddyViewHolder extends BaseViewHolder {

        final TextView titleView;
        final TextView subtitleView;
        final ImageView avatarView;
        final FrameLayout statusFrame;
        final FrameLayout actionFrame;
        final TextView timeView;
        final ImageView menuButton;
        final ImageView muteIcon;
        final TextView badgeView;
        final ImageView migraineIcon;
        final ImageView premiumIcon;
        final FrameLayout premiumFrame;

        private BuddyViewHolder(View itemView) {
            super(itemView);
            this.statusFrame = itemView.findViewById(R.id.buddy_item_offline_frame);
            this.actionFrame = itemView.findViewById(R.id.action_frame);
            this.titleView = itemView.findViewById(R.id.title);
            this.timeView = itemView.findViewById(R.id.updated_time);
            this.subtitleView = itemView.findViewById(R.id.subtitle);
            this.avatarView = itemView.findViewById(R.id.buddy_item_avatar);
            this.menuButton = itemView.findViewById(R.id.menu);
            this.muteIcon = itemView.findViewById(R.id.image_mute_icon);
            this.badgeView = itemView.findViewById(R.id.badge_view);
            this.migraineIcon = itemView.findViewById(R.id.image_migraine_icon);
            this.premiumIcon = itemView.findViewById(R.id.premium_icon);
            this.premiumFrame = itemView.findViewById(R.id.buddy_item_premium_frame);
        }
    }

    /**
     * The bot check comes first, so a bot item always goes to HIGHEST_ORDER_GROUP. An item that is
     * neither a bot nor an open channel falls into OTHER_GROUP.
     */
    protected GroupKey groupOf(BuddyItem item) {
        if(item.isBotItem())
            return HIGHEST_ORDER_GROUP;

        if(item.isOpenChannelItem())
            return OPEN_CHANNEL_GROUP;

        return OTHER_GROUP;
    }

    /**
     * Each group is scanned only until its first item that is not an open channel. Items cast here
     * are assumed to carry an OpenChannel. The getCustomType() value is compared to "REGION_CHAT" ignoring
     * case.
     */
    public boolean hasRegionChatChannel() {
        for(List groupLists : (Collection<List>) getGroupLists()) {
            for(int i=0; i<groupLists.size(); i++){
                BuddyItem item = (BuddyItem) groupLists.get(i);
                if(!item.isOpenChannelItem())
                    break;

                OpenChannel oc =  (OpenChannel) item.getBaseChannel();
                if(oc.getCustomType().equalsIgnoreCase("REGION_CHAT"))
                    return true;
            }
        }
        return false;
    }

    /**
     * Only createHeaderViewHolder reads this field, and bindHeader does nothing. The title must be
     * set before the header is created; a later call does not change a header that already exists.
     */
    public void setSectionTitle(String title) {
        this.sectionTitle = title;
    }

    @Override
    protected void bindGroup(BaseViewHolder holder, int position) {
        //NOP
    }

    @Override
    protected BaseViewHolder createGroupViewHolder(ViewGroup parent, LayoutInflater layoutInflater) {
        View groupView = layoutInflater.inflate(R.layout.item_buddy_group, parent, false);
        return new TextHeaderViewHolder(groupView);
    }

    @Override
    protected void bindHeader(BaseViewHolder holder) {
        //NOP
    }

    /**
     * Item rows always come from createItemViewHolder, so this cast matches what the base class
     * passes in.
     */
    @Override
    protected void bindItem(BaseViewHolder holder, int position) {
        bindItem((BuddyViewHolder) holder, position);
    }

    @Override
    protected BaseViewHolder createHeaderViewHolder(ViewGroup parent, LayoutInflater layoutInflater) {
        View headerView = layoutInflater.inflate(R.layout.item_buddy_header, parent, false);
        TextView sectionTitleView = headerView.findViewById(R.id.section_title);
        sectionTitleView.setText(this.sectionTitle);
        sectionTitleView.setTypeface(AsapFont.BOLD.getTypeFace());
        return new BaseViewHolder(headerView);
    }

    /**
     * Adds up BadgeCounter.countUnreadChannels over every group list. This sums whatever that
     * helper counts for each group; it does not read the badges on screen.
     */
    public int countUnread() {
        int unreaded = 0;
        for(List groupLists : (Collection<List>) getGroupLists()) {
            unreaded += BadgeCounter.countUnreadChannels(groupLists);
        }

        return unreaded;
    }

    /**
     * Finds the row whose channel URL matches the new item. If that row is first in its group, or
     * moveToTop is false, the item replaces it in place and the visible row is rebound directly.
     * Otherwise the old item is removed and the new one is prepended. Non-channel items and
     * unknown URLs change nothing, and a non-null callback runs in every case.
     */
    public void updateChannelItem(BuddyItem item, boolean moveToTop, UpdateCallback callback){
        if(item.isChannelItem()){
            BuddyItem oldItem = null;
            int position = -1;
            for(List groupLists : (Collection<List>) getGroupLists()) {
                for (int i = 0; i < groupLists.size(); i++) {
                    BuddyItem it = (BuddyItem) groupLists.get(i);
                    // if meet with bot, stop search
                    if (!it.isChannelItem()) {
                        break;
                    }
                    String ch = it.getBaseChannel().getUrl();
                    if (ch.equalsIgnoreCase(item.getBaseChannel().getUrl())) {
                        oldItem = it;
                        position = i;
                        break;
                    }
                }

                // Once a match is found, the search stops after the current group. Otherwise it
                // moves on to the next group.
                if(oldItem != null){
                    // Example: a match at index 0 with moveToTop true is updated in place, because
                    // the row is already first in its group.
                    if(position == 0 || !moveToTop){
                        // The view holder is looked up through the old item's adapter position
                        // before set() replaces that item in the group list.
                        RecyclerView.ViewHolder existingVh = recyclerView.findViewHolderForAdapterPosition(this.getPositionOfItem(oldItem));

                        groupLists.set(position, item);

                        if(existingVh != null) {
                            try {
                                if (existingVh.itemView != null) {
                                    BuddyViewHolder cellVh = new BuddyViewHolder(existingVh.itemView);

                                    this.bindChannelItem(item.getBaseChannel(), cellVh);
                                }
                            } catch (Exception e) {
                                // If rebinding the existing view throws, the row is refreshed
                                // through the adapter instead. position is the index within this
                                // group.
                                this.notifyItemChanged(position);
                            }
                        }
                    } else {
                        groupLists.remove(oldItem);
                        prependItems(Collections.singletonList(item));
                        // position here is the old index within the group, and 0 is the
                        // destination passed to notifyItemMoved.
                        notifyItemMoved(position, 0);
                    }
                    break;
                }
            }
        }
        if(callback != null){
            callback.onUpdated();
        }

    }

    @Override
    protected GroupKey getGroupKey(Object item) {
        return groupOf((BuddyItem) item);
    }

    /**
     * Collects the members whose state is INVITED, or returns an empty list when there are none.
     * bindChannelItem uses it only to test for emptiness.
     */
    private static List<Member> invitedMembers(GroupChannel gc) {
        List<Member> invited = new ArrayList<>();
        for (Member member : gc.getMembers()) {
            if (member.getMemberState() == MemberState.INVITED) {
                invited.add(member);
            }
        }
        return invited;
    }
}
