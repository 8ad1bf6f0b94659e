package services.migraine.marketPlace.response;

import java.util.List;
import services.migraine.marketPlace.Product;

/** Reply of GET /v35/patients/{id}/marketplace/products/category/{category}. */
public class ProductsUserResponse {
    private List<Product> products;

    public ProductsUserResponse() {
    }

    public List<Product> getProducts() {
        return products;
    }

    public void setProducts(List<Product> products) {
        this.products = products;
    }
}
