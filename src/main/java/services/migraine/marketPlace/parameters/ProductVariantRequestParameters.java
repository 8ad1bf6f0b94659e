/*
 * Carries the variant-level fields shared by create and update variant requests and copies them
 * onto a ProductVariant via mergeVariantData. Both subclass factories call it before adding detail
 * entries.
 */
package services.migraine.marketPlace.parameters;

import java.util.List;
import java.util.Map;

import services.migraine.marketPlace.PriceSubtitleType;
import services.migraine.marketPlace.ProductType;
import services.migraine.marketPlace.ProductVariant;

public class ProductVariantRequestParameters {
    private String code;
    /**
     * Free-form map handed to the variant's setData in one call when non-null. Its keys are not
     * inspected here.
     */
    private Map<String, Object> data;
    private String externalProductId;
    /**
     * Null leaves visibility as it is on the target, while false explicitly sets it.
     */
    private Boolean isVisible;
    private String name;
    private String packageName;
    /**
     * Boxed Double so a missing price is null and left alone by the merge, while 0.0 is a real
     * price and is written.
     */
    private Double price;
    private PriceSubtitleType priceSubtitleType;
    private List<String> supportedApps;
    private ProductType type;



    public ProductVariantRequestParameters() {
        // empty
    }


    public String getCode() {
        return code;
    }

    public Map<String, Object> getData() {
        return data;
    }

    public String getExternalProductId() {
        return externalProductId;
    }

    public Boolean getIsVisible() {
        return isVisible;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public Double getPrice() {
        return price;
    }

    public PriceSubtitleType getPriceSubtitleType() {
        return priceSubtitleType;
    }

    public List<String> getSupportedApps() {
        return supportedApps;
    }

    public ProductType getType() {
        return type;
    }

    /**
     * Same rule as the product merge: each non-null field replaces the variant's value and each
     * null one is skipped, so a request with only price 4.99 changes just the price. Returns the
     * given variant, or null for a null argument without touching anything.
     */
    public ProductVariant mergeVariantData(ProductVariant variant) {
        if (variant == null)
            return null;

        if (this.name != null)
            variant.setName(this.name);
        if (this.code != null)
            variant.setCode(this.code);
        if (this.price != null)
            variant.setPrice(this.price);
        if (this.priceSubtitleType != null)
            variant.setPriceSubtitleType(this.priceSubtitleType);
        if (this.type != null)
            variant.setType(this.type);
        if (this.packageName != null)
            variant.setPackageName(this.packageName);
        if (this.externalProductId != null)
            variant.setExternalProductId(this.externalProductId);
        // Only null counts as absent, so an empty supportedApps list or an empty data map still
        // replaces the variant's value.
        if (this.supportedApps != null)
            variant.setSupportedApps(this.supportedApps);
        if (this.isVisible != null)
            variant.setIsVisible(this.isVisible);
        if (this.data != null)
            variant.setData(this.data);

        return variant;
    }


    public void setCode(String code) {
        this.code = code;
    }

    public void setData(Map<String, Object> data) {
        this.data = data;
    }

    public void setExternalProductId(String externalProductId) {
        this.externalProductId = externalProductId;
    }

    public void setIsVisible(Boolean visible) {
        isVisible = visible;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public void setPriceSubtitleType(PriceSubtitleType priceSubtitleType) {
        this.priceSubtitleType = priceSubtitleType;
    }

    public void setSupportedApps(List<String> supportedApps) {
        this.supportedApps = supportedApps;
    }

    public void setType(ProductType type) {
        this.type = type;
    }
}
