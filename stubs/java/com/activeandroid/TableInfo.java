// Stand-in for ActiveAndroid's TableInfo (library not served by any registry): the table name and the
// @Column fields of a Model class, read by reflection.
package com.activeandroid;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class TableInfo {
    public static final String ID_NAME = "Id";

    private static final Map<Class<?>, TableInfo> INFOS = new HashMap<Class<?>, TableInfo>();

    private final Class<? extends Model> mType;
    private final String mTableName;
    private final Map<String, Field> mColumns = new LinkedHashMap<String, Field>();

    private TableInfo(Class<? extends Model> type) {
        mType = type;
        Table table = type.getAnnotation(Table.class);
        mTableName = table != null ? table.name() : type.getSimpleName();
        // Columns of the super classes first, then the class's own, as declared.
        List<Class<?>> chain = new ArrayList<Class<?>>();
        for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) {
            chain.add(0, c);
        }
        for (Class<?> c : chain) {
            for (Field field : c.getDeclaredFields()) {
                Column column = field.getAnnotation(Column.class);
                if (column == null || Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                String name = column.name().length() > 0 ? column.name() : field.getName();
                if (!mColumns.containsKey(name)) {
                    field.setAccessible(true);
                    mColumns.put(name, field);
                }
            }
        }
    }

    public static TableInfo get(Class<? extends Model> type) {
        synchronized (INFOS) {
            TableInfo info = INFOS.get(type);
            if (info == null) {
                info = new TableInfo(type);
                INFOS.put(type, info);
            }
            return info;
        }
    }

    public Class<? extends Model> getType() {
        return mType;
    }

    public String getTableName() {
        return mTableName;
    }

    /** Column name to field, in declaration order. */
    public Map<String, Field> getColumns() {
        return mColumns;
    }

    static String sqlType(Class<?> type) {
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class || type == byte.class || type == Byte.class
                || type == boolean.class || type == Boolean.class || Model.class.isAssignableFrom(type)) {
            return "INTEGER";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        if (type == byte[].class) {
            return "BLOB";
        }
        // Dates and other unlisted types get TEXT here; ActiveAndroid uses the column type of the
        // type's serializer instead.
        return "TEXT";
    }
}
