// Stand-in for the Sendbird chat SDK's GroupChannelCreateParams (not served by any registry): members, name, cover, data and type of a group channel to create.
package com.sendbird.android.params

class GroupChannelCreateParams {
    var userIds: List<String> = emptyList()
    var isDistinct: Boolean? = null
    var name: String? = null
    var coverUrl: String? = null
    var data: String? = null
    var customType: String? = null
}
