/*
 * Adapts a DoctorEventDao as a ReadOnlySyncableDao by passing the given DAO to the superclass
 * constructor.
 */
package app.doctor;

import com.garbenor.android.common.dao.ReadOnlySyncableDao;

public class CachedDoctorEventDao extends ReadOnlySyncableDao
        implements DoctorEventDao {

    public CachedDoctorEventDao(DoctorEventDao doctorEventDao) {
        super(doctorEventDao);
    }
}
