/*
 * Each Asap style holds a Typeface loaded from app assets; all four load when the enum is first
 * used, and an application context must exist then.
 */
package com.garbenor.migraineapp.util

import android.graphics.Typeface
import com.garbenor.migraineapp.controller.MainApplication

enum class AsapFont constructor(relFontPath: String){
    REGULAR("fonts/Asap-Regular.ttf"),
    BOLD("fonts/Asap-Bold.ttf"),
    ITALIC("fonts/Asap-Italic.ttf"),
    BOLD_ITALIC("fonts/Asap-BoldItalic.ttf");

    val typeFace :  Typeface = Typeface.createFromAsset(MainApplication.getApplicationContext()!!.getAssets(), relFontPath)
}
