/*
 * Registers helper singletons in Koin: chat message handlers, autocomplete storage, device info,
 * Health Connect writers and updater, and a medication notifier. Most are built from dependencies
 * resolved by type. The SendBird service comes from a static factory, and the block handler and
 * device info take the Application context directly. Each single is created once, on first
 * request, and then shared.
 */
package app.di

import android.content.Context
import android.content.SharedPreferences
import com.garbenor.android.common.DeviceInfo
import com.garbenor.migraineapp.notifications.MedicationLogListener
import com.garbenor.migraineapp.notifications.MedicationTimerNotifier
import com.garbenor.migraineapp.util.autocomplete.AutocompleteStorage
import com.garbenor.migraineapp.view.task.BlockUserHandler
import com.garbenor.migraineapp.view.task.MessageReactionUpdater
import com.garbenor.migraineapp.view.task.ReportMessageHandler
import com.garbenor.service.healthconnect.AsyncHealthConnectDataUpdater
import com.garbenor.service.healthconnect.MenstruationPeriodWriter
import com.garbenor.service.healthconnect.SleepSessionWriter
import com.garbenor.service.migraine.MigraineService
import com.garbenor.service.sendbird.SendBirdService
import com.garbenor.service.sendbird.SendBirdServiceFactory
import org.koin.android.ext.koin.androidApplication
import org.koin.core.qualifier.named
import org.koin.dsl.module
import services.migraine.rest.client.migrainebuddy.MigraineBuddyClient

val utilityModule = module {
  // Only the SharedPreferences registered under the default_shared_pref qualifier matches here,
  // and an unqualified SharedPreferences binding is not used.
  single<AutocompleteStorage> {
    provideLocalAutocompleteManager(
      localSharedPreferences = get(
        qualifier = named("default_shared_pref")
      )
    )
  }

  single<ReportMessageHandler> {
    provideReportMessageHandler(
      browseApiService = get(),
      migraineService = get()
    )
  }

  // The SendBird service comes from its factory when this singleton is first requested, so it is
  // not resolved through Koin.
  single<MessageReactionUpdater> {
    provideMessageReactionHandler(
      sendBirdService = SendBirdServiceFactory.getSendBirdService(),
    )
  }

  single<BlockUserHandler> {
    provideMessageCommandHandler(
      context = androidApplication(),
    )
  }

  single<DeviceInfo> {
    DeviceInfo.getDeviceInfoFetcher(
      androidApplication()
    )
  }

  single<SleepSessionWriter> {
    SleepSessionWriter(
      service = get(),
    )
  }

  single<MenstruationPeriodWriter> {
    MenstruationPeriodWriter(
      service = get(),
    )
  }

  // All five collaborators are resolved by type, so each must have a Koin binding when this
  // singleton is first requested, or resolution fails.
  single<AsyncHealthConnectDataUpdater> {
    AsyncHealthConnectDataUpdater(
      healthConnectManager = get(),
      healthConnectStorage = get(),
      fitnessRepository = get(),
      sleepRecordsProcessor = get(),
      menstruationRecordsProcessor = get(),
    )
  }

  // Bound under the MedicationLogListener type, so callers must request the listener interface,
  // and a request for MedicationTimerNotifier itself finds no definition.
  single<MedicationLogListener> {
    MedicationTimerNotifier(
      context = get()
    )
  }
}

private fun provideLocalAutocompleteManager(
  localSharedPreferences: SharedPreferences
): AutocompleteStorage {
  return AutocompleteStorage(localSharedPreferences)
}

private fun provideReportMessageHandler(
  browseApiService: MigraineBuddyClient,
  migraineService: MigraineService,
): ReportMessageHandler {
  return ReportMessageHandler(browseApiService, migraineService)
}

private fun provideMessageReactionHandler(
  sendBirdService: SendBirdService,
): MessageReactionUpdater {
  return MessageReactionUpdater(sendBirdService)
}

private fun provideMessageCommandHandler(
  context: Context,
): BlockUserHandler {
  return BlockUserHandler(context)
}
