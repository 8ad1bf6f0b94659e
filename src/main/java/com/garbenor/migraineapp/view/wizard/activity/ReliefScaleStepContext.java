/*
 * Turns a migraine event's relief actions and medications into scale-tagged wizard items and
 * writes picks back into the same event. getAvailableItems and getSelectedItems read the event
 * from getMigraineEvent and wrap each set member through toScaledCustomizables with the scale it
 * is stored under. addCustomizable and removeCustomizable change that event by replacing whole
 * sets through its setters. The nested Factory builds the context from an activity's string
 * resources.
 */
package com.garbenor.migraineapp.view.wizard.activity;

import resources.R;

import com.garbenor.javax.ws.rs.NotSupportedException;
import com.garbenor.migraineapp.view.model.NamedPatientCustomizableParameters;
import com.garbenor.migraineapp.view.model.ScaledNamedPatientCustomizable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import services.common.ValidatedEntity;
import services.migraine.MedicationIntake;
import services.migraine.MigraineEvent;
import services.migraine.NamedPatientCustomizable;
import services.migraine.ReliefScale;
import services.migraine.migrainerel.PainReliefActionRelation;
import services.migraine.wizard.WizardStepType;

import app.ui2.PainReliefActionAdapter;

/**
 * Read-only wizard step that shows the event's relief actions and medications, each tagged with
 * the relief scale it is filed under. Creating, hiding and reordering throw
 * UnsupportedOperationException, while addCustomizable and removeCustomizable (which files the
 * item as unsure) write straight into the event's scale lists.
 */
public class ReliefScaleStepContext extends WizardStepContext {

    /**
     * Private, so within this class only the nested Factory builds one; it passes the fixed step
     * id "relief-scale" and a new PainReliefActionAdapter to the base step.
     */
    private ReliefScaleStepContext(
            String title, String subtitle, OptionsWizardStepActivity activity) {
        super(title, subtitle, "relief-scale", activity, new PainReliefActionAdapter());
    }

    /**
     * Flattens the four medication sets into one list in the order helpful, somewhat helpful,
     * unhelpful, unsure, skipping null or empty sets; order within one scale follows HashSet
     * iteration and is not fixed. For example, two helpful and one unsure medication give three
     * items, the two helpful ones first.
     */
    private List collectMedicationCustomizables(MigraineEvent event) {
        List result = new ArrayList();

        if (event.getHelpfulMedications() != null && !event.getHelpfulMedications().isEmpty()) {
            result.addAll(
                    toScaledCustomizables(event.getHelpfulMedications(), ReliefScale.HELPFUL));
        }
        if (event.getSomeWhatHelpfulMedications() != null &&
                !event.getSomeWhatHelpfulMedications().isEmpty()) {

            result.addAll(
                    toScaledCustomizables(
                            event.getSomeWhatHelpfulMedications(), ReliefScale.SOMEWHAT_HELPFUL));
        }
        if (event.getUnhelpfulMedications() != null && !event.getUnhelpfulMedications().isEmpty()) {
            result.addAll(
                    toScaledCustomizables(event.getUnhelpfulMedications(), ReliefScale.UNHELPFUL));
        }
        if (event.getUnsureMedications() != null && !event.getUnsureMedications().isEmpty()) {
            result.addAll(
                    toScaledCustomizables(event.getUnsureMedications(), ReliefScale.UNSURE));
        }
        return result;
    }


    /**
     * Same flattening as collectMedicationCustomizables, applied to the four relief-action sets in
     * the same scale order.
     */
    private List collectReliefActionCustomizables(MigraineEvent event) {

        List result = new ArrayList();

        if (event.getHelpfulReliefActions() != null && !event.getHelpfulReliefActions().isEmpty()) {
            result.addAll(
                    toScaledCustomizables(event.getHelpfulReliefActions(), ReliefScale.HELPFUL));
        }
        if (event.getSomeWhatHelpfulReliefActions() != null &&
                !event.getSomeWhatHelpfulReliefActions().isEmpty()) {

            result.addAll(
                    toScaledCustomizables(
                            event.getSomeWhatHelpfulReliefActions(), ReliefScale.SOMEWHAT_HELPFUL));
        }
        if (event.getUnhelpfulReliefActions() != null &&
                !event.getUnhelpfulReliefActions().isEmpty()) {

            result.addAll(
                    toScaledCustomizables(
                            event.getUnhelpfulReliefActions(), ReliefScale.UNHELPFUL));
        }
        if (event.getUnsureReliefActions() != null && !event.getUnsureReliefActions().isEmpty()) {
            result.addAll(
                    toScaledCustomizables(
                            event.getUnsureReliefActions(), ReliefScale.UNSURE));
        }
        return result;
    }


    /**
     * Wraps each element with the given scale and skips items whose hasNameAsNone() is true, so a
     * set holding only a none entry contributes nothing. Every element must be a
     * NamedPatientCustomizable or the cast throws ClassCastException; the parameter named priority
     * is the relief scale given to each wrapper.
     */
    private Set toScaledCustomizables(Set items, ReliefScale priority) {

        Set result = new HashSet();

        for (Object obj : items) {
            NamedPatientCustomizable item = (NamedPatientCustomizable)obj;

            if (!item.hasNameAsNone()) {
                result.add(new ScaledNamedPatientCustomizable(item, priority));
            }
        }
        return result;
    }

    @Override
    protected ValidatedEntity createCustomizable(NamedPatientCustomizableParameters params) {
        throw new UnsupportedOperationException("Step is read only");
    }

    /**
     * The cast throws ClassCastException for an item that is not a ScaledNamedPatientCustomizable;
     * otherwise rejectValidation throws UnsupportedOperationException.
     */
    protected ValidatedEntity validateItem(NamedPatientCustomizable item) {
        return rejectValidation((ScaledNamedPatientCustomizable) item);
    }

    /**
     * The item must be a ScaledNamedPatientCustomizable, because its relief scale decides which
     * event set receives it.
     */
    @Override
    protected void addCustomizable(NamedPatientCustomizable item) {
        addToEventByScale((ScaledNamedPatientCustomizable) item);
    }

    /**
     * Hiding is refused: rejectAdd always throws.
     */
    @Override
    protected void hideCustomizable(NamedPatientCustomizable item) {

        rejectAdd((ScaledNamedPatientCustomizable) item);
    }

    /**
     * The item is not taken out of its current scale set; it is only added to the unsure set for
     * its type, so afterwards it can sit under two scales at once.
     */
    @Override
    protected void removeCustomizable(NamedPatientCustomizable item) {

        addToUnsureReliefActions((ScaledNamedPatientCustomizable) item);
    }

    protected void rejectAdd(ScaledNamedPatientCustomizable item) {
        throw new UnsupportedOperationException("Step is read only");
    }

    /**
     * Picks the event set by the wrapped item's type and then by its relief scale, and replaces it
     * with a new HashSet of the old members plus the item; the getter's set is not modified here
     * and a null set counts as empty. Items that are neither PainReliefActionRelation nor
     * MedicationIntake are ignored, and getReliefScale() must not be null, since a switch on a
     * null enum throws NullPointerException. Adding a helpful medication to an event with no
     * helpful medications leaves that set holding just the one intake.
     */
    protected void addToEventByScale(ScaledNamedPatientCustomizable item) {

        MigraineEvent event = getMigraineEvent();
        NamedPatientCustomizable customizableItem = item.getItem();

        if (customizableItem instanceof PainReliefActionRelation) {

            switch (item.getReliefScale()) {

                case HELPFUL: {
                    Set reliefActions = event.getHelpfulReliefActions();
                    // An item already present leaves the set unchanged, since HashSet ignores an
                    // equal duplicate.
                    Set result = new HashSet();
                    if (reliefActions != null) {
                        result.addAll(reliefActions);
                    }
                    result.add(customizableItem);
                    event.setHelpfulReliefActions(result);
                    break;
                }
                case SOMEWHAT_HELPFUL: {
                    Set reliefActions = event.getSomeWhatHelpfulReliefActions();
                    Set result = new HashSet();
                    if (reliefActions != null) {
                        result.addAll(reliefActions);
                    }
                    result.add(customizableItem);
                    event.setSomeWhatHelpfulReliefActions(result);
                    break;
                }
                case UNHELPFUL: {
                    Set reliefActions = event.getUnhelpfulReliefActions();
                    Set result = new HashSet();
                    if (reliefActions != null) {
                        result.addAll(reliefActions);
                    }
                    result.add(customizableItem);
                    event.setUnhelpfulReliefActions(result);
                    break;
                }
                case UNSURE: {
                    Set reliefActions = event.getUnsureReliefActions();
                    Set result = new HashSet();
                    if (reliefActions != null) {
                        result.addAll(reliefActions);
                    }
                    result.add(customizableItem);
                    event.setUnsureReliefActions(result);
                    break;
                }
            }
        } else if (customizableItem instanceof MedicationIntake) {

            switch (item.getReliefScale()) {

                case HELPFUL: {
                    Set medicationIntakes = event.getHelpfulMedications();
                    Set result = new HashSet();
                    if (medicationIntakes != null) {
                        result.addAll(medicationIntakes);
                    }
                    result.add(customizableItem);
                    event.setHelpfulMedications(result);
                    break;
                }
                case SOMEWHAT_HELPFUL: {
                    Set medicationIntakes = event.getSomeWhatHelpfulMedications();
                    Set result = new HashSet();
                    if (medicationIntakes != null) {
                        result.addAll(medicationIntakes);
                    }
                    result.add(customizableItem);
                    event.setSomeWhatHelpfulMedications(result);
                    break;
                }
                case UNHELPFUL: {
                    Set medicationIntakes = event.getUnhelpfulMedications();
                    Set result = new HashSet();
                    if (medicationIntakes != null) {
                        result.addAll(medicationIntakes);
                    }
                    result.add(customizableItem);
                    event.setUnhelpfulMedications(result);
                    break;
                }
                case UNSURE: {
                    Set medicationIntakes = event.getUnsureMedications();
                    Set result = new HashSet();
                    if (medicationIntakes != null) {
                        result.addAll(medicationIntakes);
                    }
                    result.add(customizableItem);
                    event.setUnsureMedications(result);
                    break;
                }
            }
        }
    }

    /**
     * Same copy-and-replace as addToEventByScale, but it always targets the unsure set for the
     * item's type and ignores the item's current scale; other types are ignored.
     */
    protected void addToUnsureReliefActions(ScaledNamedPatientCustomizable item) {

        MigraineEvent event = getMigraineEvent();
        NamedPatientCustomizable customizableItem = item.getItem();

        if (customizableItem instanceof PainReliefActionRelation) {

            Set reliefActions = event.getUnsureReliefActions();
            Set result = new HashSet();

            if (reliefActions != null) {
                result.addAll(reliefActions);
            }
            result.add(customizableItem);

            event.setUnsureReliefActions(result);

        } else if (customizableItem instanceof MedicationIntake) {

            Set medicationIntakes = event.getUnsureMedications();
            Set result = new HashSet();

            if (medicationIntakes != null) {
                result.addAll(medicationIntakes);
            }
            result.add(customizableItem);

            event.setUnsureMedications(result);
        }
    }

    protected ValidatedEntity rejectValidation(ScaledNamedPatientCustomizable item) {
        throw new UnsupportedOperationException("Step is read only");
    }

    /**
     * Reports the step as not editable, and getAddLabel returns null so there is no add label.
     */
    @Override
    protected boolean isEditable() {
        return false;
    }

    @Override
    public String getAddLabel() {
        return null;
    }

    @Override
    protected List updateOrder(List updateables) {
        throw new UnsupportedOperationException("Step is read only");
    }


    /**
     * Stateless factory that reads the step title and subtitle from the activity's string
     * resources; the serialVersionUID fixes its serialized form.
     */
    public static class Factory implements WizardStepContextFactory {

        private static final long serialVersionUID = -7448070097568586818L;

        @Override
        public ReliefScaleStepContext newStepContext(OptionsWizardStepActivity activity) {

            String title = activity.getString(R.string.STEP_TITLE);
            String subtitle = activity.getString(R.string.STEP_SUBTITLE);
            return new ReliefScaleStepContext(title, subtitle, activity);
        }
    }

    /**
     * Callers must not ask this step for an item class, because the call always throws
     * NotSupportedException.
     */
    @Override
    public Class getItemClass() {
        throw new NotSupportedException();
    }

    /**
     * Reads R.string.TITLE from the activity on each call, a different resource from the
     * STEP_TITLE string the Factory passes to the constructor.
     */
    @Override
    public String getTitle() {
        return activity.getString(R.string.TITLE);
    }


    /**
     * Lists all relief actions first and then all medications, each group ordered helpful,
     * somewhat helpful, unhelpful, unsure. With one helpful action A and one unsure medication M,
     * the result is A tagged HELPFUL followed by M tagged UNSURE.
     */
    @Override
    protected List getAvailableItems() {

        MigraineEvent event = getMigraineEvent();

        List result = new ArrayList();

        result.addAll(collectReliefActionCustomizables(event));
        result.addAll(collectMedicationCustomizables(event));

        return result;
    }

    /**
     * Reads the same sets as getAvailableItems but leaves out both unsure sets, so unsure items
     * are offered but never start selected; in the getAvailableItems example only A tagged HELPFUL
     * is returned. The LinkedHashSet keeps relief actions ahead of medications, in scale order.
     */
    @Override
    protected Set getSelectedItems() {

        MigraineEvent event = getMigraineEvent();
        Set result = new LinkedHashSet();

        if (event.getHelpfulReliefActions() != null && !event.getHelpfulReliefActions().isEmpty()) {

            result.addAll(toScaledCustomizables(
                    event.getHelpfulReliefActions(), ReliefScale.HELPFUL));
        }
        if (event.getSomeWhatHelpfulReliefActions() != null &&
                !event.getSomeWhatHelpfulReliefActions().isEmpty()) {

            result.addAll(toScaledCustomizables(
                    event.getSomeWhatHelpfulReliefActions(), ReliefScale.SOMEWHAT_HELPFUL));
        }
        if (event.getUnhelpfulReliefActions() != null && !event.getUnhelpfulReliefActions().isEmpty()) {

            result.addAll(toScaledCustomizables(
                    event.getUnhelpfulReliefActions(), ReliefScale.UNHELPFUL));
        }

        if (event.getHelpfulMedications() != null && !event.getHelpfulMedications().isEmpty()) {

            result.addAll(toScaledCustomizables(
                    event.getHelpfulMedications(), ReliefScale.HELPFUL));
        }
        if (event.getSomeWhatHelpfulMedications() != null &&
                !event.getSomeWhatHelpfulMedications().isEmpty()) {
            result.addAll(
                    toScaledCustomizables(
                            event.getSomeWhatHelpfulMedications(), ReliefScale.SOMEWHAT_HELPFUL));
        }
        if (event.getUnhelpfulMedications() != null && !event.getUnhelpfulMedications().isEmpty()) {
            result.addAll(
                    toScaledCustomizables(event.getUnhelpfulMedications(), ReliefScale.UNHELPFUL));
        }

        return result;
    }

    @Override
    public WizardStepType getStepType() {
        return WizardStepType.HELPFUL_SCALE;
    }
}
