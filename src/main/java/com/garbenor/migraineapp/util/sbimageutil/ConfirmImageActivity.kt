/*
 * Shows a preview of an image URI received in an intent extra and returns it to the caller if the
 * user confirms. createStartIntent and onCreate share the "image-uri-key" extra, and the confirm
 * button sends the URI back under that same key with RESULT_OK.
 */
package com.garbenor.migraineapp.util.sbimageutil

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import app.resources.R
import cache.retrofit.ActivityUtils

class ConfirmImageActivity : AppCompatActivity() {

    private var imageUri: Uri?

    init {
        imageUri = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityUtils.requestPortraitOrientation(this)
        setContentView(R.layout.activityConfirmImage)
        ActivityUtils.applyWindowInsets(this, R.id.confirmImageRoot)
        val intent: Intent = getIntent()
        // Android 13 (TIRAMISU) added the typed getParcelableExtra overload, and older versions
        // need the deprecated untyped one. A missing extra leaves imageUri null.
        imageUri =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                intent.getParcelableExtra<Uri>("image-uri-key", Uri::class.java)
            else
                @Suppress("DEPRECATION") intent.getParcelableExtra<Uri>("image-uri-key")
        val imageView: ImageView = findViewById<ImageView>(R.id.imagePreview)
        val buttonConfirm: Button = findViewById<Button>(R.id.buttonConfirm)
        val buttonCancel: Button = findViewById<Button>(R.id.buttonCancel)
        buttonConfirm.setOnClickListener {
            // With no URI, confirming reports RESULT_CANCELED, as the cancel button does by
            // default, so the caller only sees RESULT_OK with a URI present.
            if (imageUri != null) {
                val result = Intent()
                result.putExtra("image-uri-key", imageUri)
                setResult(Activity.RESULT_OK, result)
            } else {
                setResult(Activity.RESULT_CANCELED)
            }
            finish()
        }
        buttonCancel.setOnClickListener { finish() }
        // The preview is skipped when no URI arrived, which leaves the ImageView empty.
        imageUri?.let { uri ->
            Glide.with(this)
                .load(uri)
                .into(imageView)
        }
    }

    companion object {
        @JvmStatic
        fun createStartIntent(context: Context?, uri: Uri): Intent = Intent(context, ConfirmImageActivity::class.java).putExtra("image-uri-key", uri)
    }
}
