/*
 * Hosts the React Native "SubscriptionScreen" component and paints the window background with the
 * color from the theme's background attribute.
 */
package com.garbenor.migraineapp.subscription

import android.os.Bundle
import android.util.TypedValue
import com.garbenor.migraineapp.reactnative.HLReactActivity
import com.garbenor.migraineapp.util.ThemeUtils
import app.resources.R

class SubscriptionActivity : HLReactActivity() {

    override fun getMainComponentName(): String = "SubscriptionScreen"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val typedValue = TypedValue()
        // Runs after super.onCreate so that the window and its decor view exist before the
        // background color is applied.
        window.decorView.setBackgroundColor(
            ThemeUtils.run {
                getColorFromAttr(
                    R.attr.background,
                    typedValue,
                    true
                )
            }
        )
    }
}
