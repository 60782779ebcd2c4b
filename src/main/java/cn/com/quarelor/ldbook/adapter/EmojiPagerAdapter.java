/*
 * Drives the emoji ViewPager and keeps its tab strip and circle indicator in step with it. Pages
 * before a device-dependent index show EmojiFragment and the rest FavEmojiFragment, and favourite
 * pages are rebuilt whenever instantiated. Clicking a tab jumps to its group's first page. Each
 * page change re-selects the tab and sets the indicator to the page's place inside its group.
 */
package cn.com.quarelor.ldbook.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.adapter.fragment.EmojiFragment;
import cn.com.quarelor.ldbook.adapter.fragment.FavEmojiFragment;
import cn.com.quarelor.ldbook.listener.EmojiListener;
import cn.com.quarelor.ldbook.model.EmojiGroup;
import cn.com.quarelor.ldbook.util.Smilies;
import cn.com.quarelor.ldbook.util.Utils;
import cn.com.quarelor.ldbook.widget.CircleIndicator;

public class EmojiPagerAdapter extends FragmentPagerAdapter implements View.OnClickListener, ViewPager.OnPageChangeListener {
    private int mCount;
    private ViewPager mPager;
    private EmojiListener listener;
    private CircleIndicator circleIndicator;
    private LinearLayout tabView;
    private int selectedItem;
    /**
     * Kept so instantiateItem can look up and replace favourite fragments under their existing
     * tags.
     */
    FragmentManager fm = null;
    
    public int getSelectedItem() {
		return selectedItem;
	}
	public void setSelectedItem(int selectedItem) {
		this.selectedItem = selectedItem;
	}
	public EmojiPagerAdapter(FragmentManager fm,EmojiListener listener,ViewPager pager,LinearLayout tabView,CircleIndicator indicator,int selectedItem) {
        super(fm);
        this.selectedItem=selectedItem;
        this.fm = fm;
        // The page count is read only here, so getCount does not see later changes in Smilies.
        mCount = Smilies.getEmojisPages();
        this.mPager=pager;
        this.listener=listener;
        circleIndicator=indicator;
        this.tabView=tabView;
        circleIndicator.setTotal(Smilies.getEmojiGroup(0).getTotal());
        circleIndicator.setCurrentItem(selectedItem);
        // Each tab's id becomes its index, so onClick can map it to the emoji group with the same
        // number.
        for(int i=0;i<tabView.getChildCount();i++){
        	View view=tabView.getChildAt(i);
        	if(i==selectedItem){
        		view.setSelected(true);
        	}
        	view.setId(i);
        	view.setOnClickListener(this);
        }
        mPager.setOnPageChangeListener(this);
    }

    @Override
    public Fragment getItem(int position) {
    	// Favourite pages begin at 4 on tablets and at 8 on other devices, so on a phone page 8
    	// and later get FavEmojiFragment.
    	int favIndex=0;
    	if(Utils.isTablet(MyApp.getContext())){
    		favIndex=4;
    	}else{
    		favIndex=8;
    	}
		if(position>=favIndex){
			return FavEmojiFragment.newInstance(position,listener);
		}
		return EmojiFragment.newInstance(position,listener);
    }

    @Override
    public int getCount() {
        return mCount;
    }

	@Override
	public void onClick(View view) {
		// Ids 0 to 5 jump, without animation, to the first page of that group; any other id is
		// ignored.
		switch(view.getId()){
		case 0:
			mPager.setCurrentItem(Smilies.getEmojiGroup(0).getPosition(),false);
			break;
		case 1:
			mPager.setCurrentItem(Smilies.getEmojiGroup(1).getPosition(),false);
			break;
		case 2:
			mPager.setCurrentItem(Smilies.getEmojiGroup(2).getPosition(),false);
			break;
		case 3:
			mPager.setCurrentItem(Smilies.getEmojiGroup(3).getPosition(),false);
			break;
		case 4:
			mPager.setCurrentItem(Smilies.getEmojiGroup(4).getPosition(),false);
			break;
		case 5:
			mPager.setCurrentItem(Smilies.getEmojiGroup(5).getPosition(),false);
			break;
		}
		
	}
	
	
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
    	int favIndex = 0;
    	if(Utils.isTablet(MyApp.getContext())){
    		favIndex=4;
    	}else{
    		favIndex=8;
    	}
    	// Favourite pages kept by the FragmentManager are swapped for a fresh FavEmojiFragment under
    	// the same tag, so such a fragment is never reused for them; one just made by getItem is fresh.
    	Fragment f = (Fragment) super.instantiateItem(container, position);
    	if(position >= favIndex && fm.findFragmentByTag(f.getTag()) == f){
    		String tag = f.getTag();
    		// Removing the kept fragment and adding the new one share one transaction, so the tag
    		// passes to the new fragment when it is committed.
    		FragmentTransaction ft = fm.beginTransaction();
    		ft.remove(f);
    		f = FavEmojiFragment.newInstance(position, listener);
    		ft.add(container.getId(), f,tag);
    		ft.attach(f);
    		ft.commit();
    	}
    	return f;
    }
    
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int position) {
		// Six groups are checked: the tab of the group holding the page is selected and the others
		// cleared, so the strip needs at least six children. For example, page 5 in a group
		// starting at 3 gives indicator item 2.
		for(int i=0;i<6;i++){
			EmojiGroup group=Smilies.getEmojiGroup(i);
			if(group.isIn(position)){
				circleIndicator.setTotal(group.getTotal());
				circleIndicator.setCurrentItem(position-group.getPosition());
				tabView.getChildAt(i).setSelected(true);
			}else{
				tabView.getChildAt(i).setSelected(false);
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}
	
	public void upadateFav(){
		
	}

	@Override
	public int getItemPosition(Object object) {
		// Reporting every page as gone makes the pager re-instantiate all pages on each data-set
		// change rather than keep existing ones.
		return PagerAdapter.POSITION_NONE;
	}
}
