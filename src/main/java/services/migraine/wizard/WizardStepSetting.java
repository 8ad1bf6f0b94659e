/*
 * Pairs a wizard step type with a hidden flag and an index, as a serializable value whose equals
 * and hashCode cover all three fields.
 */
package services.migraine.wizard;

import java.io.Serializable;

public class WizardStepSetting implements Serializable {

    private WizardStepType type;
    private boolean hidden;
    private int index;

    public WizardStepSetting() {
    }

    /**
     * Defaults the index to 0, so two settings built this way compare equal on type and hidden
     * flag alone until setIndex changes one of them.
     */
    public WizardStepSetting(WizardStepType type, boolean hidden) {
        this(type, hidden, 0);
    }

    public WizardStepSetting(WizardStepType type, boolean hidden, int index) {
        this.type = type;
        this.hidden = hidden;
        this.index = index;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        WizardStepSetting that = (WizardStepSetting) o;

        if (hidden != that.hidden) return false;
        if (index != that.index) return false;
        // Reference comparison is enough because the type is an enum constant.
        return type == that.type;

    }

    public int getIndex() {
        return index;
    }

    public WizardStepType getType() {
        return type;
    }

    @Override
    public int hashCode() {
        // A null type hashes as 0, and hidden adds 1 when true.
        int result = type != null ? type.hashCode() : 0;
        result = 31 * result + (hidden ? 1 : 0);
        result = 31 * result + index;
        return result;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setType(WizardStepType type) {
        this.type = type;
    }
}
