package services.notification;

import java.io.Serializable;

/**
 * The extraDataClass of NotificationType.URL: the address the notification opens.
 */
public class UrlExtraData implements Serializable {

    private String url;

    public UrlExtraData() {
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
