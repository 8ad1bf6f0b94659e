// Stand-in for the Sendbird chat SDK's ReportCategory (not served by any registry): why a channel, message or user is reported.
package com.sendbird.android.channel

enum class ReportCategory { SUSPICIOUS, HARASSING, SPAM, INAPPROPRIATE }
