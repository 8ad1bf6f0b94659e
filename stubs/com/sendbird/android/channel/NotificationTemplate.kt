// Stand-in for the Sendbird chat SDK's NotificationTemplate (not served by any registry): a notification template by key, as JSON.
package com.sendbird.android.channel

class NotificationTemplate(val key: String, val json: String)
