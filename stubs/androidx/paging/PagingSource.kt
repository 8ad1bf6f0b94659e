// Stand-in for androidx.paging 3 (not served here): PagingSource and PagingState, with the members the app's sources use.
package androidx.paging

/** Loads pages of Value by Key. Invalidating it makes the Pager build a fresh source. */
abstract class PagingSource<Key : Any, Value : Any> {

    class LoadParams<Key : Any>(val key: Key?, val loadSize: Int)

    sealed class LoadResult<Key : Any, Value : Any> {
        class Page<Key : Any, Value : Any>(
            val data: List<Value>,
            val prevKey: Key?,
            val nextKey: Key?,
            val itemsBefore: Int = COUNT_UNDEFINED,
            val itemsAfter: Int = COUNT_UNDEFINED
        ) : LoadResult<Key, Value>() {
            companion object {
                const val COUNT_UNDEFINED = Int.MIN_VALUE
            }
        }

        class Error<Key : Any, Value : Any>(val throwable: Throwable) : LoadResult<Key, Value>()
    }

    private val callbacks = ArrayList<() -> Unit>()

    @Volatile
    var invalid: Boolean = false
        private set

    open val jumpingSupported: Boolean
        get() = false

    abstract suspend fun load(params: LoadParams<Key>): LoadResult<Key, Value>

    abstract fun getRefreshKey(state: PagingState<Key, Value>): Key?

    fun invalidate() {
        val toRun = synchronized(callbacks) {
            if (invalid) return
            invalid = true
            callbacks.toList()
        }
        toRun.forEach { it() }
    }

    internal fun onInvalidated(callback: () -> Unit) {
        val runNow = synchronized(callbacks) {
            if (!invalid) callbacks.add(callback)
            invalid
        }
        if (runNow) callback()
    }
}

/** The pages loaded so far and the last position the list accessed, for getRefreshKey. */
class PagingState<Key : Any, Value : Any>(
    val pages: List<PagingSource.LoadResult.Page<Key, Value>>,
    val anchorPosition: Int?,
    val config: PagingConfig,
    val leadingPlaceholderCount: Int
) {
    fun closestPageToPosition(anchorPosition: Int): PagingSource.LoadResult.Page<Key, Value>? {
        val filled = pages.filter { it.data.isNotEmpty() }
        var index = anchorPosition - leadingPlaceholderCount
        for (page in filled) {
            if (index < page.data.size) return page
            index -= page.data.size
        }
        return filled.lastOrNull()
    }
}
