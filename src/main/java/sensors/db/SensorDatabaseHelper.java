/*
 * ORMLite SQLite helper for the sensors database. On a fresh install it creates one table for each
 * distinct sensor data class named by SensorType. On an older schema it runs the upgrade steps
 * keyed on the old version. Both paths wrap any failure in a RuntimeException.
 */
package sensors.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.DatabaseTableConfigUtil;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.j256.ormlite.table.TableUtils;

import java.util.HashSet;
import java.util.Set;

import services.sensorstracking.AggregatedBatterySensorData;
import services.sensorstracking.LocationSensorData;
import services.sensorstracking.SensorType;

public class SensorDatabaseHelper extends OrmLiteSqliteOpenHelper {
    /**
     * If this is raised, add a matching step to onUpgrade, which only acts on the versions it
     * tests for.
     */
    private static final int DATABASE_VERSION = 6;
    public static final String DATABASE_NAME = "sensors.db";

    public SensorDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public SensorDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            Set<Class<?>> processedClasses = new HashSet<Class<?>>();
            for (SensorType sensorType : SensorType.values()) {
                Class<?> sensorDataClass = sensorType.sensorDataClass;
                // Several SensorType values may share one data class; add returns false for a
                // repeat, so each table is created once.
                if (processedClasses.add(sensorDataClass)) {
                    TableUtils.createTable(connectionSource, sensorDataClass);
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // The steps are not exclusive: each test runs on its own. A database at version 2
            // therefore runs the below-3, below-5 and below-6 steps in that order. Only version 1
            // gets the aggregated battery table created here.
            if (oldVersion == 1) {
                TableUtils.createTable(connectionSource, AggregatedBatterySensorData.class);
            }
            if (oldVersion < 3) {
                Dao<LocationSensorData, Long> locationSensorDataDao = DaoManager.createDao(connectionSource, LocationSensorData.class);
                // Adds column g to table k; the below-5 step writes to it.
                locationSensorDataDao.executeRaw("Alter Table k Add Column g BLOB");
            }
            if (oldVersion < 5) {
                Dao<LocationSensorData, Long> locationSensorDataDao = DaoManager.createDao(connectionSource, LocationSensorData.class);
                // Clears every stored value of column g.
                locationSensorDataDao.executeRaw("UPDATE k SET g = NULL");
            }
            if(oldVersion < 6){
                Dao<LocationSensorData, Long> locationSensorDataDao = DaoManager.createDao(connectionSource, LocationSensorData.class);
                // Rebuilds k in four steps: rename it, create k again from LocationSensorData's
                // current field config, copy the rows back, and drop k_temp. The rename must come
                // first so the new table can take the name k.
                locationSensorDataDao.executeRaw("ALTER TABLE k RENAME TO k_temp");
                DatabaseTableConfig<LocationSensorData> config = DatabaseTableConfigUtil.fromClass(connectionSource, LocationSensorData.class);
                TableUtils.createTable(connectionSource, config);
                // Only these eleven columns are copied, so any other column of k_temp, such as g,
                // is not carried over and is dropped with it.
                locationSensorDataDao.executeRaw("INSERT INTO k(aa, ab, ac, ad, ae, a, b, c, d, e, f) SELECT aa, ab, ac, ad, ae, a, b, c, d, e, f FROM k_temp");
                locationSensorDataDao.executeRaw("DROP TABLE k_temp");
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

}
