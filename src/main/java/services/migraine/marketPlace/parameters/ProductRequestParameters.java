/*
 * Carries the product-level fields shared by create and update requests and applies them onto a
 * Product through mergeProductData. Both subclasses call it before attaching details and variants.
 */
package services.migraine.marketPlace.parameters;

import java.util.List;

import services.migraine.marketPlace.Product;

public class ProductRequestParameters {
    private String category;
    private String code;
    /**
     * Boolean wrappers let a request leave the flags unset (null) so that the merge keeps the
     * target's current values. False is a real value and is written.
     */
    private Boolean isLandscape;
    private Boolean isVisible;
    private String name;
    private List<Long> sameSellerProductIds;
    private String seller;
    private List<Long> similarProductIds;


    public ProductRequestParameters() {
        // empty
    }


    public String getCategory() {
        return category;
    }

    public String getCode() {
        return code;
    }

    public Boolean getIsLandscape() {
        return isLandscape;
    }

    public Boolean getIsVisible() {
        return isVisible;
    }

    public String getName() {
        return name;
    }

    public List<Long> getSameSellerProductIds() {
        return sameSellerProductIds;
    }

    public String getSeller() {
        return seller;
    }

    public List<Long> getSimilarProductIds() {
        return similarProductIds;
    }

    /**
     * Overwrites only fields that are non-null here, giving patch-like behaviour: with name "N"
     * and everything else null, only the name changes. Returns the same product it was given, or
     * null when given null, so callers can chain or ignore the result.
     */
    public Product mergeProductData(Product product) {
        if (product == null)
            return null;

        if (this.name != null)
            product.setName(this.name);
        if (this.code != null)
            product.setCode(this.code);
        if (this.category != null)
            product.setCategory(this.category);
        if (this.seller != null)
            product.setSeller(this.seller);
        // The ID lists are set even when empty, since only null is treated as absent.
        if (this.similarProductIds != null)
            product.setSimilarProductIds(this.similarProductIds);
        if (this.sameSellerProductIds != null)
            product.setSameSellerProductIds(this.sameSellerProductIds);
        if (this.isLandscape != null)
            product.setIsLandscape(this.isLandscape);
        if (this.isVisible != null)
            product.setIsVisible(this.isVisible);

        return product;
    }


    public void setCategory(String category) {
        this.category = category;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setIsLandscape(Boolean landscape) {
        isLandscape = landscape;
    }

    public void setIsVisible(Boolean visible) {
        isVisible = visible;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSameSellerProductIds(List<Long> sameSellerProductIds) {
        this.sameSellerProductIds = sameSellerProductIds;
    }

    public void setSeller(String seller) {
        this.seller = seller;
    }

    public void setSimilarProductIds(List<Long> similarProductIds) {
        this.similarProductIds = similarProductIds;
    }
}
