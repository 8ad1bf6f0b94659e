package com.garbenor.migraineapp.util

/** Where database backups are kept before they are uploaded. */
object S3Config {
    /** The folder under the app's files directory that holds local database backups. */
    const val dbBackupFolder = "db_backup"
}
