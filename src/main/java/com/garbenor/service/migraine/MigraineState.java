package com.garbenor.service.migraine;

/**
 * Enumeration for migraine states.
 */
public enum MigraineState {
  /**
   * Declaration order fixes ordinal() and values(), so reordering changes both.
   */
  HELPFUL, UNHELPFUL, UNSURE
}
