/*
 * Wraps the patient's list of ProductDescription items for a category. The list is null until set.
 */
package services.migraine.marketPlace.response;

import java.util.List;

/** Reply of GET /v35/patients/{id}/marketplace/products/category/{category}. */
public class ProductsUserResponse {
    private List<ProductDescription> products;

    public ProductsUserResponse() {
    }

    public List<ProductDescription> getProducts() {
        return products;
    }

    public void setProducts(List<ProductDescription> products) {
        this.products = products;
    }
}
