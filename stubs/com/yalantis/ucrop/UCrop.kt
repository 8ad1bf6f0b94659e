// Stand-in for uCrop (served by no registry here): the builder the app calls, which starts
// UCropActivity for a result; the activity crops for real (see UCropActivity).
package com.yalantis.ucrop

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.Fragment

class UCrop private constructor(source: Uri, destination: Uri) {
    private val extras = Bundle().apply {
        putParcelable(EXTRA_INPUT_URI, source)
        putParcelable(EXTRA_OUTPUT_URI, destination)
    }

    fun withAspectRatio(x: Float, y: Float): UCrop = apply {
        extras.putFloat(EXTRA_ASPECT_RATIO_X, x)
        extras.putFloat(EXTRA_ASPECT_RATIO_Y, y)
    }

    fun withOptions(options: Options): UCrop = apply { extras.putAll(options.bundle) }

    private fun intent(context: Context): Intent = Intent(context, UCropActivity::class.java).putExtras(extras)

    fun start(activity: Activity) = activity.startActivityForResult(intent(activity), REQUEST_CROP)

    fun start(context: Context, fragment: Fragment) = fragment.startActivityForResult(intent(context), REQUEST_CROP)

    /** The crop screen's settings; the stand-in's screen uses the output format only (it has no UI). */
    class Options {
        internal val bundle = Bundle()

        fun setCompressionFormat(format: Bitmap.CompressFormat) = bundle.putString(EXTRA_FORMAT, format.name)
        fun setCircleDimmedLayer(isCircle: Boolean) {}
        fun setShowCropGrid(show: Boolean) {}
        fun setToolbarTitle(text: String?) {}
        fun setToolbarColor(color: Int) {}
        fun setStatusBarColor(color: Int) {}
        fun setToolbarWidgetColor(color: Int) {}
    }

    companion object {
        const val REQUEST_CROP = 7002
        internal const val EXTRA_INPUT_URI = "crop.input"
        internal const val EXTRA_OUTPUT_URI = "crop.output"
        internal const val EXTRA_ASPECT_RATIO_X = "crop.ratioX"
        internal const val EXTRA_ASPECT_RATIO_Y = "crop.ratioY"
        internal const val EXTRA_FORMAT = "crop.format"

        @JvmStatic
        fun of(source: Uri, destination: Uri) = UCrop(source, destination)

        /** The cropped image's Uri from the result intent. */
        @JvmStatic
        fun getOutput(intent: Intent): Uri? = intent.getParcelableExtra(EXTRA_OUTPUT_URI)
    }
}
