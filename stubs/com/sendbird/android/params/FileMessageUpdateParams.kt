// Stand-in for the Sendbird chat SDK's FileMessageUpdateParams (not served by any registry): new data and custom type of a file message.
package com.sendbird.android.params

class FileMessageUpdateParams {
    var data: String? = null
    var customType: String? = null
}
