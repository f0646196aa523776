package com.pelronor.hybird.md.engine.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelronor.hybird.md.engine.util.MDModlueUtil;
import com.pelronor.hybird.md.engine.util.MDTextUtil;

import java.io.File;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The pages' SQLite databases, kept open by file: the database named name in the app's database
 * folder, or the file at path when one is given (fs:// paths point into the app's files). A
 * database that is not open yet opens on first use. The page's SQL runs as the page wrote it.
 */
public class DatabaseManager {
    private static DatabaseManager instance;
    /**
     * Keyed by file path, so a name and a path that point to the same file share one connection.
     */
    private final HashMap<String, SQLiteDatabase> databases = new HashMap<String, SQLiteDatabase>();

    public static synchronized DatabaseManager getInstance() {
        if (instance == null) {
            instance = new DatabaseManager();
        }
        return instance;
    }

    /**
     * paramJson holds name and, optionally, path.
     */
    public boolean open(Context context, String paramJson) throws JSONException {
        JSONObject json = new JSONObject(paramJson);
        // optString gives "" for a missing path, which means the named database in the database
        // folder.
        return database(json.optString("name"), json.optString("path"), context).isOpen();
    }

    public boolean close(String name, String path, Context context) {
        // Only a database opened through this manager can be closed here; any other answers false.
        SQLiteDatabase db = databases.remove(file(name, path, context).getPath());
        if (db == null) {
            return false;
        }
        db.close();
        return true;
    }

    /**
     * Throws SQLiteException with SQLite's message when the SQL fails.
     */
    public boolean execute(String name, String path, String sql, Context context) {
        // Always true; a failure comes back as an exception.
        database(name, path, context).execSQL(sql);
        return true;
    }

    /**
     * The rows as the text of a JSON array of objects, column name to value.
     */
    public String select(String name, String path, String sql, Context context) throws JSONException {
        Cursor cursor = database(name, path, context).rawQuery(sql, null);
        try {
            JSONArray rows = new JSONArray();
            while (cursor.moveToNext()) {
                JSONObject row = new JSONObject();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    // When two columns share a name, the later one's value replaces the earlier
                    // one in the row.
                    row.put(cursor.getColumnName(i), value(cursor, i));
                }
                rows.put(row);
            }
            return rows.toString();
        } finally {
            cursor.close();
        }
    }

    /**
     * operation is begin, commit or rollback; commit and rollback need a transaction begun on this
     * (the UI) thread.
     */
    public boolean transaction(String name, String path, String operation, Context context) {
        SQLiteDatabase db = database(name, path, context);
        if ("begin".equals(operation)) {
            // Begins nest, and each begin needs its own commit or rollback. If an inner one ends
            // without commit, the whole outer transaction rolls back.
            db.beginTransaction();
            return true;
        }
        boolean commit = "commit".equals(operation);
        // An unknown operation, or no open transaction, answers false and changes nothing.
        if (!db.inTransaction() || !(commit || "rollback".equals(operation))) {
            return false;
        }
        if (commit) {
            // endTransaction without setTransactionSuccessful rolls back, so a rollback is just
            // this call skipped.
            db.setTransactionSuccessful();
        }
        db.endTransaction();
        return true;
    }

    private SQLiteDatabase database(String name, String path, Context context) {
        File file = file(name, path, context);
        SQLiteDatabase db = databases.get(file.getPath());
        // A database that was closed meanwhile is opened again and replaces its old entry.
        if (db == null || !db.isOpen()) {
            // Creates missing parent folders; opening a file in a folder that does not exist
            // fails.
            file.getParentFile().mkdirs();
            db = SQLiteDatabase.openOrCreateDatabase(file, null);
            databases.put(file.getPath(), db);
        }
        return db;
    }

    private File file(String name, String path, Context context) {
        // An empty path means the named database in the app's database folder.
        return MDTextUtil.isEmpty(path) ? context.getDatabasePath(name) : new File(MDModlueUtil.getRealFsPath(path, context));
    }

    private Object value(Cursor cursor, int column) {
        // Integers and floats stay JSON numbers and NULL becomes JSON null; any other type is read
        // as a string.
        switch (cursor.getType(column)) {
            case Cursor.FIELD_TYPE_NULL:
                return JSONObject.NULL;
            case Cursor.FIELD_TYPE_INTEGER:
                return cursor.getLong(column);
            case Cursor.FIELD_TYPE_FLOAT:
                return cursor.getDouble(column);
            default:
                return cursor.getString(column);
        }
    }
}
