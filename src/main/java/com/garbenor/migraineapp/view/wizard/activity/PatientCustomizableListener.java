/*
 * Callbacks for selecting, editing, saving or deleting a NamedPatientCustomizable item, plus
 * errors tagged with a type string and save failures that carry the failed item.
 */
package com.garbenor.migraineapp.view.wizard.activity;

import services.migraine.NamedPatientCustomizable;

public interface PatientCustomizableListener {
    void onSelected(NamedPatientCustomizable listItems);
    void onEdited(NamedPatientCustomizable listItems);
    void onSaved(NamedPatientCustomizable listItems);
    void onDeleted(NamedPatientCustomizable listItems);
    void onError2(Exception throwable, String errorType);
    void onSaveError(Exception throwable, NamedPatientCustomizable item);
}
