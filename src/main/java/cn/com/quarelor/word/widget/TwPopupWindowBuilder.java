/*
 * Builds one focusable, outside-touchable PopupWindow with a transparent background, then fills
 * the layout that setContentView inflates. setContentView has to run first, because
 * setCenterItems, setHorizontalItems and setPenWindow all look up child views inside
 * window.getContentView(). setPenWindow fills a horizontal list with the brush colours from a
 * resource array, checks the colour saved for the current tool, and binds a seek bar to the stroke
 * width. Both controls write the user's choice straight to the ToolBox singleton. create hands
 * back the same window that every setter changed.
 */
package cn.com.quarelor.word.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.com.quarelor.word.R;
import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.adapter.ColorAdapter;
import cn.com.quarelor.word.adapter.EnhancedAdapter;
import cn.com.quarelor.word.model.ColorModel;
import cn.com.quarelor.word.tools.ToolBox;
import cn.com.quarelor.word.util.DisplayUtil;

import java.math.BigDecimal;

/**
 * 弹出窗口构造器
 */
public class TwPopupWindowBuilder {
	/**
	 * Created once in the constructor and returned as is by create, so any setter called after
	 * create still changes the shown popup.
	 */
	private final PopupWindow window;
	private LayoutInflater mInflater;
	private Context mContext;

	public TwPopupWindowBuilder(Context context) {
		mContext = context;
		window = new PopupWindow(context);
		mInflater = LayoutInflater.from(context);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setOutsideTouchable(true);
		window.setFocusable(true);
	}

	/** 设置弹窗的布局 */
	public TwPopupWindowBuilder setContentView(int resId, int width) {
		// Inflated with no parent, so the root's own layout size attributes are ignored: the width
		// comes from the argument and the height wraps the content.
		View layoutView = mInflater.inflate(resId, null);
		// 弹窗高度随内容而变
		window.setHeight(LayoutParams.WRAP_CONTENT);
		window.setWidth(width);
		window.setContentView(layoutView);
		return this;
	}

	/** 设置弹窗内容项 */
	public TwPopupWindowBuilder setCenterItems(EnhancedAdapter<?> adapter,
			AdapterView.OnItemClickListener listener) {
		// The layout must hold a ListView with id android.R.id.list, or this cast or the calls
		// below fail.
		ListView list = (ListView) window.getContentView().findViewById(
				android.R.id.list);
		list.setOnItemClickListener(listener);
		list.setAdapter(adapter);
		return this;
	}
	
	public TwPopupWindowBuilder setHorizontalItems(EnhancedAdapter<?> adapter,
			AdapterView.OnItemClickListener listener) {
		// Uses the same id as setCenterItems but expects a HorizontalListView, so any one layout
		// can serve only one of the two methods.
		HorizontalListView list = (HorizontalListView) window.getContentView().findViewById(
				android.R.id.list);
		list.setOnItemClickListener(listener);
		list.setAdapter(adapter);
		return this;
	}

	/** 创建窗口 */
	public PopupWindow create() {
		return window;
	}
	
	public TwPopupWindowBuilder setPenWindow() {
		// The pen layout must contain the horizontal list plus R.id.num and R.id.brush, because
		// both helpers look them up.
		setColorList();
		setWidth(false);
		return this;
	}
	
	private void setColorList() {
		HorizontalListView list = (HorizontalListView) window.getContentView().findViewById(
				android.R.id.list);
		
    	TypedArray brush_array = mContext.getResources().obtainTypedArray(R.array.word_brush_color);
    	final ColorAdapter adapter = new ColorAdapter(mContext);
    	int colorPos = 0;
    	// The saved colour sits under the current tool's name plus "_color" as a decimal int
    	// string; if it is empty, black is used, and a non-numeric value makes parseInt throw.
    	int defaultColor = TextUtils.isEmpty(DisplayUtil.getPrefs(ToolBox.getInstance().getCurrentTool().getName() + "_color")) ? MyApplication.getContext().getResources().getColor(android.R.color.black) : Integer.parseInt(DisplayUtil.getPrefs(ToolBox.getInstance().getCurrentTool().getName() + "_color"));
    	// The last index whose colour matches wins; if none matches, colorPos stays 0 and the
    	// first colour is checked, e.g. a saved colour equal to entry 2 gives colorPos 2.
    	for (int i = 0; i < brush_array.length(); i++) {
    		adapter.addItem(new ColorModel(brush_array.getColor(i, 0)));
    		if (defaultColor == brush_array.getColor(i, 0)) {
    			colorPos = i;
    		}
    	}
    	
    	// Recycled only after every colour is read, since a TypedArray must not be used once it is
    	// recycled.
    	brush_array.recycle();
    	
    	// getItem(colorPos) expects the colour array to have at least one entry.
    	adapter.getItem(colorPos).setChecked(true);
    	list.setAdapter(adapter);
    	
    	// A tap clears every check, marks the model stored in the tapped view's tag, redraws, and
    	// sets the ToolBox stroke colour; nothing is written to the prefs here.
    	adapter.setListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				adapter.cleanAll();
				ColorModel colorModel = (ColorModel) v.getTag();
				colorModel.setChecked(true);
				adapter.notifyDataSetChanged();
				
				ToolBox.getInstance().setStrokeColor(colorModel.getColor());
			}
		});
    	
	}
	
	private void setWidth(final boolean isBigger) {
		final TextView numText = (TextView) window.getContentView().findViewById(R.id.num);
		SeekBar seekBar = (SeekBar) window.getContentView().findViewById(R.id.brush);

		if (isBigger) {
			if (!TextUtils.isEmpty(DisplayUtil.getPrefs(ToolBox.getInstance().getCurrentTool().getName() + "_BigSuperPenWidth"))) {
				Float.parseFloat(DisplayUtil.getPrefs(ToolBox.getInstance().getCurrentTool().getName() + "_BigSuperPenWidth"));
			}
		} else {
			float strokeWidth;
			// The width is saved under the tool name plus "_SuperPenWidth"; when it is empty, the
			// default is 3.
			if (TextUtils.isEmpty(DisplayUtil.getPrefs(ToolBox.getInstance().getCurrentTool().getName() + "_SuperPenWidth"))) {
				strokeWidth = 3;
			} else {
				strokeWidth = Float.parseFloat(DisplayUtil.getPrefs(ToolBox.getInstance().getCurrentTool().getName() + "_SuperPenWidth"));
			}
			if (isBigger) {
				seekBar.setMax(30);
				numText.setText(new BigDecimal(strokeWidth).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue() + "");
				ToolBox.getInstance().setStrokeWidth(strokeWidth);
				ToolBox.getInstance().setBigSuperPenWidth(strokeWidth);
				int progress = (int) ((strokeWidth - 1) * 10);
				seekBar.setProgress(progress);
			} else {
				// Progress is width minus 1 and the maximum is 14, so widths run from 1 to 15; a
				// saved 3 gives progress 2 and shows "3.0", while later drags show whole numbers
				// such as "4".
				seekBar.setMax(14);
				numText.setText(strokeWidth + "");
				ToolBox.getInstance().setStrokeWidth(strokeWidth);
				ToolBox.getInstance().setSuperPenWidth(strokeWidth);
				int progress = (int) (strokeWidth - 1);
				seekBar.setProgress(progress);
			}
		}
		
		// The listener is attached after the initial setProgress, so placing the thumb does not
		// fire onProgressChanged again.
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if (isBigger) {
					float width = 1 + progress/20f;
					numText.setText(width + "");
					ToolBox.getInstance().setStrokeWidth(width);
					ToolBox.getInstance().setBigSuperPenWidth(width);
				} else {
					// Progress 4 gives width 5, which is sent both as the current stroke width and
					// as the stored super-pen width.
					int width = progress + 1;
					numText.setText(width + "");
					ToolBox.getInstance().setStrokeWidth((float)width);
					ToolBox.getInstance().setSuperPenWidth(width);
				}
			}
		});
	}
	
}
