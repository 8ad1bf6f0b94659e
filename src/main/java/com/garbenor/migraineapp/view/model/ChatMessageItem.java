/*
 * Wraps a chat message for a sorted message list, with a fallback creation time and a cross-fade
 * flag for display. Ordering uses the message's own timestamp when it is positive and the stored
 * creationTime otherwise, while equality and hashing depend only on the wrapped message.
 */
package com.garbenor.migraineapp.view.model;

import com.garbenor.service.sendbird.SBCustomBaseMessage;

public class ChatMessageItem implements Comparable<ChatMessageItem> {
    private long creationTime;
    private SBCustomBaseMessage baseMessage;
    private boolean crossFadeEnabled;

    public ChatMessageItem(SBCustomBaseMessage baseMessage) {
        this.baseMessage = baseMessage;
        this.creationTime = baseMessage.getCreatedAt();
        this.crossFadeEnabled = false;
    }

    @Override
    public int compareTo(ChatMessageItem another) {
        // Example: a message with createdAt 0 and stored time 500 sorts before one created at 900.
        // Equal timestamps fall back to the stored times, so compareTo can return 0 for items that
        // are not equal.
        long ts1 = this.baseMessage.getCreatedAt() > 0 ? this.baseMessage.getCreatedAt() : this.creationTime;
        long ts2 = another.baseMessage.getCreatedAt() > 0 ? another.baseMessage.getCreatedAt() : another.creationTime;
        if (ts1 == ts2) {
            return Long.compare(creationTime, another.creationTime);
        } else if (ts1 < ts2) {
            return -1;
        } else {
            return 1;
        }
    }

    /**
     * creationTime is copied only when the message id is nonzero; otherwise it stays 0 until
     * setCreationTime.
     */
    public ChatMessageItem(SBCustomBaseMessage baseMessage, boolean addMessageCrossFade) {
        this.baseMessage = baseMessage;
        if (baseMessage.getMessageId() != 0) {
            this.creationTime = baseMessage.getCreatedAt();
        }
        this.crossFadeEnabled = addMessageCrossFade;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        ChatMessageItem that = (ChatMessageItem) o;

        // creationTime and crossFadeEnabled play no part in equality.
        return getBaseMessage().equals(that.getBaseMessage());
    }

    public SBCustomBaseMessage getBaseMessage() {
        return baseMessage;
    }

    public long getCreationTime() {
        return creationTime;
    }

    @Override
    public int hashCode() {
        return getBaseMessage().hashCode();
    }

    public boolean isCrossFadeEnabled() {
        return crossFadeEnabled;
    }

    public void setBaseMessage(SBCustomBaseMessage baseMessage) {
        this.baseMessage = baseMessage;
    }

    public void setCreationTime(long creationTime) {
        this.creationTime = creationTime;
    }

    public void setCrossFadeEnabled(boolean crossFadeEnabled) {
        this.crossFadeEnabled = crossFadeEnabled;
    }

    @Override
    public String toString() {
        return "ChatMessageItem{" +
                "creationTime=" + creationTime +
                ", baseMessage=" + baseMessage +
                ", crossFadeEnabled=" + crossFadeEnabled +
                '}';
    }
}
