package com.garbenor.migraineapp.reactnative.module

import services.migraine.MigraineEvent

/**
 * Orders migraine events by creation time, newest first.
 */
internal class CreationTimeComparator : Comparator<MigraineEvent> {

    override fun compare(o: MigraineEvent, o1: MigraineEvent): Int {
        // Arguments are swapped so the newest creation time sorts first.
        return compareValues(o1.creationTime, o.creationTime)
    }
}
