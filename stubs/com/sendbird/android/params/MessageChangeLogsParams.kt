// Stand-in for the Sendbird chat SDK's MessageChangeLogsParams (not served by any registry): which parts of changed messages to include.
package com.sendbird.android.params

class MessageChangeLogsParams {
    var includeMetaArray: Boolean = false
    var includeReactions: Boolean = false
}
