/*
 * A time-based identifiable card that carries a call-to-action, description, image URL, type,
 * category, language, subscription status and title. The five-argument constructor sets only type,
 * category, language, subscription status and title. The call-to-action, description and image URL
 * stay null until their setters are called.
 */
package services.migraine.card;

import services.common.AbstractTimeBaseIdentifiable;

public class HomeCard extends AbstractTimeBaseIdentifiable<HomeCard> {
    private static final long serialVersionUID = -8928773947484222904L;
    private HomeCardCTA cta;
    private String description;
    private String imageUrl;
    private String type;
    private String category;
    private String lang;
    /**
     * Boxed Boolean, so null is a third possible value alongside true and false, and callers
     * unboxing it must allow for null.
     */
    private Boolean subscriptionStatus;
    private String title;

    public HomeCard() {

    }

    public HomeCard(String type, String category, String lang,
        Boolean subscriptionStatus, String title) {
        // Runs the superclass no-argument constructor before the five fields are assigned.
        super();
        this.type = type;
        this.category = category;
        this.lang = lang;
        this.subscriptionStatus = subscriptionStatus;
        this.title = title;
    }

    public String getCategory() {
        return category;
    }

    public HomeCardCTA getCta() {
        return cta;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLang() {
        return lang;
    }

    public Boolean getSubscriptionStatus() {
        return subscriptionStatus;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setCta(HomeCardCTA cta) {
        this.cta = cta;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setSubscriptionStatus(Boolean subscriptionStatus) {
        this.subscriptionStatus = subscriptionStatus;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }
}
