/*
 * Pairs a MenstrualCycleStatus with a selection time, storing the status directly instead of
 * forwarding to it. Equality and hashing use the status only.
 */
package services.migraine.migrainerel;

import services.migraine.MenstrualCycleStatus;

public class MenstrualCycleStatusRelation extends BaseRelationImpl {

    private static final long serialVersionUID = 8934055491356769263L;

    private MenstrualCycleStatus menstrualCycleStatus;

    /**
     * Leaves the status null; equals and hashCode still work, and the hash is 0.
     */
    public MenstrualCycleStatusRelation() {
    }

    public MenstrualCycleStatusRelation(MenstrualCycleStatus menstrualCycleStatus) {
        this.menstrualCycleStatus = menstrualCycleStatus;
    }

    public MenstrualCycleStatusRelation(MenstrualCycleStatus menstrualCycleStatus, long selectionTime) {
        this.menstrualCycleStatus = menstrualCycleStatus;
        setSelectionTime(selectionTime);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        MenstrualCycleStatusRelation that = (MenstrualCycleStatusRelation) o;

        // Compares the two status references with !=, so relations match only when they hold the
        // same status instance or both hold null; selection time is ignored.
        if (this.menstrualCycleStatus != that.menstrualCycleStatus)
            return false;
        return true;
    }

    public MenstrualCycleStatus getMenstrualCycleStatus() {
        return menstrualCycleStatus;
    }

    @Override
    public int hashCode() {
        // A null status hashes to 0, which matches two null-status relations being equal.
        return menstrualCycleStatus != null ? menstrualCycleStatus.hashCode()
                                            : 0;
    }

    public void setMenstrualCycleStatus(MenstrualCycleStatus menstrualCycleStatus) {
        this.menstrualCycleStatus = menstrualCycleStatus;
    }

}
