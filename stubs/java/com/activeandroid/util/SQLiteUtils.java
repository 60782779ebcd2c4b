// Stand-in for ActiveAndroid's util.SQLiteUtils (library not served by any registry).
package com.activeandroid.util;

import android.database.Cursor;

import com.activeandroid.Cache;

public final class SQLiteUtils {
    private SQLiteUtils() {
    }

    /** Runs a query whose first column of the first row is a number (count, sum...); 0 when there is no row. */
    public static int countQuery(String sql, String[] selectionArgs) {
        Cursor cursor = Cache.openDatabase().rawQuery(sql, selectionArgs);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }
}
