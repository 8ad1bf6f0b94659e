/*
 * Sealed parent of stats such as NotificationStat, passing their StatType on to BaseStat.
 */
package com.sendbird.android.auth.stat

internal sealed class TimestampedStat(type: StatType) : BaseStat(type)
