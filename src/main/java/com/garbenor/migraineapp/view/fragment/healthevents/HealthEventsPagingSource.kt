/*
 * Serves health events to the Paging library in pages keyed by a 1-based page number. Each load
 * counts all events, fetches one page by offset in end-time order, and wraps each event as a
 * referenced item if it ended before the start of today, otherwise as a plain item. The total
 * count sets itemsBefore and itemsAfter so the list can show placeholders. Failures become
 * LoadResult.Error, while cancellation is rethrown.
 */
package com.garbenor.migraineapp.view.fragment.healthevents

import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.garbenor.migraineapp.view.adapter.healthevents.HealthEventItem
import com.garbenor.service.migraine.MigraineService
import com.garbenor.service.migraine.MigraineServiceFactory
import kotlin.coroutines.cancellation.CancellationException
import utils.DateUtils2

class HealthEventsPagingSource : PagingSource<Int, HealthEventItem>() {

    /**
     * Resolved from the factory on first use.
     */
    private val migraineService: MigraineService by lazy { MigraineServiceFactory.migraineService }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, HealthEventItem> {
        // The first load has no key and starts at page 1.
        val page = params.key ?: 1
        try {
        val totalSize = migraineService.countHealthEvents().toInt()
        // Example: page 3 with loadSize 20 asks for offset 40 and limit 20.
        val res = migraineService.findListHealthEventsWithEndTimeOrder(
            (page - 1).toLong() * params.loadSize,
            params.loadSize.toLong()
        ).map { event ->
            // events that ended before the start of the current day
            if (event.endTime?.before(DateUtils2.getCurrentDayHeadInCurrentTimezone()) == true) {
                HealthEventItem.ReferencedEventItem(event)
            } else {
                // Events with no end time land here too.
                HealthEventItem.EventItem(event)
            }
        }
        val prevKey = if (page <= 1) null else page - 1
        // A short page ends the list; a full page that happens to be the last one leads to one
        // more load that comes back empty.
        val nextKey = if (res.size < params.loadSize) null else page + 1
        val numberOfItemsToShowPlaceholders = ((page - 1) * params.loadSize).coerceAtLeast(0)
        // Example: total 45, page 3, size 20 gives 40 before, 5 loaded and 0 after.
        val numberOfItemsAfterPlaceholders = totalSize - numberOfItemsToShowPlaceholders - res.size
        return LoadResult.Page(
            data = res,
            prevKey = prevKey,
            nextKey = nextKey,
            itemsBefore = numberOfItemsToShowPlaceholders,
            itemsAfter = numberOfItemsAfterPlaceholders.coerceAtLeast(0)
        )
        } catch (e: CancellationException) {
            // Rethrown so that cancelling a load does not turn into an error page.
            throw e
        } catch (e: Exception) {
            return LoadResult.Error(e)
        }
    }

    override fun getRefreshKey(state: PagingState<Int, HealthEventItem>): Int? {
        // With no anchor there is no refresh key, so a refresh starts again from page 1.
        return state.anchorPosition?.let { anchorPosition ->
            val anchorPage = state.closestPageToPosition(anchorPosition)
            val prevKey = anchorPage?.prevKey
            when {
                prevKey != null -> {
                    // One past the previous key is the anchor page's own key; the branch below
                    // gets the same key from the next one.
                    prevKey + 1
                }
                anchorPage != null -> {
                    anchorPage.nextKey?.let {
                        it - 1
                    }
                }
                else -> null
            }
        }
    }
}
