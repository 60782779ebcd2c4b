package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.quarelor.ldbook.model.PersonPojo;
import cn.com.quarelor.ldbook.util.AvatarUtil;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The member grid of a group: avatar and name of each member (admin 2 the creator, 1 an admin),
 * and the two checked placeholder tiles, "+" (empty name, add members) and "-" (name "delete",
 * remove members).
 */
public class GridMumberAdapter extends EnhancedAdapter<PersonPojo> {

    public GridMumberAdapter(Context context) {
        super(context);
    }


    public void addFirstItem(PersonPojo person) {
        dataList.add(0, person);
    }

    /** the members by name, in Chinese collation order */
    public void sort() {
        final Collator collator = Collator.getInstance(Locale.CHINA);
        Collections.sort(dataList, new Comparator<PersonPojo>() {
            @Override
            public int compare(PersonPojo lhs, PersonPojo rhs) {
                return collator.compare(String.valueOf(lhs.getName()), String.valueOf(rhs.getName()));
            }
        });
    }

    public List<PersonPojo> getAll() {
        return new ArrayList<PersonPojo>(dataList);
    }

    /** whether userId is an admin among the members */
    public boolean isAdmin(String userId, List<PersonPojo> members) {
        for (PersonPojo p : members) {
            if (!p.isChecked() && p.getPid() != null && p.getPid().equals(userId)) {
                return p.getAdmin() == 1;
            }
        }
        return false;
    }

    /**
     * The ids handed to the person picker. all: every member (the picker leaves them out when
     * adding). Otherwise the members this user may remove: never the creator, and for an admin
     * (not the creator) no other admin either.
     */
    public String[] findAllPersons(List<PersonPojo> members, boolean isMainGroup, String createId,
                                   boolean all) {
        List<String> ids = new ArrayList<String>();
        for (PersonPojo p : members) {
            if (p.isChecked() || TextUtils.isEmpty(p.getPid())) {
                continue;
            }
            if (!all) {
                if (p.getPid().equals(createId)) {
                    continue;
                }
                if (!isMainGroup && p.getAdmin() != 0) {
                    continue;
                }
            }
            ids.add(p.getPid());
        }
        return ids.toArray(new String[ids.size()]);
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent) {
        LinearLayout tile = new LinearLayout(context);
        tile.setOrientation(LinearLayout.VERTICAL);
        tile.setGravity(Gravity.CENTER_HORIZONTAL);
        int side = (int) (48 * context.getResources().getDisplayMetrics().density);
        ImageView icon = new ImageView(context);
        tile.addView(icon, new LinearLayout.LayoutParams(side, side));
        TextView name = new TextView(context);
        name.setGravity(Gravity.CENTER);
        name.setSingleLine(true);
        tile.addView(name);
        return tile;
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        PersonPojo person = getItem(position);
        LinearLayout tile = (LinearLayout) view;
        ImageView icon = (ImageView) tile.getChildAt(0);
        TextView name = (TextView) tile.getChildAt(1);
        if (person.isChecked()) {
            icon.setImageDrawable(null);
            icon.setVisibility(View.GONE);
            name.setText(TextUtils.isEmpty(person.getName()) ? "+" : "-");
            name.setTextSize(28);
            return;
        }
        icon.setVisibility(View.VISIBLE);
        AvatarUtil.displayAvatar(person.getIcon(), icon);
        name.setTextSize(12);
        String label = person.getName();
        if (person.getAdmin() == 2) {
            label = label + "(群主)";
        } else if (person.getAdmin() == 1) {
            label = label + "(管理员)";
        }
        name.setText(label);
    }
}
