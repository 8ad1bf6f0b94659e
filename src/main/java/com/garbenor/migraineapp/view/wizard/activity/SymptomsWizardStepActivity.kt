package com.garbenor.migraineapp.view.wizard.activity

import android.content.Context
import android.content.Intent
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.resources.R
import services.migraine.migrainerel.SymptomRelation

class SymptomsWizardStepActivity : OptionsWizardStepActivity<SymptomRelation>(), PatientCustomizableListener, PatientCustomizableRepository {
    companion object {
        fun createStartIntent4(context: Context?, clientId: String?): Intent {
            return createStartIntent(
                context,
                SymptomsWizardStepActivity::class.java,
                SymptomsStepContext.Factory(),
                clientId
            )
        }
    }

    private fun updateItems() {
        // The list is built on the IO dispatcher, and the order is saved back on the main thread.
        // The launch starts in this activity's lifecycle scope, but the work is not cancelled
        // when the activity is destroyed, so the order is still saved after finishing.
        lifecycleScope.launch {
            withContext(NonCancellable) {
                withContext(Dispatchers.IO) { buildItemList() }.let {
                    // If there is no active step context, the order is not saved.
                    activeStepContext?.saveOrder(it)
                }
            }
        }
    }

    override fun hasSecondaryExtraLayout(): Boolean = false
    override fun getContentLayoutId(): Int = R.layout.symptomsWizardStepLayout
    override fun hasPrimaryExtraLayout(): Boolean = false
    override fun initOptionsView(): OptionsView<*> {
        return (findViewById<SymptomsOptionsView>(R.id.symptomsOptionsView)).apply {
            itemAdapter = currentStep.store
            setAllowMultiSelect(currentStep.supportsDeselect())
            migraineEvent = getMigraineEvent()
            listener = this@SymptomsWizardStepActivity
            controller = this@SymptomsWizardStepActivity
            setRootLayout(screenRoot)
            // This replaces the default refresh. The step is recorded with null and finished
            // first, and only then is the item order saved.
            onDismissListener = {
                recordAndFinish(null)
                updateItems()
            }
        }
    }
}
