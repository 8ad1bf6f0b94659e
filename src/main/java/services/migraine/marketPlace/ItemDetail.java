/*
 * Abstract base for the displayable content of a marketplace item: texts, images, a
 * call-to-action, a language tag and category data. It extends AbstractTimeBaseIdentifiable with a
 * self-referencing type parameter, so each subclass passes itself as T. Product keeps lists of
 * ProductDetail, and its variants keep lists of VariantDetail. Product.getDefaultDetail returns
 * one of these as an ItemDetail.
 */
package services.migraine.marketPlace;

import java.util.ArrayList;
import java.util.List;

import services.common.AbstractTimeBaseIdentifiable;

public abstract class ItemDetail<T extends ItemDetail<T>> extends AbstractTimeBaseIdentifiable<T> {

    private static final long serialVersionUID = -8938773947484223905L;

    /**
     * Fields are protected so subclasses can read and write them directly, not only through the
     * accessors.
     */
    protected String title;
    protected String subtitle;
    protected String description;
    /**
     * Starts as an empty list; setImageUrls stores the given reference as is, including null.
     */
    protected List<String> imageUrls = new ArrayList<>();
    protected String thumbnailImage;
    protected String mainImage;
    /**
     * Mutable and held by reference; Product.getDefaultDetail may create this on a variant detail
     * or overwrite its paid fields.
     */
    protected ProductCta cta;
    protected int marketingVersion;
    protected String lang;
    protected CategoryData categoryData;

    public ItemDetail() {}

    public CategoryData getCategoryData() {
        return categoryData;
    }

    public ProductCta getCta() {
        return cta;
    }
    
    public String getDescription() {
        return description;
    }
    
    public List<String> getImageUrls() {
        return imageUrls;
    }

    public String getLang() {
        return lang;
    }

    public String getMainImage() {
        return mainImage;
    }
    
    public int getMarketingVersion() {
        return marketingVersion;
    }

    public String getSubtitle() {
        return subtitle;
    }
    
    public String getThumbnailImage() {
        return thumbnailImage;
    }

    public String getTitle() {
        return title;
    }

    public void setCategoryData(CategoryData categoryData) {
        this.categoryData = categoryData;
    }

    public void setCta(ProductCta cta) {
        this.cta = cta;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setImageUrls(List<String> imageUrls) {
        this.imageUrls = imageUrls;
    }
    
    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setMainImage(String mainImage) {
        this.mainImage = mainImage;
    }

    public void setMarketingVersion(int marketingVersion) {
        this.marketingVersion = marketingVersion;
    }
    
    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }
    
    public void setThumbnailImage(String thumbnailImage) {
        this.thumbnailImage = thumbnailImage;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
