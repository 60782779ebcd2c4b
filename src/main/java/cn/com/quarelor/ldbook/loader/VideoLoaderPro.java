/*
 * Shows a video message's thumbnail by treating its text as the remote value, with no local path.
 * A full URL or an existing absolute path is used as is, and a bare id is turned into a
 * file-server address by ImageLoaderPro.uri.
 */
package cn.com.quarelor.ldbook.loader;

import android.content.Context;
import android.widget.ImageView;

import cn.com.quarelor.ldbook.model.NoticeMsg;
import cn.com.quarelor.ldbook.model.VideoMsgItem;

/**
 * Shows the thumbnail of a video message (the message text is the thumbnail's file id).
 */
public class VideoLoaderPro {
    private static VideoLoaderPro instance;

    public static synchronized VideoLoaderPro getInstance() {
        if (instance == null) {
            instance = new VideoLoaderPro();
        }
        return instance;
    }

    public void displayChatVedio(VideoMsgItem item, ImageView view, String groupName, int type) {
        ImageLoaderPro.show(ImageLoaderPro.uri(null, item.getMsg()), view);
    }

    public void displayNoticeVedio(Context context, NoticeMsg msg, ImageView view, String groupName, int type) {
        ImageLoaderPro.show(ImageLoaderPro.uri(null, msg.getContent()), view);
    }
}
