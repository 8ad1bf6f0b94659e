/*
 * Registers application-wide singletons with Koin for local autocomplete, message reporting,
 * message reactions and user blocking. Each `single` block resolves its dependencies, then hands
 * them to a private provider function that only calls a constructor. Koin creates each instance
 * once, when it is first requested, and returns that same instance afterwards.
 */
package com.garbenor.di

import android.content.Context
import android.content.SharedPreferences
import client.MigraineBuddyClient
import com.garbenor.migraineapp.util.autocomplete.LocalAutocompleteManager
import com.garbenor.migraineapp.view.task.BlockUserHandler
import com.garbenor.migraineapp.view.task.MessageReactionHandler
import com.garbenor.migraineapp.view.task.ReportMessageHandler
import com.garbenor.service.migraine.MigraineService
import com.garbenor.service.sendbird.SendBirdService
import com.garbenor.service.sendbird.SendBirdServiceFactory
import org.koin.android.ext.koin.androidApplication
import org.koin.core.qualifier.named
import org.koin.dsl.module

val utilityModule = module {
    // The lookup uses the `default` qualifier, so an unqualified SharedPreferences binding would
    // not satisfy it.
    single { provideLocalAutocompleteManager(get<SharedPreferences>(named("default"))) }

    single {
        provideReportMessageHandler(
            get<MigraineBuddyClient>(),
            get<MigraineService>()
        )
    }

    single {
        // The SendBird service comes from its factory rather than from the container.
        val sendBirdService = SendBirdServiceFactory.getSendBirdService()
        provideMessageReactionHandler(sendBirdService)
    }

    // The inferred type is BlockUserHandler, so consumers must request it under that type.
    single { provideMessageCommandHandler(androidApplication()) }
}

private fun provideLocalAutocompleteManager(
    preferences: SharedPreferences,
) = LocalAutocompleteManager(preferences)

private fun provideMessageCommandHandler(
    context: Context,
) = BlockUserHandler(context)

private fun provideMessageReactionHandler(
    service: SendBirdService,
) = MessageReactionHandler(service)

private fun provideReportMessageHandler(
    client: MigraineBuddyClient,
    service: MigraineService,
) = ReportMessageHandler(client, service)
