/*
 * Renders a view to a PNG file in the background, wraps it in an ACTION_SEND intent through
 * FileProvider, and then opens a share chooser with it.
 */
package com.garbenor.migraineapp.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.core.content.FileProvider
import app.resources.R
import com.garbenor.migraineapp.braze.BrazeFeedCard
import com.garbenor.migraineapp.view.util.ProgressDialogTask

class ShareImageTask2(
    context: Context,
    feedCard: BrazeFeedCard?,
    private val view: View
) : ProgressDialogTask<Void, Intent>(context) {
    override fun doInBackground2(vararg params: Void): Intent {
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.type = "image/png"

        // The background colour is drawn behind the view, so transparent areas get a solid fill in
        // the shared image.
        val bitmap = ViewBitmapUtils.convertViewToBitmap(view, context.resources.getColor(R.color.shareImageBackground))
        val file = BitmapFileWriter.fileFromBitmap(bitmap, BitmapFileWriter.shareImageFileName)

        if (file != null) {
            val sharedImageUri = FileProvider.getUriForFile(
                context, "com.garbenor.migraineapp.export.provider", file
            )
            // This stores the URI in the companion; the local variable of the same name only
            // exists inside this branch.
            ShareImageTask2.sharedImageUri = sharedImageUri
        } else {
            ShareImageTask2.sharedImageUri = null
        }
        // This reads the companion property, so it is null when the file could not be written.
        intent.putExtra(Intent.EXTRA_STREAM, sharedImageUri)

        // This lets the receiving app read the content URI without its own storage permission.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        return intent
    }

    override fun onSuccess(shareIntent: Intent) {
        startShareChooser(shareIntent)
    }

    override fun onError(ex: Exception) {
        super.onError(ex)
        ex.message
    }

    private fun startShareChooser(shareIntent: Intent) {
        val chooser = Intent.createChooser(shareIntent, context.getString(R.string.shareChooserTitle))
        context.startActivity(chooser)
    }

    companion object ShareImageTaskCompanion {
        private val logTag = ShareImageTask2::class.java.name
        private var sharedImageUri: Uri? = null
    }
}
