/*
 * Extension functions on MainApplication that start the app's third-party services: the Fresco
 * image pipeline, Sendbird chat, Lokalise, Koin dependency injection and the AWS mobile client.
 * Each function stands alone and none calls another, so any required order is left to the caller.
 * Sendbird and AWS report their outcome asynchronously through callbacks that only log, and
 * Lokalise failures are caught and logged. App identifiers and keys are read through
 * Messages.getString.
 */
package com.garbenor.migraineapp.controller

import android.util.Log
import com.amazonaws.mobile.client.AWSMobileClient
import com.amazonaws.mobile.client.Callback
import com.amazonaws.mobile.client.UserStateDetails
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.core.ImagePipelineConfig
import com.facebook.imagepipeline.decoder.SimpleProgressiveJpegConfig
import com.garbenor.di.awsModule
import com.garbenor.di.dataSourceModule
import com.garbenor.di.networkModule
import com.garbenor.di.preferencesModule
import com.garbenor.di.reactNativeModule
import com.garbenor.di.repositoryModule
import com.garbenor.di.utilityModule
import com.garbenor.di.viewModelModule
import com.garbenor.service.migraine.Messages
import com.lokalise.sdk.Lokalise
import com.lokalise.sdk.LokaliseFallbackStrategy
import com.sendbird.android.SendbirdChat
import com.sendbird.android.exception.SendbirdException
import com.sendbird.android.handler.InitResultHandler
import com.sendbird.android.params.InitParams
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.context.startKoin

/**
 * Enables progressive JPEG decoding, resizing and rotation of network images, and downsampling,
 * then installs the config globally; Fresco requires this before any of its views load images.
 */
internal fun MainApplication.initializeFresco() {
    val pipelineConfig = ImagePipelineConfig.newBuilder(this)
        .setProgressiveJpegConfig(SimpleProgressiveJpegConfig())
        .setResizeAndRotateEnabledForNetwork(true)
        .setDownsampleEnabled(true)
        .build()
    Fresco.initialize(this, pipelineConfig)
}

internal fun MainApplication.initializeSendbird() {
    // The third argument, true, turns on Sendbird's local caching for the given app id and
    // context.
    val connectParams = InitParams(
        Messages.getString("SendBirdService.AppId"),
        this,
        true
    )

    // Init completes asynchronously; a failure is only logged, so startup continues without chat
    // rather than crashing.
    SendbirdChat.init(
        connectParams,
        object : InitResultHandler {
            override fun onInitSucceed() {
                Log.i(MainApplication.TAG, "sendbird init succeeded")
            }

            override fun onMigrationStarted() {
                Log.i(MainApplication.TAG, "sendbird migration started")
            }

            override fun onInitFailed(e: SendbirdException) {
                Log.e(MainApplication.TAG, "sendbird init failed", e)
            }
        }
    )
}

/**
 * Two separate try blocks mean a failed init still lets setPreRelease run; the first catches only
 * IllegalStateException, so other exceptions from init propagate.
 */
internal fun MainApplication.initializeLokalise() {
    try {
        val sdkKey = Messages.getString("Lokalise.apiKey")
        val projectID = Messages.getString("Lokalise.projectId")

        Lokalise.init(this, sdkKey, projectID, LokaliseFallbackStrategy.SKIP_BUNDLE_DEFAULT)
    } catch (e: IllegalStateException) {
        Log.e(
            MainApplication.TAG,
            "Failed to initialize Lokalise in app"
        )
    }
    try {
        Lokalise.setPreRelease(false)
    } catch (exception: Exception) {
        Log.e(
            MainApplication.TAG,
            "Failed to set Lokalise to be in pre-release or release in app"
        )
    }
}

internal fun MainApplication.initializeDI() {
    // Koin allows one global start, so a second call would throw; this should run once per
    // process.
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
            utilityModule
        )
    }
}

internal fun MainApplication.initializeAWS() {
    // AWS Pinpoint
    AWSMobileClient.getInstance().initialize(this, MainApplication.awsConfiguration,
        object : Callback<UserStateDetails> {

            override fun onResult(userStateDetails: UserStateDetails) {
                Log.i(MainApplication.TAG, "AWSMobileClient: Initialization completed")
            }

            // The error may be null, so a plain Exception is logged in its place to keep
            // logException non-null.
            override fun onError(e: Exception?) {
                Log.e(MainApplication.TAG, "AWSMobileClient: Unable to initialize PinpointManager. ${e?.message}")
                MainApplication.logException(MainApplication.TAG, e ?: Exception())
            }
        }
    )
}
