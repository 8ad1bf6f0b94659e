package com.garbenor.migraineapp.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.LifecycleOwner
import com.bumptech.glide.Glide
import com.garbenor.migraineapp.util.sbimageutil.ConfirmImageActivity
import java.util.concurrent.ExecutionException
import kotlin.coroutines.CoroutineContext
import kotlin.math.max
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Utility to pick image from gallery and return it as bitmap.
 *
 * To use:
 *   - initialize with a context, an activity result registry, a lifecycle owner and a callback
 *   receiving the picked bitmap (null if nothing was picked)
 *   - [launchPhotoPicker]
 */
class ChatImagePicker @JvmOverloads constructor(
    private val context: Context,
    activityResultRegistry: ActivityResultRegistry,
    lifecycleOwner: LifecycleOwner,
    internal val callback: (Bitmap?) -> Unit
) : CoroutineScope {

    companion object {
    }

    /**
     * SupervisorJob keeps one failed decode from cancelling the scope, so later picks can still
     * launch.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    private val pickPhotoResultLauncher: ActivityResultLauncher<String>
    private val startConfirmImageActivity: ActivityResultLauncher<Intent>

    /**
     * Both launchers are registered here because androidx rejects registration once the lifecycle
     * owner is STARTED, so the picker must be built before then.
     */
    init {
        pickPhotoResultLauncher =
            activityResultRegistry.register(
                "PICK_PHOTO_REQUEST_CODE",
                lifecycleOwner,
                ActivityResultContracts.GetContent()
            ) { uri ->
                handlePickedUri(uri)
            }
        startConfirmImageActivity =
            activityResultRegistry.register(
                ConfirmImageActivity::class.java.simpleName,
                lifecycleOwner,
                ActivityResultContracts.StartActivityForResult()
            ) { result ->
                handleConfirmImageActivityResult(result)
            }
    }

    /** launch photo picker activity. */
    fun launchPhotoPicker() {
        pickPhotoResultLauncher.launch("image/*")
    }

// /region === PRIVATE ===

    /** Fetch returned URI from Intent and deliver its bitmap to the callback on the main thread. */
    private fun handleConfirmImageActivityResult(result: ActivityResult) {
        // Any other result code, such as a cancelled confirm screen, ends here without invoking
        // the callback.
        if (result.resultCode == Activity.RESULT_OK) {
            // The IO dispatcher is used because the Glide load below blocks its thread until
            // decoding finishes.
            launch(Dispatchers.IO) {
                val uri: Uri =
                    result.data?.run {
                        // The typed getParcelableExtra overload exists only from API 33; older
                        // releases need the deprecated untyped call.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            getParcelableExtra("image-uri-key", Uri::class.java)
                        } else {
                            @Suppress("DEPRECATION")
                            getParcelableExtra("image-uri-key")
                        }
                    } ?: return@launch
                val bitmap =
                    try {
                        getBitmapFromUri(uri)
                    } catch (e: ExecutionException) {
                        null
                    }
                withContext(Dispatchers.Main) { callback(bitmap) }
            }
        }
    }

    /** When image is picked, launch confirm screen. */
    private fun handlePickedUri(uri: Uri?) {
        if (uri != null) {
            startConfirmImageActivity.launch(ConfirmImageActivity.createStartIntent(context, uri))
        } else {
            // A dismissed picker yields a null URI, reported to the callback as null.
            callback(null)
        }
    }

    /**
     * Fetch bitmap of an image from URI. Additional steps for scaling.
     *
     * @return the bitmap.
     */
    private suspend fun getBitmapFromUri(
        uri: Uri
    ): Bitmap {
        val target = 1080
        val sourceBitmap =
            withContext(Dispatchers.IO) {
                Glide.with(context).asBitmap().load(uri).override(target).submit().get()
            }

        // The ratio fits the longest side to 1080: 2160x1620 gives 0.5, scaled to 1080x810.
        val ratio: Float =
            (target / max(sourceBitmap.height.toDouble(), sourceBitmap.width.toDouble())).toFloat()
        // Images smaller than the target are returned as is, never enlarged.
        if (ratio > 1) {
            // Image is size constrained. No scale necessary.
            return sourceBitmap
        }

        // Scale to target size
        return Bitmap.createScaledBitmap(
            sourceBitmap,
            (sourceBitmap.width * ratio).toInt(),
            (sourceBitmap.height * ratio).toInt(),
            false
        )
    }
}
