/*
 * Keeps the chooser's items in the order they were added and shows each one as a plain TextView
 * built in code. Each add or clear refreshes the list at once.
 */
package cn.com.quarelor.oa.adapter;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.word.model.ChoosePDFItem;

/**
 * Rows of the file chooser: the way up, the folders, then the documents, each with its icon.
 */
public class ChoosePDFAdapter extends BaseAdapter {

    private final List<ChoosePDFItem> items = new ArrayList<ChoosePDFItem>();
    private final LayoutInflater inflater;

    /**
     * The inflater is used only for its context; no layout file is inflated.
     */
    public ChoosePDFAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public void add(ChoosePDFItem item) {
        items.add(item);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ChoosePDFItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast holds because every row this adapter makes is a TextView.
        TextView view = (TextView) convertView;
        if (view == null) {
            view = new TextView(inflater.getContext());
            // 10 dp converted to pixels: at density 2.0 this gives 20 px of padding and icon gap.
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                    view.getResources().getDisplayMetrics());
            view.setPadding(pad, pad, pad, pad);
            view.setCompoundDrawablePadding(pad);
            view.setGravity(Gravity.CENTER_VERTICAL);
        }
        ChoosePDFItem item = items.get(position);
        view.setText(item.name);
        int icon;
        // Any type other than PARENT or DIR gets the document icon.
        switch (item.type) {
            case PARENT:
                icon = R.drawable.oa_icon_back;
                break;
            case DIR:
                icon = R.drawable.oa_icon_folder;
                break;
            default:
                icon = R.drawable.oa_cloud_pdf;
                break;
        }
        // The icon is set on every bind, since a recycled row still carries the previous item's
        // icon.
        view.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        return view;
    }
}
