package cn.com.quarelor.ldbook.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.com.quarelor.ldbook.MultiImageSelectorActivity;

import java.util.List;

/**
 * Loads the device's pictures for the picture preview off the main thread: the recent ones or
 * those of one album; the listener hears the list on the main thread.
 */
public class PhotoSelectorDomain {
    private final AlbumController albumController;
    private final Handler main = new Handler(Looper.getMainLooper());

    public PhotoSelectorDomain(Context context) {
        albumController = new AlbumController(context);
    }

    public void getReccent(final MultiImageSelectorActivity.OnLocalReccentListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                deliver(listener, albumController.getCurrent());
            }
        }).start();
    }

    public void getAlbum(final String name, final MultiImageSelectorActivity.OnLocalReccentListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                deliver(listener, albumController.getAlbum(name));
            }
        }).start();
    }

    private void deliver(final MultiImageSelectorActivity.OnLocalReccentListener listener, final List<PhotoModel> photos) {
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onPhotoLoaded(photos);
            }
        });
    }
}
