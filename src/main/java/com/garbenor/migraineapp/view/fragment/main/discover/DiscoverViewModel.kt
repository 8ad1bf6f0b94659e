/*
 * Holds the discover screen's badge counts and publishes them through a StateFlow whenever one of
 * two broadcast receivers delivers new counts. Each receiver reads counts from intent extras,
 * copies the current model with them and passes the copy to updateState. updateState keeps the
 * private model and the flow in step.
 */
package com.garbenor.migraineapp.view.fragment.main.discover

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.lifecycle.AndroidViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class DiscoverViewModel(
  app: Application
) : AndroidViewModel(app) {

  private var uiModel = DiscoverFragmentUiModel()
  private val mutableUiState = MutableStateFlow(uiModel)

  /**
   * Both the field and the flow are set, so a later receiver copies from the latest model rather
   * than a stale one.
   */
  private fun updateState(newUiModel: DiscoverFragmentUiModel) {
    uiModel = newUiModel
    mutableUiState.value = newUiModel
  }

  val uiState : StateFlow<DiscoverFragmentUiModel>
    get() = mutableUiState.asStateFlow()


  /**
   * An absent INSIGHTS_BADGE_COUNT extra resets the insights count to zero.
   */
  val insightsBadgeReceiver: BroadcastReceiver = object : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
      if (context == null) return
      if (intent == null) return

      // A missing CHAT_BADGE_COUNT extra keeps the current chat badge count.
      uiModel.let {
          model -> updateState(
            model.copy(
              badgeInfoInsights = uiModel.badgeInfoInsights.copy(count = intent.getIntExtra("INSIGHTS_BADGE_COUNT", 0)),
              badgeInfoChats = uiModel.badgeInfoChats.copy(count = intent.getIntExtra("CHAT_BADGE_COUNT", uiModel.badgeInfoChats.count))
            )
          )
      }
    }
  }

  /**
   * Changes only the chat badge, and an absent CHAT_BADGE_COUNT extra resets it to zero, unlike
   * the insights receiver.
   */
  val chatBadgeReceiver: BroadcastReceiver = object : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
      if (context == null) return
      if (intent == null) return

      uiModel.let { model ->
        updateState(
          model.copy(
            badgeInfoChats = uiModel.badgeInfoChats.copy(
              count = intent.getIntExtra("CHAT_BADGE_COUNT", 0)
            )
          )
        )
      }

    }
  }
}
