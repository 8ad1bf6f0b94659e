/*
 * Routes SDK stats to three collectors (daily, default, notification) and uploads their flushed
 * batches through the API client, gated by a state driven by incoming commands. Connect sets
 * PENDING, login info picks ENABLED, COLLECT_ONLY or DISABLED, and logout sets DISABLED; each real
 * change is pushed to every collector. Loading cached stats, appends, state notifications and
 * allowed-type filtering all run on one single-thread executor, so they happen in submission
 * order. Collectors call back into onStatFlushed, which sends the request and counts consecutive
 * failures in retryCount.
 */
package com.sendbird.android.internal.stats

import android.content.Context
import com.sendbird.android.SendbirdChat
import com.sendbird.android.exception.SendbirdException
import com.sendbird.android.internal.eventdispatcher.CommandHandler
import com.sendbird.android.internal.main.SendbirdContext
import com.sendbird.android.internal.network.commands.ws.WsCommands
import com.sendbird.android.internal.stats.collector.DailyStatRepository
import com.sendbird.android.internal.stats.collector.DefaultStatRepository
import com.sendbird.android.internal.stats.collector.NotificationStatRepository
import com.sendbird.android.internal.stats.collector.StatCollector
import com.sendbird.android.internal.stats.collector.StatCollectorImpl
import com.sendbird.android.internal.utils.ExecutorProvider
import com.sendbird.android.internal.utils.FutureUtils
import com.sendbird.android.internal.utils.Response
import com.sendbird.android.internal.utils.SDK_STATS_ATTRIBUTE_TABLE
import com.sendbird.android.internal.utils.isSDKStatsAllowed
import com.sendbird.android.internal.utils.submitIfEnabled
import command.Command
import login.LoginInfo
import logging.DisplayTextListener
import requests.DefaultStatsRequest
import requests.NotificationStatsRequest
import session.AuthCommand
import session.ConnectCommand
import session.LoginCommand
import session.LogoutCommand
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

internal class StatCollectorManager(
    private val context: SendbirdContext,
    private val allowedStatTypes: MutableSet<StatType> = SDK_STATS_ATTRIBUTE_TABLE.values.flatten().toMutableSet()
) : CommandHandler {
    private val appContext: Context get() = context.appContext
    private val executor = ExecutorProvider.singleThreadExecutor("st-bw")
    /**
     * Supplies the appId placed in every upload request.
     */
    private val statPrefs by lazy { StatPrefs(appContext) }

    enum class State {
        PENDING,
        ENABLED,
        DISABLED,
        COLLECT_ONLY // don't send any stat to server
    }

    /**
     * Every collector uses onStatFlushed as its upload callback; only DAILY passes true as the
     * fourth argument.
     */
    private val collectors = mapOf(
        StatConfigType.DAILY to StatCollectorImpl(StatConfigType.DAILY, DailyStatRepository(appContext), ::onStatFlushed, true),
        StatConfigType.DEFAULT to StatCollectorImpl(StatConfigType.DEFAULT, DefaultStatRepository(appContext), ::onStatFlushed),
        StatConfigType.NOTIFICATION to StatCollectorImpl(StatConfigType.NOTIFICATION, NotificationStatRepository(appContext), ::onStatFlushed)
    )

    /**
     * DAILY uses an interval of 86400 seconds (one day); the others keep StatConfig defaults.
     */
    private val configs = mapOf(
        StatConfigType.DEFAULT to StatConfig(),
        StatConfigType.DAILY to StatConfig(interval = TimeUnit.DAYS.toSeconds(1)),
        StatConfigType.NOTIFICATION to StatConfig()
    )

    private fun getStatConfig(type: StatConfigType): StatConfig {
        // All three enum values have entries, so the fallback is not reached for them; a fallback
        // instance is not stored, so changes to it would not persist.
        return configs[type] ?: StatConfig()
    }

    /**
     * Receives every appended stat before any filtering.
     */
    private var flushHandler: ((BaseStat) -> Unit)? = null
    /**
     * When set and returning non-null, its result replaces the network upload as the response.
     */
    private var statObserver: ((List<BaseStat>) -> Response?)? = null

    internal var retryCount = AtomicInteger(0)

    /**
     * The setter is synchronized and notifies collectors only on an actual change; assigning the
     * current value does nothing.
     */
    internal var state: State = State.PENDING
        @Synchronized set(value) {
            val isChanged = field != value
            field = value

            if (isChanged) {
                notifyStateChanged(value)
            }
        }

    init {
        executor.submitIfEnabled {
            // Queued first, so persisted stats are restored before any later append task runs.
            collectors.values.forEach { it.repository.loadCachedStats() }
        }
    }

    private fun notifyStateChanged(state: State) {
        executor.submitIfEnabled {
            collectors.forEach { (type, collector) ->
                collector.onStatStatusChanged(state, getStatConfig(type))
            }
        }
    }

    private fun sendStatsIfPossible(statConfig: StatConfig, collector: StatCollector, checkLimit: Boolean = true, delayMs: Long? = null) {
        DisplayTextListener.d(">> sendStatsIfPossible() state: $state, statConfig: $statConfig, delayMs: $delayMs")
        if (state != State.ENABLED) {
            return
        }

        // Passes a copy of the allowed set, so the collector is unaffected by later rebuilds.
        collector.sendStats(statConfig, allowedStatTypes.toSet(), checkLimit, delayMs)
    }

    @Synchronized
    fun onStatFlushed(stats: List<BaseStat>): Response {
        DisplayTextListener.d(">> onStatFlushed() stats: ${stats.size}, retryCount: $retryCount")
        if (state != State.ENABLED) {
            return Response.Error(SendbirdException("The upload request failed due to the state is not enabled", 800220))
        }

        // With retryCount starting at 0 and rising on each failure, 21 consecutive failed uploads
        // bring it to 21, and the next flush switches to COLLECT_ONLY without sending.
        if (retryCount.get() > 20) { // retry count is out of range
            state = State.COLLECT_ONLY
            return Response.Error(SendbirdException("The upload request failed due to the retry count being exceeded.", 800270))
        }

        // Assumes a non-empty batch of one config type: first() throws on an empty list, and only
        // the first stat picks the request kind.
        val statConfigType = stats.first().type.statConfigType
        val appId = statPrefs.appId
        val request = if (statConfigType == StatConfigType.NOTIFICATION) {
            NotificationStatsRequest(appId, stats.map { it.toJson() })
        } else {
            DefaultStatsRequest(appId, stats.map { it.toJson() })
        }

        // get() blocks the flushing thread until the API responds.
        val response = statObserver?.invoke(stats)
            ?: SendbirdChat.chatMain.apiClient.send(request).get()

        if (response is Response.Error) {
            // Error 403200 also stops sending until new login info resets the state; any other
            // error only adds to the retry count.
            if (response.exception.code == 403200) {
                state = State.COLLECT_ONLY
            }
            retryCount.incrementAndGet()
        } else {
            retryCount.set(0)
        }

        return response
    }

    @Synchronized
    internal fun setConfiguration(
        statConfigType: StatConfigType,
        statConfig: StatConfig,
        filter: ((BaseStat) -> Unit)? = null,
        onSent: ((BaseStat) -> Unit)? = null
    ) {
        collectors[statConfigType]?.setFilter(filter)
        collectors[statConfigType]?.setOnSent(onSent)
        // update changes the stored config in place; null filter or onSent clears the collector's
        // previous one.
        getStatConfig(statConfigType).update(statConfig)
    }

    override fun onCommand(command: Command, completionHandler: () -> Unit) {
        when (command) {
            is ConnectCommand -> state = State.PENDING
            is AuthCommand -> {
                if (command is LoginCommand) {
                    updateLoginInfo(command.loginInfo)
                }
                onAuthenticated()
            }
            is WsCommands.LoginSuccess -> updateLoginInfo(command.loginInfo)
            is LogoutCommand -> state = State.DISABLED
        }
        completionHandler.invoke()
    }

    fun updateLoginInfo(loginInfo: LoginInfo) {
        val appInfo = loginInfo.appInfo
        // Stats feature off gives DISABLED; feature on with the app flag off gives COLLECT_ONLY;
        // both on gives ENABLED.
        state = if (appInfo.featureKeys.isSDKStatsAllowed()) {
            if (appInfo.isEnabled) State.ENABLED else State.COLLECT_ONLY
        } else {
            State.DISABLED
        }

        retryCount.set(0)

        // Rebuilt on the executor, so appends already queued check the old set and later ones the
        // new, e.g. feature keys matching one table entry allow only that entry's stat types.
        executor.submitIfEnabled {
            allowedStatTypes.clear()
            allowedStatTypes.addAll(
                appInfo.featureKeys.intersect(SDK_STATS_ATTRIBUTE_TABLE.keys)
                    .mapNotNull { SDK_STATS_ATTRIBUTE_TABLE[it] }
                    .flatten()
            )

            collectors.values.forEach { collector ->
                collector.clearDisallowedStats(allowedStatTypes)
            }
        }

        // Server configs are looked up by the enum's string value, e.g. "realtime" for
        // NOTIFICATION, and merged into the stored config.
        configs.keys.forEach { statConfigType ->
            loginInfo.statConfigs[statConfigType.value]?.let { getStatConfig(statConfigType).merge(it) }
        }
    }

    fun onAuthenticated() {
        DisplayTextListener.dev("onAuthenticated. state: $state")
        executor.submitIfEnabled {
            // Re-checked when the task runs, since the state can change between queuing and
            // running.
            if (state != State.ENABLED) {
                return@submitIfEnabled
            }

            collectors.keys.forEach { statConfigType ->
                val statConfig = getStatConfig(statConfigType)
                collectors[statConfigType]?.let { sendStatsIfPossible(statConfig, it) }
            }
        }
    }

    fun append(stat: BaseStat): Future<Boolean> {
        DisplayTextListener.dev("append(stat: $stat) state: $state")

        flushHandler?.invoke(stat)
        // Local cache event stats are dropped up front when the context does not use local cache,
        // before anything is queued.
        if (stat is LocalCacheEventStat && !context.useLocalCache) {
            DisplayTextListener.dev("ignoring local cache event stat because useLocalCache is false.")
            return FutureUtils.completedFuture(false)
        }

        return executor.submitIfEnabled {
            DisplayTextListener.dev("append(stat: $stat) in worker. state: $state, allowedStatTypes: $allowedStatTypes")
            if (!allowedStatTypes.contains(stat.type)) {
                return@submitIfEnabled false
            }
            var isAppended = false
            collectors[stat.type.statConfigType]?.let {
                isAppended = it.append(state, stat)
                DisplayTextListener.dev("append to repo: ${it.repository::class.java.simpleName}, appended: $isAppended")
                if (isAppended) {
                    // A successful append tries an immediate send with no delay and no limit
                    // check; sendStatsIfPossible still requires ENABLED.
                    sendStatsIfPossible(getStatConfig(stat.type.statConfigType), it, checkLimit = false, delayMs = 0L)
                }
            }
            isAppended
        } ?: FutureUtils.completedFuture(false)
    }

    fun destroy() {
        DisplayTextListener.dev("destroy")
        // shutdownNow discards queued tasks, so pending appends or sends do not run.
        executor.shutdownNow()
        collectors.values.forEach {
            it.destroy()
        }
    }
}
