/*
 * Horizontal row of tabs, each inflated with an icon, title and badge count. initTabItems must run
 * first: it builds tarItems and tabViews, tags each tab with its index and styles tab 0 as
 * selected; initData then fills titles and icons, and setNums fills the badges. A tap goes through
 * onClick, which a FliterListener can veto. It then resets every tab, highlights the tapped one
 * according to the "STYLE_FRAGMENT" and "THEME" values from Constant and the "bg_mode" preference,
 * notifies delegateListener and records lastItem. chooseTabIndex selects a tab by simulating a
 * click, so it takes the same path, including filter and delegate.
 */
package cn.com.quarelor.oa.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.oa.tools.Utils;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.Map;

/**
 * Tab Item
 */
public class CustomSegment extends LinearLayout implements View.OnClickListener {
	private OnClickListener delegateListener;// 委托listener
	private View[] tabViews;
	private TarItem[] tarItems;
	/**
	 * Index of the last tab selected through onClick; starts at 0 to match the default selection
	 * made by initTabItems.
	 */
	private int lastItem = 0;
	private FliterListener filterListener;

	public CustomSegment(Context context) {
		super(context);
	}

	public CustomSegment(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setFilterListener(FliterListener filterListener) {
		this.filterListener = filterListener;
	}

	public void setDelegateListener(OnClickListener listener) {
		this.delegateListener = listener;
	}

	public int getLastItem() {
		return lastItem;
	}

	/**
	 * Returns "" when lastItem falls outside the current tabs.
	 */
	public String getCurrentItem() {
		if (lastItem < tarItems.length) {
			return tarItems[lastItem].titleView.getText().toString();
		}
		return "";
	}

	@Override
	public void onClick(View v) {
		// The tag is the tab index set in initTabItems.
		final int tag = (Integer) v.getTag();
		if (tag >= tarItems.length) {
			return;
		}
		// 如果fliter设置了，判断是否过滤
		if (filterListener != null && filterListener.filter()) {
			return;
		}
		// Each tab loses its underline drawable. Text turns white only when THEME is 1 and bg_mode
		// is non-zero; otherwise it turns black.
		for (TarItem tarItem : tarItems) {
			tarItem.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
					0);
			//若是深色皮肤，将未选中的字改为白色
			if(Constant.getValue("THEME", 0) == 1){
			    if(getContext().getSharedPreferences("oa_preference", Context.MODE_PRIVATE).getInt("bg_mode", 0) == 0){
			        tarItem.titleView.setTextColor(Color.BLACK);
			    } else {
			        tarItem.titleView.setTextColor(Color.WHITE);
			    }
			}else{
			    tarItem.titleView.setTextColor(Color.BLACK);
			}
			tarItem.iconView.setSelected(false);
		}
		// STYLE_FRAGMENT 1 gives #E3C149 text with oa_tab_arror1, and 2 gives red text with
		// oa_tab_arror. Any other value adds oa_tab_arror1 and keeps the color set in the reset
		// loop.
		if (Constant.getValue("STYLE_FRAGMENT", 0) == 1) {
			tarItems[tag].titleView.setCompoundDrawablesWithIntrinsicBounds(0,
					0, 0, R.drawable.oa_tab_arror1);
			tarItems[tag].titleView.setTextColor(Color.parseColor("#E3C149"));
		} else if (Constant.getValue("STYLE_FRAGMENT", 0) == 2) {
			tarItems[tag].titleView.setTextColor(Color.RED);
			tarItems[tag].titleView.setCompoundDrawablesWithIntrinsicBounds(0,
					0, 0, R.drawable.oa_tab_arror);
		} else {
			tarItems[tag].titleView.setCompoundDrawablesWithIntrinsicBounds(0,
					0, 0, R.drawable.oa_tab_arror1);
		}
		tarItems[tag].iconView.setSelected(true);
		// The delegate runs before lastItem is updated, so getLastItem inside the callback still
		// returns the previous tab.
		if (delegateListener != null) {
			delegateListener.onClick(v);
		}
		lastItem = tag;
	}

	/**
	 * Returns null when there are no tabs, unlike getCurrentItem, which returns "".
	 */
	public String getFirstItem() {
		if (tarItems.length > 0) {
			return tarItems[0].titleView.getText().toString();
		}
		return null;
	}

	/**
	 * size must be at least 1, because tab 0 is styled afterwards. Up to five tabs share the
	 * screen width equally; more tabs each get a fifth of it, so the row becomes wider than the
	 * screen. On a 1080-pixel screen, 3 tabs get 360 each, while 8 tabs get 216 each and 1728 in
	 * total.
	 */
	public void initTabItems(final int size) {
		tarItems = new TarItem[size];
		tabViews = new View[size];
		removeAllViews();
		setOrientation(HORIZONTAL);
		// One LayoutParams instance is shared by every tab.
		LinearLayout.LayoutParams layoutParams = null;

		// 超过5个时，每项宽度按屏幕宽度的五分之一计算
		if (size > 5) {
			int itemWeight = Utils.getScreenWidth(getContext()) / 5;
			layoutParams = new LinearLayout.LayoutParams(itemWeight,
					LayoutParams.WRAP_CONTENT);
		} else {
			int itemWeight = Utils.getScreenWidth(getContext()) / size;
			layoutParams = new LinearLayout.LayoutParams(itemWeight,
					LayoutParams.WRAP_CONTENT);
		}
		for (int index = 0; index < tarItems.length; index++) {
			View tabItemView = LayoutInflater.from(getContext()).inflate(
					R.layout.oa_seg_tab_item, null);
			TarItem tabItem = new TarItem();
			tabItem.iconView = (SimpleDraweeView) tabItemView
					.findViewById(R.id.img);
			tabItem.numView = (TextView) tabItemView.findViewById(R.id.num);
			tabItem.titleView = (TextView) tabItemView
					.findViewById(R.id.title);
			tarItems[index] = tabItem;
			tabViews[index] = tabItemView;
			tabItemView.setTag(index);
			tabItemView.setOnClickListener(this);
			addView(tabItemView, layoutParams);
		}
		// The default selection is styled directly instead of through onClick, so neither the
		// filter nor the delegate runs and lastItem is not changed.
		if (Constant.getValue("STYLE_FRAGMENT", 0) == 1) {
			tarItems[0].titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					0, R.drawable.oa_tab_arror1);
			tarItems[0].titleView.setTextColor(Color.parseColor("#E3C149"));
		} else if (Constant.getValue("STYLE_FRAGMENT", 0) == 2) {
			tarItems[0].titleView.setTextColor(Color.RED);
			tarItems[0].titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					0, R.drawable.oa_tab_arror);
		} else {
		    if(Constant.getValue("THEME", 0) == 1){
		        if(getContext().getSharedPreferences("oa_preference", Context.MODE_PRIVATE).getInt("bg_mode", 0) == 0){
		            tarItems[0].titleView.setTextColor(Color.BLACK);
		        } else {
		            tarItems[0].titleView.setTextColor(Color.WHITE);
		        }
		    }
			tarItems[0].titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					0, R.drawable.oa_tab_arror1);
		}
		tarItems[0].iconView.setSelected(true);
	}

	/**
	 * Indices past the last tab are ignored; performClick routes through onClick, so filter and
	 * delegate both apply.
	 */
	public void chooseTabIndex(int index) {
		if (index > tabViews.length - 1) {
			return;
		}
		tabViews[index].performClick();
	}

	/**
	 * titles and icons must have at least as many entries as there are tabs. The THEME color is
	 * applied to every tab, including the selected one.
	 */
	public void initData(String[] titles, int[] icons) {
		for (int index = 0; index < tarItems.length; index++) {
			tarItems[index].iconView.setImageResource(icons[index]);
			tarItems[index].titleView.setText(titles[index]);
            if(Constant.getValue("THEME", 0) == 1){
                if(getContext().getSharedPreferences("oa_preference", Context.MODE_PRIVATE).getInt("bg_mode", 0) == 0){
                    tarItems[index].titleView.setTextColor(Color.BLACK);
                } else {
                    tarItems[index].titleView.setTextColor(Color.WHITE);
                }
            }
		}
	}
	
	/**
	 * Icons are URI strings loaded by the SimpleDraweeView through setImageURI.
	 */
	public void initData(String[] titles, String[] icons) {
        for (int index = 0; index < tarItems.length; index++) {
            tarItems[index].iconView.setImageURI(icons[index]);
            tarItems[index].titleView.setText(titles[index]);
            if(Constant.getValue("THEME", 0) == 1){
                if(getContext().getSharedPreferences("oa_preference", Context.MODE_PRIVATE).getInt("bg_mode", 0) == 0){
                    tarItems[index].titleView.setTextColor(Color.BLACK);
                } else {
                    tarItems[index].titleView.setTextColor(Color.WHITE);
                }
            }
        }
    }

	/**
	 * maps translates an icon key into a drawable resource, and keys not found fall back to
	 * maps.get(0), so key 0 must be present.
	 */
	public void initData(String[] titles, int[] icons,
			Map<Integer, Integer> maps) {
		for (int index = 0; index < tarItems.length; index++) {
			if (maps.containsKey(icons[index])) {
				tarItems[index].iconView.setImageResource(maps.get(icons[index]));
			}else{
				tarItems[index].iconView.setImageResource(maps.get(0));
			}
			tarItems[index].titleView.setText(titles[index]);
		}
	}

	/**
	 * nums needs an entry per tab. 0 hides the badge, 1 to 99 are shown as they are, and 100 or
	 * more show "99+", so 150 displays "99+".
	 */
	public void setNums(int[] nums) {
		for (int i = 0; i < tarItems.length; i++) {
			if (nums[i] == 0) {
				tarItems[i].numView.setVisibility(GONE);
			} else {
				tarItems[i].numView.setVisibility(VISIBLE);

				if (nums[i] < 100) {
					tarItems[i].numView.setText(String.valueOf(nums[i]));
				} else {
					tarItems[i].numView.setText("99+");
				}
			}
		}
	}

	/**
	 * Holds the views of one tab; the index in tarItems matches the index in tabViews and the view
	 * tag.
	 */
	private class TarItem {
		private SimpleDraweeView iconView;
		private TextView titleView;
		private TextView numView;
	}

	/**
	 * Returning true cancels the tap before any tab changes.
	 */
	public interface FliterListener {
		boolean filter();
	}
}
