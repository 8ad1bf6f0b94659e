/*
 * Describes one wizard screen: its title, its type, the activity class it opens and an optional
 * context factory, plus the activity registered for it. launch starts the activity on the UI
 * thread, and the wizard then blocks in awaitActivity until setActivity records the activity and
 * opens the latch. reset finishes that activity and installs a fresh latch, which must happen
 * before the step can be launched again.
 */
package migraine.wizard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.resources.R;

import com.garbenor.migraineapp.controller.MainApplication;
import com.garbenor.migraineapp.view.wizard.activity.OptionsWizardStepActivity;
import com.garbenor.migraineapp.view.wizard.activity.BaseWizardStepActivity;
import com.garbenor.migraineapp.view.wizard.activity.WizardStepContextFactory;

import java.util.concurrent.CountDownLatch;

import services.migraine.MigraineEvent;
import services.migraine.wizard.WizardStepType;

public class WizardStep {
  private final String title;
  private final Class activityClass;
  private final WizardStepType stepType;

  /**
   * A one-shot gate; a latch cannot be reopened, so reset replaces it.
   */
  private CountDownLatch activityLatch = new CountDownLatch(1);
  private BaseWizardStepActivity stepActivity;
  private WizardStepContextFactory contextFactory;
  
  /**
   * Leaves contextFactory null.
   */
  public WizardStep(String title, WizardStepType stepType, Class activityClass) {
    this.title = title;
    this.activityClass = activityClass;
    this.stepType = stepType;
  }

  /**
   * Defaults to OptionsWizardStepActivity.
   */
  public WizardStep(String title, WizardStepType stepType, WizardStepContextFactory contextFactory) {
    this(title, stepType, contextFactory, OptionsWizardStepActivity.class);
  }
  
  public WizardStep(String title, WizardStepType stepType, WizardStepContextFactory contextFactory,Class activityClass) {
    this.title = title;
    this.contextFactory = contextFactory;
    this.activityClass = activityClass;
    this.stepType = stepType;
  }

  public void reset() {
    if (stepActivity != null) {
      stepActivity.finish();
    }
    stepActivity = null;

    activityLatch = new CountDownLatch(1);
  }

  public BaseWizardStepActivity getActivity() {
    return stepActivity;
  }

  /**
   * A hook for subclasses. launch adds these extras after the caller's arguments, so they win on
   * equal keys.
   */
  protected Bundle getExtraArgs() {
    return null;
  }

  public WizardStepContextFactory getContextFactory(){
    return contextFactory;
  }

  public String getTitle() {
    return title;
  }

  public WizardStepType getType() {
    return stepType;
  }

  /**
   * Applicable unless the wizard singleton's settings hide this step type; subclasses add their
   * own conditions.
   */
  public boolean isApplicable(MigraineEvent migraineEvent) {
	if (MigraineWizard.getWizard().isStepHidden(getType()))
		return false;
	else
	    return true;
  }

  void setActivity(BaseWizardStepActivity activity) {
    // A null or wrongly typed activity is rejected before the latch opens, so the waiting wizard
    // keeps waiting.
    if (!activityClass.isInstance(activity)) {
      throw new IllegalArgumentException(
              "activity " + activity + " is not an instance of class " + activityClass.getName());
    }
    stepActivity = activity;


    activityLatch.countDown();

  }

  public void launch(final Activity activity, String nextStepName, Bundle args) {
    // A step must be reset before it is launched again.
    if (stepActivity != null) {
      throw new IllegalStateException("An existing activity was not finished!");
    }
        
    final Intent intent = BaseWizardStepActivity.createStartInWizardIntent(activity, activityClass, nextStepName);

    if (args != null) {
      intent.putExtras(args);
    }
    Bundle extras = getExtraArgs();
    if(extras != null){
      intent.putExtras(extras);
    }

    // The start and the transition run on the UI thread, whichever thread calls launch.
    activity.runOnUiThread(
            new Runnable() {
              public void run() {
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.enter, R.anim.exit);
              }
            }
    );
  }

  void awaitActivity() {
    try {

      // On interruption the exception is reported and the method returns, so the caller proceeds
      // without a registered activity.
      activityLatch.await();
    } catch (InterruptedException e) {
      e.printStackTrace();
      MainApplication.reportException(WizardStep.class.getName(), e);
    }
  }
}
