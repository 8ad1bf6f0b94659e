/*
 * Routes SDK statistics into three per-channel collectors and decides, from connection and login
 * events, whether stats may be stored and uploaded. Every mutation and send attempt is queued on
 * one single-thread worker, so tasks run in submission order, starting with the repository flush
 * queued at construction. Commands drive a State value: login computes ENABLED, COLLECT_ONLY or
 * DISABLED along with the allowed stat types, and each state change is forwarded to every
 * collector. Collectors hand batches back through onStatFlushed, which builds the request, calls
 * sendStat and counts consecutive failures to fall back to collect-only.
 */
package com.sendbird.android.auth.stat

import android.content.Context
import logger.AuthLogger
import app.net.Command
import app.net.CommandHandler
import com.sendbird.android.auth.LoginInfo
import com.sendbird.android.auth.SendbirdAuthContext
import com.sendbird.android.auth.internal.utils.ExecutorFactory
import com.sendbird.android.auth.internal.utils.Response
import com.sendbird.android.auth.internal.utils.dummyFuture
import com.sendbird.android.auth.internal.utils.submitIfEnabled
import com.sendbird.android.auth.network.commands.ws.LoginCommand
import com.sendbird.android.auth.stat.collector.DailyStatRepository
import com.sendbird.android.auth.stat.collector.DefaultStatRepository
import com.sendbird.android.auth.stat.collector.NotificationStatRepository
import com.sendbird.android.auth.stat.collector.StatCollector
import com.sendbird.android.auth.stat.collector.StatSender
import com.sendbird.android.exception.SendbirdException
import state.AuthCredentials
import state.ConnectionEstablishedEvent
import state.ContentState
import state.LogoutCommand
import request.NotificationStatRequest
import request.StatRequest
import java.util.concurrent.ExecutorService
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

class StatCollectorManager(
    private val context: SendbirdAuthContext,
    private val allowedStatTypes: MutableSet<StatType> = SDK_STATS_ATTRIBUTE_TABLE.values.flatten().toMutableSet(),
    private val sendStat: (Any) -> Response,
) : CommandHandler {
    /**
     * Tasks submitted here run one at a time in submission order, which keeps state notifications,
     * appends and sends ordered relative to each other.
     */
    private val executor: ExecutorService = ExecutorFactory.newSingleExecutor("st-bw")
    private val statPrefs: StatPrefs by lazy { StatPrefs(context = getContext()) }
    /**
     * Counts consecutive failed uploads; it is reset to zero on a successful upload and on each
     * login.
     */
    private var retryCount: AtomicInteger = AtomicInteger(0)
    private var state: State = State.PENDING

    private var _appendListener: ((BaseStat) -> Unit)? = null

    /**
     * When set, this replaces sendStat for uploads; a null result from it falls back to sendStat.
     */
    private var _flushOverride: ((List<BaseStat>) -> Response?)? = null


    /**
     * A stat reaches the collector named by its type's statConfigType, so FEATURE_LOCAL_CACHE goes
     * to DAILY. All three report batches to onStatFlushed, and only DAILY sets
     * useFlushedListenerOnDestroy.
     */
    private val collectors: Map<StatConfigType, StatSender> = mapOf(
        StatConfigType.DAILY to StatCollector(
            type = StatConfigType.DAILY,
            repository = DailyStatRepository(
                context = getContext(),
                appId = context.appId,
            ),
            statFlushListener = ::onStatFlushed,
            useFlushedListenerOnDestroy = true,
        ),
        StatConfigType.DEFAULT to StatCollector(
            type = StatConfigType.DEFAULT,
            repository = DefaultStatRepository(
                context = getContext(),
                appId = context.appId,
            ),
            statFlushListener = ::onStatFlushed,
        ),
        StatConfigType.NOTIFICATION to StatCollector(
            type = StatConfigType.NOTIFICATION,
            repository = NotificationStatRepository(
                context = getContext(),
                appId = context.appId,
            ),
            statFlushListener = ::onStatFlushed,
        ),
    )

    /**
     * DAILY gets a minimum interval of one day, 86400 seconds. These objects are changed in place
     * by login config and setConfiguration.
     */
    private val statConfigs: Map<StatConfigType, StatConfig> = mapOf(
        StatConfigType.DEFAULT to StatConfig(),
        StatConfigType.DAILY to StatConfig(
            minIntervalSec = TimeUnit.DAYS.toSeconds(1)
        ),
        StatConfigType.NOTIFICATION to StatConfig(),
    )

    init {
        // Queued first on the worker, so this flush finishes before any append or state task
        // submitted later.
        executor.submitIfEnabled {
            for (collector in collectors.values) {
                collector.repository.flush()
            }
        }
    }

    private fun getContext(): Context {
        return context.context
    }

    private fun getStatConfig(type: StatConfigType): StatConfig {
        return statConfigs[type] ?: StatConfig()
    }


    private fun notifyStateChanged(newState: State) {
        executor.submitIfEnabled {
            for ((type, collector) in collectors) {
                collector.onStatStatusChanged(newState, getStatConfig(type))
            }
        }
    }

    fun append(stat: BaseStat): Future<*> {
        AuthLogger.dev("append(stat: $stat) state: $state")

        _appendListener?.invoke(stat)

        // The listener above still sees this stat; a LocalCacheEventStat is dropped here, without
        // reaching the worker, whenever context.enabled is false.
        if (stat is LocalCacheEventStat && !context.enabled) {
            AuthLogger.dev("ignoring local cache event stat because useLocalCache is false.")
            return dummyFuture(false)
        }

        // If submitIfEnabled yields no future, dummyFuture(false) is returned instead, so callers
        // get a Future on every path.
        return executor.submitIfEnabled {
            AuthLogger.dev("append(stat: $stat) in worker. state: $state, allowedStatTypes: $allowedStatTypes")
            if (!allowedStatTypes.contains(stat.type)) {
                return@submitIfEnabled false
            }

            val collector = collectors[stat.type.statConfigType]

            // saveStats receives the current state, so the collector decides whether that state
            // permits storing; only a true result counts as appended.
            val appended = collector?.saveStats(state, stat) == true

            collector?.let {
                AuthLogger.dev("append to repo: ${it.repository.javaClass.simpleName}, appended: $appended")

                if (appended) {
                    // Appends request a send with no forced flush and no delay; it is skipped
                    // unless state is ENABLED.
                    sendStatsIfPossible(
                        statConfig = getStatConfig(stat.type.statConfigType),
                        sender = it,
                        shouldFlush = false,
                        delayMs = 0L,
                    )
                }
            }

            appended
        } ?: dummyFuture(false)
    }

    fun destroy() {
        AuthLogger.dev("destroy")

        // Queued worker tasks are dropped by shutdownNow before the collectors are destroyed on
        // the calling thread.
        executor.shutdownNow()
        for (collector in collectors.values) {
            collector.destroy()
        }
    }

    override fun onCommand(command: Command) {
        when (command) {
            is AuthCredentials -> {
                setState(State.PENDING)
            }

            is ContentState -> {
                // A new connection carries login info, so state and allowed types are set from it
                // before onAuthenticated checks the state.
                if (command is ConnectionEstablishedEvent) {
                    onLogin(command.loginInfo)
                }

                onAuthenticated()
            }

            is LoginCommand.LoginSuccess -> {
                val loginInfo = command.session
                onLogin(loginInfo)
            }

            is LogoutCommand -> {
                setState(State.DISABLED)
            }
        }
    }

    fun onLogin(loginInfo: LoginInfo) {
        val session = loginInfo.session

        // Example: stats allowed by the session's attributes but isAllowSdkStatsUpload false gives
        // COLLECT_ONLY; stats not allowed gives DISABLED whatever the upload flag says.
        val newState = if (isSDKStatsAllowed(session.attributesInUse)) {
            if (session.isAllowSdkStatsUpload) State.ENABLED else State.COLLECT_ONLY
        } else {
            State.DISABLED
        }

        setState(newState)

        retryCount.set(0)

        // Runs on the worker after the notification queued by setState. If no attribute matches a
        // table key, the set ends up empty, every later append is rejected, and collectors are
        // asked to clear stats of types no longer allowed.
        executor.submitIfEnabled {
            allowedStatTypes.clear()
            allowedStatTypes.addAll(
                session.attributesInUse
                    .intersect(SDK_STATS_ATTRIBUTE_TABLE.keys)
                    .mapNotNull { SDK_STATS_ATTRIBUTE_TABLE[it] }.flatten()
            )

            for ((_, collector) in collectors) {
                collector.clearDisallowedStats(allowedStatTypes)
            }
        }

        // Server config is matched by each type's value string and merged into the existing
        // StatConfig objects.
        for (type in statConfigs.keys) {
            loginInfo.logPublishConfig[type.value]?.let {
                statConfigs[type]?.assignFrom(it)
            }
        }
    }

    fun onAuthenticated() {
        AuthLogger.dev("onAuthenticated. state: $state")

        executor.submitIfEnabled {
            // State is read when the task runs, so it reflects any state change queued before it.
            if (state != State.ENABLED) return@submitIfEnabled

            for (type in collectors.keys) {
                val statConfig = getStatConfig(type)
                collectors[type]?.let {
                    // Uses the defaults, shouldFlush true and delayMs null, unlike append.
                    sendStatsIfPossible(statConfig, it)
                }
            }
        }
    }

    /**
     * Collectors call this with a batch to upload; it shares the instance lock with setState and
     * setConfiguration.
     */
    @Synchronized
    private fun onStatFlushed(
        stats: List<BaseStat>
    ): Response {
        AuthLogger.d(">> onStatFlushed() stats: ${stats.size}, retryCount: $retryCount")

        if (state != State.ENABLED) {
            return Response.Failure(
                SendbirdException(
                    "The upload request failed due to the state is not enabled",
                    800220,
                )
            )
        }

        // Stop uploading after more than 20 failed attempts in a row.
        if (retryCount.get() > 20) {
            setState(State.COLLECT_ONLY)
            return Response.Failure(
                SendbirdException(
                    "The upload request failed due to the retry count being exceeded.",
                    800270,
                )
            )
        }

        // The request kind is chosen from the first stat only: a NOTIFICATION batch becomes
        // NotificationStatRequest, anything else StatRequest.
        val request = if (stats.first().type.statConfigType == StatConfigType.NOTIFICATION) {
            NotificationStatRequest(
                deviceId = statPrefs.getDeviceId(),
                stats = stats.map { it.toJson() }
            )
        } else {
            StatRequest(
                deviceId = statPrefs.getDeviceId(),
                stats = stats.map { it.toJson() }
            )
        }


        val response = _flushOverride?.invoke(stats) ?: sendStat(request)

        if (response is Response.Failure) {
            // A 403200 error stops further uploads.
            if (response.error.code == 403200) {
                setState(State.COLLECT_ONLY)
            }
            // Every failure, 403200 included, counts toward the retry limit checked above.
            retryCount.incrementAndGet()
        } else {
            retryCount.set(0)
        }

        return response
    }

    private fun sendStatsIfPossible(
        statConfig: StatConfig,
        sender: StatSender,
        shouldFlush: Boolean = true,
        delayMs: Long? = null,
    ) {
        AuthLogger.d(">> sendStatsIfPossible() state: $state, statConfig: $statConfig, delayMs: $delayMs")

        if (state != State.ENABLED) {
            return
        }

        // Collectors get a copy of the allowed types, so a later login that rewrites the set
        // leaves this call's copy unchanged.
        sender.tryToSendStats(statConfig, allowedStatTypes.toSet(), shouldFlush, delayMs)
    }

    @Synchronized
    fun setConfiguration(
        statConfigType: StatConfigType,
        statConfig: StatConfig,
        onSuccess: ((List<BaseStat>) -> Response?)? = null,
        onFailure: ((List<BaseStat>) -> Response?)? = null,
    ) {
        // Both callbacks are added as listeners on the type's collector, and the given config's
        // overrides are applied to the stored one.
        collectors[statConfigType]?.apply {
            addListener(onSuccess)
            addListener(onFailure)
        }

        statConfigs[statConfigType]?.applyOverrides(statConfig)
    }


    @Synchronized
    fun setState(value: State) {
        // Collectors are notified only on an actual change; setting the same state again queues
        // nothing.
        val stateChanged = state != value
        state = value

        if (stateChanged) {
            notifyStateChanged(value)
        }
    }

    /**
     * PENDING follows new credentials, DISABLED follows logout or disallowed stats, and
     * COLLECT_ONLY follows a 403200 error, exceeded retries or a session that forbids upload.
     */
    enum class State {
        PENDING,
        ENABLED,
        DISABLED,
        COLLECT_ONLY,
    }
}
