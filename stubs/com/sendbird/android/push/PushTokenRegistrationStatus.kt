// Stand-in for the Sendbird chat SDK's PushTokenRegistrationStatus (not served by any registry): how a push token registration ended.
package com.sendbird.android.push

enum class PushTokenRegistrationStatus { SUCCESS, PENDING, ERROR }
