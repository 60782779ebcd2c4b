package cn.com.quarelor.ldbook.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract;
import android.widget.ImageView;

import java.io.InputStream;

/**
 * Shows the photo the phone book keeps for a phone number (in the call log).
 */
public class PhotoLoader {
    private final Context context;
    private final Handler handler;

    public PhotoLoader(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    /** Shows the contact photo of number when the phone book has one; the view is left as it is otherwise. */
    public void DisplayImage(String number, final ImageView view, int type) {
        if (number == null) {
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        Uri lookup = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        Cursor c = null;
        try {
            c = resolver.query(lookup, new String[] { ContactsContract.PhoneLookup._ID }, null, null, null);
            if (c != null && c.moveToFirst()) {
                Uri contact = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(c.getLong(0)));
                InputStream in = ContactsContract.Contacts.openContactPhotoInputStream(resolver, contact);
                if (in != null) {
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    if (bitmap != null) {
                        view.setImageBitmap(bitmap);
                    }
                }
            }
        } catch (Exception e) {
            // no access to the phone book: no photo
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }
}
