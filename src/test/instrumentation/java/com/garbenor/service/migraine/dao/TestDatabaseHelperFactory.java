/*
 * Supplies the test database helper to code that asks a DatabaseHelperProvider for one.
 */
package com.garbenor.service.migraine.dao;

import android.content.Context;

import com.garbenor.android.common.dao.DatabaseHelperProvider;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;

/**
 * Test implementation of the DatabaseHelperProvider for Migraines database.
 * 
 */
public class TestDatabaseHelperFactory implements DatabaseHelperProvider {

    @Override
    public OrmLiteSqliteOpenHelper getDatabaseHelper(Context context) {
        // OpenHelperManager hands out one shared TestDatabaseHelper and counts each getHelper
        // call, so callers are expected to release the helper through the manager.
        return OpenHelperManager.getHelper(context, TestDatabaseHelper.class);
    }
}
