/*
 * Shows a daily header with the day, date, month and year, time, greeting and an optional
 * location, all taken from a state flow in DailyRecordHeaderViewModel. Each time the fragment
 * resumes, a coroutine starts the view model's time updates, renders every emitted state through
 * onStateChanged, and replays a staggered fade-in. The share-location button either asks for the
 * fine and coarse location permissions and passes the result to the view model, or shows a dialog
 * that leads to this app's system settings page. The binding is set in onCreateView, so the
 * resumed block relies on the view already existing.
 */
package com.garbenor.migraineapp.view.activity.dailyrecord

import android.Manifest
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.ui.binding.ConstraintDetailBinding
import com.garbenor.migraineapp.util.DialogUtils
import com.garbenor.migraineapp.util.LocationPermissions
import app.listener.PermissionDialogCallback
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import app.resources.R

class DailyRecordHeaderFragment : Fragment() {
    private lateinit var binding: ConstraintDetailBinding
    private val viewModel: DailyRecordHeaderViewModel by inject()

    /**
     * Registered as a field initializer, so it exists before the fragment is created. The callback
     * passes the map of each permission to its granted flag straight to the view model.
     */
    private val permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { permissions ->
        viewModel.onPermissionsResult(permissions)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // The parent is false because the fragment manager attaches the returned root itself.
        binding = ConstraintDetailBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.buttonShareLocation.setOnClickListener {
            if (LocationPermissions.shouldAskForLocationPermission(requireActivity())) {
                permissionLauncher.launch(
                    arrayOf(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                    )
                )
            } else showLocationPermissionDialog()
        }
        // Both views start hidden, and onStateChanged only toggles the inner location view, not
        // this container or the button.
        binding.locationContainer.visibility = View.GONE
        binding.buttonShareLocation.visibility = View.GONE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        lifecycleScope.launch {
            // This block is cancelled when the fragment pauses and runs again on every resume. So
            // time updates restart, state collection stops while paused, and the fade-in replays
            // each time.
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.startTimeUpdates()

                // launchIn starts collection as a child coroutine, so animateViewsIn runs without
                // waiting for the flow.
                viewModel.state.onEach { onStateChanged(it) }.launchIn(this)

                animateViewsIn()
            }
        }
    }

    /**
     * Each view is set fully transparent before its animator runs, so none shows before its turn.
     * Traced: status fades from 500 to 1000 ms, detail from 1000 to 1500 ms, and the location
     * container from 1500 to 2000 ms.
     */
    private fun animateViewsIn() {
        binding.statusView.run {
            alpha = 0f
            ObjectAnimator.ofFloat(this, "alpha", 0f, 1f).setDuration(500).apply { startDelay = 500 }
        }.let { animator1 ->
            binding.detailView.run {
                alpha = 0f
                ObjectAnimator.ofFloat(this, "alpha", 0f, 1f).setDuration(500)
            }.let { animator2 ->
                binding.locationContainer.run {
                    alpha = 0f
                    ObjectAnimator.ofFloat(this, "alpha", 0f, 1f).setDuration(500)
                }.let { animator3 ->
                    AnimatorSet().apply {
                        play(animator1)
                        play(animator2).after(animator1)
                        play(animator3).after(animator2)
                        start()
                    }
                }
            }
        }
    }

    private fun onStateChanged(states: DailyRecordHeaderViewModel.State) {
        binding.subtitleView.text = states.dayOfWeek
        binding.titleView.text = states.date
        binding.footerView.text = states.monthAndYear
        binding.statusView.text = states.time
        binding.detailView.text = states.greeting

        // A null location hides the view; its text is still set to null.
        binding.location.visibility = if (states.location != null) View.VISIBLE else View.GONE
        binding.location.text = states.location
    }

    private fun showLocationPermissionDialog(): Dialog {
        return DialogUtils.showEnablePermissionDialog(
            requireContext(),
            getString(R.string.locationPermissionTitle),
            R.drawable.locationPermissionIcon,
            getString(R.string.locationPermissionMessage),
            getString(R.string.positiveButtonLabel),
            getString(R.string.negativeButtonLabel),
            false,
            object : PermissionDialogCallback {
                // Declining takes no action in this callback.
                override fun onNegativeClick() {}

                // Opens this app's system settings page
                override fun onPositiveClick() {
                    startActivity(
                        Intent().run {
                            action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                            addCategory(Intent.CATEGORY_DEFAULT)
                            // The "package:" URI points the settings screen at this app's details
                            // page.
                            data = Uri.parse("package:" + context?.packageName)
                            // NO_HISTORY keeps the settings screen off the back stack once the
                            // user leaves it, and EXCLUDE_FROM_RECENTS keeps it out of the recent
                            // tasks list.
                            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                            addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
                            // run returns its last expression, so this passes the configured
                            // intent to startActivity.
                            this
                        }
                    )
                }
            },
        )
    }

}
