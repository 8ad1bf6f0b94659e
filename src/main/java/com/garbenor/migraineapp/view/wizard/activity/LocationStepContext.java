/*
 * Wizard step context for choosing the single place where a migraine event happened. Stored
 * locations come from the migraine service and are mapped to relations together with the event's
 * current location. Picking one stores its relation on the event, replacing any earlier location,
 * and removing one sets the event's location to null. New locations are created through the
 * service and rewrapped for validation. The base EditableWizardStepContext calls these hooks with
 * generic items, which are cast to PatientLocationRelation or PatientLocation before use.
 */
package com.garbenor.migraineapp.view.wizard.activity;

import com.garbenor.migraineapp.view.model.NamedPatientCustomizableParameters;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import resources.R;

import services.common.ValidatedEntity;
import services.migraine.MigraineEvent;
import services.migraine.NamedPatientCustomizable;
import services.migraine.PatientLocation;
import services.migraine.migrainerel.BaseNPCRelation;
import services.migraine.migrainerel.PatientLocationRelation;
import services.migraine.wizard.WizardStepType;

public class LocationStepContext extends EditableWizardStepContext {

    private LocationStepContext(String title, String subtitle, OptionsWizardStepActivity activity) {
        super(title, subtitle, "location", activity);
    }

    /**
     * Hiding goes through the relation's base item, so the location itself is hidden in the
     * service, not just this event's link to it.
     */
    protected void hideLocation(PatientLocationRelation item) {
        getMigraineService().hideNamedPatientCustomizable(item.getBaseNPC());
    }

    protected PatientLocationRelation toLocationRelation(PatientLocation item) {
        return new PatientLocationRelation(item);
    }

    protected void saveLocation(PatientLocationRelation intake) {
        MigraineEvent migraineEvent = getMigraineEvent();
        // The event holds one location, so this replaces whatever was chosen before instead of
        // adding to it.
        migraineEvent.setLocation(intake);
    }

    protected void clearLocation(PatientLocationRelation location) {
        MigraineEvent migraineEvent = getMigraineEvent();
        migraineEvent.setLocation(null);
    }

    @Override
    protected void hideCustomizable(NamedPatientCustomizable npc) {
        hideLocation((PatientLocationRelation)npc);
    }

    @Override
    public String getTitle() {
        return activity.getString(R.string.wizard_type_location_title);
    }

    @Override
    public Class<?> getItemClass() {
        return PatientLocation.class;
    }

    @Override
    public String getAddLabel() {
        return activity.getString(R.string.wizard_step_location_add);
    }

    @Override
    public boolean supportsDeselect() {
        return false;
    }

    @Override
    protected List<PatientLocationRelation> getAvailableItems() {
        // Every stored location is passed to mapToRelations along with the current selection, so
        // the selected one can be paired with its existing relation.
        return mapToRelations(getSelectedItems(), getMigraineService().findLocations());
    }

    @Override
    protected Set<PatientLocationRelation> getSelectedItems() {
        // Returns null, not an empty set, when the event has no location; a chosen location comes
        // back as a one-element set.
        return getMigraineEvent().getLocation() != null ?
                Collections.singleton(getMigraineEvent().getLocation()) : null;
    }

    @Override
    public WizardStepType getStepType(){
        return WizardStepType.LOCATION;
    }

    @Override
    protected void addCustomizable(NamedPatientCustomizable item) {
        saveLocation((PatientLocationRelation) item);
    }

    @Override
    protected void removeCustomizable(NamedPatientCustomizable item) {
        clearLocation((PatientLocationRelation) item);
    }

    @Override
    protected ValidatedEntity<PatientLocation> createCustomizable(NamedPatientCustomizableParameters parameters) {
        // Only name and category are set, and the second constructor argument is left null; the
        // service's createLocation result is rewrapped as a ValidatedEntity of PatientLocation.
        PatientLocation location = new PatientLocation(parameters.getName(), null);
        location.setCategory(parameters.getCategory());
        return rewrapEntity(getMigraineService().createLocation(location));
    }

    /**
     * The constructor is private, so this factory is how the step is built; it holds no state and
     * reads title and subtitle from the given activity when called.
     */
    public static class Factory implements WizardStepContextFactory<PatientLocationRelation> {

        private static final long serialVersionUID = 7944946101051707652L;

        @Override
        public LocationStepContext newStepContext(OptionsWizardStepActivity activity) {
            String title = activity.getString(R.string.wizard_step_where_happened_title);
            String subtitle = activity.getString(R.string.wizard_step_where_happened_subtitle);

            return new LocationStepContext(title, subtitle, activity);
        }
    }

    @Override
    protected BaseNPCRelation createRelation(NamedPatientCustomizable item) {
        // Wraps a plain PatientLocation picked from the list into the relation type this step
        // stores on the event.
        return toLocationRelation((PatientLocation) item);
    }
}
