/*
 * Shows a full-screen modal popup listing the attachments of a ZipModel, each row with its file
 * name, an icon picked from the file name, and an edit button shown only for file type "1". The
 * constructor inflates the layout and wires the adapter and the caller's item-click listener.
 * bindData fills the list, show centres the popup over the Activity's decor view, and find maps a
 * local file path back to its listed AttachObject. Edit-button clicks go to the caller's listener,
 * which can read the row's AttachObject from the button's tag.
 */
package cn.com.quarelor.oa.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.adapter.EnhancedAdapter;
import cn.com.quarelor.oa.mail.MailConstants;
import cn.com.quarelor.oa.models.ZipModel;
import cn.com.quarelor.word.shapes.AttachObject;

public class OfficeListWindow {
    private LayoutInflater inflater;
    private PopupWindow popupWindow;
    private View popupWindowView;
    private ItemAdapter adapter;
    private OnClickListener onClick;
    private Context context;

    public void dismiss(){
    	popupWindow.dismiss();
    }
    
    public OfficeListWindow(Context context, OnClickListener onClick, OnItemClickListener itemClickListener) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        popupWindowView = inflater.inflate(R.layout.oa_list_window, null);
        popupWindow = new PopupWindow(popupWindowView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
        // PopupWindow only closes on touches outside its content when it has a background, so an
        // empty drawable is set.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindowView.findViewById(R.id.button3).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        ListView listView = (ListView) popupWindowView.findViewById(R.id.listView);
        adapter = new ItemAdapter(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        this.onClick = onClick;
        // A tap on the content view's own area, not on a child that handles the click, also closes
        // the popup, as button3 does.
        popupWindow.getContentView().setOnClickListener(new  OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }  
        });  
    }

    public void bindData(ZipModel data) {
        adapter.addAll(data.getFiles());
        adapter.notifyDataSetChanged();
    }
    
    /**
     * The context given to the constructor must be an Activity, or this cast throws
     * ClassCastException.
     */
    public void show(){
        popupWindow.showAtLocation(((Activity) context).getWindow().getDecorView(),
                Gravity.CENTER, 0, 0);
    }

    private class ViewHolder {
        TextView titleView;
        ImageView iconView;
        ImageView editView;
    }

    private class ItemAdapter extends EnhancedAdapter<AttachObject> {

        public ItemAdapter(Context context) {
            super(context);
        }

        @Override
        protected void bindView(View view, Context context, int idx) {
            // The tag is the ViewHolder that newView stored on this row view.
            ViewHolder holder = (ViewHolder) view.getTag();
            AttachObject item = getItem(idx);
            holder.titleView.setText(item.getFilename());
            // The shared onClick listener has no row index, so it reads the pressed row's
            // AttachObject from this tag.
            holder.editView.setTag(item);
            // Calling equals on the literal keeps a null filetype from throwing; that row's edit
            // button is simply hidden.
            holder.editView.setVisibility("1".equals(item.getFiletype())?View.VISIBLE:View.GONE);
            holder.iconView.setImageResource(MailConstants.getFileTypeImg(item.getFilename()));
        }

        @Override
        protected View newView(Context context, int idx, ViewGroup parent) {
            View view = inflater.inflate(R.layout.oa_mail_file_item, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.titleView = (TextView) view.findViewById(R.id.title);
            holder.iconView = (ImageView) view.findViewById(R.id.img);
            view.findViewById(R.id.subTitle).setVisibility(View.GONE);
            holder.editView = (ImageView) view.findViewById(R.id.btn_right);
            holder.editView.setImageResource(R.drawable.oa_diary_edit);
            // This is only a starting state; bindView sets the real visibility for each row.
            holder.editView.setVisibility(View.VISIBLE);
            holder.editView.setOnClickListener(onClick);
            view.setTag(holder);
            return view;
        }
        
    }

    /**
     * Compares the last path segment of each item, lower-cased, against the end of filePath, also
     * lower-cased, and returns the first match or null. For example, item path "/a/Report.DOC"
     * gives "report.doc", which matches "/sdcard/x/report.doc". A path with no '/' gives
     * lastIndexOf -1, so the whole path is compared.
     */
    public AttachObject find(String filePath) {
        for (int i = 0; i < adapter.getCount(); i++) {
            AttachObject object = adapter.getItem(i);
            String fileName = object.getFilepath().substring(
                    object.getFilepath().lastIndexOf("/") + 1,
                    object.getFilepath().length());
            fileName = fileName.toLowerCase();
            if (filePath.toLowerCase().endsWith(fileName)){
                return object;
            }
        }
        return null;
    }
}
