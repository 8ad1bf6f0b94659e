package com.garbenor.migraineapp.controller

import android.app.Application

/** The activity callbacks the Application registers for itself. */
interface AppCallbacks : Application.ActivityLifecycleCallbacks
