// Stand-in for the Sendbird chat SDK's SendingStatus (not served by any registry): where a message is in its send.
package com.sendbird.android.message

enum class SendingStatus { NONE, PENDING, FAILED, SUCCEEDED, CANCELED, SCHEDULED }
