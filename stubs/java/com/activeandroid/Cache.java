// Stand-in for ActiveAndroid's Cache (library not served by any registry, and this fork adds
// openReadableDatabase): holds the app's one SQLite database and makes the model tables in it.
package com.activeandroid;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.activeandroid.util.Log;
import com.activeandroid.util.ReflectionUtils;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class Cache {
    private static final String DEFAULT_DB_NAME = "Application.db";

    private static Context sContext;
    private static volatile SQLiteOpenHelper sHelper;
    private static final Set<Class<?>> sReadyTables = new HashSet<Class<?>>();

    private Cache() {
    }

    static synchronized void initialize(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (sHelper != null && sContext == app) {
            return;
        }
        dispose();
        sContext = app;
        String name = ReflectionUtils.getMetaData(app, "AA_DB_NAME");
        Integer version = ReflectionUtils.getMetaData(app, "AA_DB_VERSION");
        // Both callbacks are empty. ActiveAndroid's helper creates the model tables and runs its
        // migration scripts here, while in this stub tables come only from ensureTable.
        sHelper = new SQLiteOpenHelper(app, name != null ? name : DEFAULT_DB_NAME, null,
                version != null && version > 0 ? version : 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    static synchronized boolean isInitialized() {
        return sHelper != null;
    }

    public static synchronized Context getContext() {
        return sContext;
    }

    static synchronized void dispose() {
        if (sHelper != null) {
            sHelper.close();
        }
        sHelper = null;
        sContext = null;
        sReadyTables.clear();
    }

    /**
     * Not initialized yet: ActiveAndroid is set up on first use with the running application. The application is
     * looked up before this class's lock is taken, as the host holds its own lock while it starts an application
     * whose onCreate waits for this one.
     */
    private static void initializeOnFirstUse() {
        // Opens the database from the running application when nothing has opened it yet, whereas
        // ActiveAndroid needs initialize to have been called before openDatabase.
        if (sHelper != null) {
            return;
        }
        try {
            Context app = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            if (app != null) {
                ActiveAndroid.initialize(app);
            }
        } catch (Exception e) {
            Log.e("ActiveAndroid", "No application to open the database with", e);
        }
    }

    private static SQLiteOpenHelper helper() {
        if (sHelper == null) {
            throw new IllegalStateException("ActiveAndroid.initialize was not called");
        }
        return sHelper;
    }

    public static SQLiteDatabase openDatabase() {
        initializeOnFirstUse();
        synchronized (Cache.class) {
            return helper().getWritableDatabase();
        }
    }

    public static SQLiteDatabase openReadableDatabase() {
        initializeOnFirstUse();
        synchronized (Cache.class) {
            return helper().getReadableDatabase();
        }
    }

    /** Makes the table of a model class if it is not there yet, and adds the columns it lacks. */
    public static void ensureTable(Class<? extends Model> type) {
        initializeOnFirstUse();
        makeTable(type);
    }

    private static synchronized void makeTable(Class<? extends Model> type) {
        if (sReadyTables.contains(type)) {
            return;
        }
        SQLiteDatabase db = helper().getWritableDatabase();
        TableInfo info = TableInfo.get(type);
        String table = info.getTableName();
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table)
                .append(" (").append(TableInfo.ID_NAME).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Map.Entry<String, Field> entry : info.getColumns().entrySet()) {
            sql.append(", ").append(entry.getKey()).append(' ')
                    .append(TableInfo.sqlType(entry.getValue().getType()));
        }
        db.execSQL(sql.append(')').toString());

        Set<String> existing = new HashSet<String>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null);
        try {
            int nameIndex = cursor.getColumnIndex("name");
            while (cursor.moveToNext()) {
                existing.add(cursor.getString(nameIndex).toLowerCase());
            }
        } finally {
            cursor.close();
        }
        // Columns the table lacks are added with ALTER TABLE ADD COLUMN, which ActiveAndroid
        // leaves to migration scripts.
        for (Map.Entry<String, Field> entry : info.getColumns().entrySet()) {
            if (!existing.contains(entry.getKey().toLowerCase())) {
                db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + entry.getKey() + ' '
                        + TableInfo.sqlType(entry.getValue().getType()));
            }
        }
        sReadyTables.add(type);
    }
}
