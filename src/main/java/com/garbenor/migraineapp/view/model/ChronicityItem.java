/*
 * Mutable pair of a chronicity string and its selected flag for a selectable list.
 */
package com.garbenor.migraineapp.view.model;

public class ChronicityItem {
    private String chronicity;
    private boolean selected;
    
    /**
     * The attackFilter argument is stored as the chronicity.
     */
    public ChronicityItem(String attackFilter, boolean selected) {
        this.chronicity = attackFilter;
        this.selected = selected;
    }
    
    public String getChronicity() {
        return chronicity;
    }
    
    public boolean isSelected() {
        return selected;
    }
    
    public void setChronicity(String attackFilter) {
        this.chronicity = attackFilter;
    }
    
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
