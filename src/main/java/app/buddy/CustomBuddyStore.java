package app.buddy;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the custom buddies of the last successful load, so that CustomBuddyListFragment can show
 * them without loading again (for example while offline).
 */
public final class CustomBuddyStore {

    private static final CustomBuddyStore INSTANCE = new CustomBuddyStore();

    private final List buddies = new ArrayList();

    private CustomBuddyStore() {
    }

    public static CustomBuddyStore getInstance() {
        return INSTANCE;
    }

    public synchronized void saveBuddies(List buddies) {
        this.buddies.clear();
        if (buddies != null) {
            this.buddies.addAll(buddies);
        }
    }

    /** A copy of the stored buddies; empty when nothing was saved. */
    public synchronized List getBuddies() {
        return new ArrayList(buddies);
    }
}
