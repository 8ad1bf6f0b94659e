/*
 * Base for non-daily stats, whose timestamp comes from the device clock at construction.
 */
package com.sendbird.android.auth.stat

internal sealed class DefaultStat(type: StatType) : BaseStat(type)
