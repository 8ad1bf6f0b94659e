/*
 * Serializable value object holding one survey choice's identifier, a count and a selected flag,
 * filled through setters. Equality and the hash code use all three fields, so two results match
 * only when id, count and flag all agree.
 */
package services.migraine.insight.surveyResult;

import java.io.Serializable;

public class ChoiceResult implements Serializable {

    private static final long serialVersionUID = -8928773947484123902L;

    private String choiceId;
    private int    count;
    /**
     * Starts false, so a result never marked through setSelected reads as unselected.
     */
    private boolean    selected = false;

    @Override
    public boolean equals(Object another) {
        if (this == another) {
            return true;
        }
        if (another == null || getClass() != another.getClass()) {
            return false;
        }
        ChoiceResult that = (ChoiceResult) another;
        if (count != that.count) {
            return false;
        }
        if (selected != that.selected) {
            return false;
        }
        return choiceId != null ? choiceId.equals(that.choiceId) : that.choiceId == null;
    }

    public String getChoiceId() {
        return choiceId;
    }

    public int getCount() {
        return count;
    }

    @Override
    public int hashCode() {
        // Same fields as equals, mixed with multiplier 31; example: a null id gives 0, count 3
        // gives 3, then selected true gives 31*3+1 = 94.
        int result = choiceId != null ? choiceId.hashCode() : 0;
        result = 31 * result + count;
        result = 31 * result + (selected ? 1 : 0);
        return result;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setChoiceId(String choiceId) {
        this.choiceId = choiceId;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

}
