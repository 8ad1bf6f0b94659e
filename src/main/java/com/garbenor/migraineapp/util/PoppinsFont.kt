/*
 * Maps each Poppins weight to a Typeface loaded from the app's asset fonts.
 */
package com.garbenor.migraineapp.util

import android.graphics.Typeface
import com.garbenor.migraineapp.controller.MainApplication

enum class PoppinsFont(fontPath: String) {
    REGULAR("fonts/Poppins-Regular.ttf"),
    EXTRA_LIGHT("fonts/Poppins-ExtraLight.ttf"),
    MEDIUM("fonts/Poppins-Medium.ttf"),
    BOLD("fonts/Poppins-Bold.ttf"),
    SEMIBOLD("fonts/Poppins-SemiBold.ttf");

    /**
     * Each constant loads its font at enum initialization, and a null app context throws there.
     */
    val typeFace: Typeface = Typeface.createFromAsset(MainApplication.getAppContext()!!.assets, fontPath)
}
