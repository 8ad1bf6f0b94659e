/*
 * Mutable pair of an objective text and its selected flag.
 */
package com.garbenor.migraineapp.view.model;

public class ObjectiveItem {

  private String objective;
  private boolean selected;
  
  public ObjectiveItem(String objective, boolean selected) {
    this.objective = objective;
    this.selected = selected;
  }
  
  public String getObjective() {
    return objective;
  }

  public boolean isSelected() {
    return selected;
  }

  public void setObjective(String objective) {
    this.objective = objective;
  }

  public void setSelected(boolean selected) {
    this.selected = selected;
  }

  /**
   * Returns the raw objective, so code that renders this object through toString shows the text
   * itself.
   */
  @Override
  public String toString() {
    return objective;
  }
}
