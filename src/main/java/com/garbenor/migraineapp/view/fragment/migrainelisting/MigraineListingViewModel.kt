/*
 * Builds a paged timeline of migraine events for a list screen and publishes a screen model
 * through LiveData. The pager stores each paging source it creates, so the broadcast receiver and
 * the divider action can invalidate it, which forces a new source and a reload. Attention state
 * comes from service counts queried on an IO coroutine. The user can dismiss that state, after
 * which it stays cleared. checkCompletedMigraines drives each attention refresh, and its first
 * call may also ask the main screen to show a dialog.
 */
package com.garbenor.migraineapp.view.fragment.migrainelisting

import android.app.Activity
import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingSource
import androidx.paging.TerminalSeparatorType
import androidx.paging.cachedIn
import androidx.paging.insertFooterItem
import androidx.paging.insertSeparators
import androidx.paging.map
import androidx.recyclerview.widget.RecyclerView
import com.garbenor.migraineapp.util.TrimFlags
import com.garbenor.migraineapp.util.extensions.postEvent
import com.garbenor.migraineapp.view.activity.main.MainScreenActivity
import com.garbenor.migraineapp.view.adapter.grouping.events.EventDateFormatter
import com.garbenor.migraineapp.view.model.PrioritizedMigraineAttentionItem
import com.garbenor.service.migraine.MigraineServiceFactory
import app.migraine.timeline.MigraineEventAdapter
import app.migraine.timeline.TimelineItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MigraineListingViewModel(
  app: Application
) : AndroidViewModel(app) {

  private val service by lazy { MigraineServiceFactory.migraineService }
  /**
   * Set by the pager's factory and null until the first load, so invalidating before then does
   * nothing.
   */
  private var pagingSource: PagingSource<*, *>? = null
  private val pager by lazy {
    Pager(
      PagingConfig(pageSize = PAGE_SIZE, enablePlaceholders = false, initialLoadSize = PAGE_SIZE),
      pagingSourceFactory = { MigraineListingPagingSource().also { pagingSource = it } }
    )
  }
  /**
   * cachedIn keeps the transformed pages in viewModelScope, so collecting again after a
   * configuration change reuses them instead of reloading.
   */
  val pagingDataFlow = pager.flow.map {
    var pagingData = it.map { event -> TimelineItem.EventItem(event) }
      .insertSeparators { before: TimelineItem.EventItem?, after: TimelineItem.EventItem? ->
        if (after == null) {
          // end of list
          null
        } else {
          // A header goes before the first event, and wherever two neighbouring events fall in
          // different month groups, labelled with the later event's group.
          if (before == null || EventDateFormatter.getMonthGroupForDate(
              before.migraineWrapper.startTime
            ) != EventDateFormatter.getMonthGroupForDate(after.migraineWrapper.startTime)
          ) {
            TimelineItem.GroupItem(
              EventDateFormatter.getMonthGroupForDate(after.migraineWrapper.startTime)
            )
          } else {
            // no separator
            null
          }
        }
      }
      .insertSeparators { before: TimelineItem?, after: TimelineItem? ->
        if (after == null) {
          // end of list
          null
        } else {
          // This pass sees headers too, and before is null only at the top, so a non-empty list
          // gets exactly one PlaceholderItem above its first header.
          if (before == null) {
            TimelineItem.PlaceholderItem()
          } else {
            null
          }
        }
      }

    // SOURCE_COMPLETE adds the footer only after the source reports no more data, so it follows
    // the last page rather than each page.
    if (TrimFlags.isMigraineEventTrimmed) {
      pagingData =
        pagingData.insertFooterItem(TerminalSeparatorType.SOURCE_COMPLETE, TimelineItem.AddEventItem)
    }
    return@map pagingData
  }.cachedIn(viewModelScope)

  val adapter = MigraineEventAdapter(PAGE_SIZE).apply {
    stateRestorationPolicy = RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY
  }

  private var initialized: Boolean = false
  private var attentionDismissed: Boolean = false
  private var state: MigraineListingUiModel = MigraineListingUiModel()
  private val liveData = MutableLiveData<MigraineListingUiModel>()

  /**
   * Invalidating makes the pager call its factory for a fresh source, so the list reloads from the
   * service.
   */
  val receiver = object : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
      if (context != null && intent != null) {
        pagingSource?.invalidate()
      }
    }
  }

  fun getLiveData(): LiveData<MigraineListingUiModel> = liveData

  fun handleAction(action: MigraineListingItem) {
    when (action) {
      is MigraineListingItem.AttentionListingItem -> {
        // The overlay is raised before scrolling and cleared from the adapter's completion
        // callback.
        publishState(state.copy(isLoadingOverlayShowed = true))
        val attentionAction = action.attentionItem?.let { toAdapterAction(it) }

        if (attentionAction != null) {
          adapter.scrollToFirstAttention(attentionAction) {
            publishState(state.copy(isLoadingOverlayShowed = false))
          }
        }
      }
      MigraineListingItem.DividerItem.INSTANCE -> pagingSource?.invalidate()
      MigraineListingItem.PlaceholderItem.INSTANCE -> {
        // The flag is never reset, so every later refresh in this view model publishes a null
        // attention item.
        attentionDismissed = true
        refreshAttentionItem()
      }
    }
  }

  private fun selectAttentionItem(): PrioritizedMigraineAttentionItem? {
    // When several items qualify, the one with the smallest priority value wins, and when none
    // qualify the result is null.
    return PrioritizedMigraineAttentionItem.values()
      .mapNotNull { item ->
        when (item) {
          PrioritizedMigraineAttentionItem.Incomplete -> {
            val countIncompleteEvents = service.countIncompleteEvents()
            // Two or more incomplete events qualify. Exactly one qualifies only if the last
            // migraine is incomplete and already has an end time.
            if (countIncompleteEvents > 0 && (countIncompleteEvents > 1 || (
                  service.lastMigraine?.isIncomplete == true &&
                    service.lastMigraine?.endTime != null
                  ))
            ) {
              item
            } else {
              null
            }
          }
          PrioritizedMigraineAttentionItem.Overlapping -> {
            if (service.countOverlappingMigraines() > 1) {
              item
            } else {
              null
            }
          }
        }
      }
      .minByOrNull { it.priority }
  }

  private fun toAdapterAction(item: PrioritizedMigraineAttentionItem): MigraineEventAdapter.AttentionItemMatcher {
    return when (item) {
      PrioritizedMigraineAttentionItem.Incomplete ->
        MigraineEventAdapter.AttentionItemMatcher.IncompleteAttentionItem

      PrioritizedMigraineAttentionItem.Overlapping ->
        MigraineEventAdapter.AttentionItemMatcher.OverlappingAttentionItem
    }
  }

  /**
   * Keeping state current lets later copy calls build on the newest values, and postValue allows
   * publishing from the IO coroutine.
   */
  private fun publishState(newState: MigraineListingUiModel) {
    state = newState
    liveData.postValue(newState)
  }

  private fun refreshAttentionItem() {
    val item = if (attentionDismissed) {
      null
    } else {
      selectAttentionItem()
    }
    publishState(state.copy(attentionItem = item))
  }

  fun checkCompletedMigraines(activity: Activity) {
    viewModelScope.launch(Dispatchers.IO) {
      refreshAttentionItem()
      // The one-time dialog check and its one-second wait run only on the first call.
      if (!initialized) {
        initialized = true
        delay(1000)
        // For example, 10 migraines with 3 unaccepted and 2 incomplete gives 5, which meets the
        // threshold of 4.
        val numberOfEvents = service.countAllMigraines() - service.countUnacceptedMigraines() -
          service.countIncompleteEvents()
        // The dialog is shown on the main thread, and activities other than MainScreenActivity are
        // ignored.
        withContext(Dispatchers.Main) {
          when (activity) {
            is MainScreenActivity -> {
              if (numberOfEvents >= 4) {
                activity.showFirstMigraineViewDialog()
              }
            }
          }
        }
      }
    }
  }

  companion object {
    private const val PAGE_SIZE: Int = 20
  }
}
