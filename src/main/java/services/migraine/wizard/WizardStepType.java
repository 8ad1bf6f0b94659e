/*
 * Enumerates the 18 wizard steps, each flagged as hideable or not; DURATION is the only one that
 * is not hideable.
 */
package services.migraine.wizard;

import java.io.Serializable;

public enum WizardStepType implements Serializable {
    DURATION(false),
    ATTACK_TYPE(true),
    PAIN_INTENSITY(true),
    PAIN_LOCATION(true),
    MEDICATION(true),
    RELIEFS(true),
    SYMPTOMS(true),
    BOTHERSOME_SYMPTOM(true),
    AURA(true),
    AFFECTED_ACTIVITIES(true),
    LOCATION(true),
    TRIGGERS(true),
    MENSTRUATION(true),
    HELPFUL_SCALE(true),
    NOTES(true),
    PRIOR_SLEEP(true),
    WEATHER(true),
    ESTIMATED_END_TIME(true);

    /**
     * Set once per constant by the constructor and read through isHideable.
     */
    private boolean isHideable;

    WizardStepType(boolean isHideable) {
        this.isHideable = isHideable;
    }

    public boolean isHideable() {
        return isHideable;
    }
}
