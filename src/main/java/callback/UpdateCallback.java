package callback;

/**
 * Told by BuddyListAdapter.updateChannelItem once the update has been applied.
 */
public interface UpdateCallback {

    void onUpdated();
}
