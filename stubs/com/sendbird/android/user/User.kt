// Stand-in for com.sendbird.android.user.User (Sendbird Chat SDK v4, not served here): id, nickname and profile url.
package com.sendbird.android.user

open class User(val userId: String, val nickname: String, val profileUrl: String = "")
