/*
 * Builds UCrop requests for a square crop with PNG output, and supplies a file URI in the cache
 * directory to receive the cropped image. profileImageUri builds a new file name on every read
 * from the user id and the current milliseconds, so a caller has to keep the value it passed as
 * the destination. The two start methods differ only in whether the crop result goes back to a
 * fragment or to an activity; both turn on the circular dimmed overlay.
 */
package com.garbenor.migraineapp.util

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.garbenor.migraineapp.controller.MainApplication
import com.garbenor.service.migraine.MigraineServiceFactory
import com.yalantis.ucrop.UCrop
import com.garbenor.migraineapp.R
import java.io.File

object ProfileImageCropper {
    // Square PNG crop with the app's colours and no toolbar title
    private fun createCropBuilder(sourceUri: Uri, destinationUri: Uri, circle: Boolean, context: Context): UCrop {
        val builder = UCrop.Options()
        builder.setCircleDimmedLayer(circle)
        builder.setCompressionFormat(Bitmap.CompressFormat.PNG)
        builder.setShowCropGrid(true)
        builder.setToolbarTitle("")
        builder.setToolbarColor(ContextCompat.getColor(context, R.color.primaryColor))
        builder.setToolbarWidgetColor(ContextCompat.getColor(context, R.color.toolbarWidgetColor))
        builder.setStatusBarColor(ContextCompat.getColor(context, R.color.primaryColor))
        // The 1:1 ratio keeps the crop square even when the circle overlay is off.
        return UCrop.of(sourceUri, destinationUri).withAspectRatio(1f, 1f).withOptions(builder)
    }

    private fun buildImageFileName(): String {
        // Example: user id 42 at 1700000000000 ms gives 42_1700000000000.png.
        return MigraineServiceFactory.migraineService.userId.toString() +
                "_" + System.currentTimeMillis() + ".png"
    }

    @JvmStatic
    val profileImageUri: Uri
        get() {
            // Requires the application context to be set, because the !! throws otherwise; the
            // file goes in that context's app-private cache directory.
            val context = MainApplication.getAppContext()!!
            return Uri.fromFile(File(context.cacheDir, buildImageFileName()))
        }

    @JvmStatic
    fun startCircleCropFromFragment(sourceUri: Uri, destinationUri: Uri, context: Context, fragment: Fragment) {
        // Starting through the fragment overload sends the crop result to that fragment's
        // onActivityResult instead of the host activity's.
        createCropBuilder(sourceUri, destinationUri, true, context).start(context, fragment)
    }

    fun startCircleCropFromActivity(sourceUri: Uri, destinationUri: Uri, activity: Activity) {
        createCropBuilder(sourceUri, destinationUri, true, activity).start(activity)
    }
}
