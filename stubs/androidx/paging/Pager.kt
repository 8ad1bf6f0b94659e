// Stand-in for androidx.paging 3 (not served here): Pager, which runs one generation of pages per PagingSource.
package androidx.paging

import androidx.paging.PagingSource.LoadParams
import androidx.paging.PagingSource.LoadResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * Each collection of flow builds a source, emits a PagingData over it and loads its first page
 * with initialKey; when the source is invalidated a new source is built and loaded from the key its
 * getRefreshKey gives for the old pages.
 */
class Pager<Key : Any, Value : Any>(
    val config: PagingConfig,
    val initialKey: Key? = null,
    val pagingSourceFactory: () -> PagingSource<Key, Value>
) {
    val flow: Flow<PagingData<Value>> = channelFlow {
        var previous: Generation<Key, Value>? = null
        while (true) {
            val source = pagingSourceFactory()
            val key = previous?.let { source.getRefreshKey(it.pagingState()) } ?: initialKey
            val generation = Generation(this, source, config)
            send(PagingData(generation.snapshots(), generation))
            generation.start(key)
            suspendCancellableCoroutine<Unit> { cont -> source.onInvalidated { if (cont.isActive) cont.resume(Unit) } }
            generation.close()
            previous = generation
        }
    }
}

/** The pages of one source; loads one page at a time, appending or prepending as the list nears an end. */
internal class Generation<Key : Any, Value : Any>(
    private val scope: CoroutineScope,
    private val source: PagingSource<Key, Value>,
    private val config: PagingConfig
) : PagingHint {
    private val pages = ArrayList<LoadResult.Page<Key, Value>>()
    private var refresh: LoadState = LoadState.Loading
    private var prepend: LoadState = LoadState.NotLoading(false)
    private var append: LoadState = LoadState.NotLoading(false)
    private var job: Job? = null
    private var loading = false
    private var closed = false
    private var anchor: Int? = null
    private var fromStart = Int.MAX_VALUE
    private var fromEnd = Int.MAX_VALUE
    private val state = MutableStateFlow(snapshot())

    fun snapshots(): Flow<PageSnapshot<Value>> = state.closing()

    fun start(key: Key?) = load(REFRESH, key, config.initialLoadSize)

    @Synchronized
    fun close() {
        closed = true
        job?.cancel()
        state.value = snapshot()
    }

    @Synchronized
    fun pagingState() = PagingState(pages.toList(), anchor, config, 0)

    @Synchronized
    override fun access(index: Int, size: Int) {
        anchor = index
        fromStart = index
        fromEnd = size - 1 - index
        loadNearEnds()
    }

    override fun refresh() = source.invalidate()

    private fun loadNearEnds() {
        // Only one load runs at a time here: a new load waits until the running one has finished,
        // and an append is chosen before a prepend. Paging 3 loads prepend and append pages
        // independently, so both can run at once.
        if (closed || loading || refresh !is LoadState.NotLoading || pages.isEmpty()) return
        val last = pages.last()
        val first = pages.first()
        if (last.nextKey != null && append !is LoadState.Error && fromEnd < config.prefetchDistance) {
            load(APPEND, last.nextKey, config.pageSize)
        } else if (first.prevKey != null && prepend !is LoadState.Error && fromStart < config.prefetchDistance) {
            load(PREPEND, first.prevKey, config.pageSize)
        }
    }

    @Synchronized
    private fun load(type: Int, key: Key?, loadSize: Int) {
        if (closed) return
        loading = true
        setState(type, LoadState.Loading)
        state.value = snapshot()
        job = scope.launch {
            val result = source.load(LoadParams(key, loadSize))
            synchronized(this@Generation) {
                loading = false
                if (closed || source.invalid) return@launch
                when (result) {
                    is LoadResult.Page -> {
                        when (type) {
                            PREPEND -> { pages.add(0, result); fromStart += result.data.size }
                            else -> { pages.add(result); fromEnd += result.data.size }
                        }
                        prepend = LoadState.NotLoading(pages.first().prevKey == null)
                        append = LoadState.NotLoading(pages.last().nextKey == null)
                        if (type == REFRESH) refresh = LoadState.NotLoading(false)
                    }
                    is LoadResult.Error -> setState(type, LoadState.Error(result.throwable))
                }
                state.value = snapshot()
            }
            synchronized(this@Generation) { loadNearEnds() }
        }
    }

    private fun setState(type: Int, loadState: LoadState) {
        when (type) {
            REFRESH -> refresh = loadState
            PREPEND -> prepend = loadState
            else -> append = loadState
        }
    }

    private fun snapshot(): PageSnapshot<Value> = PageSnapshot(
        pages.flatMap { it.data },
        pages.isNotEmpty() && pages.first().prevKey == null,
        pages.isNotEmpty() && pages.last().nextKey == null,
        CombinedLoadStates(refresh, prepend, append),
        closed
    )

    private companion object {
        const val REFRESH = 0
        const val PREPEND = 1
        const val APPEND = 2
    }
}
