// Stand-in for the Sendbird chat SDK's UserMessageCreateParams (not served by any registry): text, data and custom type of a user message to send.
package com.sendbird.android.params

class UserMessageCreateParams(var message: String = "") {
    var data: String? = null
    var customType: String? = null
}
