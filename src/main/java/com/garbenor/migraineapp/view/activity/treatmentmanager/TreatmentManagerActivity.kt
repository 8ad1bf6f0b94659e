/*
 * Shows the user's medications in a list, adds new ones through a dialog and opens a reminder
 * screen for a tapped item. Data flows one way: the view model's medications flow fills the
 * adapter, and user actions call back into the view model. Those actions are adding a medication,
 * reloading after a reminder is saved, and reloading whenever the loaded flag reads false. Three
 * coroutines collect flows only while the activity is at least STARTED, and a load is also
 * requested directly at the end of onCreate.
 */
package com.garbenor.migraineapp.view.activity.treatmentmanager

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.ActionBar
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import analytics.Analytics
import app.resources.R
import app.ui.binding.RecyclerListBinding
import app.ui2.TreatmentAdapter
import cache.retrofit.ActivityUtils
import com.garbenor.migraineapp.util.AsapFont
import com.garbenor.migraineapp.util.DialogUtils
import com.garbenor.migraineapp.util.PatientParamsValidator
import com.garbenor.migraineapp.util.ThemeUtils
import com.garbenor.migraineapp.view.activity.BaseAppCompatActivity
import com.garbenor.migraineapp.view.activity.SetTreatmentReminderActivity
import com.garbenor.migraineapp.view.activity.TreatmentComparisonActivity
import com.garbenor.migraineapp.view.model.MedicationParameters
import app.listener.AddMedicationListener
import kotlinx.coroutines.launch
import org.koin.android.ext.android.get
import toast.ToastUtils

class TreatmentManagerActivity : BaseAppCompatActivity() {

    private lateinit var binding: RecyclerListBinding
    /**
     * Created with the activity, so updateEmptyState can read itemCount before any data has
     * arrived.
     */
    private val adapter = TreatmentAdapter()

    /**
     * Resolved from Koin on first access, which may come from onCreate or from the reminder result
     * callback.
     */
    private val viewModel: TreatmentManagerViewModel by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        get<TreatmentManagerViewModel>()
    }

    /**
     * Registered as a property initializer because result launchers must be registered before the
     * activity reaches STARTED. A cancelled reminder screen leaves the list untouched, and only
     * RESULT_OK triggers a reload.
     */
    private val reminderLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            viewModel.loadMedications()
        }
    }

    /**
     * Taken from the custom action bar view, so it stays null if that view lacks the id; every use
     * goes through safe calls.
     */
    private var addButton: View? = null

    private fun initActionBar() {
        supportActionBar?.apply {
            setCustomView(R.layout.treatmentManagerActionBar)
            setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM)
            elevation = 0f
            setBackgroundDrawable(ContextCompat.getDrawable(this@TreatmentManagerActivity, R.color.actionBarBackground))
        }
        findViewById<RelativeLayout>(R.id.backButton)?.setOnClickListener {
            // Going through the dispatcher lets any registered back callbacks run before the
            // activity finishes.
            onBackPressedDispatcher.onBackPressed()
        }

        addButton = findViewById(R.id.addButton)
        addButton?.setOnClickListener {
            showAddMedicationDialog()
        }
    }
    private fun showAddMedicationDialog() {
        DialogUtils.showAddNewMedicationDialog(this, object : AddMedicationListener {
            override fun onDismiss() { }

            override fun onMedicationAdded(medicationParameters: MedicationParameters) {
                // The medication reaches the view model only when validation returns true;
                // otherwise nothing is stored.
                if (PatientParamsValidator.validateNamedPatientCustomizableParams(this@TreatmentManagerActivity, medicationParameters)) {
                    viewModel.addMedication(medicationParameters)
                }
            }
        })
    }

    /**
     * With items, the list content is shown and the header hidden; with zero items, the reverse.
     * The add button is made visible in both branches.
     */
    fun updateEmptyState() {
        if (adapter.itemCount > 0) {
            binding.headerLayout.visibility = View.GONE
            binding.contentLayout.visibility = View.VISIBLE
            addButton?.visibility = View.VISIBLE
            binding.recyclerView.visibility = View.VISIBLE
        } else {
            binding.headerLayout.visibility = View.VISIBLE
            binding.contentLayout.visibility = View.GONE
            addButton?.visibility = View.VISIBLE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityUtils.requestPortraitOrientation(this)
        // Applied after super.onCreate but before inflation, so the inflated views pick up the
        // chosen theme.
        setTheme(ThemeUtils.getTheme().styleId)
        binding = RecyclerListBinding.inflate(layoutInflater)
        setContentView(binding.root)
        ActivityUtils.applyWindowInsets(binding.root)
        initActionBar()

        lifecycleScope.launch {
            // Before repeatOnLifecycle, which only returns when the activity is destroyed.
            if (viewModel.isFirstRun()) {
                ToastUtils.getToastInstance(this@TreatmentManagerActivity, R.string.treatmentManagerToast, Toast.LENGTH_LONG).show()
                viewModel.markFirstRunDone()
            }

            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.getLoadedFlow().collect { isLoaded ->
                    if (!isLoaded) {
                        // Any false emission, such as after the view model resets its state,
                        // requests a fresh load.
                        viewModel.loadMedications()
                    }
                }
            }
        }

        binding.recyclerView.apply {
            layoutManager = LinearLayoutManager(this@TreatmentManagerActivity)
            setHasFixedSize(true)
            itemAnimator?.apply {
                addDuration = 500
                removeDuration = 500
                moveDuration = 500
                changeDuration = 500
            }
            // The cast holds because a LinearLayoutManager was assigned a few lines above; the
            // divider follows its orientation.
            addItemDecoration(DividerItemDecoration(context, (layoutManager as LinearLayoutManager).orientation).apply {
                setDrawable(ColorDrawable(ContextCompat.getColor(this@TreatmentManagerActivity, R.color.divider)))
            })
            adapter = this@TreatmentManagerActivity.adapter
        }

        binding.actionButton.apply {
            setOnClickListener {
                Analytics.sendEventToAnalytics(this@TreatmentManagerActivity, "treatment-manager-screen-click-view-report")
                launchActivity(TreatmentComparisonActivity.createStartIntent(this@TreatmentManagerActivity))
            }
            typeface = AsapFont.BOLD.typeFace
        }

        binding.titleView.typeface = AsapFont.ITALIC.typeFace

        adapter.setClickListener { medication ->
            if (!adapter.isReadOnly) {
                reminderLauncher.launch(SetTreatmentReminderActivity.createStartIntent(this@TreatmentManagerActivity, medication.treatment))
            }
        }

        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Each emission replaces the whole adapter contents. updateEmptyState runs
                // afterwards so it sees the new item count; for example, an empty list switches
                // the screen to the header.
                viewModel.getMedicationsFlow().collect { treatments ->
                    adapter.clearItems()
                    adapter.addItems(treatments)
                    adapter.notifyDataSetChanged()
                    updateEmptyState()
                }
            }
        }

        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.getHasPastMedicationsFlow().collect { hasPast ->
                    binding.actionButton.visibility = if (hasPast) View.VISIBLE else View.GONE
                }
            }
        }

        // Initial Load
        viewModel.loadMedications()
    }

    companion object {
    }
}
