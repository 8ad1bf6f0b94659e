/*
 * Mutable holder for a category's display data: an icon URL, a short text and a main text.
 * Product.getDefaultDetail copies a product detail's instance onto the default variant's detail by
 * reference.
 */
package services.migraine.marketPlace;

public class CategoryData {

    private String iconUrl;
    private String smallText;
    private String text;

    public String getIconUrl() {
        return iconUrl;
    }

    public String getSmallText() {
        return smallText;
    }

    public String getText() {
        return text;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setSmallText(String smallText) {
        this.smallText = smallText;
    }

    public void setText(String text) {
        this.text = text;
    }
    
}
