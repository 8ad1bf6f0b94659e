/*
 * Gives SleepHabit rows the SyncableDaoImpl base plus a findAllNotDestroyed that skips DESTROYED
 * rows. It uses one statement prepared in init and reused on every call, and SQLExceptions are
 * rethrown as RuntimeException.
 */
package app.sleep

import com.garbenor.android.common.dao.SyncableDao
import com.garbenor.android.common.dao.SyncableDaoImpl
import com.j256.ormlite.stmt.PreparedQuery
import com.j256.ormlite.stmt.QueryBuilder
import com.j256.ormlite.support.ConnectionSource
import services.common.SyncState
import services.sleep.SleepHabit
import java.sql.SQLException

class SleepHabitOrmDao(connectionSource: ConnectionSource?) : SyncableDaoImpl<SleepHabit>(connectionSource, SleepHabit::class.java), SyncableDao<SleepHabit> {

    /**
     * Selects rows with a null or non-DESTROYED syncState, highest _id first. The isNull branch
     * keeps null-state rows that a bare <> comparison would drop.
     */
    private val notDestroyedQuery: PreparedQuery<SleepHabit>

    init {
        val queryBuilder: QueryBuilder<SleepHabit, String> = dao.queryBuilder()
        queryBuilder.where().isNull("syncState").or().ne("syncState", SyncState.DESTROYED)
        queryBuilder.orderBy("_id", false)

        notDestroyedQuery = queryBuilder.prepare()
    }

    override fun findAllNotDestroyed(): MutableList<SleepHabit> {
        try {
            return dao.query(notDestroyedQuery) as MutableList<SleepHabit>
        } catch (e: SQLException) {
            throw RuntimeException(e)
        }
    }

}
