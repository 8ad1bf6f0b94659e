// Stand-in for androidx.paging 3 (not served here): LoadState and CombinedLoadStates.
package androidx.paging

sealed class LoadState {
    class NotLoading(val endOfPaginationReached: Boolean) : LoadState()
    object Loading : LoadState()
    class Error(val error: Throwable) : LoadState()
}

class CombinedLoadStates(val refresh: LoadState, val prepend: LoadState, val append: LoadState)
