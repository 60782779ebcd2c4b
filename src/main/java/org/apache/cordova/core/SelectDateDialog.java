/*
 * Shows a dialog with date and time pickers, preset from a given Date, and records the user's
 * choice in public fields that the caller reads after the dialog is dismissed. onCreate inflates
 * the layout and then does three steps in order: it finds the views and hides pickers according to
 * type, copies the date into the fields and the time picker, and seeds the date picker. It also
 * attaches listeners that keep year, month, day, hour and minute in step with every change. The
 * confirm and cancel buttons set sure and then dismiss, so a dismiss listener can tell a confirmed
 * choice from a cancelled one.
 */
package org.apache.cordova.core;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import cn.com.quarelor.oa.R;

import java.util.Calendar;
import java.util.Date;

public class SelectDateDialog extends Dialog {
	private Context context;
	// 日期时间控件
	private DatePicker datePicker;
	private TimePicker timePicker;

	// 显示信息,时间和日期
	private TextView text_date, text_time;

	// 日期时间之间的分隔
	private View view_1, view_2, view_3;

	// 确定取消按钮
	private Button button_sure, button_cancel;

	/**
	 * Starts false and becomes true only when the confirm button closes the dialog; cancel sets it
	 * back to false.
	 */
	public boolean sure = false;

	/**
	 * Current selection, updated live by the picker listeners; month is zero-based as in Calendar
	 * and DatePicker (January is 0) and hour runs 0 to 23.
	 */
	public int year, month, day, hour, minute;

	private int type;// 类型,0为年月日加时分,1为年月日,4为年月,其他为时分

	private Date date;

	/**
	 * type selects which pickers stay visible; a null date makes the dialog dismiss itself during
	 * creation and show a toast.
	 */
	public SelectDateDialog(Context context, int theme, int type, Date date) {
		super(context, theme);
		this.context = context;
		this.type = type;
		this.date = date;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 创建和加载数据
		creatLoadData();
	}

	/**
	 * Order matters: views must be found before getAllDate writes to timePicker, and the fields
	 * must be filled before setAllView passes them to datePicker.init.
	 */
	private void creatLoadData() {
		// 设置控件
		setContentView(R.layout.oa_phonegap_dialog_date_time);
		// 获取控件
		getAllView();
		// 获取数据
		getAllDate();
		// 设置控件数据
		setAllView();
	}

	// 获取控件
	private void getAllView() {
		// 日期时间控件
		datePicker = (DatePicker) findViewById(R.id.datePicker);
		timePicker = (TimePicker) findViewById(R.id.timePicker);
		// 显示信息
		text_date = (TextView) findViewById(R.id.text_date);
		text_time = (TextView) findViewById(R.id.text_time);
		// 分隔
		view_1 = findViewById(R.id.view_1);
		view_2 = findViewById(R.id.view_2);
		view_3 = findViewById(R.id.view_3);

		// 根据类型的不同,
		if (type == 0) {

		} else if (type == 1) {
			// Type 1 keeps only the date picker: the time picker, its label and the two separators
			// around it are hidden.
			timePicker.setVisibility(View.GONE);
			view_2.setVisibility(View.GONE);
			view_3.setVisibility(View.GONE);
			text_time.setVisibility(View.GONE);
		} else if (type == 4) {
			timePicker.setVisibility(View.GONE);
			view_2.setVisibility(View.GONE);
			view_3.setVisibility(View.GONE);
			text_time.setVisibility(View.GONE);

			// 查找日期控件,隐藏其中不需要的部分
			DatePicker mDatePicker = findDatePicker((ViewGroup) getWindow()
					.getDecorView());

			// Type 4 starts from the date-only layout and then hides the third child of the
			// picker's nested container, which depends on the platform DatePicker's internal view
			// order; nothing more is hidden if no picker is found.
			if (mDatePicker != null) {
				((ViewGroup) ((ViewGroup) mDatePicker.getChildAt(0))
						.getChildAt(0)).getChildAt(2).setVisibility(View.GONE);
			}

		} else {
			// Any other type, including 2 and 3 passed by the plugin, keeps only the time picker.
			datePicker.setVisibility(View.GONE);
			text_date.setVisibility(View.GONE);
			view_1.setVisibility(View.GONE);
			view_3.setVisibility(View.GONE);
		}

		button_sure = (Button) findViewById(R.id.button_sure);
		button_sure.setOnClickListener(onClickListener);
		button_cancel = (Button) findViewById(R.id.button_cancel);
		button_cancel.setOnClickListener(onClickListener);
	}

	/**
	 * Depth-first search that returns the first DatePicker in child order, or null when group is
	 * null or contains none.
	 */
	private DatePicker findDatePicker(ViewGroup group) {
		if (group != null) {
			for (int i = 0, j = group.getChildCount(); i < j; i++) {
				View child = group.getChildAt(i);
				if (child instanceof DatePicker) {
					return (DatePicker) child;
				} else if (child instanceof ViewGroup) {
					DatePicker result = findDatePicker((ViewGroup) child);
					if (result != null)
						return result;
				}
			}
		}

		return null;
	}

	// 获取数据
	private void getAllDate() {
		if (date != null) {
			Calendar calendar = Calendar.getInstance(); // java.util包
			calendar.setTime(date);
			year = calendar.get(Calendar.YEAR);
			// Calendar.MONTH is zero-based, the same base that DatePicker.init and the Date
			// constructor expect, so the value passes through unchanged.
			month = calendar.get(Calendar.MONTH);
			day = calendar.get(Calendar.DAY_OF_MONTH);
			// 当前的小时和分钟,24小时制
			hour = date.getHours();
			minute = date.getMinutes();

			// 采用24小时制
			timePicker.setIs24HourView(true);
			timePicker.setCurrentHour(hour);
			timePicker.setCurrentMinute(minute);
		} else {
			// With no date the dialog closes right after creation and a toast explains why; the
			// fields keep their default of zero.
			dismiss();
			Toast.makeText(context,
					context.getString(R.string.oa_time_empty),
					Toast.LENGTH_SHORT).show();
		}
	}

	// 设置控件数据
	private void setAllView() {
		// init both shows the stored date and installs the listener, so the fields change
		// afterwards only when the user moves the picker.
		datePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {// 设置日期改变监听器

					@Override
					public void onDateChanged(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						SelectDateDialog.this.year = year;
						SelectDateDialog.this.month = monthOfYear;
						SelectDateDialog.this.day = dayOfMonth;
					}
				});

		// The time picker already holds the values copied in getAllDate, so only later changes
		// need tracking here.
		timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {// 设置时间改编监听器

					@Override
					public void onTimeChanged(TimePicker view, int hour,
							int minute) {
						SelectDateDialog.this.hour = hour;
						SelectDateDialog.this.minute = minute;
					}
				});
	}

	// 监听器
	// 按钮点击
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View paramView) {
			int id = paramView.getId();
			if (id == R.id.button_sure) {// 确定,数据保存并显示
				// Clearing focus lets a picker commit text still being edited, so its listener can
				// update the fields before sure is read.
				datePicker.clearFocus();
				timePicker.clearFocus();
				sure = true;
				dismiss();
			} else if (id == R.id.button_cancel) {// 取消
				sure = false;
				dismiss();
			}
		}
	};
	// 按键监听,不拦截任何按键
	OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface paramDialogInterface,
				int paramInt, KeyEvent paramKeyEvent) {
			return false;
		}
	};
}
