// Stand-in for the Sendbird chat SDK's NotificationTemplateListParams (not served by any registry): how many notification templates a page holds.
package com.sendbird.android.params

class NotificationTemplateListParams {
    var limit: Int = 20
}
