/*
 * Forwards a chat list's picture requests to the shared ImageLoaderPro and VideoLoaderPro
 * instances, so uploading, caching and the choice between a local file and the file server all
 * happen there rather than in this object.
 */
package cn.com.quarelor.ldbook.loader;

import android.content.Context;
import android.os.Handler;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.quarelor.ldbook.model.ImageMsgItem;
import cn.com.quarelor.ldbook.model.VideoMsgItem;

/**
 * Shows the pictures of a chat list's messages (images, video thumbnails, static maps).
 */
public class ImageLoader {
    private final Context context;
    private final String folder;
    private final Handler handler;
    private final BaseAdapter adapter;

    public ImageLoader(Context context, String folder, Handler handler, BaseAdapter adapter) {
        this.context = context;
        this.folder = folder;
        this.handler = handler;
        this.adapter = adapter;
    }

    /**
     * Besides showing the picture, ImageLoaderPro.displayChatFavImg starts the upload of a picture
     * this user has just sent, at most once per message id.
     */
    public void uploadImage(ImageMsgItem item, ImageView view, String groupName, int type) {
        ImageLoaderPro.getInstance().displayChatFavImg(item, view, groupName, type);
    }

    /**
     * Video rows always pass type 0.
     */
    public void uploadVideo(VideoMsgItem item, ImageView view, String groupName) {
        VideoLoaderPro.getInstance().displayChatVedio(item, view, groupName, 0);
    }

    /**
     * A null url leaves the view as it is, because show skips null.
     */
    public void DisplayMapImage(String url, ImageView view) {
        ImageLoaderPro.show(url, view);
    }
}
