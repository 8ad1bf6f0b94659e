/*
 * Answers messages that ask for sensor readings near a timestamp: for each requested sensor type
 * it looks up the closest stored reading through the database helper and replies to the sender
 * with a map of the readings it found. The helper is taken on the first query and held until
 * release() gives it back, so release() must be called once the handler is no longer used.
 */
package com.garbenor.service.sleep

import android.content.Context
import android.os.Bundle
import android.os.DeadObjectException
import android.os.Handler
import android.os.Message
import android.os.RemoteException
import com.garbenor.android.common.Messages
import com.j256.ormlite.android.apptools.OpenHelperManager
import com.j256.ormlite.dao.Dao
import java.sql.SQLException
import java.util.EnumMap
import sensors.db.SensorDatabaseHelper
import services.sensorstracking.SensorData
import services.sensorstracking.SensorType

class SensorDataHandler(private val context: Context) : Handler() {

    // Taken on the first query and kept until release(), so the helper is counted only once.
    private var helper: SensorDatabaseHelper? = null

    // Finds the reading of the given sensor closest to the timestamp, within the configured margin.
    private fun querySensorData(timestamp: Long, type: SensorType): SensorData? = try {
        // The first call takes the helper and caches it, and later calls reuse it.
        val helper = this.helper
            ?: OpenHelperManager.getHelper(context, SensorDatabaseHelper::class.java).also { this.helper = it }
        @Suppress("UNCHECKED_CAST")
        val queryBuilder = helper.getDao<Dao<SensorData, *>, SensorData>(
            type.sensorDataClass as Class<SensorData>
        ).queryBuilder()
        // The same distance expression is both the filter and the sort key, so the first row is
        // the nearest reading; for timestamp 1000, a row at 990 gives 10.
        val maxTimeDifference = "abs(`ad`-$timestamp)"
        queryBuilder.where()
            .eq("ab", type).and()
            .raw(maxTimeDifference + "<" + Messages.getString("MigraineService.maxLocationSearchTimeMargin"))
        queryBuilder.orderByRaw(maxTimeDifference)
        queryBuilder.queryForFirst()
    } catch (e: SQLException) {
        // A database error becomes unchecked and propagates out of handleMessage.
        throw RuntimeException(e)
    }

    /** Releases the helper the queries took; the service calls this when it is destroyed. */
    fun release() {
        // This guard makes releaseHelper run only when a helper was actually taken, which matches
        // the single getHelper call.
        if (helper != null) {
            helper = null
            OpenHelperManager.releaseHelper()
        }
    }

    override fun handleMessage(message: Message) {
        val data = message.data

        @Suppress("UNCHECKED_CAST")
        val requiredSensors = data.getSerializable("required_sensors") as? Set<SensorType> ?: return
        // A missing timestamp reads as 0.
        val timestamp = data.getLong("timestamp")
        val sensorDataMap = EnumMap<SensorType, SensorData>(SensorType::class.java)

        for (sensor in requiredSensors) {
            // A sensor with no reading inside the margin is left out of the map rather than mapped
            // to null.
            querySensorData(timestamp, sensor)?.let {
                sensorDataMap[sensor] = it
            }
        }

        val result = Bundle()
        result.putSerializable("sensor_data", sensorDataMap)
        val replyMsg = Message.obtain(null, 0)
        replyMsg.data = result
        try {
            // DeadObjectException means the sender is gone, so the reply is dropped.
            message.replyTo.send(replyMsg)
        } catch (e: DeadObjectException) {
            // ignore
        } catch (e: RemoteException) {
            throw RuntimeException(e)
        }
    }

    companion object
}
