package sync

/** Told how a sync started through SyncHelper ended. */
interface SyncCallback {
    fun onSuccess()

    fun onFailure()

    /** A sync was already running, or there was no activity to report to. */
    fun onSkipped() {}
}
