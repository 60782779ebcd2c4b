/*
 * Shows a full-screen, focusable popup with a title and one or two text fields, both prefilled
 * with the same message, and reports the entered text to a SignCallBack. Callers build it, attach
 * a callback through create, then call show. The confirm and close buttons and any other dismissal
 * all report through that callback. destory clears the callback and hides the keyboard, and each
 * close path either calls it before dismissing or reaches it from the dismiss listener, so cancel
 * is delivered at most once per close.
 */
package cn.com.quarelor.oa.widgets;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.tools.ToolBox;

import com.iflytek.cloud.SpeechRecognizer;

/**
 * 签批弹出框
 *
 */
public class SignEditPopuWin {
	private Context mContext;
	private PopupWindow popupWindow;
	private View popupWindowView;

	private String msg;
	private String strAlertTitle;
	/**
	 * When true, the close button reports the text before cancelling.
	 */
	private boolean cancelFlag;
	/**
	 * When true, the confirm button also closes the popup.
	 */
	private boolean dissFlag;
	/**
	 * Shows the second field and switches the result to the joined two-field format.
	 */
	private boolean isShowCustomBar1;

	private TextView alertTitle;
	private EditText mResultEditText;
	private EditText mResultEditText1;
	private LinearLayout linCustom1;
	private String barHint;
	private String barHint1;
	// 语音识别
	// 语音听写对象
	private SpeechRecognizer mIat;

	/**
	 * Set by create and nulled by destory, which silences every later callback, including the
	 * dismiss listener's.
	 */
	private SignCallBack callBack;

	public void dismiss() {
		popupWindow.dismiss();
	}

	public void showDelBtn() {
		View delBtn = popupWindowView.findViewById(R.id.delete_btn);
		delBtn.setVisibility(View.VISIBLE);
	}

	/**
	 * initView runs inside the constructor, so the message, title and flags must already be
	 * stored. An empty message with indent gives both fields a fixed indent string, and an empty
	 * title falls back to a default.
	 */
	public SignEditPopuWin(Context mContext, String msg, String strAlertTitle,
			boolean cancelFlag, boolean indent, boolean dissFlag,
			boolean isShowCustomBar1) {
		this.mContext = mContext;
		if (TextUtils.isEmpty(msg) && indent)
			this.msg = "　　";
		else
			this.msg = msg;
		if (TextUtils.isEmpty(strAlertTitle)) {
			this.strAlertTitle = "提示";
		} else {
			this.strAlertTitle = strAlertTitle;
		}
		this.cancelFlag = cancelFlag;
		this.dissFlag = dissFlag;
		this.isShowCustomBar1 = isShowCustomBar1;
		initView();

		// Handles closes that bypass the buttons, such as a direct dismiss() call. It reports
		// cancel only if callBack is still set.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				if (callBack != null) {
					callBack.cancel();
				}
				destory();
			}
		});
	}

	private void initView() {
		popupWindowView = LayoutInflater.from(mContext).inflate(
				R.layout.sign_edit_window, null);
		// Passing true makes the popup focusable so its fields can take keyboard input.
		popupWindow = new PopupWindow(popupWindowView,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		alertTitle = (TextView) popupWindowView.findViewById(R.id.alertTitle);
		alertTitle.setText(strAlertTitle);
		linCustom1 = (LinearLayout) popupWindowView.findViewById(R.id.rel_custom1);
		if(isShowCustomBar1) linCustom1.setVisibility(View.VISIBLE);
		else linCustom1.setVisibility(View.GONE);
		mResultEditText1 = (EditText) popupWindowView
				.findViewById(R.id.custom_bar1);
		mResultEditText1.setTypeface(MyApplication.getFontFace(ToolBox
				.getInstance().getFont()));
		mResultEditText1.setText(msg);
		// Places the caret after the prefilled text.
		mResultEditText1.setSelection(mResultEditText1.getText().length());
		mResultEditText = (EditText) popupWindowView.findViewById(R.id.custom_bar);
		mResultEditText.setTypeface(MyApplication.getFontFace(ToolBox
				.getInstance().getFont()));
		mResultEditText.setText(msg);
		mResultEditText.setSelection(mResultEditText.getText().length());


		// 删除按钮，点击不做处理
		popupWindowView.findViewById(R.id.delete_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});

		// 确定
		popupWindowView.findViewById(R.id.button1).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// With the second field shown, the result is both trimmed texts joined by
						// "#", so "a " and " b" give "a#b". Otherwise only the main field is sent.
						// The type is always 0.
						if (callBack != null)
							if(isShowCustomBar1) callBack.callBack(mResultEditText1.getText().toString().trim()+"#"+mResultEditText.getText().toString().trim(), 0);
							else callBack.callBack(mResultEditText.getText().toString().trim(), 0);
						// destory runs first, so callBack is already null when onDismiss fires,
						// and confirming never triggers cancel.
						if (dissFlag) {
							destory();
							popupWindow.dismiss();
						}
					}
				});
		// 关闭
		popupWindowView.findViewById(R.id.button2).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// With cancelFlag set, close sends the text as confirm does and then
						// cancels. Otherwise it only cancels.
						if (callBack != null && cancelFlag) {
							if(isShowCustomBar1) callBack.callBack(mResultEditText1.getText().toString().trim()+"#"+mResultEditText.getText().toString().trim(), 0);
							else callBack.callBack(mResultEditText.getText().toString().trim(), 0);
							callBack.cancel();
						} else if (callBack != null) {
							callBack.cancel();
						}
						destory();
						popupWindow.dismiss();
					}
				});
	}
	/**
	 * 调用android的设备隐藏
	 */
	private void hidesoftinput() {
		InputMethodManager imm = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the main field's window token.
		imm.hideSoftInputFromWindow(mResultEditText.getWindowToken(), 0);
	}

	/**
	 * Returns this so the call can chain between the constructor and show.
	 */
	public SignEditPopuWin create(SignCallBack callBack) {
		this.callBack = callBack;
		return this;
	}

	public void show() {
		popupWindow.showAtLocation(
				(View) popupWindowView.findViewById(R.id.parentPanel), Gravity.CENTER,
				0, 0);
		// The Handler uses the calling thread's looper, and after 250 ms it focuses the main field
		// and requests the keyboard.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mResultEditText.requestFocus();
				InputMethodManager inputManager = (InputMethodManager) mContext
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager
						.showSoftInput(mResultEditText, 0);
			}
		}, 250);

	}

	/**
	 * Clears callBack before anything else so that a dismiss afterwards reports nothing. The
	 * recognizer is released only when it is set.
	 */
	public void destory() {
		callBack = null;
		hidesoftinput();

		if (null != mIat) {
			// 退出时释放连接
			mIat.cancel();
			mIat.destroy();
			mIat = null;
		}
	}

	public interface SignCallBack {
		public void callBack(String str, int type);

		public void cancel();
	}

}
