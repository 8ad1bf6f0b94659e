/*
 * Builds a ProductVariant from an update request, stamping the variant's id before merging the
 * shared variant fields and converting each detail entry to a VariantDetail.
 */
package services.migraine.marketPlace.parameters;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import services.migraine.marketPlace.ProductVariant;

public class UpdateProductVariantRequestParameters extends ProductVariantRequestParameters {
    /**
     * Primitive long, so an id that is never set is 0 rather than null, and createVariantObject
     * copies it onto the variant unconditionally.
     */
    private long id;
    private List<ProductBaseDetailRequestParameters> details;


    public UpdateProductVariantRequestParameters() {
        this.details = new ArrayList<>();
    }


    public ProductVariant createVariantObject() {
        ProductVariant variant = new ProductVariant();

        variant.setId(this.getId());
        this.mergeVariantData(variant);
        if (this.detailsExists())
            variant.setDetails(this.getDetails().stream().map(detail -> detail.createVariantDetailObject()).collect(Collectors.toList()));

        return variant;
    }
    public boolean detailsExists() {
        return ((this.getDetails() != null) && (this.getDetails().size() > 0));
    }
    public List<ProductBaseDetailRequestParameters> getDetails() {
        return details;
    }
    public long getId() {
        return id;
    }
    public void setDetails(List<ProductBaseDetailRequestParameters> details) {
        this.details = details;
    }
    public void setId(long id) {
        this.id = id;
    }


}
