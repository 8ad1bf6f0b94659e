/*
 * Koin module that provides one shared KinesisRecorder, created on first injection and resolving
 * its Context from the graph.
 */
package com.garbenor.di

import android.content.Context
import com.amazonaws.mobile.client.AWSMobileClient
import com.amazonaws.mobileconnectors.kinesis.kinesisrecorder.KinesisRecorder
import com.amazonaws.regions.Regions
import org.koin.dsl.module

val awsModule = module {

    single<KinesisRecorder> { provideKinesisRecorder(get()) }

}

/**
 * Records are stored under the app's private "kinesis" directory, sent to US_EAST_1, and signed
 * using AWSMobileClient as the credentials provider.
 */
private fun provideKinesisRecorder(context: Context) = KinesisRecorder(
        context.getDir("kinesis", Context.MODE_PRIVATE),
        Regions.US_EAST_1,
        AWSMobileClient.getInstance())
