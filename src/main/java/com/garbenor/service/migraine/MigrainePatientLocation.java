/*
 * Stores one place where the patient was during a migraine event in table migrainepatientlocation.
 * The location is kept as a foreign key in event_info_id and is loaded in full on read. The event
 * and selection time go to the superclass.
 */
package com.garbenor.service.migraine;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import services.migraine.MigraineEvent;
import services.migraine.PatientLocation;

@DatabaseTable(tableName = MigrainePatientLocation.TABLE_NAME)
public class MigrainePatientLocation extends AbstractMigraineEventInfo<PatientLocation> {

    public static final String TABLE_NAME = "migrainepatientlocation";

    @DatabaseField(columnName = "event_info_id", foreign = true, foreignAutoRefresh = true)
    private PatientLocation eventInfo;

    public MigrainePatientLocation() {
        super(null, 0L);
    }

    public MigrainePatientLocation(MigraineEvent migraineEvent, PatientLocation eventInfo, long selectionTime) {
        super(migraineEvent, selectionTime);
        this.eventInfo = eventInfo;
    }

    @Override
    public PatientLocation getEventInfo() {
        return eventInfo;
    }

    @Override
    public void setEventInfo(PatientLocation eventInfo) {
        this.eventInfo = eventInfo;
    }
}
