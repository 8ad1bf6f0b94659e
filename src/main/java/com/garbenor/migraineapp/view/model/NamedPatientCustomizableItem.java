/*
 * Wraps one customizable item with mutable display state (selection, image id, dirty flag, summary
 * text, log and timer flags) and classifies it by a sentinel client id: "-1" for add, "-2" for
 * none, "-3" for remove and "-5" for arrange. Only items that are neither special nor none support
 * arrangement.
 */
package com.garbenor.migraineapp.view.model;

import services.migraine.NamedPatientCustomizable;

/**
 * Wraps a customizable item together with its display state.
 * @param <T>
 */
public class NamedPatientCustomizableItem<T extends NamedPatientCustomizable<T>> {

  private boolean isSelected = false;
  private int imageId = 0;
  private boolean isDirty = false;
  private String summarizedText = null;
  private boolean hasLogs = false;
  private boolean hasActiveTimer = false;

  private final T item;

  public NamedPatientCustomizableItem(T item) {
    this.item = item;
  }

  /**
   * True for client id "-2" or when the item reports its name as none. The null check lets items
   * without a client id fall through to hasNameAsNone.
   */
  public static boolean isNoneItem(NamedPatientCustomizable<?> item) {
    if ((item.getClientId() != null && item.getClientId().equals("-2"))
        || item.hasNameAsNone()) {
      return true;
    }
    return false;
  }

  public boolean isNoneItem() {
    return isNoneItem(getItem());
  }

  public NamedPatientCustomizableItem(int imageId, boolean isSelected, T item) {
    this.isSelected = isSelected;
    this.imageId = imageId;
    this.item = item;
  }

  public String getCategory() {
    return item.getCategory();
  }

  public int getImageId() {
    return imageId;
  }

  /**
   * For a ScaledNamedPatientCustomizable, the URL comes from the wrapped inner item rather than
   * from the wrapper.
   */
  public String getImageUrl() {
    if (item instanceof ScaledNamedPatientCustomizable) {
      return ((ScaledNamedPatientCustomizable<?>) item).getItem().getIconUrl();
    } else {
      return item.getIconUrl();
    }
  }

  public T getItem() {
    return item;
  }

  public String getSummarizedText() {
    return summarizedText;
  }

  public boolean isAddItem() {
    return item.getClientId() != null && item.getClientId().equals("-1");
  }

  public boolean isArrangeItem() {
    return item.getClientId() != null && item.getClientId().equals("-5");
  }

  public boolean isDirty() {
    return isDirty;
  }

  public boolean isHasActiveTimer() {
    return hasActiveTimer;
  }

  public boolean isHasLogs() {
    return hasLogs;
  }

  public boolean isRemoveItem() {
    return item.getClientId() != null && item.getClientId().equals("-3");
  }

  public boolean isSelected() {
    return isSelected;
  }

  /**
   * PainTriggerItem widens this with catch items, and supportsArrangement picks that up through
   * dynamic dispatch.
   */
  public boolean isSpecialItem() {
    return isAddItem() || isRemoveItem() || isArrangeItem();
  }

  public boolean supportsArrangement() {
    return !isSpecialItem() && !isNoneItem();
  }

  public void setDirty(boolean isDirty) {
    this.isDirty = isDirty;
  }

  public void setHasActiveTimer(boolean hasActiveTimer) {
    this.hasActiveTimer = hasActiveTimer;
  }

  public void setHasLogs(boolean hasLogs) {
    this.hasLogs = hasLogs;
  }

  public void setImageId(int imageId) {
    this.imageId = imageId;
  }

  public void setSelected(boolean isSelected) {
    this.isSelected = isSelected;
  }

  public void setSummarizedText(String summarizedText) {
    this.summarizedText = summarizedText;
  }
}
