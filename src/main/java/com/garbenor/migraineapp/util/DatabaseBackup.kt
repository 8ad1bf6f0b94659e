/*
 * Moves the app's SQLite database into a backup folder under the app's files directory, naming
 * each backup by user id, app version and current time. The folder path is fixed once, when the
 * object is first used; the file name is rebuilt for every backup.
 */
package com.garbenor.migraineapp.util

import android.content.Context
import analytics.Analytics
import com.garbenor.migraineapp.controller.MainApplication
import com.garbenor.service.migraine.MigraineServiceFactory
import java.io.File
import java.io.IOException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.apache.commons.io.FileUtils

object DatabaseBackup : CoroutineScope {

    /**
     * Set once in init, which needs the application context to exist when the object is first
     * touched, or the !! throws.
     */
    private val backupDirectory: String
    private val TAG: String = DatabaseBackup::class.java.name

    init {
        val filePath = MainApplication.getAppContext()!!.filesDir.absolutePath
        backupDirectory = "$filePath/" + S3Config.dbBackupFolder
    }

    /**
     * Recomputed on every read, so each backup gets a fresh timestamp; user 7, version 3 and time
     * 1234 give <backupDirectory>/7_v3_1234.bak.
     */
    private val buildBackupFilePath: String
        get() = "$backupDirectory/${MigraineServiceFactory.migraineService.userId}_v${MainApplication.getAppVersion()}_${System.currentTimeMillis()}.bak"

    /**
     * Moves the database file to the backup folder; if the move fails, copies it
     * there instead and then deletes the database; a failed copy keeps it.
     */
    @JvmStatic
    fun backupSQLite(context: Context) {
        val from = MainApplication.getAppContext()!!.getDatabasePath("migraine.db")
        val to = File(buildBackupFilePath)
        // renameTo signals failure by returning false rather than throwing, for example when the
        // backup folder does not exist yet; a successful rename sends no analytics event.
        if (!from.renameTo(to)) {
            try {
                // FileUtils copy methods create missing parent folders, so this path can succeed
                // where the rename could not.
                if (from.isDirectory) {
                    FileUtils.copyDirectory(from, to)
                } else {
                    FileUtils.copyFile(from, to)
                }
                Analytics.sendEventToAnalytics(
                    MainApplication.getAppContext()!!,
                    "db-backup-to-s3-success"
                )
                // Only once the copy exists is the database deleted.
                MainApplication.getAppContext()!!.deleteDatabase("migraine.db")
                Analytics.sendEventToAnalytics(
                    MainApplication.getAppContext()!!,
                    "db-deleted-post-s3-backup"
                )
            } catch (e: IOException) {
                // Only IOException is caught here; any other exception reaches the caller.
                MainApplication.logError(TAG, e)
                Analytics.sendEventToAnalytics(
                    MainApplication.getAppContext()!!,
                    "db-backup-to-s3-failed"
                )
            }
        }
    }

    /**
     * Coroutines launched in this scope run on the main thread.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main
}
