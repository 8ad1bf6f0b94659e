package services.common;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Sync status of a Syncable entity and the rules for combining two of them.
 */
public enum SyncState {

    NEW,
    UPDATED,
    DESTROYED,
    UNMODIFIED,
    UNACCEPTED;

    /**
     * Sorts by position in NEED_SYNCING: DESTROYED, NEW, UPDATED, UNACCEPTED. UNMODIFIED and null
     * are not listed, give -1 and sort first.
     */
    public static final Comparator<SyncState> COMPARATOR = new Comparator<SyncState>() {
        @Override
        public int compare(SyncState syncState, SyncState otherSyncState) {
            // NEED_SYNCING is read only when compare runs, so declaring it after this field is
            // fine.
            return NEED_SYNCING.indexOf(syncState) - NEED_SYNCING.indexOf(otherSyncState);
        }
    };

    /**
     * Fixed-size list: set allowed, add and remove throw.
     */
    public static final List<SyncState> NEED_SYNCING = Arrays.asList(DESTROYED, NEW, UPDATED, UNACCEPTED);

    /**
     * Creates the exception used when two sync states cannot be merged.
     *
     * @param syncState1 The sync state to merge into.
     * @param syncState2 The sync state to merge.
     * @return The exception to throw.
     */
    private static RuntimeException illegalMerge(SyncState syncState1, SyncState syncState2) {
        return new IllegalArgumentException(syncState1 + " cannot be merged with " + syncState2);
    }

    /**
     * Merges the specified sync states into a single sync state. A null first
     * state yields the second state; a null second state yields null.
     */
    public static SyncState merge(SyncState syncState1, SyncState syncState2) {
        if (syncState2 == null) {
            return syncState2;
        }
        if (syncState1 == null) {
            return syncState2;
        }
        switch (syncState1) {
            // A NEW entity updated stays NEW; destroyed it merges to null.
            case NEW:
                switch (syncState2) {
                    case NEW:
                    case UNMODIFIED:
                    case UNACCEPTED:
                        return syncState2;
                    case UPDATED:
                        return syncState1;
                    case DESTROYED:
                        return null;
                    default:
                        throw illegalMerge(syncState1, syncState2);
                }
            case UNMODIFIED:
            case UNACCEPTED:
                return syncState2;
            // An UPDATED entity cannot become NEW.
            case UPDATED:
                switch (syncState2) {
                    case UNMODIFIED:
                    case UNACCEPTED:
                    case UPDATED:
                    case DESTROYED:
                        return syncState2;
                    case NEW:
                    default:
                        throw illegalMerge(syncState1, syncState2);
                }
            // A DESTROYED entity can only be destroyed again or go UNACCEPTED.
            case DESTROYED:
                switch (syncState2) {
                    case UNACCEPTED:
                    case DESTROYED:
                        return syncState2;
                    case NEW:
                    case UNMODIFIED:
                    case UPDATED:
                    default:
                        throw illegalMerge(syncState1, syncState2);
                }
            default:
                throw illegalMerge(syncState1, syncState2);
        }
    }

    /**
     * Null and UNMODIFIED give false.
     */
    public static boolean needsSyncing(SyncState syncState) {
        return NEED_SYNCING.indexOf(syncState) != -1;
    }
}
