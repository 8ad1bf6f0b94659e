/*
 * Shows the result screen after Health Connect permissions were requested. It holds a two-column
 * grid of permission items with their status, plus a title, an image and buttons that switch
 * between an all-granted and a partial-granted version. The view model is shared with the hosting
 * activity and publishes an IntegrationSuccessfullyState flow; the fragment collects it while its
 * view exists and asks for a permission refresh on every resume. Buttons either finish the
 * activity or open Health Connect screens and the privacy policy.
 */
package com.garbenor.migraineapp.view.activity.healthconnect

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.health.connect.client.HealthConnectClient
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import app.ui.binding.RecyclerPanelBinding
import app.resources.R
import analytics.Analytics
import com.garbenor.migraineapp.util.GridSpacingItemDecoration
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.koin.androidx.viewmodel.ext.android.activityViewModel

internal class HealthConnectIntegrationSuccessfullyFragment : Fragment() {

    /**
     * Scoped to the activity, so this fragment sees the same instance and state as the activity's
     * other users of it.
     */
    private val viewModel by activityViewModel<HealthConnectOnboardingViewModel>()
    /**
     * Assigned in onCreateView; touching it before then throws.
     */
    private lateinit var binding: RecyclerPanelBinding
    private val adapter = PermissionItemAdapter(showStatus = true)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = RecyclerPanelBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Re-reading permissions here picks up changes made in the Health Connect settings or
     * manage-data screens opened from this fragment once the user comes back.
     */
    override fun onResume() {
        super.onResume()
        viewModel.updateGrantedPermissions()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView()
        binding.buttonClose.setOnClickListener {
            requireActivity().finish()
        }
        binding.buttonGotIt.setOnClickListener {
            requireActivity().finish()
        }
        binding.buttonManageSyncedData.setOnClickListener {
            Analytics.sendEventToAnalytics(requireContext(), "health-hub-manage-click")
            startActivity(
                HealthConnectClient.getHealthConnectManageDataIntent(requireContext())
            )
        }
        binding.buttonManagePermission.setOnClickListener {
            startActivity(Intent(HealthConnectClient.ACTION_HEALTH_CONNECT_SETTINGS))
        }
        binding.textPrivacyPolicy.setOnClickListener {
            startActivity(
                Intent(
                    requireContext(),
                    HealthConnectPrivacyPolicyActivity::class.java
                )
            )
        }
        // Collection runs in the view lifecycle scope, so it stops when the view is destroyed and
        // starts again with the next view.
        viewModel.integrationState
            .onEach { state ->
                onStateChanged(state)
            }.launchIn(viewLifecycleOwner.lifecycleScope)
    }

    private fun onStateChanged(state: HealthConnectOnboardingViewModel.IntegrationSuccessfullyState) {
        adapter.submitItems(state.items)
        if (state.isAllPermissionGranted) {
            binding.imageStatus.setImageResource(R.drawable.healthConnectAllGranted)
            binding.textTitle.setText(R.string.healthConnectAllGrantedTitle)
            binding.textDescription.setText(R.string.healthConnectAllGrantedDescription)
        } else {
            binding.imageStatus.setImageResource(R.drawable.healthConnectPartialGranted)
            binding.textTitle.setText(R.string.healthConnectPartialGrantedTitle)
            binding.textDescription.setText(R.string.healthConnectPartialGrantedDescription)
        }
        // The all-granted state offers managing synced data and dismissing, while the partial
        // state offers only the permission settings button.
        binding.buttonManageSyncedData.isVisible = state.isAllPermissionGranted
        binding.buttonGotIt.isVisible = state.isAllPermissionGranted
        binding.buttonManagePermission.isVisible = !state.isAllPermissionGranted
    }

    private fun setupRecyclerView() {
        binding.recycler.adapter = adapter
        // Two columns, matching the spanCount given to the spacing decoration below.
        binding.recycler.layoutManager = GridLayoutManager(requireContext(), 2)
        binding.recycler.addItemDecoration(
            GridSpacingItemDecoration(
                requireContext(),
                spanCount = 2,
                horizontalSpacingRes = R.dimen.gridSpacingMin,
                verticalSpacingRes = R.dimen.gridSpacingMax,
                includeEdge = false
            )
        )
    }
}
