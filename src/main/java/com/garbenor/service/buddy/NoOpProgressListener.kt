/*
 * Progress listener that ignores every index update, for callers that need no progress reports.
 */
package com.garbenor.service.buddy

internal object NoOpProgressListener : IndexListener {
    override fun onIndexChanged(index: Int) {}
}
