package com.garbenor.migraineapp.util

import host.AppBackend
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The database backup a failed logout offers: the database moves to the backup folder, and stays when no copy can be made. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class DatabaseBackupTest {
    @get:Rule
    val session = AppBackend.Session()

    @Test
    fun backupMovesTheDatabaseButKeepsItWhenTheCopyFails() {
        AppBackend.signUpAndLogIn("backup-${System.nanoTime()}@example.org", "secret1")
        val app = RuntimeEnvironment.getApplication()
        val db = app.getDatabasePath("migraine.db")
        assertTrue(db.exists())

        // A file stands where the backup folder goes: no copy can be made.
        val folder = File(app.filesDir, S3Config.dbBackupFolder)
        folder.deleteRecursively()
        folder.writeText("")
        DatabaseBackup.backupSQLite(app)
        assertTrue(db.exists())

        folder.delete()
        DatabaseBackup.backupSQLite(app)
        assertFalse(db.exists())
        assertEquals(1, folder.listFiles()!!.count { it.name.endsWith(".bak") })
    }
}
