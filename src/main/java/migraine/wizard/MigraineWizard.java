/*
 * Runs the migraine-recording wizard as one shared instance: a fixed, ordered list of steps is
 * built once, and an index moves through it, skipping steps whose isApplicable is false. Starting
 * creates a new MigraineEvent and launches the first applicable step. goToNextStep and goBack save
 * the event when it is marked dirty, then launch the next step or return along a stack of launched
 * indices. Each launch blocks until the step's activity calls registerActivity; passing the last
 * step opens the summary screen.
 */
package migraine.wizard;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import analytics.EventLogger;
import app.migraine.wizard.MigraineWizardIntents;
import app.resources.R;

import com.garbenor.android.common.DeviceInfo;
import com.garbenor.android.common.dao.NotPersistedException;
import com.garbenor.migraineapp.command.CommandFactory;
import com.garbenor.migraineapp.controller.MainApplication;
import com.garbenor.migraineapp.view.wizard.RNMigraineSummaryActivity;
import com.garbenor.migraineapp.view.wizard.activity.AffectedActivitiesStepContext;
import com.garbenor.migraineapp.view.wizard.activity.AppliedReliefActionsStepContext;
import com.garbenor.migraineapp.view.wizard.activity.AttackTypeStepContext;
import com.garbenor.migraineapp.view.wizard.activity.AuraStepContext;
import com.garbenor.migraineapp.view.wizard.activity.LocationStepContext;
import com.garbenor.migraineapp.view.wizard.activity.MedicationStepContext;
import com.garbenor.migraineapp.view.wizard.activity.MedicationWizardStepActivity;
import com.garbenor.migraineapp.view.wizard.activity.MigraineIntensityWizardStepActivity;
import com.garbenor.migraineapp.view.wizard.activity.PainLocationWizardStepActivity;
import com.garbenor.migraineapp.view.wizard.activity.PainTriggersStepContext;
import com.garbenor.migraineapp.view.wizard.activity.PainTriggersWizardStepActivity;
import com.garbenor.migraineapp.view.wizard.activity.ReliefWizardStepActivity;
import com.garbenor.migraineapp.view.wizard.activity.SymptomsStepContext;
import com.garbenor.migraineapp.view.wizard.activity.SymptomsWizardStepActivity;
import com.garbenor.migraineapp.view.wizard.activity.UserNotesWizardStepActivity;
import com.garbenor.migraineapp.view.wizard.activity.BaseWizardStepActivity;
import com.garbenor.service.migraine.MigraineServiceFactory;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import java8.util.stream.Collectors;
import java8.util.stream.StreamSupport;

import services.common.ValidatedEntity;
import services.migraine.MigraineEvent;
import services.migraine.wizard.WizardStepSetting;
import services.migraine.wizard.WizardStepType;

import utils.StringUtils;

public class MigraineWizard {

    /**
     * Built once by initSteps. A step's position here is its identity in stepStack and
     * currentStepIndex, so the order here is the wizard order.
     */
    private final List steps = new ArrayList();
    /**
     * Maps step type to WizardStepSetting. isStepHidden reads it with no null check, and every
     * isApplicable calls that, so it must be loaded before any applicability test.
     */
    private Map stepSettings;
    /**
     * Indices of launched steps, newest at position 0, which goBack walks back through.
     */
    private final List stepStack = new LinkedList();
    /**
     * Applicable steps as of the last start, used only for progress numbering; refreshStepSettings
     * does not refilter it.
     */
    private List visibleSteps;
    /**
     * Reentrant because navigation calls getNextStepTitle, which locks again on the same thread.
     */
    private final Lock lock = new ReentrantLock(true);

    private MigraineEvent event = null;
    private boolean reviewMode;
    /**
     * The value is -1 before start or after backing out of the first step, a step index while on a
     * step, steps.size() at the summary, and steps.size()+1 after finish or cancel. With the 13
     * steps built here, those last two are 13 and 14.
     */
    private int currentStepIndex = -1;
    private boolean needsSave = false;
    private boolean running = false;

    private Activity currentActivity;


    /**
     * Created when the class loads, so MainApplication.getContext() must already be usable at the
     * first getWizard call.
     */
    private static final MigraineWizard instance = new MigraineWizard();

    private MigraineWizard() {
        initSteps(MainApplication.getContext());
    }

    public static MigraineWizard getWizard() {
        return instance;
    }

    private void launchFirstStep(Activity activity, boolean reviewMode, Bundle args) {
        // Finishes any activities left from an earlier run and renews each step's latch before
        // anything launches.
        for (Iterator iterator = steps.iterator(); iterator.hasNext(); ) {
            WizardStep step = (WizardStep) iterator.next();
            step.reset();
        }

        currentActivity = activity;
        running = true;

        // This must come before the filter, because isApplicable consults isStepHidden, which
        // reads this map.
        stepSettings = MigraineServiceFactory.getMigraineService().getWizardStepSettings();
        visibleSteps = StreamSupport.stream((List<WizardStep>) this.steps).filter(s -> isStepVisible(s)).collect(Collectors.toList());

        this.stepStack.clear();
        needsSave = false;
        this.reviewMode = reviewMode;
        // The field itself is the loop variable, so after break it names the launched step and
        // getNextStepTitle looks past it.
        for (currentStepIndex = 0; currentStepIndex < steps.size(); ++currentStepIndex) {
            WizardStep step = (WizardStep) steps.get(currentStepIndex);
            if (isStepApplicable(step, event)) {
                stepStack.add(0, currentStepIndex);
                step.launch(activity, getNextStepTitle(), args);
                // Blocks, still holding the lock, until registerActivity gives this step its
                // activity.
                step.awaitActivity();

                break;
            }
        }

        // When no step applies, the loop leaves currentStepIndex at steps.size(), which isFinished
        // detects.
        if (isFinished()) {
            throw new IllegalStateException("The wizard doesn't have any steps!");
        }
    }

    private void initSteps(Context context) {
        steps.clear();

        steps.add(new DurationWizardStep(context));

        steps.add(new WizardStep(
                context.getString(R.string.attackTypeStepTitle),
                WizardStepType.ATTACK_TYPE,
                new AttackTypeStepContext.Factory()));

        steps.add(new WizardStep(
                context.getString(R.string.painIntensityStepTitle),
                WizardStepType.PAIN_INTENSITY,
                MigraineIntensityWizardStepActivity.class));

        steps.add(new WizardStep(
                context.getString(R.string.painLocationStepTitle),
                WizardStepType.PAIN_LOCATION,
                PainLocationWizardStepActivity.class));

        steps.add(new WizardStep(
                context.getString(R.string.medicationStepTitle),
                WizardStepType.MEDICATION,
                new MedicationStepContext.Factory(),
                MedicationWizardStepActivity.class));

        steps.add(new WizardStep(
                context.getString(R.string.reliefsStepTitle),
                WizardStepType.RELIEFS,
                new AppliedReliefActionsStepContext.Factory(),
                ReliefWizardStepActivity.class));

        steps.add(new WizardStep(
                context.getString(R.string.symptomsStepTitle),
                WizardStepType.SYMPTOMS,
                new SymptomsStepContext.Factory(),
                SymptomsWizardStepActivity.class));

        steps.add(new WizardStep(
        		context.getString(R.string.auraStepTitle),
            WizardStepType.AURA,
            new AuraStepContext.Factory()));

        steps.add(new WizardStep(
    		    context.getString(R.string.affectedActivitiesStepTitle),
    		    WizardStepType.AFFECTED_ACTIVITIES,
    		    new AffectedActivitiesStepContext.Factory()));

        steps.add(new WizardStep(
                context.getString(R.string.locationStepTitle),
                WizardStepType.LOCATION,
                new LocationStepContext.Factory()));

        steps.add(new WizardStep(
                context.getString(R.string.triggersStepTitle),
                WizardStepType.TRIGGERS,
                new PainTriggersStepContext.Factory(),
                PainTriggersWizardStepActivity.class));

        steps.add(new MenstruationWizardStep(context));

        steps.add(new WizardStep(
        		 context.getString(R.string.notesStepTitle),
                 WizardStepType.NOTES,
                 UserNotesWizardStepActivity.class ));
    }

    private boolean isStepApplicable(WizardStep step, MigraineEvent event) {
        return step.isApplicable(event);
    }

    private boolean isStepVisible(WizardStep step) {
        return step.isApplicable(event);
    }

    /**
     * Drops the current step. A HELPFUL_SCALE step directly below is reset and dropped too, so
     * going back skips over it. An empty stack stops the wizard with currentStepIndex -1.
     */
    private void popStep() {
        stepStack.remove(0);
        if (!stepStack.isEmpty()) {
            Integer prevIndex = (Integer) stepStack.get(0);
            WizardStep prevStep = (WizardStep) steps.get(prevIndex.intValue());
            if (prevStep.getType() == WizardStepType.HELPFUL_SCALE) {
                prevStep.reset();
                stepStack.remove(0);
            }
        }

        if (!stepStack.isEmpty()) {
            currentStepIndex = ((Integer) stepStack.get(0)).intValue();
        } else {
            // reset to first state
            currentStepIndex = -1;
            running = false;
            currentActivity = null;
        }
    }
    
    public void refreshStepSettings() {
    	lock.lock();
    	try {
            stepSettings = MigraineServiceFactory.getMigraineService().getWizardStepSettings();
    	} finally {
    		lock.unlock();
    	}
    }

    /**
     * Stops the wizard when the save is valid or force is true. An unforced finish with an invalid
     * save changes nothing, so the user can correct the event. The save result is returned either
     * way.
     */
    public ValidatedEntity finish(boolean force) {
        lock.lock();
        // the wizard keeps its state only when an unforced finish fails validation
        boolean resetWizard = true;
        try {
            if (!running) {
                // The finally block still runs with resetWizard true, so this throw also resets
                // all steps.
                throw new IllegalStateException("No wizard is currently running!");
            }
            ValidatedEntity<MigraineEvent> result = saveEvent();
            if (result.isValid() || force) {
                running = false;
                currentActivity = null;
                // After a forced finish over an invalid save, needsSave is still set, so this
                // calls the service again; after a valid save it only rewraps the event.
                saveEvent();
                EventLogger.getInstance().log(null, event);
                currentStepIndex = (steps.size() + 1);
                event = null;
            } else {
                resetWizard = false;
            }
            return result;
        } finally {
            if (resetWizard) {
                for (Iterator iterator = steps.iterator(); iterator.hasNext();) {
                    WizardStep step = (WizardStep) iterator.next();
                    step.reset();
                }
                running = false;
                currentActivity = null;
                currentStepIndex = (steps.size() + 1);
                event = null;
            }
    		lock.unlock();
    	}
    }
    
    /**
     * The reset sits in finally, so the wizard stops and all steps reset even if the delete
     * throws.
     */
    public void cancel() {
    	lock.lock();
    	try {
            MigraineServiceFactory.getMigraineService().deleteMigraineEvent(event);
    	} finally {
        	currentStepIndex = steps.size() + 1;
    		needsSave = false;
    		running = false;
            currentActivity = null;
            event = null;
    		for (Iterator iterator = steps.iterator(); iterator.hasNext();) {
    			WizardStep step = (WizardStep) iterator.next();
    			step.reset();
    		}
    		lock.unlock();
    	}
    }

    public WizardStep getCurrentStep() {
        lock.lock();
        try {
            if (currentStepIndex > -1 && currentStepIndex < steps.size()) {
                return (WizardStep) steps.get(currentStepIndex);
            }
            return null;
        } finally {
            lock.unlock();
        }
    }
    
    public BaseWizardStepActivity getCurrentActivity() {
    	WizardStep currStep = getCurrentStep();
    	if (currStep != null) {
    		return currStep.getActivity();	
    	}
    	return null;
    }

    /**
     * Returns the 1-based position of the current step in visibleSteps, matched by type. For
     * example, with visibleSteps [DURATION, PAIN_INTENSITY, NOTES] and NOTES current, it returns
     * 3. A stopped wizard, the summary, or a step absent from the snapshot gives -1.
     */
    public int getProgress() {
        try {
            if (running) {
                for (int i = 0; i < visibleSteps.size(); i++) {
                    WizardStep currentStep = getCurrentStep();
                    if (currentStep != null &&
                            ((WizardStep) visibleSteps.get(i)).getType() == currentStep.getType()) {
                        return i + 1;
                    }
                }
            }
            return -1;
        } catch (Exception exception) {
            MainApplication.reportException("RecordMigraineWizard", exception);
            return -1;
        }
    }

    public MigraineEvent getEvent() {
        return event;
    }

    /**
     * Returns the title of the first applicable step after the current index. Otherwise it returns
     * the summary title, or an empty string when there is no application context. At the summary
     * the scan starts past the end, so it yields the summary title.
     */
    public String getNextStepTitle() {
        lock.lock();
        try {
            if (!running) {
                throw new IllegalStateException("No wizard is currently running!");
            }
            // running is true only between a new event being set and being cleared, so event is
            // not null here.
            synchronized (event) {
                int i;
                WizardStep nextStep;
                for (i = 1 + currentStepIndex; i < steps.size(); i++) {
                    nextStep = (WizardStep) steps.get(i);
                    if (isStepApplicable(nextStep, event)) {
                        return nextStep.getTitle();
                    }
                }
            }

            if (MainApplication.getContext() != null)
                return MainApplication.getContext().getString(R.string.summaryStepTitle);
            else
                return "";
        } finally {
            lock.unlock();
        }
    }

    public int getVisibleStepCount() {
        return visibleSteps != null ? visibleSteps.size() : 0;
    }

    public boolean isReviewMode() {
        return reviewMode;
    }

    public boolean isFinished() {
        return currentStepIndex == steps.size();
    }

    public boolean isRunning() {
        return running;
    }
    
    /**
     * A type with no stored setting counts as shown.
     */
    public boolean isStepHidden(WizardStepType stepType) {
    	WizardStepSetting settings = (WizardStepSetting)stepSettings.get(stepType);
    	if (settings != null) {
    		return settings.isHidden();
    	} else {
    		return false;
    	}
    }

    /**
     * Saves first; an invalid result is returned and nothing moves. Otherwise it launches and
     * awaits the next applicable step from the current step's activity. When no step applies, it
     * leaves the index at steps.size() and opens the summary screen.
     */
    public ValidatedEntity goToNextStep(Bundle args) {
        lock.lock();
        try {
            if (!running) {
                throw new IllegalStateException("No wizard is currently running!");
            }
            if (isFinished()) {
                throw new IllegalStateException("Summary Step has already been displayed, no more steps to show!");
            }

            WizardStep currentStep = (WizardStep) steps.get(currentStepIndex);
            // The activity is null between launch and registerActivity, and the launch below needs
            // it to start from.
            if (currentStep.getActivity() == null) {
                throw new IllegalStateException("Can't move to next step without having an activity registered for the current step: " + currentStep.getTitle());
            }

            ValidatedEntity<MigraineEvent> result = saveEvent();
            if (result.isValid()) {
                if(currentStepIndex < steps.size()){
                    for (currentStepIndex = currentStepIndex+1; currentStepIndex < steps.size(); ++currentStepIndex) {
                        WizardStep step = (WizardStep) steps.get(currentStepIndex);
                        if (isStepApplicable(step, event)) {
                            stepStack.add(0, currentStepIndex);
                            step.launch(currentStep.getActivity(), getNextStepTitle(), args);
                            step.awaitActivity();

                            break;
                        }
                    }
                }
                if (isFinished()) {
                    CommandFactory factory = CommandFactory.getInstance();
                    // The summary is started from the last step's activity, which stays
                    // registered, so goBack from the summary only moves the index back.
                    factory.createScreenWithExtrasCommand(currentStep.getActivity(), "MigraineSummaryScreen", MigraineWizardIntents.createStartExtras(event != null ? event.getClientId() : null, RNMigraineSummaryActivity.StartSource.OTHER, true)).execute();
                }
            }
            return result;
        } finally {
            lock.unlock();
        }
    }

    public ValidatedEntity goBack() {
        lock.lock();
        try {
            if (!running) {
                throw new IllegalStateException("No wizard is currently running!");
            }
            ValidatedEntity<MigraineEvent> result;
            // Backing out of the first step of an event with no client id saves nothing: the
            // wizard stops and the event is returned wrapped. Steps are not reset on this path.
            if (stepStack.size() == 1 && StringUtils.isNullOrEmpty(event.getClientId())) {
                currentStepIndex = -1;
                running = false;
                currentActivity = null;
                result = new ValidatedEntity<MigraineEvent>(event);
            } else {
                result = saveEvent();
                if (result.isValid()) {
                    if (isFinished()) {
                        currentStepIndex = ((Integer) stepStack.get(0)).intValue();
                    } else {
                        if (stepStack.size() > 1) {
                            List stepsToReset;
                            WizardStep step;
                            // Resets every step after the previous stack entry, up to and
                            // including the current one, which finishes the current activity. For
                            // stack [6, 4] this is subList(5, 7), resetting steps 5 and 6; step 5
                            // was skipped on the way forward, so resetting it only renews its
                            // latch.
                            for (Iterator iterator = (stepsToReset = steps.subList(
                                    ((Integer) stepStack.get(1)).intValue() + 1,
                                    Math.min(((Integer) stepStack.get(0)).intValue() + 1,
                                            steps.size()))).iterator();
                                            iterator.hasNext(); step.reset()) {
                                step = (WizardStep) iterator.next();
                            }
                        }
                        popStep();
                    }
                    // If the step now current has no activity, it is launched again from the
                    // starting activity, with no args and without awaiting registerActivity.
                    if (running && ((WizardStep) steps.get(currentStepIndex)).getActivity() == null) {
                        ((WizardStep) steps.get(currentStepIndex)).launch(currentActivity, getNextStepTitle(), null);
                    }
                }
            }
            return result;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Takes no lock, because it can run while a navigating thread holds the lock inside
     * awaitActivity and must reach the step to release it. It binds the activity to whatever step
     * currentStepIndex names.
     */
    public void registerActivity(BaseWizardStepActivity activity) {
        if (!running) {
            throw new IllegalStateException("No wizard is currently running!");
        }
        WizardStep step = (WizardStep) steps.get(currentStepIndex);
        synchronized (step) {
            step.setActivity(activity);
            step.notify();
        }
    }

    /**
     * Calls the service only when markDirty was called since the last valid save; an invalid
     * result keeps the flag, so the next call retries. Otherwise it wraps the current event
     * without contacting the service.
     */
    public ValidatedEntity saveEvent() {
        if (needsSave) {
            ValidatedEntity<MigraineEvent> result =
                    MigraineServiceFactory.getMigraineService().recordMigraineEvent(event);
            if (result.isValid()) {
                needsSave = false;
            }
            return result;
        } else {
            return new ValidatedEntity<MigraineEvent>(event);
        }
    }

    public void setReviewMode(boolean reviewMode) {
        this.reviewMode = reviewMode;
    }

    public void markDirty() {
        needsSave = true;
    }

    public void startWizard(Activity currentActivity, boolean reviewMode) {
        startWizardWithBundle(currentActivity, reviewMode, null);
    }

    public void startWizardWithBundle(Activity currentActivity, boolean reviewMode, Bundle args) {
        lock.lock();
        try {
            // A run in progress is force-finished first, so its event is saved and logged even if
            // invalid; a NotPersistedException from that is ignored.
            if (running) {
                try {
                    finish(true);
                } catch (NotPersistedException e) { }
            }

            // goBack later checks this event's client id to decide whether leaving the first step
            // stops the wizard without saving.
            event = new MigraineEvent();
            event.setDeviceId(DeviceInfo.getDeviceInfoFetcher(currentActivity).getDeviceId());
            event.setUserId(MigraineServiceFactory.getMigraineService().getUserId());
            event.setUnconfirmed(true);
            event.setRequiresNotification(true);
            event.setCreationTime(new Date());
            event.setLastModifiedTime(event.getCreationTime());
            launchFirstStep(currentActivity, reviewMode, args);
        } finally {
            lock.unlock();
        }
    }

}
