/*
 * Turns a product-creation request into a new Product. The inherited scalar fields are copied
 * first by mergeProductData. Then each detail and each variant request is converted by its own
 * factory method and collected into lists set on the product. Null or empty lists are skipped, so
 * the product keeps whatever its own defaults are.
 */
package services.migraine.marketPlace.parameters;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import services.migraine.marketPlace.Product;

public class CreateProductRequestParameters extends ProductRequestParameters {
    private List<ProductBaseDetailRequestParameters> details;
    private List<CreateProductVariantRequestParameters> variants;


    public CreateProductRequestParameters() {
        this.details = new ArrayList<>();
        this.variants = new ArrayList<>();
    }


    public Product createProductObject() {
        Product product = new Product();

        this.mergeProductData(product);
        // Each element must be non-null, since a null entry throws NullPointerException inside the
        // map step. Two entries give a two-element list of ProductDetail in the same order.
        if (detailsExists())
            product.setDetails(this.getDetails().stream().map(detail -> detail.createProductDetailObject()).collect(Collectors.toList()));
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
    public List<CreateProductVariantRequestParameters> getVariants() {
        return variants;
    }
    public void setDetails(List<ProductBaseDetailRequestParameters> details) {
        this.details = details;
    }
    public void setVariants(List<CreateProductVariantRequestParameters> variants) {
        this.variants = variants;
    }
    public boolean variantsExists() {
        return ((this.getVariants() != null) && (this.getVariants().size() > 0));
    }



}
