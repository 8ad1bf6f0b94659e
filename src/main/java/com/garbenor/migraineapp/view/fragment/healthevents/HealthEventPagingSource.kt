/*
 * Serves health events to the Paging library in numbered pages starting at 1. Each load counts all
 * events, fetches one slice by offset through MigraineService, and wraps each event as past or
 * ongoing. The placeholder counts before and after the slice are derived from that total.
 */
package com.garbenor.migraineapp.view.fragment.healthevents

import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.garbenor.migraineapp.view.adapter.healthevents.HealthEventItem
import com.garbenor.service.migraine.MigraineService
import com.garbenor.service.migraine.MigraineServiceFactory
import utils.DateUtils

class HealthEventPagingSource : PagingSource<Int, HealthEventItem>() {

    private val migraineService: MigraineService by lazy {
        MigraineServiceFactory.migraineService
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, HealthEventItem> {
        // A null key means the first load, which starts at page 1.
        val page = params.key ?: 1
        
        // Get total count for better pagination
        val totalCount = migraineService.countHealthEvents().toInt()
        
        // Load items for current page
        val offset = (page - 1) * params.loadSize
        // The offset skips every whole page before this one. For example, page 3 with loadSize 20
        // skips 40 events.
        val events = migraineService.findListHealthEventsWithEndTimeOrder(
            offset.toLong(), 
            params.loadSize
        )
        
        // Convert to HealthEventItem
        val items = events.map { event ->
            if (event.endTime != null && event.endTime.before(DateUtils.getCurrentDayHeadInCurrentTimezone())) {
                // An event is past only when it has an end time earlier than the start of today.
                // An event with no end time, or one that ended earlier today, counts as ongoing.
                HealthEventItem.PastHealthEvent(event)
            } else {
                HealthEventItem.OngoingHealthEvent(event)
            }
        }
        
        // Calculate pagination keys
        val prevKey = if (page > 1) page - 1 else null
        // A short page ends the list. A full page always offers a next key, even when it held
        // exactly the last events, so one more empty load can follow.
        val nextKey = if (items.size < params.loadSize) null else page + 1
        
        // Calculate itemsBefore and itemsAfter for accurate scroll position
        val itemsBefore = maxOf(offset, 0)
        // With 45 events, offset 40 and 5 items, itemsAfter is 0. maxOf keeps it at zero if the
        // count changed between the two service calls.
        val itemsAfter = maxOf(totalCount - offset - items.size, 0)
        
        return LoadResult.Page(
            data = items,
            prevKey = prevKey,
            nextKey = nextKey,
            itemsBefore = itemsBefore,
            itemsAfter = itemsAfter
        )
    }

    override fun getRefreshKey(state: PagingState<Int, HealthEventItem>): Int? {
        // Recovers the anchor page's own number from its neighbour keys. A page whose prevKey is 2
        // is page 3, as is a page whose nextKey is 4.
        return state.anchorPosition?.let { anchorPosition ->
            state.closestPageToPosition(anchorPosition)?.prevKey?.plus(1)
                ?: state.closestPageToPosition(anchorPosition)?.nextKey?.minus(1)
        }
    }
}
