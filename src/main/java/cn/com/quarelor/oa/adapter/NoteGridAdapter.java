/*
 * Fills a dynamic grid of notes. Each cell shows a folder or file icon and the note's name, plus a
 * check mark used while the grid is in selection mode. setCheck switches that mode for all cells
 * and redraws them. Whether a single note looks selected comes from that NoteFilePojo's own check
 * flag.
 */
package cn.com.quarelor.oa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.models.NoteFilePojo;
import cn.com.quarelor.oalibrary.widgets.BaseDynamicGridAdapter;

import java.util.List;

public class NoteGridAdapter extends BaseDynamicGridAdapter {
    
    /**
     * Selection mode on or off; getView reads it for every cell.
     */
    private boolean checkFlag;
    
    public NoteGridAdapter(Context context, List<?> items, int columnCount) {
        super(context, items, columnCount);
    }
    
    public void setCheck(boolean checkFlag){
        this.checkFlag = checkFlag;
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final View result;
        NoteViewHolder holder;
        if (convertView == null) {
            result = LayoutInflater.from(getContext()).inflate(
                    R.layout.oa_grid_note_row,
                    null);
            holder = new NoteViewHolder();
            holder.titleText = (TextView) result
                    .findViewById(R.id.name);
            holder.image = (ImageView) result
                    .findViewById(R.id.image);
            holder.checkView = (ImageView) result.findViewById(R.id.check_load);
            result.setTag(holder);
        } else {
            result = convertView;
            holder = (NoteViewHolder)result.getTag();
        }
        NoteFilePojo item = (NoteFilePojo) getItem(position);
        
        // A flag of 0 marks a folder; any other value is drawn as a file.
        if (item.getFlag() == 0) {
        	holder.image.setImageResource(R.drawable.oa_note_folder);
		} else {
			holder.image.setImageResource(R.drawable.oa_note_file);
		}
        holder.titleText.setText(item.getFileNmae());
        // Both branches set the check view's visibility, so a recycled cell never keeps the look
        // of the note it showed before. Its selected state follows the item, so a checked note
        // shows the selected drawable state and an unchecked one does not.
        if(checkFlag){
            holder.checkView.setVisibility(View.VISIBLE);
            if(item.isCheckFlag()){
                holder.checkView.setSelected(true);
            }else {
                holder.checkView.setSelected(false);
            }
        }else {
            holder.checkView.setVisibility(View.GONE);
        }
        return result;
    }
    
    private class NoteViewHolder{
        private TextView titleText;
        private ImageView image;
        private ImageView checkView;
    }

}
