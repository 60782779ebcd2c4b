/*
 * Backs a contact picker list for forwarding, showing each person or channel with avatar, name, a
 * cached number and an alphabet header at the first row of each letter group. Rows carry their own
 * checked flag, and the adapter keeps a running checkNum that callers adjust through addCheckNum
 * and reduceCheckNum or that the bulk select methods update. The overridden notifyDataSetChanged
 * rebuilds the letter-to-position index and the sorted section array before refreshing the list,
 * so scrollToString only sees data that has passed through it.
 */
package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.loader.IMCache;
import cn.com.quarelor.ldbook.model.PersonPojo;
import cn.com.quarelor.ldbook.util.AvatarUtil;
import cn.com.quarelor.ldbook.util.BitmapUtils;
import cn.com.quarelor.oa.tools.Constant;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class MyForwardAdapter extends BaseAdapter {
    protected List<PersonPojo> dataList = new ArrayList<PersonPojo>();

    private LayoutInflater inflater;
    /**
     * 按字母的分组的索引
     **/
    private HashMap<String,Integer> alphaIndexer;
    /**
     * 字母表索引数组
     **/
    private String[] sections;
    private boolean checked;// 是否多选
    private Context mContext;
    // 返回首字母对应的列表位置，没有则返回 -1
    public int scrollToString(String word) {
        if (alphaIndexer.containsKey(word)) {
            return alphaIndexer.get(word);
        }
        return -1;
    }

    /**
     * checked only controls whether the check box is shown; the selection count starts at zero.
     */
    public MyForwardAdapter(Context context, boolean checked) {
        inflater = LayoutInflater.from(context);
        alphaIndexer = new HashMap<String,Integer>();
        mContext=context;
        this.checked = checked;
        checkNum=0;
    }

    /**
     * Replaces the whole list but does not rebuild the letter index; callers must call
     * notifyDataSetChanged afterwards.
     */
    public void addAll(Collection<PersonPojo> list) {
        dataList.clear();
        dataList.addAll(list);
    }

    public int getCount() {
        return dataList.size();
    }

    public Object getItem(int position) {
        return dataList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }
    private int checkNum;// 记录选中的条目数量

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_persons, null);
            viewHolder = new ViewHolder();
            viewHolder.checkView = (ImageView) convertView.findViewById(R.id.check_load);
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.name);
            viewHolder.alpha = (TextView) convertView.findViewById(R.id.alpha);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.iv_status);
            viewHolder.subText = (TextView) convertView.findViewById(R.id.text);
            // The check box is made visible only when a row is inflated; a recycled row keeps the
            // visibility it already had.
            if (checked) {
                viewHolder.checkView.setVisibility(View.VISIBLE);
            }
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        PersonPojo person = dataList.get(position);
        // Selection state is read from the person object on every bind, so recycled rows show the
        // right check.
        viewHolder.checkView.setSelected(person.isChecked());
        viewHolder.nameText.setText(person.getName());
        // Looks up a number by the person's uname in the contacts cache and clears the text when
        // there is none, so recycled rows do not keep an old number.
        String number = IMCache.getInstance().getContactsCache().get(person.getUname());
        if (!TextUtils.isEmpty(number)) {
            viewHolder.subText.setText(number);
        } else {
            viewHolder.subText.setText("");
        }
        // Channels show the official icon when the id is marked official, otherwise their own icon
        // or the default group icon.
        if (person.isChannel()) {
            if (IMCache.getInstance().isOfficial(person.getPid())) {
                AvatarUtil.displayGroupLoaclAvatar(R.drawable.icon_official, viewHolder.imageView);
            } else if (!TextUtils.isEmpty(person.getIcon())) {
                AvatarUtil.displayGroupAvatar(person.getIcon(), viewHolder.imageView);
            } else {
                AvatarUtil.displayGroupLoaclAvatar(R.drawable.group_icon, viewHolder.imageView);
            }
        } else {

            if (TextUtils.isEmpty(person.getIcon())) {
                // A person without an icon gets an avatar drawn from the name only when config
                // value IMG_WORDS equals 1.
                if (Constant.getValue("IMG_WORDS", 0) == 1) {
                    viewHolder.imageView.setImageBitmap(BitmapUtils.textAsBitmap(mContext,
                            R.color.title_bg, person.getName(), 250));
                } else {
                    AvatarUtil.displayLoaclAvatar(R.drawable.people_icon, viewHolder.imageView);
                }
            } else {
                AvatarUtil.displayAvatar(person.getIcon(), viewHolder.imageView);
            }
        }
        // The first row always gets a header, since it is compared with " "; for letters A, A, B
        // headers appear at rows 0 and 2.
        String currentStr = person.getFirstLatter().toUpperCase();
        String previewStr = (position - 1) >= 0 ? dataList.get(position - 1).getFirstLatter() : " ";
        if (!previewStr.equals(currentStr)) {
            viewHolder.alpha.setVisibility(View.VISIBLE);
            viewHolder.alpha.setText(currentStr);
        } else {
            viewHolder.alpha.setVisibility(View.GONE);
        }
        return convertView;
    }

    public List<PersonPojo> getAll() {
        return dataList;
    }

    /**
     * The counter has no bounds, so callers must pair each increment with a real check change.
     */
    public void addCheckNum() {
        checkNum++;
    }

    public void reduceCheckNum() {
        checkNum--;
    }

    public int getCheckNum() {
        return checkNum;
    }
    //全选
    public void checkAllPerson() {

        // With 5 rows of which 2 are checked, num ends at 3 and checkNum grows by 3.
        int num = 0;
        for (PersonPojo m : dataList) {
            if (!m.isChecked()) {
                num++;
            }
            m.setChecked(true);
        }
        // Only rows that were not checked before are added.
        checkNum += num;
        notifyDataSetChanged();
    }
    //取消全选
    public void unCheckAllPerson() {
        // An empty list returns without refreshing the list.
        if (dataList.size() == 0) {
            return;
        }
        int num = 0;
        for (PersonPojo m : dataList) {
            if (m.isChecked()) {
                num++;
            }
            m.setChecked(false);
        }
        checkNum -= num;
        notifyDataSetChanged();
    }
    //反选
    public void checkNotCheckedPerson() {
        if (dataList.size() == 0) {
            return;
        }
        // num counts +1 for each newly checked row and -1 for each unchecked one; with 5 rows and
        // 2 checked, checkNum changes by 3 - 2 = +1.
        int num=0;
        for (PersonPojo m : dataList) {
            if (m.isChecked()) {
                m.setChecked(false);
                num--;
            } else {
                m.setChecked(true);
                num++;
            }
        }
        checkNum+=num;
       notifyDataSetChanged();
    }

    private static class ViewHolder {
        ImageView checkView;// 选择框
        TextView nameText;// 显示名称
        TextView alpha;
        ImageView imageView;// 头像
        TextView subText;
    }

    /**
     * For letters A, A, B, C the index holds A to 0, B to 2 and C to 3, keeping only the first
     * position of each letter.
     */
    public void notifyDataSetChanged() {
        // 数据源改变时重新确立索引位置
        alphaIndexer.clear();
        for (int i = 0; i < dataList.size(); i++) {
            String sortString = dataList.get(i).getFirstLatter();
            if (!alphaIndexer.containsKey(sortString)) {
                alphaIndexer.put(sortString, i);
            }
        }
        // 字母表要正确显示必须 sort
        Set<String> sectionSet = alphaIndexer.keySet();
        ArrayList<String> sectionList = new ArrayList<String>(sectionSet);
        Collections.sort(sectionList);
        sections = new String[sectionList.size()];
        sectionList.toArray(sections);
        super.notifyDataSetChanged();
    }
}
