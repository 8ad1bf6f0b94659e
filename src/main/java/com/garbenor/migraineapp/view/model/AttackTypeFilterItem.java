/*
 * Pairs an attack type filter with whether it is currently selected, as a mutable holder for a
 * selection list.
 */
package com.garbenor.migraineapp.view.model;

public class AttackTypeFilterItem {
    private AttackTypeFilter attackTypeFilter;
    private boolean selected;

    /**
     * The filter is stored as given, null included, and both fields stay replaceable.
     */
    public AttackTypeFilterItem(AttackTypeFilter attackFilter, boolean selected) {
        this.attackTypeFilter = attackFilter;
        this.selected = selected;
    }

    public AttackTypeFilter getAttackTypeFilter() {
        return attackTypeFilter;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setAttackTypeFilter(AttackTypeFilter attackFilter) {
        this.attackTypeFilter = attackFilter;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public String toString() {
        return "AttackTypeFilterItem{" +
                "attackTypeFilter=" + attackTypeFilter +
                ", selected=" + selected +
                '}';
    }
}
