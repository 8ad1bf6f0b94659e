/*
 * Runtime exception that records the identity and sync state of one offending entity and may carry
 * a list of unaccepted entities. Every constructor funnels into the four-argument one. saveData
 * writes these fields into an ErrorSummary under fixed keys and loadData reads them back from the
 * same keys, so the two must change together. The cause summary is kept separately through its
 * setter and is not part of that data.
 */
package services.common;

import java.util.Date;
import java.util.List;

public class SyncFailedException extends RuntimeException implements SummarizableException {

    private static final String ENTITY_CLASS_KEY = "class";

    private static final String ENTITY_CLIENT_ID_KEY = "clientId";

    private static final String ENTITY_ID_KEY = "id";

    private static final String ENTITY_LAST_MODIFIED_TIME_KEY = "lastModifiedTime";

    private static final String ENTITY_SYNC_STATE_KEY = "syncState";

    private static final String UNACCEPTED_ENTITIES = "unacceptedEntities";

    private static final long serialVersionUID = -2270357008590527205L;

    private String className;

    private String clientId;

    private ErrorSummary causeSummary;

    /**
     * Stays 0 when no entity is given or the summary yields no id.
     */
    private long id;

    private Date lastModifiedTime;

    private SyncState syncState;

    private List<Syncable> unacceptedEntities;

    public SyncFailedException() {
        this(null, null, null, null);
    }

    public SyncFailedException(String message) {
        this(message, null, null, null);
    }

    public SyncFailedException(String message, List<Syncable> unacceptedEntities) {
        this(message, null, null, unacceptedEntities);
    }

    public SyncFailedException(String message, Syncable<?> syncable) {
        this(message, null, syncable, null);
    }

    public SyncFailedException(Throwable throwable) {
        this(null, throwable, null, null);
    }

    public SyncFailedException(Throwable throwable, Syncable<?> syncable) {
        this(null, throwable, syncable, null);
    }

    public SyncFailedException(String message, Throwable throwable) {
        this(message, throwable, null, null);
    }

    public SyncFailedException(String message, Throwable throwable, Syncable<?> syncable, List<Syncable> unacceptedEntities) {
        super(message, throwable);
        this.unacceptedEntities = unacceptedEntities;

        // Copies the entity's fields at construction, so later changes to the entity do not alter
        // the exception; the unaccepted list is kept by reference.
        if (syncable != null) {
            className = syncable.getClass().getName();
            id = syncable.getServerId();
            clientId = syncable.getClientId();
            syncState = syncable.getSyncState();
            lastModifiedTime = syncable.getLastModifiedTime();
        }
    }

    @Override
    public ErrorSummary getCauseSummary() {
        return causeSummary;
    }

    @Override
    public String getMessage() {
        // Always appends the list, so with no message and no list the text is "null\nUnaccepted
        // entities: null".
        return super.getMessage() + "\nUnaccepted entities: " + unacceptedEntities;
    }

    public List<Syncable> getUnacceptedEntities() {
        return unacceptedEntities;
    }

    @Override
    public void loadData(ErrorSummary errorSummary) {
        className = errorSummary.getData(ENTITY_CLASS_KEY, String.class);

        Long id = errorSummary.getData(ENTITY_ID_KEY, Long.class);
        if (id != null) {
            this.id = id;
        }

        clientId = errorSummary.getData(ENTITY_CLIENT_ID_KEY, String.class);

        // The state travels as its constant name, and valueOf throws IllegalArgumentException for
        // a name that matches no SyncState constant.
        String syncState = errorSummary.getData(ENTITY_SYNC_STATE_KEY, String.class);
        if (syncState != null) {
            this.syncState = SyncState.valueOf(syncState);
        }

        // The time travels as milliseconds since the epoch, as saveData writes it through
        // Date.getTime.
        Long lastModifiedTimeMs = errorSummary.getData(ENTITY_LAST_MODIFIED_TIME_KEY, Long.class);
        if (lastModifiedTimeMs != null) {
            this.lastModifiedTime = new Date(lastModifiedTimeMs);
        }

        unacceptedEntities = (List<Syncable>) errorSummary.getData(UNACCEPTED_ENTITIES);
    }

    @Override
    public void saveData(ErrorSummary errorSummary) {
        errorSummary.setData(ENTITY_CLASS_KEY, className);
        errorSummary.setData(ENTITY_ID_KEY, id);
        errorSummary.setData(ENTITY_CLIENT_ID_KEY, clientId);
        errorSummary.setData(ENTITY_SYNC_STATE_KEY, syncState != null ? syncState.name() : null);
        errorSummary.setData(ENTITY_LAST_MODIFIED_TIME_KEY, lastModifiedTime != null ? lastModifiedTime.getTime() : null);

        // The fields above are written even when null, but the list is written only when present;
        // loadData reads back whatever the summary holds for that key.
        if (unacceptedEntities != null) {
            errorSummary.setData(UNACCEPTED_ENTITIES, unacceptedEntities);
        }
    }

    @Override
    public void setCauseSummary(ErrorSummary causeSummary) {
        this.causeSummary = causeSummary;
    }
}
