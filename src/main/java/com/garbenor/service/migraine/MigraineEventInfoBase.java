/*
 * Base for detail rows that belong to one migraine event: each row has a database-generated id and
 * a migraine_event_id foreign key, which is refreshed into a full MigraineEvent on load.
 */
package com.garbenor.service.migraine;

import com.j256.ormlite.field.DatabaseField;

public abstract class MigraineEventInfoBase<T extends MigraineEventInfoBase<T>> {

  public static final String ID_COLUMN_NAME = "_id";
  public static final String MIGRAINE_EVENT_ID_COLUMN_NAME = "migraine_event_id";

  /**
   * Stays 0 until ORMLite assigns the generated key on insert.
   */
  @DatabaseField(columnName = ID_COLUMN_NAME, generatedId = true) private long id;
  @DatabaseField(columnName = MIGRAINE_EVENT_ID_COLUMN_NAME, foreign = true, foreignAutoRefresh = true) private MigraineEvent migraineEvent;

  public MigraineEventInfoBase(MigraineEvent migraineEvent) {
    this.migraineEvent = migraineEvent;
  }

  public long getId() {
    return id;
  }

  public void setId(long id) {
    this.id = id;
  }

  public MigraineEvent getMigraineEvent() {
    return migraineEvent;
  }

  public void setMigraineEvent(MigraineEvent migraineEvent) {
    this.migraineEvent = migraineEvent;
  }

}
