/*
 * Computes badge counts for the migraines and sleeps tabs from the migraine service and publishes
 * them as a StateFlow. Either broadcast receiver calls checkAndUpdateBadges, which counts on an IO
 * coroutine. It then switches to the main thread to copy the current model and store it through
 * updateUiModel. Nothing in this class changes the calendar badge.
 */
package com.garbenor.migraineapp.view.fragment.main.listing

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.garbenor.service.migraine.MigraineServiceFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ListingFragmentViewModel (
  app: Application
) : AndroidViewModel(app) {

  private var uiModel = ListingFragmentUiModel()
  private val mutableUiState = MutableStateFlow(uiModel)
  private fun updateUiModel(newUiModel: ListingFragmentUiModel) {
    uiModel = newUiModel
    mutableUiState.value = newUiModel
  }

  val uiState : StateFlow<ListingFragmentUiModel>
    get() = mutableUiState.asStateFlow()

  /**
   * Holds the latest counting job, so that each new request cancels a run still in progress before
   * starting its own.
   */
  private var badgeJob: Job? = null

  fun checkAndUpdateBadges() {
    badgeJob?.cancel()
    badgeJob = viewModelScope.launch(Dispatchers.IO) {
      val migraineService = MigraineServiceFactory.migraineService

      val incompleteMigraineCount = migraineService.countIncompleteEvents()
      val unconfirmedSleeps = migraineService.countUnconfirmedSleeps()
      // Unaccepted and overlapping migraines are added into one number, with the overlapping count
      // converted by toInt before the addition.
      val unacceptedMergeNotesAndHmpmCount = migraineService.countUnacceptedMigraines()
        .plus(migraineService.countOverlappingMigraines().toInt())
      val unacceptedSleepsBadgeCount = migraineService.countUnacceptedSleeps()

      // The model is copied and stored on the main thread. For example, 2 incomplete, 3 unaccepted
      // and 1 overlapping migraines give a migraines badge of 6.
      withContext(Dispatchers.Main) {
        updateUiModel(
          uiModel.copy(
            badgeInfoMigraines = uiModel.badgeInfoMigraines.copy(
              count = incompleteMigraineCount.plus(unacceptedMergeNotesAndHmpmCount)
            ),
            badgeInfoSleeps = uiModel.badgeInfoSleeps.copy(
              count = unconfirmedSleeps.plus(unacceptedSleepsBadgeCount)
            )
          )
        )
      }
    }
  }

  fun getPrimaryBadgeReceiver() : BroadcastReceiver {
    return primaryBadgeReceiver
  }

  fun getSecondaryBadgeReceiver() : BroadcastReceiver {
    return secondaryBadgeReceiver
  }

  /**
   * Both receivers ignore null arguments and otherwise recount every badge this class sets; they
   * do not read the intent's extras.
   */
  private val primaryBadgeReceiver: BroadcastReceiver = object : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
      if (context == null) return
      if (intent == null) return
      checkAndUpdateBadges()
    }
  }

  private val secondaryBadgeReceiver: BroadcastReceiver = object : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
      if (context == null) return
      if (intent == null) return
      checkAndUpdateBadges()
    }
  }
}
