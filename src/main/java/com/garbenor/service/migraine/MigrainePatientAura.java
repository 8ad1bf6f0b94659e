/*
 * Stores one aura the patient had during a migraine event in table migrainepatientaura. The aura
 * is kept as a foreign key in event_info_id, and ORMLite loads it in full on read. The event and
 * selection time are handed to the superclass.
 */
package com.garbenor.service.migraine;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import services.migraine.MigraineEvent;
import services.migraine.PatientAura;

@DatabaseTable(tableName = MigrainePatientAura.TABLE_NAME)
public class MigrainePatientAura extends AbstractMigraineEventInfo<PatientAura> {

    public static final String TABLE_NAME = "migrainepatientaura";

    @DatabaseField(columnName = "event_info_id", foreign = true, foreignAutoRefresh = true)
    private PatientAura eventInfo;

    public MigrainePatientAura() {
        super(null, 0L);
    }

    public MigrainePatientAura(MigraineEvent migraineEvent, PatientAura eventInfo, long selectionTime) {
        super(migraineEvent, selectionTime);
        this.eventInfo = eventInfo;
    }

    @Override
    public PatientAura getEventInfo() {
        return eventInfo;
    }

    @Override
    public void setEventInfo(PatientAura eventInfo) {
        this.eventInfo = eventInfo;
    }

}
