/*
 * Builds one tool-settings Dialog from word_pick_dialog and sets it up in one of four ways: an
 * eraser width slider, a pen panel with a color list and a width slider in a normal or a thicker
 * range, or a text panel that adds bold and font size. Each create* method shows and hides layout
 * sections, seeds the controls from strings read through DisplayUtil.getPrefs, wires listeners and
 * returns the dialog. Most preference keys are the current tool's name plus a suffix. Changes take
 * effect as they are made: pens update the ToolBox instance from getInstance, the eraser also
 * saves its width, and the text panel reports to a CombineListener, with the PreView redrawn after
 * pen and text changes.
 */
package cn.com.quarelor.word.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.com.quarelor.word.R;
import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.adapter.ColorAdapter;
import cn.com.quarelor.word.listener.CombineListener;
import cn.com.quarelor.word.model.ColorModel;
import cn.com.quarelor.word.tools.ToolBox;
import cn.com.quarelor.word.util.DisplayUtil;
import cn.com.quarelor.word.view.PreView;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class TwPickDialogBuilder {

	/**
	 * Every create* method configures this one dialog and returns it; a second create* call on the
	 * same builder would reconfigure the same views.
	 */
	private final Dialog dialog;

	private Context mContext;

	/**
	 * "#.0" always prints one decimal place and drops a leading zero: 3 becomes "3.0" and 0.5
	 * becomes ".5".
	 */
	public static DecimalFormat decimalFormat = new DecimalFormat("#.0"); // 精确到1位小数

	public TwPickDialogBuilder(Context context) {
		this.mContext = context;
		dialog = new Dialog(context, R.style.word_IgDialog);
		dialog.setContentView(R.layout.word_pick_dialog);
	}

	/**
	 * @param text
	 *            The text of the button. A click calls the listener, if any,
	 *            and then dismisses the dialog.
	 */
	private void bindButton(int text, final DialogInterface.OnClickListener onClickListener, int buttonId,
			final int which) {

		// which is the Dialog.BUTTON_* constant that matches buttonId; the listener gets it before
		// the dialog is dismissed.
		View button = dialog.findViewById(buttonId);
		((Button) button).setText(text);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (onClickListener != null)
					onClickListener.onClick(dialog, which);
				dialog.dismiss();
			}
		});
		button.setVisibility(View.VISIBLE);
	}

	public Dialog create() {
		return dialog;
	}

	public TwPickDialogBuilder setCancelable(boolean cancelable) {
		dialog.setCancelable(cancelable);
		return this;
	}

	/**
	 * The seek title labels the slider; the create* methods set it to either width or font size.
	 */
	public TwPickDialogBuilder setSeekTitle(int text) {
		View view = dialog.findViewById(R.id.seek_title);
		((TextView) view).setText(text);
		view.setVisibility(View.VISIBLE);
		return this;
	}

	public TwPickDialogBuilder setSeekTitle(String text) {
		View view = dialog.findViewById(R.id.seek_title);
		((TextView) view).setText(text);
		view.setVisibility(View.VISIBLE);
		return this;
	}

	public TwPickDialogBuilder setNegativeButton(int text, final DialogInterface.OnClickListener onClickListener) {
		bindButton(text, onClickListener, R.id.button2, Dialog.BUTTON_NEGATIVE);
		return this;
	}

	public TwPickDialogBuilder setNeutralButton(int text, final DialogInterface.OnClickListener onClickListener) {
		bindButton(text, onClickListener, R.id.button3, Dialog.BUTTON_NEUTRAL);
		return this;
	}

	public TwPickDialogBuilder setPositiveButton(int text, final DialogInterface.OnClickListener onClickListener) {
		bindButton(text, onClickListener, R.id.button1, Dialog.BUTTON_POSITIVE);
		return this;
	}

	public TwPickDialogBuilder setTitle(int text) {
		View view = dialog.findViewById(R.id.alertTitle);
		((TextView) view).setText(text);
		view.setVisibility(View.VISIBLE);
		return this;
	}

	public TwPickDialogBuilder setTitle(String text) {
		View view = dialog.findViewById(R.id.alertTitle);
		((TextView) view).setText(text);
		view.setVisibility(View.VISIBLE);
		return this;
	}

	/**
	 * Hides the color and pen sections and shows only the eraser slider, whose progress is turned
	 * into the eraser paint's stroke width and saved under the current tool's name plus "_width".
	 */
	public Dialog createEarseDialog() {
		setTitle(R.string.word_eraser_setting);
		dialog.findViewById(R.id.color_pick).setVisibility(View.GONE);
		dialog.findViewById(R.id.paint).setVisibility(View.GONE);
		dialog.findViewById(R.id.earse).setVisibility(View.VISIBLE);
		setSeekTitle(R.string.word_paint_width);
		final TextView numText = (TextView) dialog.findViewById(R.id.earse_num);
		final SeekBar seekBar = (SeekBar) dialog.findViewById(R.id.earse_brush);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				Paint paint = ToolBox.getInstance().getEraserPaint();
				// Progress p gives a stroke width of 3.5·p: progress 10 gives 35.0, which is saved
				// as the string "35.0".
				float v = 3.5f * progress;
				paint.setStrokeWidth(v);
				numText.setText(String.valueOf(progress));
				DisplayUtil.putPrefs(ToolBox.getInstance().getCurrentTool().getName() + "_width", v + "");
			}
		});
		// With nothing saved, the width defaults to 35, giving progress 10. The listener is
		// already attached, so setProgress fires it whenever the bar's position changes, which
		// rewrites the saved width: a saved 36 truncates to progress 10 and is stored back as
		// 35.0.
		float value = TextUtils.isEmpty(DisplayUtil.getPrefs(ToolBox.getInstance().getCurrentTool().getName() + "_width")) ? 35
				: Float.parseFloat(DisplayUtil.getPrefs(ToolBox.getInstance().getCurrentTool().getName() + "_width"));
		int progress = (int) (value / 3.5f);
		seekBar.setProgress(progress);
		numText.setText(String.valueOf(progress));
		// The OK button has no listener and only dismisses the dialog; every change was already
		// applied as the slider moved.
		setPositiveButton(R.string.word_ok, null);
		return create();
	}

	/**
	 * A null CombineListener sends color and width to ToolBox, and false selects the normal pen
	 * range of 1 to 15.
	 */
	public Dialog createPaintDialog() {
		setTitle(R.string.word_paint_setting);
		setSeekTitle(R.string.word_paint_width);
		dialog.findViewById(R.id.paint).setVisibility(View.VISIBLE);
		dialog.findViewById(R.id.earse).setVisibility(View.GONE);
		setColorList(null);
		setWidth(null, false);
		setPositiveButton(R.string.word_ok, null);
		return create();
	}

	/**
	 * The same as createPaintDialog, except that true selects the thicker pen range of 1.0 to 4.0
	 * in steps of 0.1.
	 */
	public Dialog createBiggerPaintDialog() {
		setTitle(R.string.word_paint_setting);
		setSeekTitle(R.string.word_paint_width);
		dialog.findViewById(R.id.paint).setVisibility(View.VISIBLE);
		dialog.findViewById(R.id.earse).setVisibility(View.GONE);
		setColorList(null);
		setWidth(null, true);
		setPositiveButton(R.string.word_ok, null);
		return create();
	}

	/**
	 * Color, size and bold go to listener instead of ToolBox, so listener must not be null; the
	 * bold toggle calls it without a check.
	 */
	public Dialog createTextDialog(CombineListener listener) {
		dialog.findViewById(R.id.paint).setVisibility(View.VISIBLE);
		dialog.findViewById(R.id.earse).setVisibility(View.GONE);
		setTitle(R.string.word_font_setting);
		setSeekTitle(R.string.word_font_size);
		setColorList(listener);
		PreView pre = (PreView) dialog.findViewById(R.id.pre);
		pre.setType(ToolBox.ToolName.TEXT);
		setWidth(listener, false);
		dialog.findViewById(R.id.font_size).setVisibility(View.VISIBLE);
		ImageView bold = (ImageView) dialog.findViewById(R.id.btn_switch);
		// The starting bold state comes from the key ToolName.TEXT plus "_bold", and is false when
		// that key is empty. Toggling only tells the listener and flips the view; this code does
		// not write that key.
		bold.setSelected(Boolean.parseBoolean(TextUtils.isEmpty(DisplayUtil.getPrefs(ToolBox.ToolName.TEXT + "_bold"))
				? "false" : DisplayUtil.getPrefs(ToolBox.ToolName.TEXT + "_bold")));
		bold.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.isSelected()) {
					listener.setTextBold(false);
					v.setSelected(false);
				} else {
					listener.setTextBold(true);
					v.setSelected(true);
				}
			}
		});
		setPositiveButton(R.string.word_ok, null);
		return create();
	}

	/**
	 * Fills the horizontal list from word_brush_color and pre-checks the entry equal to the saved
	 * "_color" integer for the current tool, or black when nothing is saved. If no entry matches,
	 * index 0 is checked; if several match, the last one wins.
	 */
	private void setColorList(CombineListener listener) {
		HorizontalListView listView = (HorizontalListView) dialog.findViewById(android.R.id.list);
		TypedArray ta = mContext.getResources().obtainTypedArray(R.array.word_brush_color);
		PreView pre = (PreView) dialog.findViewById(R.id.pre);

		final ColorAdapter adapter = new ColorAdapter(mContext);

		int color = TextUtils.isEmpty(DisplayUtil.getPrefs(ToolBox.getInstance().getCurrentTool().getName() + "_color"))
				? MyApplication.getContext().getResources().getColor(android.R.color.black)
				: Integer
						.parseInt(DisplayUtil.getPrefs(ToolBox.getInstance().getCurrentTool().getName() + "_color"));
		int select = 0;
		for (int i = 0; i < ta.length(); i++) {
			adapter.addItem(new ColorModel(ta.getColor(i, 0)));
			if (color == ta.getColor(i, 0))
				select = i;
		}
		// Recycling has to follow the last getColor, because a TypedArray cannot be read once it
		// is recycled.
		ta.recycle();
		adapter.getItem(select).setChecked(true);
		listView.setAdapter(adapter);
		// A tap unchecks every color, checks the ColorModel held in the clicked view's tag and
		// refreshes the list. It then sends that color to the listener for text or to ToolBox for
		// pens, and redraws the preview.
		adapter.setListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				adapter.cleanAll();
				ColorModel model = (ColorModel) v.getTag();
				model.setChecked(true);
				adapter.notifyDataSetChanged();
				if (listener != null) {
					listener.setTextColor(model.getColor());
					pre.invalidate();
				} else {
					ToolBox.getInstance().setStrokeColor(model.getColor());
					pre.invalidate();
				}
			}
		});
	}

	/**
	 * Seeds and wires the size slider with one of three mappings. Text uses size = 10 + 2·progress
	 * over 0..16, giving 10 to 42. The normal pen uses width = progress + 1 over 0..14, giving 1
	 * to 15. The thicker pen uses width = progress/10 + 1 over 0..30, giving 1.0 to 4.0.
	 */
	private void setWidth(CombineListener listener, boolean isBigger) {
		final TextView numText = (TextView) dialog.findViewById(R.id.num);
		final SeekBar seekBar = (SeekBar) dialog.findViewById(R.id.brush);
		final PreView pre = (PreView) dialog.findViewById(R.id.pre);
		if (listener != null) {
			float value = TextUtils.isEmpty(DisplayUtil.getPrefs(ToolBox.getInstance().getCurrentTool().getName() + "_width")) ? 18
					: Float.parseFloat(
							DisplayUtil.getPrefs(ToolBox.getInstance().getCurrentTool().getName() + "_width"));
			// The text default of 18 gives progress (18 − 10) / 2 = 4; a saved odd size such as 19
			// also truncates to 4.
			int progress = (int) ((value - 10) / 2f);
			pre.setType(ToolBox.ToolName.TEXT);
			seekBar.setMax(16);
			seekBar.setProgress(progress);
			// The label shows progress·2 rather than the font size, so the default size 18 is
			// labelled 8.
			numText.setText(String.valueOf(progress * 2));
		} else {
			float value;
			if (isBigger) {
				if (TextUtils.isEmpty(
						DisplayUtil.getPrefs(ToolBox.getInstance().getCurrentTool().getName() + "_BigSuperPenWidth"))) {
					// 加粗笔的默认宽度
					value = 1.8f;
				} else {
					value = Float.parseFloat(DisplayUtil
							.getPrefs(ToolBox.getInstance().getCurrentTool().getName() + "_BigSuperPenWidth"));
				}
			} else {
				if (TextUtils.isEmpty(
						DisplayUtil.getPrefs(ToolBox.getInstance().getCurrentTool().getName() + "_SuperPenWidth"))) {
					// 普通画笔的默认宽度
					value = 3;
				} else {
					value = Float.parseFloat(
							DisplayUtil.getPrefs(ToolBox.getInstance().getCurrentTool().getName() + "_SuperPenWidth"));
				}
			}
			int progress;
			pre.setType(ToolBox.ToolName.LINE);
			if (!isBigger) {
				seekBar.setMax(14);
				// A fractional width is truncated: a saved 3.5 gives progress 2, while the label
				// still shows 3.5.
				progress = (int) (value - 1);
				numText.setText(value + "");
				// Opening the dialog pushes the saved width into ToolBox before the slider is ever
				// dragged.
				ToolBox.getInstance().setStrokeWidth(value);
				ToolBox.getInstance().setSuperPenWidth(value);
			} else {
				// Math.round below matters because float error makes (1.8f − 1) · 10 come out just
				// under 8; truncation would give 7, while rounding gives 8.
				seekBar.setMax(30);

				// new BigDecimal(value) holds the float's exact binary value, which for 1.8f is
				// just below 1.8; rounding half-up to one place shows "1.8".
				float result = new BigDecimal(value).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();

				numText.setText(result + "");

				ToolBox.getInstance().setStrokeWidth(value);
				ToolBox.getInstance().setBigSuperPenWidth(value);
				// Rounds to the nearest step.
				progress = Math.round((value - 1) * 10);
			}

			// The change listener is attached only after this call, so seeding the bar does not
			// fire it.
			seekBar.setProgress(progress);
		}

		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (listener == null) {
					if (isBigger) {
						// For example, progress 8 gives 1.8 and progress 30 gives 4.0.
						float value = progress / 10f + 1;

						numText.setText(value + "");
						ToolBox.getInstance().setStrokeWidth(value);
						ToolBox.getInstance().setBigSuperPenWidth(value);
					} else {
						// For example, progress 2 gives width 3, the normal pen default.
						int value = progress + 1;
						numText.setText(String.valueOf(value));
						ToolBox.getInstance().setStrokeWidth(value);

						ToolBox.getInstance().setSuperPenWidth(value);
					}
					pre.invalidate();
				} else {
					// For example, progress 4 sets size 18 while the label reads 8.
					listener.setTextSize(10 + progress * 2);
					numText.setText(String.valueOf(progress * 2));
					pre.invalidate();
				}
			}
		});
	}

}
