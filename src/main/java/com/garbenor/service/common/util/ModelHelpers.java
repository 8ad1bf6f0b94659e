/*
 * Builds throwaway probe objects whose equals matches a model object, or a string, by a single
 * field: id, remote id, name, or email. A probe can be passed wherever a lookup calls the
 * argument's equals on each element, such as List.indexOf or contains. Each factory method
 * captures its argument in an anonymous Object, so a probe holds no other state and can be reused.
 */
package com.garbenor.service.common.util;

import com.garbenor.model.BaseEntity;
import com.garbenor.model.DeepComparable;
import com.garbenor.model.NamedEntity;
import com.garbenor.model.UserAccount;

public abstract class ModelHelpers {

    /**
     * The class is abstract and the constructor protected, so it is never instantiated itself and
     * the helpers are reached statically.
     */
    protected ModelHelpers() {
    }

    public static Object findById(final long id) {
        return new Object() {
            @Override
            public boolean equals(Object obj) {
                return obj instanceof BaseEntity && id == (((BaseEntity<?>) obj).getId());
            }

            @Override
            public int hashCode() {
                // Only this probe overrides hashCode, using the same formula as Long.hashCode, so
                // id 5 hashes to 5; the other probes keep identity hash codes.
                return (int) (id ^ (id >>> 32));
            }
        };
    }

    public static Object findByRemoteId(final long id) {
        return new Object() {
            @Override
            public boolean equals(Object obj) {
                return obj instanceof DeepComparable && id == (((DeepComparable<?>) obj).getRemoteId());
            }
        };
    }

    public static Object findNamed(final String name) {
        return new Object() {
            @Override
            public boolean equals(Object obj) {
                boolean result = false;
                if (obj != null && obj instanceof NamedEntity<?>) {
                    String equalName = ((NamedEntity<?>) obj).getName();
                    // The == test lets a null name match an entity whose name is also null;
                    // otherwise the match is exact and case-sensitive.
                    result = (name == equalName) || (name != null && name.equals(equalName));
                }
                return result;
            }
        };
    }

    public static Object findNamedIgnoreCase(final String name) {
        return new Object() {
            @Override
            public boolean equals(Object obj) {
                boolean result = false;
                if (obj != null && obj instanceof NamedEntity<?>) {
                    String equalName = ((NamedEntity<?>) obj).getName();
                    // For example, "Aspirin" matches an entity named "ASPIRIN"; a null name
                    // matches only a null name.
                    result = (name == equalName) || (name != null && name.equalsIgnoreCase(equalName));
                }
                return result;
            }
        };
    }

    public static Object findStringIgnoreCase(final String string) {
        return new Object() {
            @Override
            public boolean equals(Object obj) {
                boolean result = false;
                if (obj != null && obj instanceof String) {
                    String str = (String) obj;
                    // Unlike the other probes, this one matches plain String elements rather than
                    // entities.
                    result = (string == str) || (string != null && string.equalsIgnoreCase(str));
                }
                return result;
            }
        };
    }

    public static Object findUserSummary(final String email) {
        return new Object() {
            @Override
            public boolean equals(Object obj) {
                boolean result = false;
                if (obj != null && obj instanceof UserAccount) {
                    String userEmail = ((UserAccount) obj).getEmail();
                    // Email matching is case-sensitive, unlike findNamedIgnoreCase.
                    result = (email == userEmail) || (email != null && email.equals(userEmail));
                }
                return result;
            }
        };
    }
}
