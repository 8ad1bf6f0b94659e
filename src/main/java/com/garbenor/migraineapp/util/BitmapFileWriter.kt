/*
 * Writes a bitmap as a full-quality PNG into the application cache directory and returns that
 * file, or null when no app context is available or writing throws; shareImageFileName supplies a
 * timestamped name to pass in.
 */
package com.garbenor.migraineapp.util

import android.graphics.Bitmap
import com.garbenor.migraineapp.controller.MainApplication
import java.io.File
import java.io.FileOutputStream

object BitmapFileWriter {

    @JvmStatic
    fun fileFromBitmap(bitmap: Bitmap, tempFileName: String): File? {
        val app = MainApplication.Companion
        if (app.getAppContext() == null) return null
        val cacheDir = app.getAppContext()!!.cacheDir
        var file = File(cacheDir, tempFileName)
        // Any earlier file with this name is deleted and a fresh File handle is made before the
        // PNG is written.
        if (file.exists()) {
            file.delete()
            file = File(app.getAppContext()!!.cacheDir, tempFileName)
        }
        try {
            FileOutputStream(file).use { fos ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
            }
            return file
        } catch (e: Exception) {
            val TAG = BitmapFileWriter::class.java.simpleName
            app.logException(TAG, e)
        }

        return null
    }

    @JvmStatic
    val shareImageFileName: String
        get() = "mb_" + System.currentTimeMillis() + ".png"
}
