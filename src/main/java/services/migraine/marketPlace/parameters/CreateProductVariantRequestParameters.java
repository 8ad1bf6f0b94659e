/*
 * Builds a new ProductVariant from a creation request, copying the inherited variant fields
 * through mergeVariantData and then converting each detail entry with createVariantDetailObject
 * rather than the product-detail factory.
 */
package services.migraine.marketPlace.parameters;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import services.migraine.marketPlace.ProductVariant;

public class CreateProductVariantRequestParameters extends ProductVariantRequestParameters {
    private List<ProductBaseDetailRequestParameters> details;


    public CreateProductVariantRequestParameters() {
        this.details = new ArrayList<>();
    }


    public ProductVariant createVariantObject() {
        ProductVariant variant = new ProductVariant();

        this.mergeVariantData(variant);
        if (this.detailsExists())
            variant.setDetails(this.getDetails().stream().map(detail -> detail.createVariantDetailObject()).collect(Collectors.toList()));

        return variant;
    }
    /**
     * False for both a null list and an empty one, so setDetails(null) and an empty list both
     * leave the variant's details untouched.
     */
    public boolean detailsExists() {
        return ((this.getDetails() != null) && (this.getDetails().size() > 0));
    }
    public List<ProductBaseDetailRequestParameters> getDetails() {
        return details;
    }
    public void setDetails(List<ProductBaseDetailRequestParameters> details) {
        this.details = details;
    }


}
