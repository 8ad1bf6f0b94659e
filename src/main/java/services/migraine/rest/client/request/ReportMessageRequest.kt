package services.migraine.rest.client.request

import y6.c_2

/**
 * Identifies the reporting user by Sendbird name and id plus a numeric Garbenor id, but the
 * offending user by Sendbird fields only.
 */
data class ReportMessageRequest(
    @c_2("reportingUserSendbirdName")
    val reportingUserSendbirdName: String,
    @c_2("reportingUserSendbirdId")
    val reportingUserSendbirdId: String,
    @c_2("reportingUserGarbenorId")
    val reportingUserGarbenorId: Long,
    @c_2("offendingUserSendbirdName")
    val offendingUserSendbirdName: String,
    @c_2("offendingUserSendbirdId")
    val offendingUserSendbirdId: String,
    @c_2("channelUrl")
    val channelUrl: String,
    @c_2("reportTimestamp")
    val reportTimestamp: Long,
    @c_2("messages")
    val messages: List<MessageRequest>,
)
