/*
 * Declares the daily pain trigger operations on top of SyncableDao: range lookups, likelihood
 * rankings returned as name and percentage tuples, a count of days, a lookup and removal by user,
 * day and name set, and a day-to-count map. DailyPainTriggerDatabaseDAO implements it.
 */
package com.garbenor.service.migraine.dao;

import com.garbenor.android.common.dao.SyncableDao;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import services.common.Tuple;
import services.migraine.DailyPainTrigger;

public interface DailyPainTriggerDAO
    extends SyncableDao<DailyPainTrigger>
{

    public double getTriggerLikelihood(String triggerName, Date startDate, Date endDate);

    public List<DailyPainTrigger> findDailyTriggers(Date startDate, Date endDate);

    public List<Tuple<String, Double>> findLeastLikelyTriggers(Date startDate, Date endDate, int maxSize);

    public List<Tuple<String, Double>> findMostLikelyTriggers(Date startDate, Date endDate, int maxSize);

    public int countNumberOfDays();
    
    public void deleteDailyTriggers(long pid, Date day, Set<String> names, final Date deathDate);
    
    public List<DailyPainTrigger> findDailyTriggers(long pid, Date day, Set<String> names);
    
    public Map<Date, Integer> findDailyTriggerDateCountMapping();

    public void destroyAll();
}
