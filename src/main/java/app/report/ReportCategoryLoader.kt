/*
 * Fetches report categories once through a request sent on the context's r() and keeps them in an
 * in-memory list shared by later calls. Later calls answer from that list without a request. The
 * list is guarded by synchronizing on itself. Results and errors are delivered through the
 * optional handler's a method.
 */
package app.report

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.sendbird.android.auth.internal.utils.getBooleanOrDefault
import com.sendbird.android.auth.internal.utils.getJsonArrayOrDefault
import com.sendbird.android.auth.internal.utils.getStringOrNull
import com.sendbird.android.auth.internal.utils.Response
import com.sendbird.android.auth.internal.utils.toJsonObjectOrNull
import com.sendbird.android.channel.ReportCategoryInfo
import com.sendbird.android.handler.y1_2
import com.sendbird.android.internal.main.f_2
import app.logging2.AppLogger
import app.chat.report.ReportCategoryProvider

class ReportCategoryLoader(private val context: f_2) {
    private val cachedCategories = mutableListOf<ReportCategoryInfo>()

    private fun parseCategories(jsonObject: JsonObject): List<ReportCategoryInfo> {
        // A missing "categories" array gives an empty list, and elements that are not JSON objects
        // are dropped.
        val categories = jsonObject.getJsonArrayOrDefault("categories", JsonArray()).mapNotNull {
            it.toJsonObjectOrNull()
        }

        // Categories without a name are skipped.
        return categories.mapNotNull { category ->
            val categoryName = category.getStringOrNull("name") ?: return@mapNotNull null
            // An absent "custom" flag counts as not custom.
            val isCustom = category.getBooleanOrDefault("custom", false)
            ReportCategoryInfo(categoryName, isCustom)
        }
    }

    fun fetchReportCategories(handler: y1_2?) {
        AppLogger.dev("getReportCategoryInfoList >> reportCategoryInfoList: ${synchronized(cachedCategories) { cachedCategories.toString() }}")

        if (synchronized(cachedCategories) { cachedCategories.isEmpty() }) {
            AppLogger.dev("request getReportCategoryInfoList api")

            context.r().send(ReportCategoryProvider()) { response ->
                when (response) {
                    is Response.Success -> {
                        val parsed = parseCategories(response.value as JsonObject)
                        synchronized(cachedCategories) {
                            // Two calls can both see an empty cache and both send a request;
                            // re-checking under the lock means the results are stored only once.
                            // An empty parsed list leaves the cache empty, so the next call
                            // requests again.
                            if (cachedCategories.isEmpty()) cachedCategories.addAll(parsed)
                        }
                        handler?.a(cachedCategories, null)
                    }
                    is Response.Failure -> {
                        // On failure the cache is left unchanged, so the next call retries the
                        // request.
                        handler?.a(null, response.e)
                    }
                }
            }
        } else {
            handler?.a(cachedCategories, null)
        }
    }
}
