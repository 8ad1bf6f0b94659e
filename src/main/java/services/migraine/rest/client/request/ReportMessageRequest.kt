package services.migraine.rest.client.request

import com.google.gson.annotations.SerializedName

/**
 * Identifies the reporting user by Sendbird name and id plus a numeric Garbenor id, but the
 * offending user by Sendbird fields only.
 */
data class ReportMessageRequest(
    @SerializedName("reportingUserSendbirdName")
    val reportingUserSendbirdName: String,
    @SerializedName("reportingUserSendbirdId")
    val reportingUserSendbirdId: String,
    @SerializedName("reportingUserGarbenorId")
    val reportingUserGarbenorId: Long,
    @SerializedName("offendingUserSendbirdName")
    val offendingUserSendbirdName: String,
    @SerializedName("offendingUserSendbirdId")
    val offendingUserSendbirdId: String,
    @SerializedName("channelUrl")
    val channelUrl: String,
    @SerializedName("reportTimestamp")
    val reportTimestamp: Long,
    @SerializedName("messages")
    val messages: List<MessageRequest>,
)
