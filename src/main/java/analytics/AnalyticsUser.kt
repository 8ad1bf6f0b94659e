package analytics

import java.util.Date

/** The user as the analytics trackers are told of them. */
data class AnalyticsUser(
    val serverId: Long,
    val clientId: String?,
    val firstName: String?,
    val lastName: String?,
    val female: Boolean?,
    val birthDate: Date?,
    val email: String?,
    val phone: String?,
    val signupDate: Date?,
    val researchOptOut: Boolean,
    val gdprConsent: Boolean,
    val marketingOptOut: Boolean,
    val emailVerified: Boolean,
    val hideProfile: Boolean,
    val objective: String?,
    val intenseMigrainePainThreshold: Int,
    val hasMenstruation: Boolean?,
    val chronicity: String?,
    val profileImageUrl: String?
)
