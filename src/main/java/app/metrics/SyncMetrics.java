/*
 * Mutable holder of sync statistics: setters record queue count, queue size, retry count and last
 * sync time.
 */
package app.metrics;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class SyncMetrics {
  /**
   * getAttributes returns this live map, so callers share and change it directly.
   * ConcurrentHashMap rejects null keys and null values.
   */
  private final Map attributes = new ConcurrentHashMap();
  private int queueCount;
  private int queueSize;
  private int retryCount;
  private long lastSyncAt;

  public final Map getAttributes() {
    return this.attributes;
  }

  public final void setQueueCount(int n) {
    this.queueCount = n;
  }

  public final void setQueueSize(int n) {
    this.queueSize = n;
  }

  public final void setRetryCount(int n) {
    this.retryCount = n;
  }

  public final void setLastSyncAt(long l) {
    this.lastSyncAt = l;
  }
}
