/*
 * Moves the app's SQLite database into a timestamped backup file under the app's files directory,
 * then uploads every file waiting there to an S3 bucket and removes each uploaded copy.
 * backupSQLite does the move on the caller's thread and then calls backupDatabaseFile. That method
 * runs in this object's main-dispatcher scope, shows a progress dialog and hands the network and
 * file work to doInBackground on the IO dispatcher. The backup directory is shared state: files
 * left there by an earlier failed upload are sent along with the new one.
 */
package com.garbenor.migraineapp.util

import android.content.Context
import android.util.Log
import com.amazonaws.regions.Region
import com.amazonaws.services.s3.AmazonS3Client
import com.garbenor.migraineapp.controller.MainApplication
import com.garbenor.migraineapp.tracking.AnalyticsTracker
import com.garbenor.migraineapp.view.util.ProgressDialog
import com.garbenor.service.migraine.MigraineServiceFactory
import resources.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.apache.commons.io.FileUtils
import java.io.File
import java.io.IOException
import kotlin.coroutines.CoroutineContext

object BackupUtil : CoroutineScope {

    private val logTag: String = BackupUtil::class.java.name

    /**
     * Resolved once, when the object is first used, so the application context must already exist
     * by then.
     */
    private val backupDirectory: String =
        MainApplication.appContext()!!.filesDir.absolutePath + "/" + S3Config.folder

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main

    interface OnCompleteListener {
        fun onComplete()
    }

    /**
     * Builds a path such as <dir>/<userId>_v<appVersion>_<millis>.bak; the millisecond timestamp
     * keeps repeated backups of the same user and version apart.
     */
    private fun backupFileName(): String {
        val migraineService = MigraineServiceFactory.migraineService
        return BackupUtil.backupDirectory + "/" + migraineService.getUserId() +
                "_v" + MainApplication.appVersion() + "_" + System.currentTimeMillis() + ".bak"
    }

    @JvmStatic
    fun backupSQLite(context: Context) {
        val db = MainApplication.appContext()!!.getDatabasePath("migraine.db")
        val destFile = File(BackupUtil.backupFileName())
        // A rename moves the database in one step. When it fails, it is copied instead, and the
        // finally block deletes the database only if the copy succeeded.
        if (!db.renameTo(destFile)) {
            var copied = false
            try {
                if (db.isDirectory()) {
                    FileUtils.copyDirectory(db, destFile)
                } else {
                    FileUtils.copyFile(db, destFile)
                }
                copied = true
                AnalyticsTracker.sendEventToAnalytics(MainApplication.appContext()!!, "db-backup-to-s3-success")
            } catch (e: IOException) {
                MainApplication.logWarning(logTag, e)
                AnalyticsTracker.sendEventToAnalytics(MainApplication.appContext()!!, "db-backup-to-s3-failed")
            } finally {
                if (copied) {
                    MainApplication.appContext()!!.deleteDatabase("migraine.db")
                    AnalyticsTracker.sendEventToAnalytics(
                        MainApplication.appContext()!!,
                        "db-deleted-post-s3-backup"
                    )
                }
            }
        }
        // The upload starts even when both rename and copy failed, so older backups still in the
        // directory are sent; the listener given here does nothing.
        backupDatabaseFile(context, object :
            OnCompleteListener {
            override fun onComplete() {
            }
        })
    }

    private fun backupDatabaseFile(context: Context, onBackupComplete: OnCompleteListener) {
        // Runs on Dispatchers.Main, so the dialog is created and dismissed on the UI thread while
        // doInBackground suspends.
        launch {
            val progressDialog =
                ProgressDialog(context, context.getString(R.string.backupInProgress), false, false)
            progressDialog.show()
            try {
                doInBackground()
            } catch (e: Exception) {
                Log.w(logTag, e)
            } finally {
                onBackupComplete.onComplete()
                progressDialog.dismiss()
            }
        }
    }

    // Uploads every file of the backup directory to S3, deleting each one once sent
    private suspend fun doInBackground() {
        withContext(Dispatchers.IO) {
            val directory = File(BackupUtil.backupDirectory)
            val s3Client = AmazonS3Client(AwsCredentials.provider.get(), Region.getRegion(S3Config.region))

            if (directory.exists() && directory.isDirectory) {
                // Each file is deleted only after its putObject call returns; if one upload
                // throws, the loop stops and that file and the rest stay for the next backup.
                for (zip in directory.listFiles()) {
                    s3Client.putObject(S3Config.bucket, S3Config.folder + "/" + zip.name, zip)
                    zip.delete()
                }
            }
        }
    }
}
