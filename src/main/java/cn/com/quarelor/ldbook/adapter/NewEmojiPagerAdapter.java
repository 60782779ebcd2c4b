/*
 * Drives an emoji ViewPager and keeps a row of group tabs and a dot indicator in step with it. The
 * constructor gives each tab child its index as a view id and registers this adapter as the tabs'
 * click listener and the pager's page-change listener. A tab click moves the pager to a group's
 * start page. A page change selects the tab whose EmojiGroup contains that page and resizes the
 * indicator to that group. Positions 8 and up get a FavEmojiFragment that is replaced on every
 * instantiation; lower positions get an EmojiFragment built with a fixed argument.
 */
package cn.com.quarelor.ldbook.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.com.quarelor.ldbook.adapter.fragment.EmojiFragment;
import cn.com.quarelor.ldbook.adapter.fragment.FavEmojiFragment;
import cn.com.quarelor.ldbook.listener.EmojiListener;
import cn.com.quarelor.ldbook.model.EmojiGroup;
import cn.com.quarelor.ldbook.util.Smilies;
import cn.com.quarelor.ldbook.widget.CircleIndicator;

public class NewEmojiPagerAdapter extends FragmentPagerAdapter implements View.OnClickListener, ViewPager.OnPageChangeListener {
    private EmojiListener listener;
    private ViewPager mPager;
    private int mCount;
    private CircleIndicator circleIndicator;
    private LinearLayout tabView;
    FragmentManager fm;
    private int selectedItem;

    public int getSelectedItem() {
        return selectedItem;
    }

    public void setSelectedItem(int selectedItem) {
        this.selectedItem = selectedItem;
    }

    public NewEmojiPagerAdapter(FragmentManager fm, EmojiListener listener, ViewPager mPager, LinearLayout tabView, CircleIndicator indicator, int selectedItem) {
        super(fm);
        this.selectedItem = selectedItem;
        this.fm = fm;
        this.mCount = Smilies.getEmojisPages();
        this.mPager = mPager;
        this.listener = listener;
        this.circleIndicator = indicator;
        this.tabView = tabView;
        // The indicator starts sized to group 0, with selectedItem as its current dot.
        indicator.setTotal(Smilies.getEmojiGroup(0).getTotal());
        indicator.setCurrentItem(selectedItem);
        for (int i = 0; i < tabView.getChildCount(); i++) {
            View child = tabView.getChildAt(i);
            if (i == selectedItem) {
                child.setSelected(true);
            }
            // The child's index replaces any layout id, and onClick switches on this value.
            child.setId(i);
            child.setOnClickListener(this);
        }

        mPager.setOnPageChangeListener(this);

    }

    @Override
    public Fragment getItem(int position) {
        // Position 0 builds an EmojiFragment with argument 4, and positions 1 to 7 use argument 5.
        if (position >= 8) {
            return FavEmojiFragment.newInstance(position, listener);
        }
        if (position == 0) {
            return EmojiFragment.newInstance(4, listener);
        }
        return EmojiFragment.newInstance(5, listener);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager treat every fragment as changed on notifyDataSetChanged,
        // so pages are recreated instead of reused.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        // The pager holds two pages, positions 0 and 1.
        return 2;
    }

    @Override
    public void onClick(View v) {
        // Each case jumps, without animation, to the start page reported by EmojiGroup 2.
        switch (v.getId()) {
            case 0:
                mPager.setCurrentItem(Smilies.getEmojiGroup(2).getPosition(), false);
                break;
            case 1:
                mPager.setCurrentItem(Smilies.getEmojiGroup(2).getPosition(), false);
                break;
            case 2:
                mPager.setCurrentItem(Smilies.getEmojiGroup(2).getPosition(), false);
                break;
            case 3:
                mPager.setCurrentItem(Smilies.getEmojiGroup(2).getPosition(), false);
                break;
            case 4:
                mPager.setCurrentItem(Smilies.getEmojiGroup(2).getPosition(), false);
                break;
        }
    }

    public void upadateFav() {
    }
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // The cached fragment is removed and a fresh FavEmojiFragment is added in the same
        // container under the same tag, so the tag lookup inside FragmentPagerAdapter finds the
        // new one next time. commit runs asynchronously, so the swap completes after this method
        // returns.
        if (position >= 8) {
            // 收藏页每次都用新建的 fragment 替换掉缓存的那个
            String fragmentTag = fragment.getTag();
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(fragment);
            fragment = FavEmojiFragment.newInstance(position, listener);
            ft.add(container.getId(), fragment, fragmentTag);
            ft.attach(fragment);
            ft.commit();
        }
        return fragment;
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {

    }

    @Override
    public void onPageSelected(int i) {
        // Walks groups 0 to 4 and needs at least five tab children. Tabs whose group does not
        // contain the page are deselected. A containing group selects its tab and resets the
        // indicator, passing the raw page index as its current item.
        for (int index = 0; index < 5; index++) {
            EmojiGroup emojiGroup = Smilies.getEmojiGroup(index);
            if (emojiGroup.isIn(i)) {
                circleIndicator.setTotal(emojiGroup.getTotal());
                circleIndicator.setCurrentItem(i);
                tabView.getChildAt(index).setSelected(true);
            } else {
                tabView.getChildAt(index).setSelected(false);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }
}
