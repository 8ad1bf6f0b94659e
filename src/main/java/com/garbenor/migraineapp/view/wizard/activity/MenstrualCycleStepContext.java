/*
 * Read-only wizard step where the user picks one menstrual-cycle status, NO, SOON or YES, for a
 * migraine event. The three choices are built in code with fixed ids and localized labels, not
 * loaded from the service. The event's stored status is rebuilt into a relation with the same id,
 * status and label plus its selection time, so mapToRelations can pair it with the matching
 * choice. Selecting a status logs an analytics event for SOON or YES and stores a new
 * MenstrualCycleStatusRelation on the event, and removing one clears the event's status. The
 * factory picks the subtitle according to whether the wizard is in review mode.
 */
package com.garbenor.migraineapp.view.wizard.activity;

import com.garbenor.android.common.analytics.AnalyticsTrackingType;
import com.garbenor.javax.ws.rs.NotSupportedException;
import com.garbenor.migraineapp.view.model.MenstrualCycle;
import com.garbenor.migraineapp.view.model.MenstrualCycleRelation;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import analytics.Analytics;

import resources.R;

import migraine.wizard.MigraineWizard;

import services.migraine.MenstrualCycleStatus;
import services.migraine.MigraineEvent;
import services.migraine.NamedPatientCustomizable;
import services.migraine.migrainerel.BaseNPCRelation;
import services.migraine.migrainerel.MenstrualCycleStatusRelation;
import services.migraine.wizard.WizardStepType;

public class MenstrualCycleStepContext extends ReadOnlyWizardStepContext {

    private MenstrualCycleStepContext(String title, String subtitle, OptionsWizardStepActivity activity) {
        super(title, subtitle, "menstrual-cycle", activity);
    }

    /**
     * Each status maps to a fixed id and label; buildCycleRelation repeats the same triples, so
     * the two must change together. Any status not listed throws IllegalArgumentException.
     */
    private MenstrualCycle buildCycle(MenstrualCycleStatus status) {
        switch (status) {
            case YES:
                return new MenstrualCycle("2",
                        MenstrualCycleStatus.YES,
                        activity.getString(R.string.wizard_menstrual_cycle_status_yes_label),
                        null);
            case SOON:
                return new MenstrualCycle("1", MenstrualCycleStatus.SOON,
                        activity.getString(R.string.wizard_menstrual_cycle_status_soon_label),
                        null);
            case NO:
                return new MenstrualCycle("3",
                        MenstrualCycleStatus.NO,
                        activity.getString(R.string.wizard_menstrual_cycle_status_no_label),
                        null);
            default:
                throw new IllegalArgumentException("Unknown status: " + status);
        }
    }

    protected MenstrualCycleRelation wrapCycle(MenstrualCycle item) {
        return new MenstrualCycleRelation(item);
    }

    protected void saveCycleStatus(MenstrualCycleRelation relation) {
        // Only SOON and YES log an analytics event, with no properties; NO logs nothing but is
        // still stored below.
        switch (relation.getStatus()) {
            case SOON:
                Analytics.logEventWithProperties(
                    "menstruation_soon",
                        null,
                        AnalyticsTrackingType.BRAZE
                );
                break;
            case YES:
                Analytics.logEventWithProperties(
                    "menstruation_yes",
                        null,
                        AnalyticsTrackingType.BRAZE
                );
                break;
        }

        // The stored relation is built from the chosen status alone.
        getMigraineEvent().setMenstrualCycleStatusRelation(new MenstrualCycleStatusRelation(relation.getStatus()));
    }

    protected void clearCycleStatus(MenstrualCycleRelation population) {
        MigraineEvent migraineEvent = getMigraineEvent();
        migraineEvent.setMenstrualCycleStatus(null);
    }

    @Override
    protected BaseNPCRelation createRelation(NamedPatientCustomizable item) {
        return wrapCycle((MenstrualCycle) item);
    }

    @Override
    public boolean supportsDeselect() {
        return false;
    }

    @Override
    public Class<?> getItemClass() {
        // Any call throws NotSupportedException, so callers must not ask this step for an item
        // class.
        throw new NotSupportedException();
    }

    @Override
    public int getItemLimit() {
        return R.string.wizard_menstrual_cycle_item_limit;
    }

    @Override
    public String getAddLabel() {
        return activity.getString(R.string.wizard_step_population_flare_add);
    }

    @Override
    protected List<MenstrualCycleRelation> getAvailableItems() {
        // The choices are rebuilt on every call and listed in the order NO, SOON, YES.
        MenstrualCycle[] values = {
                buildCycle(MenstrualCycleStatus.NO),
                buildCycle(MenstrualCycleStatus.SOON),
                buildCycle(MenstrualCycleStatus.YES)
        };

        return mapToRelations(getSelectedItems(), Arrays.asList(values));
    }

    @Override
    protected Set<MenstrualCycleRelation> getSelectedItems() {
        // Returns an empty set, never null, when the event has no status; otherwise it holds the
        // one rebuilt relation.
        Set<MenstrualCycleRelation> selected = new HashSet<>();
        if (getMigraineEvent().getMenstrualCycleStatusRelationValue() != null) {
            selected.add(buildCycleRelation(getMigraineEvent().getMenstrualCycleStatusRelation()));
        }
        return selected;
    }

    private MenstrualCycleRelation buildCycleRelation(MenstrualCycleStatusRelation relation) {
        // Rebuilds the choice for the stored status with the same id and label as buildCycle and
        // carries over the stored selection time; any other status throws
        // IllegalArgumentException.
        switch (relation.getMenstrualCycleStatus()) {
            case NO:
                return new MenstrualCycleRelation(
                        new MenstrualCycle("3",
                                MenstrualCycleStatus.NO,
                                activity.getString(R.string.wizard_menstrual_cycle_status_no_label),
                                null),
                        relation.getSelectionTime());
            case SOON:
                return new MenstrualCycleRelation(
                        new MenstrualCycle("1",
                                MenstrualCycleStatus.SOON,
                                activity.getString(R.string.wizard_menstrual_cycle_status_soon_label),
                                null),
                        relation.getSelectionTime());
            case YES:
                return new MenstrualCycleRelation(
                        new MenstrualCycle("2",
                                MenstrualCycleStatus.YES,
                                activity.getString(R.string.wizard_menstrual_cycle_status_yes_label),
                                null),
                        relation.getSelectionTime());
            default:
                throw new IllegalArgumentException("Unknown status: " + relation);
        }
    }

    @Override
    public WizardStepType getStepType(){
        return WizardStepType.MENSTRUATION;
    }

    @Override
    protected void addCustomizable(NamedPatientCustomizable item) {
        saveCycleStatus((MenstrualCycleRelation) item);
    }

    @Override
    protected void removeCustomizable(NamedPatientCustomizable item) {
        clearCycleStatus((MenstrualCycleRelation) item);
    }

    private static String getImageNameByStatus(MenstrualCycleStatus status) {
        switch (status) {
            case YES:
                return "bg_menstrual_yes";
            case SOON:
                return "bg_menstrual_coming_soon";
            case NO:
                return "bg_none";
            default:
                throw new IllegalArgumentException("Unknown status: " + status);
        }
    }

    public static class Factory implements WizardStepContextFactory<MenstrualCycleRelation> {

        @Override
        public MenstrualCycleStepContext newStepContext(OptionsWizardStepActivity activity) {
            // The subtitle is fixed when the context is built, from the wizard's review mode at
            // that moment.
            MigraineWizard wizard = MigraineWizard.getWizard();

            String title = activity.getString(R.string.wizard_step_menstrual_cycle_title);
            String subtitle = wizard.isReviewMode() ?
                    activity.getString(R.string.wizard_review_menstrual_cycle_subtitle) :
                    activity.getString(R.string.wizard_step_menstrual_cycle_subtitle);
            return new MenstrualCycleStepContext(title, subtitle, activity);
        }
    }

}
