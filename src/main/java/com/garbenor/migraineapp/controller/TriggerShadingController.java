package com.garbenor.migraineapp.controller;

import android.os.Bundle;

import com.garbenor.migraineapp.view.model.PainTriggerItem;
import com.garbenor.service.migraine.MigraineService;
import com.garbenor.service.migraine.MigraineServiceFactory;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.ui2.ShadedPainTriggerAdapter;

import services.migraine.DailyPainTrigger;

import utils.DateUtils2;

import triggers.LocalTriggerSource;
import triggers.TriggerSource;

/**
 * Computes the shading of pain triggers from the triggers recorded over the
 * last seven days. The controller also remembers triggers that were manually
 * marked as shaded or unshaded for a given day; these choices override the
 * recorded triggers for that day.
 */
public class TriggerShadingController {
    private final MigraineService migraineService;

    /**
     * Optional source of the daily triggers; when absent the migraine
     * service is queried.
     */
    private final TriggerSource triggerSource;

    /**
     * A map from days to a map from booleans to a string set, the triggers
     * that should be shaded (true) or not shaded (false).
     */
    private Map<Date, Map<Boolean, Set<String>>> shadingByDay
        = new HashMap<>();

    public TriggerShadingController(boolean includeGlobalTriggers) {
        this(
            MigraineServiceFactory.getMigraineService(),
            includeGlobalTriggers ? new LocalTriggerSource() : null
        );
    }

    public TriggerShadingController(MigraineService migraineService,
                                    TriggerSource triggerSource) {
        this.migraineService = migraineService;
        this.triggerSource = triggerSource;
    }

    private Map<Boolean, Set<String>> dayMapFor(Date day) {
        day = DateUtils2.getTimestampDayHead(day);
        Map<Boolean, Set<String>> dayMap = shadingByDay.get(day);
        if (dayMap == null) {
            dayMap = new HashMap<>();
            dayMap.put(true, new HashSet<String>());
            dayMap.put(false, new HashSet<String>());
            shadingByDay.put(day, dayMap);
        }
        return dayMap;
    }

    /**
     * Returns, for each trigger name, the latest day on which it was recorded
     * or manually marked as shaded. Recorded triggers manually marked as
     * unshaded on their day are ignored.
     */
    private Map<String, Date> computeLatestTriggerDays(final List<DailyPainTrigger> changes,
                                                       final List<Date> days) {
        final Map<String, Date> triggerSteps = new HashMap<>();
        for (DailyPainTrigger change : changes) {
            final Date painDay = DateUtils2.getTimestampDayHead(change.getDay());
            final Map<Boolean, Set<String>> daysShading = shadingByDay.get(painDay);
            if (daysShading != null && daysShading.get(false).contains(change.getName())) {
                continue;
            }
            final Date latestStep = triggerSteps.get(change.getName());
            if (latestStep == null || latestStep.before(painDay)) {
                triggerSteps.put(change.getName(), painDay);
            }
        }
        // Triggers manually marked as shaded
        for (Date day : days) {
            final Map<Boolean, Set<String>> daysShading = shadingByDay.get(day);
            if (daysShading == null) {
                continue;
            }
            for (String trigger : daysShading.get(true)) {
                final Date latest = triggerSteps.get(trigger);
                if (latest == null || latest.before(day)) {
                    triggerSteps.put(trigger, day);
                }
            }
        }
        return triggerSteps;
    }

    public void applyShading(ShadedPainTriggerAdapter triggers, Date lastDay) {
        lastDay = DateUtils2.getTimestampDayHead(lastDay);
        final Date start = DateUtils2.getDateOffsettedByDays(lastDay, -6);
        final List<Date> days = DateUtils2.getAllUTCDates(start, lastDay);
        final Date end = DateUtils2.getTimestampDayTail(lastDay);
        final List<DailyPainTrigger> tips = hasTriggerSource()
            ? triggerSource.findDailyTriggers(start, end)
            : migraineService.findDailyTriggers(start, end);
        final Map<String, Date> peeks = computeLatestTriggerDays(tips, days);
        // Compute colour shading based on the peek date.
        for (int index = 0; index < triggers.getItemCount(); ++index) {
            final PainTriggerItem item = (PainTriggerItem) triggers.getItemAt(index);
            final Date peek = peeks.get(item.getItem().getName());
            int shade = peek == null
                ? 0 // No shading.
                : (int) (Math.abs(peek.getTime() - start.getTime()) / 86400000L) + 1;
            item.setShadeColorIndex(shade);
        }
    }

    public TriggerSource getTriggerSource() {
        return triggerSource;
    }

    public Map<Date, Map<Boolean, Set<String>>> getShadingByDay() {
        return shadingByDay;
    }

    public void restoreState(Bundle bundle) {
        if (bundle.containsKey("shading_controller_state")) {
            shadingByDay =
                (Map<Date, Map<Boolean, Set<String>>>) bundle
                    .getSerializable("shading_controller_state");
        }
        if (hasTriggerSource()) {
            triggerSource.restoreState(bundle);
        }
    }

    public void saveState(Bundle bundle) {
        bundle.putSerializable("shading_controller_state", (Serializable) shadingByDay);
        if (hasTriggerSource()) {
            triggerSource.saveState(bundle);
        }
    }

    public void markShaded(String trigger, Date date) {
        final Map<Boolean, Set<String>> state = dayMapFor(date);
        state.get(true).add(trigger);
        state.get(false).remove(trigger);
    }

    public void markUnshaded(String trigger, Date date) {
        final Map<Boolean, Set<String>> state = dayMapFor(date);
        state.get(true).remove(trigger);
        state.get(false).add(trigger);
    }

    public boolean hasTriggerSource() {
        return triggerSource != null;
    }
}
