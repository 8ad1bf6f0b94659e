/*
 * Generic wrapper for a list of health logs, with sync and count metadata.
 */
package services.migraine.rest.client.response

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Jackson builds instances through this annotated constructor and binds each parameter by its
 * JsonProperty name.
 */
data class BaseLogsResponse<T> @JsonCreator constructor(
    @JsonProperty("healthLogs")
    val healthLogs: List<T>,
    @JsonProperty("syncTimestamp")
    val syncTimestamp: Long,
    @JsonProperty("totalCount")
    val totalCount: Int
)
