/*
 * Keeps settings in four in-memory maps, one per value type, and applies changes through an
 * editor. The editor stages puts in a private repository instance plus a set of removed keys until
 * commit copies them in. Doubles are stored as raw long bits in the same map as longs, so a key
 * written by putDouble reads back through getLong as its bit pattern. Nothing is persisted.
 */
package com.garbenor.service.migraine.impl.settings;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class MemorySettingsRepository implements SettingsRepository {
  final Map<String, String>  strings  = new HashMap<>();
  final Map<String, Long>    longs    = new HashMap<>();
  final Map<String, Integer> ints     = new HashMap<>();
  final Map<String, Boolean> booleans = new HashMap<>();

  /**
   * Order matters for getAll: when a key exists in more than one map, the later map's value wins,
   * so booleans override ints, longs and strings.
   */
  private final Map<String, ?>[] allMaps = new Map[] { strings, longs, ints, booleans };

  private <T> T get(Map<String, T> map, String key, T defaultValue) {
    T value = map.get(key);
    return value == null ? defaultValue : value;
  }

  @Override
  public boolean contains(String key) {
    for (Map<String, ?> map : allMaps) {
      if (map.containsKey(key)) return true;
    }
    return false;
  }

  @Override
  public Editor edit() {
    return new MemorySettingsEditor();
  }

  @Override
  public Map<String, ?> getAll() {
    // size() counts a key once per map it appears in, so the result can hold fewer entries than
    // this capacity hint.
    Map<String, Object> all = new HashMap<>(size());

    for (Map<String, ?> map : allMaps) {
      all.putAll(map);
    }

    return all;
  }

  @Override
  public boolean getBoolean(String key, boolean defaultValue) {
    return get(booleans, key, defaultValue);
  }

  @Override
  public double getDouble(String key, double defaultValue) {
    // The default goes through the same raw-bits conversion, so for example -0.0 comes back as
    // -0.0 rather than 0.0.
    return Double.longBitsToDouble(get(longs, key, Double.doubleToRawLongBits(defaultValue)));
  }

  @Override
  public int getInt(String key, int defaultValue) {
    return get(ints, key, defaultValue);
  }

  @Override
  public long getLong(String key, long defaultValue) {
    return get(longs, key, defaultValue);
  }

  @Override
  public String getString(String key, String defaultValue) {
    return get(strings, key, defaultValue);
  }

  @Override
  public boolean isEmpty() {
    return getAll().isEmpty();
  }

  public int size() {
    int result = 0;
    for (Map<String, ?> map : allMaps) {
      result += map.size();
    }
    return result;
  }

  @Override
  public void reload() {
    // Nothing required.
  }

  private final class MemorySettingsEditor implements SettingsRepository.Editor {
    /**
     * Staging area whose maps line up index for index with the outer allMaps, which commit relies
     * on when pairing them.
     */
    private final MemorySettingsRepository editable     = new MemorySettingsRepository();
    private final Set<String>              removedKeys = new HashSet<>();

    @Override
    public void apply() {
      commit();
    }

    /**
     * Marks only keys that are committed at the time of the call; a later put on this editor
     * unmarks its key so that it survives commit.
     */
    @Override
    public Editor clear() {
      for (Map<String, ?> map : allMaps) {
        removedKeys.addAll(map.keySet());
      }
      return this;
    }

    @Override
    public boolean commit() {
      // Per type, staged values are copied in first and removals applied after, so a key both
      // staged and marked ends up gone. Putting a key under another type does not clear its entry
      // of the old type. Staging is emptied so the editor can be reused.
      for (int i = 0; i < allMaps.length; ++i) {
        Map<String, Object> allMap = (Map<String, Object>) allMaps[i];
        Map<String, Object> editableMap = (Map<String, Object>) editable.allMaps[i];

        allMap.putAll(editableMap);
        for (String key : removedKeys) {
          allMap.remove(key);
        }

        editableMap.clear();
      }

      removedKeys.clear();
      return true;
    }

    @Override
    public Editor putBoolean(String key, boolean value) {
      editable.booleans.put(key, value);
      removedKeys.remove(key);
      return this;
    }

    @Override
    public Editor putDouble(String key, double value) {
      editable.longs.put(key, Double.doubleToRawLongBits(value));
      removedKeys.remove(key);
      return this;
    }

    @Override
    public Editor putInt(String key, int value) {
      editable.ints.put(key, value);
      removedKeys.remove(key);
      return this;
    }

    @Override
    public Editor putLong(String key, long value) {
      editable.longs.put(key, value);
      removedKeys.remove(key);
      return this;
    }

    @Override
    public Editor putString(String key, String value) {
      editable.strings.put(key, value);
      removedKeys.remove(key);
      return this;
    }

    @Override
    public Editor remove(String key) {
      // Dropping the key from every staging map means a remove after a put cancels that put.
      for (Map<String, ?> map : editable.allMaps) {
        map.remove(key);
      }
      removedKeys.add(key);
      return this;
    }
  }
}
