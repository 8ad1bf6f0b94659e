/*
 * Shows a preview of the image file passed in the start intent and, when Done is pressed, returns
 * that same file to the caller with RESULT_OK. createStartIntent and the result share one extra
 * key, and the result is RESULT_CANCELED when no file arrived.
 */
package com.garbenor.migraineapp.util.sbimageutil

import res.R

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView

import com.bumptech.glide.Glide

import java.io.File

class ImagePickerActivity : Activity() {
    private var imageFile: File? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.imagePicker)

        val image = findViewById<ImageView>(R.id.imagePreview)
        val doneButton = findViewById<Button>(R.id.doneButton)
        val cancelButton = findViewById<Button>(R.id.cancelButton)

        doneButton.setOnClickListener {
            val imageReturnIntent = Intent()
            // Done reports success only when a file came with the start intent, since imageFile is
            // set nowhere but in onCreate.
            if (imageFile != null) {
                imageReturnIntent.putExtra(IMAGE_URL_KEY, imageFile)
                setResult(RESULT_OK, imageReturnIntent)
            } else {
                setResult(RESULT_CANCELED)
            }
            finish()
        }
        // Cancel sets no result, so the caller gets the Activity default of RESULT_CANCELED.
        cancelButton.setOnClickListener { finish() }

        imageFile = intent.getSerializableExtra(IMAGE_URL_KEY) as File?
        imageFile?.let { Glide.with(this).load(it).into(image) }
    }

    companion object {
        private const val IMAGE_URL_KEY = "image-url-key"

        @JvmStatic
        fun createStartIntent(context: Context, file: File): Intent =
            Intent(context, ImagePickerActivity::class.java).apply {
                putExtra(IMAGE_URL_KEY, file)
            }
    }
}
