/*
 * Cordova plugin that lets the page pick a date, a time or both through SelectDateDialog and
 * returns the choice as a formatted string. An action either names a type directly or passes a
 * format string, which selectDate maps to a type. showDateDialog opens the dialog at the current
 * time. When the dialog is dismissed with confirm, it builds a Date from the dialog's fields and
 * formats it with the pattern for that type.
 */
package org.apache.cordova.core;

import android.content.DialogInterface;

import cn.com.quarelor.oa.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class SelectdatePlugin extends CordovaPlugin {
	/**
	 * Replaced on each execute call; the dismiss listener reads this field when the dialog closes,
	 * so it reports through whichever callback is current then.
	 */
	private CallbackContext callback;
	// 类型,0为年月日加时分秒,1为年月日,2为时分秒,3为时分,4为年月
	private int type;
	// 类型,用于打印返回
	private SimpleDateFormat type_one = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss", Locale.CHINA),
                    type_two = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA),
                    type_three = new SimpleDateFormat("HH:mm:ss", Locale.CHINA),
                    type_four = new SimpleDateFormat("HH:mm", Locale.CHINA),
                    type_five = new SimpleDateFormat("yyyy-MM", Locale.CHINA);
	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callback) throws JSONException {

		this.callback = callback;
		//传入参数的处理
		if ("selectdate".equals(action)) {// 在指定的格式内选择时间
			// JSONArray.get throws JSONException on an empty array, so that case never reaches the
			// error branch.
			if (args.get(0) != null) {
				String dateFormat = args.get(0).toString();
				selectDate(dateFormat);
			} else {
				this.callback.error(webView.getContext().getString(R.string.oa_time_format_empty));
			}
			return true;
		} else if ("selectone".equals(action)) {// 选择年月日加时分,采用24小时制
			showDateDialog(0);
			return true;
		} else if ("selecttwo".equals(action)) {// 选择年月日
			showDateDialog(1);
			return true;
		} else if ("selectthree".equals(action)) {// 选择时分秒,采用24小时制
			// Type 2 has no case of its own in SelectDateDialog, so it shows only the time picker,
			// like type 3.
			showDateDialog(2);
			return true;
		}else if ("selectfour".equals(action)) {// 选择时分,采用24小时制
			showDateDialog(3);
			return true;
		}
		return false;
	}
	// 判断类型并选择时间
	private void selectDate(String dateFormat) {
		// Matching uses exact string equality; an unlisted format leaves type at its previous
		// value, which starts as 0.
		if ("yyyy-MM-dd hh:mm:ss".equals(dateFormat)) {// 选择年月日加时分
			type = 0;
		} else if ("yyyy-MM-dd".equals(dateFormat)) {// 选择年月日
			type = 1;
		} else if ("hh:mm:ss".equals(dateFormat)) {// 选择时分,采用24小时制
			type = 2;
		} else if ("hh:mm".equals(dateFormat)) {// 选择时分,采用24小时制
			type = 3;
		}else if ("yyyy-MM".equals(dateFormat)) {// 选择年月
			type = 4;
		}
	
		showDateDialog(type);
	}


	// 显示时间选择对话框
	private void showDateDialog(final int type) {
		final SelectDateDialog beginDialog = new SelectDateDialog(this.cordova.getActivity(),
				R.style.oa_IgDialog, type,
				getNowDateTime());
		beginDialog.show();
		// Only a confirmed dismissal produces a result; on cancel nothing is sent back to the
		// page.
		beginDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onDismiss(DialogInterface paramDialogInterface) {
				// 点确定时,选中的时间
				if (beginDialog.sure) {
					// The deprecated Date constructor counts years from 1900 and months from 0, so
					// year 2024 with month 0 becomes 124 and January; seconds are always 0, so
					// HH:mm:ss output ends in :00.
					Date d = new Date(beginDialog.year - 1900,
							beginDialog.month, beginDialog.day,
							beginDialog.hour, beginDialog.minute, 0);
					// 执行对于的返回操作
					if (type == 0) {
						String string = type_one.format(d);
						callback.success(string);
					} else if (type == 1) {
						String string = type_two.format(d);
						callback.success(string);
					} else if (type == 2) {
						String string = type_three.format(d);
						callback.success(string);
					}else if (type == 3) {
						String string = type_four.format(d);
						callback.success(string);
					}
					else if (type == 4) {
						String string = type_five.format(d);
						callback.success(string);
					}
					 else {
						callback.error("a ds ");
					}
				}
			}
		});
	}

	/**
	 * Returns the current time, which the dialog uses as its starting selection.
	 */
	private Date getNowDateTime() {
		if (type==3) {
			new SimpleDateFormat("yyyy-MM-dd HH:mm");
		}else{
			new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");	
		}
		return new Date(System.currentTimeMillis());// 获取当前时间
	}

}
