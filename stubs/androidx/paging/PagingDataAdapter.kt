// Stand-in for androidx.paging 3 (not served here): PagingDataAdapter, presenting the pages through AsyncListDiffer.
package androidx.paging

import android.os.Handler
import android.os.Looper
import androidx.recyclerview.widget.AdapterListUpdateCallback
import androidx.recyclerview.widget.AsyncDifferConfig
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.withContext

abstract class PagingDataAdapter<T : Any, VH : RecyclerView.ViewHolder>(
    diffCallback: DiffUtil.ItemCallback<T>
) : RecyclerView.Adapter<VH>() {

    private val differ = AsyncListDiffer(
        AdapterListUpdateCallback(this),
        AsyncDifferConfig.Builder(diffCallback).build()
    )
    private var hint: PagingHint? = null
    private val mainHandler = Handler(Looper.getMainLooper())
    private val loadStates = MutableStateFlow<CombinedLoadStates?>(null)

    /** The load states, each sent after the list it belongs to is shown. */
    val loadStateFlow: Flow<CombinedLoadStates> = loadStates.filterNotNull()

    override fun getItemCount(): Int = differ.currentList.size

    /** The item at position; tells the pager, which loads more when position nears an end. */
    protected fun getItem(position: Int): T? {
        val size = itemCount
        // Posted, so that a page loaded at once is not shown while the RecyclerView lays out.
        hint?.let { h -> mainHandler.post { h.access(position, size) } }
        return differ.currentList[position]
    }

    /** The item at index, without telling the pager. */
    fun peek(index: Int): T? = differ.currentList[index]

    /** Shows data's pages as they load; returns when its generation is invalidated. */
    suspend fun submitData(pagingData: PagingData<T>) {
        withContext(Dispatchers.Main) { hint = pagingData.hint }
        pagingData.snapshots.collect { snapshot ->
            withContext(Dispatchers.Main) {
                if (snapshot.states.refresh is LoadState.Loading) {
                    // The items shown stay until the new generation's first page replaces them.
                    loadStates.value = snapshot.states
                } else {
                    differ.submitList(snapshot.items) { loadStates.value = snapshot.states }
                }
            }
        }
    }

    /** Reloads the data from a new PagingSource. */
    fun refresh() {
        hint?.refresh()
    }
}
