/*
 * Shows a contact's photo in an ImageView without blocking the UI thread. DisplayImage tags the
 * view and serves a cached bitmap at once; otherwise it shows the placeholder and queues load on
 * the pool. load reads and decodes the photo stream from the contacts provider. The worker caches
 * the bitmap and posts the set through the handler, so that handler must run on the UI thread.
 */
package cn.com.quarelor.oa.loader;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract;
import android.widget.ImageView;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows the photo of a phone contact (by contact id) in a list row: read on a background
 * thread, kept in memory, set on the UI thread if the row still shows that contact.
 */
public class PhotoLoader {

    private final Context context;
    private final Handler handler;
    /**
     * Entries are never removed, and every access locks the map itself because workers put while
     * the UI thread gets.
     */
    private final Map<String, Bitmap> cache = new HashMap<String, Bitmap>();
    private final ExecutorService executor = Executors.newFixedThreadPool(2);

    public PhotoLoader(Context context, Handler handler) {
        // The application context outlives any activity that is passed in, so the loader holds no
        // screen.
        this.context = context.getApplicationContext();
        this.handler = handler;
    }

    /**
     * defaultRes (when not 0) is shown until the photo is there, and stays when the contact has
     * none.
     */
    public void DisplayImage(final String contactId, final ImageView imageView, int defaultRes) {
        // Set before any early return, so the later tag check sees this view's newest id: a
        // recycled row moved from "5" to "9" ignores the late "5" photo.
        imageView.setTag(contactId);
        Bitmap cached;
        synchronized (cache) {
            cached = cache.get(contactId);
        }
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        if (defaultRes != 0) {
            imageView.setImageResource(defaultRes);
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(contactId);
                // A contact with no photo, or a failed read, is not cached, so every later call
                // for that id queries the provider again.
                if (bitmap == null) {
                    return;
                }
                synchronized (cache) {
                    cache.put(contactId, bitmap);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (contactId.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private Bitmap load(String contactId) {
        try {
            // A non-numeric id throws NumberFormatException, and the catch below turns it into
            // null.
            Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactId));
            InputStream in = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), uri);
            if (in == null) {
                return null;
            }
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                // Runs whether or not decoding succeeds, so the provider stream is always
                // released.
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
