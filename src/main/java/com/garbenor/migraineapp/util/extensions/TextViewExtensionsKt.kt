package com.garbenor.migraineapp.util.extensions

import android.widget.TextView
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import java.util.WeakHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

//Set a TextView's text only if the content has changed.
fun TextView.setTextIfChanged(text: String?) {
    // A null text is treated as an empty string, so null and "" count as the same content and
    // neither triggers setText().
    val newText = text ?: ""
    // Skip setText() when the text is unchanged
    if (this.text?.toString() != newText) {
        this.text = newText
    }
}


// Track jobs per TextView to cancel stale updates
private val updateJobs = WeakHashMap<TextView, Job>()

//Show an optional immediate value, then update asynchronously on a background thread. A newer update cancels the pending one.
fun TextView.updateTextAsync(
    initialText: String? = null,
    block: suspend () -> String
) {
    // Cancel any ongoing update for this TextView
    updateJobs[this]?.cancel()

    // Set initial text immediately (optional)
    if (initialText != null) {
        this.text = initialText
    }

    // Use the ViewTreeLifecycleOwner's scope if available, otherwise fallback to MainScope
    val scope = this.findViewTreeLifecycleOwner()?.lifecycleScope ?: MainScope()

    // Only block runs on the IO dispatcher. The text assignment after withContext runs back on the
    // scope's own dispatcher.
    val job = scope.launch {
        val computedText = withContext(Dispatchers.IO) { block() }
        this@updateTextAsync.text = computedText
    }

    // The job is stored so the next call on this view cancels it. The weak keys let the entry go
    // once the TextView is unreachable.
    updateJobs[this] = job
}
