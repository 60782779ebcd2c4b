/*
 * Shows contacts under letter heads, with optional check boxes, and answers where each letter
 * begins for a side index. letter maps a contact to an upper-case A–Z from the first character of
 * its sort key, or to "#"; index records the first position of each letter in alphaIndexer. The
 * index is rebuilt only in the constructor and in notifyDataSetChanged, so after the list changes,
 * notifyDataSetChanged must run before scrollToString or bindView give right answers. checkNum is
 * only a counter moved by the screen; nothing here ties it to the models' checked flags.
 */
package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.quarelor.ldbook.model.ContactModel;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The phone's own contacts, in their sort-key order: a letter head over the first contact of each
 * letter, the name, and (when checkable) a check box showing ContactModel.isChecked. The screen
 * keeps the number of checked contacts here as the user checks them.
 */
public class LocalContactAdapter extends EnhancedAdapter<ContactModel> {

    private final boolean checkable;
    private int checkNum;
    private final Map<String, Integer> alphaIndexer = new HashMap<String, Integer>();

    public LocalContactAdapter(Context context, List<ContactModel> contacts, boolean checkable) {
        super(context);
        this.checkable = checkable;
        if (contacts != null) {
            dataList.addAll(contacts);
        }
        index();
    }

    private static String letter(ContactModel model) {
        String key = model.getPsort_key();
        // A null or empty key goes under "#", as does any key that does not start with a Latin
        // letter. For example, "zhang" gives "Z" and "3abc" gives "#".
        if (key == null || key.length() == 0) {
            return "#";
        }
        String first = key.substring(0, 1).toUpperCase(Locale.US);
        return first.charAt(0) >= 'A' && first.charAt(0) <= 'Z' ? first : "#";
    }

    private void index() {
        alphaIndexer.clear();
        for (int i = 0; i < dataList.size(); i++) {
            String l = letter(dataList.get(i));
            // Keeps only the first position of each letter, e.g. letters A, A, B give {A=0, B=2}.
            // If a letter's contacts are not next to each other, a later run of that letter gets
            // no head.
            if (!alphaIndexer.containsKey(l)) {
                alphaIndexer.put(l, i);
            }
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // The index is rebuilt before the super call so the redraw it triggers reads the new
        // positions.
        index();
        super.notifyDataSetChanged();
    }

    /** the position of the first contact under the letter, or -1 */
    public int scrollToString(String letter) {
        Integer index = alphaIndexer.get(letter);
        return index == null ? -1 : index;
    }

    public int getCheckNum() {
        return checkNum;
    }

    public void addCheckNum() {
        checkNum++;
    }

    public void reduceCheckNum() {
        // Stops at zero, so extra unchecks cannot push the count below zero.
        if (checkNum > 0) {
            checkNum--;
        }
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        TextView head = new TextView(context);
        head.setPadding(24, 4, 24, 4);
        head.setBackgroundColor(0xFFEEEEEE);
        row.addView(head);
        LinearLayout line = new LinearLayout(context);
        TextView name = new TextView(context);
        name.setPadding(24, 24, 24, 24);
        line.addView(name, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        CheckBox check = new CheckBox(context);
        // The box only displays the state: because it is neither clickable nor focusable, a tap
        // reaches the list row, and bindView shows the model's isChecked.
        check.setClickable(false);
        check.setFocusable(false);
        line.addView(check);
        row.addView(line);
        return row;
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        ContactModel model = getItem(position);
        LinearLayout row = (LinearLayout) view;
        TextView head = (TextView) row.getChildAt(0);
        String l = letter(model);
        head.setText(l);
        // Only the position the index recorded for this letter shows a head; with {A=0, B=2}, rows
        // 0 and 2 show one.
        head.setVisibility(scrollToString(l) == position ? View.VISIBLE : View.GONE);
        LinearLayout line = (LinearLayout) row.getChildAt(1);
        ((TextView) line.getChildAt(0)).setText(model.getPname());
        CheckBox check = (CheckBox) line.getChildAt(1);
        // Visibility and checked state are set on every bind because views are recycled.
        check.setVisibility(checkable ? View.VISIBLE : View.GONE);
        check.setChecked(model.isChecked());
    }
}
