/*
 * Wraps a chat SDK message in a flat object that the rest of the app can read and adjust. The
 * constructor copies the id, time, channel and a data map from the BaseMessage. It then branches
 * on the concrete type (user, file or admin message) to fill the text, sender, request id and the
 * type tags from SBConstants. For messages with text it keeps the first web URL found as a preview
 * link. Equality prefers the request id and otherwise falls back to message id plus creation time.
 */
package com.garbenor.service.sendbird;

import android.util.Patterns;

import com.sendbird.android.message.AdminMessage;
import com.sendbird.android.message.BaseMessage;
import com.sendbird.android.message.FileMessage;
import com.sendbird.android.message.UserMessage;
import com.sendbird.android.user.User;

import java.io.File;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import utils.StringUtils;

public class SBCustomBaseMessage {
    private String channelType;
    private final long messageId;
    private final BaseMessage sbMessage;
    /**
     * Request id, set only for user and file messages; it is public and mutable, and equals checks
     * it first.
     */
    public String reqId;
    private long createdAt;
    private String channelUrl;
    private String previewUrl;
    private String previewImageUrl;
    /**
     * The constructor never sets this; only setImageFile fills it.
     */
    private File imageFile;
    private String customType;
    private String messageType;
    private User sender;
    private String message;
    private Map<String, Object> data;

    /**
     * The message must be non-null, since its methods are called at once. A message of any other
     * subclass keeps only the common fields, and its message type, custom type and sender stay
     * null.
     */
    public SBCustomBaseMessage(BaseMessage message) {
        this.sbMessage = message;
        this.messageId = message.getMessageId();
        this.createdAt = message.getCreatedAt();

        channelType = message.isOpenChannel() ? SBConstants.SB_CHANNEL_TYPE_OPEN_CHANNEL : SBConstants.SB_CHANNEL_TYPE_GROUP_CHANNEL;
        channelUrl = message.getChannelUrl();
        data = SendBirdHelper.getInstance().mapDataFromMessage(message);

        if(message instanceof UserMessage){
            UserMessage userMessage = (UserMessage)message;
            reqId = userMessage.getRequestId();
            this.message = userMessage.getMessage();
            customType = SBConstants.CHAT_MESSAGE_CUSTOM_TYPE_TEXT;
            messageType = SBConstants.SB_MESSAGE_TYPE_MESG;
            sender = userMessage.getSender();
            // This must run after this.message is set above, because getUrlIfExists reads that
            // field; called earlier it would always return null.
            previewUrl = getUrlIfExists();

        }else if(message instanceof FileMessage)
        {
            FileMessage fileMessage = (FileMessage)message;
            reqId = fileMessage.getRequestId();

            customType = SBConstants.CHAT_MESSAGE_CUSTOM_TYPE_IMAGE;
            messageType = SBConstants.SB_MESSAGE_TYPE_FILE;
            sender = fileMessage.getSender();
            // A file message has no text, so no preview link is derived; its file URL is kept as
            // the preview image instead.
            previewImageUrl = fileMessage.getUrl();
        }
        else if(message instanceof AdminMessage){
            // Admin messages set no request id or sender, so equals for them relies on message id
            // and creation time.
            AdminMessage adminMessage = (AdminMessage)message;
            customType = SBConstants.CHAT_MESSAGE_CUSTOM_TYPE_ADMIN;
            messageType = SBConstants.SB_MESSAGE_TYPE_ADMM;
            this.message = adminMessage.getMessage();
            previewUrl = getUrlIfExists();
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SBCustomBaseMessage that = (SBCustomBaseMessage) o;

        // If reqId is available, then use it to check equality.
        if(!StringUtils.isNullOrEmpty(reqId)){
            // A matching request id alone makes the two equal; when it differs, or this one is
            // empty, the check falls through to id and time.
            if(reqId.equals(that.reqId))
                return true;
        }

        if (getMessageId() != that.getMessageId())
            return false;
        return getCreatedAt() == that.getCreatedAt();
    }

    @Override
    public int hashCode() {
        // Folds each 64-bit long to an int by xoring its high and low halves (id 5 gives 5 ^ 0 =
        // 5), then mixes in each further field with the usual factor of 31.
        int result = (int) (getMessageId() ^ (getMessageId() >>> 32));
        result = 31 * result + (int) (getCreatedAt() ^ (getCreatedAt() >>> 32));
        result = 31 * result + (getChannelType() != null ? getChannelType().hashCode() : 0);
        result = 31 * result + (getChannelUrl() != null ? getChannelUrl().hashCode() : 0);
        result = 31 * result + (reqId != null ? reqId.hashCode() : 0);
        result = 31 * result + (getPreviewUrl() != null ? getPreviewUrl().hashCode() : 0);
        result = 31 * result + (getPreviewImageUrl() != null ? getPreviewImageUrl().hashCode() : 0);
        result = 31 * result + (getCustomType() != null ? getCustomType().hashCode() : 0);
        result = 31 * result + (getSender() != null ? getSender().hashCode() : 0);
        result = 31 * result + (getMessage() != null ? getMessage().hashCode() : 0);
        result = 31 * result + (getData() != null ? getData().hashCode() : 0);
        return result;
    }

    public String getChannelType(){ return this.channelType; }

    public void setChannelType(String channelType) {
        this.channelType = channelType;
    }

    public long getMessageId() {
        return messageId;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt){
        this.createdAt = createdAt;
    }

    public String getChannelUrl() {
        return channelUrl;
    }

    public void setChannelUrl(String channelUrl){ this.channelUrl = channelUrl; }

    public BaseMessage getSBMessage(){
        return this.sbMessage;
    }

    /**
     * Returns only the first match of Android's WEB_URL pattern in the text, or null when the text
     * is null or holds no URL.
     */
    public String getUrlIfExists(){
        // Check if the message contains any URLs.
        String matchedUrl = null;

        if(message == null)
            return null;

        Matcher matcher = Patterns.WEB_URL.matcher(message);
        if (matcher.find())
        {
            matchedUrl = matcher.group();
            Pattern p = Pattern.compile("^\\w+://.*");
            if (!matchedUrl.toLowerCase().matches(p.toString()))
                matchedUrl = "http://" + matchedUrl;
        }

        return matchedUrl;
    }

    public String getPreviewUrl() { return this.previewUrl; }
    public String getPreviewImageUrl() { return this.previewImageUrl; }
    public File getImageFile() { return this.imageFile; }

    public String getCustomType() { return this.customType; }

    public String getMessageType() { return this.messageType; }

    public boolean isAdminMessage(){
        // messageType is set only for user, file and admin messages, so this needs one of those
        // three wrapped; otherwise the field is null here.
        return this.messageType.equalsIgnoreCase(SBConstants.SB_MESSAGE_TYPE_ADMM);
    }

    public User getSender() { return this.sender; }

    public String getMessage() { return this.message; }

    public void setSender(User sender) { this.sender = sender; }

    public void setMessage(String message) {this.message = message; }

    public void setImageFile(File file){
        this.imageFile = file ;
    }

    public Map<String, Object> getData() {
        return this.data;
    }

    public void setData(Map<String, Object> data){ this.data = data; }

    @Override
    public String toString() {
        return "SBCustomBaseMessage{" +
                "channelType='" + channelType + '\'' +
                ", messageId=" + messageId +
                ", sbMessage=" + sbMessage +
                ", reqId='" + reqId + '\'' +
                ", createdAt=" + createdAt +
                ", channelUrl='" + channelUrl + '\'' +
                ", previewUrl='" + previewUrl + '\'' +
                ", previewImageUrl='" + previewImageUrl + '\'' +
                ", imageFile=" + imageFile +
                ", customType='" + customType + '\'' +
                ", messageType='" + messageType + '\'' +
                ", sender=" + sender +
                ", message='" + message + '\'' +
                ", data=" + data +
                '}';
    }
}
