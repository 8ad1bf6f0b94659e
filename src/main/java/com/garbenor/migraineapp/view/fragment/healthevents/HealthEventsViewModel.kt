/*
 * Supplies a paged list of health-event rows and a stream of UI state, and applies gender or
 * birthdate edits to the patient profile. Pages come from a lazily built Pager, then two separator
 * passes add a header and message rows, with an optional footer at the end. UI actions arrive
 * through handleUiAction, which reads the service's user profile on an IO coroutine, sends any
 * edit to the service and publishes a new state. Each state change replaces the cached uiState
 * before it is posted, so later copies build on the latest value.
 */
package com.garbenor.migraineapp.view.fragment.healthevents

import android.app.Application
import android.content.Context
import android.widget.Toast
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.TerminalSeparatorType
import androidx.paging.insertFooterItem
import androidx.paging.insertSeparators
import analytics.Analytics
import resources.R
import com.garbenor.javax.ws.rs.UnprocessableEntityException
import com.garbenor.migraineapp.controller.MainApplication
import com.garbenor.migraineapp.util.ConsumableEvent
import com.garbenor.migraineapp.util.ErrorHandler
import com.garbenor.migraineapp.util.TrimFlags
import com.garbenor.migraineapp.util.extensions.postEvent
import com.garbenor.migraineapp.util.extensions.toAnalyticsUser
import com.garbenor.migraineapp.view.adapter.healthevents.HealthEventItem
import com.garbenor.migraineapp.view.adapter.healthevents.HealthEventItem.AddEventItem
import com.garbenor.migraineapp.view.adapter.healthevents.HealthEventItem.EventItem
import com.garbenor.migraineapp.view.adapter.healthevents.HealthEventItem.HeaderItem
import com.garbenor.migraineapp.view.adapter.healthevents.HealthEventItem.MessageItem
import com.garbenor.migraineapp.view.adapter.healthevents.HealthEventItem.ReferencedEventItem
import com.garbenor.service.migraine.MigraineServiceFactory
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import toast.ToastUtils
import services.common.ValidatedEntity
import services.migraine.Patient
import utils.DateUtils2

class HealthEventsViewModel(app: Application) : AndroidViewModel(app) {
  private val appContext: Context by lazy { app.applicationContext }
  private val migraineService by lazy { MigraineServiceFactory.migraineService }

  private var uiState: HealthEventsUiModel = HealthEventsUiModel()
  private val mutableLiveEvents = MutableLiveData<ConsumableEvent<HealthEventsUiModel>>()
  val liveEvents: LiveData<ConsumableEvent<HealthEventsUiModel>> get() = mutableLiveEvents

  /**
   * Pages hold 20 items and start at key 1, with no placeholders; the factory lambda builds a new
   * paging source whenever the Pager needs one.
   */
  private val pager by lazy {
    Pager(
      PagingConfig(pageSize = 20, enablePlaceholders = false, initialLoadSize = 20),
      initialKey = 1
    ) {
      HealthEventsPagingSource()
    }
  }

  /**
   * The two passes run in sequence, so the second pass sees the header added by the first.
   * Example: [EventItem A, ReferencedEventItem B] becomes Header, then Message(eventItemsMessage),
   * A, Message(autoEventItemsMessage), B.
   */
  private val healthEventsFlow: Flow<PagingData<HealthEventItem>> =
    pager.flow.map { pagingData ->
      pagingData
        .insertSeparators { before: HealthEventItem?, after: HealthEventItem? ->
          when {
            // A null after marks the end of the list, so no separator trails the last item and an
            // empty list gets no header.
            after == null -> null
            before == null -> HeaderItem
            else -> null
          }
        }
        .insertSeparators { before: HealthEventItem?, after: HealthEventItem? ->
          when {
            after == null -> null
            before is HeaderItem && after is EventItem -> MessageItem(R.string.eventItemsMessage)
            (before is HeaderItem || before is EventItem) && after is ReferencedEventItem -> MessageItem(R.string.autoEventItemsMessage)
            else -> null
          }
        }
        .let {
          // The footer is added only when this flag is set, and only once the source reports that
          // no more pages exist.
          if (TrimFlags.isHealthEventTrimmed) {
            it.insertFooterItem(
              terminalSeparatorType = TerminalSeparatorType.SOURCE_COMPLETE,
              item = AddEventItem,
            )
          } else it
        }
    }

  val healthEvents: Flow<PagingData<HealthEventItem>> get() = healthEventsFlow

  /**
   * Called from IO coroutines, so uiState is updated first and later copy() calls start from this
   * state.
   */
  private fun publishState(state: HealthEventsUiModel) {
    uiState = state
    mutableLiveEvents.postEvent(state)
  }

  /***********************************************************************************************
   **
   ** User-Profile
   **
   ***********************************************************************************************/

  private suspend fun updateProfile(patient: Patient): Patient? {
    // A rejected update that carries a ValidatedEntity counts as a result rather than an error; if
    // it is not valid, the toast below is shown.
    val validatedEntity: ValidatedEntity<Patient>? = try {
      migraineService.updatePatient(patient)
    } catch (e: Exception) {
      // Rethrown so that cancelling the coroutine still stops it instead of being reported as a
      // failed update.
      if (e is CancellationException) {
        throw e
      }
      if (e is UnprocessableEntityException && e.validatedEntity != null) {
        @Suppress("UNCHECKED_CAST")
        e.validatedEntity as ValidatedEntity<Patient>
      } else {
        // prefer the original cause of a rejected update when there is one
        val exception = (e as? UnprocessableEntityException)
          ?.let { unprocessableEntity: UnprocessableEntityException ->
            unprocessableEntity.causeSummary?.unwrapOriginalException() as? Exception
          } ?: e
        MainApplication.Companion.logException("HealthEventsViewModel", exception)
        // This code runs on an IO coroutine, so error UI is switched to the main thread.
        withContext(Dispatchers.Main) {
          ErrorHandler.handleError(appContext, exception, appContext.getString(R.string.profileUpdateFailed))
        }
        null
      }
    }
    // Null means the failure was already reported above, so no second message is shown.
    if (validatedEntity != null) {
      if (validatedEntity.isValid) {
        Analytics.updateUser(validatedEntity.entity.toAnalyticsUser())
      } else {
        withContext(Dispatchers.Main) {
          ToastUtils.getToastInstance(
            appContext,
            R.string.profileUpdateFailed,
            Toast.LENGTH_SHORT
          )
            .show()
        }
      }
    }
    // The entity is returned even when validation failed, so the published state reflects what the
    // server sent back.
    return validatedEntity?.entity
  }

  private fun updateUser(isFemale: Boolean? = null, birthdate: Date? = null) {
    // With nothing to change, no request is made and the loading state stays untouched.
    if (isFemale == null && birthdate == null) return

    // early validation step
    if (birthdate != null && birthdate.time > System.currentTimeMillis()) {
      ToastUtils.getToastInstance(appContext, R.string.birthdateInFuture, Toast.LENGTH_SHORT).show()
      return
    }

    viewModelScope.launch(Dispatchers.IO) {
      publishState(uiState.copy(isLoadingShowing = true))

      migraineService.userProfile.apply {
        if (isFemale != null) {
          this.setFemale(isFemale)
          // The menstruation flag is set to the same value as isFemale.
          this.setHasMenstruation(isFemale) // same as gender
        }
        birthdate?.run {
          // The picked date is placed in a calendar on a zero-offset zone before DateUtils2
          // converts it.
          val calender = Calendar.getInstance(TimeZone.getTimeZone("GMT+0000"))
          calender.time = this
          birthDate = DateUtils2.getDateInUTC(calender)
        }
      }.run {
        updateProfile(this)
      }.run {
        // Clears loading and stores the result, which is null when the update failed.
        publishState(uiState.copy(lastUpdatedPatient = this, isLoadingShowing = false))
      }
    }
  }

  fun handleUiAction(action: HealthEventsAction) {
    when (action) {
      is HealthEventsAction.LoadingChanged -> updateUser(isFemale = action.female)
      is HealthEventsAction.DateSelected -> updateUser(birthdate = action.date)
      is HealthEventsAction.Idle -> viewModelScope.launch(Dispatchers.IO) {
        migraineService.userProfile.run {
          publishState(uiState.copy(lastUpdatedPatient = this))
        }
      }
    }
  }

  companion object
}
