/*
 * Log request for a relief action and its efficacy scale; both start as null.
 */
package services.migraine.rest.client.request

import services.migraine.PainReliefAction

data class ReliefLogRequest(
    var reliefAction: PainReliefAction? = null,
    var efficacyScale: String? = null
) : BaseLogRequest()
