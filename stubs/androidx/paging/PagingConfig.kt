// Stand-in for androidx.paging 3 (not served here): PagingConfig and TerminalSeparatorType.
package androidx.paging

/** initialLoadSize defaults to three pages and prefetchDistance to one page, as in Paging 3. */
class PagingConfig(
    val pageSize: Int,
    val prefetchDistance: Int = pageSize,
    val enablePlaceholders: Boolean = true,
    val initialLoadSize: Int = pageSize * 3
)

/** Without a remote mediator both types mean: the source has no more pages that way. */
enum class TerminalSeparatorType {
    FULLY_COMPLETE,
    SOURCE_COMPLETE
}
