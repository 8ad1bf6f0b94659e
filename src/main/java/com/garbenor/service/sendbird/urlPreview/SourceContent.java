package com.garbenor.service.sendbird.urlPreview;

import java.util.ArrayList;
import java.util.List;

/**
 * What TextCrawler found at a URL: title, description and image URLs of the page, or the URL
 * itself as the only image when it points straight at an image. Not available when nothing usable
 * was found.
 */
public class SourceContent {

    private String url = "";
    private String title = "";
    private String description = "";
    private List<String> images = new ArrayList<>();
    private boolean available;
    private boolean imageOnly;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<String> getImages() {
        return images;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public boolean isImageOnly() {
        return imageOnly;
    }

    public void setImageOnly(boolean imageOnly) {
        this.imageOnly = imageOnly;
    }
}
