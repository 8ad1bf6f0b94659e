/*
 * Declares a repository that can also build a pain trigger from a relation and a catch status.
 */
package com.garbenor.migraineapp.view.wizard.activity;

import services.migraine.CatchStatus;
import services.migraine.PainTrigger;
import services.migraine.migrainerel.PainTriggerRelation;

public interface PainTriggerFactory extends PatientCustomizableRepository {

    PainTrigger createPainTrigger(PainTriggerRelation painTriggerRelation, CatchStatus catchStatus);

}
