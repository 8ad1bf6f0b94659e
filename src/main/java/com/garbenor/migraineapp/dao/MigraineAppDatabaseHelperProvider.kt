/*
 * Hands out one shared database helper and replaces it only when it is missing or has been closed.
 */
package com.garbenor.migraineapp.dao

import android.content.Context

import com.garbenor.android.common.dao.DatabaseHelperProvider
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper

/**
 * Used to fetch the database helper for the specified context.
 */
class MigraineAppDatabaseHelperProvider : DatabaseHelperProvider {

    private var databaseHelper: DatabaseHelper? = null

    override fun getDatabaseHelper(context: Context): OrmLiteSqliteOpenHelper {
        synchronized(this) {
            // The context is used only when a new helper is built; while the cached helper stays
            // open, it is returned whatever context the caller passes.
            if (databaseHelper == null || !(databaseHelper?.isOpen() ?: false)) {
                databaseHelper = DatabaseHelper(context)
            }
            return databaseHelper!!
        }
    }
}
