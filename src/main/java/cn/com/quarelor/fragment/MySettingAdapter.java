/*
 * Binds SettingItem entries to rows of a settings list. Each row shows a name that may carry a
 * version suffix and a red badge, an icon taken either from a local resource or from a URI loaded
 * by Fresco, and either a switch button or an arrow. newView inflates a row and stores its
 * ViewHolder as the tag that bindView reads back for each position.
 */
package cn.com.quarelor.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.adapter.EnhancedAdapter;
import cn.com.quarelor.ldbook.model.SettingItem;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class MySettingAdapter extends EnhancedAdapter<SettingItem> {
    public MySettingAdapter(Context context) {
        super(context);
    }

    /**
     * Null or empty lists are ignored; otherwise the items are appended and the list is redrawn.
     */
    public void addItems(List<SettingItem> items) {
        if (items != null && !items.isEmpty()) {
            dataList.addAll(items);
            notifyDataSetChanged();
        }
    }

    /**
     * Wraps content and colours the characters from start up to, but not including, end.
     */
    private SpannableString getForegroundColorSpan(Context context, String content, int start, int end, int color) {
        SpannableString spanText = new SpannableString(content);
        spanText.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanText;
    }

    @Override
    protected void bindView(View convertView, Context context, int position) {
        SettingItem setting = getItem(position);

        ViewHolder holder = (ViewHolder) convertView.getTag();

        // Sets the badge and also clears it explicitly, because rows are recycled.
        if (setting.isShowRed()) {
            holder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.news, 0);
        } else {
            holder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        if (TextUtils.isEmpty(setting.getSubName())) {
            holder.name.setText(setting.getName());
        } else {
            // The coloured span starts right after the name and runs 5 characters plus the
            // sub-name's length; for example, a 4-character name and a 3-character sub-name colour
            // indexes 4 to 12.
            holder.name.setText(getForegroundColorSpan(context, setting.getName() + "  " + MyApp.getContext().getResources().getString(R.string.version) + ":" + setting.getSubName(), setting.getName().length(), setting.getName().length() + 5 + setting.getSubName().length(), ContextCompat.getColor(getContext(), R.color.divide_line)));
        }

        // A non-zero resource id takes precedence over the URI, and each branch clears the other
        // icon source so a recycled row does not keep its previous icon.
        if (setting.getIconDrawable() != 0) {
            Bitmap bitmap = BitmapFactory.decodeResource(getContext().getResources(), setting.getIconDrawable());
            holder.icon.setController(null);
            holder.icon.setBackgroundDrawable(new BitmapDrawable(bitmap));
        } else {
            // Fresco loads the icon from the URI and plays animated images automatically.
            AbstractDraweeController controller= Fresco.newDraweeControllerBuilder()
                    .setUri(Uri.parse(setting.getIcon()))
                    .setAutoPlayAnimations(true)
                    .build();
            holder.icon.setBackgroundDrawable(null);
            holder.icon.setController(controller);
        }
        // A switch listener turns the row into a toggle: the button replaces the arrow, and its
        // selected state mirrors isSwtich.
        if (setting.getSwtichListener() != null) {
            holder.arrowView.setVisibility(View.GONE);
            holder.button.setVisibility(View.VISIBLE);
            if (setting.isSwtich()) {
                holder.button.setSelected(true);
            } else {
                holder.button.setSelected(false);
            }
            holder.button.setOnClickListener(setting.getSwtichListener());
        } else {
            holder.arrowView.setVisibility(View.VISIBLE);
            holder.button.setVisibility(View.GONE);
        }
    }

    @Override
    protected View newView(Context context, int position, ViewGroup viewGroup) {
        ViewHolder holder = new ViewHolder();
        View view = null;
        try {
            // Inflated without a parent view.
            view = LayoutInflater.from(mContext).inflate(R.layout.item_setting_my, null);
            holder.name = (TextView) view.findViewById(R.id.item_setting_name);
            holder.icon = (SimpleDraweeView) view.findViewById(R.id.item_setting_icon);
            holder.button = (Button) view.findViewById(cn.com.quarelor.oa.R.id.btn_switch);
            holder.arrowView = (ImageView) view.findViewById(R.id.arrow);
            view.setTag(holder);
        } catch (Exception e) {
        }
        return view;
    }

    /**
     * Holds the child views, looked up once for each inflated row.
     */
    static class ViewHolder {
        TextView name;
        SimpleDraweeView icon;
        ImageView arrowView;
        Button button;
    }

}
