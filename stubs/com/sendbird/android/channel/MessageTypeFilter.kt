// Stand-in for the Sendbird chat SDK's MessageTypeFilter (not served by any registry): which kinds of message a list holds.
package com.sendbird.android.channel

enum class MessageTypeFilter { ALL, USER, FILE, ADMIN }
