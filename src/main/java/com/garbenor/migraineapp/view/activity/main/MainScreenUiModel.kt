package com.garbenor.migraineapp.view.activity.main

import services.migraine.MigraineEvent

/** What the main screen shows of the diary: the ongoing migraine, if any, and whether any is recorded. */
data class MainScreenUiModel(
    val isMigraineOngoing: Boolean = false,
    val lastOngoingMigraine: MigraineEvent? = null,
    val noMigrainesRecorded: Boolean = true,
)
