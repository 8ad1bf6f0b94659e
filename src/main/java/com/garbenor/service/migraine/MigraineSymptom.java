/*
 * ORMLite entity for the migrainesymptom table that links a MigraineEvent to a Symptom, with an
 * optional rank and the time that rank was last changed. The event and time go to the superclass.
 * The Symptom is stored as the foreign key column event_info_id and, because foreignAutoRefresh is
 * on, is loaded in full whenever a row is read.
 */
package com.garbenor.service.migraine;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import services.migraine.MigraineEvent;
import services.migraine.Symptom;

/**
 * This class represents symptoms associated during migraine event.
 *
 */
@DatabaseTable(tableName = MigraineSymptom.TABLE_NAME)
public class MigraineSymptom extends AbstractMigraineEventInfo<Symptom> {
    public static final String TABLE_NAME = "migrainesymptom";
    public static final String RANK_COLUMN_NAME = "rank";
    public static final String RANK_MODIFIED_TIME = "rankModifiedTime";

    @DatabaseField(columnName = "event_info_id", foreign = true,
            foreignAutoRefresh = true)
    private Symptom eventInfo;

    @DatabaseField(columnName = RANK_COLUMN_NAME)
    private Integer rank;
    @DatabaseField(columnName = RANK_MODIFIED_TIME)
    private long rankModifiedTime;

    /**
     * ORMLite needs a no-argument constructor to build the rows it reads, and it fills the fields
     * afterwards.
     */
    public MigraineSymptom() {
        super(null, 0L);
    }

    public MigraineSymptom(MigraineEvent event, Symptom info, long time, Integer rank,
            long rankModTime) {
        super(event, time);
        this.eventInfo = info;
        this.rank = rank;
        this.rankModifiedTime = rankModTime;
    }

    @Override
    public Symptom getEventInfo() {
        return eventInfo;
    }

    @Override
    public void setEventInfo(Symptom eventInfo) {
        this.eventInfo = eventInfo;
    }

    public Integer getRank() {
        return rank;
    }

    public long getRankModifiedTime() {
        return rankModifiedTime;
    }

    /**
     * Leaves rankModifiedTime unchanged; only the full constructor sets that field.
     */
    public void setRank(Integer rank) {
        this.rank = rank;
    }
}
