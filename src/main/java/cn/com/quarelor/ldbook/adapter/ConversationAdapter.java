package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.loader.DraftCache;
import cn.com.quarelor.ldbook.loader.IMCache;
import cn.com.quarelor.ldbook.loader.OnlineCache;
import cn.com.quarelor.ldbook.model.DraftPojo;
import cn.com.quarelor.ldbook.model.TalkerRow;
import cn.com.quarelor.ldbook.util.AvatarUtilwx;
import cn.com.quarelor.ldbook.util.BitmapUtils;
import cn.com.quarelor.ldbook.util.DateUtil;
import cn.com.quarelor.ldbook.util.Utils;
import cn.com.quarelor.ldbook.web.Method;
import cn.com.quarelor.oa.tools.Constant;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会话数据适配器
 *
 */
public class ConversationAdapter extends EnhancedAdapter<TalkerRow> {

    private int textColor;
    private BitmapDrawable nullDrawable = new BitmapDrawable();

    /**
     * 对会话列表排序
     */
    public void sort() {
        try {
            //首先按照创建时间排序，然后按照未读消息排序，然后置顶排序，最后按特殊项排序
            if (dataList.size() > 0) {
                comparator.sort(dataList);
            }
        } catch (Exception e) {

        }
    }

    private ConversationComparator comparator;

    /**
     * 构造方法
     *
     * @param context  上下文
     * @param datalist 会话实体集合
     */
    public ConversationAdapter(Context context, List<TalkerRow> datalist) {
        super(context);
        dataList = datalist;
        sort();
        comparator = new ConversationComparator();
        DraftCache.getInstance().getDraftCache();
    }

    /**
     * 根据id查询实体
     *
     * @param pid
     * @return TalkerRow
     */
    public TalkerRow findRow(String pid) {
        for (TalkerRow row : dataList) {
            if (pid.equals(row.getPid()))
                return row;
        }
        return null;
    }

    public void setTextColor(int color) {
        textColor = color;
        notifyDataSetChanged();
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        TalkerRow talker = getItem(position);
        if (talker == null)
            return;
        ViewHolder vh = (ViewHolder) view.getTag();
        vh.overlay.setVisibility(View.GONE);

        ColorMatrix cm = new ColorMatrix();
        ColorMatrixColorFilter cmcf = new ColorMatrixColorFilter(cm);
        vh.iv_status.getHierarchy().setActualImageColorFilter(cmcf);


        //显示最后一条
        if (TextUtils.isEmpty(talker.getLastMsg())) {
            vh.msgView.setVisibility(View.GONE);
        } else {
            vh.msgView.setVisibility(View.VISIBLE);

        //内容中包含trueway_redbg标记时，只截取到标记处
        if (talker.getLastMsg().contains(":[" + MyApp.getContext().getResources().getString(R.string.quarelor_redbg) + "]")) {
            String lastmessage = talker.getLastMsg();
            String str = lastmessage.substring(0, lastmessage.indexOf(":[" + MyApp.getContext().getResources().getString(R.string.quarelor_redbg) + "]") + 7);
            vh.msgView.setText(str);
        } else if (!TextUtils.isEmpty(talker.getLastMsg())) {
            vh.msgView.setText(getChinese(talker.getLastMsg(), talker.getRowType()));
        } else {
            vh.msgView.setText("");
        }
        if (talker.getLastMsg().startsWith(MyApp.getContext().getResources().getString(R.string.last_login) + ":")) {
            vh.msgView.setText("");
        }


        }

        if (talker.getIsRead() == 0) {
            vh.numView.setVisibility(View.GONE);
        } else {
            vh.numView.setVisibility(View.VISIBLE);
            if (talker.getIsRead() > 99) {
                vh.numView.setText("N+");
            } else {
                vh.numView.setText(talker.getIsRead() + "");
            }
        }

        vh.nameView.setText(talker.getName());
        if (talker.getRowType()
                == 1) {
            if (IMCache.getInstance().isOfficial(talker.getPid())) {
                Uri uri = Uri.parse("res:///" + R.drawable.chat_dm_bg);

                vh.iv_status.setImageURI(uri);
            } else {
                vh.iv_status.getHierarchy().setPlaceholderImage(R.drawable.group_icon);
                vh.iv_status.getHierarchy().setFailureImage(R.drawable.group_icon);
                Uri uri = Uri.parse(MyApp.getInstance().getHttpBaseUrl() + "static/groupIcon/" + talker.getPid() + ".png");
                vh.iv_status.setImageURI(uri);
            }
            //群聊不显示终端类型
            vh.onlineView.setBackgroundDrawable(nullDrawable);
            //显示艾特信息
            if (talker.getIsAtmessage() > 0 && talker.getIsRead() > 0) {
                vh.atmsgView.setVisibility(View.VISIBLE);
            } else {
                vh.atmsgView.setVisibility(View.GONE);
            }

        } else if (talker.getRowType()
                == 2) {
            vh.atmsgView.setVisibility(View.GONE);
            vh.onlineView.setBackgroundDrawable(nullDrawable);

            if (OnlineCache.getInstance().isMeeting(talker.getPid())) {
                Uri uri = Uri.parse("res:///" + R.drawable.notify_meeting);

                vh.iv_status.setImageURI(uri);


            } else {
                Uri uri = Uri.parse("res:///" + R.drawable.discuss_icon_common);

                vh.iv_status.setImageURI(uri);
            }
        } else if (talker.getRowType()
                == 0) {
            vh.atmsgView.setVisibility(View.GONE);

            Method.TerminalType terType = OnlineCache.getInstance().getCache(talker.getPid());
            if (terType != null && !talker.getPid().equals(MyApp.getInstance().getAccount().getUserid())) {
                talker.setOnLine(true);
                if (terType == Method.TerminalType.TerminalType_Android) {

                    vh.onlineView.setBackgroundResource(R.drawable.online_android);

                } else if (terType == Method.TerminalType.TerminalType_Iphone) {
                    vh.onlineView.setBackgroundResource(R.drawable.online_iphone);
                } else {
                    vh.onlineView.setBackgroundResource(R.drawable.online_pc);
                }
            } else {
                talker.setOnLine(false);
                vh.onlineView.setBackgroundDrawable(nullDrawable);
            }
            if (talker.getPid().equals(MyApp.getInstance().getAccount().getUserid())) {
                Uri uri = Uri.parse("res:///" + R.drawable.myfile_icon_common);
                vh.iv_status.setImageURI(uri);
            } else {
                showContactAvatar(talker, vh.iv_status, vh.overlay);
            }
        } else if (talker.getRowType()
                == 3) {
            vh.onlineView.setBackgroundDrawable(nullDrawable);
            vh.nameView.setText(MyApp.getContext().getResources().getString(R.string.system_info));
            //显示系统消息的内容
            try {
                if (!TextUtils.isEmpty(talker.getLastMsg())) {
                    JSONObject json = new JSONObject(talker.getLastMsg());
                    vh.msgView.setText(json.getString("text"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AvatarUtilwx.displayLoaclAvatar(R.drawable.ic_sys_notify, vh.iv_status);
        } else if (talker.getRowType()
                == 4) {
            vh.onlineView.setBackgroundDrawable(nullDrawable);
            vh.nameView.setText(MyApp.getContext().getResources().getString(R.string.follow_tip));
            //显示关注消息的内容
            try {
                if (!TextUtils.isEmpty(talker.getLastMsg())) {
                    JSONObject json = new JSONObject(talker.getLastMsg());
                    vh.msgView.setText(json.getString("text"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AvatarUtilwx.displayLoaclAvatar(R.drawable.guanzhu, vh.iv_status);
        }

        if (DraftCache.getInstance().isOfficial(talker.getPid()) && (talker.getRowType()
                != 3)) {
            DraftPojo pojo = DraftCache.getInstance().getDraftCache().get(talker.getPid());
            String content = pojo.getContent();

            SpannableStringBuilder builder = new
                    SpannableStringBuilder("[" + MyApp.getContext().getResources().getString(R.string.draft) + "]" + content);
            String str = "[" + MyApp.getContext().getResources().getString(R.string.draft) + "]" + content;
            int start = str.indexOf("[" + MyApp.getContext().getResources().getString(R.string.draft) + "]");
            int end = start + ("[" + MyApp.getContext().getResources().getString(R.string.draft) + "]").length();
            builder.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            vh.msgView.setText(builder);
            if (vh.atmsgView != null) {
                vh.atmsgView.setVisibility(View.GONE);
            }
        }
        String time = null;
        try {
            time = dataList.get(position).getTime();
            vh.timeText.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(time) || time == null) {
                time = String.valueOf(System.currentTimeMillis());
            } else if (time.equals("0")) {
                vh.timeText.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            time = String.valueOf(System.currentTimeMillis());
        }
        vh.timeText.setText(DateUtil
                .getTimestampString(new Date(Utils.getTrueTime(Long.valueOf(time)))));

        //针对用户自定义字体颜色，进行颜色处理
        if (textColor != 0)
            vh.nameView.setTextColor(textColor);
    }

    private void showContactAvatar(TalkerRow contact, SimpleDraweeView avatarView,
                                   View overlayView) {
        String avatar = contact.getIcon();
        if (!TextUtils.isEmpty(avatar)) {
            if (contact.isOnLine()) {
                avatarView.getHierarchy().setFailureImage(R.drawable.people_icon);
                avatarView.getHierarchy().setPlaceholderImage(R.drawable.people_icon);
                avatarView.setImageURI(Uri.parse(contact.getIcon()));
            } else {
                avatarView.getHierarchy().setFailureImage(R.drawable.people_icon_gray);
                avatarView.getHierarchy().setPlaceholderImage(R.drawable.people_icon_gray);
                ColorMatrix cm = new ColorMatrix();
                cm.setSaturation(0);
                ColorMatrixColorFilter cmcf = new ColorMatrixColorFilter(cm);
                avatarView.getHierarchy().setActualImageColorFilter(cmcf);
                avatarView.setImageURI(Uri.parse(contact.getIcon()));
            }
        } else {
            if (Constant.getValue("IMG_WORDS", 0) == 1) {
                if (contact.isOnLine()) {
                    avatarView.setImageBitmap(BitmapUtils.textAsBitmap(mContext, R.color.title_bg, contact.getName(), 250));
                } else {
                    avatarView.setImageBitmap(BitmapUtils.textAsBitmap(mContext, R.color.gray_2, contact.getName(), 250));
                }
            } else {
                if (contact.isOnLine())
                    avatarView.setImageURI(Uri.parse("res:///" + R.drawable.people_icon));
                else
                    avatarView.setImageURI(Uri.parse("res:///" + R.drawable.people_icon_gray));
            }
        }
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.conversation_row, null);
        ViewHolder holder = new ViewHolder();
        holder.overlay = view.findViewById(R.id.overlay);
        holder.msgView = view.findViewById(R.id.msg);
        holder.nameView = view.findViewById(R.id.name);
        holder.onlineView = view.findViewById(R.id.time);
        holder.iv_status = view.findViewById(R.id.icon);
        holder.numView = view.findViewById(R.id.num);
        holder.atmsgView = view.findViewById(R.id.attext);
        holder.timeText = view.findViewById(R.id.timeText);
        view.setTag(holder);
        return view;
    }

    /**
     * 移除与指定行pid相同的会话
     *
     * @param row
     */
    public void removeAtRow(TalkerRow row) {
        for (int i = 0; i < dataList.size(); i++) {
            if (dataList.get(i).getPid().equals(row.getPid()))
                dataList.remove(i);
        }
    }

    @Override
    public void notifyDataSetChanged() {
        try {
            sort();
            super.notifyDataSetChanged();
        } catch (Exception e) {
        }
    }

    //切换在线状态
    public void getOnline(TalkerRow trow) {
        for (int i = 0; i < dataList.size(); i++) {
            if (trow == dataList.get(i)) {
                if (trow.isOnLine()) {
                    trow.setOnLine(false);
                } else {
                    trow.setOnLine(true);
                }
            }
        }
        notifyDataSetChanged();
    }

    //更新会话的时间
    public void getLastTime(TalkerRow talkerRow) {
        for (int i = 0; i < dataList.size(); i++) {
            if (talkerRow == dataList.get(i)) {
                dataList.get(i).setTime(talkerRow.getTime());
            }
        }
    }

    //获取每个聊天的isread 并返回isread的总和
    public int getISread() {
        int count = 0;
        super.notifyDataSetChanged();
        for (int i = 0; i < dataList.size(); i++) {
            count = count + dataList.get(i).getIsRead();
        }
        return count;
    }

    public String getChinese(String str, int ty) {
        String prefixStr = "";
        if (str.contains("[文件信息]")) {
            if (ty == 1) {
                if (!TextUtils.isEmpty(str)) {
                    String[] arr = str.split(":");
                    prefixStr = arr[0] + ":";
                    str = "[" + mContext.getResources().getString(R.string.mfileinfo) + "]";
                }
            } else {
                str = "[" + mContext.getResources().getString(R.string.mfileinfo) + "]";
            }


        } else if (str.contains("[位置信息]")) {
            if (ty == 1) {
                if (!TextUtils.isEmpty(str)) {
                    String[] arr = str.split(":");
                    prefixStr = arr[0] + ":";
                    str = "[" + mContext.getResources().getString(R.string.mlocationinfo) + "]";
                }
            } else {
                str = "[" + mContext.getResources().getString(R.string.mlocationinfo) + "]";
            }
        } else if (str.contains("[签到信息]")) {

            return str;
        } else if (str.contains("longitude") && str.contains("latitude")) {
            str = MyApp.getInstance().getAccount().getName() + ":" + "[签到信息]";

        } else if (str.contains("[表情信息]")) {
            if (ty == 1) {
                if (!TextUtils.isEmpty(str)) {
                    String[] arr = str.split(":");
                    prefixStr = arr[0] + ":";
                    str = "[表情信息]";
                }
            } else {
                str = "[表情信息]";
            }
        } else if (str.contains("[图片信息]")) {
            if (ty == 1) {
                if (!TextUtils.isEmpty(str)) {
                    String[] arr = str.split(":");
                    prefixStr = arr[0] + ":";
                    str = "[" + mContext.getResources().getString(R.string.mimageinfo) + "]";
                }
            } else {
                str = "[" + mContext.getResources().getString(R.string.mimageinfo) + "]";
            }
        } else if (str.contains("[图文混合]")) {
            if (ty == 1) {
                if (!TextUtils.isEmpty(str)) {
                    String[] arr = str.split(":");
                    prefixStr = arr[0] + ":";
                    str = "[" + mContext.getResources().getString(R.string.mimageandmsg) + "]";
                }
            } else {
                str = "[" + mContext.getResources().getString(R.string.mimageandmsg) + "]";
            }

        } else if (str.contains("[语音信息]")) {
            if (ty == 1) {
                if (!TextUtils.isEmpty(str)) {
                    String[] arr = str.split(":");
                    prefixStr = arr[0] + ":";
                    str = "[" + mContext.getResources().getString(R.string.maudioinfo) + "]";
                }
            } else {
                str = "[" + mContext.getResources().getString(R.string.maudioinfo) + "]";
            }

        } else if (str.contains("[文件共享]")) {
            if (ty == 1) {
                if (!TextUtils.isEmpty(str)) {
                    String[] arr = str.split(":");
                    prefixStr = arr[0] + ":";
                    str = "[" + mContext.getResources().getString(R.string.mfileshare) + "]";
                }
            } else {
                str = "[" + mContext.getResources().getString(R.string.mfileshare) + "]";
            }

        } else if (str.contains("[中威红包]")) {
            if (ty == 1) {
                if (!TextUtils.isEmpty(str)) {
                    String[] arr = str.split(":");
                    prefixStr = arr[0] + ":";
                    str = "[" + mContext.getResources().getString(R.string.mtrueredbag) + "]";
                }
            } else {
                str = "[" + mContext.getResources().getString(R.string.mtrueredbag) + "]";
            }

        } else if (str.contains("[公告标题]")) {
            String notify;
            if (ty == 1 && !TextUtils.isEmpty(str)) {
                String[] arr = str.split(":");
                notify = arr[1];
                prefixStr = arr[0] + ":";
            } else {
                notify = str;
            }
            //如果是公告内容，判断是否包含$#!@$#，获取$#!@$#前的文字
            if (str.contains("$#!@$#")) {
                str = notify.split("\\$#!@\\$#")[0];
            } else {
                str = notify;
            }
        }

        return prefixStr + str;
    }

    private static class ViewHolder {
        SimpleDraweeView iv_status;
        TextView msgView;
        LinearLayout iv_group;
        View overlay;
        TextView nameView;
        TextView onlineView;
        TextView numView, atmsgView;
        TextView timeText;
    }
}
