/*
 * Shows a portrait-only scrollable info screen whose action button and icon both close it. Window
 * insets are applied to the inflated root.
 */
package com.garbenor.migraineapp.view.activity

import android.os.Bundle
import app.ui.binding.ScrollContentBinding
import cache.retrofit.ActivityUtils

class HealthAppInfoActivity : BaseMigraineActivity() {
    private lateinit var binding: ScrollContentBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityUtils.requestPortraitOrientation(this)

        binding = ScrollContentBinding.inflate(layoutInflater)
        // The binding is assigned before the listeners below read its views.
        setContentView(binding.root)
        ActivityUtils.applyWindowInsets(binding.root)

        binding.actionButton.setOnClickListener { finish() }
        binding.iconImage.setOnClickListener { finish() }
    }
}
