/*
 * Pages past migraines from MigraineService into wrappers that flag overlaps, using 1-based
 * integer page keys. Each load runs a total count and a page query on the IO dispatcher. It then
 * turns the page number into an offset and into counts of items before and after the page.
 * getRefreshKey maps the anchor position back to the key of its page.
 */
package com.garbenor.migraineapp.view.fragment.migrainelisting

import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.garbenor.migraineapp.view.adapter.grouping.events.wrapper.MigraineEventWrapper
import com.garbenor.service.migraine.MigraineService
import com.garbenor.service.migraine.MigraineServiceFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MigraineListingPagingSource : PagingSource<Int, MigraineEventWrapper>() {
    /**
     * The service is fetched on first use, inside the first load.
     */
    private val migraineServiceLazy = lazy { MigraineServiceFactory.migraineService }
    private val migraineService: MigraineService by migraineServiceLazy
    /**
     * Returns the private flag, which starts as false.
     */
    override val jumpingSupported: Boolean
        get() = isJumpingSupported

    override suspend fun load(params: LoadParams<Int>) : LoadResult<Int, MigraineEventWrapper> {
        // The initial load has no key and starts at page 1.
        val requestedPage = params.key ?: 1

        val totalCount: Long = withContext(Dispatchers.IO) {
            migraineService.countAllMigraines()
        }
        val entries: List<MigraineEventWrapper> = withContext(Dispatchers.IO) {
            // The offset is (page - 1) * loadSize. For example, page 3 with loadSize 20 skips 40
            // migraines.
            migraineService.findAllMigrainesInThePast(
                params.loadSize.toLong(),
                (requestedPage - 1).toLong() * params.loadSize
            )
                .map { migraine ->
                    val isOverlapping =
                        migraineService.isMigraineOverlapping(migraine.clientId) || migraineService.isMigraineOverlapped(
                            migraine.clientId
                        )
                    MigraineEventWrapper(migraine, isOverlapping)
                }
        }
        // Page 1 has no previous key, so paging stops at the start.
        val prevKey = if ((requestedPage - 1) > 0) requestedPage - 1 else null
        // A short page ends paging. A full last page yields one more key, whose empty load then
        // returns null.
        val nextKey = if (entries.size >= params.loadSize) requestedPage + 1 else null
        val itemsBefore: Int = ((requestedPage - 1) * params.loadSize).coerceAtLeast(0)
        // The count and the page come from separate queries, so the result is clamped at zero. For
        // example, a total of 45 at page 3 with loadSize 20 gives 40 before, 5 entries and 0
        // after.
        val itemsAfter: Int = (totalCount - itemsBefore - entries.size).coerceAtLeast(0L).toInt()

        return LoadResult.Page(
            data = entries,
            prevKey = prevKey,
            nextKey = nextKey,
            itemsBefore = itemsBefore,
            itemsAfter = itemsAfter
        )
    }

    override fun getRefreshKey(state: PagingState<Int, MigraineEventWrapper>): Int? {
        val anchorPosition = state.anchorPosition ?: return null
        val anchorPage = state.closestPageToPosition(anchorPosition)
        // The page holding the anchor follows its previous key and precedes its next key.
        return anchorPage?.prevKey?.plus(1) ?: if (anchorPage == null) {
            null
        } else {
            (anchorPage.nextKey ?: return null) - 1
        }
    }

    private var isJumpingSupported: Boolean = false
}
