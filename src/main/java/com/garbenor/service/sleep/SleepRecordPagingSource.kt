/*
 * Feeds grouped sleep records to Android Paging, with 1-based page numbers as keys. Each load
 * counts accepted sleeps and fetches one page of groups on the IO dispatcher. It then flattens the
 * groups into a single list of SleepRecord items and derives the previous and next keys and the
 * placeholder counts from the page number and loadSize.
 */
package com.garbenor.service.sleep

import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.garbenor.migraineapp.view.fragment.sleep.SleepRecord
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SleepRecordPagingSource(
    private val dataSource: SleepEventLocalDataSource
) : PagingSource<Int, SleepRecord>() {

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, SleepRecord> {
        val pageNumber = params.key ?: 1

        val totalResults = withContext(Dispatchers.IO) {
            dataSource.countSleeps()
        }

        val results: List<SleepRecordWrapper> = withContext(Dispatchers.IO) {
            dataSource.findGroupedPastSleeps(
                offset = (pageNumber - 1).toLong() * params.loadSize,
                limit = params.loadSize.toLong()
            )
        }

        val isPreviousResult = pageNumber - 1 > 0
        // A page with fewer groups than loadSize is treated as the end of the data, so it gets no
        // next key.
        val afterKey = if (results.size >= params.loadSize) pageNumber + 1 else null
        val beforeKey = if (isPreviousResult) pageNumber - 1 else null

        val itemsBefore = ((pageNumber - 1) * params.loadSize).coerceAtLeast(0)
        val itemsAfter = (totalResults - itemsBefore - results.size).coerceAtLeast(0)

        return LoadResult.Page(results.flatMap { it.sleepEvents }, beforeKey, afterKey, itemsBefore, itemsAfter)
    }

    override fun getRefreshKey(state: PagingState<Int, SleepRecord>): Int? {
        return state.anchorPosition?.let { anchorPosition ->
            val anchorPage: LoadResult.Page<Int, SleepRecord>? =
                state.closestPageToPosition(anchorPosition)
            // Recovers the anchor page's own number from a neighbouring key; for example, prevKey
            // 2 or nextKey 4 both give page 3.
            anchorPage?.prevKey?.plus(1) ?: anchorPage?.nextKey?.minus(1)
        }
    }
}
