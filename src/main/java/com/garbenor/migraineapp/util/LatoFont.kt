/*
 * Each constant loads its font asset once, on first use of the enum, and needs the application
 * context already set.
 */
package com.garbenor.migraineapp.util

import android.graphics.Typeface
import com.garbenor.migraineapp.controller.MainApplication

enum class LatoFont(fileName: String) {
    REGULAR("fonts/Lato-Regular.ttf"),
    SEMIBOLD("fonts/Lato-Semibold.ttf"),
    BOLD("fonts/Lato-Bold.ttf");

    val typeFace: Typeface = Typeface.createFromAsset(MainApplication.getAppContext()!!.assets, fileName)
}
