package com.garbenor.migraineapp.view.activity.mainmenu

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.garbenor.migraineapp.view.activity.ThemedMigraineActivity
import com.garbenor.migraineapp.view.activity.mainmenu.MainMenuFactory.createMainMenu
import kotlinx.coroutines.launch

/**
 * The main menu screen ("MainMenuScreen"): the menu MainMenuFactory builds, under the user's name.
 * The view model's effects start a screen, or finish with the given result code.
 */
class MainMenuActivity : ThemedMigraineActivity() {

    companion object {
        @JvmStatic
        fun createStartIntent(context: Context): Intent = Intent(context, MainMenuActivity::class.java)
    }

    private val viewModel: MainMenuViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val content = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        val nameView = TextView(this)
        content.addView(nameView)
        setContentView(ScrollView(this).apply { addView(content) })

        val menu = createMainMenu(
            MainMenuFactory.MainMenuActions(onFetchSubscriptionStatus = { viewModel.fetchSubscriptionStatus() })
        )
        menu.attachToContainer(content)
        menu.playEntranceAnimation()

        viewModel.getEvents().observe(this) { event ->
            event.handleOnce { effect ->
                when (effect) {
                    is MainMenuEffect.StartActivityEffect -> startActivity2(effect.intent)
                    is MainMenuEffect.FinishWithResultEffect -> {
                        setResult(effect.resultCode)
                        finish()
                    }
                }
            }
        }
        lifecycleScope.launch {
            viewModel.getStateFlow().collect { nameView.text = it.displayName }
        }
        viewModel.loadUserProfile()
    }
}
