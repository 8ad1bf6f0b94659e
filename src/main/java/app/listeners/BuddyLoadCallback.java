package app.listeners;

/**
 * Told by BuddyListFragment.loadBuddies whether the buddy lists were loaded and shown.
 */
public interface BuddyLoadCallback {

    void onLoaded();

    void onFailure();
}
