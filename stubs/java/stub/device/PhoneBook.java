/*
 * Stand-in for the phone's own call log and contacts providers (authorities call_log and com.android.contacts),
 * which a Robolectric device lacks: one SQLite table per path (calls, contacts, raw_contacts, data; data/phones
 * is the phone rows of data). A raw contact gets its contact, and a structured name written for it names that
 * contact, as the phone's aggregation does. Registered by the host with Robolectric.setupContentProvider.
 */
package stub.device;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.HashSet;
import java.util.Set;

public class PhoneBook extends ContentProvider {
    private static final String NAME = "vnd.android.cursor.item/name";
    private static final String PHONE = "vnd.android.cursor.item/phone_v2";

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("create table calls (_id integer primary key, date text, name text, number text, type text)");
        db.execSQL("create table contacts (_id integer primary key, display_name text, sort_key text)");
        db.execSQL("create table raw_contacts (_id integer primary key, contact_id integer)");
        db.execSQL("create table data (_id integer primary key, raw_contact_id integer, mimetype text, data1 text, data2 text)");
        return true;
    }

    private static String table(Uri uri) {
        String t = uri.getPathSegments().get(0);
        return "phones".equals(uri.getLastPathSegment()) ? "data" : t;
    }

    private static String where(Uri uri, String selection) {
        if (!"phones".equals(uri.getLastPathSegment())) {
            return selection;
        }
        String phones = "mimetype='" + PHONE + "'";
        return selection == null ? phones : phones + " and (" + selection + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        // the phone's LOCALIZED collation is a plain one here
        String order = sort == null ? null : sort.replace(" COLLATE LOCALIZED", "");
        return db.query(table(uri), projection, where(uri, selection), args, null, null, order);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        ContentValues v = new ContentValues(values);
        if ("raw_contacts".equals(table)) {
            v.put("contact_id", db.insert("contacts", "display_name", new ContentValues()));
        }
        columns(table, v);
        long id = db.insert(table, null, v);
        if ("data".equals(table) && NAME.equals(v.getAsString("mimetype"))) {
            ContentValues name = new ContentValues();
            name.put("display_name", v.getAsString("data1"));
            name.put("sort_key", v.getAsString("data1"));
            db.update("contacts", name, "_id = (select contact_id from raw_contacts where _id = ?)",
                    new String[] {v.getAsString("raw_contact_id")});
        }
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    /** Adds the columns the values name that the table lacks (the phone's tables have many more). */
    private void columns(String table, ContentValues v) {
        Set<String> have = new HashSet<>();
        try (Cursor c = db.rawQuery("pragma table_info(" + table + ")", null)) {
            while (c.moveToNext()) {
                have.add(c.getString(1));
            }
        }
        for (String key : v.keySet()) {
            if (key.matches("\\w+") && !have.contains(key)) {
                db.execSQL("alter table " + table + " add column " + key + " text");
            }
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete(table(uri), where(uri, selection), args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update(table(uri), values, where(uri, selection), args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
