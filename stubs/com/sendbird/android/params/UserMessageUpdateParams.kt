// Stand-in for the Sendbird chat SDK's UserMessageUpdateParams (not served by any registry): new text, data and custom type of a user message.
package com.sendbird.android.params

class UserMessageUpdateParams(var message: String? = null) {
    var data: String? = null
    var customType: String? = null
}
