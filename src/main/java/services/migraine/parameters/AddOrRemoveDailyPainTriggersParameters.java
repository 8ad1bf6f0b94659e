/*
 * Carries two sets of daily pain triggers, one to add and one to remove, as a mutable bean with
 * getters and setters. equals and hashCode both look only at these two sets, so two instances
 * holding equal sets compare equal and hash alike.
 */
package services.migraine.parameters;

import java.util.Set;

import services.migraine.DailyPainTrigger;

public class AddOrRemoveDailyPainTriggersParameters {
    private Set<DailyPainTrigger> toAdd;

    private Set<DailyPainTrigger> toRemove;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AddOrRemoveDailyPainTriggersParameters that = (AddOrRemoveDailyPainTriggersParameters) o;

        // A null set equals only another null set; otherwise Set.equals decides by contents, with
        // no regard to order.
        if (toAdd != null ? !toAdd.equals(that.toAdd) : that.toAdd != null) return false;
        return toRemove != null ?
                toRemove.equals(that.toRemove) : that.toRemove == null;

    }

    public Set<DailyPainTrigger> getToAdd() {
        return toAdd;
    }

    public Set<DailyPainTrigger> getToRemove() {
        return toRemove;
    }

    @Override
    public int hashCode() {
        int result = toAdd != null ? toAdd.hashCode() : 0;
        result = 31 * result + (toRemove != null ? toRemove.hashCode() : 0);
        return result;
    }

    public void setToAdd(Set<DailyPainTrigger> toAdd) {
        this.toAdd = toAdd;
    }

    public void setToRemove(Set<DailyPainTrigger> toRemove) {
        this.toRemove = toRemove;
    }
}
