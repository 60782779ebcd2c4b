// Stand-in for ActiveAndroid's query.Select (library not served by any registry).
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Select implements Sqlable {
    private final String[] mColumns;

    public Select() {
        mColumns = null;
    }

    public Select(String... columns) {
        mColumns = columns;
    }

    public From from(Class<? extends Model> table) {
        return new From(table, this);
    }

    /**
     * Never adds DISTINCT or ALL, unlike ActiveAndroid's Select with its distinct() and all().
     */
    @Override
    public String toSql() {
        if (mColumns == null || mColumns.length == 0) {
            return "SELECT * ";
        }
        StringBuilder sql = new StringBuilder("SELECT ");
        for (int i = 0; i < mColumns.length; i++) {
            if (i > 0) {
                sql.append(", ");
            }
            sql.append(mColumns[i]);
        }
        return sql.append(' ').toString();
    }
}
