/*
 * Holds one-time setup steps, written as extensions on MainApplication, for the SDKs the app
 * starts with. Most steps build a configuration from values held by MainApplication or looked up
 * with Messages.getString, then hand it to an SDK. AWS and Sendbird initialize asynchronously and
 * only log their results, so a failure there does not stop startup. Lokalise failures are caught
 * and logged. The Koin, analytics, Fresco and Branch steps have no error handling here.
 */
package com.garbenor.migraineapp.controller

import analytics.Analytics
import app.di.awsModule
import app.di.dataSourceModule
import app.di.databaseModule
import app.di.preferencesModule
import app.di.reactNativeModule
import app.di.repositoryModule
import app.di.serviceModule
import app.di.utilityModule
import app.di.viewModelModule
import app.resources.R
import com.amazonaws.mobile.client.AWSMobileClient
import com.amazonaws.mobile.client.Callback
import com.amazonaws.mobile.client.UserStateDetails
import com.amazonaws.mobile.config.AWSConfiguration
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.core.DownsampleMode
import com.facebook.imagepipeline.core.ImagePipelineConfig
import com.facebook.imagepipeline.decoder.SimpleProgressiveJpegConfig
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.garbenor.android.common.Messages
import com.garbenor.android.common.analytics.AnalyticsTrackingType
import com.garbenor.migraineapp.tracking.BrazeTrackingUtil
import com.garbenor.migraineapp.tracking.FirebaseTracker
import com.garbenor.migraineapp.tracking.KinesisTrackingUtil
import com.garbenor.migraineapp.tracking.PinpointTracker
import com.lokalise.sdk.Lokalise
import com.lokalise.sdk.LokaliseFallbackStrategy
import com.sendbird.android.SendbirdChat
import com.sendbird.android.exception.SendbirdException
import com.sendbird.android.handler.InitResultHandler
import com.sendbird.android.params.InitParams
import io.branch.referral.Branch
import logging.Logger
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.context.startKoin
import services.migraine.rest.client.di.networkModule

internal fun MainApplication.initializeAWS() {
    val awsConfiguration: AWSConfiguration = MainApplication.getAWSConfiguration()
    AWSMobileClient.getInstance().initialize(
        this,
        awsConfiguration,
        object : Callback<UserStateDetails> {
            override fun onResult(result: UserStateDetails) {
                Logger.tag(MainApplication.TAG).info("AWSMobileClient: init successfully")
            }

            override fun onError(e: Exception?) {
                Logger.tag(MainApplication.TAG)
                    .error(e, "AWSMobileClient: Unable to initialize PinpointManager. ${e?.message}")
                // Falls back to a new empty Exception when the callback passes null, so
                // logException always gets a non-null throwable.
                MainApplication.logException(MainApplication.TAG, e ?: Exception())
            }
        }
    )
}

internal fun MainApplication.initializeAnalytics() {
    // One tracker per tracking type; each type key maps to exactly one tracker instance.
    val analyticsTrackers = mapOf(
        AnalyticsTrackingType.FIREBASE to FirebaseTracker(),
        AnalyticsTrackingType.PINPOINT to PinpointTracker(),
        AnalyticsTrackingType.BRAZE to BrazeTrackingUtil(),
        AnalyticsTrackingType.KINESIS to KinesisTrackingUtil()
    )

    Analytics.setTrackers(analyticsTrackers)
}

internal fun MainApplication.initializeBranch() {
    // Branch 5 reads the Facebook app id itself from the string resource facebook_app_id once
    // the Facebook app-link check is on.
    Branch.getAutoInstance(this).enableFacebookAppLinkCheck()
}

internal fun MainApplication.initializeDI() {
    // Registers every listed module in one Koin start; Koin allows only one global start per
    // process, so this should run once.
    startKoin {
        androidContext(this@initializeDI)
        androidLogger()
        modules(
            awsModule,
            repositoryModule,
            reactNativeModule,
            viewModelModule,
            dataSourceModule,
            networkModule,
            preferencesModule,
            utilityModule,
            databaseModule,
            serviceModule,
        )
    }
}

internal suspend fun MainApplication.initializeFirebase() {
    // The user id is read before Firebase is set up so the same value goes to both Crashlytics and
    // Analytics.
    val userId = MainApplication.getUserId()
    // The default FirebaseApp must exist before the Crashlytics and Analytics getInstance calls
    // below.
    FirebaseApp.initializeApp(this@initializeFirebase)
    FirebaseCrashlytics.getInstance().setUserId(userId)
    FirebaseAnalytics.getInstance(this@initializeFirebase).setUserId(userId)
}

internal fun MainApplication.initializeFresco() {
    // Progressive JPEG decoding renders partial scans while loading. Network images may be resized
    // and rotated, and decoded images are always downsampled to reduce memory.
    Fresco.initialize(
        this,
        ImagePipelineConfig.newBuilder(this)
            .setProgressiveJpegConfig(SimpleProgressiveJpegConfig())
            .setResizeAndRotateEnabledForNetwork(true)
            .setDownsampleMode(DownsampleMode.ALWAYS)
            .build()
    )
}

internal fun MainApplication.initializeLokalise() {
    // Init and setPreRelease are in separate try blocks, so setPreRelease is still attempted when
    // init throws.
    try {
        val key = Messages.getString("Lokalise.apiKey")
        val projectId = Messages.getString("Lokalise.projectId")
        Lokalise.init(
            this,
            key,
            projectId,
            LokaliseFallbackStrategy.IGNORE_BUNDLE_DEFAULT_LANGUAGE
        )
    } catch (e: IllegalStateException) {
        Logger.tag(MainApplication.TAG)
            .info("It's not allowed to delete the file associated with an open Realm. Looks like trying to reinitialize Lokalise during an app update")
    }

    try {
        Lokalise.setPreRelease(false)
    } catch (e: Exception) {
        Logger.tag(MainApplication.TAG).info("Lokalise is not initialized")
    }
}

internal fun MainApplication.initializeSendbird() {
    val appId = Messages.getString("SendBirdService.AppId")

    // Third argument enables local caching
    val params = InitParams(appId, this, true)
    // The handler only logs, so an init result of any kind does not stop app startup.
    SendbirdChat.init(params, object : InitResultHandler {
        override fun onMigrationStarted() {
            Logger.tag(MainApplication.TAG)
                .info("Called when initialize failed. SDK will still operate properly as if useLocalCaching is set to false.")
        }

        override fun onInitSucceed() {
            Logger.tag(MainApplication.TAG).info("Called when initialization is completed.")
        }

        override fun onInitFailed(e: SendbirdException) {
            Logger.tag(MainApplication.TAG).info("Called when there's an update in Sendbird server.")
        }
    })
}
