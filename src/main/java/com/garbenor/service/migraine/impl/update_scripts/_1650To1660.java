package com.garbenor.service.migraine.impl.update_scripts;

import com.garbenor.android.common.UpdateScript;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import services.common.SyncState;
import services.migraine.DailyPainTrigger;

public class _1650To1660 implements UpdateScript {
    private static final String TAG = _1650To1660.class.getName();

    private static final String LOG_MESSAGE_UPGRADE = "onUpgrade From Version 1650 to 1660";

    @Override
    public int getFromVersion() {
        return 1650;
    }

    @Override
    public int getToVersion() {
        return 1659;
    }

    public int getResultingVersion() {
        return 1660;
    }

    /**
     * Returns the default time zone's DST savings in milliseconds, for example 3600000
     * for one hour of daylight saving, whether or not daylight saving is in effect at upgrade time.
     */
    int getDSTOffset() {
        return Calendar.getInstance().getTimeZone().getDSTSavings();
    }

    @Override
    public void update(ConnectionSource connectionSource) throws SQLException {
        int dstOffset = getDSTOffset();
        // In time zones without daylight saving the offset is 0 and no row changes.
        if (dstOffset != 0) {
            Dao<DailyPainTrigger, Long> dao = DaoManager.createDao(connectionSource, DailyPainTrigger.class);
            UpdateBuilder<DailyPainTrigger, Long> updateBuilder = dao.updateBuilder();
            updateBuilder.updateColumnValue("syncState", SyncState.UPDATED);
            updateBuilder.updateColumnValue("lastModifiedTime", new Date());
            // Adds the offset to day. For example, 82800000 + 3600000 = 86400000, which is a whole
            // day.
            updateBuilder.updateColumnExpression("day", "day" + "+" + dstOffset);

            // shift days that are not aligned to a whole day in milliseconds
            Where<DailyPainTrigger, Long> where = updateBuilder.where();
            where.ne("syncState", SyncState.DESTROYED);
            where.or();
            where.isNull("syncState");
            where.and();
            where.raw(String.format(Locale.US, "%s %% %d != 0", "day", 86400000L));

            // Shifted rows are marked UPDATED with the current time as lastModifiedTime.
            updateBuilder.update();
        }
    }


}
