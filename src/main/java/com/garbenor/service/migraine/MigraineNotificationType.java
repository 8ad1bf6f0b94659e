package com.garbenor.service.migraine;

/**
 * types of migraine notifications.
 */
public enum MigraineNotificationType {
  /**
   * Declaration order fixes ordinal() and values(), so reordering changes both.
   */
  BUDDY_REQUEST, URL, IN_APP, OTHERS;
}
