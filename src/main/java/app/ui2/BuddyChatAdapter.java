/*
 * Shows one chat conversation in a RecyclerView, grouping messages by calendar day under date
 * header rows, with a loading row at the top and three row layouts: own, other users' and admin
 * messages. New messages are appended by addMessage and addMessages, and older pages are prepended
 * by updateMessages. Messages are replaced in place by updateMessage and removed by item, by id or
 * by sender. Each of these edits the inherited groups map and then sends the matching RecyclerView
 * notification. Binding picks text or image content from the message's custom type, then applies
 * read status and reactions, and forwards taps and long presses to the ChatMessageListener.
 */
package app.ui2;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import analytics.Analytics;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.garbenor.migraineapp.controller.MainApplication;
import com.garbenor.migraineapp.util.AsapFont;
import com.garbenor.migraineapp.util.DateTimeUtils;
import com.garbenor.migraineapp.util.NumberFormatter;
import com.garbenor.migraineapp.util.UiUtils;
import com.garbenor.migraineapp.util.UrlLauncher;
import com.garbenor.migraineapp.util.UrlLinkMovementMethod;
import com.garbenor.migraineapp.util.WebUtils;
import com.garbenor.migraineapp.util.sbimageutil.MessageImageViewer;
import com.garbenor.migraineapp.view.activity.BuddyChatActivity;
import com.garbenor.migraineapp.view.adapter.grouping.BaseViewHolder;
import com.garbenor.migraineapp.view.adapter.grouping.GroupKey;
import com.garbenor.migraineapp.view.adapter.grouping.GroupingAdapter;
import com.garbenor.migraineapp.view.adapter.grouping.ItemGroupKey;
import com.garbenor.migraineapp.view.adapter.grouping.TextHeaderViewHolder;
import com.garbenor.migraineapp.view.model.ChatMessageItem;
import com.garbenor.service.sendbird.SBCustomBaseMessage;
import com.garbenor.service.sendbird.SendBirdHelper;
import com.garbenor.service.sendbird.urlPreview.SourceContent;
import com.sendbird.android.channel.BaseChannel;
import com.sendbird.android.channel.GroupChannel;
import com.sendbird.android.channel.ReadStatus;
import com.sendbird.android.user.User;

import com.bumptech.glide.load.MultiTransformation;

import listener.ChatMessageListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import java8.util.Optional;
import java8.util.stream.StreamSupport;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import logging.Logger;

import res.R;

import services.sendbird.ReactionType;

import utils.StringUtils;

public class BuddyChatAdapter extends GroupingAdapter {
    /**
     * Set through setListener and may stay null; every click handler checks it first, so taps
     * before it is set do nothing.
     */
    private ChatMessageListener listener;
    /**
     * Compared with each sender's string user id in getExtraViewType to choose the own-message
     * layout.
     */
    private final long currentUserId;
    /**
     * Controls only the other-users layout; own rows are always created with sender names off.
     */
    private final boolean showSenderName;
    final BuddyChatActivity chatActivity;
    /**
     * A no-argument Handler is bound to the looper of the thread that builds the adapter, so
     * refreshRunnable runs on that thread.
     */
    private final Handler handler;
    /**
     * Kept as one instance because removeCallbacks in scheduleRefresh only cancels a pending post
     * when given the same Runnable object.
     */
    private final Runnable refreshRunnable;
    /**
     * Used by isReadByFriend; it is cast to GroupChannel there whenever a friend id is found for
     * it.
     */
    private final BaseChannel channel;

    /**
     * Stays null until onAttachedToRecyclerView runs; updateMessage then skips its direct
     * status-icon update.
     */
    private RecyclerView recyclerView;

    public BuddyChatAdapter(BuddyChatActivity activity, long currentUserId, boolean showSenderName, BaseChannel channel) {
        super(activity, false);
        this.currentUserId = currentUserId;
        this.showSenderName = showSenderName;
        this.chatActivity = activity;
        this.channel = channel;
        handler = new Handler();
        refreshRunnable = this::notifyDataSetChanged;
        // Places the inherited loading row above all messages, matching updateMessages, which
        // inserts older messages at the top.
        setLoadingPosition(LoadingPosition.TOP);
    }

    /**
     * Holds one message row. The sender name, link preview, image, reaction and avatar views are
     * looked up by id and are null when the inflated layout lacks them, so every use of them
     * checks for null first.
     */
    public static class MessageViewHolder extends BaseViewHolder {
        final TextView messageText;
        final TextView timeText;
        final TextView senderNameText;

        final View bubbleView;
        final View backgroundView;

        final View textContainer;

        final View linkPreviewView;
        final View linkPreviewFooter;
        ImageView linkPreviewImage;
        TextView linkPreviewTitle;
        TextView linkPreviewDescription;

        final View imageContainer;
        ImageView imageMessageView;
        View imageLoadingView;

        final View reactionContainer;
        final ImageView reactionIcon;
        final ImageView sentIndicator;
        final TextView reactionCountText;
        final ImageView avatarView;

        MessageViewHolder(View view, boolean showSenderName) {
            super(view);
            textContainer = view.findViewById(R.id.textContainer);
            backgroundView = view.findViewById(R.id.messageBackground);
            messageText = view.findViewById(R.id.messageText);
            messageText.setTypeface(AsapFont.REGULAR.getTypeFace());
            timeText = view.findViewById(R.id.messageTime);
            timeText.setTypeface(AsapFont.ITALIC.getTypeFace());
            senderNameText = view.findViewById(R.id.senderName);
            bubbleView = view.findViewById(R.id.messageBubble);

            // The sender name is shown only when the layout has the view and the flag is set;
            // otherwise it is hidden, so admin and own rows never show it.
            if (senderNameText != null && showSenderName) {
                senderNameText.setTypeface(AsapFont.BOLD.getTypeFace());
                senderNameText.setVisibility(View.VISIBLE);
            } else if (senderNameText != null) {
                senderNameText.setVisibility(View.GONE);
            }

            linkPreviewView = view.findViewById(R.id.linkPreview);
            linkPreviewFooter = view.findViewById(R.id.linkPreviewFooter);

            // The title and description lookups run only inside this check and are typefaced right
            // away, so a layout with a linkPreview view must also contain both text views.
            if (linkPreviewView != null) {
                linkPreviewImage = linkPreviewView.findViewById(R.id.linkPreviewImage);
                linkPreviewTitle = linkPreviewView.findViewById(R.id.linkPreviewTitle);
                linkPreviewTitle.setTypeface(AsapFont.REGULAR.getTypeFace());
                linkPreviewDescription = linkPreviewView.findViewById(R.id.linkPreviewDescription);
                linkPreviewDescription.setTypeface(AsapFont.REGULAR.getTypeFace());
            }

            imageContainer = view.findViewById(R.id.imageContainer);

            if (imageContainer != null) {
                imageMessageView = imageContainer.findViewById(R.id.imageMessage);
                imageLoadingView = imageContainer.findViewById(R.id.imageLoading);
            }

            // Leaving the message text unfocusable keeps focus on the row; its own long-click
            // listener is added in bindClickListeners.
            messageText.setFocusable(false);

            reactionContainer = view.findViewById(R.id.reactionContainer);
            reactionIcon = view.findViewById(R.id.reactionIcon);
            sentIndicator = view.findViewById(R.id.reactionEmptyIcon);
            reactionCountText = view.findViewById(R.id.reactionCount);
            avatarView = view.findViewById(R.id.avatar);
        }

        /**
         * Base rows swap the bubble view's background; the subclasses override this to change
         * backgroundView instead, each with its own unselected drawable.
         */
        public void setSelectedState(boolean selected) {
            if (selected) {
                bubbleView.setBackground(ContextCompat.getDrawable(itemView.getContext(), R.drawable.bubbleHighlighted));
            } else {
                bubbleView.setBackground(ContextCompat.getDrawable(itemView.getContext(), R.drawable.bubbleOther));
            }
        }

        /**
         * Hidden here means the sent indicator replaces the reaction icon and count. Nothing
         * changes unless container, icon and indicator all exist, yet reactionCountText is used
         * without its own check.
         */
        public void setReactionsHidden(boolean hidden) {
            if (reactionContainer != null && reactionIcon != null && sentIndicator != null) {
                if (hidden) {
                    sentIndicator.setVisibility(View.VISIBLE);
                    reactionIcon.setVisibility(View.GONE);
                    reactionCountText.setVisibility(View.GONE);
                } else {
                    sentIndicator.setVisibility(View.GONE);
                    reactionIcon.setVisibility(View.VISIBLE);
                    reactionCountText.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Used for the logged-in user's own messages; adds the read status icon, tinted once at
     * creation, that bindReadStatus updates.
     */
    private static class ImageMessageViewHolder extends BuddyChatAdapter.MessageViewHolder {
        final ImageView statusIcon;

        ImageMessageViewHolder(View view, boolean showSenderName) {
            super(view, showSenderName);
            statusIcon = view.findViewById(R.id.readStatusIcon);
            statusIcon.setColorFilter(ContextCompat.getColor(view.getContext(), R.color.readStatusTint));
        }

        @Override
        public void setSelectedState(boolean selected) {
            if (selected) {
                backgroundView.setBackground(ContextCompat.getDrawable(itemView.getContext(), R.drawable.bubbleHighlighted));
            } else {
                backgroundView.setBackground(ContextCompat.getDrawable(itemView.getContext(), R.drawable.bubbleOwn));
            }
        }
    }

    /**
     * Admin rows pass false for the sender name and add the admin icon that bindTextMessage loads.
     */
    private static class AdminMessageViewHolder extends BuddyChatAdapter.MessageViewHolder {
        final ImageView adminIcon;

        AdminMessageViewHolder(View view) {
            super(view, false);
            adminIcon = view.findViewById(R.id.adminIcon);
        }

        @Override
        public void setSelectedState(boolean selected) {
            if (selected) {
                backgroundView.setBackground(ContextCompat.getDrawable(itemView.getContext(), R.drawable.bubbleHighlighted));
            } else {
                backgroundView.setBackground(ContextCompat.getDrawable(itemView.getContext(), R.drawable.bubbleAdmin));
            }
        }
    }

    /**
     * Turns a time into a header label by comparing it with local midnight today: at or after
     * midnight gives today, within the previous 86400000 ms (one day) gives yesterday, within
     * 518400000 ms (six days) before midnight gives the weekday format, and anything older gives
     * the full date format. For example, a message from four days ago is older than yesterday's
     * midnight but newer than the six-day cut, so it gets the weekday format.
     */
    private String formatDateLabel(long timeInMillis) {
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);

        long todayStart = today.getTimeInMillis();

        if (timeInMillis >= todayStart) {
            return MainApplication.getContext().getString(R.string.today);
        }

        if (timeInMillis >= todayStart - 86400000) {
            return MainApplication.getContext().getString(R.string.yesterday);
        }

        if (timeInMillis >= todayStart - 518400000) {
            // A new SimpleDateFormat is built on each call from a localized pattern string and the
            // default locale.
            return new SimpleDateFormat(MainApplication.getContext().getString(R.string.weekdayDateFormat), Locale.getDefault()).format(timeInMillis);
        }

        return new SimpleDateFormat(MainApplication.getContext().getString(R.string.fullDateFormat), Locale.getDefault()).format(timeInMillis);
    }

    private String formatTimeLabel(long timeInMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);
        return DateTimeUtils.formatTime(calendar);
    }

    /**
     * Returns the first item of the first group list, relying on the order that getGroupLists
     * iterates in. It returns null when there are no groups.
     */
    private ChatMessageItem getFirstMessageItem() {
        if (getGroupLists().iterator().hasNext()) {
            return ((List<ChatMessageItem>) getGroupLists().iterator().next()).get(0);
        }
        return null;
    }

    /**
     * Walks every group list to reach the last one and returns its last element. There is no
     * random access on the collection, so a full pass is needed; it returns null when empty.
     */
    private ChatMessageItem getLastMessageItem() {
        if (!getGroupLists().isEmpty()) {
            Iterator<List<ChatMessageItem>> iterator = ((Collection<List<ChatMessageItem>>) getGroupLists()).iterator();
            while (iterator.hasNext()) {
                List<ChatMessageItem> items = iterator.next();
                if (!iterator.hasNext()) {
                    return items.get(items.size() - 1);
                }
            }
        }
        return null;
    }

    /**
     * Rebuilds a date from the key fields that getGroupKey filled: position is the day of month,
     * section.minor the zero-based month and section.major the year. The time of day stays at the
     * current time, which still falls inside the same local day for formatDateLabel.
     */
    private long getGroupTimeMillis(ItemGroupKey groupKey) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, groupKey.position);
        calendar.set(Calendar.MONTH, groupKey.section.minor);
        calendar.set(Calendar.YEAR, groupKey.section.major);
        return calendar.getTimeInMillis();
    }

    /**
     * A message counts as read when its creation time is at or before the friend's last-read
     * timestamp. When there is no friend id for the channel, or no read status for that friend, it
     * returns true, so the row shows as read.
     */
    private boolean isReadByFriend(SBCustomBaseMessage message) {
        String friendId = SendBirdHelper.getInstance().getFriendIdForDirectChannel(channel);

        if (friendId != null) {
            Map<String, ReadStatus> readStatusMap = ((GroupChannel) channel).getReadStatus(false);
            ReadStatus status = readStatusMap.get(friendId);

            if (status != null) {
                long lastReadTime = status.getTimestamp();
                return message.getCreatedAt() <= lastReadTime;
            }
        }

        return true;
    }

    /**
     * Despite the name, this is wired to the reaction container and forwards to the listener's
     * reaction callback.
     */
    private void onItemClick(MessageViewHolder holder, ChatMessageItem message, View view) {
        if (listener != null) {
            listener.onReactionClick(holder, view, message);
        }
    }

    /**
     * Wired to the avatar view and forwards to the listener's menu callback.
     */
    private void onAvatarClick(MessageViewHolder holder, ChatMessageItem message, View view) {
        if (listener != null) {
            listener.onMenuClick(holder, view, message);
        }
    }

    /**
     * Always returns true, which marks the long press as consumed, so no normal click fires after
     * it, even when no listener is set.
     */
    private boolean onItemLongClick(MessageViewHolder holder, ChatMessageItem message, View view) {
        if (listener != null) {
            listener.onLongPress(holder, view, message);
        }

        return true;
    }


    /**
     * Builds the gallery from every image message across all groups in display order, paired with
     * its preview URL, and opens it at the tapped message's index. If the item is not found,
     * indexOf gives -1 and no viewer opens.
     */
    private void openImagePreview(ChatMessageItem item, View view) {
        Analytics.sendEventToAnalytics(chatActivity, "buddy-chat-click-photo-to-preview");

        List<ChatMessageItem> items = new ArrayList<>();
        List<String> urls = new ArrayList<>();

        for (List<ChatMessageItem> group : (Collection<List<ChatMessageItem>>) getGroupLists()) {
            for (ChatMessageItem message : group) {
                if (message.getBaseMessage().getCustomType().equals("chat-message-type-image")) {
                    items.add(message);
                    urls.add(message.getBaseMessage().getPreviewImageUrl());
                }
            }
        }

        int index = items.indexOf(item);

        if (index >= 0) {
            MessageImageViewer.showImageViewerForMessages(chatActivity, urls, index);
        }
    }

    private void openLinkPreview(SourceContent content, View view) {
        UrlLauncher.openUrl(chatActivity, Uri.parse(content.getUrl()), content.getTitle(), "buddy-chat-click-url-preview", false);
    }

    /**
     * Debounces refreshes: each call cancels any pending full refresh and posts a new one 500 ms
     * later, so a burst of preview callbacks ends in a single notifyDataSetChanged.
     */
    private void scheduleRefresh() {
        handler.removeCallbacks(refreshRunnable);
        handler.postDelayed(refreshRunnable, 500);
    }

    /**
     * Loads a local file or a URL into the message image, scaled to 250 dp, center-cropped, with
     * 10 dp rounded corners, and caching only the transformed resource on disk. Both listener
     * methods return false, so Glide still delivers the result to the target as well.
     */
    private void loadImage(MessageViewHolder holder, Object model) {
        RequestBuilder<Drawable> requestFull = Glide
                .with(chatActivity)
                .load(model)
                .override(UiUtils.dpToPx(chatActivity, 250))
                .centerCrop()
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // The drawable is also set directly, posted to the UI thread, after the
                        // loading spinner is hidden.
                        chatActivity.runOnUiThread(() -> {
                            holder.imageLoadingView.setVisibility(View.GONE);
                            holder.imageContainer.invalidate();
                            holder.imageMessageView.setImageDrawable(resource);
                        });

                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        holder.imageLoadingView.setVisibility(View.GONE);
                        holder.imageMessageView.setImageDrawable(null);
                        Logger.e(e == null ? "image load failed" : e.getMessage());
                        return false;
                    }
                });

        // The result of transform and diskCacheStrategy is not reassigned; these options apply
        // because the request builder changes in place before into is called on the same builder.
        requestFull.transform(new MultiTransformation<>(new RoundedCornersTransformation(UiUtils.dpToPx(chatActivity, 10), 0, RoundedCornersTransformation.CornerType.ALL))).diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        requestFull.into(holder.imageMessageView);
    }

    /**
     * Replaces a message's stored item with the updated one and moves it to the day group its
     * creation time now maps to. It returns false when no group contains the message. The target
     * group is checked first, and a scan of every group is used only when the message is not
     * there.
     */
    private boolean moveMessageToGroup(ChatMessageItem message) {
        ItemGroupKey targetKey = getGroupKey(message);
        ItemGroupKey sourceKey = null;

        if (((List<ChatMessageItem>) groups.get(targetKey)).contains(message)) {
            sourceKey = targetKey;
        } else {
            for (Map.Entry<ItemGroupKey, List<ChatMessageItem>> group : (Set<Map.Entry<ItemGroupKey, List<ChatMessageItem>>>) (Set) groups.entrySet()) {
                if (group.getValue().contains(message)) {
                    sourceKey = group.getKey();
                    break;
                }
            }
        }

        if (sourceKey == null) {
            return false;
        }

        List<ChatMessageItem> sourceItems = (List<ChatMessageItem>) groups.get(sourceKey);
        ChatMessageItem movedMessage = null;

        for (int i = 0; i < sourceItems.size(); ++i) {
            ChatMessageItem existingMessage = sourceItems.get(i);

            // The match uses areItemsEqual; the kept item receives the new base message so its own
            // fields stay, and it is removed before reinsertion so it cannot appear twice.
            if (areItemsEqual(existingMessage, message)) {
                movedMessage = sourceItems.remove(i);
                movedMessage.setBaseMessage(message.getBaseMessage());
                break;
            }
        }

        List<ChatMessageItem> targetItems = (List<ChatMessageItem>) groups.get(targetKey);
        // binarySearch returns minus the insertion point minus one when the element is absent, so
        // for example a result of -3 gives index 2. This needs the target list to be kept sorted
        // in ChatMessageItem's natural order.
        int insertIndex = -(Collections.binarySearch(targetItems, movedMessage) + 1);
        targetItems.add(insertIndex, movedMessage);
        return true;
    }

    /**
     * Switches the row to image mode and binds tap-to-preview and long press on the image. When
     * the message still has a local file, that file is shown and its preview URL is preloaded into
     * Glide's disk cache at 250 px; otherwise the spinner is shown while the URL loads.
     */
    private void bindImageMessage(MessageViewHolder holder, ChatMessageItem message) {
        holder.textContainer.setVisibility(View.GONE);

        if (holder.imageContainer != null) {
            holder.imageContainer.setVisibility(View.VISIBLE);
            holder.imageMessageView.setOnClickListener((view) -> {
                openImagePreview(message, view);
            });

            setLongClickListener(holder, holder.imageMessageView, message);

            if (message.getBaseMessage().getImageFile() != null) {
                loadImage(holder, message.getBaseMessage().getImageFile());

                if (message.getBaseMessage().getPreviewImageUrl() != null) {
                    RequestBuilder<Drawable> preloadRequest = Glide
                            .with(chatActivity)
                            .load(message.getBaseMessage().getPreviewImageUrl())
                            .override(250);

                    preloadRequest
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                            .preload();
                }
            } else {
                holder.imageLoadingView.setVisibility(View.VISIBLE);
                loadImage(holder, message.getBaseMessage().getPreviewImageUrl());
            }
        }
    }

    /**
     * Reads the most-used reaction name and its count from the message data map. The reaction is
     * shown only when the name is non-empty, the count is non-null and non-zero, and the layout
     * has a reaction container.
     */
    private void bindReactions(MessageViewHolder holder, ChatMessageItem message) {
        Map<String, Object> data = message.getBaseMessage().getData();

        // With no data map the reactions are hidden, so a recycled row never keeps what the
        // previous bind set.
        if (data != null) {
            String reactionType = (String) data.get("reactionMostReacted");
            Integer reactionCount = (Integer) data.get("reactionCount");

            if (!StringUtils.isNullOrEmpty(reactionType) && reactionCount != null && reactionCount != 0 && holder.reactionContainer != null) {
                holder.setReactionsHidden(false);

                // ReactionType.valueOf throws IllegalArgumentException for any name that is not an
                // enum constant; such a reaction is hidden.
                try {
                    holder.reactionIcon.setBackgroundResource(SendBirdHelper.getInstance().drawbleResourceIdFromReactionType(ReactionType.valueOf(reactionType), true));
                    holder.reactionCountText.setText(NumberFormatter.humanReadableStringFromNumber(reactionCount));
                } catch (IllegalArgumentException e) {
                    holder.setReactionsHidden(true);
                }
            } else {
                holder.setReactionsHidden(true);
            }
        } else {
            holder.setReactionsHidden(true);
        }
    }

    /**
     * Only own-message rows have a status icon. A positive message id picks read or sent from
     * isReadByFriend; any other id shows pending.
     */
    private void bindReadStatus(MessageViewHolder holder, ChatMessageItem message) {
        if (message.getBaseMessage().getMessageId() > 0) {
            if (holder instanceof ImageMessageViewHolder) {
                ImageMessageViewHolder imageHolder = (ImageMessageViewHolder) holder;

                if (isReadByFriend(message.getBaseMessage())) {
                    imageHolder.statusIcon.setImageResource(R.drawable.readStatusRead);
                } else {
                    // Items flagged for cross-fade animate from the pending icon to the sent icon
                    // over 500 ms instead of switching at once.
                    if (message.isCrossFadeEnabled()) {
                        Drawable[] layers = new Drawable[2];
                        layers[0] = ContextCompat.getDrawable(chatActivity, R.drawable.readStatusPending);
                        layers[1] = ContextCompat.getDrawable(chatActivity, R.drawable.readStatusSent);

                        TransitionDrawable transitionDrawable = new TransitionDrawable(layers);
                        transitionDrawable.setCrossFadeEnabled(true);
                        imageHolder.statusIcon.setImageDrawable(transitionDrawable);
                        transitionDrawable.startTransition(500);
                    } else {
                        imageHolder.statusIcon.setImageResource(R.drawable.readStatusSent);
                    }
                }
            }
        } else {
            if (holder instanceof ImageMessageViewHolder) {
                ImageMessageViewHolder imageHolder = (ImageMessageViewHolder) holder;
                imageHolder.statusIcon.setImageResource(R.drawable.readStatusPending);
            }
        }
    }

    /**
     * Handles both text and admin types. The cast is valid only because getExtraViewType gives the
     * admin layout to exactly the same custom type, so changing one check needs the other changed
     * too.
     */
    private void bindTextMessage(MessageViewHolder holder, ChatMessageItem message) {
        if (message.getBaseMessage().getCustomType().equals("chat-message-type-admin")) {
            AdminMessageViewHolder adminHolder = (AdminMessageViewHolder) holder;

            setLongClickListener(adminHolder, adminHolder.itemView, message);
            // The admin icon is fetched with submit instead of into, so the drawable is applied by
            // posting to the icon view from the listener.
            RequestBuilder<Drawable> request = Glide
                    .with(chatActivity)
                    .load("https://cdn.example/admin_message_icon.png")
                    .override(UiUtils.dpToPx(chatActivity, 70));

            request.listener(new RequestListener<Drawable>() {
                @Override
                public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    AdminMessageViewHolder holder = adminHolder;
                    holder.adminIcon.post(() -> holder.adminIcon.setImageDrawable(drawable));
                    return false;
                }

                @Override
                public boolean onLoadFailed(GlideException e, Object o, Target<Drawable> target, boolean b) {
                    return false;
                }
            }).submit();
        }

        // Reset for recycled rows: a row last bound as an image gets its text shown and its image
        // hidden again.
        holder.textContainer.setVisibility(View.VISIBLE);

        if (holder.imageContainer != null) {
            holder.imageContainer.setVisibility(View.GONE);
        }

        holder.messageText.setText(message.getBaseMessage().getMessage());
        // The link movement method makes links in the text tappable through UrlLinkMovementMethod.
        holder.messageText.setMovementMethod(UrlLinkMovementMethod.getInstance(chatActivity, null));

        bindUrlPreview(holder, message, message.getBaseMessage().getUrlIfExists());
    }

    /**
     * Shows a preview only when the message has a URL, the layout has a preview view, and the
     * shared preview cache holds an available entry. Every other case hides the preview and its
     * footer, so recycled rows never keep an old preview.
     */
    private void bindUrlPreview(MessageViewHolder holder, ChatMessageItem message, String url) {
        if (url != null && holder.linkPreviewView != null) {
            SourceContent content = WebUtils.getUrlPreviewInfoMap().get(url);

            if (content != null && content.isAvailable()) {
                holder.linkPreviewView.setVisibility(View.VISIBLE);
                holder.linkPreviewFooter.setVisibility(View.VISIBLE);
                holder.linkPreviewView.setOnClickListener((view) -> openLinkPreview(content, view));
                setLongClickListener(holder, holder.linkPreviewView, message);
                holder.linkPreviewTitle.setText(content.getTitle());
                holder.linkPreviewDescription.setText(content.getDescription());
                // The image starts hidden and is shown only from onResourceReady, so a failed or
                // missing image leaves just the title and description.
                holder.linkPreviewImage.setVisibility(View.GONE);

                if (!content.getImages().isEmpty()) {
                    // Image-only previews get a large 250 dp image, and others a 50 dp thumbnail.
                    int imageSize = content.isImageOnly() ? 250 : 50;

                    RequestBuilder<Drawable> request = Glide
                            .with(chatActivity)
                            .load(content.getImages().get(0))
                            .centerCrop()
                            .override(UiUtils.dpToPx(chatActivity, imageSize))
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE);

                    request.listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            holder.linkPreviewImage.setVisibility(View.VISIBLE);
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(GlideException e, Object o, Target<Drawable> target, boolean b) {
                            holder.linkPreviewImage.setVisibility(View.GONE);
                            return false;
                        }
                    }).into(holder.linkPreviewImage);
                }
            } else {
                holder.linkPreviewView.setVisibility(View.GONE);
                holder.linkPreviewFooter.setVisibility(View.GONE);
            }
        } else if (holder.linkPreviewView != null){
            holder.linkPreviewView.setVisibility(View.GONE);
            holder.linkPreviewFooter.setVisibility(View.GONE);
        }
    }

    /**
     * One shared path for all long-press wiring, used on the text, the image, the link preview and
     * the admin row.
     */
    private void setLongClickListener(MessageViewHolder holder, View view, ChatMessageItem message) {
        view.setOnLongClickListener(view1 -> onItemLongClick(holder, message, view1));
    }

    /**
     * Appends one new message. A creation time is set on the item before any grouping so
     * getGroupKey can place it. A missing link preview is fetched in the background and triggers a
     * full refresh when done.
     */
    public void addMessage(SBCustomBaseMessage message, boolean ignoreAdminMessage) {
        ChatMessageItem item = new ChatMessageItem(message, ignoreAdminMessage);

        item.setCreationTime(message.getCreatedAt());

        String url = message.getUrlIfExists();

        if (url != null && WebUtils.getUrlPreviewInfoMap().get(url) == null) {
            WebUtils.refreshUrlPreviews(Collections.singleton(url), this::notifyDataSetChanged);
        }

        int groupCount = 0;

        // The item opens a new group: refresh the rows before up to seven existing groups
        if (!hasGroupOf(item)) {
            for (Map.Entry<ItemGroupKey, List<ChatMessageItem>> group : (Set<Map.Entry<ItemGroupKey, List<ChatMessageItem>>>) getEntries(false)) {
                if (groupCount == 7) {
                    break;
                }

                // One less than the group's position is passed to notifyItemChanged, which
                // refreshes the row just before each group.
                notifyItemChanged(getPositionOfGroup(group.getKey()) - 1);
                ++groupCount;
            }
        }

        int beforeCount = getItemCount();
        appendItems(Collections.singletonList(item));

        // Reports every row added at the end, and only when appending actually grew the list.
        if (getItemCount() > beforeCount) {
            notifyItemRangeInserted(beforeCount, getItemCount() - beforeCount);
        }
    }

    /**
     * Appends a batch and reports the size change as one inserted range at the old end. Unlike
     * addMessage, it sets no creation time and fetches no previews.
     */
    public void addMessages(List<SBCustomBaseMessage> messages) {
        List<ChatMessageItem> items = new ArrayList<>();

        for (SBCustomBaseMessage sb : messages) {
            items.add(new ChatMessageItem(sb));
        }

        int beforeCount = getItemCount();

        appendItems(items);

        notifyItemRangeInserted(beforeCount, getItemCount() - beforeCount);
    }

    /**
     * Keys a message by local calendar day: day of month, zero-based month and year, with
     * descending order set on the key. A creation time of 0 is treated as unset and falls back to
     * now.
     */
    protected ItemGroupKey getGroupKey(ChatMessageItem message) {
        Calendar calendar = Calendar.getInstance();

        if (message.getCreationTime() != 0) {
            calendar.setTimeInMillis(message.getCreationTime());
        }

        int position = calendar.get(Calendar.DAY_OF_MONTH);
        int monthIndex = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);
        // For example, a message created on the 3rd of the first month of a year gives position 3,
        // month index 0 and that year.
        ItemGroupKey key = new ItemGroupKey(position, monthIndex, year);
        key.setDescending(true);
        return key;
    }

    @Override
    protected GroupKey getGroupKey(Object item) {
        return getGroupKey((ChatMessageItem) item);
    }

    /**
     * Own messages get the status-icon holder and admin messages the admin holder. Any other view
     * type, including other users, gets the plain holder with the adapter's sender-name setting.
     */
    @Override
    protected MessageViewHolder createItemViewHolder(ViewGroup parent, LayoutInflater inflater, int viewType) {
        switch (viewType) {
            case MessageContentTypes.LOGGED_USER_CONTENT: {
                return new ImageMessageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.chatMessageOwn, parent, false), false);
            }

            case MessageContentTypes.ADMIN_MESSAGE_CONTENT: {
                return new AdminMessageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.chatMessageAdmin, parent, false));
            }

            default: {
                return new MessageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.chatMessageOther, parent, false), showSenderName);
            }
        }
    }

    @Override
    protected TextHeaderViewHolder createGroupViewHolder(ViewGroup parent, LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.chatDateHeader, parent, false);
        TextView heading = view.findViewById(R.id.dateHeaderTitle);
        heading.setTypeface(AsapFont.BOLD_ITALIC.getTypeFace());
        return new TextHeaderViewHolder(view);
    }

    @Override
    protected BaseViewHolder createHeaderViewHolder(ViewGroup parent, LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.chatLoadingHeader, parent, false);
        TextView loadingTextView = view.findViewById(R.id.loadingText);
        loadingTextView.setTypeface(AsapFont.ITALIC.getTypeFace());
        return new BaseViewHolder(view);
    }

    /**
     * Left empty: the loading row's text is set once in createHeaderViewHolder and needs no
     * per-bind data.
     */
    @Override
    protected void bindHeader(BaseViewHolder viewHolder) {

    }

    protected void bindHeaderViewHolder(TextHeaderViewHolder holder, int position) {
        ItemGroupKey key = (ItemGroupKey) getGroupAt(position);
        holder.titleView.setText(formatDateLabel(getGroupTimeMillis(key)));
    }

    /**
     * Binds in a fixed order: listeners, sender name, time, content by custom type, then read
     * status and reactions. Custom types other than text, admin and image bind no content, so
     * those views keep their previous state.
     */
    protected void bindItemViewHolder(MessageViewHolder holder, int position) {
        ChatMessageItem item = (ChatMessageItem) getItem(position);

        bindClickListeners(holder, item);

        // The name is only written when shown and the sender is known; it is not cleared
        // otherwise.
        if (holder.senderNameText != null && showSenderName && item.getBaseMessage().getSender() != null) {
            holder.senderNameText.setText(item.getBaseMessage().getSender().getNickname());
        }

        holder.timeText.setText(formatTimeLabel(item.getCreationTime()));

        if (item.getBaseMessage().getCustomType().equals("chat-message-type-text") || item.getBaseMessage().getCustomType().equals("chat-message-type-admin")) {
            bindTextMessage(holder, item);
        } else if (item.getBaseMessage().getCustomType().equals("chat-message-type-image")) {
            bindImageMessage(holder, item);
        }

        bindReadStatus(holder, item);
        bindReactions(holder, item);
    }

    /**
     * Returns the day label for either a message row or a group header row at the given position.
     * Any other row, such as the loading row, gives null.
     */
    public String getSectionTitle(int position) {
        Object item = getItemAt(position);

        if (item instanceof ChatMessageItem) {
            return formatDateLabel(((ChatMessageItem) item).getCreationTime());
        }

        if (item instanceof ItemGroupKey) {
            return formatDateLabel(getGroupTimeMillis((ItemGroupKey) item));
        }

        return null;
    }

    @Override
    protected void bindGroup(BaseViewHolder viewHolder, int groupPosition) {
        bindHeaderViewHolder((TextHeaderViewHolder) viewHolder, groupPosition);
    }

    @Override
    protected void bindItem(BaseViewHolder viewHolder, int position) {
        bindItemViewHolder((MessageViewHolder) viewHolder, position);
    }

    /**
     * Admin messages are detected by custom type first. Otherwise the sender id is compared as a
     * string with currentUserId, so for example a current user 42 matches sender id "42" and gets
     * the own layout.
     */
    @Override
    protected int getExtraViewType(int position) {
        if (((ChatMessageItem) getItem(position)).getBaseMessage().getCustomType().equals("chat-message-type-admin")) {
            return MessageContentTypes.ADMIN_MESSAGE_CONTENT;
        }

        return !((ChatMessageItem) getItem(position)).getBaseMessage().getSender().getUserId().equals(currentUserId + "") ? MessageContentTypes.OTHER_USERS_CONTENT : MessageContentTypes.LOGGED_USER_CONTENT;
    }

    /**
     * Listeners are set again on every bind because they capture this bind's message; a recycled
     * row would otherwise report the old one.
     */
    private void bindClickListeners(MessageViewHolder holder, ChatMessageItem message) {
        if (holder.reactionContainer != null) {
            holder.reactionContainer.setOnClickListener((view) -> {
                onItemClick(holder, message, view);
            });
        }

        if (holder.avatarView != null) {
            holder.avatarView.setOnClickListener((view) -> {
                onAvatarClick(holder, message, view);
            });
        }

        setLongClickListener(holder, holder.messageText, message);
    }

    /**
     * A null holder, such as a row that is no longer on screen, is ignored.
     */
    public void setItemHighlighted(MessageViewHolder holder, boolean highlighted) {
        if (holder != null) {
            holder.setSelectedState(highlighted);
        }
    }

    /**
     * Prepends an older page of messages, then gathers the URLs of every message now held, not
     * only the new ones, and refreshes their previews. The refresh ends in a debounced full
     * redraw.
     */
    public void updateMessages(List<SBCustomBaseMessage> messages) {
        List<ChatMessageItem> items = new ArrayList<>();

        for (SBCustomBaseMessage sb : messages) {
            items.add(new ChatMessageItem(sb));
        }

        ChatMessageItem firstPreUpdateItem = getFirstMessageItem();
        prependItems(items);
        Set<String> urlSet = new HashSet<>();

        for (List<ChatMessageItem> group : (Collection<List<ChatMessageItem>>) (Collection) groups.values()) {
            for (ChatMessageItem item : group) {
                String url = item.getBaseMessage().getUrlIfExists();

                if (url != null) {
                    urlSet.add(url);
                }
            }
        }

        if (!urlSet.isEmpty()) {
            WebUtils.refreshUrlPreviews(urlSet, this::scheduleRefresh);
        }

        // When the adapter held nothing before, the whole item count is reported as inserted.
        // Otherwise the count is one less than the old first message's new position.
        notifyItemRangeInserted(0, firstPreUpdateItem == null ? getItemCount() : getPositionOfItem(firstPreUpdateItem) - 1);
    }

    /**
     * Collects matching messages first so the group lists are not changed while they are being
     * iterated. It then removes them, drops any day group left empty, and redraws everything.
     * Messages with no sender are kept.
     */
    public void removeMessagesBySender(String userId) {
        List<ChatMessageItem> targets = new ArrayList<>();

        for (List<ChatMessageItem> group : (Collection<List<ChatMessageItem>>) (Collection) groups.values()) {
            for (ChatMessageItem message : group) {
                User sender = message.getBaseMessage().getSender();

                if (sender != null && sender.getUserId().equals(userId)) {
                    targets.add(message);
                }
            }
        }

        if (!targets.isEmpty()) {
            removeItems(targets);

            for (ChatMessageItem message : targets) {
                ItemGroupKey key = getGroupKey(message);
                List<ChatMessageItem> group = (List<ChatMessageItem>) groups.get(key);

                if (group != null && group.isEmpty()) {
                    groups.remove(key);
                }
            }

            notifyDataSetChanged();
        }
    }

    /**
     * A position of -1 means the item is not shown, so nothing changes. The key is computed before
     * removal, while the message is still intact.
     */
    public void removeMessageItem(ChatMessageItem message) {
        int position = getPositionOfItem(message);

        if (position == -1) {
            return;
        }

        ItemGroupKey key = getGroupKey(message);
        removeItems(Collections.singletonList(message));
        List<ChatMessageItem> group = (List<ChatMessageItem>) groups.get(key);

        // An emptied day group is removed with its header row, so a full refresh is used instead
        // of notifyItemRemoved for one row.
        if (group != null && group.isEmpty()) {
            groups.remove(key);
            notifyDataSetChanged();
        } else {
            notifyItemRemoved(position);
        }
    }

    /**
     * Searches all groups for a message with this id and removes at most one match through
     * removeMessageItem. An unknown id does nothing.
     */
    public void removeMessageById(long messageId) {
        Optional<ChatMessageItem> item = StreamSupport
                .stream((Collection<List<ChatMessageItem>>) getGroupLists())
                .flatMap(StreamSupport::stream)
                .filter((item2) -> item2.getBaseMessage().getMessageId() == messageId)
                .findAny();

        if (item.isPresent()) {
            removeMessageItem(item.get());
        }
    }

    /**
     * Looks up the stored copy through a new item built from the updated message, so the lookup
     * depends on ChatMessageItem equality. It returns false when the message is not shown or could
     * not be moved.
     */
    public boolean updateMessage(SBCustomBaseMessage message) {
        ChatMessageItem item = new ChatMessageItem(message);
        int position = getPositionOfItem(item);

        if (position == -1) {
            return false;
        }

        boolean moved = moveMessageToGroup(item);

        if (moved) {
            // A sent image message only gets its status icon updated in the visible row
            if (recyclerView != null && message.getMessageId() != 0 && message.reqId != null && message.getImageFile() != null) {
                // The position read before the move is used for this lookup, and the icon is set
                // straight on the view without notifying the adapter, so the image is not loaded
                // again.
                RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(position);

                if (viewHolder != null && viewHolder.itemView != null) {
                    ImageView statusIcon = viewHolder.itemView.findViewById(R.id.readStatusIcon);

                    if (statusIcon != null) {
                        statusIcon.setImageResource(R.drawable.readStatusSent);
                    }
                }
            } else {
                // The position is read again after the move, because a changed creation time can
                // place the item in another group.
                int updatedIndex = getPositionOfItem(item);

                if (position != updatedIndex) {
                    notifyItemMoved(position, updatedIndex);
                }

                notifyItemChanged(updatedIndex);
            }
        }

        return moved;
    }

    public SBCustomBaseMessage getFirstBaseMessage() {
        ChatMessageItem messageItem = getFirstMessageItem();
        return messageItem != null ? messageItem.getBaseMessage() : null;
    }

    public SBCustomBaseMessage getLastBaseMessage() {
        ChatMessageItem messageItem = getLastMessageItem();
        return messageItem != null ? messageItem.getBaseMessage() : null;
    }

    public void setListener(ChatMessageListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    /**
     * View type ids returned by getExtraViewType and switched on in createItemViewHolder; each
     * value must stay distinct.
     */
    private static class MessageContentTypes {
        private static final int LOGGED_USER_CONTENT = 0;
        private static final int OTHER_USERS_CONTENT = 1;
        private static final int ADMIN_MESSAGE_CONTENT = 2;
    }
}
