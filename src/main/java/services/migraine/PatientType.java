/*
 * Links each patient type to the role name string it corresponds to. Types can be looked up from
 * one role name or from a set of roles, and the set lookup picks the last declared match.
 */
package services.migraine;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public enum PatientType {

    STANDARD("MIGRAINE_PATIENT"), PREMIUM("MIGRAINE_PATIENT_PREMIUM");

    /**
     * Matches role names exactly and is case-sensitive. It returns null both when nothing matches
     * and when roleName is null.
     */
    public static PatientType getPatientType(String roleName) {

        for (PatientType next : PatientType.values()) {

            if (next.roleName.equals(roleName))
                return next;

        }

        return null;
    }

    /**
     * @param currentRoles
     * @return The highest level PatientType represented in currentRoles or null if no matching roles are found.
     */
    public static PatientType getPatientType(Collection<String> currentRoles) {

        if (currentRoles == null)
            return null;

        else {
            List<PatientType> types = Arrays.asList(PatientType.values());

            Collections.reverse(types);

            for (PatientType nextType : types) {
                if (currentRoles.contains(nextType.roleName))
                    return nextType;
            }

            return null;
        }
    }

    /**
     * This is public and final, and it holds the exact string the lookups compare against.
     */
    public final String roleName;


    private PatientType(String roleName) {
        this.roleName = roleName;
    }


}
