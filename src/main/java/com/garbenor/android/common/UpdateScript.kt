package com.garbenor.android.common

import com.j256.ormlite.support.ConnectionSource
import java.sql.SQLException

/**
 * One step of a database upgrade, for databases whose version lies in fromVersion..toVersion.
 */
interface UpdateScript {
    val fromVersion: Int
    val toVersion: Int

    @Throws(SQLException::class)
    fun update(connectionSource: ConnectionSource)
}
