/*
 * Turns sets of PatientEventInfo objects into their names, and finds one entry by name, ignoring
 * case and surrounding whitespace. Both methods return null for a null input instead of throwing.
 */
package com.garbenor.service.migraine.util;

import com.garbenor.service.migraine.PatientEventInfo;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

public class PatientEventInfoModelHelpers {
    public static <T extends PatientEventInfo<?>> Set<String> convertPatientEventInfoToString(Set<T> set) {
        if (set == null) {
            return null;
        } else {
            // LinkedHashSet keeps the input's iteration order and merges duplicate names into one
            // entry, so any null elements together add a single null.
            Set<String> resultSet = new LinkedHashSet<String>();
            for (PatientEventInfo<?> patientEventInfo : set) {
                if (patientEventInfo == null) {
                    resultSet.add(null);
                    continue;
                }
                resultSet.add(patientEventInfo.getName());
            }
            return resultSet;
        }
    }

    public static <T extends PatientEventInfo<T>> T searchCaseInsensitiveAndTrimmed(Collection<T> list, String name) {
        if (name == null || list == null) {
            return null;
        }

        // Example: " Home " and "HOME" both become "home". The fixed English locale keeps
        // lowercasing the same whatever the default locale is, and the first match in iteration
        // order is returned.
        String normalizedName = name.trim().toLowerCase(Locale.ENGLISH);
        for (T objectWithName : list) {
            String objectWithNameName = objectWithName.getName();
            if (objectWithNameName != null
                    && normalizedName.equals(objectWithNameName.trim().toLowerCase(Locale.ENGLISH))) {
                return objectWithName;
            }
        }

        return null;
    }
}
