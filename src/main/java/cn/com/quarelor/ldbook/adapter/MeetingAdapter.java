/*
 * Adapts a meeting chat's messages to list rows: each entry pairs a display row with the stored
 * message it came from, newView inflates one of four layouts by view type, and bindView fills it.
 * Own messages sit on the right with the account avatar, and others sit on the left with the
 * sender's name and avatar. The adapter also handles the row clicks. A left avatar tap looks up
 * the speaker, a frame tap plays a voice record or opens an image viewer or map, and the resend
 * icon asks for confirmation before it rebuilds and sends the stored message in the background.
 * View tags carry state from binding to clicks: frame holds the row position, iv_resend and
 * leftHead hold the row item.
 */
package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.quarelor.ldbook.GifViewActivity;
import cn.com.quarelor.ldbook.ImageViewPagerActivity;
import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.loader.ImageLoaderPro;
import cn.com.quarelor.ldbook.loader.MapLoaderPro;
import cn.com.quarelor.ldbook.model.ContactModel;
import cn.com.quarelor.ldbook.model.DepartPojo;
import cn.com.quarelor.ldbook.model.EmpRow;
import cn.com.quarelor.ldbook.model.ImageMsgItem;
import cn.com.quarelor.ldbook.model.ItemRow;
import cn.com.quarelor.ldbook.model.MapMsgItem;
import cn.com.quarelor.ldbook.model.MeetingPojo;
import cn.com.quarelor.ldbook.model.MessagePojo;
import cn.com.quarelor.ldbook.model.PersonModel;
import cn.com.quarelor.ldbook.model.PersonPojo;
import cn.com.quarelor.ldbook.model.RecordMsgItem;
import cn.com.quarelor.ldbook.model.SimpleMsgItem;
import cn.com.quarelor.ldbook.push.PushSDK;
import cn.com.quarelor.ldbook.service.MediaPlayService;
import cn.com.quarelor.ldbook.tools.MessageTracker;
import cn.com.quarelor.ldbook.tools.Utils;
import cn.com.quarelor.ldbook.util.AvatarUtil;
import cn.com.quarelor.ldbook.web.Method;
import cn.com.quarelor.ldbook.web.SendRequest;
import cn.com.quarelor.ldbook.widget.TextViewEx;
import cn.com.quarelor.ldbook.widget.TwDialogBuilder;
import cn.com.quarelor.oa.R;

import com.activeandroid.query.Select;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class MeetingAdapter extends BaseChatAdapter {

    /**
     * Gallery list rebuilt from every stored message on each non-gif image tap. It is always an
     * ArrayList, which lets onClick cast it when putting it in the intent extra.
     */
    private List<String> imageList = new ArrayList<>();

    /**
     * Holds the body last built by resendMsg.
     */
    byte[] msgBody = null;

    /**
     * Sets the base class's channel flag and chat type 2 before any row is built.
     */
    public MeetingAdapter(Context context, List<MessagePojo> list, String groupName) {
        super(context, list, groupName);
        isChannel = true;
        mChatType = 2;
    }

    @Override
    public void addItem(ItemRow item, MessagePojo source) {
        // Types 1 and 99 are image rows, so the item must be an ImageMsgItem. Their big-image URL
        // is inserted at the front, so bigUrl runs newest-added first: adding images A then B
        // gives [B, A].
        if (item.getType() == 1 || item.getType() == 99) {
            bigUrl.add(0, ((ImageMsgItem) item).getBigImg());
        }
        // dataList and source grow together, so one index finds both a row and the stored message
        // it came from.
        dataList.add(item);
        this.source.add(source);
    }

    @Override
    public void addItem(ItemRow item, String source, MessagePojo pojo) {
        // Same steps as the other overload. The String argument is not stored; the pojo is.
        if (item.getType() == 1 || item.getType() == 99) {
            bigUrl.add(0, ((ImageMsgItem) item).getBigImg());
        }
        dataList.add(item);
        this.source.add(pojo);
    }

    @Override
    public void removeItem(ItemRow item) {

    }

    /**
     * 设置对应聊天的左右View
     *
     * @param isSelf
     * @param fo
     * @param item
     * @param type
     */
    private void showChatItem(final boolean isSelf, MsgHolder fo, ItemRow item, int type) {
        // Own messages hide the left avatar and the name, align right and use white text when the
        // row has a text view. The right avatar shows the account icon, or the default people icon
        // when the account has none.
        if (isSelf) {
            fo.leftHead.setVisibility(View.INVISIBLE);
            fo.rightHead.setVisibility(View.VISIBLE);
            fo.nameView.setVisibility(View.INVISIBLE);
            fo.nameView.setText("");
            fo.main.setGravity(Gravity.RIGHT);
            if (fo.msgView != null) {
                fo.msgView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            }
            if (TextUtils.isEmpty(MyApp.getInstance().getAccount().getIcon())) {
                AvatarUtil.displayLoaclAvatar(cn.com.quarelor.gctx.R.drawable.people_icon, fo.rightHead);
            } else {
                AvatarUtil.displayAvatar(MyApp.getInstance().getAccount().getIcon(), fo.rightHead);
            }

            // Image, map, video and face rows get a picture-style bubble, and every other type
            // gets a text bubble.
            if (type == VIEW_IMAGE || type == VIEW_MAP || type == VIEW_VIDEO || type == VIEW_FACE) {
                fo.frame.setBackgroundResource(cn.com.quarelor.gctx.R.drawable.img_right_over);
            } else {
                fo.frame.setBackgroundResource(cn.com.quarelor.gctx.R.drawable.comm_right_over);
            }
        } else {
            fo.leftHead.setVisibility(View.VISIBLE);
            // The item goes on the left avatar so that the avatar click handler can read its
            // speaker id.
            fo.leftHead.setTag(item);
            fo.rightHead.setVisibility(View.INVISIBLE);
            fo.nameView.setVisibility(View.VISIBLE);
            fo.main.setGravity(Gravity.LEFT);
            // Falls back to rName when the sender name is null or empty.
            if (item.getSenderName() != null && !TextUtils.isEmpty(item.getSenderName())) {
                fo.nameView.setText(item.getSenderName());
            } else {
                fo.nameView.setText(item.getrName());
            }

            if (TextUtils.isEmpty(item.getHeadIcon())) {
                AvatarUtil.displayLoaclAvatar(cn.com.quarelor.gctx.R.drawable.people_icon, fo.leftHead);
            } else {
                AvatarUtil.displayAvatar(item.getHeadIcon(), fo.leftHead);
            }

            if (fo.msgView != null) {
                fo.msgView.setTextColor(ContextCompat.getColor(getContext(), cn.com.quarelor.gctx.R.color.person_name));
            }

            if (type == VIEW_IMAGE || type == VIEW_MAP || type == VIEW_VIDEO || type == VIEW_FACE) {
                fo.frame.setBackgroundResource(cn.com.quarelor.gctx.R.drawable.img_left_over);
            } else {
                fo.frame.setBackgroundResource(cn.com.quarelor.gctx.R.drawable.comm_left_over);
            }
        }
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        // frame's tag holds the position last bound into this view. It is cleared first, so every
        // row is rebound on each call. Time rows have no frame, so they always rebind.
        MsgHolder holder = (MsgHolder) view.getTag();
        if (holder.frame != null) {
            holder.frame.setTag(null);
        }
        if (holder.frame == null || holder.frame.getTag() == null
                || (holder.frame.getTag() != null && (int) holder.frame.getTag() != position)) {
            // The view type picks the branch: header and tip rows only set the title text, picture
            // and map rows load an image, and every other type is treated as a text or voice row.
            int type = getItemViewType(position);
            if (type == VIEW_HEADER) {
                ItemRow item = getItem(position);
                holder.titleView.setText(item.getTime());
            } else if (type == VIEW_TIP) {
                SimpleMsgItem item = ((SimpleMsgItem) getItem(position));
                holder.titleView.setText(item.getMsg());
            } else if (type == VIEW_IMAGE) {
                if (holder.frame.getTag() == null || (holder.frame.getTag() != null && (int) holder.frame.getTag() != position)) {
                    ImageMsgItem img = (ImageMsgItem) getItem(position);
                    // Stores the position on the frame. onClick casts this tag back to int to find
                    // the row that was tapped.
                    holder.frame.setTag(position);
                    holder.imgView.setImageDrawable(null);

                    // The resend icon shows only for own messages that failed. Its tag holds the
                    // item so the resend dialog can read it.
                    if (img.getIsSend()) {
                        if (img.isSuccess()) {
                            holder.iv_resend.setVisibility(View.GONE);
                        } else {
                            holder.iv_resend.setVisibility(View.VISIBLE);
                            holder.iv_resend.setTag(img);
                        }
                    } else {
                        holder.iv_resend.setVisibility(View.GONE);
                    }
                    // A big-image URL containing "gif" fixes the image view at 140 by 140 dp,
                    // converted to pixels for the current screen.
                    if (img.getBigImg() != null && img.getBigImg().contains("gif")) {
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                                Utils.convertDIP2PX(MyApp.getContext(), 140), Utils.convertDIP2PX(MyApp.getContext(), 140));
                        holder.imgView.setLayoutParams(layoutParams);
                    }
                    ImageLoaderPro.getInstance().displayChatFavImg(img, holder.imgView, getGroupname(), 2);
                    showChatItem(img.getIsSend(), holder, img, type);
                }
            } else if (type == VIEW_FACE) {
                // Face rows take the same steps as image rows: resend icon, gif sizing, then
                // loading through the same loader call.
                if (holder.frame.getTag() == null || (holder.frame.getTag() != null && (int) holder.frame.getTag() != position)) {
                    ImageMsgItem img = (ImageMsgItem) getItem(position);
                    holder.frame.setTag(position);
                    holder.imgView.setImageDrawable(null);

                    if (img.getIsSend()) {
                        if (img.isSuccess()) {
                            holder.iv_resend.setVisibility(View.GONE);
                        } else {
                            holder.iv_resend.setVisibility(View.VISIBLE);
                            holder.iv_resend.setTag(img);
                        }
                    } else {
                        holder.iv_resend.setVisibility(View.GONE);
                    }
                    if (img.getBigImg() != null && img.getBigImg().contains("gif")) {
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                                Utils.convertDIP2PX(MyApp.getContext(), 140), Utils.convertDIP2PX(MyApp.getContext(), 140));
                        holder.imgView.setLayoutParams(layoutParams);
                    }
                    ImageLoaderPro.getInstance().displayChatFavImg(img, holder.imgView, getGroupname(), 2);
                    showChatItem(img.getIsSend(), holder, img, type);
                }
            } else if (type == VIEW_MAP) {
                if (holder.frame.getTag() == null || (holder.frame.getTag() != null && (int) holder.frame.getTag() != position)) {
                    MapMsgItem map = (MapMsgItem) getItem(position);
                    holder.frame.setTag(position);

                    holder.imgView.setImageDrawable(null);

                    if (map.getIsSend()) {
                        if (map.isSuccess()) {
                            holder.iv_resend.setVisibility(View.GONE);
                        } else {
                            holder.iv_resend.setVisibility(View.VISIBLE);
                            holder.iv_resend.setTag(map);
                        }
                    } else {
                        holder.iv_resend.setVisibility(View.GONE);
                    }

                    // The message text is placed as the marker position of a static map image at
                    // zoom 17 and size 450 by 270.
                    String url = String.format("http://restapi.amap.com/v3/staticmap?markers=mid,,:%s&key=YOUR_AMAP_KEY&zoom=17&size=450*270",
                            map.getMsg());
                    MapLoaderPro.getInstance().displayChatMap(url, holder.imgView);
                    showChatItem(map.getIsSend(), holder, map, type);
                }
            } else {
                SimpleMsgItem msg = (SimpleMsgItem) getItem(position);
                // Type 2 is a voice message. The record always loads into the user voice view; own
                // messages show that view and received ones show the friend view.
                if (msg.getType() == 2) {
                    recorderLoader.loadRecord(((RecordMsgItem) msg).getRecordFilePath(), holder.voiceUser, msg.getSpeckId());
                    if (msg.getIsSend()) {
                        holder.voiceUser.setVisibility(View.VISIBLE);
                        holder.voiceFriend.setVisibility(View.GONE);
                    } else {
                        holder.voiceUser.setVisibility(View.GONE);
                        holder.voiceFriend.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Non-voice text rows hide both voice icons.
                    holder.voiceUser.setVisibility(View.GONE);
                    holder.voiceFriend.setVisibility(View.GONE);
                }

                // Unlike picture rows, the resend icon here follows isSuccess alone, without
                // checking whether the message is the user's own.
                if (msg.isSuccess()) {
                    holder.iv_resend.setVisibility(View.GONE);
                } else {
                    holder.iv_resend.setVisibility(View.VISIBLE);
                    holder.iv_resend.setTag(msg);
                }
                holder.frame.setTag(position);
                showChatItem(msg.getIsSend(), holder, msg, type);
                // Received text rows show links in black.
                if (!msg.getIsSend() && holder.msgView != null) {
                    holder.msgView.setLinkTextColor(Color.BLACK);
                }
                holder.msgView.setTag(position);
                // The text goes through setGifText, and the position tag on the text view is set
                // just before.
                holder.msgView.setGifText(msg.getMsg());
            }
        }
    }

    @Override
    protected View newView(Context context, int position, ViewGroup viewGroup) {
        View v;
        int type = getItemViewType(position);
        // Header and tip rows share the time row layout and set only titleView. Their holder has
        // no frame, which bindView checks before touching it.
        if (type == VIEW_HEADER || type == VIEW_TIP) {
            v = LayoutInflater.from(context).inflate(cn.com.quarelor.gctx.R.layout.time_row, null);
            MsgHolder fo = new MsgHolder();
            fo.titleView = (TextView) v.findViewById(com.zhihu.matisse.R.id.title);
            v.setTag(fo);
        } else if (type == VIEW_IMAGE || type == VIEW_FACE) {
            v = LayoutInflater.from(context).inflate(cn.com.quarelor.gctx.R.layout.channel_img_row, null);
            MsgHolder fo = new MsgHolder();
            fo.imgView = (SimpleDraweeView) v.findViewById(cn.com.quarelor.gctx.R.id.img);
            fo.frame = v.findViewById(cn.com.quarelor.gctx.R.id.frame);
            fo.leftHead = (ImageView) v.findViewById(cn.com.quarelor.gctx.R.id.button1);
            fo.rightHead = (ImageView) v.findViewById(cn.com.quarelor.gctx.R.id.button2);
            fo.nameView = (TextView) v.findViewById(cn.com.quarelor.gctx.R.id.name);
            fo.main = (LinearLayout) v.findViewById(cn.com.quarelor.gctx.R.id.main);
            fo.iv_resend = (ImageView) v.findViewById(cn.com.quarelor.gctx.R.id.iv_resend);
            // Each clickable part is routed to this adapter's own onClick and onLongClick, which
            // tell the parts apart by view id.
            fo.iv_resend.setOnClickListener(this);
            fo.frame.setOnClickListener(this);
            fo.frame.setOnLongClickListener(this);
            fo.leftHead.setOnClickListener(this);
            v.setTag(fo);
        } else if (type == VIEW_MAP) {
            v = LayoutInflater.from(context).inflate(cn.com.quarelor.gctx.R.layout.channel_map_row, null);
            MsgHolder fo = new MsgHolder();
            fo.imgView = (SimpleDraweeView) v.findViewById(cn.com.quarelor.gctx.R.id.img);
            fo.frame = v.findViewById(cn.com.quarelor.gctx.R.id.frame);
            fo.leftHead = (ImageView) v.findViewById(cn.com.quarelor.gctx.R.id.button1);
            fo.rightHead = (ImageView) v.findViewById(cn.com.quarelor.gctx.R.id.button2);
            fo.nameView = (TextView) v.findViewById(cn.com.quarelor.gctx.R.id.name);
            fo.main = (LinearLayout) v.findViewById(cn.com.quarelor.gctx.R.id.main);
            fo.iv_resend = (ImageView) v.findViewById(cn.com.quarelor.gctx.R.id.iv_resend);
            fo.iv_resend.setOnClickListener(this);
            fo.frame.setOnClickListener(this);
            fo.frame.setOnLongClickListener(this);
            fo.leftHead.setOnClickListener(this);
            v.setTag(fo);
        } else {
            v = LayoutInflater.from(context).inflate(cn.com.quarelor.gctx.R.layout.channel_msg_row, null);
            MsgHolder fo = new MsgHolder();
            fo.leftHead = (ImageView) v.findViewById(cn.com.quarelor.gctx.R.id.button1);
            fo.rightHead = (ImageView) v.findViewById(cn.com.quarelor.gctx.R.id.button2);
            fo.nameView = (TextView) v.findViewById(cn.com.quarelor.gctx.R.id.name);
            fo.main = (LinearLayout) v.findViewById(cn.com.quarelor.gctx.R.id.main);
            fo.msgView = (TextViewEx) v.findViewById(cn.com.quarelor.gctx.R.id.msg);
            fo.frame = v.findViewById(cn.com.quarelor.gctx.R.id.frame);
            fo.iv_resend = (ImageView) v.findViewById(cn.com.quarelor.gctx.R.id.iv_resend);
            fo.iv_resend.setOnClickListener(this);
            fo.frame.setOnClickListener(this);
            fo.frame.setOnLongClickListener(this);
            // Text rows also take a long click on the text itself, not only on the frame.
            fo.msgView.setOnLongClickListener(this);
            fo.leftHead.setOnClickListener(this);
            fo.voiceFriend = (ImageView) v.findViewById(cn.com.quarelor.gctx.R.id.msg_friend_voice);
            fo.voiceUser = (ImageView) v.findViewById(cn.com.quarelor.gctx.R.id.msg_user_voice);
            v.setTag(fo);

        }
        return v;
    }

    /**
     * Fields a layout lacks stay null. Time rows fill only titleView, and picture and map rows
     * leave msgView and both voice views unset.
     */
    private static class MsgHolder {
        SimpleDraweeView imgView;
        ImageView leftHead;
        ImageView rightHead;
        TextView nameView;
        TextView titleView;
        TextViewEx msgView;
        View frame;
        LinearLayout main;
        ImageView voiceUser;
        ImageView voiceFriend;
        ImageView iv_resend;

    }

    @Override
    public boolean onLongClick(View view) {
        // Returning true consumes the long click.
        toForword(view);
        return true;
    }

    @Override
    public void onClick(final View v) {
        int id = v.getId();
        // A tap on the left avatar uses the item that showChatItem left in its tag.
        if (id == cn.com.quarelor.gctx.R.id.button1) { // 左边头像的点击事件
            ItemRow item = (ItemRow) v.getTag();
            if (item != null && item.getSpeckId() != null) {
                // Finds the speaker in the local person table by pid together with the account's
                // cid and vid. When no row matches, the click ends with no action.
                PersonPojo d = new Select().from(PersonPojo.class)
                        .where("pid=? and cid=? and vid=?",
                                item.getSpeckId(), MyApp.getInstance().getAccount().getCid(),
                                MyApp.getInstance().getAccount().getVid())
                        .executeSingle();
                if (d == null) {
                    return;
                }
                // Looks up the employee row by the person's user name and copies its name, post
                // and phone fields into a ContactModel.
                EmpRow emp = DepartPojo.findEmployeeRow(d.getUname());
                if (emp != null) {
                    ContactModel model = new ContactModel();
                    model.setPname(emp.getName());
                    model.setPpost(emp.getSubtitle());
                    model.setEmployeehomephone(emp.getHomephone());
                    model.setUname(emp.getUname());
                    model.setPofficenumber(emp.getOfficephone());
                    model.setPphonenumber_1(emp.getMobile1());
                    model.setPphonenumber_2(emp.getMobileshort1());
                    model.setLiantong(emp.getMobile2());
                    model.setLiantongshort(emp.getMobileshort2());
                    model.setEmployeetelecomphone(emp.getMobile3());
                    model.setEmployeetelecomphoneshort(emp.getMobileshort3());
                }
            }
        } else if (id == cn.com.quarelor.gctx.R.id.frame) {
            // Reads the position that bindView stored on the frame. Every item that reaches this
            // line must be a SimpleMsgItem for the cast to hold.
            final SimpleMsgItem msg = (SimpleMsgItem) getItem((int) v.getTag());
            if (msg.getType() == 2) {
                ImageView voiceView;
                AnimationDrawable voice;
                // The voice view and its animation are chosen by whether the message was sent or
                // received.
                if (msg.getIsSend()) {
                    voiceView = (ImageView) v.findViewById(cn.com.quarelor.gctx.R.id.msg_user_voice);
                    voice = (AnimationDrawable) mContext.getResources()
                            .getDrawable(cn.com.quarelor.gctx.R.drawable.left_voice);
                } else {
                    voiceView = (ImageView) v.findViewById(cn.com.quarelor.gctx.R.id.msg_friend_voice);
                    voice = (AnimationDrawable) mContext.getResources()
                            .getDrawable(cn.com.quarelor.gctx.R.drawable.right_voice);
                }
                voiceView.setImageDrawable(voice);
                // The record file name is the second segment of the stored path split on "/", so
                // "voice/a.amr" gives "a.amr". The path needs at least one "/" for that index to
                // exist.
                MediaPlayService.getInstance()
                        .palyRecord(voiceView, voice, msg.getIsSend(),
                                recorderLoader.getRecordFile(((RecordMsgItem) msg).getRecordFilePath().split("/")[1]));

            } else if (msg.getType() == 1 || msg.getType() == 4 || msg.getType() == 99) {
                if (msg instanceof ImageMsgItem) {
                    ImageMsgItem imgMsg = (ImageMsgItem) msg;
                    if (imgMsg.getBigImg() != null && imgMsg.getBigImg().contains("gif")) {
                        // Gif images open in their own viewer, which gets the local path when
                        // there is one and the big-image URL otherwise, along with personId.
                        Intent intent = new Intent(mContext, GifViewActivity.class);
                        if (!TextUtils.isEmpty(imgMsg.getLocalPath())) {
                            intent.putExtra("img", imgMsg.getLocalPath());
                        } else {
                            intent.putExtra("img", imgMsg.getBigImg());
                        }
                        intent.putExtra("pid", personId);
                        mContext.startActivity(intent);
                    } else {
                        // Rebuilds the gallery from all stored messages in list order, so its
                        // contents match the current conversation.
                        imageList.clear();
                        for (int i = 0; i < source.size(); i++) {
                            MessagePojo message = source.get(i);
                            if (message.getMsgType() == 1) {
                                if (message.getLocalPath() != null) {
                                    // A type 1 message with a local path gets the "LocalPath"
                                    // suffix appended, so "p" becomes "pLocalPath". Without a
                                    // local path, the server file path is used instead.
                                    imageList.add(message.getLocalPath() + "LocalPath");
                                } else {
                                    imageList.add(message.getFilePath());
                                }
                            } else if (message.getMsgType() == 6) {
                                // Type 6 content without "[" is skipped. With one, the part
                                // between the first "[" and first "]" loses its first and last
                                // characters and is split on "||". The second field is used, e.g.
                                // "x[{a||b}]" gives "a||b", then "b". Content without such a "]"
                                // or with fewer than two fields is skipped.
                                String c = message.getContent();
                                if (!c.contains("[") || c.indexOf("]") <= c.indexOf("[") + 2)
                                    continue;
                                String t = c.substring(c.indexOf("[") + 1, c.indexOf("]"));
                                t = t.substring(1, t.length() - 1);
                                String[] array = t.split("\\|\\|");
                                if (array.length > 1)
                                    imageList.add(array[1]);
                            }
                        }
                        Intent intent = new Intent(mContext, ImageViewPagerActivity.class);
                        // The starting image is the local path when there is one. Otherwise it is
                        // the message text when the big-image URL is empty, and the big-image URL
                        // in all other cases.
                        if (!TextUtils.isEmpty(imgMsg.getLocalPath())) {
                            intent.putExtra("current", imgMsg.getLocalPath());
                        } else if (TextUtils.isEmpty(imgMsg.getBigImg())) {
                            intent.putExtra("current", imgMsg.getMsg());
                        } else {
                            intent.putExtra("current", imgMsg.getBigImg());
                        }

                        // This cast holds because imageList is created as an ArrayList and never
                        // reassigned.
                        intent.putStringArrayListExtra("bigurl", (ArrayList<String>) imageList);
                        mContext.startActivity(intent);
                    }
                } else {
                    // Hands the map item on to the navigation screen.
                    MapMsgItem m = (MapMsgItem) msg;
                    toNavicateActivity(m);
                }
            }

        } else if (id == cn.com.quarelor.gctx.R.id.iv_resend) {
            // 重发消息
            new TwDialogBuilder(mContext).setTitle(cn.com.quarelor.gctx.R.string.attention)
                    .setMessage(cn.com.quarelor.gctx.R.string.resend_tip)
                    .setPositiveButton(cn.com.quarelor.gctx.R.string.ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            // Reads the item from the resend icon's tag when OK is pressed, as
                            // bindView last set it.
                            SimpleMsgItem item = (SimpleMsgItem) v.getTag();
                            resendMsg(item);
                        }
                    })
                    .setNegativeButton(cn.com.quarelor.gctx.R.string.soft_update_cancel, null)
                    .create().show();
        }
    }

    private void resendMsg(SimpleMsgItem item){
        // The meeting is found by the item's sendTo value used as meetingId. The stored message is
        // found by its Id together with the account's cid.
        MeetingPojo pojo = new Select().from(MeetingPojo.class)
                .where("meetingId = ?", item.getSendTo()).executeSingle();
        final PersonModel per = MyApp.getInstance().getAccount();
        final MessagePojo msg = new Select().from(MessagePojo.class)
                .where("Id = ? and cid = ?", item.getId(), MyApp.getInstance()
                        .getAccount().getCid()).executeSingle();
        // Maps the row type to a send type: 0 is text, 2 sound, 3 file and 99 face, and any other
        // value counts as an image, so types 1 and 4 both become Image.
        Method.MessageType type = item.getType() == 0 ? Method.MessageType.MessageType_Text : item.getType() == 2 ? Method.MessageType.MessageType_Sound : item.getType() == 3 ? Method.MessageType.MessageType_File : item.getType() == 99 ? Method.MessageType.MessageType_Face : Method.MessageType.MessageType_Image;
        Method.FontInfo fontInfo = new Method.FontInfo();
        // Sends with an empty font name and a font color of 0.
        fontInfo.szFontType = "";
        fontInfo.fontColor = 0;
        // The body is rebuilt from the message's stored send body and server id. The sender's id
        // and name come from the current account, and the result is kept in msgBody.
        msgBody = SendRequest.MeetMessage(pojo.getMeetId(), pojo.getMeetingName(), per.getUserid(),
                per.getName(), type, msg.getSendBody(), fontInfo, msg.getServerId());

        // 后台发词
        if (msgBody != null && msgBody.length > 1) {
            // Only a body longer than one byte is tracked and sent. The tracker receives the
            // server id, the creation time and 0; otherwise nothing is sent and the stored message
            // stays unchanged.
            MessageTracker.getInstance().trackMsg(msg.getServerId(),
                    msg.getCreateTime(), 0);
            // The task captures this local copy, so a later resendMsg call that reassigns msgBody
            // does not change what this task sends.
            final byte[] body = msgBody;
            MyApp.getInstance().getExcutorService().submit(new Runnable() {

                @Override
                public void run() {
                    // Runs on the executor thread. After sendData returns, the stored message is
                    // marked successful and saved, and then a refresh broadcast goes out.
                    PushSDK.getInstance().sendData(mContext, body);
                    msg.setSuccess(true);
                    msg.save();
                    Intent data = new Intent(
                            "zwtx_action_refersh_current_msg");
                    MyApp.getContext().sendBroadcast(data);
                }
            });
        }
    }
}
