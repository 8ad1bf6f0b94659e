/*
 * Holds one purchasable variant of a product: its pricing, naming, store identifiers, visibility,
 * ownership and use count, plus free-form data and a list of VariantDetail entries. deepEquals and
 * deepHashCode extend the parent's versions over the same sixteen fields, so the two stay
 * consistent. modifyData overwrites the editable fields from another instance but keeps
 * identity-like fields such as code and productId. setProduct keeps productId in step with the
 * linked Product, which is left out of JSON so that the id carries the link.
 */
package services.migraine.marketPlace;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import services.common.AbstractTimeBaseIdentifiable;

public class ProductVariant extends AbstractTimeBaseIdentifiable<ProductVariant>
{
    private static final long serialVersionUID = -8928773947484223905L;

    private String code;
    private Map<String,Object> data;
    private String deepLink;
    /**
     * details and supportedApps start as empty lists, but their setters accept null, which is why
     * deepEquals and deepHashCode null-check them.
     */
    private List<VariantDetail> details = new ArrayList<>();
    private String externalProductId;
    private boolean isOwned;
    /**
     * Variants are visible unless told otherwise; modifyData copies this flag from the source
     * variant.
     */
    private boolean isVisible = true;
    
    private String name;
    private String packageName;
    private double price;
    private PriceSubtitleType priceSubtitleType;
    /**
     * Set through setProduct, which also copies the product's id into productId; the annotation on
     * getProduct keeps it out of JSON, so serialized variants carry only productId.
     */
    protected Product product;
    private long productId;
    private String specialIcon;
    private List<String> supportedApps = new ArrayList<>();
    private ProductType type;
    private long usedCount;
    
    @Override
    public boolean deepEquals (ProductVariant variant)
    {
        if (!super.deepEquals (variant))
            return false;
        if (productId != variant.productId)
            return false;
        // Double.compare rather than == makes NaN equal to NaN and 0.0 differ from -0.0, which
        // matches the bit-based hash of price below.
        if (Double.compare (variant.price, price) != 0)
            return false;
        if (isVisible != variant.isVisible)
            return false;
        if (usedCount != variant.usedCount)
            return false;
        if (isOwned != variant.isOwned)
            return false;
        if (name != null ? !name.equals (variant.name) : variant.name != null)
            return false;
        if (code != null ? !code.equals (variant.code) : variant.code != null)
            return false;
        if (priceSubtitleType != variant.priceSubtitleType)
            return false;
        if (deepLink != null ? !deepLink.equals (variant.deepLink) : variant.deepLink != null)
            return false;
        if (type != variant.type)
            return false;
        if (packageName != null ? !packageName.equals (variant.packageName) : variant.packageName != null)
            return false;
        if (externalProductId != null ? !externalProductId.equals (variant.externalProductId) :
            variant.externalProductId != null)
            return false;
        if (supportedApps != null ? !supportedApps.equals (variant.supportedApps) : variant.supportedApps != null)
            return false;
        if (details != null ? !details.equals (variant.details) : variant.details != null)
            return false;
        if (data != null ? !data.equals (variant.data) : variant.data != null)
            return false;
        // The linked Product is compared with its own equals, not deepEquals.
        return product != null ? product.equals (variant.product) : variant.product == null;
    }
    
    @Override
    public int deepHashCode ()
    {
        // Starts from the parent's deep hash and folds in the same fields deepEquals compares,
        // using the usual multiply-by-31 scheme, so deep-equal variants hash alike.
        int result = super.deepHashCode();
        // A long is folded into an int by XOR-ing its high and low 32 bits; for productId
        // 4294967297 (high half 1, low half 1) this step adds 0.
        result = 31 * result + (int) (productId
                                          ^ (productId >>> 32));
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (code != null ? code.hashCode() : 0);
        // Hashing the raw bits of price agrees with Double.compare in deepEquals: 0.0 and -0.0
        // have different bits, just as they compare unequal.
        long temp = Double.doubleToLongBits (price);
        result = 31 * result + (int) (temp
                                          ^ (temp >>> 32));
        result = 31 * result + (priceSubtitleType != null ? priceSubtitleType.hashCode() : 0);
        result = 31 * result + (deepLink != null ? deepLink.hashCode() : 0);
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (packageName != null ? packageName.hashCode() : 0);
        result = 31 * result + (externalProductId != null ? externalProductId.hashCode() : 0);
        result = 31 * result + (supportedApps != null ? supportedApps.hashCode() : 0);
        result = 31 * result + (details != null ? details.hashCode() : 0);
        result = 31 * result + (isVisible ? 1 : 0);
        result = 31 * result + (int) (usedCount
                                          ^ (usedCount >>> 32));
        result = 31 * result + (data != null ? data.hashCode() : 0);
        result = 31 * result + (product != null ? product.hashCode() : 0);
        result = 31 * result + (isOwned ? 1 : 0);
        return result;
    }
    
    public String getCode ()
    {
        return code;
    }
    
    public Map<String,Object> getData ()
    {
        return data;
    }
    
    public String getDeepLink ()
    {
        return deepLink;
    }
    
    public List<VariantDetail> getDetails ()
    {
        return details;
    }
    
    public String getExternalProductId ()
    {
        return externalProductId;
    }

    /**
     * Named getIsOwned rather than isOwned, so Jackson exposes the property as isOwned, matching
     * setIsOwned.
     */
    public boolean getIsOwned ()
    {
        return isOwned;
    }
    
    public boolean getIsVisible ()
    {
        return isVisible;
    }
    
    public String getName ()
    {
        return name;
    }
    
    public String getPackageName ()
    {
        return packageName;
    }
    
    public double getPrice ()
    {
        return price;
    }
    
    public PriceSubtitleType getPriceSubtitleType ()
    {
        return priceSubtitleType;
    }
    
    /**
     * Jackson skips the Product object, and clients see only productId.
     */
    @JsonIgnore
    public Product getProduct ()
    {
        return product;
    }
    
    public long getProductId ()
    {
        return productId;
    }
    
    public String getSpecialIcon ()
    {
        return specialIcon;
    }
    
    public List<String> getSupportedApps ()
    {
        return supportedApps;
    }
    
    public ProductType getType ()
    {
        return type;
    }
    
    public long getUsedCount ()
    {
        return usedCount;
    }
    
    /**
     * Copies name, package, external id, supported apps, price, subtitle type, type, details, data
     * and visibility from variant. It leaves code, deepLink, productId, product, isOwned,
     * usedCount and specialIcon untouched. The lists and the map are shared by reference, so later
     * changes to them through either variant show in both. A null variant throws
     * NullPointerException at the first getter.
     */
    public void modifyData (ProductVariant variant)
    {
        this.name = variant.getName();
        this.packageName = variant.getPackageName();
        this.externalProductId = variant.getExternalProductId();
        this.supportedApps = variant.getSupportedApps();
        this.price = variant.getPrice();
        this.priceSubtitleType = variant.getPriceSubtitleType();
        this.type = variant.getType();
        this.details = variant.getDetails();
        this.data = variant.getData();
        this.isVisible = variant.getIsVisible();
    }
    
    public void setCode (String code)
    {
        this.code = code;
    }
    
    public void setData (Map<String,Object> data)
    {
        this.data = data;
    }
    
    public void setDeepLink (String deepLink)
    {
        this.deepLink = deepLink;
    }
    
    public void setDetails (List<VariantDetail> details)
    {
        this.details = details;
    }
    
    public void setExternalProductId (String externalProductId)
    {
        this.externalProductId = externalProductId;
    }

    public void setIsOwned (boolean isOwned)
    {
        this.isOwned = isOwned;
    }
    
    public void setIsVisible (boolean isVisible)
    {
        this.isVisible = isVisible;
    }

    public void setName (String name)
    {
        this.name = name;
    }
    
    public void setPackageName (String packageName)
    {
        this.packageName = packageName;
    }
    
    public void setPrice (double price)
    {
        this.price = price;
    }
    
    public void setPriceSubtitleType (PriceSubtitleType priceSubtitleType)
    {
        this.priceSubtitleType = priceSubtitleType;
    }
    
    /**
     * A null product clears the link but keeps the previous productId, so the id can outlive the
     * object reference.
     */
    public void setProduct (Product product)
    {
        this.product = product;
        if (null != product)
            this.productId = product.getId();
    }
    
    public void setProductId (long productId)
    {
        this.productId = productId;
    }

    public void setSpecialIcon (String specialIcon)
    {
        this.specialIcon = specialIcon;
    }
    
    public void setSupportedApps (List<String> supportedApps)
    {
        this.supportedApps = supportedApps;
    }
    
    public void setType (ProductType type)
    {
        this.type = type;
    }
    
    public void setUsedCount (long usedCount)
    {
        this.usedCount = usedCount;
    }
}
