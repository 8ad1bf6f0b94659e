/*
 * Hosts the React Native component "ChangePasswordScreen" in an activity. Callers build the start
 * intent with createStartIntent, which packs the user id and email into one bundle under a single
 * extra. On creation the activity sets a cancelled result and applies window insets to its content
 * view. Finishing plays the given enter and exit animations.
 */
package com.garbenor.migraineapp.view.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import app.resources.R
import cache.retrofit.ActivityUtils
import com.garbenor.migraineapp.reactnative.HLReactActivity

class ChangePasswordActivity : HLReactActivity() {

    companion object {
        @JvmStatic
        fun createStartIntent(
            context: Context,
            userId: Long,
            email: String
        ): Intent {
            // The bundle is nested under one key rather than added as separate extras, so anything
            // reading userId or email must first read "LaunchOptionsIntentName".
            return Intent(context, ChangePasswordActivity::class.java).putExtra(
                "LaunchOptionsIntentName",
                Bundle().apply {
                    putLong("userId", userId)
                    putString("email", email)
                }
            )
        }
    }

    override fun finish() {
        overridePendingTransition(R.anim.enterAnim, R.anim.exitAnim)
        super.finish()
    }

    override fun getMainComponentName(): String {
        return "ChangePasswordScreen"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The result stays RESULT_CANCELED unless later code sets another one before the activity
        // finishes.
        setResult(Activity.RESULT_CANCELED)
        val root = findViewById<View>(android.R.id.content)
        if (root != null) {
            ActivityUtils.applyWindowInsets(root)
        }
    }
}
