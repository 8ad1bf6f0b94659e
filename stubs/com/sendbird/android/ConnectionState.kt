// Stand-in for com.sendbird.android.ConnectionState (Sendbird Chat SDK v4, not served here).
package com.sendbird.android

enum class ConnectionState { CONNECTING, OPEN, CLOSED }
