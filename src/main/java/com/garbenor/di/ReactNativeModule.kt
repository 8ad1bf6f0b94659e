package com.garbenor.di

import android.content.Context
import com.facebook.react.bridge.ReactApplicationContext
import com.garbenor.service.taylemetry.RNTaylemetryHandler
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

/**
 * Koin module for React Native dependencies.
 */
val reactNativeModule = module {

    // React Native Context
    single { provideReactNativeContext(androidContext()) }

    // React Native Handler
    single { RNTaylemetryHandler(get(), get()) }
}

/**
 * Creates a new ReactApplicationContext around the Koin Android context; single keeps that one
 * instance for every lookup.
 */
private fun provideReactNativeContext(context: Context): ReactApplicationContext {
    return ReactApplicationContext(context)
}
