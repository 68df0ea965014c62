/*
 * Gives every table one shared SQLiteDatabase and a small JSON-in, JSON-out API: rows go in as
 * JSONObjects filtered to the table's columns and come out as a JSONArray of JSONObjects whose
 * values are all strings. Each public method first calls getWritableDatabase, which opens or
 * reuses the connection kept per file path and makes this instance's table if it has not yet done
 * so. The column helpers build a new instance per use, so CREATE TABLE IF NOT EXISTS runs once for
 * each instance.
 */
package com.obdanix.overduereport.dbhelpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SQLite access for every table of the app. All tables live in the one database file
 * DATABASE_NAME. Each column-list helper hands its own table_name and fieldsArray; the table is
 * made, when missing, with an id INTEGER PRIMARY KEY AUTOINCREMENT and one TEXT column per field.
 * The constructors do no database work: the table is made the first time this instance opens the
 * database.
 */
public class CommonDbHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "overdue.db";
    private static final int DATABASE_VERSION = 1;

    Context context;
    JSONArray fieldsArray;
    String table_name;
    /**
     * Tracks this instance only, not the table: every new instance runs CREATE TABLE IF NOT EXISTS
     * once, which does nothing when the table is already there.
     */
    private boolean tableCreated = false;

    /**
     * Keyed by database file path and read or written only under the class lock in
     * getWritableDatabase; an entry is replaced only when its connection is found closed.
     */
    private static final HashMap<String, SQLiteDatabase> openDatabases = new HashMap<>();

    public CommonDbHelper(Context context, JSONArray fieldsArray, String table_name) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
        this.fieldsArray = fieldsArray;
        this.table_name = table_name;
    }

    /**
     * Without a table: used for deleteAllTables.
     */
    public CommonDbHelper(Context context) {
        // With a null table_name createTable does nothing, so this instance reaches the file but
        // has no table of its own; deleteAllTables suits it because it takes table names from
        // sqlite_master.
        this(context, new JSONArray(), null);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when super.getWritableDatabase makes the file, so it makes the table of
        // whichever helper opened the file first.
        createTable(db);
    }

    /**
     * Empty: DATABASE_VERSION is fixed at 1, and raising it would run this without changing any
     * table.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * All helpers share one open database per file, so the many short-lived helpers neither hold
     * a connection each nor lock each other out. Helpers with different tables share one file and
     * one version, so onCreate runs for the first of them only: every instance makes its own table
     * here before its first use.
     */
    @Override
    public SQLiteDatabase getWritableDatabase() {
        synchronized (CommonDbHelper.class) {
            // The absolute file path makes one key for every helper of the app, whichever context
            // it was given.
            String path = context.getDatabasePath(DATABASE_NAME).getPath();
            SQLiteDatabase db = openDatabases.get(path);
            // A connection closed elsewhere is not reused; the superclass opens a fresh one, which
            // replaces the map entry.
            if (db == null || !db.isOpen()) {
                db = super.getWritableDatabase();
                openDatabases.put(path, db);
            }
            // For example, a doortodoor helper built after a branches helper opened the file finds
            // the connection in the map and still makes doortodoor here before its first query.
            if (!tableCreated) {
                createTable(db);
            }
            return db;
        }
    }

    private void createTable(SQLiteDatabase db) {
        if (table_name == null) {
            return;
        }
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + table_name
                + " (id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (int i = 0; i < fieldsArray.length(); i++) {
            // Field names go into the SQL unquoted, so each must be a valid SQLite identifier;
            // fields [branch_id, branch_name] give "CREATE TABLE IF NOT EXISTS t (id INTEGER
            // PRIMARY KEY AUTOINCREMENT, branch_id TEXT, branch_name TEXT)".
            sql.append(", ").append(fieldsArray.optString(i)).append(" TEXT");
        }
        sql.append(")");
        db.execSQL(sql.toString());
        // Set only after execSQL succeeds, so a create that throws is tried again on the next
        // call.
        tableCreated = true;
    }

    /**
     * Only the keys that are columns of this table are kept. Values go as strings.
     */
    private ContentValues toContentValues(JSONObject jsonObject) {
        ContentValues contentValues = new ContentValues();
        for (int i = 0; i < fieldsArray.length(); i++) {
            String field = fieldsArray.optString(i);
            // An absent key leaves the column out: update then keeps its old value and insert
            // leaves it NULL.
            if (jsonObject.has(field)) {
                Object value = jsonObject.opt(field);
                // JSON null becomes SQL NULL, which toJSONArray later reads back as "".
                if (value == null || value == JSONObject.NULL) {
                    contentValues.putNull(field);
                } else {
                    // Numbers and booleans become text, so 12.5 is stored as "12.5" and true as
                    // "true".
                    contentValues.put(field, String.valueOf(value));
                }
            }
        }
        return contentValues;
    }

    private JSONArray toJSONArray(Cursor cursor) {
        JSONArray rows = new JSONArray();
        try {
            // Names come from the query itself, so SELECT * includes id, and a GROUP BY tail still
            // gives one object per result row.
            String[] columnNames = cursor.getColumnNames();
            while (cursor.moveToNext()) {
                JSONObject row = new JSONObject();
                for (int i = 0; i < columnNames.length; i++) {
                    String value = cursor.getString(i);
                    // NULL becomes "", so a reader cannot tell NULL from an empty string;
                    // getString also turns the INTEGER id into text such as "3".
                    row.put(columnNames[i], value == null ? "" : value);
                }
                rows.put(row);
            }
        } catch (JSONException e) {
            // A JSONException keeps the rows built so far; finally closes the cursor on every
            // path.
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        return rows;
    }

    /**
     * Runs "SELECT * FROM table " followed by the given tail as it is, for example "" or
     * "where status='true'" or " where CentreName='x' GROUP BY ClientId".
     */
    public JSONArray getAll(String tail) {
        SQLiteDatabase db = getWritableDatabase();
        // Values in the tail are not bound as arguments, so quoting them is left to the caller.
        Cursor cursor = db.rawQuery("SELECT * FROM " + table_name + " " + tail, null);
        return toJSONArray(cursor);
    }

    /**
     * The row with the lowest id, alone in the array, or an empty array.
     */
    public JSONArray getFirstRecord() {
        SQLiteDatabase db = getWritableDatabase();
        // AUTOINCREMENT never reuses ids, so the lowest id is the oldest row still present; an
        // empty table gives [].
        Cursor cursor = db.rawQuery("SELECT * FROM " + table_name + " ORDER BY id LIMIT 1", null);
        return toJSONArray(cursor);
    }

    public void insert(JSONObject jsonObject) {
        SQLiteDatabase db = getWritableDatabase();
        db.insert(table_name, null, toContentValues(jsonObject));
    }

    /**
     * Changes only the columns given in jsonObject on the row with this id.
     */
    public void update(int id, JSONObject jsonObject) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = toContentValues(jsonObject);
        // SQLiteDatabase.update throws on empty values, so a JSON object with none of this table's
        // keys changes nothing; {"status":"true","x":1} on doortodoor sets status only.
        if (contentValues.size() > 0) {
            db.update(table_name, contentValues, "id=?", new String[]{String.valueOf(id)});
        }
    }

    public void deleteOne(int id) {
        SQLiteDatabase db = getWritableDatabase();
        // The id is bound as a string argument; a missing id deletes nothing.
        db.delete(table_name, "id=?", new String[]{String.valueOf(id)});
    }

    /**
     * The condition comes without "where", as it is given.
     */
    public void deleteOneWhere(String condition) {
        SQLiteDatabase db = getWritableDatabase();
        // The condition is a raw WHERE clause with no arguments; a null condition deletes every
        // row, the same as deleteAll.
        db.delete(table_name, condition, null);
    }

    public void deleteAll() {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(table_name, null, null);
    }

    /**
     * Empties every table of the database file, leaving out SQLite's and Android's own tables.
     */
    public void deleteAllTables() {
        SQLiteDatabase db = getWritableDatabase();
        // "sqlite_%" also covers sqlite_sequence, so the AUTOINCREMENT counters survive and new
        // ids continue after the old ones.
        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type=? AND name NOT LIKE ? AND name<>?",
                new String[]{"table", "sqlite_%", "android_metadata"});
        try {
            while (cursor.moveToNext()) {
                // Tables are emptied, not dropped, so their columns stay as they were.
                db.delete(cursor.getString(0), null, null);
            }
        } finally {
            cursor.close();
        }
    }
}
