/*
 * Pain trigger list item that adds a shade color index and a further sentinel, client id "-4",
 * which marks a catch item as special. Arrangement is also denied to any trigger whose catch
 * status is set.
 */
package com.garbenor.migraineapp.view.model;

import services.migraine.migrainerel.PainTriggerRelation;

public class PainTriggerItem<T extends PainTriggerRelation> extends
    NamedPatientCustomizableItem<PainTriggerRelation> {

  /**
   * Stays 0 until setShadeColorIndex is called.
   */
  private int shadeColorIndex;

  public PainTriggerItem(PainTriggerRelation item) {
    super(item);
  }

  public PainTriggerItem(int imageId, boolean isSelected, PainTriggerRelation item) {
    super(imageId, isSelected, item);
  }

  public int getShadeColorIndex() {
    return shadeColorIndex;
  }

  public boolean isCatchItem() {
    return getItem().getClientId() != null && getItem().getClientId().equals("-4");
  }

  @Override
  public boolean isSpecialItem() {
    return super.isSpecialItem() || isCatchItem();
  }

  public void setShadeColorIndex(int shadeColorIndex) {
    this.shadeColorIndex = shadeColorIndex;
  }

  @Override
  public boolean supportsArrangement() {
    // A non-null catch status blocks arrangement even for an ordinary item.
    return super.supportsArrangement() && getItem().getCatchStatus() == null;
  }

}
