/*
 * Schema migration that adds an integer endTimeZone column, default 0, to the MigraineEvent and B
 * tables and a hideProfile column to Patient. It then copies each migraine and sleep event's
 * timeZone into endTimeZone and passes both event classes to
 * UpdateScriptUtil.modifySyncableSyncState. The columns must be added before the two updates run,
 * because those updates write endTimeZone.
 */
package com.garbenor.service.migraine.impl.update_scripts;

import com.garbenor.android.common.UpdateScript;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import services.migraine.MigraineEvent;
import services.sleep.SleepEvent;

public class _800To1100 implements UpdateScript {

  /**
   * Together with getToVersion, this covers stored versions 800 through 1099, and
   * getResultingVersion reports 1100 as the version after the script runs.
   */
  @Override
  public int getFromVersion() {
    return 800;
  }

  @Override
  public int getToVersion() {
    return 1099;
  }
  
  public int getResultingVersion() {
    return 1100;
  }

  
  @Override
  public void update(ConnectionSource connectionSource) throws SQLException {
    Dao<MigraineEvent, ?> migraineEventDao = DaoManager.createDao(connectionSource, MigraineEvent.class);
    try {
      migraineEventDao.executeRaw("Alter Table MigraineEvent Add Column endTimeZone Integer Default 0");
    } catch (SQLException e) {
      // An existing column is accepted: the SQLite text "duplicate column name" is matched in the
      // cause's message, so rerunning after a partial run gets past this step, and any other error
      // is rethrown.
      if(!e.getCause().getMessage().contains("duplicate column name")){
        throw e;
      }
    }
      
    try {
      migraineEventDao.executeRaw("Alter Table B Add Column endTimeZone Integer Default 0");
    } catch (SQLException e) {
      if(!e.getCause().getMessage().contains("duplicate column name")){
        throw e;
      }
    }
    // Unlike the two columns above, this statement has no duplicate-column handling, so any
    // failure here, including an existing hideProfile column, ends the update.
    migraineEventDao.executeRaw("Alter Table Patient Add Column hideProfile SMALLINT Default 1");
    
    UpdateBuilder<MigraineEvent, ?> migraineUpdate = migraineEventDao.updateBuilder();
    // The builder has no where clause, so every row gets endTimeZone set to its own timeZone
    // value.
    migraineUpdate.updateColumnExpression("endTimeZone", "timeZone");
    migraineUpdate.update();
    
    // This update assumes the table behind SleepEvent already has an endTimeZone column.
    Dao<SleepEvent, ?> sleepEventDao = DaoManager.createDao(connectionSource, SleepEvent.class);
    UpdateBuilder<SleepEvent, ?> sleepUpdate = sleepEventDao.updateBuilder();
    sleepUpdate.updateColumnExpression("endTimeZone", "timeZone");
    sleepUpdate.update();
    
    UpdateScriptUtil.modifySyncableSyncState(connectionSource, MigraineEvent.class);
    UpdateScriptUtil.modifySyncableSyncState(connectionSource, SleepEvent.class);
  }

}
