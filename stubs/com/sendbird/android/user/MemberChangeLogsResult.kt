// Stand-in for the Sendbird chat SDK's page of member change logs (not served by any registry): members changed or removed since a point, and the token of the next page.
package com.sendbird.android.user

class MemberChangeLogsResult(val updatedMembers: List<Member>, val deletedMemberIds: List<String>, val hasMore: Boolean, val token: String?)
