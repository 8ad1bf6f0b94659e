/*
 * Lists Health Connect records. A RecyclerView is bound to an adapter, and the view model's
 * uiState is collected for the activity's lifetime, with each state's records pushed into the
 * adapter. Every resume asks the view model to load the records again.
 */
package com.garbenor.migraineapp.view.activity.healthconnect

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.ui.binding.ListItemBinding
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.koin.android.ext.android.get
import cache.retrofit.ActivityUtils

class HealthConnectRecordsActivity : AppCompatActivity() {

    private lateinit var binding: ListItemBinding

    /**
     * Resolved from Koin on first access, which happens when onCreate starts collecting uiState.
     */
    private val viewModel: HealthConnectRecordsViewModel by lazy {
        get<HealthConnectRecordsViewModel>()
    }

    private val adapter = HealthConnectEventAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityUtils.requestPortraitOrientation(this)

        binding = ListItemBinding.inflate(layoutInflater)
        setContentView(binding.root)
        ActivityUtils.applyWindowInsets(binding.root)

        binding.actionButton.setOnClickListener { finish() }

        binding.nestedList.layoutManager = LinearLayoutManager(this)
        binding.nestedList.adapter = adapter

        // launchIn(lifecycleScope) keeps collecting until the activity is destroyed, including
        // while it is stopped.
        viewModel.uiState
            .onEach { renderState(it) }
            .launchIn(lifecycleScope)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the foreground, so the list refreshes after the user leaves the
        // screen.
        viewModel.loadRecords()
    }

    private fun renderState(state: HealthConnectRecordsViewModel.State) {
        adapter.setItems(state.records)
    }
}
