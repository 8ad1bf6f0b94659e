/*
 * Doctor-event DAO type that adds nothing to SyncableDao.
 */
package app.doctor;

import com.garbenor.android.common.dao.SyncableDao;

public interface DoctorEventDao extends SyncableDao {
}
