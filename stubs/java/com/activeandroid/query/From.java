// Stand-in for ActiveAndroid's query.From (library not served by any registry): builds the SQL and runs it
// on the app's SQLite database through android.database.sqlite.
package com.activeandroid.query;

import android.database.Cursor;

import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.List;

public final class From implements Sqlable {
    private final Sqlable mQueryBase;
    private final Class<? extends Model> mType;
    private final StringBuilder mWhere = new StringBuilder();
    private final List<Object> mArguments = new ArrayList<Object>();
    private String mGroupBy;
    private String mOrderBy;
    private String mLimit;

    public From(Class<? extends Model> table, Sqlable queryBase) {
        mType = table;
        mQueryBase = queryBase;
    }

    public From where(String clause) {
        if (mWhere.length() > 0) {
            mWhere.append(" AND ");
        }
        mWhere.append(clause);
        return this;
    }

    public From where(String clause, Object... args) {
        where(clause);
        if (args != null) {
            for (Object arg : args) {
                mArguments.add(arg);
            }
        }
        return this;
    }

    public From groupBy(String groupBy) {
        mGroupBy = groupBy;
        return this;
    }

    public From orderBy(String orderBy) {
        mOrderBy = orderBy;
        return this;
    }

    public From limit(int limit) {
        return limit(String.valueOf(limit));
    }

    public From limit(String limit) {
        mLimit = limit;
        return this;
    }

    private String tail() {
        StringBuilder sql = new StringBuilder();
        sql.append("FROM ").append(TableInfo.get(mType).getTableName()).append(' ');
        if (mWhere.length() > 0) {
            sql.append("WHERE ").append(mWhere).append(' ');
        }
        if (mGroupBy != null) {
            sql.append("GROUP BY ").append(mGroupBy).append(' ');
        }
        if (mOrderBy != null) {
            sql.append("ORDER BY ").append(mOrderBy).append(' ');
        }
        if (mLimit != null) {
            sql.append("LIMIT ").append(mLimit).append(' ');
        }
        return sql.toString();
    }

    @Override
    public String toSql() {
        return (mQueryBase.toSql() + tail()).trim();
    }

    public String[] getArguments() {
        String[] args = new String[mArguments.size()];
        for (int i = 0; i < args.length; i++) {
            Object arg = mArguments.get(i);
            if (arg instanceof Boolean) {
                arg = ((Boolean) arg) ? 1 : 0;
            } else if (arg instanceof Model) {
                arg = ((Model) arg).getId();
            } else if (arg instanceof Enum) {
                arg = ((Enum<?>) arg).name();
            }
            args[i] = arg.toString();
        }
        return args;
    }

    private boolean isSelect() {
        return !(mQueryBase instanceof Delete);
    }

    @SuppressWarnings("unchecked")
    public <T extends Model> List<T> execute() {
        Cache.ensureTable(mType);
        if (!isSelect()) {
            Cache.openDatabase().execSQL(toSql(), getArguments());
            return null;
        }
        List<T> entities = new ArrayList<T>();
        Cursor cursor = Cache.openDatabase().rawQuery(toSql(), getArguments());
        try {
            while (cursor.moveToNext()) {
                // Each row becomes a new entity. ActiveAndroid instead reuses an entity it already
                // holds in its cache for that id.
                entities.add((T) Model.fromCursor(mType, cursor));
            }
        } finally {
            cursor.close();
        }
        return entities;
    }

    public <T extends Model> T executeSingle() {
        if (!isSelect()) {
            execute();
            return null;
        }
        limit(1);
        List<T> entities = execute();
        return entities.isEmpty() ? null : entities.get(0);
    }

    public boolean exists() {
        Cache.ensureTable(mType);
        String sql = "SELECT EXISTS(SELECT 1 " + tail().trim() + ")";
        Cursor cursor = Cache.openDatabase().rawQuery(sql, getArguments());
        try {
            return cursor.moveToFirst() && cursor.getInt(0) != 0;
        } finally {
            cursor.close();
        }
    }

    /** Runs the query as given (its select part is expected to yield one number) and returns that number. */
    public int countTable() {
        Cache.ensureTable(mType);
        Cursor cursor = Cache.openDatabase().rawQuery(toSql(), getArguments());
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }
}
