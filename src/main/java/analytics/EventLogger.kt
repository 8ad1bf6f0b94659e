package analytics

import com.garbenor.migraineapp.util.extensions.toAnalyticsMigraineEvent
import services.migraine.MigraineEvent

/** Tells the analytics trackers how a migraine changed when it is saved from a screen. */
class EventLogger private constructor() {

    /** [previous] is the migraine before the change, null for a new one. */
    fun log(previous: MigraineEvent?, event: MigraineEvent?) {
        val updated = event.toAnalyticsMigraineEvent() ?: return
        Analytics.logMigraineEventChanges(previous.toAnalyticsMigraineEvent(), updated)
    }

    fun logMigraineChanges(initial: MigraineEvent?, changed: MigraineEvent?) = log(initial, changed)

    companion object {
        private val instance = EventLogger()

        @JvmStatic
        fun getInstance(): EventLogger = instance
    }
}
