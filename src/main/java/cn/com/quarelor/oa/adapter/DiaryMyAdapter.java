/*
 * Flattens the per-day map into one list that getView reads by position. A recycled row has its
 * icon, title, time and edit button bound again each time. Subclasses change only the title,
 * through getTitle.
 */
package cn.com.quarelor.oa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.models.PersonalDiaryObj;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The user's own diary entries, grouped by day with the newest day first. An entry not yet
 * submitted shows an edit button (its tag is the entry) wired to the given listener.
 */
public class DiaryMyAdapter extends BaseAdapter {

    protected final Context mContext;
    protected final List<PersonalDiaryObj> items = new ArrayList<PersonalDiaryObj>();
    private final View.OnClickListener editListener;

    public DiaryMyAdapter(Context context, View.OnClickListener editListener) {
        this.mContext = context;
        this.editListener = editListener;
    }

    /**
     * Adds the groups of entries by day (keys "yyyy-MM-dd"), the latest day first.
     */
    public void addDatas(TreeMap<String, List<PersonalDiaryObj>> data) {
        // Keys in that form sort as text in the same order as by day, so the descending view
        // yields the latest day first. Entries within a day keep their list order. They are
        // appended to any entries already held, and nothing is notified.
        for (Map.Entry<String, List<PersonalDiaryObj>> entry : data.descendingMap().entrySet()) {
            items.addAll(entry.getValue());
        }
    }

    public void clear() {
        items.clear();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public PersonalDiaryObj getItem(int position) {
        // Positions out of range give null instead of throwing.
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.oa_diary_item, parent, false);
        }
        PersonalDiaryObj item = items.get(position);
        ((ImageView) view.findViewById(R.id.img)).setImageResource(R.drawable.oa_icon_daily);
        ((TextView) view.findViewById(R.id.title)).setText(getTitle(item));
        ((TextView) view.findViewById(R.id.time)).setText(item.getNoteDate());
        ImageView edit = (ImageView) view.findViewById(R.id.edit);
        // A null listener (as in the read-only subclass) or a submitted entry hides the button.
        // The tag lets one shared listener tell which entry was tapped.
        if (editListener != null && !item.isSubmint()) {
            edit.setVisibility(View.VISIBLE);
            edit.setTag(item);
            edit.setOnClickListener(editListener);
        } else {
            // Hidden explicitly so that a recycled row does not keep the button of an editable
            // entry.
            edit.setVisibility(View.GONE);
        }
        return view;
    }

    protected String getTitle(PersonalDiaryObj item) {
        return item.getNoteTitle();
    }
}
