/*
 * Declares the migraine event queries that a syncable DAO for MigraineEvent must offer: paged and
 * unpaged lookups and counts, period queries with or without an AttackTypeFilter, first, last and
 * ongoing lookups, and queries about events that overlap one another. No behavior is defined here;
 * the filtering and ordering behind each method come from the implementing class.
 */
package com.garbenor.service.migraine.dao;

import com.garbenor.android.common.dao.SyncableDao;
import com.garbenor.migraineapp.view.model.AttackTypeFilter;

import java.util.Date;
import java.util.List;

import services.migraine.MigraineEvent;

public interface MigraineEventDAO extends SyncableDao<MigraineEvent> {

    public List<MigraineEvent> findAllMigrainesInThePast(long limit, long offset);

    public List<MigraineEvent> findCompleteMigraines();

    public List<MigraineEvent> findCompleteMigrainesInPeriod(Date startTime, Date endTime);

    public List<MigraineEvent> findCompleteMigrainesInPeriodForAttackTypeFilter(Date startTime, Date endTime,
            AttackTypeFilter attackTypeFilter);

    public int countCompleteMigraines();

    public int countCompleteMigrainesInPeriod(Date startTime, Date endTime);

    public int countMigrainesInPeriodForAttackTypeFilter(Date startTime, Date endTime, AttackTypeFilter attackTypeFilter);

    public int countCompleteMigrainesInPeriodForAttackTypeFilter(Date startTime, Date endTime, AttackTypeFilter attackTypeFilter);

    public List<MigraineEvent> findUnacceptedMigraines();

    public List<MigraineEvent> findIncompleteMigraines();

    /**
     * fullPopulated loads all named customizables of each event; otherwise only its pain intensity
     * is loaded.
     */
    public List<MigraineEvent> findMigrainesInPeriod(Date startTime, Date endTime, boolean fullPopulated);

    public List<MigraineEvent> findMigrainesInPeriodForAttackTypeFilter(Date startTime, Date endTime, AttackTypeFilter attackTypeFilter);

    public int countIncompleteMigraines();

    public int countUnacceptedMigraines();

    public MigraineEvent findLastOngoingMigraine();

    public MigraineEvent findLastMigraine();

    public MigraineEvent findFirstMigraine();

    public List<MigraineEvent> findOverlappingMigraines(int maxSize);

    public long countOverlappingMigraines();

    public List<MigraineEvent> findCompletedMigraines(Date deathDate, long limit, boolean orderByStartTimeDesc);

    public List<MigraineEvent> findCompletedNonOverlappingMigraines(Date deathDate, long limit, boolean orderByStartTimeDesc);

    public List<MigraineEvent> findMigrainesThatOnlyOverlapping();

    public List<MigraineEvent> findMigrainesTheOverlappedByThis(final String id);

    public List<MigraineEvent> findMigrainesThatOverlappingOriginal(String id);

    public List<MigraineEvent> findMigrainesThatOverlapsWithById(String id);

    public void destroyAll();

    /**
     * Marked deprecated, so new callers should use the other listing methods.
     */
    @Deprecated
    public List<MigraineEvent> loadNextPageForListing(Date snapShotTime, long limit);

}
