/*
 * Stores one pain trigger recorded for a migraine event in table migrainepaintrigger, while the
 * event and selection time are held by the superclass.
 */
package com.garbenor.service.migraine;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import services.common.AbstractSyncable;
import services.migraine.MigraineEvent;
import services.migraine.PainTrigger;

@DatabaseTable(tableName = MigrainePainTrigger.TABLE_NAME)
public class MigrainePainTrigger extends AbstractMigraineEventInfo {

    public static final String TABLE_NAME = "migrainepaintrigger";

    @DatabaseField(columnName = "event_info_id", foreign = true, foreignAutoRefresh = true)
    private PainTrigger eventInfo;

    public MigrainePainTrigger() {
        super(null, 0L);
    }

    public MigrainePainTrigger(MigraineEvent migraineEvent, PainTrigger eventInfo, long selectionTime) {
        super(migraineEvent, selectionTime);
        this.eventInfo = eventInfo;
    }

    @Override
    public AbstractSyncable getEventInfo() {
        return eventInfo;
    }

    /**
     * The superclass is used raw, so callers may pass any AbstractSyncable. Only a PainTrigger
     * gets past the cast, and anything else throws ClassCastException.
     */
    @Override
    public void setEventInfo(AbstractSyncable eventInfo) {
        this.eventInfo = (PainTrigger) eventInfo;
    }
}
