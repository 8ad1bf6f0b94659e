/*
 * Marketplace product entity built on AbstractTimeBaseIdentifiable. It holds identity fields,
 * related-product ids and resolved objects, ProductDetail entries and ProductVariant entries.
 * deepEquals and deepHashCode extend the base versions with one subset of these fields and leave
 * out supporters, the resolved product lists and the variants. getDefaultVariant picks the first
 * variant. getDefaultDetail builds on it, merging category data and the paid call-to-action from
 * the first product detail into that variant's first detail. modifyData copies most content from
 * another product by reference.
 */
package services.migraine.marketPlace;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.List;

import services.common.AbstractTimeBaseIdentifiable;

public class Product extends AbstractTimeBaseIdentifiable<Product> {

    private static final long serialVersionUID = -8928773947484223904L;

    private String name;
    private String code;
    private String category;
    private String seller;
    private String supporters;
    private long usedCount;
    /**
     * Id lists start empty. The matching Product lists hold resolved objects and play no part in
     * deepEquals.
     */
    private List<Long> similarProductIds = new ArrayList<>();
    private List<Long> sameSellerProductIds = new ArrayList<>();
    private List<Product> similarProducts = new ArrayList<>();
    private List<Product> sameSellerProducts = new ArrayList<>();
    private List<ProductDetail> details = new ArrayList<>();
    private List<ProductVariant> variants = new ArrayList<>();
    /**
     * Starts false, and isVisible starts true; both flags take part in deepEquals and
     * deepHashCode.
     */
    private boolean isLandscape = false;
    private boolean isVisible = true;
    
    /**
     * Compares each field with a null check after the base check. Lists compare element by element
     * in order, so the same ids in a different order make two products unequal.
     */
    @Override
    public boolean deepEquals(Product another) {
        if (!super.deepEquals(another)) {
            return false;
        }
        if (isLandscape != another.isLandscape) {
            return false;
        }
        if (isVisible != another.isVisible) {
            return false;
        }
        if (usedCount != another.usedCount) {
            return false;
        }
        if (name != null ? !name.equals(another.name) : another.name != null) {
            return false;
        }
        if (code != null ? !code.equals(another.code) : another.code != null) {
            return false;
        }
        if (category != null ? !category.equals(another.category) : another.category != null) {
            return false;
        }
        if (seller != null ? !seller.equals(another.seller) : another.seller != null) {
            return false;
        }
        if (similarProductIds != null ? !similarProductIds.equals(another.similarProductIds) : another.similarProductIds != null) {
            return false;
        }
        if (sameSellerProductIds != null ? !sameSellerProductIds.equals(another.sameSellerProductIds) : another.sameSellerProductIds != null) {
            return false;
        }
        return details != null ? details.equals(another.details) : another.details == null;
    }

    public Product() {
		super();
	}

	/**
	 * Sets the inherited id field after the no-argument constructor has run.
	 */
	public Product(long id) {
		this();
		this.id = id;
	}

	/**
	 * Mixes exactly the fields deepEquals compares, so products equal under deepEquals get the
	 * same deep hash.
	 */
	@Override
    public int deepHashCode() {
        int result = super.deepHashCode();
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (code != null ? code.hashCode() : 0);
        result = 31 * result + (category != null ? category.hashCode() : 0);
        result = 31 * result + (seller != null ? seller.hashCode() : 0);
        result = 31 * result + (similarProductIds != null ? similarProductIds.hashCode() : 0);
        result = 31 * result + (sameSellerProductIds != null ? sameSellerProductIds.hashCode() : 0);
        result = 31 * result + (details != null ? details.hashCode() : 0);
        result = 31 * result + (isLandscape ? 1 : 0);
        result = 31 * result + (isVisible ?1 : 0);
        // Folds the 64-bit count into 32 bits by XOR-ing its high and low halves; example:
        // usedCount 4294967301 (high 1, low 5) gives 5 XOR 1 = 4.
        result = 31 * result + (int)(usedCount ^ (usedCount >>> 32));
        return result;
    }

    public String getCategory() {
        return category;
    }

    public String getCode() {
        return code;
    }

    /**
     * Returns the default variant's first detail, completed with the product's category data and paid action,
     * or the product's first detail when there is no variant detail.
     */
    @JsonIgnore
    public ItemDetail getDefaultDetail() {
        ProductVariant defaultVariant = getDefaultVariant();
        if (defaultVariant != null && defaultVariant.getDetails() != null && defaultVariant.getDetails().size() > 0) {
            // Variant details must be VariantDetail instances, or this line throws
            // ClassCastException.
            VariantDetail vd = defaultVariant.getDetails().get(0);
            // Only the first product detail is consulted; with no product details the variant
            // detail is returned without any merge.
            if (getDetails() != null && getDetails().size() > 0) {
                ProductDetail pd = getDetails().get(0);
                if (pd.getCategoryData() != null) {
                    // The category data is shared by reference and replaces whatever the variant
                    // detail held; a null product value leaves the variant's value in place.
                    vd.setCategoryData(pd.getCategoryData());
                }
                if (pd.getCta() != null) {
                    // Creates a cta when it is missing so the three paid fields have a target; the
                    // variant's pay fields stay as they were.
                    if (vd.getCta() == null) {
                        vd.setCta(new ProductCta());
                    }
                    // These writes change the stored variant detail itself, so the merge persists
                    // after the call, and later calls rewrite the same values.
                    vd.getCta().setPaidActionType(pd.getCta().getPaidActionType());
                    vd.getCta().setPaidActionData(pd.getCta().getPaidActionData());
                    vd.getCta().setPaidButtonText(pd.getCta().getPaidButtonText());
                }
            }
            return vd;
        } else if (getDetails() != null && getDetails().size() > 0) {
            return getDetails().get(0);
        } else {
            return null;
        }
    }

    /**
     * Treats the first list entry as the default, and a null or empty list yields null, which
     * getDefaultDetail handles; JsonIgnore keeps this derived value out of Jackson output.
     */
    @JsonIgnore
    public ProductVariant getDefaultVariant() {
        if (getVariants() != null && getVariants().size() > 0) {
            return getVariants().get(0);
        } else {
            return null;
        }
    }

    public List<ProductDetail> getDetails() {
        return details;
    }

    public boolean getIsLandscape() {
        return isLandscape;
    }

    public boolean getIsVisible() {
        return isVisible;
    }

	public String getName() {
        return name;
    }

    public List<Long> getSameSellerProductIds() {
        return sameSellerProductIds;
    }

    public List<Product> getSameSellerProducts() {
        return sameSellerProducts;
    }

    public String getSeller() {
        return seller;
    }

    public List<Long> getSimilarProductIds() {
        return similarProductIds;
    }

    public List<Product> getSimilarProducts() {
        return similarProducts;
    }

    public String getSupporters() {
        return supporters;
    }
    
    public long getUsedCount() {
		return usedCount;
	}

	public List<ProductVariant> getVariants() {
        return variants;
    }

    /**
     * Requires at least one detail and one variant; it does not check that the default variant has
     * details of its own.
     */
    @JsonIgnore
    public boolean isValid() {
        return getDetails() != null && getVariants() != null && getDetails().size() > 0 && getVariants().size() > 0;
    }

    /**
     * Copies content by reference, so this product then shares the other's lists. Code,
     * supporters, usedCount, variants and the inherited fields stay unchanged, and another must be
     * non-null.
     */
    public void modifyData(Product another) {
        this.category = another.getCategory();
        this.name = another.getName();
        this.seller = another.getSeller();
        this.similarProductIds = another.getSimilarProductIds();
        this.sameSellerProductIds = another.getSameSellerProductIds();
        this.sameSellerProducts = another.getSameSellerProducts();
        this.similarProducts = another.getSimilarProducts();
        this.details = another.getDetails();
        this.isLandscape = another.getIsLandscape();
        this.isVisible = another.getIsVisible();
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setCode(String code) {
        this.code = code;
    }
	
    public void setDetails(List<ProductDetail> details) {
        this.details = details;
    }

    public void setIsLandscape(boolean isLandscape) {
        this.isLandscape = isLandscape;
    }

    public void setIsVisible(boolean isVisible) {
        this.isVisible = isVisible;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSameSellerProductIds(List<Long> sameSellerProductIds) {
        this.sameSellerProductIds = sameSellerProductIds;
    }

    public void setSameSellerProducts(List<Product> sameSellerProducts) {
        this.sameSellerProducts = sameSellerProducts;
    }

    public void setSeller(String seller) {
        this.seller = seller;
    }

    public void setSimilarProductIds(List<Long> similarProductIds) {
        this.similarProductIds = similarProductIds;
    }

    public void setSimilarProducts(List<Product> similarProducts) {
        this.similarProducts = similarProducts;
    }
    
    public void setSupporters(String supporters) {
        this.supporters = supporters;
    }
    
    public void setUsedCount(long usedCount) {
		this.usedCount = usedCount;
	}

	public void setVariants(List<ProductVariant> variants) {
        this.variants = variants;
    }

}
