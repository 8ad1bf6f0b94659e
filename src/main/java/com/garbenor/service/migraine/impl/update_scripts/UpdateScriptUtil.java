package com.garbenor.service.migraine.impl.update_scripts;

import com.garbenor.service.migraine.impl.settings.SettingsRepository;
import com.garbenor.service.migraine.impl.settings.SettingsRepositoryFactory;
import com.j256.ormlite.android.DatabaseTableConfigUtil;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import services.common.SyncState;
import services.common.Syncable;

public class UpdateScriptUtil {

    /**
     * %1$s takes the table name and %2$s the timestamp; rows whose serverId is 0 are marked NEW.
     */
    private static final String SYNCABLE_NEW_QUERY = "UPDATE %1$s SET syncState = '" + SyncState.NEW
            + "', lastModifiedTime = '%2$s' WHERE serverId = 0";

    /**
     * Covers every row with a nonzero serverId, so together with the NEW query each row whose
     * serverId is not NULL gets exactly one state.
     */
    private static final String SYNCABLE_UPDATE_QUERY = "UPDATE %1$s SET syncState = '" + SyncState.UPDATED
            + "', lastModifiedTime = '%2$s' WHERE serverId != 0";

    private static final String LAST_MODIFIED_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";

    /**
     * Joins each triple as "name type constraint" with commas. For example,
     * {"id","INTEGER","PRIMARY KEY"} and {"note","VARCHAR",""} give "id INTEGER PRIMARY KEY,note
     * VARCHAR ". An empty constraint leaves only a trailing space, which SQL ignores.
     */
    private static String createColumnsClause(List<String[]> columns) {
        StringBuilder columnsClause = new StringBuilder();
        for (String[] col : columns) {
            columnsClause.append(col[0]).append(" ").append(col[1]).append(" ").append(col[2]).append(",");

        }
        // Removes the final comma; an empty column list makes this throw
        // StringIndexOutOfBoundsException.
        columnsClause.deleteCharAt(columnsClause.length() - 1);

        return columnsClause.toString();
    }

    /**
     * Both column lists must have the same length and order, because INSERT ... SELECT pairs
     * columns by position and not by name. The old table is dropped only after the copy succeeds,
     * so a failed insert leaves the data in oldTableName.
     */
    private static void createTableAndCopyData(Dao dao, String newTableName, List<String[]> newTableColumns, String oldTableName, List<String[]> oldTableColumns) throws SQLException {

        dao.executeRaw(String.format("CREATE TABLE %s (%s)", newTableName, createColumnsClause(newTableColumns)));
        dao.executeRaw(String.format("INSERT INTO %s(%s) SELECT %s FROM %s", newTableName, getColumnsCsv(newTableColumns), getColumnsCsv(oldTableColumns), oldTableName));
        dao.executeRaw(String.format("DROP TABLE %s", oldTableName));
    }

    /**
     * Only the surviving column names and the reading of their pk flag and type carry into the
     * rebuilt table. Names in droppedColumnNames that the table lacks are ignored.
     */
    public static void dropTableColumn(ConnectionSource connectionSource, Class<?> entity, List<String> droppedColumnNames) throws SQLException {
        Dao dao = DaoManager.createDao(connectionSource, entity);
        DatabaseTableConfig databaseTableConfig = DatabaseTableConfigUtil.fromClass(connectionSource, entity);

        String tableName = databaseTableConfig.getTableName();
        List<String[]> tableColumns = getTableColumns(dao, tableName);

        // Columns were read under the original name before the rename, and that same list drives
        // the rebuild.
        String tempTableName = renameToTempTable(dao, tableName);
        for (Iterator<String[]> it = tableColumns.iterator(); it.hasNext(); ) {
            if (droppedColumnNames.contains(it.next()[0])) {
                it.remove();
            }
        }

        // Passing the filtered list as both sides means the SELECT reads only the kept columns
        // from the temp table, so the dropped ones are left behind and go away with it.
        createTableAndCopyData(dao, tableName, tableColumns, tempTableName, tableColumns);
    }

    /**
     * Returns the array held in the list itself, so a caller that edits it edits the list; returns
     * null when no column has that exact, case-sensitive name.
     */
    private static String[] findColumnByName(List<String[]> columns, String columnName) {
        for (String[] col : columns) {
            if (columnName.equals(col[0])) {
                return col;
            }
        }

        return null;
    }

    /**
     * Produces only the names, such as "id,note". Like the clause builder, it throws on an empty
     * list.
     */
    private static String getColumnsCsv(List<String[]> columns) {
        StringBuilder columnsCsv = new StringBuilder();
        for (String[] col : columns) {
            columnsCsv.append(col[0]).append(",");
        }
        columnsCsv.deleteCharAt(columnsCsv.length() - 1);

        return columnsCsv.toString();
    }

    public static String getPrimaryKeyColumnName(Dao dao, String tableName) throws SQLException {
        for (String[] col : getTableColumns(dao, tableName)) {
            if (!"".equals(col[2])) {
                return col[0];
            }
        }

        return null;
    }

    private static List<String[]> getTableColumns(Dao dao, String tableName) throws SQLException {
        // Looks for AUTOINCREMENT anywhere in the table's stored CREATE statement, so the flag
        // applies to the table as a whole. "%%" escapes the LIKE wildcards from String.format, and
        // COUNT returns 0 for a missing table.
        boolean hasAutoincrement = Long.parseLong(((String[]) dao.queryRaw(String.format(Locale.US, "SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = '%s' AND sql LIKE '%%AUTOINCREMENT%%'", tableName)).getFirstResult())[0]) > 0;
        GenericRawResults<String[]> results = dao.queryRaw(String.format(Locale.US, "PRAGMA TABLE_INFO(%s)", tableName),
                (columnNames, resultColumns) -> {
                    String[] col = new String[3];  // 0: column name, 1: column type, 2: extra constraints
                    col[2] = "";
                    for (int i = 0; i < columnNames.length; i++) {
                        if ("name".equals(columnNames[i])) {
                            col[0] = resultColumns[i];
                        } else if ("type".equals(columnNames[i])) {
                            col[1] = resultColumns[i];
                        } else if ("pk".equals(columnNames[i])) {
                            // Only pk "1" counts, so in a composite key only the first key column
                            // gets the PRIMARY KEY text.
                            if ("1".equals(resultColumns[i])) {
                                col[2] = "PRIMARY KEY" + (hasAutoincrement ? " AUTOINCREMENT" : "");
                            }
                        }
                    }

                    return col;
                }, new String[0]);

        return results.getResults();
    }

    /**
     * Flags every row of the entity's table for sync, stamping all rows with one time. That time
     * is the current time less the stored syncOffset (local minus server time), or unshifted when
     * the setting is absent.
     */
    public static <T extends Syncable<T>> void modifySyncableSyncState(ConnectionSource cs, Class<T> type) throws SQLException {
        // SimpleDateFormat uses the default locale and time zone here. A new formatter per call
        // avoids sharing this non-thread-safe class.
        DateFormat formatter = new SimpleDateFormat(LAST_MODIFIED_TIME_FORMAT);
        SettingsRepository settings = SettingsRepositoryFactory.Companion.getInstance();
        long syncOffset = settings.getLong("syncOffset", 0L);

        // With syncOffset 2000 (local clock 2 s ahead of server), the stamp is the current time
        // minus 2 s. A missing setting gives 0 and the local time.
        String formattedTime = formatter.format(new Date(System.currentTimeMillis() - syncOffset));

        Dao dao = DaoManager.createDao(cs, type);
        String tableName = DatabaseTableConfigUtil.fromClass(cs, type).getTableName();

        // Both statements use the same formattedTime, so every row of the table carries an
        // identical lastModifiedTime.
        dao.executeRaw(String.format(SYNCABLE_NEW_QUERY, tableName, formattedTime));
        dao.executeRaw(String.format(SYNCABLE_UPDATE_QUERY, tableName, formattedTime));
    }

    /**
     * If column is not found, the table is still rebuilt, unchanged.
     */
    public static void renameTableColumn(ConnectionSource cs, Class<?> entity, String column, String newColumnName) throws SQLException {
        Dao dao = DaoManager.createDao(cs, entity);
        String tableName = DatabaseTableConfigUtil.fromClass(cs, entity).getTableName();

        String tempTableName = renameToTempTable(dao, tableName);
        List<String[]> tempTableColumns = getTableColumns(dao, tempTableName);

        String[] targetCol = findColumnByName(tempTableColumns, column);
        if (targetCol != null) {
            targetCol[0] = newColumnName;
        }

        // The temp table is queried again because the renamed triple has been changed in
        // tempTableColumns. The fresh list supplies the original names for the SELECT side, in the
        // same order.
        createTableAndCopyData(dao, tableName, tempTableColumns, tempTableName, getTableColumns(dao, tempTableName));
    }

    private static String renameToTempTable(Dao dao, String tableName) throws SQLException {
        // For example, "patient" becomes "patient_tmp"; the ALTER fails if a table with that name
        // already exists.
        String tmpTableName = tableName + "_tmp";

        dao.executeRaw(String.format("ALTER TABLE %s RENAME TO %s", tableName, tmpTableName));
        return tmpTableName;
    }

    public static boolean tableExists(Dao dao, String tableName) throws SQLException {
        return !getTableColumns(dao, tableName).isEmpty();
    }

    /**
     * Column names must match exactly; names not present in the table are ignored.
     */
    public static void updateTableColumnTypes(ConnectionSource cs, Class<?> entity, final String newType, final String... columns) throws SQLException {
        Dao dao = DaoManager.createDao(cs, entity);
        String tableName = DatabaseTableConfigUtil.fromClass(cs, entity).getTableName();
        String tempTableName = renameToTempTable(dao, tableName);
        List<String[]> tempTableColumns = getTableColumns(dao, tempTableName);

        for (String[] col : tempTableColumns) {
            for (String targetColumn : columns) {
                if (col[0].equals(targetColumn)) {
                    col[1] = newType;
                    // Clearing the constraint also removes PRIMARY KEY (and AUTOINCREMENT) from a
                    // retyped key column in the rebuilt table.
                    col[2] = "";
                }
            }
        }
        // Re-reading the temp table gives unmodified triples for the SELECT side; only names
        // matter there, and they are unchanged.
        createTableAndCopyData(dao, tableName, tempTableColumns, tempTableName, getTableColumns(dao, tempTableName));
    }
}
