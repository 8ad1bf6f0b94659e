/*
 * Gives PainTrigger a concrete request-body type and an extension that copies any PainTrigger into
 * one.
 */
package services.migraine.rest.client.request

import services.migraine.PainTrigger

class PainTriggerRequestBody : PainTrigger<PainTriggerRequestBody>()

/**
 * A null receiver returns null; otherwise a new body is returned with the thirteen properties
 * listed below copied from the receiver, whatever its type argument.
 */
fun PainTrigger<*>?.toRequestBody(): PainTriggerRequestBody? {
    return if (this == null) {
        null
    } else {
        PainTriggerRequestBody().also {
            it.userId = userId
            it.clientId = clientId
            it.catchDate = catchDate
            it.catchStatus = catchStatus
            it.category = category
            it.iconUrl = iconUrl
            it.isNoneItem = isNoneItem
            it.isVisible = isVisible
            it.keyName = keyName
            it.lastModifiedTime = lastModifiedTime
            it.name = name
            it.serverId = serverId
            it.syncState = syncState
        }
    }
}
