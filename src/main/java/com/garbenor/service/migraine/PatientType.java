/*
 * Maps role names to patient tiers. Each constant carries its role string, and the two lookups
 * turn one role or a collection of roles into a constant. With a collection, the constant declared
 * last wins, so a user holding both roles resolves to PREMIUM.
 */
package com.garbenor.service.migraine;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public enum PatientType {

    STANDARD("MIGRAINE_PATIENT"),
    PREMIUM("MIGRAINE_PATIENT_PREMIUM");

    public final String roleName;

    private PatientType(String roleName) {
        this.roleName = roleName;
    }

    /**
     * Matches the exact role string, case included. Returns null when nothing matches; a null
     * argument also gives null because equals is called on the constant's non-null roleName.
     */
    public static PatientType getPatientType(String roleName) {
        for (PatientType patientType : PatientType.values()) {
            if (patientType.roleName.equals(roleName)) {
                return patientType;
            }
        }
        return null;
    }

    public static PatientType getPatientType(Collection<String> roles) {
        PatientType res = null;
        if (roles != null) {
            // Highest patient type first
            List<PatientType> pts = Arrays.asList(PatientType.values());
            // Arrays.asList wraps the fresh array from values(), so reversing it leaves the enum
            // untouched. Declaration order sets precedence, so a higher tier has to be declared
            // after the lower ones.
            Collections.reverse(pts);

            for (PatientType pt : pts) {
                if (roles.contains(pt.roleName)) {
                    return pt;
                }
            }
        }

        // res is never reassigned, so a null collection or one with no matching role yields null.
        return res;
    }
}
