/*
 * Chooses where each chat or notice picture is read from and hands that address to the universal
 * image loader; a local copy is used while it exists, otherwise a full URL or a file-server id is
 * used. For a picture this user has just sent, displaying it also starts the upload: the stored
 * MessagePojo row is reloaded, the file is posted, and the server's "thumbnail||picture" answer is
 * saved into both the item and the row before the message goes out over the push connection. The
 * singleton's uploading set links these steps, so a row that is redrawn many times starts only one
 * upload. createThumbImage and readPictureDegree are static helpers for preparing a picture before
 * it is sent.
 */
package cn.com.quarelor.ldbook.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.text.TextUtils;
import android.widget.ImageView;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.event.RefreshConverEvent;
import cn.com.quarelor.ldbook.model.ImageMsgItem;
import cn.com.quarelor.ldbook.model.MessagePojo;
import cn.com.quarelor.ldbook.model.NoticeMsg;
import cn.com.quarelor.ldbook.model.PersonModel;
import cn.com.quarelor.ldbook.push.PushSDK;
import cn.com.quarelor.ldbook.tools.MessageTracker;
import cn.com.quarelor.ldbook.util.C;
import cn.com.quarelor.ldbook.util.FileUtil;
import cn.com.quarelor.ldbook.util.Md5;
import cn.com.quarelor.ldbook.web.Method;
import cn.com.quarelor.ldbook.web.RequestTCPMessage;
import cn.com.quarelor.ldbook.web.SendRequest;

import com.activeandroid.query.Select;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Pictures of chat and notice messages: the thumbnail made on this device before sending
 * (createThumbImage), showing a message's picture from the local file when there is one, else
 * from the file server, and uploading and sending a picture this user has just sent.
 */
public class ImageLoaderPro {
    /**
     * Upper bound for the thumbnail's longest side, and also the limit for the power-of-two
     * sampling loop.
     */
    private static final int THUMB_SIZE = 200;
    /**
     * The single instance holds the uploading set, so duplicate uploads are suppressed across
     * every list that uses it.
     */
    private static ImageLoaderPro instance;

    /** A thumbnail made on this device: its file and size in pixels. */
    public static class LocalThumb implements java.io.Serializable {
        /**
         * Keep this value fixed, or LocalThumb objects serialized earlier will no longer
         * deserialize.
         */
        private static final long serialVersionUID = -1877216305418744470L;
        public String thumbPath;
        public int w;
        public int h;
    }

    public static synchronized ImageLoaderPro getInstance() {
        if (instance == null) {
            instance = new ImageLoaderPro();
        }
        return instance;
    }

    /** The address of a picture: a local file, a full URL, or a file-server id. */
    static String uri(String localPath, String remote) {
        // A local file is used only while it still exists, so a deleted copy falls back to the
        // remote value.
        if (!TextUtils.isEmpty(localPath) && new File(localPath).exists()) {
            return "file://" + localPath;
        }
        if (TextUtils.isEmpty(remote)) {
            return null;
        }
        if (remote.startsWith("http://") || remote.startsWith("https://") || remote.startsWith("file://")) {
            return remote;
        }
        // A remote value that is an absolute path on this device becomes a file URI; if that file
        // is gone, it falls through to the server form.
        if (remote.startsWith("/") && new File(remote).exists()) {
            return "file://" + remote;
        }
        // Anything else is treated as a file-server id: for example, remote "x1" becomes
        // getFileBaseUrl(0) + "postdata/x1".
        return MyApp.getInstance().getFileBaseUrl(0) + "postdata/" + remote;
    }

    /**
     * With a null uri the view keeps whatever image it already had.
     */
    static void show(String uri, ImageView view) {
        if (uri != null) {
            ImageLoader.getInstance().displayImage(uri, view);
        }
    }

    /**
     * Shows the picture of an image or face message (type: 0 chat, 1 group, 2 meeting). A picture
     * this user has just sent (ChatActivity.savePojo leaves types 1 and 99 to this class) is first
     * uploaded, then sent as "thumbnail||picture", as the file rows do once their upload ends.
     */
    public void displayChatFavImg(ImageMsgItem item, ImageView view, String groupName, int type) {
        // The thumbnail made on this device is preferred over the full local file, and it is shown
        // before any upload so the sender sees the picture at once.
        String local = item.getLocalThumb() != null ? item.getLocalThumb().thumbPath : item.getLocalPath();
        show(uri(local, item.getMsg()), view);
        // An upload starts only for a sent message that has no server id yet and has a local file;
        // Set.add returns false for an id already present, so redrawing the row does not start a
        // second upload.
        if (item.getIsSend() && TextUtils.isEmpty(item.getMsg()) && !TextUtils.isEmpty(item.getLocalPath())
                && uploading.add(item.getId())) {
            upload(item, groupName, type);
        }
    }

    /**
     * Ids of messages whose upload is running or has finished; ids are added on the display path
     * and removed in the upload callback.
     */
    private final java.util.Set<Long> uploading = java.util.Collections.synchronizedSet(new java.util.HashSet<Long>());

    private void upload(final ImageMsgItem item, final String groupName, final int type) {
        // The stored row decides, not the item: a row that already has a file path was uploaded
        // before, and a local file that is gone cannot be sent.
        final MessagePojo msg = new Select().from(MessagePojo.class).where("Id=?", item.getId()).executeSingle();
        if (msg == null || !TextUtils.isEmpty(msg.getFilePath()) || !new File(item.getLocalPath()).exists()) {
            return;
        }
        // Uploads go to file base 1, while uri reads from file base 0.
        String url = MyApp.getInstance().getFileBaseUrl(1) + String.format(C.POST_IMG_URL, "image");
        Ion.with(MyApp.getInstance().getApplicationContext(), url)
                .setMultipartFile("attachment", new File(item.getLocalPath())).asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String data) {
                        // The pipes are escaped because | means alternation in a regex; for
                        // example, "t1||p1" splits into ["t1", "p1"], and a null answer gives an
                        // empty array, which takes the failure path.
                        String[] arr = data == null ? new String[0] : data.split("\\|\\|");
                        // Removing the id lets the next display of the row retry the upload.
                        if (e != null || arr.length < 2) {
                            uploading.remove(item.getId());
                            return;
                        }
                        // The item takes the new ids for display; the row stores the thumbnail as
                        // content, the picture as filePath and the whole answer as sendBody, and
                        // it is saved before sending so the check on filePath skips it from then
                        // on.
                        item.setMsg(arr[0]);
                        item.setBigImg(arr[1]);
                        msg.setContent(arr[0]);
                        msg.setFilePath(arr[1]);
                        msg.setSendBody(data);
                        msg.save();
                        send(item, msg, groupName, type, data);
                    }
                });
    }

    private void send(ImageMsgItem item, MessagePojo msg, String groupName, int type, String data) {
        // Item type 99 is sent as a face message, and every other type as an image.
        Method.MessageType messageType = item.getType() == 99
                ? Method.MessageType.MessageType_Face : Method.MessageType.MessageType_Image;
        Method.FontInfo fontInfo = new Method.FontInfo();
        fontInfo.szFontType = "";
        fontInfo.fontColor = 0;
        PersonModel self = MyApp.getInstance().getAccount();
        byte[] chat;
        // Type 2 is sent as a meeting message and type 1 as a group message; any other type is
        // one-to-one, and sending to this user's own id becomes an Android-to-PC device message.
        if (type == 2) {
            chat = SendRequest.MeetMessage(item.getSendTo(), groupName, self.getUserid(), self.getName(),
                    messageType, data, fontInfo, msg.getServerId());
        } else if (type == 1) {
            chat = RequestTCPMessage.GroupMessage3(item.getSendTo(), groupName, self.getUserid(), self.getName(),
                    messageType, data, fontInfo, msg.getServerId(), null);
        } else if (item.getSendTo().equals(self.getUserid())) {
            chat = SendRequest.UserDeviceMessage(self.getUserid(), Method.TerminalType.TerminalType_Android,
                    Method.TerminalType.TerminalType_PC, self.getName(), messageType, data, fontInfo, msg.getServerId());
        } else {
            chat = RequestTCPMessage.UserMessage2(item.getSendTo(), self.getUserid(), self.getName(),
                    messageType, data, fontInfo, msg.getServerId());
        }
        String content = item.getType() == 99 ? "[表情信息]"
                : "[" + MyApp.getContext().getResources().getString(R.string.image_info) + "]";
        // The conversation refresh is posted before the send check and does not depend on it.
        EventBus.getDefault().post(new RefreshConverEvent(chat, item.getSendTo(), content, type));
        // Only bodies longer than one byte are sent, and the write runs on the app's executor, off
        // the calling thread.
        if (chat != null && chat.length > 1) {
            final byte[] finalMsgBody = chat;
            MyApp.getInstance().getExcutorService().submit(new Runnable() {
                @Override
                public void run() {
                    PushSDK.getInstance().sendData(MyApp.getContext(), finalMsgBody);
                }
            });
        }
        MessageTracker.getInstance().trackMsg(msg.getServerId(), msg.getCreateTime(), 0);
    }

    /**
     * Plain chat pictures take the same path, including the upload.
     */
    public void displayChatImg(ImageMsgItem item, ImageView view, String groupName, int type) {
        displayChatFavImg(item, view, groupName, type);
    }

    public void displayNoticeImg(Context context, NoticeMsg msg, ImageView view, String groupName, int type) {
        // Notice pictures are only shown and never uploaded; the local path is tried first, then
        // the content as the remote value.
        show(uri(msg.getLocalPath(), msg.getContent()), view);
    }

    /**
     * Makes a thumbnail (longest side at most 200 px) of a picture file next to the chat's
     * pictures; null when the file is not a picture.
     */
    public static LocalThumb createThumbImage(String path) {
        // The first pass reads only the size; a file that is not a picture reports a non-positive
        // size and yields null.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        // The sample doubles while half the longest side is still at least 200: for 3000 px it
        // goes 2, 4, then 8 (3000/16 = 187 stops the loop), so the picture decodes at about 375
        // px.
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= THUMB_SIZE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        // The scale never exceeds 1, so small pictures are not enlarged; 375 px scales by 200/375
        // down to 200, and Math.max keeps a very thin side at 1 px or more.
        float scale = Math.min(1f, (float) THUMB_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        // The name comes from the MD5 of the source path, so making a thumbnail of the same file
        // again overwrites the same thumbnail.
        File file = new File(FileUtil.getBasePath2(), "thumb_" + Md5.encode(path) + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            thumb.compress(Bitmap.CompressFormat.JPEG, 85, out);
        } catch (IOException e) {
            // If the write fails the result is null; the finally block still closes the stream.
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
        LocalThumb lt = new LocalThumb();
        lt.thumbPath = file.getAbsolutePath();
        lt.w = thumb.getWidth();
        lt.h = thumb.getHeight();
        return lt;
    }

    /** How far a photo is turned, by its EXIF data: 0, 90, 180 or 270. */
    public static int readPictureDegree(String path) {
        try {
            // A missing orientation tag counts as normal, and an unreadable file gives 0.
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }
}
