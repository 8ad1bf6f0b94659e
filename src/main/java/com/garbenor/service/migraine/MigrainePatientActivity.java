/*
 * Stores one activity the patient was doing during a migraine event in table
 * migrainepatientactivity. The event and selection time live in the superclass. The activity is a
 * foreign key that ORMLite loads in full when the row is read.
 */
package com.garbenor.service.migraine;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import services.migraine.MigraineEvent;
import services.migraine.PatientActivity;

@DatabaseTable(tableName = MigrainePatientActivity.TABLE_NAME)
public class MigrainePatientActivity extends AbstractMigraineEventInfo<PatientActivity> {

    public static final String TABLE_NAME = "migrainepatientactivity";

    @DatabaseField(columnName = "event_info_id", foreign = true, foreignAutoRefresh = true)
    private PatientActivity eventInfo;

    /**
     * ORMLite creates objects for loaded rows through this no-argument constructor and then sets
     * the mapped fields.
     */
    public MigrainePatientActivity() {
        super(null, 0L);
    }

    public MigrainePatientActivity(MigraineEvent migraineEvent, PatientActivity activity, long selectionTime) {
        super(migraineEvent, selectionTime);
        this.eventInfo = activity;
    }

    @Override
    public PatientActivity getEventInfo() {
        return eventInfo;
    }

    @Override
    public void setEventInfo(PatientActivity eventInfo) {
        this.eventInfo = eventInfo;
    }
}
