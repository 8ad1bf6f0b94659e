/*
 * Ties each constant to exactly one NamedPatientCustomizable class and lets callers find the
 * constant for a class. forClass walks values() in declaration order and returns the first whose
 * class equals the given one, or null; isSupported is a null check on that result.
 */
package services.migraine;

/**
 * Used to specify classes implementing NamedPatientCustomizable for instance used for sorting persisted entities.
 */
public enum NamedPatientCustomizableType {

    PAIN_TRIGGER(PainTrigger.class), MEDICATION(Medication.class), PREVENTIVE_MEDICATION(
            PreventiveMedicationEntity.class), PAIN_RELIEF_ACTION(
            PainReliefAction.class), PATIENT_ACTIVITY(PatientActivity.class), SYMPTOM(Symptom.class), PATIENT_AURA(
            PatientAura.class), PATIENT_LOCATION(
            PatientLocation.class), ATTACK_TYPE(AttackType.class);

    public static NamedPatientCustomizableType forClass(Class<?> classToFind) {
        for (NamedPatientCustomizableType type : NamedPatientCustomizableType.values()) {
            // Class.equals is identity, so a subclass of a listed class matches no constant, and a
            // null argument yields null.
            if (type.supportedClass.equals(classToFind)) {
                return type;
            }
        }
        return null;
    }

    public static boolean isSupported(Class<?> classToFind) {
        return forClass(classToFind) != null;
    }

    private final Class<? extends NamedPatientCustomizable> supportedClass;

    private NamedPatientCustomizableType(Class<? extends NamedPatientCustomizable> supportedClass) {
        this.supportedClass = supportedClass;
    }

    public Class<? extends NamedPatientCustomizable> getSupportedClass() {
        return this.supportedClass;
    }
}
