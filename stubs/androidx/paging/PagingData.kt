// Stand-in for androidx.paging 3 (not served here): PagingData and the transforms the app calls (map, insertSeparators, insertFooterItem, cachedIn).
package androidx.paging

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.flow.transformWhile

/** The loaded items of one generation, and whether the source has no more pages at each end. */
internal class PageSnapshot<T : Any>(
    val items: List<T>,
    val prependDone: Boolean,
    val appendDone: Boolean,
    val states: CombinedLoadStates,
    val closed: Boolean
) {
    fun <R : Any> withItems(newItems: List<R>) = PageSnapshot(newItems, prependDone, appendDone, states, closed)
}

/** What the adapter tells the pager: which position it showed, and a refresh request. */
internal interface PagingHint {
    fun access(index: Int, size: Int)
    fun refresh()
}

/** Ends the flow once its generation is closed, so submitData returns and takes the next PagingData. */
internal fun <T : Any> Flow<PageSnapshot<T>>.closing(): Flow<PageSnapshot<T>> =
    transformWhile { if (!it.closed) emit(it); !it.closed }

class PagingData<T : Any> internal constructor(
    internal val snapshots: Flow<PageSnapshot<T>>,
    internal val hint: PagingHint
)

fun <T : Any, R : Any> PagingData<T>.map(transform: suspend (T) -> R): PagingData<R> =
    PagingData(snapshots.map { s -> s.withItems(s.items.map { transform(it) }) }, hint)

/**
 * Puts generator(before, after) between neighbours; at an end of the list (null neighbour) only
 * once the source has no more pages that way; an empty, complete list gets generator(null, null).
 */
fun <T : R, R : Any> PagingData<T>.insertSeparators(
    terminalSeparatorType: TerminalSeparatorType = TerminalSeparatorType.FULLY_COMPLETE,
    generator: suspend (T?, T?) -> R?
): PagingData<R> = PagingData(snapshots.map { s ->
    val items = s.items
    val out = ArrayList<R>(items.size + 2)
    if (items.isEmpty()) {
        if (s.prependDone && s.appendDone) generator(null, null)?.let { out.add(it) }
    } else {
        if (s.prependDone) generator(null, items.first())?.let { out.add(it) }
        for (i in items.indices) {
            out.add(items[i])
            if (i < items.lastIndex) generator(items[i], items[i + 1])?.let { out.add(it) }
        }
        if (s.appendDone) generator(items.last(), null)?.let { out.add(it) }
    }
    s.withItems(out)
}, hint)

fun <T : Any> PagingData<T>.insertFooterItem(
    terminalSeparatorType: TerminalSeparatorType = TerminalSeparatorType.FULLY_COMPLETE,
    item: T
): PagingData<T> = insertSeparators(terminalSeparatorType) { _: T?, after: T? -> if (after == null) item else null }

/** Shares the latest PagingData in scope, so a new collector gets the loaded pages without reloading. */
fun <T : Any> Flow<PagingData<T>>.cachedIn(scope: CoroutineScope): Flow<PagingData<T>> =
    shareIn(scope, SharingStarted.Lazily, 1)
