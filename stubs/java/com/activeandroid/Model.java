// Stand-in for ActiveAndroid's Model (library not served by any registry): a row of the model's table,
// stored for real through android.database.sqlite.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Map;

public abstract class Model {
    /** The row id; null until the entity is saved. This fork lets the app read and set it directly. */
    public Long mId = null;

    public Model() {
    }

    public final Long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public final void delete() {
        TableInfo info = TableInfo.get(getClass());
        Cache.ensureTable(getClass());
        // Only the row is removed. ActiveAndroid also drops the entity from its cache and notifies
        // content observers of the change.
        Cache.openDatabase().delete(info.getTableName(), TableInfo.ID_NAME + "=?",
                new String[] { String.valueOf(mId) });
    }

    public final Long save() {
        TableInfo info = TableInfo.get(getClass());
        Cache.ensureTable(getClass());
        SQLiteDatabase db = Cache.openDatabase();
        ContentValues values = new ContentValues();
        try {
            for (Map.Entry<String, Field> entry : info.getColumns().entrySet()) {
                put(values, entry.getKey(), entry.getValue().get(this));
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        if (mId == null) {
            // Insert or update sends no change notification here, unlike ActiveAndroid's save.
            mId = db.insert(info.getTableName(), null, values);
        } else {
            db.update(info.getTableName(), values, TableInfo.ID_NAME + "=?", new String[] { String.valueOf(mId) });
        }
        return mId;
    }

    private static void put(ContentValues values, String name, Object value) {
        if (value == null) {
            values.putNull(name);
        } else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            values.put(name, ((Number) value).intValue());
        } else if (value instanceof Long) {
            values.put(name, (Long) value);
        } else if (value instanceof Float || value instanceof Double) {
            values.put(name, ((Number) value).doubleValue());
        } else if (value instanceof Boolean) {
            values.put(name, ((Boolean) value) ? 1 : 0);
        } else if (value instanceof byte[]) {
            values.put(name, (byte[]) value);
        } else if (value instanceof Model) {
            values.put(name, ((Model) value).getId());
        } else if (value instanceof Enum) {
            values.put(name, ((Enum<?>) value).name());
        } else {
            // A type with no branch, such as java.util.Date, is written as its toString text,
            // where ActiveAndroid's default date serializer stores a number. loadFromCursor has no
            // branch for it either, so such a field stays unset when read back.
            values.put(name, value.toString());
        }
    }

    /** Makes an entity of the given class from the cursor's current row (columns it lacks stay unset). */
    public static <T extends Model> T fromCursor(Class<T> type, Cursor cursor) {
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            T entity = constructor.newInstance();
            ((Model) entity).loadFromCursor(cursor);
            return entity;
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException("Cannot make " + type.getName() + " from a row", e);
        }
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private void loadFromCursor(Cursor cursor) throws IllegalAccessException {
        int idIndex = cursor.getColumnIndex(TableInfo.ID_NAME);
        if (idIndex >= 0 && !cursor.isNull(idIndex)) {
            mId = cursor.getLong(idIndex);
        }
        for (Map.Entry<String, Field> entry : TableInfo.get(getClass()).getColumns().entrySet()) {
            int index = cursor.getColumnIndex(entry.getKey());
            if (index < 0) {
                continue;
            }
            Field field = entry.getValue();
            Class<?> type = field.getType();
            boolean isNull = cursor.isNull(index);
            if (isNull) {
                if (!type.isPrimitive()) {
                    field.set(this, null);
                }
            } else if (type == int.class || type == Integer.class) {
                field.set(this, cursor.getInt(index));
            } else if (type == long.class || type == Long.class) {
                field.set(this, cursor.getLong(index));
            } else if (type == short.class || type == Short.class) {
                field.set(this, cursor.getShort(index));
            } else if (type == byte.class || type == Byte.class) {
                field.set(this, (byte) cursor.getInt(index));
            } else if (type == float.class || type == Float.class) {
                field.set(this, cursor.getFloat(index));
            } else if (type == double.class || type == Double.class) {
                field.set(this, cursor.getDouble(index));
            } else if (type == boolean.class || type == Boolean.class) {
                field.set(this, cursor.getInt(index) != 0);
            } else if (type == byte[].class) {
                field.set(this, cursor.getBlob(index));
            } else if (type == String.class) {
                field.set(this, cursor.getString(index));
            } else if (type.isEnum()) {
                field.set(this, Enum.valueOf((Class<Enum>) type, cursor.getString(index)));
            } else if (Model.class.isAssignableFrom(type)) {
                // The related entity is fetched with a new query each time, where ActiveAndroid
                // first looks in its entity cache.
                field.set(this, new com.activeandroid.query.Select().from((Class<? extends Model>) type)
                        .where(TableInfo.ID_NAME + "=?", cursor.getLong(index)).executeSingle());
            }
        }
    }
}
