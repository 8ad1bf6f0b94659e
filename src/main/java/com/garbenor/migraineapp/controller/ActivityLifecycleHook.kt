/*
 * Mirrors the Application activity callbacks with empty default bodies, so an implementer
 * overrides only the events it needs.
 */
package com.garbenor.migraineapp.controller

import android.app.Activity
import android.os.Bundle

/** Activity lifecycle events, each optional, as LifecycleCallbacks passes them on. */
interface ActivityLifecycleHook {
    fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    fun onActivityStarted(activity: Activity) {}

    fun onActivityResumed(activity: Activity) {}

    fun onActivityPaused(activity: Activity) {}

    fun onActivityStopped(activity: Activity) {}

    /**
     * outState is nullable here, unlike the non-null Bundle that LifecycleCallbacks receives.
     */
    fun onActivitySaveInstanceState(activity: Activity, outState: Bundle?) {}

    fun onActivityDestroyed(activity: Activity) {}
}
