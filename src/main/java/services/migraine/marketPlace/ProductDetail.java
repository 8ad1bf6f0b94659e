package services.migraine.marketPlace;

/** A detail of the product itself, beside the VariantDetails of its variants. */
public class ProductDetail extends ItemDetail<ProductDetail> {
    private static final long serialVersionUID = 1L;

    /** Link to the owning product, as VariantDetail links to its variant. */
    protected Product product;

    public Product getProduct() {
        return product;
    }

    public void setProduct(Product product) {
        this.product = product;
    }
}
