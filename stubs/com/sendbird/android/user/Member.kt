// Stand-in for com.sendbird.android.user.Member (Sendbird Chat SDK v4, not served here): a channel member is a User.
package com.sendbird.android.user

open class Member(userId: String, nickname: String, profileUrl: String = "") : User(userId, nickname, profileUrl) {
    var isBlockedByMe: Boolean = false
        internal set
    var memberState: MemberState = MemberState.JOINED
        internal set
}

enum class MemberState { NONE, JOINED, INVITED }
