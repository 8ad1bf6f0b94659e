/*
 * Builds the full per-user view of one Product, including lists of related products reduced to
 * ProductDescription entries. The copying constructor copies the product's own fields, then maps
 * the similar and same-seller lists, then copies the default ItemDetail and the default
 * ProductVariant. Each optional block runs only when its source is non-null, and skipped fields
 * keep Java defaults (null, 0 or false). Compared with ProductDescription, it also carries the
 * main image, the image URL list, the call-to-action, the category data, the variant's deep link
 * and the variant's data map. It does not carry the special icon.
 */
package services.migraine.marketPlace.response;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import services.common.AbstractTimeBaseIdentifiable;
import services.migraine.marketPlace.CategoryData;
import services.migraine.marketPlace.ItemDetail;
import services.migraine.marketPlace.PriceSubtitleType;
import services.migraine.marketPlace.Product;
import services.migraine.marketPlace.ProductCta;
import services.migraine.marketPlace.ProductType;
import services.migraine.marketPlace.ProductVariant;

public class ProductUserResponse extends AbstractTimeBaseIdentifiable<ProductUserResponse> {

  private boolean isLandscape;

  private String seller;

  private String category;

  private boolean isOwned;

  private String code;

  private CategoryData categoryData;

  private List<ProductDescription> similarProducts;

  private List<ProductDescription> sameSellerProducts;

  private String supporters;

  private Map<String, Object> data;

  private String deepLink;

  private String externalProductId;

  private long variantId;

  private String lang;

  private int marketingVersion;

  private String name;

  private PriceSubtitleType priceSubtitleType;

  private String title;

  private String subtitle;

  private String description;

  private String mainImage;

  private String thumbnailImage;

  private List<String> imageUrls;

  private double price;

  private ProductType type;

  private ProductCta cta;

  /**
   * Leaves all fields at defaults, including null related-product lists, for callers that fill it
   * through setters.
   */
  public ProductUserResponse() {
  }

  /**
   * The product must not be null. Related products are converted one level deep only, because each
   * becomes a ProductDescription, which has no related-product lists of its own.
   */
  public ProductUserResponse(Product p) {
    this.setCreatedTime(p.getCreatedTime());
    this.setLastModifiedTime(p.getLastModifiedTime());
    this.setId(p.getId());
    this.setName(p.getName());
    this.setCode(p.getCode());
    this.setCategory(p.getCategory());
    this.setSeller(p.getSeller());
    this.setIsLandscape(p.getIsLandscape());
    // A null source list leaves similarProducts null. A non-null list always yields a new list
    // holding only entries whose isValid check passes. For example, three similar products with
    // one invalid become a list of two descriptions, and an all-invalid list becomes an empty
    // list, not null.
    if (p.getSimilarProducts() != null) {
      this.setSimilarProducts(
          p.getSimilarProducts().stream().filter(Product::isValid)
              .map(product -> new ProductDescription(product)).collect(Collectors.toList())
      );
    }
    // Follows the same rules as the similar-products mapping: null stays null, otherwise invalid
    // entries are dropped and each remaining product is converted through the ProductDescription
    // constructor, in the source order.
    if (p.getSameSellerProducts() != null) {
      this.setSameSellerProducts(
          p.getSameSellerProducts().stream().filter(Product::isValid)
              .map(product -> new ProductDescription(product)).collect(Collectors.toList())
      );
    }
    this.setSupporters(p.getSupporters());
    // With no default detail, every field in this block stays null and marketingVersion stays 0,
    // including cta, categoryData and the image fields.
    ItemDetail itemDetail = p.getDefaultDetail();
    if (itemDetail != null) {
      this.setLang(itemDetail.getLang());
      this.setMarketingVersion(itemDetail.getMarketingVersion());
      this.setTitle(itemDetail.getTitle());
      this.setSubtitle(itemDetail.getSubtitle());
      this.setDescription(itemDetail.getDescription());
      this.setMainImage(itemDetail.getMainImage());
      this.setThumbnailImage(itemDetail.getThumbnailImage());
      // Stores the detail's list as the setter receives it. Changes made through one list object
      // are visible through the other.
      this.setImageUrls(itemDetail.getImageUrls());
      this.setCta(itemDetail.getCta());
      this.setCategoryData(itemDetail.getCategoryData());
    }
    // With no default variant, price is 0.0, variantId 0, isOwned false, and deepLink, type, data
    // and priceSubtitleType stay null.
    ProductVariant variant = p.getDefaultVariant();
    if (variant != null) {
      this.setPrice(variant.getPrice());
      // A null subtitle type on the variant falls back to USD. A variant with price 9.0 and no
      // subtitle type is reported as 9.0 with USD.
      this.setPriceSubtitleType(variant.getPriceSubtitleType() != null ?
          variant.getPriceSubtitleType() : PriceSubtitleType.USD);
      this.setDeepLink(variant.getDeepLink());
      this.setType(variant.getType());
      this.setExternalProductId(variant.getExternalProductId());
      // Takes the variant's id, while the product's id went into the inherited id earlier in this
      // constructor.
      this.setVariantId(variant.getId());
      this.setOwned(variant.getIsOwned());
      // Keeps the variant's data map as the setter receives it, so the map's keys and values pass
      // through without any filtering here.
      this.setData(variant.getData());
    }
  }

  public String getCategory() {
    return category;
  }

  public CategoryData getCategoryData() {
    return categoryData;
  }

  public String getCode() {
    return code;
  }

  public ProductCta getCta() {
    return cta;
  }

  public Map<String, Object> getData() {
    return data;
  }

  public String getDeepLink() {
    return deepLink;
  }

  public String getDescription() {
    return description;
  }

  public String getExternalProductId() {
    return externalProductId;
  }

  public List<String> getImageUrls() {
    return imageUrls;
  }

  /**
   * Uses the getIsLandscape and setIsLandscape pair, while ownership uses isOwned and setOwned.
   */
  public boolean getIsLandscape() {
    return isLandscape;
  }

  public String getLang() {
    return lang;
  }

  public String getMainImage() {
    return mainImage;
  }

  public int getMarketingVersion() {
    return marketingVersion;
  }

  public String getName() {
    return name;
  }

  public double getPrice() {
    return price;
  }

  public PriceSubtitleType getPriceSubtitleType() {
    return priceSubtitleType;
  }

  public List<ProductDescription> getSameSellerProducts() {
    return sameSellerProducts;
  }

  public String getSeller() {
    return seller;
  }

  public List<ProductDescription> getSimilarProducts() {
    return similarProducts;
  }

  public String getSubtitle() {
    return subtitle;
  }

  public String getSupporters() {
    return supporters;
  }

  public String getThumbnailImage() {
    return thumbnailImage;
  }

  public String getTitle() {
    return title;
  }

  public ProductType getType() {
    return type;
  }

  public long getVariantId() {
    return variantId;
  }

  public boolean isOwned() {
    return isOwned;
  }

  public void setCategory(String category) {
    this.category = category;
  }

  public void setCategoryData(CategoryData categoryData) {
    this.categoryData = categoryData;
  }

  public void setCode(String code) {
    this.code = code;
  }

  public void setCta(
      ProductCta cta) {
    this.cta = cta;
  }

  public void setData(Map<String, Object> data) {
    this.data = data;
  }

  public void setDeepLink(String deepLink) {
    this.deepLink = deepLink;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public void setExternalProductId(String externalProductId) {
    this.externalProductId = externalProductId;
  }

  public void setImageUrls(List<String> imageUrls) {
    this.imageUrls = imageUrls;
  }

  public void setIsLandscape(boolean landscape) {
    this.isLandscape = landscape;
  }

  public void setLang(String lang) {
    this.lang = lang;
  }

  public void setMainImage(String mainImage) {
    this.mainImage = mainImage;
  }

  public void setMarketingVersion(int marketingVersion) {
    this.marketingVersion = marketingVersion;
  }

  public void setName(String name) {
    this.name = name;
  }

  /**
   * Assigns the field directly and pairs with isOwned.
   */
  public void setOwned(boolean owned) {
    isOwned = owned;
  }

  public void setPrice(double price) {
    this.price = price;
  }

  public void setPriceSubtitleType(PriceSubtitleType priceSubtitleType) {
    this.priceSubtitleType = priceSubtitleType;
  }

  public void setSameSellerProducts(List<ProductDescription> sameSellerProducts) {
    this.sameSellerProducts = sameSellerProducts;
  }

  public void setSeller(String seller) {
    this.seller = seller;
  }

  public void setSimilarProducts(List<ProductDescription> similarProducts) {
    this.similarProducts = similarProducts;
  }

  public void setSubtitle(String subtitle) {
    this.subtitle = subtitle;
  }

  public void setSupporters(String supporters) {
    this.supporters = supporters;
  }

  public void setThumbnailImage(String thumbnailImage) {
    this.thumbnailImage = thumbnailImage;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public void setType(ProductType type) {
    this.type = type;
  }

  public void setVariantId(long variantId) {
    this.variantId = variantId;
  }
}
