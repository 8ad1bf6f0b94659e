/*
 * Describes a request that pairs one notification content with target app ids, recipient ids,
 * subscription types, a status, sender ids and times. cloneAndInvalidateId builds on clone to
 * produce a copy whose id is reset to 0. deepEquals and deepHashCode use the same eight fields and
 * leave out lastModified, pushenginePushId, senderAppNotiId and recipientsList, so two requests
 * that differ only in those count as equal.
 */
package services.notification;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import services.common.AbstractIdentifiable;

public class BulkNotificationRequest extends AbstractIdentifiable<BulkNotificationRequest> implements Serializable, Cloneable {

    private static final long serialVersionUID = 4725433734745133273L;

    /**
     * appIds and recipients start as empty sets with the no-argument constructor, but the full
     * constructor replaces them with whatever is passed, null included.
     */
    private Set<String> appIds = new HashSet<>();
    private Date lastModified;
    private NotificationContent notificationContent;
    private BulkNotificationRequestStatus status;
    /**
     * subscriptionTypes starts null, unlike the two sets initialised here.
     */
    private Set<SubscriptionType> subscriptionTypes;
    private Set<Long> recipients = new HashSet<>();
    private Date createdTime;
    private Date scheduledTime;
    private String senderAppId;
    private String senderAppNotiId;
    private Long pushenginePushId;
    /**
     * recipientsList is untyped and takes no part in equality, hashing or toString.
     */
    private List<Object> recipientsList;


    public BulkNotificationRequest() {
    }

    @Override
    public BulkNotificationRequest clone() throws CloneNotSupportedException {
        // Narrows the return type so callers get a BulkNotificationRequest without casting; any
        // CloneNotSupportedException from the superclass passes through.
        return (BulkNotificationRequest) super.clone();
    }

    public BulkNotificationRequest cloneAndInvalidateId() throws CloneNotSupportedException {
        // Clones, then sets the id on the copy to 0, leaving this request's id unchanged; the
        // other fields are whatever clone copied.
        BulkNotificationRequest clone = this.clone();
        clone.setId(0L);
        return clone;
    }

    @Override
    public boolean deepEquals(BulkNotificationRequest other) {
        // Each nullable field matches when both sides are null or equal by equals; other must be
        // non-null, since its fields are read without a check.
        if (this.appIds == null) {
            if (other.appIds != null)
                return false;
        } else if (!this.appIds.equals(other.appIds))
            return false;

        if (this.createdTime == null) {
            if (other.createdTime != null)
                return false;
        } else if (!this.createdTime.equals(other.createdTime))
            return false;

        if (this.scheduledTime == null) {
            if (other.scheduledTime != null)
                return false;
        } else if (!this.scheduledTime.equals(other.scheduledTime))
            return false;

        // Content is compared with NotificationContent.equals rather than its deepEquals, so the
        // outcome depends on how equals is defined for that class.
        if (this.notificationContent == null) {
            if (other.notificationContent != null)
                return false;
        } else if (!this.notificationContent.equals(other.notificationContent))
            return false;

        // status is an enum, so an identity comparison suffices and also treats two nulls as
        // equal.
        if (this.status != other.status)
            return false;

        if (this.subscriptionTypes == null) {
            if (other.subscriptionTypes != null)
                return false;
        } else if (!this.subscriptionTypes.equals(other.subscriptionTypes))
            return false;

        // Sets compare by membership, so the order in which recipients were added does not matter.
        if (this.recipients == null) {
            if (other.recipients != null)
                return false;
        } else if (!this.recipients.equals(other.recipients))
            return false;

        if (this.senderAppId == null) {
            if (other.senderAppId != null)
                return false;
        } else if (!this.senderAppId.equals(other.senderAppId))
            return false;


        return true;
    }

    /**
     * Stores the given sets by reference, so later changes to the caller's sets show up in this
     * request; lastModified is stored but ignored by deepEquals.
     */
    public BulkNotificationRequest(Set<Long> recipients, Set<SubscriptionType> subscriptionTypes, Date lastModified,
            Set<String> appIds,
            BulkNotificationRequestStatus status, NotificationContent notificationContent, Date createdTime,
            String senderAppId, Date scheduledTime) {
        super();
        this.recipients = recipients;
        this.subscriptionTypes = subscriptionTypes;
        this.lastModified = lastModified;
        this.appIds = appIds;
        this.status = status;
        this.notificationContent = notificationContent;
        this.createdTime = createdTime;
        this.senderAppId = senderAppId;
        this.scheduledTime = scheduledTime;
    }

    @Override
    public int deepHashCode() {
        // A 31-multiplier hash over the same eight fields deepEquals checks, with each null adding
        // 0; the content term uses hashCode, matching the equals call made for it in deepEquals.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((this.appIds == null) ? 0 : this.appIds.hashCode());
        result = prime * result + ((this.createdTime == null) ? 0 : this.createdTime.hashCode());
        result = prime * result + ((this.scheduledTime == null) ? 0 : this.scheduledTime.hashCode());
        result = prime * result + ((this.notificationContent == null) ? 0 : this.notificationContent.hashCode());
        result = prime * result + ((this.status == null) ? 0 : this.status.hashCode());
        result = prime * result + ((this.subscriptionTypes == null) ? 0 : this.subscriptionTypes.hashCode());
        result = prime * result + ((this.recipients == null) ? 0 : this.recipients.hashCode());
        result = prime * result + ((this.senderAppId == null) ? 0 : this.senderAppId.hashCode());
        return result;
    }

    public Set<String> getAppIds() {
        return appIds;
    }

    public Date getCreatedTime() {
        return createdTime;
    }

    public Date getLastModified() {
        return lastModified;
    }

    public NotificationContent getNotificationContent() {
        return notificationContent;
    }

    /**
     * pushenginePushId is a nullable Long that is set only through its setter, since no
     * constructor fills it.
     */
    public Long getPushenginePushId() {
        return pushenginePushId;
    }

    public Set<Long> getRecipients() {
        return recipients;
    }

    public List<Object> getRecipientsList() {
        return recipientsList;
    }

    public Date getScheduledTime() {
        return scheduledTime;
    }

    public String getSenderAppId() {
        return senderAppId;
    }

    public String getSenderAppNotiId() {
        return senderAppNotiId;
    }

    public BulkNotificationRequestStatus getStatus() {
        return status;
    }

    public Set<SubscriptionType> getSubscriptionTypes() {
        return subscriptionTypes;
    }

    public void setAppIds(Set<String> appIds) {
        this.appIds = appIds;
    }

    public void setCreatedTime(Date createdTime) {
        this.createdTime = createdTime;
    }

    public void setLastModified(Date lastModified) {
        this.lastModified = lastModified;
    }

    public void setNotificationContent(NotificationContent notificationContent) {
        this.notificationContent = notificationContent;
    }

    public void setPushenginePushId(Long pushenginePushId) {
        this.pushenginePushId = pushenginePushId;
    }

    public void setRecipients(Set<Long> recipients) {
        this.recipients = recipients;
    }

    public void setRecipientsList(List<Object> recipientsList) {
        this.recipientsList = recipientsList;
    }

    public void setScheduledTime(Date scheduledTime) {
        this.scheduledTime = scheduledTime;
    }

    public void setSenderAppId(String senderAppId) {
        this.senderAppId = senderAppId;
    }

    public void setSenderAppNotiId(String senderAppNotiId) {
        this.senderAppNotiId = senderAppNotiId;
    }

    public void setStatus(BulkNotificationRequestStatus status) {
        this.status = status;
    }

    public void setSubscriptionTypes(Set<SubscriptionType> subscriptionTypes) {
        this.subscriptionTypes = subscriptionTypes;
    }

    @Override
    public String toString() {
        // Appends the superclass toString after the closing brace; pushenginePushId,
        // senderAppNotiId and recipientsList are not printed.
        return "BulkNotificationRequest{" +
                "appIds=" + appIds +
                ", lastModified=" + lastModified +
                ", notificationContent=" + notificationContent +
                ", status=" + status +
                ", subscriptionTypes=" + subscriptionTypes +
                ", recipients=" + recipients +
                ", createdTime=" + createdTime +
                ", scheduledTime=" + scheduledTime +
                ", senderAppId='" + senderAppId + '\'' +
                "} " + super.toString();
    }
}
