/*
 * Links a migraine event to one pain relief action taken for it and stores the link in table
 * migrainepainreliefaction. The relief scale and the time it was last modified are kept in the
 * superclass. The static converter turns a stored row into a PainReliefActionRelation that carries
 * the same action, selection time, scale and scale time.
 */
package com.garbenor.service.migraine;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import services.migraine.MigraineEvent;
import services.migraine.PainReliefAction;
import services.migraine.ReliefScale;
import services.migraine.migrainerel.PainReliefActionRelation;

@DatabaseTable(tableName = MigrainePainReliefAction.TABLE_NAME)
public class MigrainePainReliefAction extends AbstractScaledMigraineEventInfo<PainReliefAction> {

    public static final String TABLE_NAME = "migrainepainreliefaction";

    @DatabaseField(columnName = "event_info_id", foreign = true, foreignAutoRefresh = true)
    private PainReliefAction eventInfo;

    public MigrainePainReliefAction() {
    }

    public MigrainePainReliefAction(MigraineEvent migraineEvent, PainReliefAction eventInfo, ReliefScale scale,
            long selectionTime, long scaleModifiedTime) {
        super(migraineEvent, scale, selectionTime, scaleModifiedTime);
        this.eventInfo = eventInfo;
    }

    @Override
    public PainReliefAction getEventInfo() {
        return eventInfo;
    }

    @Override
    public void setEventInfo(PainReliefAction eventInfo) {
        this.eventInfo = eventInfo;
    }

    /**
     * The argument must actually be a MigrainePainReliefAction, because the scale and scale time
     * are read through the cast. Any other subclass throws ClassCastException at the cast, before
     * a relation is built.
     */
    public static PainReliefActionRelation getPainReliefActionRelationFromMigraineEventInfo(
            AbstractMigraineEventInfo<PainReliefAction> mi) {
        MigrainePainReliefAction migraineEventInfo = (MigrainePainReliefAction) mi;
        PainReliefActionRelation relation = new PainReliefActionRelation(mi.getEventInfo(), mi.getSelectionTime());
        relation.setScale(migraineEventInfo.getScale());
        relation.setScaleModifiedTime(migraineEventInfo.getScaleModifiedTime());
        return relation;
    }

}
