/*
 * Hosts the React Native "MedicationScreen" component in an HLReactActivity and paints the window
 * with the theme's background color.
 */
package com.garbenor.migraineapp.view.activity.reactNative

import android.os.Bundle
import android.util.TypedValue
import app.resources.R
import com.garbenor.migraineapp.reactnative.HLReactActivity
import com.garbenor.migraineapp.util.ThemeUtils

class MedicationScreenActivity : HLReactActivity() {
    companion object {}
    override fun getMainComponentName(): String {
        return "MedicationScreen"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Recolors only after super.onCreate, once the window and theme are set up.
        window.decorView.setBackgroundColor(ThemeUtils.run { getColorFromAttr(R.attr.backgroundColor, TypedValue(), true) })
    }
}
