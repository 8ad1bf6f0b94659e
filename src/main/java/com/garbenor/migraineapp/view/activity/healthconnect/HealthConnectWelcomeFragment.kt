/*
 * Runs the Health Connect welcome screen. It sets up a two-column permission grid, a description
 * with a bold clickable settings link and a scroll-driven image fade, then renders each
 * WelcomeState from the activity-scoped HealthConnectOnboardingViewModel. Tapping the action
 * button logs an analytics event and launches the Health Connect permission request with the
 * state's permissions. The result replaces this fragment in R.id.fragment_container with a success
 * or denied screen, and success is first marked in the shared view model. The launcher is
 * registered during construction, as the Activity Result API requires, and binding must be
 * inflated before any setup or render call.
 */
package com.garbenor.migraineapp.view.activity.healthconnect

import analytics.Analytics
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.PermissionController
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import app.ui.binding.DetailScreenBinding
import com.garbenor.migraineapp.R
import com.garbenor.migraineapp.util.GridSpacingItemDecoration
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.koin.androidx.viewmodel.ext.android.activityViewModel

class HealthConnectWelcomeFragment : Fragment() {

    private lateinit var binding: DetailScreenBinding

    /**
     * Scoped to the hosting activity, so other fragments of that activity share the same instance.
     */
    private val viewModel: HealthConnectOnboardingViewModel by activityViewModel()

    /**
     * false hides the granted/denied badge on each row, so this screen only lists the permissions.
     */
    private val permissionAdapter = PermissionItemAdapter(false)

    /**
     * The four fade animations cover enter, exit, pop enter and pop exit of the replacement
     * screen.
     */
    private val permissionLauncher =
        registerForActivityResult(PermissionController.createRequestPermissionResultContract()) { granted ->
            requireActivity().supportFragmentManager
                .beginTransaction()
                .setCustomAnimations(
                    android.R.anim.fade_in,
                    android.R.anim.fade_out,
                    android.R.anim.fade_in,
                    android.R.anim.fade_out
                )
                .apply {
                    // granted holds the permissions the user allowed. Any non-empty set counts as
                    // success, even when only some of the requested permissions were granted.
                    if (granted.isNotEmpty()) {
                        viewModel.markConnectionSuccessful()
                        replace(R.id.fragment_container, HealthConnectIntegrationSuccessfullyFragment())
                    } else {
                        replace(R.id.fragment_container, HealthConnectDeniedFragment())
                    }
                }
                .commit()
        }

    /**
     * Called for every emitted state. The click listener is bound again each time, so the button
     * always requests the permissions of the latest state.
     */
    private fun renderState(state: HealthConnectOnboardingViewModel.WelcomeState) {
        binding.actionButton.setOnClickListener {
            Analytics.sendEventToAnalytics(requireContext(), "health-hub-connect-click")
            permissionLauncher.launch(state.permissions)
        }

        // Replaces the whole list, so the grid shows exactly the items of this state.
        permissionAdapter.submitItems(state.items)
        binding.mbPlusContainer.visibility = if (state.isMbPlusSupported) View.VISIBLE else View.GONE
        binding.previouslyConnectedContainer.visibility= if (state.hasAlreadyGrantedPermission) View.VISIBLE else View.GONE
    }

    private fun setupLinkText() {

        val fullText = getString(R.string.health_connect_welcome_description)
        val linkTextStr = getString(R.string.health_connect_welcome_link)

        binding.subtitle.apply {
            val spannable = SpannableString(fullText)
            // Example: for the text "Read more in settings" and the link "settings", startIndex is
            // 13 and endIndex is 21, so the spans cover exactly that word with an exclusive end.
            val startIndex = fullText.indexOf(linkTextStr)
            val endIndex = startIndex + linkTextStr.length

            // The text is still shown when the link part is not found, just without spans.
            if (startIndex != -1) {
                spannable.setSpan(
                    StyleSpan(Typeface.BOLD),
                    startIndex,
                    endIndex,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )

                // Tapping the link opens Health Connect settings but, unlike the action buttons,
                // leaves this activity running.
                spannable.setSpan(
                    object : ClickableSpan() {
                        override fun onClick(widget: View) {
                            startActivity(Intent(HealthConnectClient.getHealthConnectSettingsAction()))
                        }

                        // Underlines the link and draws both the text and the underline in
                        // R.color.link_color instead of the default link styling.
                        override fun updateDrawState(ds: TextPaint) {
                            super.updateDrawState(ds)
                            ds.isUnderlineText = true

                            UnderlineStyles.setUnderlineColor(
                                ds,
                                ContextCompat.getColor(requireContext(), R.color.link_color)
                            )
                            ds.setColor(
                                ContextCompat.getColor(
                                    requireContext(),
                                    R.color.link_color
                                )
                            )
                        }
                    },
                    startIndex,
                    endIndex,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }

            text = spannable
            // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan.
            movementMethod = LinkMovementMethod.getInstance()
        }

    }

    private fun setupScrollFade() {
        // Both views start hidden to match a progress of 0 before any scrolling.
        binding.overlay.alpha = 0f
        binding.imageBottom.alpha = 0f

        // Runs after every layout pass. It recomputes the scroll range and replaces the scroll
        // listener, so the fade follows changes in content height.
        binding.scrollArea.viewTreeObserver.addOnGlobalLayoutListener {
            val contentHeight = binding.scrollArea.getChildAt(0).height
            val outerScrollHeight = binding.scrollArea.height
            // coerceAtLeast(1) prevents division by zero or by a negative number when the content
            // is no taller than the scroll area.
            val maxScrollY = (contentHeight - outerScrollHeight).coerceAtLeast(1)
            // Example: with content of 2000 px and a scroll area of 1500 px, maxScrollY is 500. At
            // scrollY 250 the progress is 0.5, so the overlay and bottom image are half visible
            // and the top image fades to 0.5.
            binding.scrollArea.setOnScrollChangeListener { _, _,
                                                           scrollY, _,
                                                           _ ->
                val progress = (scrollY.toFloat() / maxScrollY).coerceIn(0f, 1f)

                binding.overlay.alpha = progress
                binding.imageBottom.alpha = progress
                binding.imageTop.alpha = 1 - progress
            }
        }
    }

    private fun setupRecyclerView() {
        binding.recyclerList.adapter = permissionAdapter
        // Two columns. The span count of 2 passed to GridSpacingItemDecoration below matches this
        // value.
        binding.recyclerList.layoutManager = GridLayoutManager(requireContext(), 2)
        binding.recyclerList.addItemDecoration(
            GridSpacingItemDecoration(
                requireContext(),
                2,
                R.dimen.horizontal_spacing,
                R.dimen.vertical_spacing,
                false
            )
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        binding = DetailScreenBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView()
        setupLinkText()
        setupScrollFade()
        // Tapping the outer container closes the whole onboarding activity.
        binding.container.setOnClickListener {
            requireActivity().finish()
        }

        binding.titleText.setOnClickListener { _ ->
            startActivity(Intent(requireContext(), HealthConnectPrivacyPolicyActivity::class.java))
        }

        // renderState runs for every emitted state while the view's lifecycleScope is active.
        viewModel.welcomeState.onEach(::renderState).launchIn(viewLifecycleOwner.lifecycleScope)
    }

    companion object
}
