/*
 * Common fields of a log entry sent to the REST client, plus fields linking it to a related
 * record.
 */
package services.migraine.rest.client.request

import java.util.Date
import services.common.SyncState

/**
 * Open for extension; every property is mutable and null by default.
 */
open class BaseLogRequest(
var relationServerId: Long? = null,
var relationClientId: String? = null,
var relationType: String? = null,
var syncState: SyncState? = null,

var clientId: String? = null,
var serverId: Long? = null,
var userId: Long? = null,
var startTime: Date? = null,
var timeZone: Int? = null,
var endTime: Date? = null,
var endTimeZone: Int? = null,
var lastModifiedTime: Date? = null,
var appId: String? = null,
var deviceId: String? = null,
var creationTime: Date? = null,
var startTimeUnsure: Boolean? = null,
var endTimeUnsure: Boolean? = null,
)
