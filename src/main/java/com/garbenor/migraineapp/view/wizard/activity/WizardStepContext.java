/*
 * Holds the shared state of one options wizard step: its title, subtitle, key, owning activity and
 * the adapter that stores its items. Subclasses supply the items to show and the add, create,
 * remove and hide operations. saveItems and saveOrder hand lists to the adapter after moving any
 * none item to the front. The current migraine event is read through the activity and the service
 * through MigraineServiceFactory on each call, so neither is cached here.
 */
package com.garbenor.migraineapp.view.wizard.activity;

import app.ui2.NamedPatientCustomizableAdapter;

import com.garbenor.migraineapp.util.WizardStepNames;
import com.garbenor.migraineapp.view.model.NamedPatientCustomizableItem;
import com.garbenor.migraineapp.view.model.NamedPatientCustomizableParameters;
import com.garbenor.service.migraine.MigraineService;
import com.garbenor.service.migraine.MigraineServiceFactory;

import java.util.List;
import java.util.Set;

import kotlin.collections.CollectionsKt;

import services.common.ValidatedEntity;
import services.migraine.MigraineEvent;
import services.migraine.NamedPatientCustomizable;
import services.migraine.wizard.WizardStepType;

public abstract class WizardStepContext {

    protected final NamedPatientCustomizableAdapter store;

    protected final OptionsWizardStepActivity activity;
    protected final String title;
    protected final String key;
    protected final String subtitle;

    /**
     * Uses a new default NamedPatientCustomizableAdapter as the store.
     */
    public WizardStepContext(String title, String subtitle, String key, OptionsWizardStepActivity activity) {
        this(title, subtitle, key, activity, new NamedPatientCustomizableAdapter());
    }

    public WizardStepContext(String title, String subtitle, String key, OptionsWizardStepActivity activity, NamedPatientCustomizableAdapter store) {
        this.activity = activity;
        this.title = title;
        this.key = key;
        this.subtitle = subtitle;
        this.store = store;
    }

    protected abstract void hideCustomizable(NamedPatientCustomizable customizable);

    public abstract String getAddLabel();

    public abstract Class<?> getItemClass();

    public int getItemLimit() {
        return 0;
    }

    protected MigraineService getMigraineService() {
        return MigraineServiceFactory.getMigraineService();
    }

    protected MigraineEvent getMigraineEvent() {
        return activity.getMigraineEvent();
    }

    public String getKey() {
        return key;
    }

    public String getStepName() {
        return WizardStepNames.getWizardStepNameForType(getStepType(), activity);
    }

    /**
     * Returns null unless a subclass overrides it; this method does not read the title field.
     */
    public String getTitle() {
        return null;
    }

    public String getSubtitle() {
        return subtitle;
    }

    protected abstract WizardStepType getStepType();

    protected boolean supportsDeselect() {
        return true;
    }

    protected abstract Set getSelectedItems();

    protected abstract List getAvailableItems();

    protected abstract void addCustomizable(NamedPatientCustomizable item);

    protected abstract ValidatedEntity createCustomizable(NamedPatientCustomizableParameters parameters);

    protected abstract void removeCustomizable(NamedPatientCustomizable item);

    public NamedPatientCustomizableAdapter getStore() {
        return store;
    }

    protected abstract boolean isEditable();

    /**
     * Moves the first item whose isNoneItem is true to index 0, so [A, None, B] becomes [None, A,
     * B]. The list must be mutable and hold NamedPatientCustomizableItem elements.
     */
    private void moveNoneItemFirst(List managedItems) {
        NamedPatientCustomizableItem item = CollectionsKt.firstOrNull((List<? extends NamedPatientCustomizableItem>) managedItems, NamedPatientCustomizableItem::isNoneItem);
        if (item != null) {
            managedItems.remove(item);
            managedItems.add(0, item);
        }
    }

    /**
     * Duplicates are dropped after the reordering, keeping each item's first occurrence, so the
     * none item stays first.
     */
    public void saveItems(List managedItems) {
        moveNoneItemFirst(managedItems);
        store.addItems(CollectionsKt.distinct(managedItems));
    }

    /**
     * Unlike saveItems, this keeps duplicates.
     */
    public void saveOrder(List updateables) {
        moveNoneItemFirst(updateables);
        store.updateItems(updateables);
    }

    protected abstract List updateOrder(List updateables);

}
