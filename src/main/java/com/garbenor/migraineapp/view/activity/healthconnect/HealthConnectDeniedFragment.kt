/*
 * Shows the screen used when Health Connect access was not granted, with two buttons. One button
 * closes the hosting activity. The other opens the Health Connect settings screen and then closes
 * the activity.
 */
package com.garbenor.migraineapp.view.activity.healthconnect

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.health.connect.client.HealthConnectClient
import app.ui.binding.ConstraintButtonsBinding

class HealthConnectDeniedFragment : Fragment() {

    private lateinit var binding: ConstraintButtonsBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = ConstraintButtonsBinding.inflate(inflater, container, false).also {
        binding = it
    }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.closeButton.setOnClickListener { requireActivity().finish() }
        binding.button.setOnClickListener {
            startActivity(Intent(HealthConnectClient.getHealthConnectSettingsAction()))
            // The activity is finished right after launching settings, so this screen is not shown
            // again when the user leaves settings.
            requireActivity().finish()
        }
    }
}
