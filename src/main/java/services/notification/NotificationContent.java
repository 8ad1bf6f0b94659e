/*
 * Holds the type, title, text and extra data of a notification, along with an untyped i18nList.
 * deepEquals and deepHashCode cover the four strings only, so contents that differ only in
 * i18nList count as equal; clone narrows the superclass clone to this type.
 */
package services.notification;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import services.common.AbstractIdentifiable;

public class NotificationContent extends AbstractIdentifiable<NotificationContent> implements Serializable, Cloneable {

    private static final long serialVersionUID = -5622680405862465541L;

    private String extraData;
    private String text;
    private String title;
    private String type;
    private List<Object> i18nList;


    public NotificationContent() {
        // Only this constructor creates an empty i18nList; the four-argument constructor leaves it
        // null, so callers of getI18nList must handle both cases.
        i18nList = new ArrayList<>();
    }

    @Override
    public NotificationContent clone() throws CloneNotSupportedException {
        return (NotificationContent)super.clone();
    }

    @Override
    public boolean deepEquals(final NotificationContent x) {
        if (x == this) {
            return true;
        }
        // A null argument returns false, and there is no class check, so a subclass instance can
        // compare equal.
        if (x == null) {
            return false;
        }

        // Each field uses two checks: this side null while the other is not, then this side
        // non-null but unequal; two nulls pass. Fields of x are read through getters, so a
        // subclass override would affect the result.
        if (this.type == null && x.getType() != null) {
            return false;
        }
        if (this.type != null && !this.type.equals(x.getType())) {
            return false;
        }

        if (this.text == null && x.getText() != null) {
            return false;
        }
        if (this.text != null && !this.text.equals(x.getText())) {
            return false;
        }

        if (this.title == null && x.getTitle() != null) {
            return false;
        }
        if (this.title != null && !this.title.equals(x.getTitle())) {
            return false;
        }

        if (this.extraData == null && x.getExtraData() != null) {
            return false;
        }
        if (this.extraData != null && !this.extraData.equals(x.getExtraData())) {
            return false;
        }
        return true;
    }

    public NotificationContent(String type, String title, String text, String extraData) {
        super();
        this.type = type;
        this.title = title;
        this.text = text;
        this.extraData = extraData;
    }

    @Override
    public int deepHashCode() {
        final int prime = 31;
        int result = 1;
        // Hashes the fields in a different order from deepEquals (type, extraData, text, title),
        // which still gives equal contents equal hashes; null fields add 0.
        result = prime * result + ((this.getType() == null) ? 0 : this.getType().hashCode());
        result = prime * result + ((this.getExtraData() == null) ? 0 : this.getExtraData().hashCode());
        result = prime * result + ((this.getText() == null) ? 0 : this.getText().hashCode());
        result = prime * result + ((this.getTitle() == null) ? 0 : this.getTitle().hashCode());
        return result;
    }

    public String getExtraData() {
        return extraData;
    }

    public List<Object> getI18nList() {
        return i18nList;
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

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public void setI18nList(List<Object> i18nList) {
        this.i18nList = i18nList;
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
        // The superclass toString is appended after the brace, and i18nList is not printed.
        return "NotificationContent{" +
                "extraData='" + extraData + '\'' +
                ", text='" + text + '\'' +
                ", title='" + title + '\'' +
                ", type='" + type + '\'' +
                "} " + super.toString();
    }
}
