/*
 * Adapts Glide's RequestListener so a caller learns through OnLoadedCallback when a drawable has
 * loaded; failures are not reported.
 */
package com.garbenor.migraineapp.view.util

import android.graphics.drawable.Drawable
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

class GlideLoadListener(
    private val onLoaded: OnLoadedCallback,
) : RequestListener<Drawable> {
    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Drawable>,
        isFirstResource: Boolean,
    ): Boolean = false

    /**
     * Returning false from both methods leaves Glide to set the drawable or the failure
     * placeholder on the target as usual.
     */
    override fun onResourceReady(
        resource: Drawable,
        model: Any,
        target: Target<Drawable>?,
        dataSource: DataSource,
        isFirstResource: Boolean,
    ): Boolean {
        onLoaded.onLoaded()
        return false
    }

    fun interface OnLoadedCallback {
        fun onLoaded()
    }
}
