package app.sqlite.ext

import android.database.SQLException

/**
 * Executes a SQL statement that does not return rows and closes the
 * prepared statement afterwards.
 *
 * @param sql The SQL statement to execute
 */
fun SqlConnection.execSQL(sql: String) {
    // use closes the statement even when execute throws.
    this.prepare(sql).use { stmt ->
        stmt.execute()
    }
}

/**
 * Returns Nothing, so callers can use it as an expression. Code 5 with message "busy" gives "Error
 * code: 5, message: busy".
 */
fun throwSQLiteException(code: Int, message: String?): Nothing {
    throw SQLException("Error code: $code" + if (message != null) ", message: $message" else "")
}
