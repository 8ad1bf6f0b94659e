/*
 * Orders migraine events newest first, since the creation times are compared with the arguments
 * swapped.
 */
package com.garbenor.migraineapp.reactnative.util

import services.migraine.MigraineEvent

class CreationTimeComparator : Comparator<MigraineEvent> {
    override fun compare(o1: MigraineEvent, o2: MigraineEvent): Int {
        return compareValues(o2.creationTime, o1.creationTime)
    }

}
