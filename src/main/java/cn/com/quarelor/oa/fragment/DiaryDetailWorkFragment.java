/*
 * Shows a colleague's diary entry with its comments and lets the user add a comment. The entry
 * comes from the "model" argument; onCreateView shows the author, date and text, then requestData
 * loads the comments. Tapping submit sends the trimmed text through submit. A "1" result clears
 * the adapter and the input and calls requestData again, so the list is rebuilt from the server
 * rather than updated locally. parseData turns each array element into a CommentObj, as the
 * own-diary detail screen does.
 */
package cn.com.quarelor.oa.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.adapter.DiaryCommentAdapter;
import cn.com.quarelor.oa.models.CommentObj;
import cn.com.quarelor.oa.models.PersonalDiaryObj;
import cn.com.quarelor.oa.tools.ApiUtil;
import cn.com.quarelor.oa.widgets.ActionBar;
import cn.com.quarelor.word.util.LogUtil;

import com.loopj.android.http.MyJsonHttpResponseHandler;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 同事日记详情
 *
 */
public class DiaryDetailWorkFragment extends BaseFragment implements View.OnClickListener {

	private DiaryCommentAdapter adapter;
	private PersonalDiaryObj model;
	/**
	 * Bound in onCreateView; onClick reads it, and it is cleared after a successful post.
	 */
	private EditText commentView;
	private ListView listView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created before the view exists, so onCreateView can attach it right away.
		adapter = new DiaryCommentAdapter(getActivity());
		if (getArguments() != null) {
			model = (PersonalDiaryObj) getArguments().getSerializable("model");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setHomeAction(new ActionBar.Action() {
			
			@Override
			public void performAction(View view) {
				onBackPressed();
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
				return getString(R.string.oa_diary_detail);
			}
		});
        View rootView = inflater.inflate(R.layout.oa_diary_detail_work, container,false);
		TextView loadView = (TextView) rootView
				.findViewById(R.id.load);
		initLoadImg(loadView);
		rootView.findViewById(R.id.submit).setOnClickListener(this);
		commentView = (EditText) rootView.findViewById(R.id.comment);
		
		TextView nameView = (TextView) rootView.findViewById(R.id.name);
		TextView timeView = (TextView) rootView.findViewById(R.id.tv_time);
		TextView contentView = (TextView) rootView.findViewById(R.id.tv_content);
		listView = (ListView) rootView.findViewById(R.id.list_comment);
		listView.setAdapter(adapter);
		
		// The author's name is joined to a suffix string to form the heading line; model must be
		// non-null here.
		nameView.setText(model.getUserName() + getString(R.string.oa_diary_of_diary));
		timeView.setText(model.getNoteDate());
		contentView.setText(model.getNoteContent());

		requestData();
		
        return rootView;
    }

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.submit) {
			String comment = commentView.getText().toString().trim();
			// Trimming means whitespace-only input counts as empty and only the toast is shown.
			if(TextUtils.isEmpty(comment)) {
				LogUtil.showToast(getString(R.string.oa_comment_no_empty));
			} else {
				submit(comment);
			}
		}
	}
	
	/**
	 * 提交评论内容
	 * @param comment  评论内容
	 */
	private void submit(String comment) {
		JSONObject json = new JSONObject();
		showLoadImg();
		
		try {
			json.put("userId",MyOAApp.getInstance().getAccount().getUserId());
			// The entry id is sent under "dailyId" here, while requestData sends it under "id".
			json.put("dailyId", model.getNoteId());
			json.put("type", "1");
			json.put("comment_signer", MyOAApp.getInstance().getAccount().getRealName());
			json.put("comment_content", comment);

            getHttpClient();
            OkHttpUtils.postString()
                    .url(ApiUtil.getInstance().DIARY_COMMENT_WORK())
                    .content(json.toString())
                    .build()
                    .execute(new MyJsonHttpResponseHandler() {
                @Override
                public void onSuccess(JSONObject result) {
                    super.onSuccess(result);
                    dismissLoadImg();
                    try {
                        // Only "1" counts as posted; any other value shows the comment-failed
                        // toast and keeps the typed text.
                        String success = result.getString("success");
                        if ("1".equals(success)) {
                            // The adapter is emptied before requestData refills it, so the new
                            // comment appears only as part of the list the server returns.
                            adapter.clear();
                            commentView.setText("");

                            requestData();
                        } else {
                            LogUtil.showToast(getString(R.string.oa_comment_fail));
                        }
                    } catch (JSONException e) {
                        // A reply without the "success" key is only printed; no toast appears and
                        // the input keeps its text.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Throwable error) {
                    super.onFailure(error);
                    // On failure the loader is hidden and the comment stays in the input, so it
                    // can be sent again.
                    dismissLoadImg();
                    showToast(R.string.oa_server_err);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * 加载回覆内容
	 */
	private void requestData() {
		JSONObject json = new JSONObject();
		showLoadImg();
		
		try {
			json.put("userId",MyOAApp.getInstance().getAccount().getUserId());
			json.put("id", model.getNoteId());
			// Type "1" matches the type used when posting comments in submit.
			json.put("type", "1");

			getHttpClient();
			OkHttpUtils.postString()
					.url(ApiUtil.getInstance().DIARY_COMMENT())
					.content(json.toString())
					.build()
					.execute(new MyJsonHttpResponseHandler() {
						@Override
						public void onSuccess(JSONArray result) {
							super.onSuccess(result);
							// The loader is hidden before parsing, so an empty array still clears
							// it.
							dismissLoadImg();
							parseData(result);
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
	
	/**
	 * Each element needs all seven string keys. A missing key stops the loop, and only the earlier
	 * elements are kept: with 4 elements where element 1 lacks "rjId", only element 0 is added.
	 */
	private void parseData(JSONArray array) {
		List<CommentObj> list = new ArrayList<CommentObj>();
		try {
			int length = array.length();
			for(int i = 0 ; i < length ; i ++) {
				 JSONObject object = array.getJSONObject(i);
				 CommentObj obj = new CommentObj();
				 obj.setCommentId(object.getString("id"));
				 obj.setDairlyId(object.getString("rjId"));
				 obj.setContent(object.getString("content"));
				 obj.setCreateTime(object.getString("createTime"));
				 obj.setEmployeeId(object.getString("employeeId"));
				 obj.setEmployeeName(object.getString("employeeName"));
				 obj.setType(object.getString("type"));
				list.add(obj);
			}
		} catch (Exception e) {
		}
		// Runs even for an empty list, so the adapter is refreshed after every reload, including
		// the one that follows a successful submit.
		adapter.addItems(list);
		adapter.notifyDataSetChanged();
	}
	
}
