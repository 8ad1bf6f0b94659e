/*
 * Opens a full-screen viewer over a list of image URLs, with an overlay that shows a page counter
 * and close and share buttons. The viewer field lets the overlay's button listeners reach the
 * viewer that the builder creates afterwards.
 */
package com.garbenor.migraineapp.util.sbimageutil

import android.app.Activity
import android.widget.ImageView
import com.bumptech.glide.Glide
import imageviewer.ImageViewer
import overlay.ImageOverlayView
import app.resources.R

object MessageImageViewer {

    private var viewer: ImageViewer<String>? = null

    @JvmStatic
    fun showImageViewerForMessages(context: Activity, urls: MutableList<String>, index: Int) {
        val overlayView = ImageOverlayView(context)
        // The page text is one-based, so index 0 of 5 URLs shows "1/5". The image change listener
        // keeps it current as the user swipes.
        val pageText = "%d/%d".format(index + 1, urls.size)
        overlayView.setPageViewText(pageText)
        overlayView.closeButton.setOnClickListener { viewer?.close() }
        overlayView.shareButton.setOnClickListener {
            val url = urls[requireNotNull(viewer).currentPosition()] ?: return@setOnClickListener
            ShareImageTask(context, overlayView.progressBar).execute(url)
        }
        viewer = ImageViewer.Builder(context, urls) { view: ImageView, url: String ->
            Glide.with(context)
                .load(url)
                .into(view)
        }.withStartPosition(index).allowSwipeToDismiss(false).allowZooming(true).withHiddenStatusBar(true)
            .withOverlayView(overlayView).withContainerPadding(R.dimen.imageViewerBackground)
            .withImageChangeListener { pos -> overlayView.setPageViewText("%d/%d".format(pos + 1, urls.size)) }
            .show()
    }

}
