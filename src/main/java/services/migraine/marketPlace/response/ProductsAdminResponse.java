/*
 * Wraps the list of full Product entries for a category. The list is null until set.
 */
package services.migraine.marketPlace.response;

import java.util.List;
import services.migraine.marketPlace.Product;

/** Reply of GET /v35/marketplace/products/category/{category}. */
public class ProductsAdminResponse {
    private List<Product> products;

    public ProductsAdminResponse() {
    }

    public List<Product> getProducts() {
        return products;
    }

    public void setProducts(List<Product> products) {
        this.products = products;
    }
}
