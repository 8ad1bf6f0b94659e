// Stand-in for the Sendbird chat SDK's PushTokenType (not served by any registry): which push service a token belongs to.
package com.sendbird.android.push

enum class PushTokenType { GCM, APNS, APNS_VOIP, HMS }
