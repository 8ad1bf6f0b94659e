package com.garbenor.android.common.dao;

import android.content.Context;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;

/**
 * Provides the database helper for a given context.
 */
public interface DatabaseHelperProvider {

    /**
     * Called at every transaction start to obtain the connection source.
     */
    OrmLiteSqliteOpenHelper getDatabaseHelper(Context context);

}
