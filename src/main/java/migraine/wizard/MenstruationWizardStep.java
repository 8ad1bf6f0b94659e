package migraine.wizard;

import android.content.Context;

import app.resources.R;

import com.garbenor.migraineapp.view.wizard.activity.MenstrualCycleStepContext;
import com.garbenor.migraineapp.view.wizard.activity.NoActionOptionsWizardStepActivity;
import com.garbenor.service.migraine.MigraineServiceFactory;

import services.migraine.MigraineEvent;
import services.migraine.wizard.WizardStepType;

class MenstruationWizardStep extends WizardStep {

  public MenstruationWizardStep(Context context) {
    super(context.getString(R.string.menstruationStepTitle),
        WizardStepType.MENSTRUATION,
        new MenstrualCycleStepContext.Factory(),
        NoActionOptionsWizardStepActivity.class);
  }

  /**
   * The event argument is not read. The answer comes only from the user profile's menstruation
   * flag, so it is the same for every event.
   * A profile without the flag counts as menstruating, as the wizard's step list reads it.
   */
  private boolean isMenstruating(MigraineEvent migraineEvent) {
    return !Boolean.FALSE.equals(MigraineServiceFactory.getMigraineService().getUserProfile().getHasMenstruation());
  }

  @Override
  public boolean isApplicable(MigraineEvent migraineEvent) {
    // A step hidden in the step settings stays skipped, whatever the profile says.
    if (!super.isApplicable(migraineEvent))
      return false;

    return isMenstruating(migraineEvent);
  }

}
