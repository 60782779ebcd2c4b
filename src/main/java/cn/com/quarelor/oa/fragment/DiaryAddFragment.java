/*
 * Creates or edits one personal diary entry and sends it to the server. onCreate takes an optional
 * serialized entry from the arguments, and onCreateView fills the date and text from it, or shows
 * today's date when there is none. The delete, save and submit buttons each open a confirmation
 * dialog, and only that dialog's OK button starts a network call. addDiary and deleteDiary post
 * JSON built from the current account and the shared model field, show the loading indicator until
 * the reply arrives, and on success broadcast a list-refresh intent and leave the screen.
 */
package cn.com.quarelor.oa.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.models.PersonalDiaryObj;
import cn.com.quarelor.oa.tools.ApiUtil;
import cn.com.quarelor.oa.widgets.ActionBar;
import cn.com.quarelor.oa.widgets.TwDialogBuilder;
import cn.com.quarelor.word.util.DisplayUtil;
import cn.com.quarelor.word.util.LogUtil;

import com.loopj.android.http.MyJsonHttpResponseHandler;
import com.zhy.http.okhttp.OkHttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人日记
 *
 */
public class DiaryAddFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Entry being edited; it is null until an existing entry is passed in, or until addDiary
	 * creates one on the first save.
	 */
	private PersonalDiaryObj model;
	/**
	 * Bound in onCreateView; addDiary reads its text, so that method needs the view to exist
	 * first.
	 */
	private EditText contentView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			// The "model" argument must hold a PersonalDiaryObj, or this cast throws
			// ClassCastException.
			model = (PersonalDiaryObj) getArguments().getSerializable("model");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setHomeAction(new ActionBar.Action() {
			
			@Override
			public void performAction(View view) {
				getActivity().onBackPressed();
			}
			
			@Override
			public int getDrawable() {
				return R.drawable.oa_icon_back;
			}

			@Override
			public String getTitle() {
				return null;
			}
			
			@Override
			public String getTitleMsg() {
				return getString(R.string.oa_diary_my);
			}
		});
        View rootView = inflater.inflate(R.layout.oa_diary_add, container,false);
		rootView.findViewById(R.id.but_delete).setOnClickListener(this);
		rootView.findViewById(R.id.but_save).setOnClickListener(this);
		rootView.findViewById(R.id.but_submit).setOnClickListener(this);
		TextView timeView = (TextView) rootView.findViewById(R.id.tv_time);
		contentView = (EditText) rootView.findViewById(R.id.et_content);
		TextView loadView = (TextView) rootView
				.findViewById(R.id.load);
		// The indicator is bound and hidden at once; showLoadImg in the request methods makes it
		// visible again.
		initLoadImg(loadView);
		dismissLoadImg();
		
		// An existing entry shows its stored date. A new entry shows the current date only on
		// screen; addDiary stamps the saved date itself from a different helper.
		if(model != null) {
			timeView.setText(model.getNoteDate());
			contentView.setText(model.getNoteContent());
		} else {
			timeView.setText(DisplayUtil.getCurrentDate());
		}
        return rootView;
    }
	
	@Override
	public void onClick(View view) {
		int id = view.getId();
		if(id == R.id.but_delete) {
			// Only an entry with a non-empty id exists on the server. For a new or unsaved entry,
			// delete just leaves the screen without any request.
			if(model != null && !TextUtils.isEmpty(model.getNoteId())) {
				new TwDialogBuilder(getActivity())
				.setTitle(R.string.oa_attention)
				.setMessage(R.string.oa_delete_confirm)
				.setPositiveButton(R.string.oa_ok,new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {
								deleteDiary();
							}
						}).create().show();
			} else {
				onBackPressed();
			}
		} else if(id == R.id.but_save) {
			// Save and submit both go through addDiary and differ only in the flag they pass.
			new TwDialogBuilder(getActivity())
			.setTitle(R.string.oa_attention)
			.setMessage(R.string.oa_save_confirm)
			.setPositiveButton(R.string.oa_ok, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					addDiary(false);
				}
			})
			.create()
			.show();
		} else if(id == R.id.but_submit) {
			new TwDialogBuilder(getActivity())
			.setTitle(R.string.oa_attention)
			.setMessage(R.string.oa_submit_confirm)
			.setPositiveButton(R.string.oa_ok, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					addDiary(true);
				}
			})
			.create().show();
		}
	}

	/**
	 * flag true means submit and false means save; it is sent as saveOrSubmit "1" or "0".
	 */
	private void addDiary(boolean flag) {
		String content = contentView.getText().toString().trim();
		// The text is trimmed first, so whitespace-only input counts as empty and only a toast is
		// shown.
		if(!TextUtils.isEmpty(content)) {
			JSONObject json = new JSONObject();
			showLoadImg();
			// The model created here stays in the field, so a second save from this screen reuses
			// the same object. The reply handling shown here sets no id on it.
			if(model == null) {
				model = new PersonalDiaryObj();
				model.setNoteDate(DisplayUtil.getCommentCurrentDate());
			}
			model.setNoteContent(content);
			try {
				json.put("userId",MyOAApp.getInstance().getAccount().getUserId());
				json.put("userName",MyOAApp.getInstance().getAccount().getRealName());
				json.put("workLogContent", model.getNoteTitle());
				json.put("log_content", model.getNoteContent());
				json.put("content_formobile", model.getFormcontent());
				json.put("workLogDate", model.getNoteDate());
				// A new entry sends an empty workLogId rather than null.
				json.put("workLogId", model.getNoteId() == null ? "" : model.getNoteId());
				json.put("saveOrSubmit", flag ? "1" : "0");

				getHttpClient();
				OkHttpUtils.postString()
						.url(ApiUtil.getInstance().DIARY_ADD())
						.content(json.toString())
						.build()
						.execute(new MyJsonHttpResponseHandler() {
							@Override
							public void onSuccess(JSONObject result) {
								super.onSuccess(result);
								dismissLoadImg();
								// The reply can arrive after the user has left the screen.
								if (getActivity() == null) {
									return;
								}
								try {
									// The result code is read as a string. "1" shows success,
									// refreshes the list and leaves; "2" shows the error-info
									// message and also leaves; any other value keeps the user here
									// with the text still in place.
									String success = result.getString("sucess");
									if ("1".equals(success)) {
										LogUtil.showToast(getString(R.string.oa_diary_submit_success));
										// Any receiver registered for this action can reload its
										// list, so the changed entry shows up there.
										getActivity()
												.sendBroadcast(new Intent(
														"cn.com.quarelor.pro.ui.REFRESH_LISTVIEW"));
										onBackPressed();
									} else if("2".equals(success)) {
										LogUtil.showToast(getString(R.string.oa_diary_submit_error_info));
										onBackPressed();
									} else {
										LogUtil.showToast(getString(R.string.oa_diary_submit_fail));
									}
								} catch (JSONException e) {
									// A reply without the expected key is reported as a failed
									// submit.
									e.printStackTrace();
									LogUtil.showToast(getString(R.string.oa_diary_submit_fail));
								}
							}

							@Override
							public void onFailure(Throwable error) {
								super.onFailure(error);
								// On a network or server failure the loader is hidden and the
								// editor stays open, so the text can be sent again.
								dismissLoadImg();
								showToast(R.string.oa_server_err);
							}
						});
			} catch (Exception e) {
				// An exception while building the JSON is only printed, and no request is sent.
				e.printStackTrace();
			}
		} else {
			LogUtil.showToast(getString(R.string.oa_diary_content_not_null));
		}
	}
	
	/**
	 * Runs only from the delete dialog, which opens only when model has a non-empty id, so model
	 * is non-null here.
	 */
	private void deleteDiary() {
		JSONObject json = new JSONObject();
		showLoadImg();
		try {
			json.put("userId", MyOAApp.getInstance().getAccount().getUserId());
			json.put("workLogId", model.getNoteId());

            getHttpClient();
            OkHttpUtils.postString()
                    .url(ApiUtil.getInstance().DIARY_DELETE())
                    .content(json.toString())
                    .build()
                    .execute(new MyJsonHttpResponseHandler() {
                @Override
                public void onSuccess(JSONObject result) {
                    super.onSuccess(result);
                    dismissLoadImg();
                    // The reply may come after the fragment has been detached; it then stops
                    // before touching the activity.
                    if (getActivity() == null) {
                        return;
                    }
                    try {
                        String success = result.getString("success");
                        // Only "1" counts as deleted; any other value or a missing key shows the
                        // delete-failed toast and keeps the screen open.
                        if ("1".equals(success)) {
                            LogUtil.showToast(getString(R.string.oa_diary_delete_success));
                            getActivity()
                                    .sendBroadcast(new Intent(
                                            "cn.com.quarelor.pro.ui.REFRESH_LISTVIEW"));
                            onBackPressed();
                        } else {
                            LogUtil.showToast(getString(R.string.oa_diary_delete_fail));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        LogUtil.showToast(getString(R.string.oa_diary_delete_fail));
                    }
                }

                @Override
                public void onFailure(Throwable error) {
                    super.onFailure(error);
                    dismissLoadImg();
                    showToast(R.string.oa_server_err);
                }
            });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
