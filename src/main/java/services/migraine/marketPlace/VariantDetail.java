/*
 * Points an ItemDetail entry back at a ProductVariant; ProductVariant.setDetails does not fill
 * this link, so callers set it themselves.
 */
package services.migraine.marketPlace;

public class VariantDetail extends ItemDetail<VariantDetail>
{
    private static final long serialVersionUID = -8938774957484223905L;

    protected ProductVariant variant;

    public ProductVariant getVariant ()
    {
        return this.variant;
    }

    public void setVariant (ProductVariant variant)
    {
        this.variant = variant;
    }
}
