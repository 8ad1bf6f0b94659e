package services.migraine;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import services.common.MedicationForm;
import services.migraine.migrainerel.ReliefRelation;
import services.migraine.util.MedicationIntakeBundle;
import services.migraine.util.NamedPatientCustomizableNameUtil;

import utils.StringUtils;

/**
 * One intake of a medication. Dose and intake time are held here. Strength, unit and form are read
 * from and written to the wrapped Medication.
 */
public class MedicationIntake
        extends ReliefRelation<Medication, MedicationIntake>
        implements Serializable {

    /**
     * Bundle key of the pattern used to format a dosage value when displayed
     * with a text.
     */
    public static final String MEDICATION_INTAKE_DOSAGE_FORMAT
            = "MedicationIntake.format.dosage";

    /**
     * Singular word, used only when the dose is exactly 1. MEDICATION_INTAKE_DOSES covers every
     * other positive dose.
     */
    public static final String MEDICATION_INTAKE_DOSE
            = "MedicationIntake.dose";

    public static final String MEDICATION_INTAKE_DOSES
            = "MedicationIntake.doses";

    /**
     * Bundle key of the DecimalFormat pattern used for strength values.
     */
    public static final String MEDICATION_INTAKE_STRENGTH_FORMAT
            = "MedicationIntake.format.strength";

    private static final long serialVersionUID = 8934055491356769251L;

    /** Medication that was used. */
    private Medication medication;

    /**
     * A dose of zero or below is left out of every description.
     */
    private double dose;

    /** Date and time when this medication was taken. */
    private Date intakeTime;

    /**
     * Starts with a fresh Medication, so getBaseNPC() is not null after this constructor.
     */
    public MedicationIntake() {
        this.medication = new Medication();
    }

    /**
     * The medication is kept by reference, not copied. If it is null, the delegating getters
     * throw.
     */
    public MedicationIntake(Medication medication) {
        this.medication = medication;
    }

    public MedicationIntake(Medication medication,
                            double dose) {
        this(medication);
        this.dose = dose;
    }

    public MedicationIntake(String baseNPCName) {
        this.medication = new Medication(baseNPCName);
    }

    public MedicationIntake(Medication medication,
                            double dose,
                            Date intakeTime,
                            long selectionTime) {
        this(medication);
        this.dose = dose;
        this.intakeTime = intakeTime;
        setSelectionTime(selectionTime);
    }

    /**
     * Medications that are equal by Medication's equals and hashCode collapse into one entry. The
     * collection must not be null.
     */
    @JsonIgnore
    public static Set<Medication> getMedications(
            final Collection<MedicationIntake> medicationIntakes) {
        final Set<Medication> medications = new HashSet<>();

        for (final MedicationIntake item : medicationIntakes) {
            medications.add(item.getBaseNPC());
        }

        return medications;
    }

    /**
     * Calls clone() on the medication and copies the intake Date. The medication must not be null.
     */
    @Override
    public MedicationIntake clone() {
        return new MedicationIntake(getBaseNPC().clone(),
                                    getDose(),
                                    getIntakeTime() == null
                                    ? null
                                    : (Date) getIntakeTime().clone(),
                                    getSelectionTime());
    }

    /**
     * Intake time is not compared. Two intakes differ here only in inherited state or in dose.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null
                || getClass() != o.getClass()) {
            return false;
        }

        if (!super.equals(o)) {
            return false;
        }

        // Double.compare treats NaN as equal to itself and treats 0.0 as different from -0.0.
        if (Double.compare(((MedicationIntake) o).getDose(), getDose()) != 0) {
            return false;
        }

        return true;
    }

    @Override
    public Medication getBaseNPC() {
        return this.medication;
    }

    public double getDose() {
        return dose;
    }

    public MedicationForm getForm() {
        return getBaseNPC().getForm();
    }

    /**
     * Returns a string made up of a short description of this mediction
     * intake and the medication form.
     *
     * @param locale The locale used to represent the medication form.
     * @return A string with optimum information about the medication of this
     *      intake object.
     */
    @JsonIgnore
    public String getFullDescription(Locale locale) {
        // The form OTHER is left out of the description.

        if (getForm() == null
            || getForm() == MedicationForm.OTHER) {
            // A null form is left out in the same way as OTHER.
            return getShortDescription();
        } else {
            return getShortDescription()
                   + ' '
                   + MedicationForm.getLocalizedNames(locale).get(getForm());
        }
    }

    @JsonIgnore
    public Date getIntakeTime() {
        return intakeTime;
    }

    /**
     * Returns a string describing medication characteristics of this
     * medication intake. Characteristics are all present medication details
     * except for the dosage.
     *
     * @param locale
     *      The locale used to represent the medication form.
     *
     * @return A string describing the medication aspect of this intake object,
     *      possibly with all blanks trimmed if medication details are
     *      not present.
     */
    public String getMedicationDetails(Locale locale) {
        final StringBuilder details = new StringBuilder();

        // Strength and unit appear only when strength is positive. A unit without a strength is
        // dropped.
        if (getStrength() > 0) {
            details.append(new DecimalFormat(MedicationIntakeBundle.getString(MEDICATION_INTAKE_STRENGTH_FORMAT))
                               .format(getStrength()));

            if (! StringUtils.isNullOrEmpty(getUnit())) {
                // Appended with no space, so a formatted strength of 500 and unit "mg" give
                // "500mg".
                details.append(getUnit());
            }
        }

        if (getForm() != null
                && getForm() != MedicationForm.OTHER) {
            details.append(' ');
            details.append(MedicationForm.getLocalizedNames(locale).get(getForm()));
        }

        // Trimming removes the leading space that remains when only the form is present.
        return details.toString()
                      .trim();
    }

    /**
     * Returns a string describing characteristics of a medication intake item.
     * The characteristics include the dosage and the medication details.
     *
     * @param locale
     *      The locale used to represent the medication form.
     *
     * @return A string describing the complete intake object,
     *
     * @see MedicationIntake#getMedicationDetails(java.util.Locale)
     */
    public String getMedicationIntakeDetails(Locale locale) {
        String details = getMedicationDetails(locale);

        if (getDose() > 0) {
            // The comma separator is added only when medication details come before the dose.
            details += ((StringUtils.isNullOrEmpty(details)
                         ? ""
                         : ", ")
                        + new DecimalFormat(MedicationIntakeBundle.getString(MEDICATION_INTAKE_DOSAGE_FORMAT))
                                .format(getDose())
                        + ' ');

            // Exact comparison: a dose of 1 picks the singular word, while 0.5 or 2 pick the
            // plural.
            if (getDose() == 1) {
                details += MedicationIntakeBundle.getString(MEDICATION_INTAKE_DOSE);
            } else {
                details += MedicationIntakeBundle.getString(MEDICATION_INTAKE_DOSES);
            }
        }

        return details;
    }

    /**
     * Same as getShortDescription, but without the dose part.
     */
    @JsonIgnore
    public String getNameWithStrength() {
        final StringBuilder description = new StringBuilder();

        description.append(NamedPatientCustomizableNameUtil.getLocaledNpcName(this));

        if (getStrength() > 0) {
            description.append(' ');
            description.append(new DecimalFormat(MedicationIntakeBundle.getString(MEDICATION_INTAKE_STRENGTH_FORMAT))
                                         .format(getStrength()));

            if (! StringUtils.isNullOrEmpty(getUnit())) {
                description.append(getUnit());
            }
        }

        return description.toString();
    }

    /**
     * Gets a description with a dosage, a medication name, and the
     * strength
     *
     * @return A string, never null, with a description of this class.
     */
    @JsonIgnore
    public String getShortDescription() {
        final StringBuilder description = new StringBuilder();

        if (dose > 0) {
            description.append(new DecimalFormat(MedicationIntakeBundle.getString(MEDICATION_INTAKE_DOSAGE_FORMAT))
                                       .format(dose));
            // Marks a multiplier, so a formatted dose of 2 gives "2x " before the name.
            description.append("x ");
        }

        description.append(NamedPatientCustomizableNameUtil.getLocaledNpcName(this));

        if (getStrength() > 0) {
            description.append(' ');
            description.append(new DecimalFormat(MedicationIntakeBundle.getString(MEDICATION_INTAKE_STRENGTH_FORMAT))
                                       .format(getStrength()));

            if (! StringUtils.isNullOrEmpty(getUnit())) {
                description.append(getUnit());
            }
        }

        return description.toString();
    }

    public double getStrength() {
        return getBaseNPC().getStrength();
    }

    public String getUnit() {
        return getBaseNPC().getUnit();
    }

    /**
     * Dose is left out of the hash. This stays consistent with equals, because equal intakes
     * already satisfy super.equals.
     */
    @Override
    public int hashCode() {
        return super.hashCode();
    }

    public void setDose(double dose) {
        this.dose = dose;
    }

    /**
     * Writes through to the shared Medication, so every intake holding the same instance sees the
     * change. setStrength and setUnit do the same.
     */
    public void setForm(final MedicationForm form) {
        getBaseNPC().setForm(form);
    }

    public void setIntakeTime(Date intakeTime) {
        this.intakeTime = intakeTime;
    }

    /**
     * Replaces only the reference; the previous medication is left unchanged.
     */
    @Override
    public void setBaseNPC(Medication medication) {
        this.medication = medication;
    }

    public void setStrength(double strength) {
        getBaseNPC().setStrength(strength);
    }

    public void setUnit(String unit) {
        getBaseNPC().setUnit(unit);
    }

    @Override
    public String toString() {
        return "MedicationIntake{" +
               "strength=" + getStrength() +
               ", unit='" + getUnit() + '\'' +
               ", form=" + getForm() +
               ", dose=" + dose +
               "} " + super.toString();
    }
}
