package com.garbenor.migraineapp.view.wizard.activity

import android.content.Context
import android.content.Intent
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.resources.R
import services.migraine.migrainerel.PainReliefActionRelation

class ReliefWizardStepActivity : OptionsWizardStepActivity<PainReliefActionRelation>(), PatientCustomizableListener, PatientCustomizableRepository {
    companion object {
        fun createStartIntent3(context: Context?, clientId: String?): Intent {
            return createStartIntent(context, ReliefWizardStepActivity::class.java, AppliedReliefActionsStepContext.Factory(), clientId)
        }
    }

    private fun updateItems() {
        // The list is built on the IO dispatcher, and the order is saved back on the main thread.
        // The launch is not cancelled when this activity finishes, and the step context is taken before it starts.
        val stepContext = activeStepContext
        lifecycleScope.launch(NonCancellable) {
            withContext(Dispatchers.IO) { buildItemList() }.let {
                // If there is no active step context, the order is not saved.
                stepContext?.saveOrder(it)
            }
        }
    }

    override fun hasSecondaryExtraLayout(): Boolean = false
    override fun getContentLayoutId(): Int = R.layout.reliefWizardStepLayout
    override fun hasPrimaryExtraLayout(): Boolean = false
    override fun initOptionsView(): OptionsView<*> {
        return (findViewById<ReliefOptionsView>(R.id.reliefOptionsView)).apply {
            itemAdapter = currentStep.store
            setAllowMultiSelect(currentStep.supportsDeselect())
            migraineEvent = getMigraineEvent()
            listener = this@ReliefWizardStepActivity
            controller = this@ReliefWizardStepActivity
            setRootLayout(screenRoot)
            // This replaces the default refresh. The item order save is started first, and
            // then the step is recorded with null and finished.
            onDismissListener = {
                updateItems()
                recordAndFinish(null)
            }
        }
    }
}
