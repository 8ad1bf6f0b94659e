package models

/**
 * One Oura connection scope (by its name) and whether the user granted it, as the backend reports
 * them in the connection status.
 */
data class ConnectionScopes(
    val scope: String,
    private val granted: Boolean
) {
    fun isGranted(): Boolean = granted
}
