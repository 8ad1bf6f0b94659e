/*
 * Flattens a Product into a one-level record that combines the product's own fields, its default
 * ItemDetail and its default ProductVariant. The created and modified times and the id go into the
 * inherited base. The copying constructor fills these in three blocks: product fields first, then
 * the detail block, then the variant block. The detail and variant blocks run only when that part
 * exists, and fields from a missing block keep Java defaults (null, 0 or false).
 * ProductUserResponse builds one of these for each related product, so it is a slimmer view: no
 * image list, call-to-action, category data, deep link or variant data, but it carries the
 * variant's special icon.
 */
package services.migraine.marketPlace.response;

import services.common.AbstractTimeBaseIdentifiable;
import services.migraine.marketPlace.ItemDetail;
import services.migraine.marketPlace.PriceSubtitleType;
import services.migraine.marketPlace.Product;
import services.migraine.marketPlace.ProductType;
import services.migraine.marketPlace.ProductVariant;

public class ProductDescription extends AbstractTimeBaseIdentifiable<ProductDescription> {

  private boolean isLandscape;

  private String seller;

  private String category;

  private String code;

  private boolean isOwned;

  private String externalProductId;

  private String specialIcon;

  private long variantId;

  private String lang;

  private String supporters;

  private int marketingVersion;

  private String name;

  private PriceSubtitleType priceSubtitleType;

  private String title;

  private String subtitle;

  private String description;

  private String thumbnailImage;

  private double price;

  private ProductType type;

  /**
   * Leaves every field at its default, so callers must fill it through the setters.
   */
  public ProductDescription() {
  }

  /**
   * Reads only the given product and its default detail and variant. It keeps no reference to the
   * product itself, and the product must not be null.
   */
  public ProductDescription(Product p) {
    this.setCreatedTime(p.getCreatedTime());
    this.setLastModifiedTime(p.getLastModifiedTime());
    this.setId(p.getId());
    this.setName(p.getName());
    this.setCode(p.getCode());
    this.setCategory(p.getCategory());
    this.setSeller(p.getSeller());
    this.setSupporters(p.getSupporters());
    this.setIsLandscape(p.getIsLandscape());
    // With no default detail, lang, title, subtitle, description and thumbnailImage stay null and
    // marketingVersion stays 0.
    ItemDetail itemDetail = p.getDefaultDetail();
    if (itemDetail != null) {
      this.setLang(itemDetail.getLang());
      this.setMarketingVersion(itemDetail.getMarketingVersion());
      this.setTitle(itemDetail.getTitle());
      this.setSubtitle(itemDetail.getSubtitle());
      this.setDescription(itemDetail.getDescription());
      this.setThumbnailImage(itemDetail.getThumbnailImage());
    }
    // With no default variant, price stays 0.0, variantId 0, isOwned false and priceSubtitleType
    // null. The USD fallback below applies only when a variant exists.
    ProductVariant variant = p.getDefaultVariant();
    if (variant != null) {
      this.setPrice(variant.getPrice());
      // A variant whose subtitle type is null is shown as USD, so a variant with price 4.99 and no
      // subtitle type yields price 4.99 with USD. A non-null type is passed through unchanged.
      this.setPriceSubtitleType(variant.getPriceSubtitleType()!=null ?
          variant.getPriceSubtitleType() : PriceSubtitleType.USD);
      this.setType(variant.getType());
      this.setExternalProductId(variant.getExternalProductId());
      this.setSpecialIcon(variant.getSpecialIcon());
      // variantId holds the variant's own id, separate from the inherited id, which holds the
      // product's id.
      this.setVariantId(variant.getId());
      this.setOwned(variant.getIsOwned());
    }
  }

  public String getCategory() {
    return category;
  }

  public String getCode() {
    return code;
  }

  public String getDescription() {
    return description;
  }

  public String getExternalProductId() {
    return externalProductId;
  }

  /**
   * Exposes the landscape flag under the getIsLandscape name, matching setIsLandscape, while the
   * owned flag uses isOwned and setOwned.
   */
  public boolean getIsLandscape() {
    return isLandscape;
  }

  public String getLang() {
    return lang;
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

  public String getSeller() {
    return seller;
  }

  public String getSpecialIcon() {
    return specialIcon;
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

  public void setCode(String code) {
    this.code = code;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public void setExternalProductId(String externalProductId) {
    this.externalProductId = externalProductId;
  }

  public void setIsLandscape(boolean landscape) {
    this.isLandscape = landscape;
  }

  public void setLang(String lang) {
    this.lang = lang;
  }

  public void setMarketingVersion(int marketingVersion) {
    this.marketingVersion = marketingVersion;
  }

  public void setName(String name) {
    this.name = name;
  }

  /**
   * Assigns the field directly. It pairs with isOwned, not with a getIsOwned accessor.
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

  public void setSeller(String seller) {
    this.seller = seller;
  }

  public void setSpecialIcon(String specialIcon) {
    this.specialIcon = specialIcon;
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
