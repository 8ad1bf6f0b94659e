/*
 * Registry contract for stats. It decides whether a stat is allowed in a manager state and whether
 * collection should run. It hands out pending stats up to a limit and reacts to failed sends and
 * state changes. It can also drop disallowed types, clear or flush.
 */
package com.sendbird.android.auth.stat.collector;

import com.sendbird.android.auth.stat.BaseStat;
import com.sendbird.android.auth.stat.StatCollectorManager;
import com.sendbird.android.auth.stat.StatConfig;
import com.sendbird.android.auth.stat.StatType;
import com.sendbird.android.exception.SendbirdException;

import java.util.List;
import java.util.Set;

public interface StatCollectorRegistry {
    boolean isAllowed(StatCollectorManager.State state, BaseStat baseStat);

    void clearDisallowedStats(Set<StatType> allowedStatTypes);

    List getPending(int limit);

    boolean shouldCollect(StatConfig statConfig, boolean force);

    void onSendFailed(List list, SendbirdException sendbirdException);

    void onStateChanged(StatCollectorManager.State state, StatConfig statConfig);

    void clear();

    void flush();
}
