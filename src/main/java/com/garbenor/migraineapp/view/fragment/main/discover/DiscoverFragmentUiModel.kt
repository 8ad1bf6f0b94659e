/*
 * Holds badge info for the programs, insights and buddies tabs; each field defaults to a badge
 * built from its tab type alone.
 */
package com.garbenor.migraineapp.view.fragment.main.discover

import app.tabbadge.TabTypeBadgeInfo
import com.garbenor.migraineapp.view.adapter.TabType

data class DiscoverFragmentUiModel(
    val badgeInfoPrograms: TabTypeBadgeInfo = TabTypeBadgeInfo(TabType.PROGRAMS),
    val badgeInfoInsights: TabTypeBadgeInfo = TabTypeBadgeInfo(TabType.INSIGHTS),
    val badgeInfoChats: TabTypeBadgeInfo = TabTypeBadgeInfo(TabType.BUDDIES),
)
