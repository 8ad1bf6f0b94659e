/*
 * Instrumentation tests for PatientLocationDAO, run inside a transaction that setUp opens and
 * tearDown ends. The tests build PatientLocation objects with ids from idGenerator, some of them
 * carrying a random Geolocation. They check that create, find, findAllNotDestroyed, update and
 * destroy round-trip names, patient ids and coordinates.
 */
package com.garbenor.service.migraine.dao;

import com.garbenor.sync.SyncState;
import com.garbenor.android.common.dao.DaoSession;
import com.garbenor.service.migraine.Geolocation;
import com.garbenor.service.migraine.PatientLocation;

import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class PatientLocationDAOTest extends SyncableDAOTest {
    private PatientLocationDAO locationDao;

    @Override
    public void setUp() throws Exception {
        super.setUp();
        DaoSession session = txManager.beginTransaction();
        try {
            // The cast relies on the session returning a PatientLocationDAO for the
            // PatientLocation class.
            locationDao = (PatientLocationDAO) session.getDAO(PatientLocation.class);
        } catch (Exception e) {
            // JUnit 3 skips tearDown after a failing setUp, so the transaction is closed here
            // before rethrowing.
            txManager.endTransaction();
            throw e;
        }
    }

    @Override
    public void tearDown() throws Exception {
        txManager.endTransaction();
        super.tearDown();
    }

    public void findByRemoteId() {
        PatientLocation location = new PatientLocation(idGenerator.incrementAndGet(), "Test Location", null, null);
        long remoteId = idGenerator.incrementAndGet();
        location.setRemoteId(remoteId);
        locationDao.create(location);

        PatientLocation resultLocation = locationDao.findByRemoteId(remoteId);

        assertNotNull(resultLocation);
        assertEquals(location.getName(), resultLocation.getName());
        assertEquals(location.getPatientId(), resultLocation.getPatientId());
        assertNotNull(resultLocation.getLocation());
    }

    public void testCreateLocation() {
        Random random = new Random();
        // Random coordinates make each stored location distinct. The 0.0001 tolerance below allows
        // for precision changes when values pass through storage.
        Geolocation geoLocation = new Geolocation(random.nextDouble(), random.nextDouble(), random.nextFloat());
        PatientLocation location = new PatientLocation(idGenerator.incrementAndGet(), "Test Location", geoLocation, null);

        locationDao.create(location);

        PatientLocation resultLocation = locationDao.find(location.getId());

        assertNotNull(resultLocation);
        assertEquals(location.getName(), resultLocation.getName());
        assertEquals(location.getPatientId(), resultLocation.getPatientId());
        assertNotNull(resultLocation.getLocation());
        assertEquals(geoLocation.getLatitude(), resultLocation.getLocation().getLatitude(), 0.0001);
        assertEquals(geoLocation.getLongitude(), resultLocation.getLocation().getLongitude(), 0.0001);
        assertEquals(geoLocation.getAccuracyRadius(), resultLocation.getLocation().getAccuracyRadius(), 0.0001);
    }

    public void testFindAllLocations() {
        // Counting first keeps the assertion independent of rows that are already present.
        int originalSize = locationDao.findAllNotDestroyed().size();
        Set<PatientLocation> locations = new HashSet<>();
        locations.add(new PatientLocation(idGenerator.incrementAndGet(), "NAME 0", null, null));
        locations.add(new PatientLocation(idGenerator.incrementAndGet(), "NAME 1", null, null));
        PatientLocation locationToDelete = new PatientLocation(idGenerator.incrementAndGet(), "NAME 2", null, null);
        // This row is marked DESTROYED, so it is stored but left out of the listing, giving
        // originalSize + 2 rather than + 3.
        locationToDelete.setSyncState(SyncState.DESTROYED);
        locations.add(locationToDelete);
        for (PatientLocation location : locations) {
            locationDao.create(location);
        }

        List<PatientLocation> results = locationDao.findAllNotDestroyed();

        assertNotNull(results);
        assertEquals(originalSize + 2, results.size());
    }

    public void testUpdateLocation() {
        Random random = new Random();
        Geolocation geoLocation = new Geolocation(random.nextDouble(), random.nextDouble(), random.nextFloat());
        PatientLocation location = new PatientLocation(idGenerator.incrementAndGet(), "Test Location", geoLocation, null);

        locationDao.create(location);

        // The copy loaded from the DAO is the one edited and passed to update, so the test covers
        // updating an entity that was read back.
        PatientLocation resultLocation = locationDao.find(location.getId());

        assertNotNull(resultLocation);
        assertEquals(location.getName(), resultLocation.getName());
        assertEquals(location.getPatientId(), resultLocation.getPatientId());

        resultLocation.setName("Test Location 2");

        locationDao.update(resultLocation);

        PatientLocation updatedLocation = locationDao.find(location.getId());

        assertNotNull(updatedLocation);
        assertEquals("Test Location 2", updatedLocation.getName());
    }

    public void testDeleteLocation() {
        // Each call creates and verifies one location with a random Geolocation.
        testCreateLocation();
        testCreateLocation();

        List<PatientLocation> locations = locationDao.findAllNotDestroyed();

        assertNotNull(locations);
        // Exactly two are expected, so no other not-destroyed locations may be visible within this
        // transaction.
        assertEquals(2, locations.size());

        PatientLocation patientLocation = locations.get(0);

        assertNotNull(patientLocation);
        locationDao.destroy(patientLocation);
        // After destroy, find no longer returns the row, and the not-destroyed count falls from
        // two to one.
        assertNull(locationDao.find(patientLocation.getId()));
        assertEquals(1, locationDao.findAllNotDestroyed().size());
    }
}
