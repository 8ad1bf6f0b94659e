// Stand-in for the Sendbird chat SDK's MessageTemplateListParams (not served by any registry): how many message templates a page holds.
package com.sendbird.android.params

class MessageTemplateListParams {
    var limit: Int = 20
}
