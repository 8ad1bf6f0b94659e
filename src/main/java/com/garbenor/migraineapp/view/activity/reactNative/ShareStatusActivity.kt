/*
 * Builds a launch intent for the React Native "ShareStatusScreen" and hosts that screen with a
 * theme-derived window background. The intent carries no extras. FLAG_ACTIVITY_NEW_TASK lets it
 * start from a Context that is not an Activity.
 */
package com.garbenor.migraineapp.view.activity.reactNative

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import app.resources.R
import com.garbenor.migraineapp.reactnative.HLReactActivity
import com.garbenor.migraineapp.util.ThemeUtils
import kotlin.jvm.JvmStatic

class ShareStatusActivity : HLReactActivity() {
    companion object {
        @JvmStatic
        fun createStartIntent(
            context: Context,
        ): Intent {
            // Static Java entry point that delegates unchanged to buildStartIntent.
            return buildStartIntent(context)
        }

        fun buildStartIntent(
            context: Context,
        ) : Intent {
            val intent = Intent(context, ShareStatusActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            return intent
        }
    }

    override fun getMainComponentName(): String? {
        return "ShareStatusScreen"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Takes the color from the theme's backgroundColor attribute, not from a fixed color
        // resource.
        window.decorView.setBackgroundColor(ThemeUtils.run { getColorFromAttr(R.attr.backgroundColor, TypedValue(), true) })
    }
}
