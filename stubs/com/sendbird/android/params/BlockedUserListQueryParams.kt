// Stand-in for the Sendbird chat SDK's BlockedUserListQueryParams (not served by any registry): page size and user ids of a blocked-user query.
package com.sendbird.android.params

class BlockedUserListQueryParams {
    var limit: Int = 20
    var userIdsFilter: List<String>? = null
}
