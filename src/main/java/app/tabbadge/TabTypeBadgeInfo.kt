package app.tabbadge

import com.garbenor.migraineapp.view.adapter.TabType

/** The badge count shown on the tab of the given type. */
data class TabTypeBadgeInfo(
    val tabType: TabType,
    val count: Int = 0,
)
