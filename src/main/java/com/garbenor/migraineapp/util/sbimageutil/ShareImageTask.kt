/*
 * Downloads an image by URL through Glide and hands the file to the system share sheet. execute
 * launches a coroutine on the main thread. It shows the progress animation and fetches the file on
 * the IO dispatcher. It then hides the progress and shares the file through a FileProvider URI.
 */
package com.garbenor.migraineapp.util.sbimageutil

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.core.content.FileProvider
import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.Target
import java.io.File
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import resources.R

class ShareImageTask(val context: Context, private val progressBar: LottieAnimationView?) : CoroutineScope {

    fun execute(imageUrl: String): Job {
        return launch {
            showProgress()
            val imageFile = try {
                downloadImage(imageUrl)
            } catch (e: Exception) {
                null
            }
            onFileReady(imageFile)
        }
    }

    // Downloads the image at its original size on the IO dispatcher
    private suspend fun downloadImage(imageUrl: String): File {
        return withContext(Dispatchers.IO) {
            Glide.with(context)
                .downloadOnly()
                .load(imageUrl)
                .submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                .get()
        }
    }

    fun showProgress() {
        progressBar?.visibility = View.VISIBLE
    }

    fun onFileReady(file: File?) {
        progressBar?.visibility = View.GONE
        file ?: return
        // The authority string must match a FileProvider declared in the app manifest.
        shareImage(
            FileProvider.getUriForFile(
                context,
                "com.garbenor.migraineapp.mb.imageprovider",
                file
            )!!
        )
    }

    private fun shareImage(uri: Uri) {
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "image/*"
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
        context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.shareImageTitle)))
    }

    /**
     * Running on Dispatchers.Main lets showProgress and onFileReady change views directly, and
     * only the download switches threads.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main

}
