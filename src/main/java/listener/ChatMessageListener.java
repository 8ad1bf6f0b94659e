package listener;

import android.view.View;

import app.ui2.BuddyChatAdapter;

import com.garbenor.migraineapp.view.model.ChatMessageItem;

/**
 * Told by BuddyChatAdapter which message row the user long-presses, taps or whose avatar (menu)
 * the user taps.
 */
public interface ChatMessageListener {

    void onLongPress(BuddyChatAdapter.MessageViewHolder holder, View itemView, ChatMessageItem item);

    void onReactionClick(BuddyChatAdapter.MessageViewHolder holder, View itemView, ChatMessageItem item);

    void onMenuClick(BuddyChatAdapter.MessageViewHolder holder, View itemView, ChatMessageItem item);
}
