/*
 * Shows a chat history as a list in which each message row has a check box, so several messages
 * can be picked, and it reacts to taps on media, file and resend controls. newView inflates one
 * layout per view type and caches its views in a MsgHolder. bindView fills the row and calls
 * showChatItem or showChatItem2 to place it left or right with its bubble and avatar. The static
 * isCheckMap holds each position's checked state. The constructor registers the adapter with the
 * file download and upload managers, and onDestory unregisters it; their callbacks refresh rows
 * through mHandler. Resends and finished uploads build a message body with RequestTCPMessage and
 * send it through PushSDK on the app's executor.
 */
package cn.com.quarelor.ldbook.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.GifViewActivity;
import cn.com.quarelor.ldbook.ImageViewPagerActivity;
import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.event.RefreshConverEvent;
import cn.com.quarelor.ldbook.loader.FileDownloadListener;
import cn.com.quarelor.ldbook.loader.FileDownloadManager;
import cn.com.quarelor.ldbook.loader.FileUploadListener;
import cn.com.quarelor.ldbook.loader.FileUploadManager;
import cn.com.quarelor.ldbook.loader.ImageLoaderPro;
import cn.com.quarelor.ldbook.loader.MapLoaderPro;
import cn.com.quarelor.ldbook.loader.VideoLoaderPro;
import cn.com.quarelor.ldbook.model.ContactModel;
import cn.com.quarelor.ldbook.model.ConversationPojo;
import cn.com.quarelor.ldbook.model.DepartPojo;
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
import cn.com.quarelor.ldbook.tools.MessageTracker;
import cn.com.quarelor.ldbook.util.AvatarUtil;
import cn.com.quarelor.ldbook.util.DisplayUtil;
import cn.com.quarelor.ldbook.util.FileUtil;
import cn.com.quarelor.ldbook.util.TimeBasedUUIDGenerator;
import cn.com.quarelor.ldbook.util.UtilsHelper;
import cn.com.quarelor.ldbook.web.Method;
import cn.com.quarelor.ldbook.web.RequestTCPMessage;
import cn.com.quarelor.ldbook.widget.LineProgress;
import cn.com.quarelor.ldbook.widget.TextViewEx;
import cn.com.quarelor.ldbook.widget.TwDialogBuilder;

import com.activeandroid.query.Select;
import com.facebook.drawee.view.SimpleDraweeView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The list behaviour comes from BaseChatAdapter, which also supplies dataList, source, mContext,
 * mHandler, personId, recorderLoader and the VIEW_* type constants used below. Implementing both
 * listener interfaces lets the download and upload managers call back into this adapter with
 * progress, success and failure for file rows.
 */
public class ChooseMoreAdapter extends BaseChatAdapter implements
        FileDownloadListener, FileUploadListener {

    /**
     * Assigning a new map to the static isCheckMap drops every checked state held so far,
     * including states recorded by an earlier adapter instance. Both manager registrations happen
     * here, so onDestory must run before this adapter is discarded if the managers should stop
     * calling it.
     */
    public ChooseMoreAdapter(Context context, List<MessagePojo> list, String personId, long checkid,Boolean channel,long size) {
        super(context, list, personId);

        this.isChannel = channel;
        this.checkid = checkid;
        this.size = size;
        hashMap = new HashMap<>();
        mView = new HashMap<>();
        visiblecheck = new HashMap<>();
        isCheckMap = new HashMap<>();
        FileDownloadManager.getInstance().setListener(this);
        FileUploadManager.getInstance().setListener(this);
    }
    /**
     * Holds the paths handed to the image pager. onClick clears and rebuilds it on each non-gif
     * image tap, so it reflects source as it is at the moment of the tap.
     */
    private List<String> imageList = new ArrayList<>();
    private long checkid;
    private long size;

    /**
     * Sets the checked state of the row at this adapter position. bindView reads the map when it
     * binds the row, so the check box changes only at the row's next bind. The keys are positions,
     * not message ids.
     */
    @Override
    public void configCheckMap(int position, Boolean scheck) {
        isCheckMap.put(position,scheck);
    }

    /**
     * Adds the row and its stored message to the two parallel lists at the same time, so dataList
     * and source grow in step. Neither overload refreshes the list.
     */
    @Override
    public void addItem(ItemRow line, MessagePojo msgpojo) {

        dataList.add(line);
        source.add(msgpojo);


    }

    /**
     * Behaves the same as the two-argument overload; body is ignored.
     */
    @Override
    public void addItem(ItemRow line, String body, MessagePojo msgpojo) {

        dataList.add(line);
        source.add(msgpojo);

    }

    /**
     * Because the map is static, all adapter instances share it, and each constructor call
     * replaces it. A missing key counts as unchecked: bindView stores false for a position the
     * first time it binds a checkable row there.
     */
    public static HashMap<Integer, Boolean> isCheckMap;

    /**
     * Caches the child views of one row. newView fills only the fields that exist in the layout
     * for that view type, so which fields are null depends on the type. bindView must only use the
     * fields set for the row's type. deleteitems is never assigned here.
     */
    public static class MsgHolder {
        TextView titleView;

        LinearLayout main;
        TextView nameView;

        ImageView leftHead;
        ImageView rightHead;
        SimpleDraweeView imgView;
        ImageView iv_resend;
        ImageView voiceFriend;
        ImageView voiceUser;
        TextViewEx msgView;
        TextView fjdesc;
        TextView qddd;
        TextView qdtime;
        TextView qdbz;
        TextView qdusername;
        public List<Long> deleteitems;
        LinearLayout mainView;

        View play;
        View frame;


        LineProgress progressView;
        TextView downloadView;

        TextView fileNameView;
        TextView fileSizeView;
        ImageView fileIconView;

        TextView mergemsgtitle;
        TextView mergemsgbottom;

        public CheckBox checkview;

    }
    // file URIs whose download check failed, shown as expired
    private Map<String,Boolean> hashMap;
    private HashMap<Integer, View> mView;
    private HashMap<Integer,Integer> visiblecheck;
    /**
     * Lays out the parts that bubble rows share: which side the row is on, the bubble background,
     * the avatars, the sender name, the resend icon and the text color. type selects the
     * background. Image, map, video and face rows use the image bubble, sign-in rows use the sign
     * bubble, and every other type uses the plain bubble. Video rows also move the play button by
     * 23 dp on the sent side and 28 dp on the received side.
     */
    private void showChatItem(boolean isUser, MsgHolder holder, SimpleMsgItem item, int type) {

        if (isUser) {
            holder.leftHead.setVisibility(View.INVISIBLE);
            holder.rightHead.setVisibility(View.VISIBLE);

            // When sendTo equals the account's own user id, the message belongs to the user's own
            // device conversation. It then shows a device icon, the phone on this side and the PC
            // on the other, instead of a person avatar.
            if (item.getSendTo().equals(MyApp.getInstance().getAccount().getUserid())) {
                //自己的我的电脑
                AvatarUtil.displayLoaclAvatar(R.drawable.my_phone, holder.rightHead);
            } else {
                // If the account has no icon, the default people icon is shown.
                if (TextUtils.isEmpty(MyApp.getInstance().getAccount().getIcon())) {
                    AvatarUtil.displayLoaclAvatar(R.drawable.people_icon, holder.rightHead);
                } else {
                    AvatarUtil.displayAvatar(MyApp.getInstance().getAccount().getIcon(), holder.rightHead);
                }
            }


            holder.nameView.setText("");
            holder.mainView.setGravity(Gravity.RIGHT);

            if (type == VIEW_IMAGE || type == VIEW_MAP || type == VIEW_VIDEO || type == VIEW_FACE) {
                holder.frame.setBackgroundResource(R.drawable.img_left_over);
            } else if (type == VIEW_SIGN_LOCATION_TIP) {
                holder.frame.setBackgroundResource(R.drawable.sign_right_bgd);
            } else {
                holder.frame.setBackgroundResource(R.drawable.comm_right_over);
            }
            if (type == VIEW_VIDEO) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.play.getLayoutParams();
                params.leftMargin = DisplayUtil.convertDIP2PX(23);
            }

            // The resend icon appears only for sent messages not yet marked successful. The item
            // is stored as the icon's tag, and the iv_resend branch of onClick reads it back from
            // there.
            if (item.isSuccess()) {
                holder.iv_resend.setVisibility(View.GONE);
            } else {
                holder.iv_resend.setVisibility(View.VISIBLE);
                holder.iv_resend.setTag(item);
            }

            // msgView is set only for rows built in newView's default branch, so the null check
            // skips image, map, video, file, merge and sign-in rows.
            if (holder.msgView != null)
                holder.msgView.setTextColor(ContextCompat.getColor(getContext(), cn.com.quarelor.oa.R.color.white));
        } else {
            holder.nameView.setText(item.getrName());
            holder.mainView.setGravity(Gravity.LEFT);

            if (type == VIEW_IMAGE || type == VIEW_MAP || type == VIEW_VIDEO || type == VIEW_FACE) {
                holder.frame.setBackgroundResource(R.drawable.img_friend_over);
            } else if (type == VIEW_SIGN_LOCATION_TIP) {
                holder.frame.setBackgroundResource(R.drawable.sign_left_bg);
            } else {
                holder.frame.setBackgroundResource(R.drawable.comm_left_over);
            }

            if (type == VIEW_VIDEO) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.play.getLayoutParams();
                params.leftMargin = DisplayUtil.convertDIP2PX(28);
            }

            // Received messages never show the resend icon, so an icon left over from a recycled
            // sent row is hidden.
            holder.iv_resend.setVisibility(View.GONE);

            holder.leftHead.setVisibility(View.VISIBLE);
            holder.rightHead.setVisibility(View.INVISIBLE);
            if (item.getSendTo().equals(MyApp.getInstance().getAccount().getUserid())) {
                //自己的我的电脑
                AvatarUtil.displayLoaclAvatar(R.drawable.my_pc, holder.leftHead);
            } else {
                if (TextUtils.isEmpty(item.getHeadIcon())) {
                    AvatarUtil.displayLoaclAvatar(R.drawable.people_icon, holder.leftHead);
                } else {
                    AvatarUtil.displayAvatar(item.getHeadIcon(), holder.leftHead);
                }
                // For non-channel messages the sender is also looked up by pid in the local person
                // table. If a record is found, its icon is displayed after the item's head icon,
                // so the stored contact icon replaces it.
                if (!item.isChannel()) {
                    PersonPojo person = new Select().from(PersonPojo.class)
                            .where("pid=?", item.getSendTo())
                            .executeSingle();

                    if (person != null) {
                        AvatarUtil.displayAvatar(person.getIcon(),holder.leftHead);
                    }
                }

            }

            if (holder.msgView != null)
                holder.msgView.setTextColor(ContextCompat.getColor(getContext(), R.color.person_name));
        }
    }
    /**
     * 展示消息体内容
     */
    private void showChatItem2(boolean isUser, MsgHolder holder, ItemRow item) {

        // Used only by red-packet rows, whose layout provides main rather than mainView. It sets
        // the nameView visibility itself because that layout shows the name only for received
        // messages.
        if (isUser) {
            holder.frame.setBackgroundResource(R.drawable.comm_right_over);

            holder.leftHead.setVisibility(View.INVISIBLE);
            holder.rightHead.setVisibility(View.VISIBLE);

            holder.nameView.setVisibility(View.INVISIBLE);
            holder.nameView.setText("");
            holder.main.setGravity(Gravity.RIGHT);

            if (holder.msgView != null)
                holder.msgView.setTextColor(ContextCompat.getColor(getContext(), cn.com.quarelor.oa.R.color.white));

            if (TextUtils.isEmpty(MyApp.getInstance().getAccount().getIcon())) {
                AvatarUtil.displayLoaclAvatar(R.drawable.people_icon, holder.rightHead);
            } else {
                AvatarUtil.displayAvatar(MyApp.getInstance().getAccount().getIcon(), holder.rightHead);
            }

        } else {

            // The stored message is fetched by row id and company id. When its atmessage flag
            // equals 1, at_left_over is chosen as the background. For red-packet rows, bindView
            // replaces this background right after the call.
            MessagePojo messagePojo = new Select().from(MessagePojo.class)
                    .where("Id = ? and cid = ?", item.getId(),MyApp.getInstance().getAccount().getCid())
                    .executeSingle();


            holder.leftHead.setVisibility(View.VISIBLE);
            // The item is kept on the left avatar, which red-packet rows register for click and
            // long-click.
            holder.leftHead.setTag(item);

            holder.rightHead.setVisibility(View.INVISIBLE);

            holder.nameView.setVisibility(View.VISIBLE);

            holder.main.setGravity(Gravity.LEFT);
            if (messagePojo != null && messagePojo.getatmessage()==1) {
                holder.frame.setBackgroundResource(R.drawable.at_left_over);
            } else {
                holder.frame.setBackgroundResource(R.drawable.comm_left_over);
            }

            holder.nameView.setText(item.getrName());

            if (TextUtils.isEmpty(item.getHeadIcon())) {
                AvatarUtil.displayLoaclAvatar(R.drawable.people_icon, holder.leftHead);
            } else {
                AvatarUtil.displayAvatar(item.getHeadIcon(), holder.leftHead);
            }

            if (holder.msgView != null)
                holder.msgView.setTextColor(ContextCompat.getColor(getContext(), R.color.person_name));
        }
    }

    /**
     * Fills the view for position. The view must have been created by newView for the same view
     * type, because each branch uses only the holder fields that newView set for that type. Each
     * branch casts getItem to the item class of its type, so a row whose item class does not match
     * its type throws ClassCastException.
     */
    @Override
    protected void bindView(View view, Context context, int position) {
        int type = getItemViewType(position);

        // The holder is the one newView stored as the view's tag.
        MsgHolder holder = (MsgHolder) view.getTag();
        // frame's tag is cleared first, so every row is rebound on each call. Time rows have no
        // frame.
        if (holder.frame != null) {
            holder.frame.setTag(null);
        }
        // A header row shows the row's time string. A null item leaves the previous text in place.
        if (type == VIEW_HEADER) {
            ItemRow line = getItem(position);
            if (line != null) {
                holder.titleView.setText(line.getTime());
            }
        } else if (type == VIEW_TIP) {
            SimpleMsgItem line = (SimpleMsgItem) getItem(position);
            holder.titleView.setText(line.getMsg());
        } else if (type == VIEW_IMAGE || type == VIEW_FACE) {
            // The frame tag holds the bound position as an Integer, because it is unboxed with an
            // int cast. As it is cleared above, a changed item at an unchanged position (a resent
            // message that now counts as sent) is shown at once.
            if (holder.frame.getTag() == null || (holder.frame.getTag() != null && (int) holder.frame.getTag() != position)) {
                ImageMsgItem line = (ImageMsgItem) getItem(position);
                holder.frame.setTag(position);
                showChatItem(line.getIsSend(), holder, line, type);
                // The first time a position is bound, it is recorded as unchecked so that
                // setChecked below never has to unbox a null.
                if (isCheckMap.get(position) == null) {
                    isCheckMap.put(position, false);
                }
                holder.checkview.setChecked(isCheckMap.get(position));
                // The drawable is cleared before the load starts, so a recycled row does not show
                // the previous picture while the new one loads.
                holder.imgView.setImageDrawable(null);
                ImageLoaderPro.getInstance().displayChatImg(line, holder.imgView, "", 0);
            }
        } else if (type == VIEW_MAP) {
            if (holder.frame.getTag() == null || (holder.frame.getTag() != null && (int) holder.frame.getTag() != position)) {
                MapMsgItem line = (MapMsgItem) getItem(position);
                holder.frame.setTag(position);
                if (isCheckMap.get(position) == null) {
                    isCheckMap.put(position, false);
                }
                holder.checkview.setChecked(isCheckMap.get(position));
                holder.imgView.setImageDrawable(null);
                // The message text is inserted as the marker coordinates of a static map image at
                // zoom 17 and 450*270 pixels, and MapLoaderPro loads that URL into the image view.
                String url = String.format("http://restapi.amap.com/v3/staticmap?markers=mid,,:%s&key=YOUR_AMAP_KEY&zoom=17&size=450*270", line.getMsg());
                MapLoaderPro.getInstance().displayChatMap(url, holder.imgView);
                showChatItem(line.getIsSend(), holder, line, type);
            }
        } else if (type == VIEW_VIDEO) {
            if (holder.frame.getTag() == null || (holder.frame.getTag() != null && (int) holder.frame.getTag() != position)) {
                VideoMsgItem line = (VideoMsgItem) getItem(position);
                holder.frame.setTag(position);
                if (isCheckMap.get(position) == null) {
                    isCheckMap.put(position, false);
                }
                holder.checkview.setChecked(isCheckMap.get(position));

                holder.imgView.setImageDrawable(null);
                VideoLoaderPro.getInstance().displayChatVedio(line, holder.imgView, "", 0);
                showChatItem(line.getIsSend(), holder, line, type);
            }
        } else if (type == VIEW_FILE) {
            // File rows have no tag guard, so they are filled in full on every bind. Their
            // progress bar is given the file size as its total before any transfer is started.
            FileMsgItem line = (FileMsgItem) getItem(position);
            holder.frame.setTag(position);

            if (isCheckMap.get(position) == null) {
                isCheckMap.put(position, false);
            }
            holder.checkview.setChecked(isCheckMap.get(position));
            showChatItem(line.getIsSend(), holder, line, type);
            holder.fileIconView.setImageResource(FileUtil.getFileDrawable(line.getFileName()));
            holder.fileNameView.setText(line.getMsg());
            holder.fileSizeView.setText(FileUtil.getFileLengthString(line.getFileSize()));
            holder.progressView.setTotalSize(line.getFileSize());
            // A sent file whose URI still starts with "||" has not been uploaded yet; onClick
            // strips "||" from such a URI to get the local path. If uploadFlag is set, each bind
            // passes the row's progress bar to the upload manager. Otherwise the resend icon is
            // shown, tagged with the item, and the progress bar is hidden.
            if (line.getIsSend() && line.getFileUri().startsWith("||")) {
                if (line.isUploadFlag()) {
                    holder.iv_resend.setVisibility(View.GONE);
                    FileUploadManager.getInstance().uploadFile(line, holder.progressView);

                } else {
                    holder.iv_resend.setVisibility(View.VISIBLE);
                    holder.iv_resend.setTag(line);
                    holder.progressView.setVisibility(View.INVISIBLE);
                }
                holder.downloadView.setVisibility(View.GONE);
                holder.fileNameView.setTextColor(getContext().getResources().getColor(cn.com.quarelor.oa.R.color.white));
                holder.fileSizeView.setTextColor(getContext().getResources().getColor(cn.com.quarelor.oa.R.color.white));
            } else {
                holder.downloadView.setVisibility(View.VISIBLE);
                // An expired mark takes priority over both the sent and the received layout, so
                // the label stays expired until the adapter is recreated.
                if (hashMap.containsKey(line.getFileUri())) {
                    holder.downloadView.setText(R.string.expired);
                    holder.progressView.setVisibility(View.INVISIBLE);
                    holder.downloadView.setTextColor(ContextCompat.getColor(getContext(), R.color.gray));
                } else if (line.getIsSend()) {
                    holder.downloadView.setTextColor(ContextCompat.getColor(getContext(), cn.com.quarelor.oa.R.color.white));
                    holder.fileNameView.setTextColor(ContextCompat.getColor(getContext(), cn.com.quarelor.oa.R.color.white));
                    holder.fileSizeView.setTextColor(ContextCompat.getColor(getContext(), cn.com.quarelor.oa.R.color.white));
                    if (!TextUtils.isEmpty(line.getLocalFile()) && new File(line.getLocalFile()).exists()) {
                        holder.progressView.setVisibility(View.INVISIBLE);
                    } else {
                        holder.progressView.setVisibility(View.VISIBLE);
                        FileDownloadManager.getInstance().display(holder.progressView,
                                holder.downloadView, line, "0");
                    }
                    holder.downloadView.setText(R.string.sended);
                } else {
                    holder.fileSizeView.setTextColor(ContextCompat.getColor(getContext(), R.color.gray));
                    holder.downloadView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_file_button));
                    holder.fileNameView.setTextColor(ContextCompat.getColor(getContext(), R.color.person_name));
                    holder.progressView.setVisibility(View.VISIBLE);
                    FileDownloadManager.getInstance().display(holder.progressView,
                            holder.downloadView, line, "0");
                }
            }

        } else if (type == VIEW_PACKET) {
            SimpleMsgItem line = (SimpleMsgItem) getItem(position);
            String msgbody;
            // The shown text is whatever follows the first "#!@$#" marker. For example,
            // "abc#!@$#Hello" shows "Hello". A message without the marker shows an empty title.
            if (line.getMsg().contains("#!@$#")) {
                msgbody = line.getMsg().substring(
                        line.getMsg().indexOf("#!@$#")
                                + "#!@$#".length(), line.getMsg().length());
            } else
                msgbody = "";
            holder.titleView.setText(msgbody);
            // showChatItem2 sets a background first, and the red-packet background chosen just
            // below replaces it.
            showChatItem2(line.getIsSend(), holder, line);
            if (line.getIsSend())
                holder.frame.setBackgroundResource(R.drawable.redbg_right);
            else
                holder.frame.setBackgroundResource(R.drawable.redbg_left);

            holder.frame.setTag(position);
        } else if (type == VIEW_PACKET_TIP) {
            SimpleMsgItem line = (SimpleMsgItem) getItem(position);

            // Red-packet tip rows keep their position on the title view, because they have no
            // frame.
            holder.titleView.setTag(position);

            String msgbody;
            if (line.getMsg().contains("#!@$#")) {
                msgbody = line.getMsg().substring(
                        line.getMsg().indexOf("#!@$#")
                                + "#!@$#".length(), line.getMsg().length());
            } else {
                msgbody = "";
            }
            holder.titleView.setText(msgbody);
        } else if (type == VIEW_MERGE) {
            MergeMsgItem line = (MergeMsgItem) getItem(position);
            holder.frame.setTag(position);
            showChatItem(line.getIsSend(), holder, line, type);
            String msgcontent = line.getMsg();
            // The merge body is split on "||". With "T||x||a;b;c", the title becomes "T" and the
            // bottom line becomes the look string, then 3 (the number of ";"-separated entries in
            // the third field), then the forward string. With two fields or fewer, both texts keep
            // whatever a recycled row showed before.
            String[] s = msgcontent.split("\\|\\|");
            if (s != null && s.length > 2) {

                holder.mergemsgtitle.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                holder.mergemsgbottom.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                String[] s1 = s[2].split(";");
                String title = mContext.getResources().getString(R.string.look) + s1.length + mContext.getResources().getString(R.string.forward_msg);
                holder.mergemsgtitle.setText(s[0]);
                holder.mergemsgbottom.setText(title);

            }
            if (isCheckMap.get(position) == null) {
                isCheckMap.put(position, false);
            }
            holder.checkview.setChecked(isCheckMap.get(position));
        } else if (type == VIEW_SIGN_LOCATION_TIP) {
            if (holder.frame.getTag() == null || (holder.frame.getTag() != null && (int) holder.frame.getTag() != position)) {
                SimpleMsgItem line = (SimpleMsgItem) getItem(position);
                holder.frame.setTag(position);
                holder.imgView.setImageDrawable(null);

                // Sign-in rows set the resend icon here, and showChatItem sets it again at the end
                // of this branch.
                if (line.getIsSend()) {
                    if (line.isSuccess()) {
                        holder.iv_resend.setVisibility(View.GONE);
                    } else {
                        holder.iv_resend.setVisibility(View.VISIBLE);
                        holder.iv_resend.setTag(line);
                    }
                } else {
                    holder.iv_resend.setVisibility(View.GONE);
                }

                try {
                    // The message is JSON with longitude, latitude, location, remark, time and
                    // files keys. For example, longitude "120.1" and latitude "30.2" give the
                    // marker "120.1,30.2", longitude first, on a map at zoom 14 and 360*195
                    // pixels.
                    JSONObject obj = new JSONObject(line.getMsg());
                    String latlon = obj.getString("longitude") + "," + obj.getString("latitude");
                    String url = String.format("http://restapi.amap.com/v3/staticmap?markers=mid,,:%s&key=YOUR_AMAP_KEY&zoom=14&size=360*195", latlon);
                    MapLoaderPro.getInstance().displayChatMap(url, holder.imgView);

                    if (line.getIsSend()) {
                        // The user's own name is used for sent messages. For received ones the
                        // sender name is preferred and the row name is the fallback; the fallback
                        // gets no trailing space.
                        holder.qdusername.setText(MyApp.getInstance().getAccount().getName() + " ");
                    } else {
                        if (line.getSenderName() != null && !TextUtils.isEmpty(line.getSenderName())) {
                            holder.qdusername.setText(line.getSenderName() + " ");
                        } else {
                            holder.qdusername.setText(line.getrName());
                        }
                    }
                    holder.qddd.setText("在" + obj.getString("location") + "签到");
                    holder.qdbz.setText(obj.getString("remark"));
                    holder.qdtime.setText(obj.getString("time"));

                    // "files" holds a JSON array stored as a string. It is parsed again here, and
                    // only its length is shown, as the number of attachments.
                    JSONArray array = new JSONArray(obj.getString("files"));
                    String fjdesctext = array.length() + "个附件";
                    holder.fjdesc.setText(fjdesctext);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                showChatItem(line.getIsSend(), holder, line, type);
            }
        }
        else {
            // Covers text, voice and every type not handled above, and all of them use the default
            // check layout.
            SimpleMsgItem line = (SimpleMsgItem) getItem(position);
            holder.frame.setTag(position);

            // Voice rows load the record into voiceUser whichever side the row is on, then show
            // the user or friend voice icon depending on whether the message was sent.
            if (type == VIEW_RECORD) {
                recorderLoader.loadRecord(((RecordMsgItem) line).getRecordFilePath(),
                        holder.voiceUser, line.getSendTo());
                if (line.getIsSend()) {
                    holder.voiceUser.setVisibility(View.VISIBLE);
                    holder.voiceFriend.setVisibility(View.GONE);
                } else {
                    holder.voiceUser.setVisibility(View.GONE);
                    holder.voiceFriend.setVisibility(View.VISIBLE);
                }
            } else {
                holder.voiceUser.setVisibility(View.GONE);
                holder.voiceFriend.setVisibility(View.GONE);
            }

            showChatItem(line.getIsSend(), holder, line, type);
            holder.msgView.setGifText(line.getMsg());
            if (isCheckMap.get(position) == null) {
                isCheckMap.put(position, false);
            }
            holder.checkview.setChecked(isCheckMap.get(position));
        }
    }

    /**
     * Inflates the layout for the position's view type and stores a new MsgHolder as the view's
     * tag for bindView. Only the video, red-packet and sign-in branches register this adapter for
     * clicks and long clicks. The image, map, face, merge, file, header, tip and default rows get
     * no listeners here.
     */
    @Override
    protected View newView(Context context, int position, ViewGroup parent) {
        View view = null;
        int type = getItemViewType(position);
        // Header and tip rows share the time row layout, which has only a title view.
        if (type == VIEW_HEADER || type == VIEW_TIP) {
            view = LayoutInflater.from(context).inflate(R.layout.time_row,
                    null);
            MsgHolder holder = new MsgHolder();
            holder.titleView = (TextView) view.findViewById(com.zhihu.matisse.R.id.title);
            view.setTag(holder);
        } else if (type == VIEW_IMAGE || type == VIEW_MAP || type == VIEW_FACE) {
            view = LayoutInflater.from(context).inflate(
                    R.layout.img_msg_row_check, null);
            MsgHolder holder = new MsgHolder();
            holder.nameView = (TextView) view.findViewById(R.id.name);
            holder.leftHead = (ImageView) view.findViewById(R.id.button1);
            holder.rightHead = (ImageView) view.findViewById(R.id.button2);
            holder.imgView = (SimpleDraweeView) view.findViewById(R.id.img);
            holder.frame = view.findViewById(R.id.frame);
            holder.iv_resend = (ImageView) view.findViewById(R.id.iv_resend);
            holder.mainView = (LinearLayout) view.findViewById(R.id.main);
            holder.checkview = (CheckBox) view.findViewById(R.id.check);
            view.setTag(holder);
        } else if (type == VIEW_VIDEO) {
            view = LayoutInflater.from(context).inflate(
                    R.layout.video_msg_row_check, null);
            MsgHolder holder = new MsgHolder();
            holder.nameView = (TextView) view.findViewById(R.id.name);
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
            holder.checkview = (CheckBox) view.findViewById(R.id.check);
            view.setTag(holder);
        } else if (type == VIEW_MERGE) {
            view = LayoutInflater.from(context).inflate(
                    R.layout.merge_msg_row_check, null);
            MsgHolder holder = new MsgHolder();
            holder.nameView = (TextView) view.findViewById(R.id.name);
            holder.mainView = (LinearLayout) view.findViewById(R.id.main);
            holder.leftHead = (ImageView) view.findViewById(R.id.button1);
            holder.rightHead = (ImageView) view.findViewById(R.id.button2);
            holder.iv_resend = (ImageView) view.findViewById(R.id.iv_resend);
            holder.frame = view.findViewById(R.id.frame);
            holder.mergemsgtitle = (TextView) view.findViewById(R.id.mergemsg_title);
            holder.mergemsgbottom = (TextView) view.findViewById(R.id.mergemsg_bottom);
            holder.checkview = (CheckBox) view.findViewById(R.id.check);
            view.setTag(holder);
        } else if (type == VIEW_PACKET) {
            view = LayoutInflater.from(context).inflate(
                    R.layout.redbag_msg_row, null);
            MsgHolder holder = new MsgHolder();
            holder.main = (LinearLayout) view.findViewById(R.id.main);
            holder.nameView = (TextView) view.findViewById(R.id.name);
            holder.leftHead = (ImageView) view.findViewById(R.id.button1);
            holder.rightHead = (ImageView) view.findViewById(R.id.button2);
            holder.titleView = (TextView) view.findViewById(com.zhihu.matisse.R.id.title);
            holder.frame = view.findViewById(R.id.frame);
            holder.frame.setOnClickListener(this);
            holder.frame.setOnLongClickListener(this);
            holder.leftHead.setOnClickListener(this);
            holder.leftHead.setOnLongClickListener(this);
            view.setTag(holder);
        } else if (type == VIEW_PACKET_TIP) {
            view = LayoutInflater.from(context).inflate(
                    R.layout.redbag_tip_msg_row, null);
            MsgHolder holder = new MsgHolder();
            holder.titleView = (TextView) view.findViewById(com.zhihu.matisse.R.id.title);
            view.setTag(holder);
        } else if (type == VIEW_FILE) {
            view = LayoutInflater.from(context).inflate(
                    R.layout.file_msg_row_check, null);
            MsgHolder holder = new MsgHolder();
            holder.nameView = (TextView) view.findViewById(R.id.name);
            holder.mainView = (LinearLayout) view.findViewById(R.id.main);
            holder.leftHead = (ImageView) view.findViewById(R.id.button1);
            holder.rightHead = (ImageView) view.findViewById(R.id.button2);
            holder.iv_resend = (ImageView) view.findViewById(R.id.iv_resend);
            holder.frame = view.findViewById(R.id.frame);
            holder.progressView = (LineProgress) view.findViewById(R.id.progress);
            holder.downloadView = (TextView) view.findViewById(R.id.download);
            holder.fileIconView = (ImageView) view.findViewById(com.zhihu.matisse.R.id.icon);
            holder.fileNameView = (TextView) view.findViewById(com.zhihu.matisse.R.id.title);
            holder.fileSizeView = (TextView) view.findViewById(R.id.subTitle);
            holder.checkview = (CheckBox) view.findViewById(R.id.check);
            view.setTag(holder);
        } else if (type == VIEW_SIGN_LOCATION_TIP) {
            view = LayoutInflater.from(context).inflate(
                    R.layout.channel_map_new_row, null);
            MsgHolder holder = new MsgHolder();
            holder.qdusername = (TextView) view.findViewById(R.id.qdusername);
            holder.qddd = (TextView) view.findViewById(R.id.qddd);
            holder.qdtime = (TextView) view.findViewById(R.id.qdtime);
            holder.qdbz = (TextView) view.findViewById(R.id.qdbz);
            holder.fjdesc = (TextView) view.findViewById(R.id.fjdesc);
            holder.imgView = (SimpleDraweeView) view.findViewById(R.id.img);
            holder.frame = view.findViewById(R.id.frame);

            holder.leftHead = (ImageView) view.findViewById(R.id.button1);
            holder.rightHead = (ImageView) view.findViewById(R.id.button2);

            holder.nameView = (TextView) view.findViewById(R.id.name);
            holder.mainView = (LinearLayout) view.findViewById(R.id.main);
            holder.iv_resend = (ImageView) view.findViewById(R.id.iv_resend);

            holder.iv_resend.setOnClickListener(this);
            holder.frame.setOnClickListener(this);
            holder.frame.setOnLongClickListener(this);
            holder.leftHead.setOnLongClickListener(this);
            holder.leftHead.setOnClickListener(this);
            view.setTag(holder);
        }
        else {
            // The default layout's bubble has the id framezzz rather than frame, so the frame case
            // in onClick does not match it.
            view = LayoutInflater.from(context).inflate(
                    R.layout.msg_row_check, null);
            MsgHolder holder = new MsgHolder();
            holder.nameView = (TextView) view.findViewById(R.id.name);
            holder.mainView = (LinearLayout) view.findViewById(R.id.main);
            holder.leftHead = (ImageView) view.findViewById(R.id.button1);
            holder.rightHead = (ImageView) view.findViewById(R.id.button2);
            holder.msgView = (TextViewEx) view.findViewById(R.id.msg);
            holder.frame = view.findViewById(R.id.framezzz);
            holder.iv_resend = (ImageView) view.findViewById(R.id.iv_resend);
            holder.voiceFriend = (ImageView) view
                    .findViewById(R.id.msg_friend_voice);
            holder.voiceUser = (ImageView) view
                    .findViewById(R.id.msg_user_voice);
            holder.checkview = (CheckBox) view.findViewById(R.id.check);
            view.setTag(holder);
        }
        return view;
    }

    /**
     * Builds a contact card for a person id. The person must exist in the local table under the
     * account's company and vid, otherwise null is returned. Only when the app's version type is 4
     * or 5 is the employee row looked up by the person's user name and copied into the card; for
     * any other version type, or when no employee row exists, the result is also null.
     */
    public ContactModel getContactModel(String pid) {
        PersonPojo person = new Select().from(PersonPojo.class)
                .where("pid=? and cid=? and vid=?", pid, MyApp.getInstance().getAccount().getCid(),
                        MyApp.getInstance().getAccount().getVid())
                .executeSingle();

        ContactModel contactModel = null;

        if (person == null) {
            return contactModel;
        }

        EmpRow emprow = null;
        if (MyApp.getInstance().getVersionType() == 4 || MyApp.getInstance().getVersionType() == 5) {
            emprow = DepartPojo.findEmployeeRow(person.getUname());
        }


        if (emprow != null) {
            contactModel = new ContactModel();
            contactModel.setPname(emprow.getName());
            contactModel.setPpost(emprow.getSubtitle());
            contactModel.setEmployeehomephone(emprow.getHomephone());
            contactModel.setUname(emprow.getUname());
            contactModel.setPofficenumber(emprow.getOfficephone());
            contactModel.setPphonenumber_1(emprow.getMobile1());
            contactModel.setPphonenumber_2(emprow.getMobileshort1());
            contactModel.setEmployeetelecomphone(emprow.getMobile3());
            contactModel.setEmployeetelecomphoneshort(emprow.getMobileshort3());
            contactModel.setLiantong(emprow.getMobile2());
            contactModel.setLiantongshort(emprow.getMobileshort2());
            contactModel.setPsecgroupname(emprow.getDepartId());
        }
        return contactModel;
    }

    /**
     * Copies the numbers into an array for the dialog. Choosing entry which opens the SMS composer
     * addressed to that number, with smscontext filled in as the body.
     */
    private void ChoosenumberDialog(ArrayList<String> smsnumberlist, final String smscontext) {
        final String[] smsnumber = new String[smsnumberlist.size()];
        for (int i = 0; i < smsnumberlist.size(); i++) {
            smsnumber[i] = smsnumberlist.get(i);
        }

        TwDialogBuilder twb = new TwDialogBuilder(mContext);

        twb.setItems(smsnumber, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int which) {
                Uri smsToUri2 = Uri.parse("smsto:" + smsnumber[which]);
                Intent intent2 = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri2);
                intent2.putExtra("sms_body", smscontext);
                mContext.startActivity(intent2);
            }
        }).setTitle(R.string.choose).create().show();

    }

    /**
     * Handles two view ids. For frame, the tag is the Integer position that bindView stored, and
     * the item's type code chooses the action: 2 plays a voice record, 3 opens or downloads a
     * file, and 1, 4, 5 or 99 open an image, gif, map or video. For iv_resend, the tag is the
     * message item, and a confirmation dialog guards the resend.
     */
    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.frame:
                SimpleMsgItem item = (SimpleMsgItem) getItem((int) v.getTag());
                if (item.getType() == 2) {
                    RecordMsgItem line = (RecordMsgItem) item;
                    ImageView iv;
                    AnimationDrawable secondAnimations;
                    // Both the voice icon and its animation frames are chosen by side: sent rows
                    // animate msg_user_voice with left_voice, and received rows animate
                    // msg_friend_voice with right_voice.
                    if (line.getIsSend()) {
                        iv = (ImageView) v.findViewById(R.id.msg_user_voice);
                        secondAnimations = (AnimationDrawable) mContext
                                .getResources().getDrawable(
                                        R.drawable.left_voice);
                    } else {
                        iv = (ImageView) v.findViewById(R.id.msg_friend_voice);
                        secondAnimations = (AnimationDrawable) mContext
                                .getResources().getDrawable(
                                        R.drawable.right_voice);
                    }
                    iv.setImageDrawable(secondAnimations);
                    // The record path needs at least two "/"-separated parts, and the second part
                    // is used as the file name. For example, "rec/123.amr" plays "123.amr". A path
                    // with no "/" only sets the animation drawable, without playing anything.
                    if (line.getRecordFilePath().split("/").length >= 2) {
                        MediaPlayService.getInstance().palyRecord(iv,
                                secondAnimations, line.getIsSend(),
                                recorderLoader.getRecordFile(line.getRecordFilePath().split("/")[1]));
                    }
                } else if (item.getType() == 3) {
                    FileMsgItem line = (FileMsgItem) item;
                    if (line.getIsSend()) {
                        // A sent file is opened from its local path while still not uploaded ("||"
                        // prefix), then from its local copy if that file exists. Only when neither
                        // applies is it downloaded again.
                        if (line.getFileUri().startsWith("||")) {
                            UtilsHelper.openFile(getContext(), line.getFileName(),
                                    new File(line.getFileUri().replaceAll("\\|\\|", "")));
                        } else if (!TextUtils.isEmpty(line.getLocalFile()) && new File(line.getLocalFile()).exists()) {
                            UtilsHelper.openFile(getContext(), line.getFileName(), new File(line.getLocalFile()));
                        } else {
                            beginDownload(line);
                        }
                    } else if (line.isDownload()) {
                        String fileName = line.getFileName();
                        File file = resolveDownloadFile(fileName);
                        // A received file that is marked downloaded is opened only if its name
                        // resolves inside the download directory; otherwise the tap does nothing.
                        if (file != null) {
                            UtilsHelper.openFile(getContext(), line.getFileName(), file);
                        }
                    } else {
                        beginDownload(line);
                    }
                } else if (item.getType() == 1
                        || item.getType() == 4
                        || item.getType() == 5
                        || item.getType() == 99) {
                    if (item instanceof ImageMsgItem) {
                        ImageMsgItem line = (ImageMsgItem) item;
                        // A big image URL that contains "gif" opens the gif viewer. The local path
                        // is preferred over the remote URL.
                        if (line.getBigImg() != null && line.getBigImg().contains("gif")) {
                            Intent intent = new Intent(mContext, GifViewActivity.class);
                            if (!TextUtils.isEmpty(line.getLocalPath())) {
                                intent.putExtra("img", line.getLocalPath());
                            } else {
                                intent.putExtra("img", line.getBigImg());
                            }
                            intent.putExtra("pid", personId);
                            mContext.startActivity(intent);
                        } else {
                            imageList.clear();
                            for (int i = 0; i < source.size(); i++) {
                                MessagePojo pojo = source.get(i);
                                // Messages of type 1 contribute their local path with "LocalPath"
                                // appended, or their remote file path if there is no local copy.
                                // The pager list therefore covers every image in source, not only
                                // the tapped one.
                                if (pojo.getMsgType() == 1) {
                                    if (pojo.getLocalPath() != null) {
                                        imageList.add(pojo.getLocalPath() + "LocalPath");
                                    } else {
                                        imageList.add(pojo.getFilePath());
                                    }
                                } else if (pojo.getMsgType() == 6
                                        && pojo.getContent().contains("[")) {
                                    // The image path is taken from between the first "[" and the
                                    // first "]". The outer two characters are dropped, the rest is
                                    // split on "||", and the second field is used. For "[<a||b>]"
                                    // that gives "b". A body without such a "]", or with fewer
                                    // than two fields, is skipped.
                                    int open = pojo.getContent().indexOf("[");
                                    int close = pojo.getContent().indexOf("]");
                                    if (close > open + 2) {
                                        String s = pojo.getContent().substring(open + 1, close);
                                        String s1 = s.substring(1, s.length() - 1);
                                        String[] s2 = s1.split("\\|\\|");
                                        if (s2.length > 1) {
                                            imageList.add(s2[1]);
                                        }
                                    }
                                }
                            }

                            Intent intent = new Intent(mContext, ImageViewPagerActivity.class);
                            // The current image is chosen in this order: local path, then the
                            // message text if there is no big image URL, then the big image URL.
                            if (!TextUtils.isEmpty(line.getLocalPath())) {
                                intent.putExtra("current", line.getLocalPath());
                            } else if (TextUtils.isEmpty(line.getBigImg())) {
                                intent.putExtra("current", line.getMsg());
                            } else {
                                intent.putExtra("current", line.getBigImg());
                            }
                            intent.putStringArrayListExtra("bigurl", (ArrayList<String>) imageList);
                            mContext.startActivity(intent);
                        }
                    } else if (item instanceof MapMsgItem) {
                        toNavicateActivity((MapMsgItem) item);
                    } else if (item instanceof VideoMsgItem) {
                        playActivity((VideoMsgItem) item);
                    }
                }
                break;

            case R.id.iv_resend:
                new TwDialogBuilder(mContext)
                        .setTitle(R.string.attention).setMessage(
                                R.string.resend_tip)
                        .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // The tag is the item that showChatItem or bindView stored on the
                                // resend icon.
                                SimpleMsgItem tag = (SimpleMsgItem) v.getTag();

                                // For a file, the stored message is marked for upload. If the item
                                // was not yet flagged, it is flagged and the list is refreshed.
                                // bindView then starts the upload for that row, and resendMsg is
                                // skipped. An item already flagged falls through to resendMsg.
                                if (tag instanceof FileMsgItem) {
                                    FileMsgItem line = (FileMsgItem) tag;
                                    MessagePojo message = new Select().from(MessagePojo.class)
                                            .where("Id=?", tag.getId())
                                            .executeSingle();
                                    if (message != null) {
                                        message.setUploadflag(true);
                                        message.save();
                                    }
                                    if (!line.isUploadFlag()) {
                                        line.setUploadFlag(true);
                                        ChooseMoreAdapter.this.notifyDataSetChanged();
                                        return;
                                    }
                                }
                                resendMsg(tag);
                            }
                        })
                        .setNegativeButton(R.string.soft_update_cancel, null)
                        .create().show();

                break;
        }
    }

    /**
     * Returns the file with this name inside the download base directory, or null. Both paths are
     * made canonical, and the file must start with the base path plus a separator. For example,
     * with base "/sdcard/dl", the name "a.pdf" gives "/sdcard/dl/a.pdf", while "../x" resolves to
     * "/sdcard/x" and yields null. An IOException also yields null.
     */
    private File resolveDownloadFile(String fileName) {
        File base = new File(String.valueOf(FileDownloadManager.getInstance().getBaseFile()));
        File file = new File(base, fileName);
        try {
            String basePath = base.getCanonicalPath();
            if (file.getCanonicalPath().startsWith(basePath.endsWith(File.separator)
                    ? basePath : basePath + File.separator)) {
                return file;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Refreshes the list first on the calling thread. Then, on the app executor, it probes the
     * file URI with an HTTP request before asking the download manager to fetch the file. Any
     * response code other than 200 marks the URI as expired.
     */
    private void beginDownload(final FileMsgItem msgItem) {
        notifyDataSetChanged();
        MyApp.getInstance().getExcutorService().execute(new Runnable() {
            @Override
            public void run() {

                HttpURLConnection conn = null;
                try {
                    URL url = new URL(msgItem.getFileUri());
                    conn = (HttpURLConnection) url.openConnection();
                    // The expiry mark, the refresh and the toast are posted with runOnUiThread, so
                    // mContext must be an Activity or the cast fails on this worker thread.
                    if (conn.getResponseCode() != 200) {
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
                    // Any exception ends the task silently: there is no expiry mark, no toast and
                    // no download. The finally block still disconnects.
                    return;
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                // This point is reached only with a 200 response, after the probe connection has
                // been closed. The download itself is started by the manager in mode "0", and the
                // list is refreshed again 500 ms later.
                msgItem.setNeedTip(true);
                FileDownloadManager.getInstance().toDownload(msgItem, "0");
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ChooseMoreAdapter.this.notifyDataSetChanged();
                    }
                }, 500);
            }
        });
    }

    /**
     * Keeps the body built by the most recent sendDownloadSuccessMsg call.
     */
    byte[] successMsgBody = null;
    byte[] msgBody = null;
    /**
     * sendDownloadSuccessMsg reads a boolean flag from this store.
     */
    NameKeyStorage nks = new NameKeyStorage();

    //下载完成，发送通知消息
    private void sendDownloadSuccessMsg(String fileName, String id) {
        // Builds a tip message announcing that fileName was downloaded, addressed to id, with a
        // fixed font name, size and color and a new time-based message id. The body is always
        // built and kept in successMsgBody. Storing, broadcasting and sending happen only while
        // the "ISUPDATEISUPDATEISUPDATE" flag in nks is false.
        PersonModel account = MyApp.getInstance().getAccount();

        final Method.FontInfo font = new Method.FontInfo();
        font.szFontType = mContext.getResources().getString(R.string.song_typeface);
        font.fontSize = 9;
        font.fontColor = 0x6E6E6E;

        String mergehead = mContext.getResources().getString(R.string.download_files) + "[" + fileName + "]" + mContext.getResources().getString(R.string.success) + "!";
        String msgid = TimeBasedUUIDGenerator.generateId();
        successMsgBody = RequestTCPMessage.UserMessage2(id, account.getUserid(), account.getName(),
                Method.MessageType.MessageType_Tip, mergehead, font, msgid);


        final boolean isadd = nks.getBoolean("ISUPDATEISUPDATEISUPDATE");
        if (!isadd) {

            // The tip is saved locally first, so its row id can go in the "im_receive_msg"
            // broadcast.
            long msgid2 = MessagePojo.saveTipMessage(mergehead, id, msgid);

            Intent intent = new Intent("im_receive_msg");
            // 将消息 Id 放入Intent
            intent.putExtra("messageid", msgid2);
            // 发送通知，有新的消息
            getContext().sendBroadcast(intent);


            // If a conversation with id exists for this account and company, its last message
            // becomes the tip text, it is saved and updated, and a refresh broadcast follows.
            // Without such a conversation, the tip is still saved and sent.
            ConversationPojo conversation = new Select().from(ConversationPojo.class)
                    .where("pid = ? and tid = ? and cid = ?", MyApp.getInstance().getAccount().getUserid(), id, MyApp.getInstance().getAccount().getCid())
                    .executeSingle();
            if (conversation != null) {
                conversation.setLastMsg(mergehead);
                conversation.save();
                conversation.update(true, conversation.getTid());
                Intent intent2 = new Intent("zwtx_action_refersh_conversation");
                getContext().sendBroadcast(intent2);
            }

            // Copied into a final local so that the task sends this call's body even if a later
            // call replaces the field first.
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
     * Sends a failed message again using the body stored with it. It returns without doing
     * anything if the recipient is not in the local person table for this vid and company, or if
     * the stored message is missing.
     */
    private void resendMsg(SimpleMsgItem tag) {
        PersonPojo person = new Select().from(PersonPojo.class)
                .where("pid = ? and vid=? and cid=?", tag.getSendTo(), MyApp.getInstance().getAccount().getVid(),
                        MyApp.getInstance().getAccount().getCid())
                .executeSingle();

        PersonModel account = MyApp.getInstance().getAccount();
        final MessagePojo message = new Select().from(MessagePojo.class)
                .where("Id = ? and cid = ?", tag.getId(), MyApp.getInstance().getAccount().getCid())
                .executeSingle();
        if (person == null || message == null) {
            return;
        }

        // Type codes map as follows: 0 to text, 2 to sound, 3 to file, 99 to face, and any other
        // code to image. For example, both 1 and 4 are resent as image messages.
        Method.MessageType type = tag.getType() == 0 ? Method.MessageType.MessageType_Text : tag.getType() == 2 ?
                Method.MessageType.MessageType_Sound : tag.getType() == 3 ? Method.MessageType.MessageType_File :
                tag.getType() == 99
                ? Method.MessageType.MessageType_Face : Method.MessageType.MessageType_Image;

        Method.FontInfo font = new Method.FontInfo();
        font.szFontType = "";
        font.fontColor = 0x000000;
        final byte[] msgBody = RequestTCPMessage.UserMessage2(person.getPid(), account.getUserid(),
                account.getName(), type, message.getSendBody(),
                font, message.getServerId());

        // The item is marked successful and redrawn before the send runs, so the resend icon
        // disappears at once. The stored message is marked successful only after sendData returns.
        tag.setSuccess(true);
        notifyDataSetChanged();

        // Nothing is tracked or sent when the built body is null or at most one byte long; the
        // item stays marked successful.
        if (msgBody != null && msgBody.length > 1) {
            MessageTracker.getInstance().trackMsg(message.getServerId(), message.getCreateTime(), 0);
            MyApp.getInstance().getExcutorService().submit(new Runnable() {
                @Override
                public void run() {
                    PushSDK.getInstance().sendData(mContext, msgBody);
                    message.setSuccess(true);
                    message.save();
                }
            });
        }
    }

    @Override
    public void removeItem(ItemRow line) {

    }

    @Override
    public void toForword(View view) {

    }

    /**
     * Records the download for mode "0", then on mHandler resolves the file inside the download
     * directory, stores its absolute path on the item and opens it. The list is refreshed even
     * when the name does not resolve.
     */
    @Override
    public void downloadSuccess(final FileMsgItem line) {
        FileDownloadManager.getInstance().setHadDownload(line, "0");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                String fileName = line.getFileName();
                File file = resolveDownloadFile(fileName);
                if (file != null) {
                    line.setLocalFile(file.getAbsolutePath());
                    UtilsHelper.openFile(getContext(), line.getFileName(), file);
                }
                notifyDataSetChanged();
            }
        });

    }

    @Override
    public void setProgress(final FileMsgItem item, final long percent) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                FileDownloadManager.getInstance().setProgress(item.getCreateTime() + "0", percent);
            }
        });
    }

    /**
     * Passed straight to the upload manager on the calling thread, without going through mHandler.
     */
    @Override
    public void uploadProgress(FileMsgItem line, long finished, long total) {
        FileUploadManager.getInstance().updateProgress(line, finished, total);
    }

    /**
     * The manager's success handling and the refresh both run inside the posted task, so they
     * happen together on mHandler's thread.
     */
    @Override
    public void uploadSuccess(final FileMsgItem line) {

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                FileUploadManager.getInstance().uploadSuccess(line);
                ChooseMoreAdapter.this.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void uploadFail(FileMsgItem line) {
        FileUploadManager.getInstance().uploadFail(line);
    }

    @Override
    public void downloadFail(final FileMsgItem line) {

    }

    /**
     * Undoes both registrations made in the constructor; after this the upload manager has no
     * listener at all.
     */
    @Override
    public void onDestory() {
        FileDownloadManager.getInstance().removeListener(this);
        FileUploadManager.getInstance().setListener(null);
    }

    /**
     * Runs when a file upload finishes, with body as returned for the upload. The item is marked
     * successful, flagged and given download state 2 whether or not the stored message is found.
     * The list is always refreshed 200 ms later.
     */
    @Override
    public void uploadEnd(final FileMsgItem line, String body) {
        line.setSuccess(true);
        line.setUploadFlag(true);
        line.setDownload(2);
        MessagePojo message = new Select().from(MessagePojo.class)
                .where("Id=?", line.getId())
                .executeSingle();
        if (message != null) {
            // At least two "||"-separated fields are needed. For example, "abc||def" makes the
            // file URI the base URL plus "postdata/abc" and stores "abc" as the file path. The
            // whole body becomes the message's send body, and the local file, with "||" removed,
            // is copied into "files" under its name.
            String[] ss = body.split("\\|\\|");
            if (ss.length > 1) {
                FileUtil.copyFile(line.getLocalFile().replaceAll("\\|\\|", ""), "files", line.getFileName());
                String uri = MyApp.getInstance().getFileBaseUrl(0) + String.format("postdata/%s", ss[0]);
                message.setFilePath(ss[0]);
                line.setFileUri(uri);
                message.setSendBody(body);
                message.save();


                // The conversation preview shows the file-info string in brackets instead of the
                // raw upload body.
                String contentold="[" + mContext.getResources().getString(R.string.file_info) + "]";

                Method.FontInfo font = new Method.FontInfo();
                font.szFontType = "";
                font.fontColor = 0x000000;
                PersonModel account = MyApp.getInstance().getAccount();
                final byte[] finalMsgBody = RequestTCPMessage.UserMessage2(line.getSendTo(),
                        account.getUserid(), account.getName(), Method.MessageType.MessageType_File,
                        body, font, message.getServerId());


                // The event is posted before the send is attempted and carries the same body, even
                // one of one byte or less that is then not sent.
                EventBus.getDefault().post(new RefreshConverEvent(finalMsgBody,
                        line.getSendTo(), contentold, 0));

                if (finalMsgBody != null && finalMsgBody.length > 1) {
                    MyApp.getInstance().getExcutorService().submit(new Runnable() {
                        @Override
                        public void run() {
                            PushSDK.getInstance().sendData(MyApp.getContext(), finalMsgBody);
                        }
                    });
                }

                // Tracking happens even when the body was too short to send.
                MessageTracker.getInstance().trackMsg(message.getServerId(), message.getCreateTime(), 0);
            }
        }


        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ChooseMoreAdapter.this.notifyDataSetChanged();
            }
        }, 200);
    }

    /**
     * Returning false leaves long presses unconsumed, so other long-click handling still runs.
     */
    @Override
    public boolean onLongClick(View v) {
        return false;
    }
}
