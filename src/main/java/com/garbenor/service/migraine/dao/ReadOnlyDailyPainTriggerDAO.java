/*
 * Read-only view over a DailyPainTriggerDAO, built on ReadOnlySyncableDao, which stores the
 * delegate passed in at construction.
 */
package com.garbenor.service.migraine.dao;

import com.garbenor.android.common.dao.ReadOnlySyncableDao;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import services.common.Tuple;
import services.migraine.DailyPainTrigger;

/**
 * Wrapper around a DailyPainTriggerDAO. Every query here forwards its arguments unchanged to the
 * delegate and returns the delegate's result as is; deleteDailyTriggers throws like the other writes.
 */
public class ReadOnlyDailyPainTriggerDAO 
    extends ReadOnlySyncableDao<DailyPainTrigger> 
    implements DailyPainTriggerDAO {

    @Override
    public List<DailyPainTrigger> findDailyTriggers(final Date startDate, final Date endDate) {
        // The inherited delegate field is not typed as DailyPainTriggerDAO, so each forward casts
        // it. The cast holds because the constructor only accepts a DailyPainTriggerDAO.
        return ((DailyPainTriggerDAO) delegate).findDailyTriggers(startDate, endDate);
    }

    @Override
    public List<DailyPainTrigger> findDailyTriggers(
            final long userId,
            final Date serverEpoch,
            final Set<String> triggerClientIds) {
        // The user id, epoch and id set are passed through untouched; how an empty or null id set
        // is handled is up to the delegate.
        return ((DailyPainTriggerDAO) delegate).findDailyTriggers(userId, serverEpoch, triggerClientIds);
    }

    public ReadOnlyDailyPainTriggerDAO(final DailyPainTriggerDAO delegate) {
        super(delegate);
    }

    @Override
    public int countNumberOfDays() {
        return ((DailyPainTriggerDAO) delegate).countNumberOfDays();
    }

    @Override
    public void deleteDailyTriggers(
            final long userId,
            final Date dateBefore,
            final Set<String> eventClientIds,
            final Date userJoinDate) {
        // No argument is inspected and the delegate is never reached. The message constant is
        // inherited and shared with the other rejected write operations.
        throw new UnsupportedOperationException(DESTROY_NOT_SUPPORTED_ERROR_MSG);
    }

    @Override
    public Map<Date, Integer> findDailyTriggerDateCountMapping() {
        return ((DailyPainTriggerDAO) delegate).findDailyTriggerDateCountMapping();
    }

    @Override
    public List<Tuple<String, Double>> findLeastLikelyTriggers(
            final Date startDate,
            final Date endDate,
            final int limit) {
        // The limit is passed through as given, so any check on it, or on the date range, is left
        // to the delegate.
        return ((DailyPainTriggerDAO) delegate).findLeastLikelyTriggers(startDate, endDate, limit);
    }

    @Override
    public List<Tuple<String, Double>> findMostLikelyTriggers(
            final Date startDate,
            final Date endDate,
            final int limit) {
        return ((DailyPainTriggerDAO) delegate).findMostLikelyTriggers(startDate, endDate, limit);
    }

    @Override
    public double getTriggerLikelihood(
            final String trigger,
            final Date startDate,
            final Date endDate) {
        return ((DailyPainTriggerDAO) delegate).getTriggerLikelihood(trigger, startDate, endDate);
    }
}
