// Stand-in for ActiveAndroid's query.Sqlable (library not served by any registry).
package com.activeandroid.query;

public interface Sqlable {
    String toSql();
}
