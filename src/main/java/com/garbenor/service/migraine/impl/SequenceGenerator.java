/*
 * Hands out per-table sequence numbers kept in a SettingsRepository under keys made of KEY_PREFIX
 * plus the table name. next adds one to the stored value and writes it back. bypass only ever
 * raises the stored value, and reset puts every prefixed key back to zero. Table names are
 * resolved once per class and cached.
 */
package com.garbenor.service.migraine.impl;

import com.garbenor.service.migraine.impl.settings.SettingsRepository;
import com.garbenor.service.migraine.impl.settings.SettingsRepositoryFactory;
import com.j256.ormlite.db.DatabaseType;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class SequenceGenerator {

    public static final String KEY_PREFIX = "SequenceGenerator.";

    private static final SequenceGenerator INSTANCE = new SequenceGenerator(
    		SettingsRepositoryFactory.Companion.getInstance());

	public long current(DatabaseType type, Class<?> myClass) {
		return current(getKey(type, myClass));
	}

	private long current(String key) {
		return settings.getLong(key, 0);
	}

    private final Map<Class, String> classToTableName = 
    		Collections.synchronizedMap(new HashMap<Class, String>());
    
    private final SettingsRepository settings;

    SequenceGenerator(SettingsRepository settings) {
		this.settings = settings;
	}

    public static SequenceGenerator getInstance() {
        return INSTANCE;
    }

    /**
     * Falls back to the class name when no table name is extracted; a class mapped to table
     * migraine yields the key SequenceGenerator.migraine.
     */
    private String getKey(DatabaseType type, Class<?> myClass) {
    	if (!classToTableName.containsKey(myClass)) {
    		classToTableName.put(myClass, DatabaseTableConfig.extractTableName(type, myClass));
    	}
    	String tableName = classToTableName.get(myClass);
        return KEY_PREFIX + (tableName == null ? myClass.getName() : tableName);
    }

	public void bypass(DatabaseType type, long id, Class<?> clazz) {
        String key = getKey(type, clazz);
        // Locking on the class object serialises bypass and next for the same class. With 6
        // stored, bypass with id 3 leaves 6, while bypass with id 10 stores 10 and the following
        // next returns 11.
        synchronized (clazz) {
            if (current(key) < id) {
                putValue(key, id);
            }
        }
    }

    public Map<String, Long> getAll() {
        Map<String, Long> result = new HashMap<String, Long>();
        for (String key: settings.getAll().keySet()) {
            if (key.startsWith(KEY_PREFIX)) {
                // Keys come back without the prefix, so SequenceGenerator.migraine is reported as
                // migraine.
                result.put(key.substring(KEY_PREFIX.length()), settings.getLong(key, 0));
            }
        }
        return result;
    }

	public long next(DatabaseType type, Class<?> clazz) {
        String key = getKey(type, clazz);
        synchronized (clazz) {
            // A missing key reads as 0, so the first id handed out for a table is 1.
            long id = current(key) + 1;
            putValue(key, id);
            return id;
        }
    }

    void putValue(String key, long id) {
        SettingsRepository.Editor editor = settings.edit();
        editor.putLong(key, id);
        editor.apply();
    }

    public void reset() {
    	SettingsRepository.Editor editor = settings.edit();
    	for (String key: settings.getAll().keySet()) {
            if (key.startsWith(KEY_PREFIX)) {
                editor.putLong(key, 0);
            }
        }
        editor.apply();
    }
    
}
