/*
 * ORMLite-backed DAO for DoctorEvent rows that points the inherited earlier-than queries of
 * SyncableDaoImpl at one column.
 */
package app.doctor;

import com.garbenor.android.common.dao.SyncableDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

import services.medication.DoctorEvent;

public class DoctorEventDaoImpl extends SyncableDaoImpl
        implements DoctorEventDao {

    public DoctorEventDaoImpl(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, DoctorEvent.class);
    }

    /**
     * Both the count and the find variants compare the date against the endTime column rather than
     * any start column.
     */
    @Override
    public long countAllEarlierThen(Date date) {
        return countAllEarlierThen(date, "endTime");
    }

    @Override
    public List findAllEarlierThen(Date date) {
        return findAllEarlierThen(date, "endTime");
    }
}
