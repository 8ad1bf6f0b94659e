/*
 * Base class for the DAO instrumentation tests. Its setUp builds a TransactionManager over a test
 * database helper and seeds a shared id counter; subclasses call super.setUp first and then open
 * their transaction. Helpers compare PatientEventInfo arrays and sets by name and patient id,
 * PainPosition sets by natural order, name sets against entity sets, and strings against enum
 * constants.
 */
package com.garbenor.service.migraine.dao;

import android.test.AndroidTestCase;

import com.garbenor.android.common.dao.DatabaseEntities;
import com.garbenor.android.common.dao.TransactionManager;
import com.garbenor.android.common.dao.TransactionManagerBuilder;
import com.garbenor.service.migraine.PainPosition;
import com.garbenor.service.migraine.PatientEventInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

public abstract class SyncableDAOTest extends AndroidTestCase {
    /**
     * Static, and reseeded in every setUp from the current time in milliseconds, so ids differ
     * between runs; tearDown clears it.
     */
    protected static AtomicLong idGenerator;
    protected TransactionManager txManager;

    @Override
    public void setUp() throws Exception {
        super.setUp();
        txManager = new TransactionManagerBuilder(
                getContext(),
                new TestDatabaseHelperFactory(),
                MigraineCoreDatabaseDAOFactory.class,
                DatabaseEntities.class)
                .build();
        idGenerator = new AtomicLong(new Date().getTime());
    }

    @Override
    public void tearDown() throws Exception {
        idGenerator = null;
        txManager = null;
        super.tearDown();
    }

    protected <T extends PatientEventInfo<?>> void checkEquality(T[] expectedList, T[] actualList) {
        // Arrays are compared position by position, so both must list their entities in the same
        // order.
        assertEquals(expectedList.length, actualList.length);
        for (int i = 0; i < actualList.length; i++) {
            assertEquals(expectedList[i].getName(), actualList[i].getName());
            assertEquals(expectedList[i].getPatientId(), actualList[i].getPatientId());
        }
    }

    protected <T extends PatientEventInfo<?>> void checkEquality(Set<T> expectedList, Set<T> actualList) {
        // A null expected set matches only an empty actual set, and an empty expected set matches
        // a null actual set. In all other cases the sizes must be equal.
        if (expectedList == null && actualList != null) {
            assertTrue(actualList.isEmpty());
            expectedList = Collections.emptySet();
        } else if (expectedList != null && expectedList.size() == 0 && actualList == null) {
            actualList = Collections.emptySet();
        } else {
            assertEquals(expectedList.size(), actualList.size());
        }
        List<T> copiedExpected = new ArrayList<>(expectedList);
        List<T> copiedActual = new ArrayList<>(actualList);

        // Both copies are sorted by name so that sets with different iteration orders line up. The
        // sort is stable, so entities with equal names keep their order from the copy.
        Collections.sort(copiedExpected, new Comparator<PatientEventInfo>() {
            @Override
            public int compare(PatientEventInfo entity, PatientEventInfo entity2) {
                return entity.getName().compareTo(entity2.getName());
            }
        });
        Collections.sort(copiedActual, new Comparator<PatientEventInfo>() {
            @Override
            public int compare(PatientEventInfo entity, PatientEventInfo entity2) {
                return entity.getName().compareTo(entity2.getName());
            }
        });

        // The loop runs to the size of the actual set, which the checks above make equal to the
        // expected size.
        for (int i = 0; i < actualList.size(); i++) {
            T actual = copiedActual.get(i);
            T expected = copiedExpected.get(i);

            assertEquals(expected.getName(), actual.getName());
            assertEquals(expected.getPatientId(), actual.getPatientId());
        }
    }

    protected void checkPainPositionSetEquivalence(Set<PainPosition> expectedList, Set<PainPosition> actualList) {
        assertEquals(expectedList.size(), actualList.size());
        List<PainPosition> copiedExpected = new ArrayList<PainPosition>(expectedList);
        List<PainPosition> copiedActual = new ArrayList<PainPosition>(actualList);
        // Sorting both lists with PainPosition's own compareTo lets the elements be compared
        // pairwise with equals.
        Collections.sort(copiedExpected, new Comparator<PainPosition>() {
            @Override
            public int compare(PainPosition painPosition, PainPosition painPosition2) {
                return painPosition.compareTo(painPosition2);
            }
        });
        Collections.sort(copiedActual, new Comparator<PainPosition>() {
            @Override
            public int compare(PainPosition painPosition, PainPosition painPosition2) {
                return painPosition.compareTo(painPosition2);
            }
        });

        for (int i = 0; i < actualList.size(); i++) {
            PainPosition actual = copiedActual.get(i);
            PainPosition expected = copiedExpected.get(i);

            assertEquals(expected, actual);
        }
    }

    protected <T extends PatientEventInfo<T>> void checkEquivalence(Set<String> expectedList, Set<T> actualList) {
        // The sizes must be equal, and the name of each actual entity must appear in the expected
        // name set.
        assertEquals(expectedList.size(), actualList.size());
        for (T entity : actualList) {
            assertTrue(expectedList.contains(entity.getName()));
        }
    }

    protected <T extends Enum<T>> void checkEquivalence(Set<String> expectedList, Set<T> actualList, Class<T> enumClass) {
        assertEquals(expectedList.size(), actualList.size());
        // Each expected string is converted to an enum constant, and that constant must be in the
        // actual set.
        for (String entity : expectedList) {
            T expected = stringToEnum(entity, enumClass);
            assertTrue(actualList.contains(expected));
        }
    }

    protected <T extends Enum<T>> void checkEquivalence(String expected, T actual, Class<T> enumClass) {
        assertEquals(stringToEnum(expected, enumClass), actual);
    }

    protected <T extends Enum<T>> T stringToEnum(String input, Class<T> enumClass) {
        // Upper-casing with Locale.ENGLISH makes the lookup independent of the device locale; for
        // example, "abc" becomes "ABC" before Enum.valueOf. Enum.valueOf throws
        // IllegalArgumentException if no constant has that name.
        return Enum.valueOf(enumClass, input.toUpperCase(Locale.ENGLISH));
    }
}
