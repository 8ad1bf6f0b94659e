/*
 * Holds one badge descriptor per listing tab (calendar, migraines and sleeps), each defaulting to
 * a new descriptor for its own tab type.
 */
package com.garbenor.migraineapp.view.fragment.main.listing

import app.tabbadge.TabTypeBadgeInfo
import com.garbenor.migraineapp.view.adapter.TabType

data class ListingFragmentUiModel (
 val badgeInfoCalendar : TabTypeBadgeInfo = TabTypeBadgeInfo(tabType = TabType.CALENDAR),
 val badgeInfoMigraines: TabTypeBadgeInfo = TabTypeBadgeInfo(tabType = TabType.MIGRAINES),
 val badgeInfoSleeps: TabTypeBadgeInfo = TabTypeBadgeInfo(tabType = TabType.SLEEPS)
)
