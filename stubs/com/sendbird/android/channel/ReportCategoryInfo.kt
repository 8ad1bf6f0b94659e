// Stand-in for the Sendbird chat SDK's ReportCategoryInfo (not served by any registry): a report category the application defines, by name, and whether it is a custom one.
package com.sendbird.android.channel

class ReportCategoryInfo(val name: String, val isCustom: Boolean = false)
