// Stand-in for the Sendbird chat SDK's PollUpdateParams (not served by any registry): the new title of a poll.
package com.sendbird.android.params

class PollUpdateParams {
    var title: String? = null
}
