/*
 * Renders note files and folders in a dynamic grid. Each cell shows a folder or file icon chosen
 * by the item's flag, the item's name and, while check mode is on, a check indicator that follows
 * the item's own check flag. setCheck turns that mode on or off for all cells and redraws. Items
 * are cast to NoteFilePojo in getView, so the list passed in must hold only that type.
 */
package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.oa.models.NoteFilePojo;
import cn.com.quarelor.ldbook.widget.BaseDynamicGridAdapter;

import java.util.List;

/**
 * 笔记
 */
public class NoteGridAdapter extends BaseDynamicGridAdapter {
    /**
     * Check mode for the whole grid; each item's selection is kept on its NoteFilePojo instead.
     */
    private boolean checkFlag;

    public NoteGridAdapter(Context context, List<?> items, int columnCount) {
        super(context, items, columnCount);
    }

    public void setCheck(boolean checked) {
        checkFlag = checked;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, final View child, final ViewGroup parent) {
        NoteViewHolder holder = null;
        View view = child;
        if (view == null) {
            // Inflated without a parent, and the ViewHolder is stored in the tag for reuse.
            view = LayoutInflater.from(getContext()).inflate(
                    R.layout.grid_note_row, null);
            holder = new NoteViewHolder();

            holder.titleText = (TextView) view.findViewById(R.id.name);
            holder.image = (ImageView) view.findViewById(com.zhihu.matisse.R.id.image);
            holder.checkView = (ImageView) view.findViewById(R.id.check_load);
            view.setTag(holder);
        } else {
            holder = (NoteViewHolder) view.getTag();
        }
        NoteFilePojo item = (NoteFilePojo) getItem(position);
        // Flag 0 shows the folder icon; any other value shows the file icon.
        if (item.getFlag() == 0) {
            holder.image.setImageResource(R.drawable.note_folder);
        } else {
            holder.image.setImageResource(R.drawable.note_file);
        }
        holder.titleText.setText(item.getFileNmae());
        // Each branch sets visibility explicitly, so a recycled cell does not keep the previous
        // mode.
        if (checkFlag) {
            holder.checkView.setVisibility(View.VISIBLE);
            if (item.isCheckFlag()) {
                holder.checkView.setSelected(true);
            } else {
                holder.checkView.setSelected(false);
            }
        } else {
            holder.checkView.setVisibility(View.GONE);
        }
        return view;
    }

    private class NoteViewHolder {
        private TextView titleText;
        private ImageView image;
        private ImageView checkView;
    }

}
