/*
 * Renders the message list of a one-to-one chat and handles the taps, long presses and file
 * transfers that start from its rows. newView inflates one layout per view type and caches its
 * views in a MsgHolder. bindView fills the row and calls showChatItem, which places the bubble and
 * avatar on the sender's side. Rows keep their adapter position in the frame tag and the failed
 * item in the resend icon's tag, and onClick and toForword read these tags back. The constructor
 * makes this adapter the listener of the shared download and upload managers. Their callbacks
 * update the bound FileMsgItem, open finished files and send tip or file messages through PushSDK.
 * Work done on background threads returns through mHandler or runOnUiThread before
 * notifyDataSetChanged runs.
 */
package cn.com.quarelor.ldbook.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.ChatEmojiMangeActivity;
import cn.com.quarelor.ldbook.ForwardActivity;
import cn.com.quarelor.ldbook.GifViewActivity;
import cn.com.quarelor.ldbook.ImageViewPagerActivity;
import cn.com.quarelor.ldbook.MergedDetailsActivity;
import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.WebViewActivity;
import cn.com.quarelor.ldbook.event.RefreshConverEvent;
import cn.com.quarelor.ldbook.event.StartMoreActionActivityEvent;
import cn.com.quarelor.ldbook.loader.FileDownloadListener;
import cn.com.quarelor.ldbook.loader.FileDownloadManager;
import cn.com.quarelor.ldbook.loader.FileUploadListener;
import cn.com.quarelor.ldbook.loader.FileUploadManager;
import cn.com.quarelor.ldbook.loader.IMCache;
import cn.com.quarelor.ldbook.loader.ImageLoaderPro;
import cn.com.quarelor.ldbook.loader.MapLoaderPro;
import cn.com.quarelor.ldbook.loader.VideoLoaderPro;
import cn.com.quarelor.ldbook.model.ContactModel;
import cn.com.quarelor.ldbook.model.ConversationPojo;
import cn.com.quarelor.ldbook.model.DepartPojo;
import cn.com.quarelor.ldbook.model.EmojiFavPojo;
import cn.com.quarelor.ldbook.model.EmpRow;
import cn.com.quarelor.ldbook.model.FileMsgItem;
import cn.com.quarelor.ldbook.model.ImageMsgItem;
import cn.com.quarelor.ldbook.model.ItemRow;
import cn.com.quarelor.ldbook.model.MapMsgItem;
import cn.com.quarelor.ldbook.model.MergeMsgItem;
import cn.com.quarelor.ldbook.model.MessagePojo;
import cn.com.quarelor.ldbook.model.PersonModel;
import cn.com.quarelor.ldbook.model.PersonPojo;
import cn.com.quarelor.ldbook.model.RecordMsgItem;
import cn.com.quarelor.ldbook.model.SimpleMsgItem;
import cn.com.quarelor.ldbook.model.VideoMsgItem;
import cn.com.quarelor.ldbook.pedometer.tools.NameKeyStorage;
import cn.com.quarelor.ldbook.push.PushSDK;
import cn.com.quarelor.ldbook.service.MediaPlayService;
import cn.com.quarelor.ldbook.tools.EmojiEvent;
import cn.com.quarelor.ldbook.tools.ExpandAsyncTask;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.tools.MessageTracker;
import cn.com.quarelor.ldbook.tools.Utils;
import cn.com.quarelor.ldbook.util.AvatarUtil;
import cn.com.quarelor.ldbook.util.BitmapUtils;
import cn.com.quarelor.ldbook.util.DateUtil;
import cn.com.quarelor.ldbook.util.DisplayUtil;
import cn.com.quarelor.ldbook.util.FileUtil;
import cn.com.quarelor.ldbook.util.Smilies;
import cn.com.quarelor.ldbook.util.TimeBasedUUIDGenerator;
import cn.com.quarelor.ldbook.util.ToastUtil;
import cn.com.quarelor.ldbook.util.UtilsHelper;
import cn.com.quarelor.ldbook.web.Method;
import cn.com.quarelor.ldbook.web.RequestTCPMessage;
import cn.com.quarelor.ldbook.web.SendRequest;
import cn.com.quarelor.ldbook.widget.LineProgress;
import cn.com.quarelor.ldbook.widget.TextViewEx;
import cn.com.quarelor.ldbook.widget.TwDialogBuilder;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.oa.tools.Md5;
import cn.com.quarelor.oa.write.activity.TrueActivity;
import cn.com.quarelor.word.model.FileObject;

import com.activeandroid.query.Select;
import com.facebook.drawee.view.SimpleDraweeView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fixes the chat as a non-channel chat of type 0. It also implements the download and upload
 * listener callbacks, so the one adapter both draws transfer progress and reacts when a transfer
 * finishes or fails.
 */
public class ChatAdapter extends BaseChatAdapter implements FileDownloadListener, FileUploadListener {

    Handler myHandler;

    /**
     * Read in sendDownloadSuccessMsg. One boolean key there decides whether the download-success
     * tip is saved and sent at all.
     */
    NameKeyStorage nks = new NameKeyStorage();
    /**
     * File URIs whose availability check in beginDownload got a non-200 response. Only containsKey
     * is ever tested, so the stored value does not matter. bindView shows a row whose URI is in
     * this map as expired instead of starting a download.
     */
    private Map<String, Boolean> hashMap;
    /**
     * Rebuilt from source on every tap on a non-GIF image and handed to the image pager as the
     * "bigurl" list. It is cleared first, so entries from an earlier tap do not pile up.
     */
    private List<String> imageList = new ArrayList<String>();
    /**
     * The peer's nickname, read once in the constructor. showChatItem draws it as a text avatar
     * when the peer has no icon. Local variables called name in bindView and toForword shadow this
     * field.
     */
    public String name = "";

    /**
     * personId identifies the peer of this chat. The base class keeps it together with the message
     * list and the context.
     */
    public ChatAdapter(Context context, List<MessagePojo> source, String personId, Handler mHandler) {
        super(context, source, personId);
        this.myHandler = mHandler;
        isChannel = false;
        mChatType = 0;
        hashMap = new HashMap<String, Boolean>();
        // Registers this adapter for download callbacks. onDestory removes it again, so a closed
        // chat stops receiving them.
        FileDownloadManager.getInstance().setListener(this);
        // Registers this adapter for upload callbacks. bindView registers it again before each
        // upload it starts.
        FileUploadManager.getInstance().setListener(this);
        // Resolved once. A nickname change during the chat does not reach the text avatar until a
        // new adapter is built.
        name = IMCache.getInstance().getNickName(personId);
    }

    /**
     * One holder type serves every layout. Each newView branch fills only the fields its layout
     * has, and the rest stay null. Time and tip rows, for example, set only titleView, which is
     * why bindView checks frame for null and showChatItem checks msgView for null.
     */
    private static class MsgHolder {
        TextView titleView;
        TextView contentView;
        TextView whereView;
        TextView authorView;
        ImageView leftHead;
        ImageView rightHead;
        LinearLayout mainView;
        TextViewEx msgView;
        SimpleDraweeView imgView;
        SimpleDraweeView img2View;
        ViewGroup.LayoutParams imgParams;
        View frame;
        View play;
        ImageView voiceFriend;
        ImageView voiceUser;
        TextView downloadView;
        LineProgress progressView;
        ImageView fileIconView;
        TextView fileNameView;
        TextView fileSizeView;
        ImageView iv_resend;
        TextView mergemsgtitle;
        TextView mergemsgbottom;
    }

    /**
     * Appends the row and its stored message to the two parallel lists without redrawing. The
     * caller has to call notifyDataSetChanged for the new row to appear.
     */
    @Override
    public void addItem(ItemRow row, MessagePojo msg) {
        dataList.add(row);
        source.add(msg);
    }

    @Override
    public void addItem(ItemRow row, String sendBody, MessagePojo msg) {
        dataList.add(row);
        source.add(msg);
    }

    /**
     * Searches from the end for the row with the same id. When a matching row has a row before it
     * that is not a SimpleMsgItem, that preceding row is removed as well. The item itself is then
     * removed, its stored message is dropped through deleteSource, and the list is redrawn.
     * Example: for rows [header, A], removing A also removes header. For rows [B, A], only A goes,
     * because B is a SimpleMsgItem.
     */
    @Override
    public void removeItem(ItemRow item) {
        long id;
        for (int i = dataList.size() - 1; i >= 0; i--) {
            // The id is read inside the loop, but it is the same value on every pass.
            id = item.getId();
            if (id == dataList.get(i).getId()) {
                if (i > 0) {
                    ItemRow timeItem = dataList.get(i - 1);
                    if (!(timeItem instanceof SimpleMsgItem) && dataList.size() >= i) {
                        dataList.remove(timeItem);
                    }
                }
                break;
            }
        }
        // The item is removed by object equality after the loop. It is removed even if no row with
        // its id was found during the scan.
        dataList.remove(item);
        deleteSource(item.getId());
        notifyDataSetChanged();
    }

    /**
     * Lays out the parts of a row that depend on who sent the message. Own messages go on the
     * right with the right avatar, and the peer's go on the left. The method also picks the bubble
     * background, sets the resend icon for own unsent messages and sets the text colour. It reads
     * only the item's send flags and recipient, so bindView calls it after loading the
     * type-specific content.
     */
    private void showChatItem(boolean isMe, MsgHolder holder, final SimpleMsgItem item, int type) {
        if (isMe) {
            holder.leftHead.setVisibility(View.INVISIBLE);
            holder.rightHead.setVisibility(View.VISIBLE);
            // A message addressed to the account's own user id belongs to the chat between this
            // user's own devices. Such rows get fixed device pictures instead of person avatars.
            if (item.getSendTo().equals(MyApp.getInstance().getAccount().getUserid())) {
                AvatarUtil.displayLoaclAvatar(R.drawable.my_phone1, holder.rightHead);
            } else {
                // The avatar falls back in three steps: the account icon URL if it has one;
                // otherwise, when the IMG_WORDS setting (default 0) equals 1, a bitmap drawn from
                // the account name; otherwise a stock icon.
                if (TextUtils.isEmpty(MyApp.getInstance().getAccount().getIcon())) {
                    if (Constant.getValue("IMG_WORDS", 0) == 1) {
                        holder.rightHead.setImageBitmap(BitmapUtils.textAsBitmap(mContext, R.color.title_bg, MyApp.getInstance().getAccount().getName(), 250));
                    } else {
                        AvatarUtil.displayLoaclAvatar(R.drawable.people_icon1, holder.rightHead);
                    }
                } else
                    AvatarUtil.displayAvatar(MyApp.getInstance().getAccount().getIcon(), holder.rightHead);
            }
            holder.mainView.setGravity(Gravity.RIGHT);
            // Image-like rows (image, map, video, face and shared article) use the img_* bubble
            // backgrounds. Every other type uses the comm_* backgrounds.
            if (type == VIEW_IMAGE || type == VIEW_MAP || type == VIEW_VIDEO || type == VIEW_FACE || type == VIEW_SIGN_ARTICLE) {
                holder.frame.setBackgroundResource(R.drawable.img_right_over);
            } else {
                holder.frame.setBackgroundResource(R.drawable.comm_right_over);
            }

            // The play overlay's left margin is changed in place on the existing layout params.
            // Own rows get 23dp and peer rows 28dp, so the overlay sits in the bubble's visible
            // area on either side.
            if (type == VIEW_VIDEO) {
                RelativeLayout.LayoutParams llp = (RelativeLayout.LayoutParams) holder.play
                        .getLayoutParams();
                llp.leftMargin = DisplayUtil.convertDIP2PX(23);
            }


            // A failed own message shows the resend icon and puts the item in its tag. onClick
            // reads that tag back when the icon is tapped.
            if (item.isSuccess()) {
                holder.iv_resend.setVisibility(View.GONE);
            } else {
                holder.iv_resend.setVisibility(View.VISIBLE);
                holder.iv_resend.setTag(item);
            }
            // Text rows show white text inside own bubbles and the person_name colour inside peer
            // bubbles. Other layouts have no msgView, so the null check skips them.
            if (holder.msgView != null) {
                holder.msgView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            }

        } else {
            holder.mainView.setGravity(Gravity.LEFT);
            if (type == VIEW_IMAGE || type == VIEW_MAP || type == VIEW_VIDEO || type == VIEW_FACE || type == VIEW_SIGN_ARTICLE) {
                holder.frame.setBackgroundResource(R.drawable.img_left_over);
            } else {
                holder.frame.setBackgroundResource(R.drawable.comm_left_over);
            }

            if (type == VIEW_VIDEO) {
                RelativeLayout.LayoutParams llp = (RelativeLayout.LayoutParams) holder.play
                        .getLayoutParams();
                llp.leftMargin = DisplayUtil.convertDIP2PX(28);
            }
            // Peer messages never offer a resend, even when a recycled view still showed the icon
            // for an own message.
            holder.iv_resend.setVisibility(View.GONE);
            holder.leftHead.setVisibility(View.VISIBLE);
            holder.rightHead.setVisibility(View.INVISIBLE);
            // The mirror of the own-device case above, this time with the PC picture on the left.
            if (item.getSendTo().equals(MyApp.getInstance().getAccount().getUserid())) {
                AvatarUtil.displayLoaclAvatar(R.drawable.my_pc1, holder.leftHead);
            } else {
                // The same three-step fallback as the own side, using the peer's icon and the
                // nickname cached in name.
                if (TextUtils.isEmpty(getOtherIcon())) {
                    if (Constant.getValue("IMG_WORDS", 0) == 1) {
                        holder.leftHead.setImageBitmap(BitmapUtils.textAsBitmap(mContext, R.color.title_bg, name, 250));
                    } else {
                        AvatarUtil.displayLoaclAvatar(R.drawable.people_icon1, holder.leftHead);
                    }
                } else
                    AvatarUtil.displayAvatar(getOtherIcon(), holder.leftHead);
            }
            if (holder.msgView != null) {
                holder.msgView.setTextColor(ContextCompat.getColor(getContext(), R.color.person_name));
            }
        }


    }

    @Override
    protected void bindView(View v, Context context, int pos) {
        MsgHolder holder = (MsgHolder) v.getTag();
        // frame's tag is cleared first, so every row is rebound on each call. Time rows have no
        // frame.
        if (holder.frame != null) {
            holder.frame.setTag(null);
        }
        int type = getItemViewType(pos);
        if (type == VIEW_HEADER) {
            ItemRow time = getItem(pos);
            if (time != null) {
                // Header rows show the row's time, formatted for chat by DateUtil. A null row
                // leaves the title as it was.
                holder.titleView.setText(DateUtil.getTimeschatString(time.getTime()));
            }
        } else if (type == VIEW_TIP) {
            SimpleMsgItem tip = (SimpleMsgItem) getItem(pos);

            // Tip rows show only their message text. They have no avatar or bubble, so
            // showChatItem is not called.
            holder.titleView.setText(tip.getMsg());
        } else if (type == VIEW_IMAGE) {
            // Types 3, 11, 4, 13 and 5 store the bound position in the frame tag. As the tag is
            // cleared above, a changed item at an unchanged position (a resent message that now
            // counts as sent) is shown at once.
            if (holder.frame.getTag() == null || (holder.frame.getTag() != null && (Integer) holder.frame.getTag() != pos)) {
                ImageMsgItem img = (ImageMsgItem) getItem(pos);
                holder.frame.setTag(pos);
                holder.imgView.setImageDrawable(null);
                // GIF images are forced to a 140dp square; other images get the layout's own
                // params back, as a recycled row may still hold the square.
                if (img.getBigImg() != null && img.getBigImg().contains("gif")) {
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Utils.convertDIP2PX(MyApp.getContext(), 140),
                            Utils.convertDIP2PX(MyApp.getContext(), 140));
                    holder.imgView.setLayoutParams(params);
                } else {
                    holder.imgView.setLayoutParams(holder.imgParams);
                }

                // Loaded with an empty key and 0 as the last two arguments. The face branch below
                // passes the same values.
                ImageLoaderPro.getInstance().displayChatFavImg(img, holder.imgView, "", 0);
                // Called after the image loads because showChatItem picks the img_* background for
                // this type.
                showChatItem(img.getIsSend(), holder, img, type);
            }


        } else if (type == VIEW_FACE) {
            // Face rows bind exactly like image rows, but they come from their own layout,
            // img_msg_face_row.
            if (holder.frame.getTag() == null || (holder.frame.getTag() != null && (Integer) holder.frame.getTag() != pos)) {
                ImageMsgItem img = (ImageMsgItem) getItem(pos);
                holder.frame.setTag(pos);
                holder.imgView.setImageDrawable(null);

                if (img.getBigImg() != null && img.getBigImg().contains("gif")) {
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Utils.convertDIP2PX(MyApp.getContext(), 140),
                            Utils.convertDIP2PX(MyApp.getContext(), 140));
                    holder.imgView.setLayoutParams(params);
                } else {
                    holder.imgView.setLayoutParams(holder.imgParams);
                }

                ImageLoaderPro.getInstance().displayChatFavImg(img, holder.imgView, "", 0);
                showChatItem(img.getIsSend(), holder, img, type);
            }

        } else if (type == VIEW_MAP) {
            if (holder.frame.getTag() == null || (holder.frame.getTag() != null && (Integer) holder.frame.getTag() != pos)) {
                MapMsgItem item = (MapMsgItem) getItem(pos);
                holder.frame.setTag(pos);
                holder.imgView.setImageDrawable(null);
                // The message text is inserted into the markers parameter of the static-map
                // request, so it must hold a marker location in the form that service accepts. The
                // image is then loaded by MapLoaderPro.
                MapLoaderPro.getInstance().displayChatMap(String.format("http://restapi.amap.com/v3/staticmap?markers=mid,,:%s&key=YOUR_AMAP_KEY&zoom=17&size=450*270", item.getMsg()), holder.imgView);
                showChatItem(item.getIsSend(), holder, item, type);
            }

        } else if (type == VIEW_SIGN_ARTICLE) {
            if (holder.frame.getTag() == null || (holder.frame.getTag() != null && (Integer) holder.frame.getTag() != pos)) {
                SimpleMsgItem item = (SimpleMsgItem) getItem(pos);
                holder.frame.setTag(pos);
                holder.imgView.setImageDrawable(null);
                // Resend visibility is set here and again inside showChatItem at the end of this
                // branch. The two checks give the same result.
                if (item.getIsSend()) {
                    if (item.isSuccess()) {
                        holder.iv_resend.setVisibility(View.GONE);
                    } else {
                        holder.iv_resend.setVisibility(View.VISIBLE);
                        holder.iv_resend.setTag(item);
                    }
                } else {
                    holder.iv_resend.setVisibility(View.GONE);
                }


                try {
                    // The article body is a JSON object. The keys title, detail, name and type are
                    // each optional, and a missing or null key leaves its view untouched.
                    JSONObject jo = new JSONObject(item.getMsg());
                    if (!jo.isNull("title")) {
                        String title = jo.getString("title");
                        holder.titleView.setText(title);
                    }
                    if (!jo.isNull("detail")) {
                        String detail = jo.getString("detail");
                        holder.contentView.setText(detail);
                    }
                    if (!jo.isNull("name")) {
                        String name = jo.getString("name");
                        holder.authorView.setText(name);
                    }
                    if (!jo.isNull("type")) {
                        String type1 = jo.getString("type");
                        // The type text is shown after a fixed prefix in the source line.
                        holder.whereView.setText("来自示例平台" + type1);

                        if (type1.equals("论坛")) {
                            Uri uri1 = Uri.parse("res:///" + R.drawable.fixed_forum_a);
                            Uri uri2 = Uri.parse("res:///" + R.drawable.fixed_forum_b);
                            holder.imgView.setImageURI(uri1);
                            holder.img2View.setImageURI(uri2);
                        } else if (type1.equals("活动")) {
                            Uri uri1 = Uri.parse("res:///" + R.drawable.fixed_news_a);
                            Uri uri2 = Uri.parse("res:///" + R.drawable.fixed_news_b);
                            holder.imgView.setImageURI(uri1);
                            holder.img2View.setImageURI(uri2);
                        } else {
                            Uri uri1 = Uri.parse("res:///" + R.drawable.fixed_default_a);
                            Uri uri2 = Uri.parse("res:///" + R.drawable.fixed_default_b);
                            holder.imgView.setImageURI(uri1);
                            holder.img2View.setImageURI(uri2);

                        }
                    }
                    if (!jo.isNull("url")) {
                        jo.getString("url");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                showChatItem(item.getIsSend(), holder, item, type);
            }

        } else if (type == VIEW_VIDEO) {
            if (holder.frame.getTag() == null || (holder.frame.getTag() != null && (Integer) holder.frame.getTag() != pos)) {

                VideoMsgItem item = (VideoMsgItem) getItem(pos);
                holder.frame.setTag(pos);
                holder.imgView.setImageDrawable(null);
                VideoLoaderPro.getInstance().displayChatVedio(item, holder.imgView, "", 0);
                showChatItem(item.getIsSend(), holder, item, type);
            }

        } else if (type == VIEW_FILE) {
            // File rows have no tag guard, so progress, colours and upload state are refreshed on
            // every bind.
            FileMsgItem item = (FileMsgItem) getItem(pos);
            holder.frame.setTag(pos);
            showChatItem(item.getIsSend(), holder, item, type);
            // The icon is chosen from the file name, while the visible title comes from the
            // message text.
            holder.fileIconView.setImageResource(FileUtil.getFileDrawable(item.getFileName()));
            holder.fileNameView.setText(item.getMsg());
            holder.fileSizeView.setText(FileUtil.getFileLengthString(item.getFileSize()));
            // The progress bar's total is set before any upload or download attaches to it.
            holder.progressView.setTotalSize(item.getFileSize());
            holder.frame.setOnClickListener(this);
            // A fileUri starting with "||" marks an own file that has not been uploaded yet.
            // onClick strips the marker to get the local path.
            if (item.getIsSend() && item.getFileUri().startsWith("||")) {

                // uploadFlag set means the upload should run, so the upload is started with this
                // row's progress bar. Not set means the send failed earlier: the resend icon
                // carries the item, and the progress bar is hidden.
                if (item.isUploadFlag()) {
                    holder.iv_resend.setVisibility(View.GONE);
                    // Another chat screen (the multi-select one) may have taken the single upload
                    // listener meanwhile; this chat's upload reports back here.
                    FileUploadManager.getInstance().setListener(this);
                    FileUploadManager.getInstance().uploadFile(item, holder.progressView);
                } else {
                    holder.iv_resend.setVisibility(View.VISIBLE);
                    holder.iv_resend.setTag(item);
                    holder.progressView.setVisibility(View.INVISIBLE);
                }

                // Pending uploads have no download label. White name and size text fit the
                // own-side bubble.
                holder.downloadView.setVisibility(View.GONE);
                holder.fileNameView.setTextColor(getContext().getResources().getColor(R.color.white));
                holder.fileSizeView.setTextColor(getContext().getResources().getColor(R.color.white));
            } else {
                holder.downloadView.setVisibility(View.VISIBLE);
                // A URI that failed the check in beginDownload stays marked as expired for as long
                // as this adapter exists. The label turns grey and the progress bar is hidden.
                if (hashMap.containsKey(item.getFileUri())) {
                    holder.downloadView.setText(R.string.expired);
                    holder.progressView.setVisibility(View.INVISIBLE);
                    holder.downloadView.setTextColor(ContextCompat.getColor(getContext(), R.color.gray));
                } else {
                    if (item.getIsSend()) {
                        holder.downloadView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                        holder.fileNameView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                        holder.fileSizeView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                        // Own files that have already been uploaded show a "sent" label. The
                        // progress bar and display hook-up appear only while isDownloading is
                        // true.
                        if (!item.isDownloading()) {
                            holder.progressView.setVisibility(View.INVISIBLE);
                        } else {
                            holder.progressView.setVisibility(View.VISIBLE);
                            FileDownloadManager.getInstance().display(holder.progressView, holder.downloadView, item, "0");
                        }

                        holder.downloadView.setText(R.string.sended);
                    } else {
                        // Received files always show the progress bar. The bar and label are
                        // handed to FileDownloadManager.display under tag "0", so the manager can
                        // update them while a download runs.
                        holder.fileSizeView.setTextColor(ContextCompat.getColor(getContext(), R.color.gray));
                        holder.downloadView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_file_button));
                        holder.fileNameView.setTextColor(ContextCompat.getColor(getContext(), R.color.person_name));
                        holder.progressView.setVisibility(View.VISIBLE);
                        FileDownloadManager.getInstance().display(holder.progressView, holder.downloadView, item, "0");
                    }


                }
            }
        } else if (type == VIEW_MERGE) {
            MergeMsgItem item = (MergeMsgItem) getItem(pos);
            holder.frame.setTag(pos);
            showChatItem(item.getIsSend(), holder, item, type);
            // The merged body is split on "||". Element 0 is the title, and element 2 is a
            // ";"-separated list whose length gives the count in the footer. Example:
            // "Notes||x||a;b;c" shows the title "Notes" and a footer built from look + 3 +
            // forward_msg. A body with fewer than three fields leaves both texts as they were.
            String[] arr = item.getMsg().split("\\|\\|");
            if (arr != null && arr.length > 2) {
                holder.mergemsgtitle.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                holder.mergemsgbottom.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                String brr[] = arr[2].split(";");
                String bottomMsg = mContext.getResources().getString(R.string.look) + brr.length + mContext.getResources().getString(R.string.forward_msg);
                holder.mergemsgtitle.setText(arr[0]);
                holder.mergemsgbottom.setText(bottomMsg);
            }
        } else {
            // The catch-all branch covers text, voice and any other type that uses msg_row.
            SimpleMsgItem item = (SimpleMsgItem) getItem(pos);
            holder.frame.setTag(pos);
            if (type == VIEW_RECORD) {
                holder.frame.setOnClickListener(this);
                // Voice rows load the record file named in the item for the sender's icon view.
                // Only the icon for the sender's side is made visible.
                recorderLoader.loadRecord(((RecordMsgItem) item).getRecordFilePath(), holder.voiceUser, item.getSendTo());
                if (item.getIsSend()) {
                    holder.voiceUser.setVisibility(View.VISIBLE);
                    holder.voiceFriend.setVisibility(View.GONE);
                } else {
                    holder.voiceUser.setVisibility(View.GONE);
                    holder.voiceFriend.setVisibility(View.VISIBLE);
                }
            } else {
                // Other rows in this layout hide both voice icons, because a recycled view may
                // come from a voice row.
                holder.voiceUser.setVisibility(View.GONE);
                holder.voiceFriend.setVisibility(View.GONE);
            }
            // The message view keeps the position in its tag because a long press on it goes to
            // toForword, which casts that tag to Integer.
            holder.msgView.setTag(pos);
            showChatItem(item.getIsSend(), holder, item, type);
            // setGifText renders the message text in TextViewEx.
            holder.msgView.setGifText(item.getMsg());
            // Link colour is changed only for the peer's messages. Own messages keep the link
            // colour the view already has.
            if (!item.getIsSend()) {
                holder.msgView.setLinkTextColor(ContextCompat.getColor(getContext(), R.color.text_dark));
            }
        }
    }


    @Override
    protected View newView(Context context, int pos, ViewGroup group) {
        int type = getItemViewType(pos);
        View view = null;
        // Header and tip rows share the simple time layout and only need its title view.
        if (type == VIEW_HEADER || type == VIEW_TIP) {
            view = LayoutInflater.from(context).inflate(R.layout.time_row, null);
            MsgHolder holder = new MsgHolder();
            holder.titleView = (TextView) view.findViewById(R.id.title);
            view.setTag(holder);
        } else if (type == VIEW_IMAGE) {
            view = LayoutInflater.from(context).inflate(R.layout.img_msg_row, null);
            MsgHolder holder = new MsgHolder();
            holder.leftHead = (ImageView) view.findViewById(R.id.button1);
            holder.rightHead = (ImageView) view.findViewById(R.id.button2);
            holder.imgView = (SimpleDraweeView) view.findViewById(R.id.img);
            // The inflated image parameters are kept so bindView can put them back after a GIF row
            // forced a 140dp square on the same recycled view.
            holder.imgParams = holder.imgView.getLayoutParams();
            holder.frame = view.findViewById(R.id.frame);
            holder.iv_resend = (ImageView) view.findViewById(R.id.iv_resend);
            holder.iv_resend.setOnClickListener(this);
            holder.frame.setOnClickListener(this);
            holder.frame.setOnLongClickListener(this);
            holder.mainView = (LinearLayout) view.findViewById(R.id.main);
            view.setTag(holder);
        } else if (type == VIEW_FACE) {
            view = LayoutInflater.from(context).inflate(R.layout.img_msg_face_row, null);
            MsgHolder holder = new MsgHolder();
            holder.leftHead = (ImageView) view.findViewById(R.id.button1);
            holder.rightHead = (ImageView) view.findViewById(R.id.button2);
            holder.imgView = (SimpleDraweeView) view.findViewById(R.id.img);
            holder.imgParams = holder.imgView.getLayoutParams();
            holder.frame = view.findViewById(R.id.frame);
            holder.iv_resend = (ImageView) view.findViewById(R.id.iv_resend);
            holder.iv_resend.setOnClickListener(this);
            holder.frame.setOnClickListener(this);
            holder.frame.setOnLongClickListener(this);
            holder.mainView = (LinearLayout) view.findViewById(R.id.main);
            view.setTag(holder);
        } else if (type == VIEW_MAP) {
            view = LayoutInflater.from(context).inflate(R.layout.map_msg_row, null);
            MsgHolder holder = new MsgHolder();
            holder.leftHead = (ImageView) view.findViewById(R.id.button1);
            holder.rightHead = (ImageView) view.findViewById(R.id.button2);
            holder.imgView = (SimpleDraweeView) view.findViewById(R.id.img);
            holder.frame = view.findViewById(R.id.frame);
            holder.iv_resend = (ImageView) view.findViewById(R.id.iv_resend);
            holder.iv_resend.setOnClickListener(this);
            holder.frame.setOnClickListener(this);
            holder.frame.setOnLongClickListener(this);
            holder.mainView = (LinearLayout) view.findViewById(R.id.main);
            view.setTag(holder);
        } else if (type == VIEW_SIGN_ARTICLE) {
            view = LayoutInflater.from(context).inflate(R.layout.article_msg_row, null);
            MsgHolder holder = new MsgHolder();
            holder.titleView = (TextView) view.findViewById(R.id.title);
            holder.contentView = (TextView) view.findViewById(R.id.content);
            holder.whereView = (TextView) view.findViewById(R.id.where);
            holder.authorView = (TextView) view.findViewById(R.id.author);
            holder.imgView = (SimpleDraweeView) view.findViewById(R.id.img);
            holder.img2View = (SimpleDraweeView) view.findViewById(R.id.img2);
            holder.frame = view.findViewById(R.id.frame);
            holder.leftHead = (ImageView) view.findViewById(R.id.button1);
            holder.rightHead = (ImageView) view.findViewById(R.id.button2);
            holder.mainView = (LinearLayout) view.findViewById(R.id.main);
            holder.iv_resend = (ImageView) view.findViewById(R.id.iv_resend);
            holder.iv_resend.setOnClickListener(this);
            holder.frame.setOnClickListener(this);
            holder.frame.setOnLongClickListener(this);
            holder.leftHead.setOnLongClickListener(this);
            holder.leftHead.setOnClickListener(this);
            view.setTag(holder);
        } else if (type == VIEW_VIDEO) {
            // Only video rows look up the play overlay, whose margin showChatItem adjusts.
            view = LayoutInflater.from(context).inflate(R.layout.video_msg_row, null);
            MsgHolder holder = new MsgHolder();
            holder.leftHead = (ImageView) view.findViewById(R.id.button1);
            holder.rightHead = (ImageView) view.findViewById(R.id.button2);
            holder.imgView = (SimpleDraweeView) view.findViewById(R.id.img);
            holder.frame = view.findViewById(R.id.frame);
            holder.play = view.findViewById(R.id.play);
            holder.iv_resend = (ImageView) view.findViewById(R.id.iv_resend);
            holder.iv_resend.setOnClickListener(this);
            holder.frame.setOnClickListener(this);
            holder.frame.setOnLongClickListener(this);
            holder.mainView = (LinearLayout) view.findViewById(R.id.main);
            view.setTag(holder);
        } else if (type == VIEW_FILE) {
            view = LayoutInflater.from(context).inflate(R.layout.file_msg_row, null);
            MsgHolder holder = new MsgHolder();
            holder.mainView = (LinearLayout) view.findViewById(R.id.main);
            holder.leftHead = (ImageView) view.findViewById(R.id.button1);
            holder.rightHead = (ImageView) view.findViewById(R.id.button2);
            holder.iv_resend = (ImageView) view.findViewById(R.id.iv_resend);
            holder.iv_resend.setOnClickListener(this);
            holder.frame = view.findViewById(R.id.frame);
            holder.frame.setOnClickListener(this);
            holder.frame.setOnLongClickListener(this);
            // The progress bar and the download label are the views that FileDownloadManager and
            // FileUploadManager update while a transfer runs.
            holder.progressView = (LineProgress) view.findViewById(R.id.progress);
            holder.downloadView = (TextView) view.findViewById(R.id.download);
            holder.fileIconView = (ImageView) view.findViewById(R.id.icon);
            holder.fileNameView = (TextView) view.findViewById(R.id.title);
            holder.fileSizeView = (TextView) view.findViewById(R.id.subTitle);
            view.setTag(holder);
        } else if (type == VIEW_MERGE) {
            // Merge rows look up the resend icon but do not register it for clicks.
            view = LayoutInflater.from(context).inflate(R.layout.merge_msg_row, null);
            MsgHolder holder = new MsgHolder();
            holder.mainView = (LinearLayout) view.findViewById(R.id.main);
            holder.leftHead = (ImageView) view.findViewById(R.id.button1);
            holder.rightHead = (ImageView) view.findViewById(R.id.button2);
            holder.iv_resend = (ImageView) view.findViewById(R.id.iv_resend);
            holder.frame = view.findViewById(R.id.frame);
            holder.frame.setOnClickListener(this);
            holder.frame.setOnLongClickListener(this);
            holder.mergemsgtitle = (TextView) view.findViewById(R.id.mergemsg_title);
            holder.mergemsgbottom = (TextView) view.findViewById(R.id.mergemsg_bottom);
            view.setTag(holder);
        } else {
            // The default layout also takes long presses on the message text itself, because the
            // text view would otherwise consume them before the frame.
            view = LayoutInflater.from(context).inflate(R.layout.msg_row, null);
            MsgHolder holder = new MsgHolder();
            holder.mainView = (LinearLayout) view.findViewById(R.id.main);
            holder.leftHead = (ImageView) view.findViewById(R.id.button1);
            holder.rightHead = (ImageView) view.findViewById(R.id.button2);
            holder.msgView = (TextViewEx) view.findViewById(R.id.msg);
            holder.frame = view.findViewById(R.id.frame);
            holder.iv_resend = (ImageView) view.findViewById(R.id.iv_resend);
            holder.iv_resend.setOnClickListener(this);
            holder.frame.setOnClickListener(this);
            holder.frame.setOnLongClickListener(this);
            holder.msgView.setOnLongClickListener(this);
            holder.voiceFriend = (ImageView) view.findViewById(R.id.msg_friend_voice);
            holder.voiceUser = (ImageView) view.findViewById(R.id.msg_user_voice);
            view.setTag(holder);
        }
        return view;
    }

    /**
     * Shows the given URLs in a single-choice dialog with the first entry preselected. Picking an
     * entry closes the dialog and sends an ACTION_VIEW intent with the text/html type for that
     * URL. An empty list gives a dialog that has only the cancel button.
     */
    public void showHttpUrls(final ArrayList<String> lists) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.sel_hyperlink);
        String[] list = new String[lists.size()];
        for (int i = 0; i < lists.size(); i++) {
            list[i] = lists.get(i);
        }
        builder.setSingleChoiceItems(list, 0,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Uri uri = Uri.parse(lists.get(which));
                        Intent i = new Intent();
                        i.setAction("android.intent.action.VIEW");
                        i.setDataAndType(uri, "text/html");
                        getContext().startActivity(i);
                    }
                });
        builder.setNegativeButton(R.string.cancel_str,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builder.show();
    }

    @Override
    public boolean onLongClick(View v) {
        toForword(v);
        return true;
    }

    /**
     * Builds a ContactModel for a person in the current account's cid and vid, from the
     * organisation's employee row. The result is null when the person is not stored. It is also
     * null when the app version type is not 4 or 5, or when no employee row matches the person's
     * uname. The SMS action in toForword treats a null result as "no number".
     */
    public ContactModel getContactModel(String pid) {
        ContactModel contactModel = null;
        PersonPojo deptPojo = new Select().from(PersonPojo.class).where("pid=? and cid=? and vid=?", pid, MyApp.getInstance().getAccount().getCid(), MyApp.getInstance().getAccount().getVid()).executeSingle();
        if (deptPojo == null) {
            return null;
        }
        EmpRow itemrow = null;
        if (MyApp.getInstance().getVersionType() == 4 || MyApp.getInstance().getVersionType() == 5) {
            itemrow = DepartPojo.findEmployeeRow(deptPojo.getUname());
        }
        if (itemrow != null) {
            contactModel = new ContactModel();
            contactModel.setPname(itemrow.getName());
            contactModel.setPpost(itemrow.getSubtitle());
            contactModel.setEmployeehomephone(itemrow.getHomephone());
            contactModel.setUname(itemrow.getUname());
            contactModel.setPofficenumber(itemrow.getOfficephone());
            contactModel.setPphonenumber_1(itemrow.getMobile1());
            contactModel.setPphonenumber_2(itemrow.getMobileshort1());
            contactModel.setEmployeetelecomphone(itemrow.getMobile3());
            contactModel.setEmployeetelecomphoneshort(itemrow.getMobileshort3());
            contactModel.setLiantong(itemrow.getMobile2());
            contactModel.setLiantongshort(itemrow.getMobileshort2());
            contactModel.setPsecgroupname(itemrow.getDepartId());
        }

        return contactModel;
    }

    /**
     * Lists the numbers in a dialog. Picking one opens the SMS composer with an smsto: URI and the
     * text preset through the sms_body extra. The array is copied from the list up front so the
     * click listener can index it with which.
     */
    private void ChoosenumberDialog(ArrayList<String> phoneslist, final String smscontext) {
        final ArrayList<String> phones = phoneslist;
        final String smsnumber[] = new String[phoneslist.size()];
        for (int i = 0; i < phones.size(); i++) {
            smsnumber[i] = phones.get(i);
        }
        new TwDialogBuilder(mContext).setItems(smsnumber, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Uri uri = Uri.parse("smsto:" + smsnumber[which]);
                Intent i = new Intent(Intent.ACTION_SENDTO, uri);
                i.putExtra("sms_body", smscontext);
                mContext.startActivity(i);
            }
        }).setTitle(R.string.choose).create().show();
    }

    @Override
    public void toForword(final View v) {
        final int tag = (Integer) v.getTag();
        final SimpleMsgItem sendMsg = (SimpleMsgItem) getItem(tag);
        if (sendMsg == null) {
            return;
        }
        View view = LayoutInflater.from(getContext()).inflate(R.layout.menu_window, null);
        // The popup is focusable so it takes input while it is open.
        final PopupWindow window = new PopupWindow(view,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // With a background drawable set, a focusable PopupWindow closes when the user touches
        // outside it.
        window.setBackgroundDrawable(new BitmapDrawable());
        window.setAnimationStyle(R.style.popupAnimation);
        int verticalPos = 0;
        // On the first visible row the menu drops 5dp below the view. On any other row it is
        // raised by the view's height plus 35dp so it sits above the bubble.
        if (mListView.getFirstVisiblePosition() == tag) {
            verticalPos = DisplayUtil.convertDIP2PX(5);
        } else {
            verticalPos = -v.getHeight() - DisplayUtil.convertDIP2PX(35);
        }
        Button btnOther = (Button) view.findViewById(R.id.button5);
        btnOther.setVisibility(View.GONE);
        LinearLayout otherlayout = (LinearLayout) view.findViewById(R.id.l5);
        otherlayout.setVisibility(View.GONE);
        // The extra button and its layout appear only for one customized build ID. They delete the
        // message and keep a local copy.
        if ("ntcc".equals(MyApp.getInstance().getCustomizedID())) {
            btnOther.setVisibility(View.VISIBLE);
            otherlayout.setVisibility(View.VISIBLE);
        }
        btnOther.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                deleteandsavetolocal(sendMsg);
                window.dismiss();
            }
        });
        Button btnforwordto = (Button) view.findViewById(R.id.button6);
        btnforwordto.setVisibility(View.VISIBLE);
        btnforwordto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The forward target is the speaker id in channel chats and the recipient
                // otherwise. The event also carries the chat type, the message id and the current
                // item count.
                String speckId;
                if (isChannel) {
                    speckId = sendMsg.getSpeckId();
                } else {
                    speckId = sendMsg.getSendTo();
                }
                EventBus.getDefault().post(new StartMoreActionActivityEvent(isChannel, mChatType, speckId, sendMsg.getId(), getCurrentCount()));
                window.dismiss();

            }
        });
        // Types 0 and 8 get copy and forward. Own messages to another person also get send-as-SMS,
        // and a recall button while the interval is below 35.
        if (sendMsg.getType() == 0 || sendMsg.getType() == 8) {
            Button btnSend = (Button) view.findViewById(R.id.button1);
            btnSend.setVisibility(View.VISIBLE);
            LinearLayout l1 = (LinearLayout) view.findViewById(R.id.l1);
            l1.setVisibility(View.VISIBLE);
            Button forword = (Button) view.findViewById(R.id.button2);
            forword.setVisibility(View.VISIBLE);
            LinearLayout l2 = (LinearLayout) view.findViewById(R.id.l2);
            l2.setVisibility(View.VISIBLE);
            // Self-chat is excluded, because that message went to the user's own devices and has
            // no peer phone number.
            if (sendMsg.getIsSend() && !sendMsg.getSendTo().equals(MyApp.getInstance().getAccount().getUserid())) {
                Button revocationBtn = (Button) view.findViewById(R.id.button3);
                revocationBtn.setVisibility(View.VISIBLE);
                LinearLayout l3 = (LinearLayout) view.findViewById(R.id.l3);
                l3.setVisibility(View.VISIBLE);
                revocationBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        window.dismiss();
                        // SMS sending is on by default and is turned off only when the "Smssend"
                        // login preference holds false.
                        SharedPreferences loginSharedPreferences = mContext.getSharedPreferences("LOGIN_PREFERENCE", Activity.MODE_PRIVATE);
                        boolean isSmsSend = loginSharedPreferences.getBoolean("Smssend", true);
                        if (isSmsSend) {
                            ArrayList<String> phoneslist = new ArrayList<String>();
                            if (phoneslist != null && phoneslist.size() > 0) {
                                phoneslist.clear();
                            }
                            ContactModel cm = getContactModel(personId);
                            if (cm == null) {
                                Toast.makeText(mContext, mContext.getResources().getString(R.string.nonumber), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // Numbers are collected in a fixed order (first mobile, second
                            // carrier, telecom), and empty strings are skipped. No number shows a
                            // toast, one opens the composer directly, and two or more show the
                            // chooser dialog.
                            String telphonenu = cm.getPphonenumber_1().toString();
                            if (!"".equals(telphonenu)) {
                                phoneslist.add(telphonenu);
                            }
                            String liantong_phonenumber = cm.getLiantong().toString();
                            if (!"".equals(liantong_phonenumber)) {
                                phoneslist.add(liantong_phonenumber);
                            }
                            String telephonenumber = cm.getEmployeetelecomphone().toString();
                            if (!"".equals(telephonenumber)) {
                                phoneslist.add(telephonenumber);
                            }
                            String smscontext = sendMsg.getMsg()
                                    .toString(); // 获取短信内容

                            if (phoneslist.size() == 0) {
                                Toast.makeText(mContext, mContext.getResources().getString(R.string.nonumber), Toast.LENGTH_SHORT).show();
                            } else if (phoneslist.size() == 1) {
                                Uri uri = Uri.parse("smsto:"
                                        + phoneslist.get(0).toString());
                                Intent i = new Intent(Intent.ACTION_SENDTO, uri);
                                i.putExtra("sms_body", smscontext);
                                mContext.startActivity(i);
                            } else if (phoneslist.size() >= 2) {
                                ChoosenumberDialog(phoneslist, smscontext);
                            }
                        } else {
                            Toast.makeText(mContext
                                    , mContext.getResources().getString(R.string.connect_msgfailed), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }


            // Recall is offered only for the user's own messages to another person while
            // DateUtil's interval since sending is below 35. Other message types use a limit of 5.
            if (sendMsg.getIsSend() && DateUtil.getIntervalTime(sendMsg.getTime(), DateUtil.currentTime()) < 35
                    && !sendMsg.getSendTo().equals(MyApp.getInstance().getAccount().getUserid())) {
                Button revocationBtn = (Button) view.findViewById(R.id.button4);
                revocationBtn.setVisibility(View.VISIBLE);
                LinearLayout l4 = (LinearLayout) view.findViewById(R.id.l4);
                l4.setVisibility(View.VISIBLE);
                revocationBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // The stored row is needed for its server id, and the conversation row for
                        // its chat type. When the server id is missing, nothing is sent, but the
                        // menu still closes.
                        MessagePojo msg = new Select().from(MessagePojo.class).where("Id=?", sendMsg.getId()).executeSingle();
                        ConversationPojo pojo = new Select().from(ConversationPojo.class).where("pid = ? and tid = ? and cid=?", MyApp.getInstance().getAccount().getUserid(), sendMsg.getSendTo(), MyApp.getInstance().getAccount().getCid()).executeSingle();
                        // Conversation type 0 is user chat, 1 is group and 2 is meeting. A missing
                        // conversation or any other value falls back to user chat.
                        Method.ChatType chatType = Method.ChatType.User_Chat;
                        if (pojo == null || pojo.getcType() == 0) {
                            chatType = Method.ChatType.User_Chat;
                        } else if (pojo.getcType() == 1) {
                            chatType = Method.ChatType.Group_Chat;
                        } else if (pojo.getcType() == 2) {
                            chatType = Method.ChatType.Meet_Chat;
                        }
                        if (sendMsg.getSendTo() != null && msg != null && msg.getServerId() != null) {
                            // The recall request names the sender, the recipient, the server id
                            // and the chat type, and it goes out over PushSDK.
                            byte[] request = SendRequest.RevoCationUserMsg(MyApp.getInstance().getAccount().getUserid(), sendMsg.getSendTo(), msg.getServerId(), chatType);
                            PushSDK.getInstance().sendData(mContext, request);
                        }
                        window.dismiss();
                    }
                });
            }


            btnSend.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {

                    // This uses the android.text ClipboardManager and copies the raw message text.
                    ClipboardManager clip = (ClipboardManager) mContext
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    clip.setText(sendMsg.getMsg());
                    window.dismiss();
                }
            });
            forword.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    window.dismiss();
                    // The forward screen gets the message itself and starts in "forward" mode with
                    // nothing preselected. Every forward button in this menu builds the same
                    // intent.
                    Intent intent = new Intent(mContext, ForwardActivity.class);
                    intent.putExtra("model", "forward");
                    intent.putExtra("checked", false);
                    intent.putExtra("msg", sendMsg);
                    mContext.startActivity(intent);
                }
            });
            window.showAsDropDown(v, 0, verticalPos);
        } else if (sendMsg.getType() == 2 || sendMsg.getType() == 3 || sendMsg.getType() == 9) {
            Button btnSend = (Button) view.findViewById(R.id.button1);
            btnSend.setText(R.string.forward_str);
            btnSend.setVisibility(View.VISIBLE);
            LinearLayout l1 = (LinearLayout) view.findViewById(R.id.l1);
            l1.setVisibility(View.VISIBLE);
            btnSend.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    window.dismiss();
                    Intent intent = new Intent(mContext, ForwardActivity.class);
                    intent.putExtra("model", "forward");
                    intent.putExtra("checked", false);
                    intent.putExtra("msg", sendMsg);
                    mContext.startActivity(intent);
                }
            });
            Button btnSend1 = (Button) view.findViewById(R.id.button2);
            if ("ntcc".equals(MyApp.getInstance().getCustomizedID())
                    || "zfb".equals(MyApp.getInstance().getCustomizedID())) {
                btnSend1.setVisibility(View.GONE);
            } else {
                btnSend1.setVisibility(View.VISIBLE);
            }
            LinearLayout l2 = (LinearLayout) view.findViewById(R.id.l2);
            l2.setVisibility(View.VISIBLE);
            btnSend1.setText(R.string.open_otherapp);
            btnSend1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    window.dismiss();
                    final FileMsgItem item = (FileMsgItem) sendMsg;
                    File file = new File(item.getLocalFile());
                    // When the local file is missing, a toast shows and nothing is shared.
                    if (!file.exists()) {
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.open_otherapp), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Uri uri;
                    // gettargetintent is called twice. The first list loses its head element,
                    // which becomes the chooser's target. The complete second list is passed as
                    // EXTRA_INITIAL_INTENTS so those apps are listed first.
                    Intent intent = Intent.createChooser(gettargetintent().remove(0), mContext.getResources().getString(R.string.sel_useapp));
                    if (intent == null) {
                        return;
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        //如果是7.0android系统
                        uri = FileProvider.getUriForFile(mContext, mContext.getPackageName(
                                ) + ".fileprovider",
                                new File(item.getLocalFile()));
                    } else {
                        uri = Uri.fromFile(new File(item.getLocalFile()));
                    }
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType("*/*");
                    intent.putExtra(Intent.EXTRA_STREAM, uri);

                    intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, gettargetintent().toArray(new Parcelable[]{}));
                    // When no app can take the intent, the user sees a toast instead of a crash.
                    try {
                        mContext.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.app_notfind), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            if (sendMsg.getIsSend() && DateUtil.getIntervalTime(sendMsg.getTime(), DateUtil.currentTime()) < 5
                    && !sendMsg.getSendTo().equals(MyApp.getInstance().getAccount().getUserid())) {
                Button revocationBtn = (Button) view.findViewById(R.id.button4);
                revocationBtn.setVisibility(View.VISIBLE);
                LinearLayout l4 = (LinearLayout) view.findViewById(R.id.l4);
                l4.setVisibility(View.VISIBLE);
                revocationBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        MessagePojo msg = new Select().from(MessagePojo.class).where("Id=?", sendMsg.getId()).executeSingle();
                        ConversationPojo pojo = new Select().from(ConversationPojo.class).where("pid = ? and tid = ? and cid=?", MyApp.getInstance().getAccount().getUserid(), sendMsg.getSendTo(), MyApp.getInstance().getAccount().getCid()).executeSingle();
                        Method.ChatType chatType = Method.ChatType.User_Chat;
                        if (pojo == null || pojo.getcType() == 0) {
                            chatType = Method.ChatType.User_Chat;
                        } else if (pojo.getcType() == 1) {
                            chatType = Method.ChatType.Group_Chat;
                        } else if (pojo.getcType() == 2) {
                            chatType = Method.ChatType.Meet_Chat;
                        }
                        if (sendMsg.getSendTo() != null && msg != null && msg.getServerId() != null) {
                            byte[] request = SendRequest.RevoCationUserMsg(MyApp.getInstance().getAccount().getUserid(), sendMsg.getSendTo(), msg.getServerId(), chatType);
                            PushSDK.getInstance().sendData(mContext, request);
                        }
                        window.dismiss();
                    }
                });
            }
            if (sendMsg.getType() == 2) {
                btnSend1.setVisibility(View.GONE);
                l2.setVisibility(View.GONE);
            }
            window.showAsDropDown(v, 0, verticalPos);
        } else if (sendMsg.getType() == 1 || sendMsg.getType() == 99) {
            Button btnSend = (Button) view.findViewById(R.id.button2);
            btnSend.setVisibility(View.VISIBLE);
            LinearLayout l2 = (LinearLayout) view.findViewById(R.id.l2);
            l2.setVisibility(View.VISIBLE);
            btnSend.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    window.dismiss();
                    Intent intent = new Intent(mContext, ForwardActivity.class);
                    intent.putExtra("model", "forward");
                    intent.putExtra("checked", false);
                    intent.putExtra("msg", sendMsg);
                    mContext.startActivity(intent);
                }
            });
            if (sendMsg.getType() == 99 || sendMsg.getType() == 1) {
                Button btnFevorites = (Button) view.findViewById(R.id.button7);
                btnFevorites.setVisibility(View.VISIBLE);
                LinearLayout l7 = (LinearLayout) view.findViewById(R.id.l7);
                l7.setVisibility(View.VISIBLE);

                btnFevorites.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        window.dismiss();
                        // Only ImageMsgItem rows can be added. A row with a local path copies that
                        // file into the favourite folder, and a row without one downloads the big
                        // image first. In both cases an EmojiFavPojo is saved with its thumbnail
                        // size and path, the emoji list is reloaded, and a "gridview" EmojiEvent
                        // is posted.
                        if (sendMsg instanceof ImageMsgItem) {
                            ImageMsgItem imgItem = (ImageMsgItem) sendMsg;
                            if (imgItem.getLocalPath() != null) {
                                String path = imgItem.getLocalPath();
                                // The thumbnail is made from the original file before the copy.
                                ImageLoaderPro.LocalThumb lc = ImageLoaderPro.createThumbImage(path);
                                String oldpath = FileUtil.favIamgePath(path);
                                List<EmojiFavPojo> emojilist = new Select().from(EmojiFavPojo.class).where("userid=?", MyApp.getInstance().getAccount().getUserid()).execute();
                                boolean isexit = false;
                                for (EmojiFavPojo pojo : emojilist) {
                                    // A duplicate is an exact match on the favourite path derived
                                    // from the local path. A match shows a toast and stops.
                                    if (pojo.getPath().equals(oldpath)) {
                                        isexit = true;
                                        break;
                                    }
                                }
                                if (isexit) {
                                    ToastUtil.showMessage(mContext, "表情已经存在");
                                    return;
                                }
                                ChatEmojiMangeActivity.copyFile(path, oldpath);
                                EmojiFavPojo fav = new EmojiFavPojo();
                                fav.setUserid(MyApp.getInstance().getAccount().getUserid());
                                // Every favourite uses the key "fav##fav" and the account's cid as
                                // mid. Its oneid is the current time in milliseconds as a string.
                                fav.setKey("fav##fav");
                                fav.setMid(MyApp.getInstance().getAccount().getCid());
                                fav.setPath(oldpath);
                                fav.setThumbwidth(lc.w);
                                fav.setThumbheight(lc.h);
                                fav.setThumbPath(lc.thumbPath);
                                fav.setOneid(System.currentTimeMillis() + "");
                                // The GIF flag is again a substring test on the path.
                                fav.setIsGif(imgItem.getLocalPath().contains("gif"));
                                fav.save();
                                Smilies.updateImojiList();


                                EventBus.getDefault().post(new EmojiEvent("gridview"));
                            } else {

                                // The name is everything after the first "/" in the big-image
                                // path, with ".gif" added when the path contains "gif". Example:
                                // "gif/k7" gives "k7.gif", and "img/k7" gives "k7". A path without
                                // "/" keeps its full text as the name.
                                String name = imgItem.getBigImg().substring(imgItem.getBigImg().indexOf("/") + 1);
                                if (imgItem.getBigImg().contains("gif")) {
                                    name = imgItem.getBigImg().substring(imgItem.getBigImg().indexOf("/") + 1) + ".gif";
                                }
                                List<EmojiFavPojo> emojilist = new Select().from(EmojiFavPojo.class).where("userid=?", MyApp.getInstance().getAccount().getUserid()).execute();
                                boolean isexit = false;
                                for (EmojiFavPojo pojo : emojilist) {
                                    // Remote favourites count as duplicates when any saved path
                                    // merely contains the derived name.
                                    if (pojo.getPath().contains(name)) {
                                        isexit = true;
                                        break;
                                    }
                                }
                                if (isexit) {
                                    ToastUtil.showMessage(mContext, "表情已经存在");
                                    return;
                                }
                                // The derived name comes from message data. A name such as "../x"
                                // that resolves outside the favourite folder ends the action
                                // without any message.
                                final File f = new File(FileUtil.getBasePath2(), name);
                                if (!isInsideDir(new File(FileUtil.getBasePath2(), "."), f)) {
                                    return;
                                }
                                ExpandAsyncTask<Object, Void, File> task = new ExpandAsyncTask<Object, Void, File>() {
                                    @Override
                                    protected File doInBackground(Object... params) {
                                        // An earlier download of the same name is reused without
                                        // going to the network.
                                        if (f.exists()) {
                                            return f;
                                        } else {
                                            HttpURLConnection connection = null;
                                            InputStream inputStream = null;
                                            OutputStream outputStream = null;
                                            try {
                                                // The URL is the file base URL, then "postdata/",
                                                // then the big-image path. Connect and read each
                                                // time out after 30 seconds, and redirects are
                                                // followed.
                                                connection = (HttpURLConnection) new URL(String.format(MyApp.getInstance().getFileBaseUrl(0) + "postdata/%s", imgItem.getBigImg())).openConnection();
                                                connection.setConnectTimeout(30 * 1000);
                                                connection.setReadTimeout(30 * 1000);
                                                connection.setInstanceFollowRedirects(true);
                                                inputStream = connection.getInputStream();
                                                outputStream = new FileOutputStream(f);
                                                FileUtil.CopyStream(inputStream, outputStream);
                                                // The stream is closed and then nulled, so the
                                                // finally block does not close it a second time.
                                                outputStream.close();
                                                outputStream = null;
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                Logger.e(e.getMessage());
                                                // A failed download removes the partial file and
                                                // hands null to onPostExecute, so no entry is
                                                // recorded.
                                                closeQuietly(outputStream);
                                                outputStream = null;
                                                f.delete();
                                                return null;
                                            } finally {
                                                closeQuietly(inputStream);
                                                closeQuietly(outputStream);
                                                if (connection != null) {
                                                    connection.disconnect();
                                                }
                                            }
                                        }
                                        return f;
                                    }

                                    @Override
                                    protected void onPostExecute(File result) {
                                        super.onPostExecute(result);
                                        // A null result means the download failed, and the user
                                        // gets a toast. No favourite is recorded.
                                        if (result == null) {
                                            ToastUtil.showMessage(mContext, "文件加载失败");
                                        } else {
                                            try {
                                                // This runs on the main thread. A thumbnail or save
                                                // failure is caught and reported with the same toast
                                                // as a failed download.
                                                ImageLoaderPro.LocalThumb lc = ImageLoaderPro.createThumbImage(f.getAbsolutePath());
                                                EmojiFavPojo fav = new EmojiFavPojo();
                                                fav.setUserid(MyApp.getInstance().getAccount().getUserid());
                                                fav.setKey("fav##fav");
                                                fav.setMid(MyApp.getInstance().getAccount().getCid());
                                                fav.setPath(f.getAbsolutePath());
                                                fav.setThumbwidth(lc.w);
                                                fav.setThumbheight(lc.h);
                                                fav.setThumbPath(lc.thumbPath);
                                                fav.setOneid(System.currentTimeMillis() + "");
                                                fav.setIsGif(imgItem.getBigImg().contains("gif"));
                                                fav.save();
                                                Smilies.updateImojiList();

                                                EventBus.getDefault().post(new EmojiEvent("gridview"));
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                ToastUtil.showMessage(mContext, "文件加载失败");
                                            }


                                        }

                                    }
                                };
                                // executeExpand starts the task. The result arrives in
                                // onPostExecute after doInBackground finishes.
                                task.executeExpand();
                            }
                        }
                    }
                });
            }
            if (sendMsg.getIsSend() && DateUtil.getIntervalTime(sendMsg.getTime(), DateUtil.currentTime()) < 5
                    && !sendMsg.getSendTo().equals(MyApp.getInstance().getAccount().getUserid())) {
                Button revocationBtn = (Button) view.findViewById(R.id.button4);
                revocationBtn.setVisibility(View.VISIBLE);
                LinearLayout l4 = (LinearLayout) view.findViewById(R.id.l4);
                l4.setVisibility(View.VISIBLE);
                revocationBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        MessagePojo msg = new Select().from(MessagePojo.class).where("Id=?", sendMsg.getId()).executeSingle();
                        ConversationPojo pojo = new Select().from(ConversationPojo.class).where("pid = ? and tid = ? and cid=?", MyApp.getInstance().getAccount().getUserid(), sendMsg.getSendTo(), MyApp.getInstance().getAccount().getCid()).executeSingle();
                        Method.ChatType chatType = Method.ChatType.User_Chat;
                        if (pojo == null || pojo.getcType() == 0) {
                            chatType = Method.ChatType.User_Chat;
                        } else if (pojo.getcType() == 1) {
                            chatType = Method.ChatType.Group_Chat;
                        } else if (pojo.getcType() == 2) {
                            chatType = Method.ChatType.Meet_Chat;
                        }
                        if (sendMsg.getSendTo() != null && msg != null && msg.getServerId() != null) {
                            byte[] request = SendRequest.RevoCationUserMsg(MyApp.getInstance().getAccount().getUserid(), sendMsg.getSendTo(), msg.getServerId(), chatType);
                            PushSDK.getInstance().sendData(mContext, request);
                        }
                        window.dismiss();
                    }
                });
            }
            window.showAsDropDown(v, 0, verticalPos);
        } else if (sendMsg.getType() == 4 || sendMsg.getType() == 5) {
            Button btnSend = (Button) view.findViewById(R.id.button2);
            btnSend.setVisibility(View.VISIBLE);
            LinearLayout l2 = (LinearLayout) view.findViewById(R.id.l2);
            l2.setVisibility(View.VISIBLE);
            btnSend.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    window.dismiss();
                    Intent intent = new Intent(mContext, ForwardActivity.class);
                    intent.putExtra("model", "forward");
                    intent.putExtra("checked", false);
                    intent.putExtra("msg", sendMsg);
                    mContext.startActivity(intent);
                }
            });
            if (sendMsg.getIsSend() && DateUtil.getIntervalTime(sendMsg.getTime(), DateUtil.currentTime()) < 5
                    && !sendMsg.getSendTo().equals(MyApp.getInstance().getAccount().getUserid())) {
                Button revocationBtn = (Button) view.findViewById(R.id.button4);
                revocationBtn.setVisibility(View.VISIBLE);
                LinearLayout l4 = (LinearLayout) view.findViewById(R.id.l4);
                l4.setVisibility(View.VISIBLE);
                revocationBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        MessagePojo msg = new Select().from(MessagePojo.class).where("Id=?", sendMsg.getId()).executeSingle();
                        ConversationPojo pojo = new Select().from(ConversationPojo.class).where("pid = ? and tid = ? and cid=?", MyApp.getInstance().getAccount().getUserid(), sendMsg.getSendTo(), MyApp.getInstance().getAccount().getCid()).executeSingle();
                        Method.ChatType chatType = Method.ChatType.User_Chat;
                        if (pojo == null || pojo.getcType() == 0) {
                            chatType = Method.ChatType.User_Chat;
                        } else if (pojo.getcType() == 1) {
                            chatType = Method.ChatType.Group_Chat;
                        } else if (pojo.getcType() == 2) {
                            chatType = Method.ChatType.Meet_Chat;
                        }
                        if (sendMsg.getSendTo() != null && msg != null && msg.getServerId() != null) {
                            byte[] request = SendRequest.RevoCationUserMsg(MyApp.getInstance().getAccount().getUserid(), sendMsg.getSendTo(), msg.getServerId(), chatType);
                            PushSDK.getInstance().sendData(mContext, request);
                        }
                        window.dismiss();
                    }
                });
            }
            window.showAsDropDown(v, 0, verticalPos);
        } else if (sendMsg.getType() == 11) {
            Button forward = (Button) view.findViewById(R.id.button1);
            forward.setText(mContext.getString(R.string.forward));
            forward.setVisibility(View.VISIBLE);
            LinearLayout l1 = (LinearLayout) view.findViewById(R.id.l1);
            l1.setVisibility(View.VISIBLE);
            forward.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    window.dismiss();
                    Intent intent = new Intent(mContext, ForwardActivity.class);
                    intent.putExtra("model", "forward");
                    intent.putExtra("checked", false);
                    intent.putExtra("msg", sendMsg);
                    mContext.startActivity(intent);
                }
            });
            if (sendMsg.getIsSend() && DateUtil.getIntervalTime(sendMsg.getTime(), DateUtil.currentTime()) < 5
                    && !sendMsg.getSendTo().equals(MyApp.getInstance().getAccount().getUserid())) {
                Button revocationBtn = (Button) view.findViewById(R.id.button4);
                revocationBtn.setVisibility(View.VISIBLE);
                LinearLayout l4 = (LinearLayout) view.findViewById(R.id.l4);
                l4.setVisibility(View.VISIBLE);
                revocationBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        MessagePojo msg = new Select().from(MessagePojo.class).where("Id=?", sendMsg.getId()).executeSingle();
                        ConversationPojo pojo = new Select().from(ConversationPojo.class).where("pid = ? and tid = ? and cid=?", MyApp.getInstance().getAccount().getUserid(), sendMsg.getSendTo(), MyApp.getInstance().getAccount().getCid()).executeSingle();
                        Method.ChatType chatType = Method.ChatType.User_Chat;
                        if (pojo == null || pojo.getcType() == 0) {
                            chatType = Method.ChatType.User_Chat;
                        } else if (pojo.getcType() == 1) {
                            chatType = Method.ChatType.Group_Chat;
                        } else if (pojo.getcType() == 2) {
                            chatType = Method.ChatType.Meet_Chat;
                        }
                        if (sendMsg.getSendTo() != null && msg != null && msg.getServerId() != null) {
                            byte[] request = SendRequest.RevoCationUserMsg(MyApp.getInstance().getAccount().getUserid(), sendMsg.getSendTo(), msg.getServerId(), chatType);
                            PushSDK.getInstance().sendData(mContext, request);
                        }
                        window.dismiss();
                    }
                });
            }
            window.showAsDropDown(v, 0, verticalPos);
        } else if (sendMsg.getType() == 13) {
            Button forward = (Button) view.findViewById(R.id.button2);
            forward.setVisibility(View.VISIBLE);
            LinearLayout l2 = (LinearLayout) view.findViewById(R.id.l2);
            l2.setVisibility(View.VISIBLE);
            forward.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    window.dismiss();
                    Intent intent = new Intent(mContext, ForwardActivity.class);
                    intent.putExtra("model", "forward");
                    intent.putExtra("checked", false);
                    intent.putExtra("msg", sendMsg);
                    mContext.startActivity(intent);
                }
            });
            if (sendMsg.getIsSend() && DateUtil.getIntervalTime(sendMsg.getTime(), DateUtil.currentTime()) < 5
                    && !sendMsg.getSendTo().equals(MyApp.getInstance().getAccount().getUserid())) {
                Button revocationBtn = (Button) view.findViewById(R.id.button4);
                revocationBtn.setVisibility(View.VISIBLE);
                LinearLayout l4 = (LinearLayout) view.findViewById(R.id.l4);
                l4.setVisibility(View.VISIBLE);
                revocationBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        MessagePojo msg = new Select().from(MessagePojo.class).where("Id=?", sendMsg.getId()).executeSingle();
                        ConversationPojo pojo = new Select().from(ConversationPojo.class).where("pid = ? and tid = ? and cid=?", MyApp.getInstance().getAccount().getUserid(), sendMsg.getSendTo(), MyApp.getInstance().getAccount().getCid()).executeSingle();
                        Method.ChatType chatType = Method.ChatType.User_Chat;
                        if (pojo == null || pojo.getcType() == 0) {
                            chatType = Method.ChatType.User_Chat;
                        } else if (pojo.getcType() == 1) {
                            chatType = Method.ChatType.Group_Chat;
                        } else if (pojo.getcType() == 2) {
                            chatType = Method.ChatType.Meet_Chat;
                        }
                        if (sendMsg.getSendTo() != null && msg != null && msg.getServerId() != null) {
                            byte[] request = SendRequest.RevoCationUserMsg(MyApp.getInstance().getAccount().getUserid(), sendMsg.getSendTo(), msg.getServerId(), chatType);
                            PushSDK.getInstance().sendData(mContext, request);
                        }
                        window.dismiss();
                    }
                });
            }
            window.showAsDropDown(v, 0, verticalPos);
        }

    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {

            case R.id.frame:
                // The frame tag holds the row's adapter position, set during bindView.
                SimpleMsgItem sendMsg = (SimpleMsgItem) getItem((Integer) v.getTag());
                // Voice: the sender's icon view gets an animation, and MediaPlayService plays the
                // record file named after the first "/" of the stored path. Example: "rec/a.amr"
                // plays "a.amr". A path without "/" shows the animation but plays nothing.
                if (sendMsg.getType() == 2) {
                    RecordMsgItem r = (RecordMsgItem) sendMsg;
                    AnimationDrawable animDrawable;
                    ImageView voice;
                    if (r.getIsSend()) {
                        voice = (ImageView) v.findViewById(R.id.msg_user_voice);
                        animDrawable = (AnimationDrawable) mContext.getResources().getDrawable(R.drawable.left_voice);
                    } else {
                        voice = (ImageView) v.findViewById(R.id.msg_friend_voice);
                        animDrawable = (AnimationDrawable) mContext.getResources().getDrawable(R.drawable.right_voice);
                    }
                    voice.setImageDrawable(animDrawable);
                    if (r.getRecordFilePath().split("/").length >= 2) {
                        MediaPlayService.getInstance().palyRecord(voice, animDrawable, r.getIsSend(), recorderLoader.getRecordFile(r.getRecordFilePath().split("/")[1]));
                    }
                } else if (sendMsg.getType() == 13) {
                    // Article: the JSON body's url opens in the in-app WebViewActivity with a
                    // fixed title. A missing url or an invalid body does nothing.
                    JSONObject jo = null;
                    try {
                        jo = new JSONObject(sendMsg.getMsg());
                        if (!jo.isNull("url")) {
                            String url = jo.getString("url");
                            Intent intent = new Intent(mContext, WebViewActivity.class);
                            intent.putExtra("title", "详情");
                            intent.putExtra("url", url);
                            mContext.startActivity(intent);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (sendMsg.getType() == 3) {
                    // File: an own file not yet uploaded opens from its local path with the "||"
                    // marker removed. An own file with an existing local copy opens from that
                    // copy. Any other file is downloaded first. A received file opens from the
                    // download folder once it has been downloaded, and only when its name resolves
                    // inside that folder.
                    FileMsgItem item = (FileMsgItem) sendMsg;
                    if (item.getIsSend()) {
                        if (item.getFileUri().startsWith("||")) {
                            UtilsHelper.openFile(getContext(), item.getFileName(), new File(item.getFileUri().replace("||", "")));
                        } else {
                            if (!TextUtils.isEmpty(item.getLocalFile()) && new File(item.getLocalFile()).exists()) {
                                // Files ending in ".true" open in TrueActivity with a FileObject
                                // in mode 10. Other files go to UtilsHelper.openFile.
                                if (item.getLocalFile().endsWith(".true")) {
                                    Intent intent = new Intent(mContext, TrueActivity.class);
                                    FileObject fileObject = new FileObject();
                                    fileObject.setFileTitle("");
                                    fileObject.setMode(10);
                                    intent.putExtra("speakId", "");
                                    intent.putExtra("attaId", "");
                                    // The itemid is a fresh MD5 of the current time in
                                    // milliseconds, so each open gets its own id.
                                    intent.putExtra("itemid", Md5.encode(String.valueOf(System.currentTimeMillis())));
                                    intent.putExtra("fileobj", fileObject);//需要调用的文件是一个fileobject对象
                                    intent.putExtra("type", 2);
                                    intent.putExtra("view", true);
                                    intent.putExtra("url", item.getLocalFile());
                                    intent.putExtra("pdfurl", "");
                                    mContext.startActivity(intent);
                                } else {
                                    UtilsHelper.openFile(getContext(), item.getFileName(), new File(item.getLocalFile()));
                                }
                            } else {
                                beginDownload(item);
                            }
                        }
                    } else if (!item.isDownload()) {
                        beginDownload(item);
                    } else {
                        String fileName = item.getFileName();
                        File target = new File(FileDownloadManager.getInstance().getBaseFile(), fileName);
                        if (isInsideDir(new File(FileDownloadManager.getInstance().getBaseFile(), "."), target)) {
                            UtilsHelper.openFile(getContext(), item.getFileName(), target);
                        }
                    }
                } else if (sendMsg.getType() == 1 || sendMsg.getType() == 99) {
                    if (sendMsg instanceof ImageMsgItem) {
                        ImageMsgItem image = (ImageMsgItem) sendMsg;
                        // A GIF opens alone in GifViewActivity. The local path is used when
                        // present, otherwise the big-image path.
                        if (image.getBigImg() != null && image.getBigImg().contains("gif")) {
                            Intent intent = new Intent(mContext, GifViewActivity.class);
                            if (!TextUtils.isEmpty(image.getLocalPath())) {
                                intent.putExtra("img", image.getLocalPath());
                            } else {
                                intent.putExtra("img", image.getBigImg());
                            }
                            intent.putExtra("pid", personId);
                            mContext.startActivity(intent);
                        } else {
                            // Other images open in a pager over every picture in the chat, in the
                            // same order as source.
                            imageList.clear();
                            for (int i = 0; i < source.size(); i++) {
                                MessagePojo item = source.get(i);
                                // Image and face messages add their local path with "LocalPath"
                                // appended when they have one, otherwise their server file path.
                                if (item.getMsgType() == 1 || item.getMsgType() == 99) {
                                    if (item.getLocalPath() != null) {
                                        imageList.add(item.getLocalPath() + "LocalPath");
                                    } else {
                                        imageList.add(item.getFilePath());
                                    }
                                } else {
                                    // For type 6 content, the text between the first "[" and "]"
                                    // has its first and last characters dropped and is split on
                                    // "||". Element 1 is kept. For example, "[(p||q||r)]" yields
                                    // "q". Content without such a "]" or with fewer than two
                                    // fields is skipped.
                                    if (item.getMsgType() == 6 && item.getContent().contains("[")
                                            && item.getContent().indexOf("]") > item.getContent().indexOf("[") + 2) {
                                        String splicstr = item.getContent().substring(item.getContent().indexOf("[") + 1, item.getContent().indexOf("]"));
                                        String arr[] = splicstr.substring(1, splicstr.length() - 1).split("\\|\\|");
                                        if (arr.length > 1) {
                                            imageList.add(arr[1]);
                                        }
                                    }

                                }
                            }
                            // The current picture is chosen as the local path, otherwise the big
                            // image, otherwise the message text.
                            Intent intent2 = new Intent(mContext, ImageViewPagerActivity.class);
                            if (!TextUtils.isEmpty(image.getLocalPath())) {
                                intent2.putExtra("current", image.getLocalPath());
                            } else {
                                if (TextUtils.isEmpty(image.getBigImg())) {
                                    intent2.putExtra("current", image.getMsg());
                                } else {
                                    intent2.putExtra("current", image.getBigImg());
                                }
                            }
                            intent2.putStringArrayListExtra("bigurl", (ArrayList<String>) imageList);
                            mContext.startActivity(intent2);
                        }
                    }
                } else if (sendMsg.getType() == 5) {
                    VideoMsgItem item = (VideoMsgItem) sendMsg;
                    playActivity(item);
                } else if (sendMsg.getType() == 4) {
                    MapMsgItem item = (MapMsgItem) sendMsg;
                    toNavicateActivity(item);
                } else if (sendMsg.getType() == 11 && sendMsg instanceof MergeMsgItem) {
                    MergeMsgItem item = (MergeMsgItem) sendMsg;

                    Intent itent1 = new Intent(mContext, MergedDetailsActivity.class);
                    itent1.putExtra("mergedcontent", item.getMsg());
                    itent1.putExtra("mergedsender", item.getSendTo());
                    itent1.putExtra("mergedspeakid", item.getSpeckId());
                    itent1.putExtra("mergedchattype", mChatType);
                    mContext.startActivity(itent1);
                }
                break;

            case R.id.iv_resend:
                new TwDialogBuilder(mContext).setTitle(R.string.attention).setMessage(R.string.resend_tip)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                // The icon's tag is the failed item, set in showChatItem or
                                // bindView.
                                SimpleMsgItem item = (SimpleMsgItem) v.getTag();
                                // For files the upload flag is saved to the database first. When
                                // the item in memory was not yet flagged, it is flagged and the
                                // list redrawn, so bindView starts the upload and resendMsg is
                                // skipped. An item that was already flagged falls through to
                                // resendMsg.
                                if (item instanceof FileMsgItem) {
                                    FileMsgItem fileMsgItem = (FileMsgItem) item;
                                    MessagePojo msgPojo = new Select().from(MessagePojo.class).where("Id=?", item.getId()).executeSingle();
                                    if (msgPojo != null) {
                                        msgPojo.setUploadflag(true);
                                        msgPojo.save();
                                    }
                                    if (!fileMsgItem.isUploadFlag()) {
                                        fileMsgItem.setUploadFlag(true);
                                        notifyDataSetChanged();
                                        return;
                                    }
                                }

                                resendMsg(item);
                            }
                        })
                        .setNegativeButton(R.string.soft_update_cancel, null)
                        .create().show();
                break;
            default:
                break;
        }
    }

    /**
     * Checks that the file URI still answers before it starts a download. The check runs on the
     * shared executor, because a network call is not allowed on the main thread.
     */
    private void beginDownload(final FileMsgItem msgItem) {
        // Redraws the list once before the check begins.
        notifyDataSetChanged();
        MyApp.getInstance().getExcutorService().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(msgItem.getFileUri());
                    final HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    int responseCode;
                    try {
                        // Only the response code is read. The connection is closed at once, and
                        // the download manager opens its own connection.
                        responseCode = conn.getResponseCode();
                    } finally {
                        conn.disconnect();
                    }
                    // Any code other than 200 marks the URI as expired on the main thread, redraws
                    // and shows a toast. The cast to Activity needs the adapter to have been built
                    // with an Activity context.
                    if (responseCode != 200) {
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hashMap.put(msgItem.getFileUri(), true);
                                notifyDataSetChanged();
                                Toast.makeText(mContext, mContext.getResources().getString(R.string.file_expired), Toast.LENGTH_SHORT).show();
                            }
                        });
                        return;
                    }
                } catch (Exception e) {
                    // A malformed URL or a network error ends the attempt silently, and the row
                    // stays as it was.
                    return;
                }
                // The item is marked to show a tip and queued under tag "0". A redraw 500ms later
                // lets the row show its progress bar.
                msgItem.setNeedTip(true);
                FileDownloadManager.getInstance().toDownload(msgItem, "0");

                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                }, 500);
            }
        });

    }

    //发送下载成功的消息
    byte[] successMsgBody = null;

    /**
     * Tells the sender that this user downloaded their file. The tip text is download_files + "["
     * + filename + "]" + success + "!". It uses a fixed typeface, size 9 and a fixed colour, and
     * gets a new id from TimeBasedUUIDGenerator. The own-account branch addresses the message from
     * the Android terminal to the PC terminal. Any other recipient gets a normal user message.
     */
    private void sendDownloadSuccessMsg(String filename, String sendto) {
        final PersonModel personModel = MyApp.getInstance().getAccount();
        Method.FontInfo fontinfo = new Method.FontInfo();
        fontinfo.szFontType = mContext.getResources().getString(R.string.song_typeface);
        fontinfo.fontSize = 9;
        fontinfo.fontColor = 0x6e6e6e;
        String sendbody = mContext.getResources().getString(R.string.download_files)+"[" + filename + "]" + mContext.getResources().getString(R.string.success) + "!";
        String serveid = TimeBasedUUIDGenerator.generateId();
        if (sendto.equals(personModel.getUserid())) {
            successMsgBody = SendRequest.UserDeviceMessage(personModel
                            .getUserid(), Method.TerminalType.TerminalType_Android,
                    Method.TerminalType.TerminalType_PC, personModel.getName(),
                    Method.MessageType.MessageType_Tip, sendbody, fontinfo, serveid);
        } else {
            successMsgBody = RequestTCPMessage.UserMessage2(sendto, personModel
                            .getUserid(), personModel.getName(),
                    Method.MessageType.MessageType_Tip, sendbody, fontinfo, serveid);
        }

        // When the NameKeyStorage flag is false, the tip is saved as a local message and announced
        // with an "im_receive_msg" broadcast carrying its id. It becomes the conversation's last
        // message, and the tip is sent in the background. When the flag is true, the body is built
        // but neither stored nor sent.
        if (!nks.getBoolean("ISUPDATEISUPDATEISUPDATE")) {
            long localId = MessagePojo.saveTipMessage(sendbody, sendto, serveid);
            Intent intent = new Intent("im_receive_msg");
            intent.putExtra("messageid", localId);
            getContext().sendBroadcast(intent);
            ConversationPojo conver = new Select().from(ConversationPojo.class).where("pid = ? and tid = ? and cid = ?", MyApp.getInstance().getAccount().getUserid(), sendto, MyApp.getInstance().getAccount().getCid()).executeSingle();
            if (conver != null) {
                conver.setLastMsg(sendbody);
                // The conversation is updated only when one exists for this account, recipient and
                // cid. A refresh broadcast follows so the conversation list shows the new last
                // message.
                conver.update(true, sendto);
                Intent intent1 = new Intent("zwtx_action_refersh_conversation");
                getContext().sendBroadcast(intent1);
            }
            final byte[] body = successMsgBody;
            MyApp.getInstance().getExcutorService().submit(new Runnable() {
                @Override
                public void run() {
                    PushSDK.getInstance().sendData(mContext, body);
                }
            });
        }
    }

    /**
     * Holds the last resend payload. resendMsg copies it to a final local before the background
     * send.
     */
    byte[] msgBody = null;

    /**
     * Sends a failed message again under its original server id and body, so the stored message is
     * not duplicated. Both the recipient row (by current vid and cid) and the stored message must
     * exist, otherwise the method returns and the item stays failed. Types map as follows: 0 is
     * text, 2 is sound, 3 is file, 99 is face, and any other type is image.
     */
    private void resendMsg(SimpleMsgItem item) {
        PersonPojo pers = new Select().from(PersonPojo.class).where("pid = ? and vid=? and cid=?", item.getSendTo(), MyApp.getInstance().getAccount().getVid(), MyApp.getInstance().getAccount().getCid()).executeSingle();
        PersonModel personModel = MyApp.getInstance().getAccount();
        final MessagePojo message = new Select().from(MessagePojo.class).where("Id = ? and cid = ?", item.getId(), MyApp.getInstance().getAccount().getCid()).executeSingle();
        if (pers == null || message == null) {
            return;
        }
        Method.MessageType type;
        if (item.getType() == 0) {
            type = Method.MessageType.MessageType_Text;
        } else if (item.getType() == 2) {
            type = Method.MessageType.MessageType_Sound;
        } else if (item.getType() == 3) {
            type = Method.MessageType.MessageType_File;
        } else if (item.getType() == 99) {
            type = Method.MessageType.MessageType_Face;
        } else {
            type = Method.MessageType.MessageType_Image;
        }
        Method.FontInfo fontInfo = new Method.FontInfo();
        fontInfo.szFontType = "";
        fontInfo.fontColor = 0;
        // A message to the account's own id goes to the user's PC terminal as a device message.
        if (pers.getPid().equals(personModel.getUserid())) {
            msgBody = SendRequest.UserDeviceMessage(personModel
                            .getUserid(), Method.TerminalType.TerminalType_Android,
                    Method.TerminalType.TerminalType_PC, personModel.getName(),
                    type, message.getSendBody(), fontInfo, message.getServerId());
        } else {
            msgBody = RequestTCPMessage.UserMessage2(pers.getPid(), personModel.getUserid(),
                    personModel.getName(), type,
                    message.getSendBody(), fontInfo, message.getServerId());
        }
        // The row is marked sent and redrawn before the background send. The stored message is
        // saved as successful only after sendData returns.
        item.setSuccess(true);
        notifyDataSetChanged();
        // A payload of one byte or less is not sent or tracked, although the row already shows as
        // sent.
        if (msgBody != null && msgBody.length > 1) {
            // Tracking with the original server id and create time lets MessageTracker follow
            // delivery of the resent message.
            MessageTracker.getInstance().trackMsg(message.getServerId(), message.getCreateTime(), 0);
            final byte[] body = msgBody;
            MyApp.getInstance().getExcutorService().submit(new Runnable() {

                @Override
                public void run() {
                    PushSDK.getInstance().sendData(mContext, body);
                    message.setSuccess(true);
                    message.save();
                }
            });
        }
    }

    @Override
    public void downloadSuccess(final FileMsgItem item) {
        FileDownloadManager.getInstance().setHadDownload(item, "0");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!item.getIsSend() && !item.getSendTo().equals(MyApp.getInstance().getAccount().getUserid())) {
                    sendDownloadSuccessMsg(item.getFileName(), item.getSendTo());//发送下载成功的消息
                }
                String fileName = item.getFileName();
                File file = new File(FileDownloadManager.getInstance().getBaseFile(), fileName);
                if (!isInsideDir(new File(FileDownloadManager.getInstance().getBaseFile(), "."), file)) {
                    notifyDataSetChanged();
                    return;
                }
                item.setLocalFile(file.getAbsolutePath());
                if (item.getLocalFile().endsWith(".true")) {
                    Intent intent = new Intent(mContext, TrueActivity.class);
                    FileObject fileObject = new FileObject();
                    fileObject.setFileTitle("");
                    fileObject.setMode(10);
                    intent.putExtra("speakId", "");
                    intent.putExtra("attaId", "");
                    intent.putExtra("itemid", Md5.encode(String.valueOf(System.currentTimeMillis())));
                    intent.putExtra("fileobj", fileObject);//需要调用的文件是一个fileobject对象
                    intent.putExtra("type", 2);
                    intent.putExtra("view", true);
                    intent.putExtra("url", item.getLocalFile());
                    intent.putExtra("pdfurl", "");
                    mContext.startActivity(intent);
                } else {
                    UtilsHelper.openFile(getContext(), item.getFileName(), file);
                }
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Compares canonical paths, which resolve "." and "..", and adds a trailing separator so a
     * sibling folder with a longer name does not match. Example: for dir "/d/files/." the prefix
     * is "/d/files/", "/d/files/a.pdf" passes, and "/d/files/../x" becomes "/d/x" and fails. The
     * folder itself fails too, and an IOException returns false.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String dirPath = dir.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
            return filePath.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void downloadFail(FileMsgItem item) {
        ToastUtil.showMessage(mContext, "文件加载失败");
    }

    @Override
    public void setProgress(final FileMsgItem item, final long progress) {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                FileDownloadManager.getInstance().setProgress(item.getCreateTime() + "0", progress);
            }
        });
    }

    @Override
    public void uploadProgress(FileMsgItem item, long total, long sentByte) {
        FileUploadManager.getInstance().updateProgress(item, total, sentByte);
    }

    @Override
    public void uploadSuccess(final FileMsgItem item) {

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                FileUploadManager.getInstance().uploadSuccess(item);
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public void uploadFail(FileMsgItem item) {
        FileUploadManager.getInstance().uploadFail(item);
    }

    @Override
    public void onDestory() {
        FileDownloadManager.getInstance().removeListener(this);
    }


    @Override
    public void uploadEnd(FileMsgItem item, String data) {
        item.setSuccess(true);
        item.setUploadFlag(true);
        item.setDownload(2);
        MessagePojo msg = new Select().from(MessagePojo.class).where("Id=?", item.getId()).executeSingle();
        if (msg != null) {
            // Example: "p1||p2" gives arr[0] "p1", so the file path becomes "p1" and the URI ends
            // in "postdata/p1". A reply without "||" leaves the stored message unchanged.
            String[] arr = data.split("\\|\\|");
            if (arr.length > 1) {
                FileUtil.copyFile(item.getLocalFile().replaceAll("\\|\\|", ""), "files", item.getFileName());
                String url = MyApp.getInstance().getFileBaseUrl(0) + String.format("postdata/%s", arr[0]);
                msg.setFilePath(arr[0]);
                item.setFileUri(url);
                msg.setSendBody(data);
                msg.save();
                String content = "[" + mContext.getResources().getString(R.string.file_info) + "]";
                byte[] chat = null;
                Method.FontInfo fontinfo = new Method.FontInfo();
                fontinfo.szFontType = "";
                fontinfo.fontColor = 0;
                PersonModel self = MyApp.getInstance().getAccount();
                // As in resendMsg, a file sent to the own account goes to the PC terminal as a
                // device message. The stored server id is reused.
                if (item.getSendTo().equals(self.getUserid())) {
                    chat = SendRequest.UserDeviceMessage(
                            self.getUserid(),
                            Method.TerminalType.TerminalType_Android,
                            Method.TerminalType.TerminalType_PC, self.getName(),
                            Method.MessageType.MessageType_File, data, fontinfo, msg.getServerId());
                } else {
                    chat = RequestTCPMessage.UserMessage2(item.getSendTo(),
                            self.getUserid(), self.getName(),
                            Method.MessageType.MessageType_File, data, fontinfo, msg.getServerId());
                }


                // The conversation refresh event is posted with the summary "[file_info]", whether
                // or not a payload was built.
                EventBus.getDefault().post(new RefreshConverEvent(chat, item.getSendTo(), content, 0));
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
        }
        // The redraw happens 200ms later on the handler, even when no stored message was found.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                notifyDataSetChanged();
            }
        }, 200);
    }
}
