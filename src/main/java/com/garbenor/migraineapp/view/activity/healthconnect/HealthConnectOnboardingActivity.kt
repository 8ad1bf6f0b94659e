/*
 * Shows one Health Connect onboarding fragment, picked from a screen value passed in the launching
 * intent, and falls back to the welcome screen when no value is given. The companion builds that
 * intent under the same extra key that onCreate reads back. onCreate configures the window,
 * inflates the host layout, starts the view model's welcome-state refresh, places the chosen
 * fragment and sends a view event to analytics.
 */
package com.garbenor.migraineapp.view.activity.healthconnect

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import androidx.activity.SystemBarStyle
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import analytics.Analytics
import cache.retrofit.ActivityUtils
import com.garbenor.migraineapp.util.extensions.getSerializableExtraCompat
import app.ui.binding.FragmentHostBinding
import org.koin.androidx.viewmodel.ext.android.viewModel

class HealthConnectOnboardingActivity : AppCompatActivity() {

    private val viewModel by viewModel<HealthConnectOnboardingViewModel>()

    private lateinit var binding: FragmentHostBinding

    companion object IntentFactory {
        /**
         * Passing no screen leaves the extra null, so the activity opens on WELCOME.
         */
        fun getIntent(context: Context, screen: HealthConnectOnboardingScreen? = null): Intent {
            return Intent(context, HealthConnectOnboardingActivity::class.java).apply {
                // This key must match the one read back in onCreate, or the activity always falls
                // back to WELCOME.
                putExtra("ONBOARDING_SCREEN", screen)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // This runs before setContentView so the window is set up edge to edge before any content
        // is attached.
        enableEdgeToEdge(statusBarStyle = SystemBarStyle.dark(Color.TRANSPARENT))
        super.onCreate(savedInstanceState)
        ActivityUtils.requestPortraitOrientation(this)
        binding = FragmentHostBinding.inflate(layoutInflater)
        setContentView(binding.root)
        ActivityUtils.applyWindowInsets(binding.root)
        viewModel.refreshWelcomeState()
        // A missing extra, or one of another type, resolves to WELCOME.
        val onboardingScreen = intent.getSerializableExtraCompat("ONBOARDING_SCREEN", HealthConnectOnboardingScreen::class.java) ?: HealthConnectOnboardingScreen.WELCOME
        when (onboardingScreen) {
            HealthConnectOnboardingScreen.WELCOME -> {
                showFragment(HealthConnectWelcomeFragment())
            }
            HealthConnectOnboardingScreen.SUCCESSFULLY -> {
                showFragment(HealthConnectIntegrationSuccessfullyFragment())
            }
            HealthConnectOnboardingScreen.FAILED -> {
                showFragment(HealthConnectDeniedFragment())
            }
        }
        Analytics.sendEventToAnalytics(this, "health-hub-viewed")
    }

    /**
     * replace removes whatever fragment is in the container. Because onCreate does not check
     * savedInstanceState, a recreated activity replaces the restored fragment with a new instance.
     * commit() schedules the transaction rather than running it right away.
     */
    private fun showFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction().replace(binding.fragmentContainer.id, fragment).commit()
    }
}
