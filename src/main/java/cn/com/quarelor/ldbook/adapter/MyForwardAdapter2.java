/*
 * Backs a contact-picker list of PersonPojo rows. Each row shows a name, a remark looked up in the
 * IM contacts cache, an avatar and an optional check mark, with a letter header above the first
 * row of each initial-letter group. Selection is stored on each PersonPojo's checked flag.
 * checkNum is a separate running count that the bulk check methods keep, and that callers keep
 * through addCheckNum and reduceCheckNum. notifyDataSetChanged rebuilds the letter-to-position
 * index before refreshing, so after addAll it must be called before scrollToString can see the new
 * rows.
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
import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.loader.IMCache;
import cn.com.quarelor.ldbook.model.PersonPojo;
import cn.com.quarelor.ldbook.util.AvatarUtil;
import cn.com.quarelor.ldbook.util.BitmapUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class MyForwardAdapter2 extends BaseAdapter {

    private LayoutInflater inflater;

    private Context mContext;

    /**
     * Replaced wholesale by addAll and handed out by reference from getAll, so edits made through
     * getAll change what the list shows.
     */
    protected List<PersonPojo> dataList = new ArrayList<PersonPojo>();

    /**
     * Fixed at construction; when true every row shows its check indicator.
     */
    private boolean checked;

    /**
     * Never recounted from the rows: it changes only through addCheckNum, reduceCheckNum and the
     * three bulk methods, so it matches the rows only if callers pair each single-row toggle with
     * one of the first two calls.
     */
    private int checkNum;

    // 存放存在的汉语拼音首字母和与之对应的列表位置
    private HashMap<String, Integer> alphaIndexer;
    /**
     * Sorted distinct first letters, rebuilt alongside alphaIndexer in notifyDataSetChanged.
     */
    private String[] sections;

    // 返回首字母出现的位置
    public int scrollToString(String str) {
        // Keys are the raw getFirstLatter values, so case must match exactly. For first letters A,
        // A, B the index holds A→0 and B→2, so "B" gives 2 and "C" falls through to -1.
        if (alphaIndexer.containsKey(str)) {
            return alphaIndexer.get(str);
        } else {
            return -1;
        }
    }

    public MyForwardAdapter2(Context context, boolean checked) {
        inflater = LayoutInflater.from(context);
        alphaIndexer = new HashMap<String, Integer>();
        this.mContext = context;
        this.checked = checked;
        checkNum = 0;
    }

    public void addAll(Collection<PersonPojo> models) {
        // Clearing first makes this a replace, not an append; it neither notifies nor rebuilds the
        // letter index, and checkNum is left as it was.
        dataList.clear();
        dataList.addAll(models);
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.item_persons, null);
            holder = new ViewHolder();
            holder.checkView = (ImageView) view.findViewById(R.id.check_load);
            holder.nameText = (TextView) view.findViewById(R.id.name);
            holder.alpha = (TextView) view.findViewById(R.id.alpha);
            holder.imageView = (ImageView) view.findViewById(R.id.iv_status);
            holder.subText = (TextView) view.findViewById(com.zhihu.matisse.R.id.text);
            if (checked)
                holder.checkView.setVisibility(View.VISIBLE);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.checkView.setVisibility(checked ? View.VISIBLE : View.GONE);
        PersonPojo model = dataList.get(position);
        // Selection is read from the model on every bind, so a recycled row does not keep the
        // previous row's check state.
        holder.checkView.setSelected(model.isChecked());
        holder.nameText.setText(model.getName());

        // 用于从通讯录中取出备注
        String remark = IMCache.getInstance().getContactsCache().get(model.getUname());
        // A missing or empty remark clears the subtitle, so a recycled row does not show an old
        // remark.
        if (!TextUtils.isEmpty(remark)) {
            holder.subText.setText(remark);
        } else {
            holder.subText.setText("");
        }

        // Channels get a fixed icon when official, otherwise their icon URL or a default group
        // icon. People get their icon URL, or, without one, either the name drawn as a 250-size
        // text bitmap for one customized build or the default people icon.
        if (model.isChannel()) {
            if (IMCache.getInstance().isOfficial(model.getPid())) {
                AvatarUtil.displayGroupLoaclAvatar(R.drawable.icon_official, holder.imageView);
            } else {
                if (!TextUtils.isEmpty(model.getIcon())) {
                    AvatarUtil.displayGroupAvatar(model.getIcon(), holder.imageView);
                } else {
                    AvatarUtil.displayGroupLoaclAvatar(R.drawable.group_icon, holder.imageView);
                }
            }
        } else {
            if (TextUtils.isEmpty(model.getIcon())) {
                if("lyg".equals(MyApp.getInstance().getCustomizedID())) {
                    holder.imageView.setImageBitmap(BitmapUtils.textAsBitmap(mContext, R.color.title_bg, model.getName(), 250));
                } else {
                    AvatarUtil.displayLoaclAvatar(R.drawable.people_icon, holder.imageView);
                }
            } else {
                AvatarUtil.displayAvatar(model.getIcon(), holder.imageView);
            }
        }
        // A header shows when this row's letter differs from the one before; row 0 is compared
        // with a single space, so it gets a header. For first letters A, A, B, headers appear on
        // rows 0 and 2. The current letter is upper-cased, while the previous one is compared as
        // stored.
        String letter = model.getFirstLatter().toUpperCase();
        String lastLetter = "";
        int pos = position - 1;
        if (pos >= 0) {
            lastLetter = dataList.get(pos).getFirstLatter();
        } else {
            lastLetter = " ";
        }

        if (!lastLetter.equals(letter)) {
            holder.alpha.setVisibility(View.VISIBLE);
            holder.alpha.setText(letter);
        } else {
            holder.alpha.setVisibility(View.GONE);
        }

        return view;
    }

    public List<PersonPojo> getAll() {
        return dataList;
    }

    private static class ViewHolder {
        ImageView imageView, checkView;
        TextView nameText, subText, alpha;
    }

    public void addCheckNum() {
        checkNum++;
    }

    public void reduceCheckNum() {
        checkNum--;
    }

    public int getCheckNum() {
        return checkNum;
    }

    public void checkAllPerson() {
        // Only rows that were unchecked are counted, so checkNum grows by the real change: 5 rows
        // with 2 already checked add 3.
        int change = 0;
        for (PersonPojo person : dataList) {
            if (!person.isChecked())
                change++;
            person.setChecked(true);
        }
        checkNum += change;
        notifyDataSetChanged();
    }

    public void unCheckAllPerson() {
        // An empty list returns early without a refresh.
        if (dataList.size() == 0)
            return;
        int change = 0;
        for (PersonPojo person : dataList) {
            if (person.isChecked())
                change++;
            person.setChecked(false);
        }
        checkNum -= change;
        notifyDataSetChanged();
    }

    public void checkNotCheckedPerson() {
        if (dataList.size() == 0)
            return;
        // change is the number newly checked minus the number newly unchecked: 5 rows with 2
        // checked give +3 - 2 = +1.
        int change = 0;
        for (PersonPojo person : dataList) {
            if (person.isChecked()) {
                person.setChecked(false);
                change--;
            } else {
                person.setChecked(true);
                change++;
            }
        }
        checkNum += change;
        notifyDataSetChanged();

    }

    @Override
    public void notifyDataSetChanged() {
        // 进行首字母索引
        alphaIndexer.clear();
        String firstletter;
        // Only the first position seen for a letter is kept, which is the start of that letter's
        // group only when dataList is ordered by first letter.
        for (int i = 0; i < dataList.size(); i++) {
            // 当前汉语拼音首字母
            PersonPojo person = dataList.get(i);
            firstletter = person.getFirstLatter();
            // 存在些首字母就不保存了~
            if (!alphaIndexer.containsKey(firstletter)) {
                // 若没有，则索引为i
                alphaIndexer.put(firstletter, i);
            }
        }
        // sections对数组进行排序
        Set<String> sectionLetters = alphaIndexer.keySet();
        // HashMap keys have no order, so they are copied and sorted to give an alphabetical
        // sections array.
        ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);
        Collections.sort(sectionList);
        sections = new String[sectionList.size()];
        sectionList.toArray(sections);
        // The index is rebuilt before observers are told, so scrollToString already sees the new
        // positions when the list redraws.
        super.notifyDataSetChanged();
    }
}
