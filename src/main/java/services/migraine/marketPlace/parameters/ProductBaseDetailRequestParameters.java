/*
 * Holds one localized detail block of a request and writes it onto either a ProductDetail or a
 * VariantDetail. Both factory methods create a fresh target and hand it to mergeToItemDetail, so
 * the two outputs carry the same field values and differ only in their concrete type. The shared
 * ItemDetail parameter type is what lets one merge routine serve both.
 */
package services.migraine.marketPlace.parameters;

import java.util.List;

import services.migraine.marketPlace.CategoryData;
import services.migraine.marketPlace.ItemDetail;
import services.migraine.marketPlace.ProductCta;
import services.migraine.marketPlace.ProductDetail;
import services.migraine.marketPlace.VariantDetail;

public class ProductBaseDetailRequestParameters {
    private CategoryData categoryData;
    private ProductCta cta;
    private String description;
    private List<String> imageUrls;
    private String lang;
    private String mainImage;
    /**
     * Boxed rather than int so that an absent value stays null and is skipped by mergeToItemDetail
     * instead of writing 0.
     */
    private Integer marketingVersion;
    private String subtitle;
    private String thumbnailImage;
    private String title;



    public ProductBaseDetailRequestParameters() {
        // empty
    }


    /**
     * Every field not sent in the request stays at whatever default the ProductDetail constructor
     * gives it.
     */
    public ProductDetail createProductDetailObject() {
        ProductDetail productDetail = new ProductDetail();

        this.mergeToItemDetail(productDetail);

        return productDetail;
    }
    public VariantDetail createVariantDetailObject() {
        VariantDetail variantDetail = new VariantDetail();

        this.mergeToItemDetail(variantDetail);

        return variantDetail;
    }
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
    public Integer getMarketingVersion() {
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
    /**
     * Copies only fields that are non-null, so a partly filled request overwrites just those
     * fields. For example, with title "T" and lang null, the target gets title T and keeps its
     * previous lang. A null target is ignored without error. The order of the checks has no
     * effect, because each one calls a different setter.
     */
    public void mergeToItemDetail(ItemDetail itemDetail) {
        if (itemDetail == null)
            return;

        if (this.lang != null)
            itemDetail.setLang(this.lang);
        if (this.marketingVersion != null)
            itemDetail.setMarketingVersion(this.marketingVersion);
        if (this.title != null)
            itemDetail.setTitle(this.title);
        if (this.subtitle != null)
            itemDetail.setSubtitle(this.subtitle);
        if (this.description != null)
            itemDetail.setDescription(this.description);
        if (this.mainImage != null)
            itemDetail.setMainImage(this.mainImage);
        if (this.thumbnailImage != null)
            itemDetail.setThumbnailImage(this.thumbnailImage);
        // An empty list is non-null, so it still reaches setImageUrls, unlike the emptiness checks
        // used for the detail lists in the request classes.
        if (this.imageUrls != null)
            itemDetail.setImageUrls(this.imageUrls);
        if (this.cta != null)
            itemDetail.setCta(this.cta);
        if (this.categoryData != null)
            itemDetail.setCategoryData(this.categoryData);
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
    public void setMarketingVersion(Integer marketingVersion) {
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
