/*
 * Shows a full-screen popup where the user writes an opinion text by typing, by picking stored
 * phrases, or by iFlytek voice dictation, and can drag the panel up or down. The constructor
 * builds the views through initView. Callers then attach a SignCallBack with create and open the
 * popup with show. Confirm, delete and cancel report through the callback, then destory clears the
 * callback and releases the recognizer before the popup is dismissed. The signArray phrase list is
 * shared by the picker dialog, the manage dialog and the add, edit and delete requests, which
 * update it after the server replies.
 */
package cn.com.quarelor.oa.speech;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.models.CommentModel;
import cn.com.quarelor.oa.tools.ApiUtil;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.oa.tools.FileUtil;
import cn.com.quarelor.oa.tools.Utils;
import cn.com.quarelor.oa.widgets.TwDialogBuilder;
import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.tools.ToolBox;
import cn.com.quarelor.word.util.DisplayUtil;
import cn.com.quarelor.word.util.LogUtil;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.loopj.android.http.MyAsyncHttpResponseHandler;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

//签章编辑页面
public class SignEditWindow {

	private Context mContext;
	private Toast mToast;
	private PopupWindow popupWindow;
	private View popupWindowView;
	private EditText mResultEditText;
	private SignCallBack callBack;
	/**
	 * Volume line shown while dictating; isViewAlive on it is what the mic button uses to tell
	 * whether recording is running.
	 */
	private VoiceLineView lineView;
	private ImageView recordImg;
	/**
	 * Initial text for the field, possibly led by two full-width spaces of indentation added in
	 * the constructor.
	 */
	private String msg;
	private RelativeLayout rootParent;
	private List<CommentModel> signArray;
	private EditText commentEdit;
	/**
	 * When true, Cancel also delivers the current text with flag 0 before calling cancel.
	 */
	private boolean cancelFlag;

	public void dismiss() {
		popupWindow.dismiss();
	}

	public boolean isShow() {
		return popupWindow.isShowing();
	}

	public void showDelBtn() {
		popupWindowView.findViewById(R.id.delete_btn).setVisibility(View.VISIBLE);
	}

	public void hideDragBtn() {
		popupWindowView.findViewById(R.id.moveBtn).setVisibility(View.GONE);
	}

	public void showNameEdit() {

		popupWindowView.findViewById(R.id.edit_autograph).setVisibility(View.VISIBLE);
	}

	// 隐藏签章人名字编辑框
	public void hideNameEdit() {
		popupWindowView.findViewById(R.id.edit_autograph).setVisibility(View.GONE);
	}

	// 获取签章人名字
	public String getNameEdit() {
		return ((EditText) popupWindowView.findViewById(R.id.edit_autograph)).getText().toString().trim();
	}

	public void hideRecordImg() {
		recordImg.setVisibility(View.GONE);
	}

	public void setName(String name) {
		((EditText) popupWindowView.findViewById(R.id.edit_autograph)).setText(name);
	}

	public SignEditWindow(Context context, String msg, List<CommentModel> signArray, boolean cancelFlag, boolean newOpinion, boolean autoSpace) {
		this.mContext = context;
		if (Constant.APP().contains("崇川二期")) {
			if (TextUtils.isEmpty(msg) && newOpinion && autoSpace) {
				this.msg = "　　" + msg;
			} else {
				this.msg = msg;
			}
		} else {
			if (TextUtils.isEmpty(msg) && newOpinion) {
				this.msg = "　　" + msg;
			} else {
				this.msg = msg;
			}
		}
		this.signArray = signArray;
		this.cancelFlag = cancelFlag;
		mToast = Toast.makeText(mContext, "", Toast.LENGTH_LONG);
		initView();
		// statusheight starts at 0 on a new instance, so this makes 40dp the highest top position
		// the drag handle allows.
		statusheight += DisplayUtil.convertDIP2PX(40);
		screenHeight = MyApplication.getDispalyMetrics().heightPixels;
		// Runs on every dismissal, including ones the buttons don't trigger. The buttons call
		// destory first, which nulls callBack so cancel is not reported a second time here.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				if (callBack != null)
					callBack.cancel();
				destory();

			}
		});

		// The phrase picker title stays hidden when there are no stored phrases.
		if (signArray == null || signArray.size() == 0) {
			popupWindowView.findViewById(R.id.title).setVisibility(View.GONE);
		}
	}

	/**
	 * Runs the confirm button's handler, so the callback gets the trimmed text with flag 0 and the
	 * popup closes.
	 */
	public void tempSave() {
		popupWindowView.findViewById(R.id.button1).performClick();
	}

	@SuppressLint("WrongConstant")
	private void initView() {
		popupWindowView = LayoutInflater.from(mContext).inflate(R.layout.oa_sign_edit_window, null);
		popupWindow = new PopupWindow(popupWindowView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
		// A background drawable is set because PopupWindow needs one on older platform versions
		// for outside touches and the back key to dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		rootView = (LinearLayout) popupWindowView.findViewById(R.id.parentPanel);
		// For the 市委办 variant the panel's top margin depends on screen height: 1280px gives 160
		// (one eighth), and 1920px or more gives 320 (one sixth). The cast requires mContext to be
		// an Activity.
		if (Constant.APP().contains("市委办")) {
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rootView.getLayoutParams();
			if (getHeightPixels((Activity) mContext) < 1920) {
				layoutParams.setMargins(0, getHeightPixels((Activity) mContext) / 8, 0, 0);
			} else {
				layoutParams.setMargins(0, getHeightPixels((Activity) mContext) / 6, 0, 0);
			}
			rootView.setLayoutParams(layoutParams);
		}
		mResultEditText = (EditText) popupWindowView.findViewById(R.id.custom_bar);
		mResultEditText.setTypeface(MyApplication.getFontFace(ToolBox.getInstance().getFont()));
		mResultEditText.setText(msg);
		// Places the cursor after the prefilled text, so typing continues after any indentation.
		mResultEditText.setSelection(mResultEditText.getText().length());

		recordImg = (ImageView) popupWindowView.findViewById(R.id.record);

		if (signArray != null && !signArray.isEmpty()) {
			popupWindowView.findViewById(R.id.title).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The picker dialog lists signArray. The extra listener that opens the manage
					// dialog is passed only when the EDIT_COMMENTS setting is nonzero.
					commentBuilder = new TwDialogBuilder(mContext).setTitle(R.string.word_reminder).setItems(signArray, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (TextUtils.isEmpty(mResultEditText.getText().toString().trim().replace("　　", ""))) {
								// An empty field is replaced with the chosen phrase, led by msg
								// when msg holds only the original indentation. Otherwise the
								// phrase is appended after a full-width comma.
								mResultEditText.setText((msg != null && msg.trim().replace("　　", "").isEmpty() ? msg : "") + signArray.get(which).getValue());
							} else {
								// Appends to existing text, so "同意" plus the phrase "请办理" becomes
								// "同意，请办理".
								mResultEditText.setText(mResultEditText.getText().toString() + "，" + signArray.get(which).getValue());
							}
							mResultEditText.setSelection(mResultEditText.getText().length());
						}
					}, Constant.getValue("EDIT_COMMENTS", 0) == 0 ? null : new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							onViewClick(v);
						}
					});
					Dialog dialog = commentBuilder.create();
					// Fixes the dialog height at 300dp whatever the list length.
					setWindowHeight(dialog);
					dialog.show();

				}
			});
		} else {
			popupWindowView.findViewById(R.id.title).setVisibility(View.GONE);
		}
		popupWindowView.findViewById(R.id.delete_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (callBack != null) {
					// Flag 1 with an empty string tells the caller the opinion is to be deleted.
					callBack.callBack("", 1);
				}
				// destory runs before dismiss so the dismiss listener sees a null callBack and
				// doesn't also call cancel.
				destory();
				popupWindow.dismiss();
			}
		});

		lineView = (VoiceLineView) popupWindowView.findViewById(R.id.line);

		popupWindowView.findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (callBack != null) {
					// String.trim removes only characters up to U+0020, so the full-width
					// indentation at the start survives.
					callBack.callBack(mResultEditText.getText().toString().trim(), 0);
				}
				destory();
				popupWindow.dismiss();
			}
		});
		popupWindowView.findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With cancelFlag the text is still delivered before cancel. Without it only
				// cancel is called.
				if (callBack != null && cancelFlag) {
					callBack.callBack(mResultEditText.getText().toString().trim(), 0);
					callBack.cancel();
				} else if (callBack != null) {
					callBack.cancel();
				}
				destory();
				popupWindow.dismiss();
			}
		});

		// 语音输入
		recordImg.setOnClickListener(new View.OnClickListener() {

			// The mic button toggles recording. The first tap only creates the recognizer, and
			// onInit then clicks this button again so the same tap ends up starting to listen.
			public void onClick(View view) {
				hidesoftinput();
				if (lineView.isViewAlive()) {
					stopRecognizer();
				} else {
					if (null == mIat) {
						mIat = SpeechRecognizer.createRecognizer(mContext, mInitListener);
					} else {
						// The network check applies only when starting, so a missing connection is
						// reported before any audio is captured.
						if (!Utils.isNetworkAvailable(mContext)) {
							showTip(mContext.getString(R.string.oa_check_network));
							return;
						}
						ret = mIat.startListening(mRecognizerListener);
						// startListening returns 0 on success. Any other code leaves the volume
						// line hidden and shows a failure tip.
						if (ret != 0) {
							showTip(mContext.getString(R.string.oa_fail_reg));
						} else {
							lineView.setVisibility(View.VISIBLE);
							lineView.start();

						}
					}
				}

			}
		});

		lineView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (lineView.isViewAlive()) {
					stopRecognizer();
				}
			}
		});

		// The drag handle moves the panel vertically only. Backgrounds go transparent while the
		// finger is down and come back on release or cancel. Every event is consumed.
		popupWindowView.findViewById(R.id.moveBtn).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					// 按下时的X，Y坐标点
					last_x = event.getRawX();
					last_y = event.getRawY();
					rootView.setBackgroundColor(0);
					mResultEditText.setBackgroundColor(0);
					popupWindowView.findViewById(R.id.button1).setBackgroundColor(0);
					popupWindowView.findViewById(R.id.button2).setBackgroundColor(0);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					rootView.setBackgroundColor(0xffffffff);
					mResultEditText.setBackgroundResource(R.drawable.oa_r_edittext_bg);
					popupWindowView.findViewById(R.id.button1).setBackgroundResource(R.drawable.oa_btn_yellow);
					popupWindowView.findViewById(R.id.button2).setBackgroundResource(R.drawable.oa_btn_yellow);
					break;
				case MotionEvent.ACTION_MOVE:
					// 滑动中Y的偏移量
					float dy = event.getRawY() - last_y;
					float top = rootView.getTop() + dy;
					float bottom = rootView.getBottom() + dy;
					if (top < statusheight) {
						return true;
					}
					// 屏幕高度
					float deviceHeight = screenHeight;
					// The panel may not go further down than half its own height above the screen
					// bottom. With a 1920px screen and a 600px panel, top stops at 1620.
					if (top > deviceHeight - rootView.getHeight() / 2) {
						return true;
					}
					// A move that breaks a limit returns early without updating last_y, so the
					// next dy is measured from the last accepted point.
					rootView.layout(rootView.getLeft(), (int) top, rootView.getRight(), (int) bottom);
					last_x = (int) event.getRawX();
					last_y = (int) event.getRawY();
					break;
				}
				return true;
			}
		});

	}

	private void softInputListener(Activity context) {
		SoftKeyBoardListener.setListener(context, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {

			@Override
			public void keyBoardShow(int height) {
				// 软件盘弹起后所占高度
			}

			@Override
			public void keyBoardHide(int height) {
				// 软件盘关闭后所占高度
			}
		});
	}

	// 点击评论事件
	private void onViewClick(View view) {
		// Manage dialog for stored phrases. Clicks are routed by view id: text opens an add
		// dialog, button1 edits and button2 deletes the item whose index is stored as the view's
		// Integer tag.
		editBuilder = new TwDialogBuilder(mContext).setEditItems(signArray, null, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.text) {
					changeBuilder = new TwDialogBuilder(mContext).setTitle("新增").setPositiveButton(R.string.oa_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							changeItem(-1);
						}
					}).setNegativeButton(R.string.oa_cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							changeBuilder.create().dismiss();
						}
					});
					// commentEdit is shared, so changeItem reads whichever add or edit field was
					// opened most recently.
					commentEdit = changeBuilder.setEditView("请输入意见内容");
					changeBuilder.create().show();

				} else if (v.getId() == R.id.button1) {
					final int position = (int) v.getTag();
					changeBuilder = new TwDialogBuilder(mContext).setTitle("修改").setPositiveButton(R.string.oa_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							changeItem(position);
						}
					}).setNegativeButton(R.string.oa_cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							changeBuilder.create().dismiss();
						}
					});
					commentEdit = changeBuilder.setEditView("请输入意见内容", signArray.get(position).getValue());
					changeBuilder.create().show();

				} else if (v.getId() == R.id.button2) {
					int position = (int) v.getTag();
					deleteItem(position);
				}
			}
		}).setPositiveButton(R.string.oa_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				editBuilder.create().dismiss();
			}
		}).setNegativeButton(R.string.oa_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				editBuilder.create().dismiss();
			}
		});
		Dialog dialog = editBuilder.create();
		setWindowHeight(dialog);
		// When the manage dialog closes, the picker list is refreshed. commentBuilder is set here
		// because this dialog opens only from the picker.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				commentBuilder.getAdapter().notifyDataSetChanged();
			}
		});
		dialog.show();
	}

	// 修改和新增意见
	private void changeItem(final int position) {
		JSONObject object = new JSONObject();
		try {
			object.put("cmnt_id", position == -1 ? "" : signArray.get(position).getId());
			object.put("value", commentEdit.getText().toString().trim());
			object.put("userId", MyOAApp.getInstance().getAccount().getUserId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		OkHttpUtils.getInstance().postString().url(ApiUtil.getInstance().UPDATE_COMMENT_URL()).content(object.toString()).build().execute(new MyAsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String s) {
				if (s.contains("success")) {
					if (position == -1) {
						String cmnt_id = "";
						try {
							// The new id comes from the reply's cmnt_id, or stays empty if the
							// reply is not valid JSON. The model is added to signArray and to both
							// adapters.
							cmnt_id = new JSONObject(s).optString("cmnt_id");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						CommentModel model = new CommentModel(cmnt_id, commentEdit.getText().toString().trim());
						signArray.add(model);
						editBuilder.getAdapter().addItem(model);
						commentBuilder.getAdapter().addItem(model);
					} else {

						// Edits the shared model in place, so both dialogs show the new text once
						// their adapters refresh.
						signArray.get(position).setValue(commentEdit.getText().toString().trim());
					}
					editBuilder.getAdapter().notifyDataSetChanged();
					changeBuilder.create().dismiss();
				} else {
					LogUtil.showToast(position == -1 ? "添加意见失败" : "修改意见失败");
				}
			}

			@Override
			public void onFailure(Throwable throwable) {
				try {
					throwable.printStackTrace();
					LogUtil.showToast(position == -1 ? "添加意见失败" : "修改意见失败");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	// 删除意见
	private void deleteItem(final int position) {
		JSONObject object = new JSONObject();
		try {
			object.put("cmnt_id", signArray.get(position).getId());
			object.put("userId", MyOAApp.getInstance().getAccount().getUserId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		OkHttpUtils.getInstance().postString().url(ApiUtil.getInstance().DELETE_COMMENT_URL()).content(object.toString()).build().execute(new MyAsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String s) {
				if (s.contains("success")) {
					CommentModel model = signArray.get(position);
					editBuilder.getAdapter().remove(model);
					commentBuilder.getAdapter().remove(model);
					signArray.remove(position);
					editBuilder.getAdapter().notifyDataSetChanged();
					commentBuilder.getAdapter().notifyDataSetChanged();
				} else {
					LogUtil.showToast("删除意见失败");
				}
			}

			@Override
			public void onFailure(Throwable throwable) {
				throwable.printStackTrace();
				LogUtil.showToast("删除意见失败");
			}
		});

	}

	private LinearLayout rootView;
	private float last_x;
	private float last_y;

	/**
	 * Only the height is overridden; the width stays as the dialog's attributes give it.
	 */
	private void setWindowHeight(Dialog dialog) {
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.height = DisplayUtil.convertDIP2PX(300); // 高度
		dialogWindow.setAttributes(lp);
	}

	private void hidesoftinput() {
		InputMethodManager im = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		im.hideSoftInputFromWindow(mResultEditText.getWindowToken(), 0);
	}

	/**
	 * Stops the recognizer and the volume line. Because the line then no longer reports alive, the
	 * next mic tap starts recording again.
	 */
	private void stopRecognizer() {
		mIat.stopListening();
		lineView.stop();
		lineView.setVisibility(View.GONE);
	}

	private int statusheight;
	private TwDialogBuilder commentBuilder;
	private TwDialogBuilder editBuilder;
	private int screenHeight;
	private TwDialogBuilder changeBuilder;

	/**
	 * Stores the callback and returns this, so calls chain as create(callBack).show().
	 */
	public SignEditWindow create(SignCallBack callBack) {
		this.callBack = callBack;
		return this;
	}

	public void show() {
		popupWindow.showAtLocation((View) popupWindowView.findViewById(R.id.parentPanel), Gravity.CENTER, 0, 0);
		// new Handler() uses the calling thread's looper, so show must be called on a thread with
		// one, usually the main thread. The 250 ms delay gives the popup time to attach before
		// focus and the keyboard are requested.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mResultEditText.requestFocus();
				// 显示软件盘
				InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(mResultEditText, 0);
			}
		}, 250);

	}

	/**
	 * Clears the callback first, then releases the recognizer and nulls it so the next mic tap
	 * creates a new one. A second call finds mIat null and only hides the keyboard again.
	 */
	public void destory() {
		callBack = null;
		hidesoftinput();
		if (null != mIat) {
			mIat.cancel();
			mIat.destroy();
			mIat = null;
		}
	}

	/**
	 * flag is 0 when the message is the edited text and 1 for a delete request, which carries an
	 * empty message.
	 */
	public interface SignCallBack {

		void callBack(String messge, int flag);

		void cancel();

	}

	/**
	 * Reuses the single Toast made in the constructor; empty or null strings show nothing.
	 */
	private void showTip(final String str) {
		if (!TextUtils.isEmpty(str)) {
			mToast.setText(str);
			mToast.show();
		}
	}

	/**
	 * Null until the first mic tap, and again after a failed init or destory.
	 */
	private SpeechRecognizer mIat;
	@SuppressWarnings("unused")
	private String mEngineType = null;
	private int ret = 0;
	/**
	 * 初始化监听器。
	 */
	private InitListener mInitListener = new InitListener() {

		@Override
		public void onInit(int code) {

			// On failure the recognizer is dropped so the next tap retries creating it. On success
			// the parameters are applied and the mic button is clicked again. This time lineView
			// is not alive and mIat exists, so listening starts.
			if (code != 0) {
				showTip(mContext.getString(R.string.oa_fail_voice_init));
				mIat = null;
			} else {
				setParam();
				recordImg.performClick();
			}
		}
	};

	/**
	 * 识别监听器。
	 */
	private RecognizerListener mRecognizerListener = new RecognizerListener() {

		@Override
		public void onVolumeChanged(int volume, byte[] data) {
			// Volume maps to a log scale: 10 gives 30, 100 gives 60, and 0 or 1 give 0.
			double b = volume > 1 ? 30 * Math.log10(volume) : 0;
			lineView.setVolume((int) b);
		}

		@Override
		public void onResult(final RecognizerResult results, boolean isLast) {

			// Each partial result is parsed and appended at the end of the field, so dictated text
			// adds to what was typed.
			String text = JsonParser.parseIatResult(results.getResultString());
			mResultEditText.setText(mResultEditText.getText().toString() + text);
			mResultEditText.setSelection(mResultEditText.getText().length());
		}

		@Override
		public void onEndOfSpeech() {
			stopRecognizer();
		}

		@Override
		public void onBeginOfSpeech() {
			showTip(mContext.getString(R.string.oa_speak_begin));

		}

		@Override
		public void onError(SpeechError error) {
			error.getErrorDescription();
			// The SPEECH_NO_ERRCODE setting picks which form of the error text is shown. Recording
			// stops in either case.
			if (Constant.getValue("SPEECH_NO_ERRCODE", 0) == 0) {
				showTip(error.getErrorDescription());
			} else {
				showTip(error.getPlainDescription(true));
			}
			stopRecognizer();
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

		}
	};

	/**
	 * 参数设置
	 */
	public void setParam() {

		// 清空参数
		mIat.setParameter("params", null);

		// 设置听写引擎
		mIat.setParameter("engine_type", mEngineType);
		// 设置返回结果格式
		mIat.setParameter("result_type", "json");
		// 设置语言
		mIat.setParameter("language", "zh_cn");
		// 设置语言区域
		mIat.setParameter("accent", "mandarin");
		// 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
		mIat.setParameter("vad_bos", "4000");

		// 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入，
		// 自动停止录音
		mIat.setParameter("vad_eos", "1000");

		// 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
		mIat.setParameter("asr_ptt", "1");

		// 设置音频保存格式和路径
		mIat.setParameter("audio_format", "wav");
		// Recorded audio goes to this fixed path under the base path. setParam runs from onInit,
		// after the recognizer exists.
		mIat.setParameter("asr_audio_path", FileUtil.getBasePath() + "/msc/iat.wav");
	}

	/**
	 * Height of the default display in pixels, read through the Activity's window manager.
	 */
	public static int getHeightPixels(Activity context) {
		DisplayMetrics metrics = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.heightPixels;
	}

}
