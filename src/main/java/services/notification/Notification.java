/*
 * Represents one notification with an id, type, title, text, extra data, status and time. It can
 * be built from a BulkNotificationRequest, which copies the request's content and picks its time.
 * compressed() yields a copy with the extra data dropped and hasMoreData set. equals and hashCode
 * cover the same eight fields and leave out senderAppNotificationId.
 */
package services.notification;

import java.io.Serializable;
import java.util.Date;

public class Notification implements Serializable, Cloneable {

    /**
     * Each field-name constant equals the Java field name it refers to, e.g. STATUS_FIELD_NAME is
     * "status", so renaming a field needs the matching constant updated.
     */
    public static final String CREATED_TIME_FIELD_NAME = "createdTime";
    public static final String EXTRA_DATA_FIELD_NAME = "extraData";
    public static final String HAS_MORE_DATA_FIELD_NAME = "hasMoreData";
    public static final String ID_FIELD_NAME = "id";
    public static final String STATUS_FIELD_NAME = "status";
    public static final String TEXT_FIELD_NAME = "text";
    public static final String TITLE_FIELD_NAME = "title";
    public static final String TYPE_FIELD_NAME = "type";


    private static final long serialVersionUID = 2434165113628659655L;

    /**
     * notification id
     */
    private long id;

    /**
     * notification type
     */
    private String type;

    /**
     * notification title
     */
    private String title;

    /**
     * notification text (body)
     */
    private String text;

    /**
     * flag so clients know if there is more data
     */
    private boolean hasMoreData;

    /**
     * extra data
     */
    private String extraData;

    /**
     * status
     */
    private NotificationStatus status;

    /**
     * scheduled time if set, otherwise the creation time
     */
    private Date createdTime;

    /**
     * sender app's own id for the notification
     */
    private String senderAppNotificationId;

    public Notification() {
    }

    /**
     * The last parameter is named createdDate but fills createdTime.
     */
    public Notification(long id, String type, String title, String text, boolean hasMoreData,
            String extraData, NotificationStatus status, Date createdDate) {
        this.id = id;
        this.type = type;
        this.title = title;
        this.text = text;
        this.hasMoreData = hasMoreData;
        this.extraData = extraData;
        this.status = status;
        this.createdTime = createdDate;
    }

    /**
     * Sets only the sender app's notification id and leaves every other field at its default, so
     * such an instance equals any other default-filled Notification whatever its sender id.
     */
    public Notification(String senderAppNotificationId) {
        this.senderAppNotificationId = senderAppNotificationId;
    }

    /**
     * Requires a non-null notification content on the request, since four getters are called on
     * it; hasMoreData is always false here. The time is scheduledTime when set, otherwise
     * createdTime: a request with both set yields the scheduled one.
     */
    public Notification(BulkNotificationRequest bulkNotificationRequest, NotificationStatus status) {
        this(
                bulkNotificationRequest.getId(),
                bulkNotificationRequest.getNotificationContent().getType(),
                bulkNotificationRequest.getNotificationContent().getTitle(),
                bulkNotificationRequest.getNotificationContent().getText(),
                false,
                bulkNotificationRequest.getNotificationContent().getExtraData(),
                status,
                bulkNotificationRequest.getScheduledTime() != null ? bulkNotificationRequest.getScheduledTime() : bulkNotificationRequest.getCreatedTime()
        );
    }

    /**
     * Object.clone makes a shallow field copy, so the copy shares this instance's createdTime
     * Date; only the copy's extraData and hasMoreData change, and this object is untouched.
     * Because the class implements Cloneable, Object.clone does not throw the declared exception
     * here.
     */
    public Notification compressed() throws CloneNotSupportedException {
        Notification copy = (Notification) this.clone();
        copy.setExtraData(null);
        copy.setHasMoreData(true);
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        // Accepts subclasses through instanceof rather than an exact-class check; null and
        // non-Notification objects are rejected first.
        if (o == null)
            return false;
        if (!(o instanceof Notification)) {
            return false;
        }

        Notification m = (Notification) o;

        if (m == this)
            return true;
        if (this.getId() != m.getId())
            return false;

        // Each nullable field is unequal when only this side is null, or when this side is
        // non-null and equals says no; two nulls pass.
        if ((this.getCreatedTime() == null && m.getCreatedTime() != null) ||
                ((this.getCreatedTime() != null) && (!this.getCreatedTime().equals(m.getCreatedTime())))) {
            return false;
        }
        if ((this.getStatus() == null && m.getStatus() != null) ||
                ((this.getStatus() != null) && (!this.getStatus().equals(m.getStatus())))) {
            return false;
        }
        if ((this.getType() == null && m.getType() != null) ||
                ((this.getType() != null) && (!this.getType().equals(m.getType())))) {
            return false;
        }
        if ((this.getText() == null && m.getText() != null) ||
                ((this.getText() != null) && (!this.getText().equals(m.getText())))) {
            return false;
        }
        if ((this.getTitle() == null && m.getTitle() != null) ||
                ((this.getTitle() != null) && (!this.getTitle().equals(m.getTitle())))) {
            return false;
        }
        if ((this.getExtraData() == null && m.getExtraData() != null) ||
                ((this.getExtraData() != null) && (!this.getExtraData().equals(m.getExtraData())))) {
            return false;
        }
        // hasMoreData takes part, so a compressed copy never equals its source unless the source
        // already had null extra data and hasMoreData true.
        if (this.getHasMoreData() != m.getHasMoreData()) {
            return false;
        }
        return true;
    }

    public Date getCreatedTime() {
        return createdTime;
    }

    public String getExtraData() {
        return extraData;
    }

    public boolean getHasMoreData() {
        return hasMoreData;
    }

    public long getId() {
        return id;
    }

    public String getSenderAppNotificationId() {
        return this.senderAppNotificationId;
    }

    public NotificationStatus getStatus() {
        return status;
    }

    public String getText() {
        return text;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    @Override
    public int hashCode() {
        // Hashes the same eight fields equals compares; hasMoreData adds 0 when true and 1 when
        // false, and the long id is folded by XOR of its halves, so id 7 adds 7.
        final int prime = 31;
        int result = 1;
        result =
                prime * result + ((getCreatedTime() == null) ? 0 : getCreatedTime().hashCode());
        result = prime * result + ((getStatus() == null) ? 0 : getStatus().hashCode());
        result = prime * result + ((getType() == null) ? 0 : getType().hashCode());
        result = prime * result + ((getExtraData() == null) ? 0 : getExtraData().hashCode());
        result = prime * result + ((getText() == null) ? 0 : getText().hashCode());
        result = prime * result + ((getTitle() == null) ? 0 : getTitle().hashCode());
        result = prime * result + (getHasMoreData() ? 0 : 1);
        result = prime * result +
                (int)(this.id ^ (this.id >>> 32));
        return result;
    }

    public void setCreatedTime(Date createdTime) {
        this.createdTime = createdTime;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public void setHasMoreData(boolean hasMoreData) {
        this.hasMoreData = hasMoreData;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setSenderAppNotificationId(String senderAppNotificationId) {
        this.senderAppNotificationId = senderAppNotificationId;
    }

    public void setStatus(NotificationStatus status) {
        this.status = status;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // senderAppNotificationId is left out of the printed form.
        return "Notification{" +
                "extraData='" + extraData + '\'' +
                ", hasMoreData=" + hasMoreData +
                ", text='" + text + '\'' +
                ", title='" + title + '\'' +
                ", type='" + type + '\'' +
                ", status=" + status +
                ", id=" + id +
                ", createdTime=" + createdTime +
                '}';
    }
}
