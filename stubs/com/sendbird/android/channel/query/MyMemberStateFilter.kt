// Stand-in for the Sendbird chat SDK's MyMemberStateFilter (not served by any registry): the current user's membership state in a channel.
package com.sendbird.android.channel.query

enum class MyMemberStateFilter { ALL, JOINED_ONLY, INVITED_ONLY, INVITED_BY_FRIEND, INVITED_BY_NON_FRIEND }
