/*
 * Stand-in for the host platform's SQLite storage of Couchbase Lite (the host's part, not this
 * library's). It hands the SQL work on to org.xerial:sqlite-jdbc, which loads on x86 and Arm, and
 * registers the collations Couchbase Lite's schema and views use: REVID, JSON, JSON_ASCII, JSON_RAW.
 */
package stubs;

import com.couchbase.lite.internal.database.ContentValues;
import com.couchbase.lite.storage.Cursor;
import com.couchbase.lite.storage.SQLException;
import com.couchbase.lite.storage.SQLiteStorageEngine;
import com.couchbase.lite.storage.SQLiteStorageEngineFactory;
import com.couchbase.lite.support.security.SymmetricKey;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.sqlite.Collation;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLIntegrityConstraintViolationException;
import java.sql.Statement;
import java.text.Collator;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class JdbcSQLiteStorageEngineFactory implements SQLiteStorageEngineFactory {

    @Override
    public SQLiteStorageEngine createStorageEngine() {
        return new Engine();
    }

    /**
     * One connection; a transaction holds the lock from its outermost begin to its end, so other
     * threads wait for it. Nested transactions commit only when every level was successful.
     */
    static class Engine implements SQLiteStorageEngine {
        private final ReentrantLock lock = new ReentrantLock();
        private final Deque<Boolean> transactionLevels = new ArrayDeque<>();
        private boolean transactionFailed;
        private Connection connection;

        @Override
        public boolean open(String path, SymmetricKey encryptionKey) {
            if (encryptionKey != null) {
                throw new SQLException(SQLException.SQLITE_ENCRYPTION_NOTAVAILABLE, "Encryption is not available");
            }
            try {
                connection = DriverManager.getConnection("jdbc:sqlite:" + path);
                Collation.create(connection, "REVID", new RevIdCollation());
                Collation.create(connection, "JSON", new JsonCollation(Collator.getInstance(java.util.Locale.ROOT)));
                Collation.create(connection, "JSON_ASCII", new JsonCollation(null));
                Collation.create(connection, "JSON_RAW", new JsonCollation(null));
                return true;
            } catch (java.sql.SQLException e) {
                throw new SQLException(e);
            }
        }

        @Override
        public int getVersion() {
            Cursor cursor = rawQuery("PRAGMA user_version", null);
            return cursor.moveToNext() ? cursor.getInt(0) : 0;
        }

        @Override
        public void setVersion(int version) {
            execSQL("PRAGMA user_version = " + version);
        }

        @Override
        public boolean isOpen() {
            return connection != null;
        }

        @Override
        public void beginTransaction() {
            lock.lock();
            if (transactionLevels.isEmpty()) {
                transactionFailed = false;
                try {
                    connection.setAutoCommit(false);
                } catch (java.sql.SQLException e) {
                    lock.unlock();
                    throw new SQLException(e);
                }
            }
            transactionLevels.push(false);
        }

        @Override
        public void setTransactionSuccessful() {
            transactionLevels.pop();
            transactionLevels.push(true);
        }

        @Override
        public void endTransaction() {
            try {
                transactionFailed |= !transactionLevels.pop();
                if (transactionLevels.isEmpty()) {
                    if (transactionFailed) {
                        connection.rollback();
                    } else {
                        connection.commit();
                    }
                    connection.setAutoCommit(true);
                }
            } catch (java.sql.SQLException e) {
                throw new SQLException(e);
            } finally {
                lock.unlock();
            }
        }

        @Override
        public void execSQL(String sql) {
            lock.lock();
            try (Statement statement = connection.createStatement()) {
                statement.execute(sql);
            } catch (java.sql.SQLException e) {
                throw sqlException(e);
            } finally {
                lock.unlock();
            }
        }

        @Override
        public void execSQL(String sql, Object[] bindArgs) {
            execute(sql, bindArgs);
        }

        @Override
        public Cursor rawQuery(String sql, String[] selectionArgs) {
            lock.lock();
            try (PreparedStatement statement = prepare(sql, selectionArgs)) {
                List<Object[]> rows = new ArrayList<>();
                if (statement.execute()) {
                    try (ResultSet resultSet = statement.getResultSet()) {
                        int columns = resultSet.getMetaData().getColumnCount();
                        while (resultSet.next()) {
                            Object[] row = new Object[columns];
                            for (int i = 0; i < columns; i++) {
                                row[i] = resultSet.getObject(i + 1);
                            }
                            rows.add(row);
                        }
                    }
                }
                return new RowCursor(rows);
            } catch (java.sql.SQLException e) {
                throw sqlException(e);
            } finally {
                lock.unlock();
            }
        }

        @Override
        public long insert(String table, String nullColumnHack, ContentValues values) {
            try {
                return insertWithOnConflict(table, nullColumnHack, values, CONFLICT_NONE);
            } catch (SQLException e) {
                return -1;
            }
        }

        @Override
        public long insertOrThrow(String table, String nullColumnHack, ContentValues values) {
            return insertWithOnConflict(table, nullColumnHack, values, CONFLICT_NONE);
        }

        @Override
        public long insertWithOnConflict(String table, String nullColumnHack, ContentValues values, int conflictAlgorithm) {
            String conflict = conflictAlgorithm == CONFLICT_IGNORE ? " OR IGNORE" : conflictAlgorithm == CONFLICT_REPLACE ? " OR REPLACE" : "";
            StringBuilder columns = new StringBuilder();
            StringBuilder placeholders = new StringBuilder();
            List<Object> args = new ArrayList<>();
            for (Map.Entry<String, Object> entry : values.valueSet()) {
                columns.append(columns.length() > 0 ? "," : "").append(entry.getKey());
                placeholders.append(placeholders.length() > 0 ? "," : "").append('?');
                args.add(entry.getValue());
            }
            String sql = args.isEmpty()
                    ? "INSERT" + conflict + " INTO " + table + " (" + nullColumnHack + ") VALUES (NULL)"
                    : "INSERT" + conflict + " INTO " + table + " (" + columns + ") VALUES (" + placeholders + ")";
            lock.lock();
            try {
                if (execute(sql, args.toArray()) == 0) {
                    return -1;
                }
                Cursor cursor = rawQuery("SELECT last_insert_rowid()", null);
                cursor.moveToNext();
                return cursor.getLong(0);
            } finally {
                lock.unlock();
            }
        }

        @Override
        public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
            StringBuilder assignments = new StringBuilder();
            List<Object> args = new ArrayList<>();
            for (Map.Entry<String, Object> entry : values.valueSet()) {
                assignments.append(assignments.length() > 0 ? "," : "").append(entry.getKey()).append("=?");
                args.add(entry.getValue());
            }
            if (whereArgs != null) {
                java.util.Collections.addAll(args, (Object[]) whereArgs);
            }
            return execute("UPDATE " + table + " SET " + assignments + where(whereClause), args.toArray());
        }

        @Override
        public int delete(String table, String whereClause, String[] whereArgs) {
            return execute("DELETE FROM " + table + where(whereClause), whereArgs);
        }

        @Override
        public void close() {
            lock.lock();
            try {
                if (connection != null) {
                    connection.close();
                    connection = null;
                }
            } catch (java.sql.SQLException e) {
                throw new SQLException(e);
            } finally {
                lock.unlock();
            }
        }

        @Override
        public boolean supportEncryption() {
            return false;
        }

        @Override
        public byte[] derivePBKDF2SHA256Key(String password, byte[] salt, int rounds) {
            throw new SQLException(SQLException.SQLITE_ENCRYPTION_NOTAVAILABLE, "Encryption is not available");
        }

        private static String where(String whereClause) {
            return whereClause == null || whereClause.isEmpty() ? "" : " WHERE " + whereClause;
        }

        private int execute(String sql, Object[] args) {
            lock.lock();
            try (PreparedStatement statement = prepare(sql, args)) {
                statement.execute();
                return statement.getUpdateCount();
            } catch (java.sql.SQLException e) {
                throw sqlException(e);
            } finally {
                lock.unlock();
            }
        }

        private PreparedStatement prepare(String sql, Object[] args) throws java.sql.SQLException {
            PreparedStatement statement = connection.prepareStatement(sql);
            for (int i = 0; args != null && i < args.length; i++) {
                statement.setObject(i + 1, args[i]);
            }
            return statement;
        }

        private static SQLException sqlException(java.sql.SQLException e) {
            boolean constraint = e instanceof SQLIntegrityConstraintViolationException
                    || (e.getMessage() != null && e.getMessage().contains("SQLITE_CONSTRAINT"));
            return constraint ? new SQLException(SQLException.SQLITE_CONSTRAINT, e) : new SQLException(SQLException.SQLITE_ERROR, e);
        }
    }

    /**
     * The rows of a query, read when it ran.
     */
    static class RowCursor implements Cursor {
        private final List<Object[]> rows;
        private int position = -1;

        RowCursor(List<Object[]> rows) {
            this.rows = rows;
        }

        @Override
        public boolean moveToNext() {
            if (position < rows.size()) {
                position++;
            }
            return position < rows.size();
        }

        @Override
        public boolean isAfterLast() {
            return position >= rows.size();
        }

        @Override
        public String getString(int column) {
            Object value = rows.get(position)[column];
            return value == null ? null : value instanceof byte[] ? new String((byte[]) value, StandardCharsets.UTF_8) : value.toString();
        }

        @Override
        public int getInt(int column) {
            return (int) getLong(column);
        }

        @Override
        public long getLong(int column) {
            Object value = rows.get(position)[column];
            return value == null ? 0 : value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString());
        }

        @Override
        public byte[] getBlob(int column) {
            Object value = rows.get(position)[column];
            return value == null || value instanceof byte[] ? (byte[]) value : value.toString().getBytes(StandardCharsets.UTF_8);
        }

        @Override
        public boolean isNull(int column) {
            return rows.get(position)[column] == null;
        }

        /**
         * The empty body is enough here because the query already copied every row into memory.
         * Android's SQLiteCursor, by contrast, frees its cursor window and query when it is
         * closed.
         */
        @Override
        public void close() {
        }
    }

    /**
     * Revision ids "generation-digest": by generation as a number, then by digest.
     */
    static class RevIdCollation extends Collation {
        @Override
        protected int xCompare(String rev1, String rev2) {
            int generationOrder = Long.compare(generation(rev1), generation(rev2));
            return generationOrder != 0 ? generationOrder : digest(rev1).compareTo(digest(rev2));
        }

        private static long generation(String revId) {
            int dash = revId.indexOf('-');
            try {
                return Long.parseLong(dash < 0 ? revId : revId.substring(0, dash));
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        private static String digest(String revId) {
            return revId.substring(revId.indexOf('-') + 1);
        }
    }

    /**
     * JSON values in CouchDB order: null, false, true, numbers, strings, arrays, objects. Strings
     * go through the collator when one is given (JSON), else by code point (JSON_ASCII, JSON_RAW).
     */
    static class JsonCollation extends Collation {
        private static final ObjectMapper MAPPER = new ObjectMapper();
        private final Collator collator;

        JsonCollation(Collator collator) {
            this.collator = collator;
        }

        @Override
        protected int xCompare(String json1, String json2) {
            try {
                return compare(MAPPER.readTree(json1), MAPPER.readTree(json2));
            } catch (IOException e) {
                return json1.compareTo(json2);
            }
        }

        private int compare(JsonNode a, JsonNode b) {
            int typeOrder = Integer.compare(rank(a), rank(b));
            if (typeOrder != 0) {
                return typeOrder;
            }
            if (a.isNumber()) {
                return a.decimalValue().compareTo(b.decimalValue());
            }
            if (a.isTextual()) {
                return collator != null ? collator.compare(a.textValue(), b.textValue()) : a.textValue().compareTo(b.textValue());
            }
            if (a.isArray()) {
                for (int i = 0; i < a.size() && i < b.size(); i++) {
                    int order = compare(a.get(i), b.get(i));
                    if (order != 0) {
                        return order;
                    }
                }
                return Integer.compare(a.size(), b.size());
            }
            if (a.isObject()) {
                Iterator<Map.Entry<String, JsonNode>> fieldsA = a.fields();
                Iterator<Map.Entry<String, JsonNode>> fieldsB = b.fields();
                while (fieldsA.hasNext() && fieldsB.hasNext()) {
                    Map.Entry<String, JsonNode> fieldA = fieldsA.next();
                    Map.Entry<String, JsonNode> fieldB = fieldsB.next();
                    int order = fieldA.getKey().compareTo(fieldB.getKey());
                    if (order == 0) {
                        order = compare(fieldA.getValue(), fieldB.getValue());
                    }
                    if (order != 0) {
                        return order;
                    }
                }
                return Boolean.compare(fieldsA.hasNext(), fieldsB.hasNext());
            }
            return 0;
        }

        private static int rank(JsonNode node) {
            if (node == null || node.isNull() || node.isMissingNode()) {
                return 0;
            }
            if (node.isBoolean()) {
                return node.booleanValue() ? 2 : 1;
            }
            return node.isNumber() ? 3 : node.isTextual() ? 4 : node.isArray() ? 5 : 6;
        }
    }
}
