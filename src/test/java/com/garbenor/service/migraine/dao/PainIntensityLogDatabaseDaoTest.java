/*
 * Checks PainIntensityLogDatabaseDao over a SQLite database that Robolectric provides.
 * openDatabase opens it through a bare SQLiteOpenHelper, wraps it in an ORMLite connection source,
 * creates the log table from the entity class and builds the DAO on that source. The test creates
 * logs through the DAO, marks one destroyed, and checks which rows the migraine query and the
 * not-destroyed query return, and in what order.
 */
package com.garbenor.service.migraine.dao;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import services.common.SyncState;
import services.migraine.healthlog.BaseLogEntity;
import services.migraine.healthlog.PainIntensityLogEntity;

/** Pain intensity logs of one migraine, read back from an ORMLite table on SQLite. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PainIntensityLogDatabaseDaoTest {

    private SQLiteOpenHelper helper;
    private AndroidConnectionSource source;
    private PainIntensityLogDatabaseDao dao;

    @Before
    public void openDatabase() throws Exception {
        // onCreate and onUpgrade do nothing because the one table is created by TableUtils below.
        helper = new SQLiteOpenHelper(RuntimeEnvironment.getApplication(), "logs.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        source = new AndroidConnectionSource(helper);
        TableUtils.createTable(source, PainIntensityLogEntity.class);
        dao = new PainIntensityLogDatabaseDao(source);
    }

    @After
    public void closeDatabase() {
        // Closes the connection source after each test.
        source.close();
    }

    /**
     * Creates a log through the DAO with all three dates set to start, app id "app" and state NEW,
     * and returns what create gives back.
     */
    private PainIntensityLogEntity log(String id, long start, int intensity, String migraineId) {
        PainIntensityLogEntity log = new PainIntensityLogEntity(id, new Date(start), new Date(start), 0, 0,
                intensity, null, migraineId, BaseLogEntity.MIGRAINE_RELATION_TYPE, new Date(start), null, null);
        log.setAppId("app");
        log.setSyncState(SyncState.NEW);
        return dao.create(log);
    }

    @Test
    public void logsOfAMigraineComeNewestFirstWithoutDestroyedOnesOrOtherMigraines() {
        // Migraine m1 gets a at 1000 and b at 3000; c belongs to m2; d at 4000 is the newest but
        // destroyed. The m1 query therefore returns b then a, and three logs (a, b, c) are not
        // destroyed.
        log("a", 1_000L, 3, "m1");
        log("b", 3_000L, 7, "m1");
        log("c", 2_000L, 5, "m2");
        PainIntensityLogEntity destroyed = log("d", 4_000L, 9, "m1");
        // The state change is stored only by the update that follows.
        destroyed.setSyncState(SyncState.DESTROYED);
        dao.update(destroyed);

        List<PainIntensityLogEntity> logs = dao.findAllLogsByMigraineId("m1");

        assertEquals(2, logs.size());
        assertEquals("b", logs.get(0).getClientId());
        assertEquals(7, logs.get(0).getIntensity());
        assertEquals("a", logs.get(1).getClientId());
        assertEquals(3, dao.findAllNotDestroyed().size());
    }
}
