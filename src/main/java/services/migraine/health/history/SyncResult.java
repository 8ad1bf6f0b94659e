/*
 * Public fields pair a list of health events, which starts empty, with a flag marking a full sync.
 */
package services.migraine.health.history;

import java.util.ArrayList;
import java.util.List;

public class SyncResult {

    public boolean isFullSync;
    public List<HealthEvent> healthEvents = new ArrayList<>();
}
