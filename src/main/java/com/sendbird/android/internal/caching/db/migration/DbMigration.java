/*
 * Contract for one database migration with a description, plus a shared Defaults holder whose
 * batch size is 100.
 */
package com.sendbird.android.internal.caching.db.migration;

import com.sendbird.android.internal.caching.db.Database;

public interface DbMigration {
    public static final Defaults DEFAULT = Defaults.INSTANCE;
    boolean migrate(Database database);

    String getDescription();

    public static final class Defaults {
        static final Defaults INSTANCE = new Defaults();
        /**
         * Nothing in this class writes this field after initialization, so getBatchSize returns
         * 100.
         */
        private static int DefaultBatchSize = 100;

        private Defaults() {}

        public final int getBatchSize() {
            return DefaultBatchSize;
        }
    }
}
