/*
 * Renders settings rows from SettingItem: a name with an optional red badge, an optional subtitle,
 * an icon from a drawable resource or a URI, and either an arrow or a toggle button. bgColor and
 * textColor are adapter-wide overrides applied in every bindView when nonzero, and their setters
 * trigger a redraw. Its ViewHolder is also used by SettingGridAdapter.
 */
package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.model.SettingItem;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class SettingAdapter extends EnhancedAdapter<SettingItem> {

    /**
     * Zero means no override; bgColor is used as a background resource id, textColor as a color
     * value.
     */
    private int bgColor;
    private int textColor;

    public SettingAdapter(Context mContext) {
        super(mContext);
    }

    /**
     * Appends to the existing rows; a null or empty list is ignored and no redraw happens.
     */
    public void addItems(List<SettingItem> contacts) {
        if (contacts == null || contacts.isEmpty()) {
            return;
        }
        dataList.addAll(contacts);
        notifyDataSetChanged();
    }

    private SpannableString getForegroundColorSpan(Context context, String str, int start, int end, int resourceId) {
        SpannableString spannableString = new SpannableString(str);

        // The value passed as resourceId goes straight to ForegroundColorSpan, which treats it as
        // a color value; the span covers characters start up to, not including, end.
        ForegroundColorSpan span = new ForegroundColorSpan(resourceId);

        spannableString.setSpan(span, start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableString;
    }

    @Override
    protected void bindView(View v, Context context, int pos) {
        SettingItem item = getItem(pos);

        ViewHolder holder = (ViewHolder) v.getTag();
        // Both branches set the compound drawables so a recycled row never keeps a badge from its
        // previous item.
        if (item.isShowRed()) {
            holder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.news, 0);
        } else {
            holder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        // The subtitle is cleared when absent so text from a recycled row does not remain.
        if (TextUtils.isEmpty(item.getSubName())) {
            holder.name.setText(item.getName());
            holder.content.setText("");
        } else {
            holder.name.setText(item.getName());
            holder.content.setText(item.getSubName());
        }

        // A nonzero resource id is decoded and set as the background, and the Fresco controller is
        // cleared so an earlier URI image is not drawn over it; otherwise the background is
        // cleared and getIcon is loaded through a controller that auto-plays animated images.
        if (item.getIconDrawable() != 0) {
            Bitmap bt = BitmapFactory.decodeResource(getContext().getResources(), item.getIconDrawable());
            holder.icon.setController(null);
            holder.icon.setBackgroundDrawable(new BitmapDrawable(bt));
        } else {
            holder.icon.setBackgroundDrawable(null);
            AbstractDraweeController draweeController =
                    Fresco.newDraweeControllerBuilder()
                            .setUri(Uri.parse(item.getIcon()))
                            .setAutoPlayAnimations(true)
                            .build();
            holder.icon.setController(draweeController);
        }

        // The presence of a switch listener decides between toggle and arrow; the toggle's
        // selected state mirrors isSwtich and the listener is reattached on every bind.
        if (item.getSwtichListener() != null) {
            holder.arrowView.setVisibility(View.GONE);
            holder.button.setVisibility(View.VISIBLE);
            if (item.isSwtich()) {
                holder.button.setSelected(true);
            } else {
                holder.button.setSelected(false);
            }
            holder.button.setOnClickListener(item.getSwtichListener());
        } else {
            holder.arrowView.setVisibility(View.VISIBLE);
            holder.button.setVisibility(View.GONE);
        }


        // Applied only when nonzero, so rows keep the colors from the layout until a setter is
        // called.
        if (bgColor != 0) {
            holder.rootView.setBackgroundResource(bgColor);
        }
        if (textColor != 0) {
            holder.name.setTextColor(textColor);
        }
    }

    static class ViewHolder {
        LinearLayout rootView;
        TextView name;
        TextView content;
        SimpleDraweeView icon;
        Button button;
        ImageView arrowView;
    }

    @Override
    protected View newView(Context context, int pos, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        View v = null;
        // Any inflation or lookup failure is rethrown unchecked.
        try {
            v = LayoutInflater.from(mContext)
                    .inflate(R.layout.item_setting, null);
            holder.rootView = (LinearLayout) v.findViewById(R.id.root);
            holder.name = (TextView) v.findViewById(R.id.item_setting_name);
            holder.content = (TextView) v.findViewById(R.id.item_setting_content);
            holder.icon = (SimpleDraweeView) v.findViewById(R.id.item_setting_icon);
            holder.button = (Button) v.findViewById(R.id.btn_switch);
            holder.arrowView = (ImageView) v.findViewById(R.id.arrow);
            v.setTag(holder);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
        return v;
    }

    public void setItemBgColor(int color) {
        this.bgColor = color;
        notifyDataSetChanged();
    }

    public void setTextColor(int color) {
        this.textColor = color;
        notifyDataSetChanged();
    }
}
