/*
 * Shows work-reminder rows with a title, sender name, time, optional thumbnail, collapsible
 * content and a delete icon. Content is cut to about two lines' width. Tapping the body or the
 * arrow flips the item's show-all flag and redraws, and tapping the thumbnail opens
 * ImageViewActivity. Delete mode comes from the base adapter's isChecked. setDelType and addAllMsg
 * decide which items are deletable by comparing each item's source user with currentUserID, and
 * bindView shows the delete icon only on those items.
 */
package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.ImageViewActivity;
import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.model.NotifyItem;
import cn.com.quarelor.ldbook.util.AvatarUtil;
import cn.com.quarelor.ldbook.util.DisplayUtil;
import cn.com.quarelor.word.activity.MyApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 工作提醒适配器
 */
public class NotifyAdapter extends EnhancedAdapter<NotifyItem> implements
        View.OnClickListener {

    private LayoutInflater inflater;
    /**
     * Pixel budget for collapsed text: twice the screen width less 20dp, or about two lines. On a
     * 1080px screen where 20dp is 60px, this is (1080 - 60) * 2 = 2040.
     */
    private int textLength;
    ArrayList<String> bigUrl = new ArrayList<String>();

    // 当前当前用户的ID
    private String currentUserID = "";

    // 删除通知图标的监听
    private View.OnClickListener delListener;

    public View.OnClickListener getDelListener() {
        return delListener;
    }

    /**
     * Must be set before rows are inflated, because newView attaches the listener once per row;
     * rows built earlier keep the older one.
     */
    public void setDelListener(View.OnClickListener delListener) {
        this.delListener = delListener;
    }

    public NotifyAdapter(Context context) {
        super(context);

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        textLength = (MyApplication.getDispalyMetrics().widthPixels - DisplayUtil
                .dip2px(20)) * 2;
    }

    // 添加数据的方法
    public void addAllMsg(List<NotifyItem> list) {
        // In delete mode, new items are marked by the same rule as setDelType, using the ID saved
        // by the last setDelType call. Items are appended and no refresh happens here.
        if (isChecked()) {
            for (NotifyItem item : list) {
                if ("-1".equals(currentUserID)) {
                    item.setDelChecked(true);
                } else {
                    if (currentUserID.equals(item.getiSrcUserID())) {
                        item.setDelChecked(true);
                    } else {
                        item.setDelChecked(false);
                    }
                }
            }
        }
        dataList.addAll(list);
    }

    // 设置删除模式的方法
    public void setDelType(boolean isDel, String currentUserID) {
        this.currentUserID = currentUserID;
        // "-1" marks every item deletable; any other ID marks only items whose source user ID
        // equals it, so the ID must be non-null while items exist. Leaving delete mode clears
        // every mark.
        if (isDel) {
            for (NotifyItem item : dataList) {
                if ("-1".equals(currentUserID)) {
                    item.setDelChecked(true);
                } else {
                    if (currentUserID.equals(item.getiSrcUserID())) {
                        item.setDelChecked(true);
                    } else {
                        item.setDelChecked(false);
                    }
                }
            }
        } else {
            for (NotifyItem item : dataList) {
                item.setDelChecked(false);
            }
        }
        notifyDataSetChanged();
    }

    // 删除item的方法
    public void delItem(NotifyItem item) {
        // Removes by equals and leaves the refresh to the caller.
        dataList.remove(item);
    }

    @Override
    protected void bindView(View view, Context mContext, int position) {
        ViewTag tag = (ViewTag) view.getTag();
        NotifyItem item = getItem(position);
        tag.title.setText(item.getTitle());
        tag.name.setText(item.getName());
        tag.time.setText(item.getSzMsgTime());
        if (TextUtils.isEmpty(item.getSzImgUrl())) {
            tag.img.setVisibility(View.GONE);
        } else {
            tag.img.setVisibility(View.VISIBLE);
            // The image field holds "||"-separated parts. The first is shown here; onClick opens
            // the second, or the first when there is no second.
            String fileUrl = MyApp.getInstance().getFileBaseUrl(0) + "postdata/%s";
            String imgUrl = String.format(fileUrl, item.getSzImgUrl().split("\\|\\|")[0]);
            AvatarUtil.getImageLoader().displayImage(imgUrl, tag.img);
        }

        // The view's own paint, at its current text size, measures the text so the cut matches
        // what is drawn.
        Paint p = tag.content.getPaint();
        p.setTextSize(tag.content.getTextSize());
        String s = TextUtils.ellipsize(item.getContent(), (TextPaint) p,
                textLength, TextUtils.TruncateAt.END).toString();
        if (item.isShowAllcontent()) {
            tag.content.setText(item.getContent());
            tag.accord.setImageResource(R.drawable.accord_open);
            tag.accord.setVisibility(View.VISIBLE);
            tag.content.setOnClickListener(this);
        } else {
            tag.content.setText(s);
            // A trailing ellipsis means the text was cut, so the expand arrow and the body's tap
            // handler appear. Uncut text gets neither, so short items cannot be toggled.
            if (s.endsWith("…") || s.endsWith("...")) {
                tag.accord.setImageResource(R.drawable.accord_close);
                tag.accord.setVisibility(View.VISIBLE);
                tag.content.setOnClickListener(this);
            } else {
                tag.accord.setVisibility(View.GONE);
                tag.content.setOnClickListener(null);
            }
        }

        // 设置删除图标
        if (!isChecked()) {
            tag.delImg.setVisibility(View.GONE);
        } else {
            if (item.isDelChecked()) {
                tag.delImg.setVisibility(View.VISIBLE);
                // The item rides on the icon's tag so delListener can tell which item to delete.
                tag.delImg.setTag(item);
            } else {
                tag.delImg.setVisibility(View.GONE);
            }
        }

        // Tags carry the item to onClick, which reads it back from the clicked view.
        tag.accord.setTag(item);
        tag.content.setTag(item);
        tag.img.setTag(item);

        tag.accord.setOnClickListener(this);
        tag.img.setOnClickListener(this);

    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent) {
        View view = inflater.inflate(R.layout.notify_item, null);
        ViewTag tag = new ViewTag();
        tag.title = (TextView) view.findViewById(R.id.textView1);
        tag.name = (TextView) view.findViewById(cn.com.quarelor.oa.R.id.textView2);
        tag.time = (TextView) view.findViewById(R.id.textView3);
        tag.content = (TextView) view.findViewById(R.id.textView4);
        tag.img = (ImageView) view.findViewById(R.id.imageView1);
        tag.accord = (ImageView) view.findViewById(R.id.imageView3);
        tag.delImg = (ImageView) view.findViewById(R.id.img);
        // Bound once at inflation rather than on each bind.
        tag.delImg.setOnClickListener(delListener);
        view.setTag(tag);
        return view;
    }

    @Override
    public void onClick(View v) {
        // The arrow and the body share the expand/collapse case.
        switch (v.getId()) {
            case R.id.imageView3:
            case R.id.textView4:
                NotifyItem item = (NotifyItem) v.getTag();
                if (item.isShowAllcontent()) {
                    item.setShowAllcontent(false);
                } else {
                    item.setShowAllcontent(true);
                }
                notifyDataSetChanged();
                break;
            case R.id.imageView1:
                NotifyItem item2 = (NotifyItem) v.getTag();
                Intent intent = new Intent(mContext, ImageViewActivity.class);

                String[] parts = item2.getSzImgUrl().split("\\|\\|");
                intent.putExtra("current", parts.length > 1 ? parts[1] : parts[0]);
                mContext.startActivity(intent);
                break;
        }
    }

    private static class ViewTag {
        public TextView title;
        public TextView name;
        public TextView time;
        public TextView content;
        public ImageView img;
        public ImageView accord;
        public ImageView delImg;
    }
}
