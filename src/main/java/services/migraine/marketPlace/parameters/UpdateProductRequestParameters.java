/*
 * Turns a product-update request into a new Product the same way as the create request. The
 * difference is that variants come from UpdateProductVariantRequestParameters, whose factory also
 * sets each variant's id. The result is a fresh object holding only the request's values, and
 * fields left null stay at Product's defaults.
 */
package services.migraine.marketPlace.parameters;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import services.migraine.marketPlace.Product;

public class UpdateProductRequestParameters extends ProductRequestParameters {
    private List<ProductBaseDetailRequestParameters> details;
    private List<UpdateProductVariantRequestParameters> variants;


    public UpdateProductRequestParameters() {
        this.details = new ArrayList<>();
        this.variants = new ArrayList<>();
    }


    public Product createProductObject() {
        Product product = new Product();

        this.mergeProductData(product);
        if (detailsExists())
            product.setDetails(this.getDetails().stream().map(detail -> detail.createProductDetailObject()).collect(Collectors.toList()));
        // Both existence checks return false on a null or empty list, so sending no variants
        // leaves the product's variant list at its default rather than setting an empty one.
        if (variantsExists())
            product.setVariants(this.getVariants().stream().map(variant -> variant.createVariantObject()).collect(Collectors.toList()));

        return product;
    }
    public boolean detailsExists() {
        return ((this.getDetails() != null) && (this.getDetails().size() > 0));
    }
    public List<ProductBaseDetailRequestParameters> getDetails() {
        return details;
    }
    public List<UpdateProductVariantRequestParameters> getVariants() {
        return variants;
    }
    public void setDetails(List<ProductBaseDetailRequestParameters> details) {
        this.details = details;
    }
    public void setVariants(List<UpdateProductVariantRequestParameters> variants) {
        this.variants = variants;
    }
    public boolean variantsExists() {
        return ((this.getVariants() != null) && (this.getVariants().size() > 0));
    }




}
