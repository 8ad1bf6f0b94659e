// Stand-in for the Sendbird chat SDK's UserUpdateParams (not served by any registry): the current user's new nickname and profile image url.
package com.sendbird.android.params

class UserUpdateParams {
    var nickname: String? = null
    var profileImageUrl: String? = null
}
