/*
 * Fills a shared in-memory map with link previews for a set of URLs, then runs a handler on the
 * main thread. Each URL not yet in memory is looked up in a file-backed cache. On a miss, it is
 * crawled with TextCrawler, and the result is stored in memory and written back to the cache on
 * the IO dispatcher. A CountDownLatch holds one count per URL. A coroutine waits for it for up to
 * five seconds and then runs the handler whether or not every preview arrived.
 */
package com.garbenor.migraineapp.util

import com.google.gson.reflect.TypeToken
import com.garbenor.migraineapp.controller.MainApplication
import com.garbenor.service.cache.MBCache
import com.garbenor.service.sendbird.urlPreview.LinkPreviewCallback
import com.garbenor.service.sendbird.urlPreview.SourceContent
import com.garbenor.service.sendbird.urlPreview.TextCrawler
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

object WebUtils : CoroutineScope {

    /**
     * This map is keyed by the raw URL. It is filled by cache hits and crawler callbacks, and URLs
     * already present are never fetched again.
     */
    @JvmStatic
    val urlPreviewInfoMap: MutableMap<String, SourceContent> = mutableMapOf()
    private val urlCache = MBCache.Factory.createWithFileCache<String, SourceContent>(MainApplication.getInstance(),
            object : TypeToken<SourceContent>() {})

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.IO

    /**
     * This write runs on the IO scope without waiting, so the crawler callback is not held up by
     * file cache I/O.
     */
    private fun cacheUrlPreview(urlPreview: SourceContent, url: String) {
        WebUtils.launch {
            updateCache(urlPreview, url)
        }
    }

    // Waits at most 5 seconds for all previews to arrive
    private suspend fun latchAwait(latch: CountDownLatch) {
        withContext(Dispatchers.IO) {
            latch.await(5, TimeUnit.SECONDS)
        }
    }

    /**
     * The key prefix must match the one used for lookup in refreshUrlPreviews, or cached previews
     * will never be found.
     */
    private suspend fun updateCache(urlPreview: SourceContent, url: String) {
        withContext(Dispatchers.IO) {
            // Cached for one week (in seconds)
            urlCache.put("url_preview_$url", urlPreview, 604800)
        }
    }

    @JvmStatic
    fun refreshUrlPreviews(urlList: Set<String>?, previewHandler: UrlPreviewHandler) {
        // When there are no URLs, the handler runs at once on the caller's thread instead of
        // through the Main dispatcher.
        if (urlList == null || urlList.isEmpty()) {
            previewHandler.execute()
        } else {
            val urlsToFetchPreview = urlList
                    .filter { url -> !urlPreviewInfoMap.containsKey(url) }
                    .toSet()
            if (urlsToFetchPreview.isEmpty()) {
                previewHandler.execute()
            } else {
                // Cache hits count down right away inside this loop. Crawled URLs count down only
                // in onPos, so a crawl that never calls back leaves the latch to time out.
                val latch = CountDownLatch(urlsToFetchPreview.size)
                for (url in urlsToFetchPreview) {
                    val previewInfo = urlCache.get("url_preview_$url")
                    if (previewInfo != null) {
                        urlPreviewInfoMap[url] = previewInfo
                        latch.countDown()
                    } else {
                        TextCrawler().makePreview(object : LinkPreviewCallback {
                            override fun onPre() {}
                            override fun onPos(sourceContent: SourceContent, flag: Boolean) {
                                urlPreviewInfoMap[url] = sourceContent
                                latch.countDown()
                                cacheUrlPreview(sourceContent, url)
                            }
                        }, url, 1)
                    }
                }
                launch {
                    try {
                        latchAwait(latch)
                        // The await's result is ignored. After a timeout, the handler still runs,
                        // and some URLs may be missing from urlPreviewInfoMap.
                        withContext(Dispatchers.Main) { previewHandler.execute() }
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }
}
