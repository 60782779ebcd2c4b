/*
 * Renders menu items in a grid, each with a title, an icon and an optional badge count. Badge
 * counts live in countIndex, filled from JSON arrays or one entry at a time. They are keyed by the
 * menu item id parsed as an int when the PID_COUNT setting is 1, and by grid position otherwise.
 * newView chooses the row layout from the STYLE_FRAGMENT and GRIDTYPE settings and from itemFlag,
 * maxLine and backgroundColor, so those setters only affect views created after they are called.
 * bindView then picks the icon source, badge and click handling, and notifyDataSetChanged sorts
 * items by index before every refresh unless the app name matches one value.
 */
package cn.com.quarelor.oa.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.models.MenuItem;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.oa.tools.Utils;
import cn.com.quarelor.word.util.DisplayUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MenuGridAdapter extends EnhancedAdapter<MenuItem> {

	/**
	 * When set, each item's layout gets the MenuItem as its tag, so the shared listener can tell
	 * which item was tapped.
	 */
	private View.OnClickListener onClickListener;

	/**
	 * While false, position 0 shows a fixed local icon, unless backgroundColor is non-zero.
	 */
	private boolean isLoadImage;

	private DisplayImageOptions imgOption;

	private int backgroundColor;

	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	public MenuGridAdapter(Context context) {
		super(context);
	}
	
	/**
	 * Badge counts, keyed by position or by parsed item id depending on PID_COUNT.
	 */
	private Map<Integer,Integer> countIndex = new HashMap<Integer, Integer>(); 
	/**
	 * Item id mapped to its count; written only in position mode and only for rows that have been
	 * bound.
	 */
	private Map<String,Integer> countStrIndex = new HashMap<String, Integer>(); 
	/**
	 * width and height size an item's layout only when a click listener is set; both start at 0.
	 */
	private int width;
	private int height;
	
	private boolean spacing;
	
	private boolean itemFlag;
	
	public void setItemFlag(){
		this.itemFlag = true;
	}

	/**
	 * Reads "count" from each element and keys it by array index. The total adds only positive
	 * counts, so [{count:3},{count:-1},{count:5}] gives 8. If an element fails to parse, the
	 * exception is swallowed, the entries read so far stay in the map, and no refresh happens. An
	 * empty array leaves the map untouched and returns 0.
	 */
	public int initCCKfq_ColumnCount(JSONArray jsonArray){
		int total = 0;
		try{

			if(jsonArray.length()>0){
				countIndex.clear();
				for(int i =0;i<jsonArray.length();i++){
					JSONObject objTmp = jsonArray.getJSONObject(i);
					int count = objTmp.getInt("count");
					countIndex.put(i, count);
					if(count > 0){
						total+=count;
					}
				}
				this.notifyDataSetChanged();;
			}
		}catch(Exception e){
			
		}
		return total;
	}
	
	
	/**
	 * Same as initCCKfq_ColumnCount but reads the "num" key.
	 */
	public int initColumnCount(JSONArray jsonArray){
		int total = 0;
		try{
			if(jsonArray.length()>0){
				countIndex.clear();
				for(int i =0;i<jsonArray.length();i++){
					JSONObject objTmp = jsonArray.getJSONObject(i);
					int count = objTmp.getInt("num");
					countIndex.put(i, count);
					if(count > 0){
						total+=count;
					}
				}
				this.notifyDataSetChanged();;
			}
		}catch(Exception e){
			
		}
		return total;
	}

	/**
	 * Returns the live map, so the caller's edits show on the next bind.
	 */
	public Map<Integer,Integer> getCountIndex(){
		return this.countIndex;
	}
	
	public Map<String,Integer> getStrCountIndex(){
		return this.countStrIndex;
	}
	
	/**
	 * Sets one badge count and refreshes the grid.
	 */
	public void initColumnCount(int index,int num){
		countIndex.put(index, num);
		this.notifyDataSetChanged();
	}

	
	public void setWidth(int width){
		this.width = width;
	}
	
	public void setHeight(int height){
		this.height = height;
	}
	
	public void setLoadImage(boolean isLoadImage) {
		this.isLoadImage = isLoadImage;
	}
	
	@Override
	public void addAll(List<MenuItem> list) {
		this.dataList.clear();
		this.dataList.addAll(list);
		notifyDataSetChanged();
	}
	
	/**
	 * Built on first use and reused for every remote icon load.
	 */
	private DisplayImageOptions getImageOptions() {
		if (imgOption != null)
			return imgOption;
		imgOption = new DisplayImageOptions.Builder().cacheOnDisk(true)
				.cacheInMemory(true).showImageOnFail(R.drawable.oa_main_icon_3)
				.showImageForEmptyUri(R.drawable.oa_main_icon_3).imageScaleType(ImageScaleType.NONE)
				.considerExifParams(true).build();
		return imgOption;
	}

	private ImageLoadingListener listener = new ImageLoadingListener() {
		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
			// A bitmap taller than it is wide is cropped to its top square; 100x150 becomes
			// 100x100. A null bitmap falls back to the default icon.
			if (bitmap != null && bitmap.getHeight() > bitmap.getWidth())
				((ImageView)view).setImageBitmap(Bitmap
						.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getWidth()) );
			else if(bitmap == null){
				((ImageView)view).setImageResource(R.drawable.oa_main_icon_3);
			}else{
				((ImageView)view).setImageBitmap(bitmap);
			}
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}
	};
	
	private static final String packageName = "cn.com.quarelor.oa";

	@Override
	@SuppressWarnings("deprecation")
	protected void bindView(View view, Context context, final int position) {
		// 0 keeps the background from the layout; a recycled view keeps any color set earlier.
		if (itemBackgroundColor != 0){
			view.setBackgroundColor(itemBackgroundColor);
		}
		ViewHolder holder = (ViewHolder) view.getTag();
		MenuItem menuItem = getItem(position);
		// A literal backslash-n in the title becomes a real line break.
		if(menuItem.getTitle().contains("\\n")){
			holder.titleView.setText(menuItem.getTitle().replace("\\n", "\n"));
		}else{
			holder.titleView.setText(menuItem.getTitle());	
		}
		
		if(backgroundColor != 0) {
			if(menuItem.getDrawable()!= 0){
				ImageLoader.getInstance().displayImage("drawable://" + menuItem.getDrawable(), holder.iconView);
			}else{
				ImageLoader.getInstance().displayImage(menuItem.getIcon(), holder.iconView, getImageOptions(),listener);;
			}
		}else if(position == 0 && !isLoadImage){
			try {
				ImageLoader.getInstance().displayImage("drawable://" + R.drawable.oa_main_icon_1, holder.iconView);
			} catch (Exception e) {		
				ImageLoader.getInstance().displayImage(menuItem.getIcon(), holder.iconView, getImageOptions(),listener);;
			}
		}else{
			if(menuItem.getDrawable()!= 0){
				ImageLoader.getInstance().displayImage("drawable://" + menuItem.getDrawable(), holder.iconView);
			}else{
				ImageLoader.getInstance().displayImage(menuItem.getIcon(), holder.iconView, getImageOptions(),listener);;
			}
		}
		// PID_COUNT mode: a non-numeric id throws NumberFormatException, and the catch hides the
		// badge.
		if (Constant.getValue("PID_COUNT", 0) == 1){
			try{
				int index = -1;
				index = Integer.parseInt(menuItem.getId());
				if (countIndex.containsKey(index)){
					int num = countIndex.get(Integer.parseInt(menuItem.getId()));
					if (num > 0){
						holder.numView.setVisibility(View.VISIBLE);
						//根据titl内容判断角标显示样式
						if(menuItem.getTitle().contains("一周安排")){
							holder.numView.setText(" ");
							RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(DisplayUtil.convertDIP2PX(10), DisplayUtil.convertDIP2PX(10));
							lParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
							holder.numView.setLayoutParams(lParams);
						}else{
							// Counts of 100 or more show as "99+".
							if (num<100){
								holder.numView.setText(String.valueOf(num));
							}else{
								holder.numView.setText("99+");
							}	
							// In style 4 the badge keeps the size set by the layout file.
							if (Constant.getValue("STYLE_FRAGMENT", 0) != 4) {
								RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(DisplayUtil.convertDIP2PX(22), DisplayUtil.convertDIP2PX(22));
								lParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
								holder.numView.setLayoutParams(lParams);
							}						
						}
					}else{
						holder.numView.setVisibility(View.GONE);
					}
				}else{
					holder.numView.setVisibility(View.GONE);
				}
			}catch(Exception e){
				holder.numView.setVisibility(View.GONE);
			} 
		}else{
			// Position mode also records each bound item's count under its id.
			if(countIndex.containsKey(position)){
				int num = countIndex.get(position);
				countStrIndex.put(menuItem.getId(),num);
				if (num > 0){
					holder.numView.setVisibility(View.VISIBLE);
					//根据titl内容判断角标显示样式
					if(menuItem.getTitle().contains("一周安排")){
						holder.numView.setText(" ");
						RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(DisplayUtil.convertDIP2PX(10), DisplayUtil.convertDIP2PX(10));
						lParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						holder.numView.setLayoutParams(lParams);
					}else{
						if (num<100){
							holder.numView.setText(String.valueOf(num));
						}else{
							holder.numView.setText("99+");
						}	
						// Restores the badge params captured in newView, since a recycled view may
						// still carry the 10 dp dot params.
						holder.numView.setLayoutParams(holder.numParams);
					}
					
				}else{
					holder.numView.setVisibility(View.GONE);
				}
			}else{
				holder.numView.setVisibility(View.GONE);
			}
		}
		if (onClickListener != null) {
			holder.layout.setTag(menuItem);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width,height);
			holder.layout.setLayoutParams(layoutParams);
			holder.layout.setOnClickListener(onClickListener);
		}
		// 0 leaves the layout's text color in place.
		if(textColor != 0){
			holder.titleView.setTextColor(textColor);			
		}
	}

	@Override
	protected View newView(Context context, int viewType, ViewGroup parent) {
		View view;
		// Style 4 looks its layouts up by name at runtime, and itemFlag switches to the alternate
		// one; any other non-zero style uses the plain tab item.
		if(Constant.getValue("STYLE_FRAGMENT", 0) != 0){
			if(Constant.getValue("STYLE_FRAGMENT", 0) == 3) {
				if(Constant.PAD_FLAG()){
					view = LayoutInflater.from(context).inflate(R.layout.oa_seg_tab_pad_item2, null);
				}else {
					view = LayoutInflater.from(context).inflate(R.layout.oa_seg_tab_item2, null);
				}
			}else if(Constant.getValue("STYLE_FRAGMENT", 0) == 4){
				int layout = context.getResources().getIdentifier
						("oa_seg_tab_item_lyg","layout", context.getPackageName());
				
				int layoutSub = context.getResources().getIdentifier
						("oa_seg_tab_item_lyg_1","layout", context.getPackageName());
				if(itemFlag){
					layout = layoutSub;
				}
				view = LayoutInflater.from(context).inflate(layout, null);
			} else{
				view = LayoutInflater.from(context).inflate(R.layout.oa_seg_tab_item, null);
			}
			
		}else{
			if(Constant.getValue("GRIDTYPE", 0) == 1 ){
				view = LayoutInflater.from(context).inflate(R.layout.oa_seg_tab_item_spacing, null);
			}else{
				view = LayoutInflater.from(context).inflate(R.layout.oa_grid_menu_item, null);
			}
		}
		ViewHolder holder = new ViewHolder();
		holder.layout = view.findViewById(R.id.layout);
		holder.titleView = (TextView) view.findViewById(R.id.title);
		// maxLine above 1 fixes titles at exactly two lines, whatever its exact value.
		if(maxLine>1) {
			holder.titleView.setSingleLine(false);
			holder.titleView.setMaxLines(2);
			holder.titleView.setMinLines(2);
		}
		holder.iconView = (ImageView) view.findViewById(R.id.img);
		int padding = Utils.convertDIP2PX(context, 5);
		if(backgroundColor != 0) {
			view.setBackgroundResource(R.drawable.oa_grid_item_bg);
			holder.titleView.setPadding(0, padding , 0, padding);
		}else {
			holder.titleView.setPadding(0, padding, 0, padding);
			
		}
		holder.numView = (TextView)view.findViewById(R.id.num);
		// Captures the badge's original params so bindView can put them back on recycled views.
		holder.numParams = holder.numView.getLayoutParams();
		view.setTag(holder);
		return view;
	}

	public void setSpacing(boolean spacing) {
		this.spacing = spacing;
	}
	private int maxLine;
	private int textColor;

	public void setMaxLine(int maxLine) {
		this.maxLine = maxLine;
	}
	
	public void setTextColor(int color) {
		this.textColor = color;
		notifyDataSetChanged();
	}

	public void setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public void setItemBackgroundColor(int itemBackgroundColor) {
		this.itemBackgroundColor = itemBackgroundColor;
	}

	private int itemBackgroundColor;

	/**
	 * Ascending by getIndex, using subtraction.
	 */
	Comparator<MenuItem> menuComparator = new Comparator<MenuItem>() {
		@Override
		public int compare(MenuItem lhs, MenuItem rhs) {
			return lhs.getIndex() - rhs.getIndex();
		}
	};

	@Override
	public void notifyDataSetChanged() {
		// When the app name contains this text, sorting is skipped and items stay in the order
		// they were added.
		if (!Constant.APP().contains("e路阳光"))
			Collections.sort(dataList, menuComparator);
		super.notifyDataSetChanged();
	}

	private static class ViewHolder {
		ImageView iconView;
		TextView titleView;
		TextView numView;
		ViewGroup.LayoutParams numParams;
		View layout;
	}

	/**
	 * Width in pixels of the default display, read through the deprecated Display.getWidth.
	 */
	public static int getScreenWidth(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		return display.getWidth();
	}
}
