// Stand-in for the Sendbird chat SDK's AIAgentMessageTemplateListParams (not served by any registry): which AI agent message templates a page holds.
package com.sendbird.android.params

class AIAgentMessageTemplateListParams
