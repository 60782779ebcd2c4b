/*
 * Shows one of the user's own diary entries read-only, with the comments on it below. The entry
 * comes from the "model" argument. onCreateView fills in the date and text and then calls
 * requestData, which posts the entry id and hands the returned array to parseData. parseData turns
 * each element into a CommentObj and passes the batch to the list adapter.
 */
package cn.com.quarelor.oa.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.adapter.DiaryCommentAdapter;
import cn.com.quarelor.oa.models.CommentObj;
import cn.com.quarelor.oa.models.PersonalDiaryObj;
import cn.com.quarelor.oa.tools.ApiUtil;
import cn.com.quarelor.oa.widgets.ActionBar;

import com.loopj.android.http.MyJsonHttpResponseHandler;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 日记详情
 *
 */
public class DiaryDetailFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Created in onCreate, so it already exists when onCreateView attaches it to the list.
	 */
	private DiaryCommentAdapter adapter;
	private ListView listView;
	private PersonalDiaryObj model;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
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
				return getString(R.string.oa_diary_my);
			}
		});
        View rootView = inflater.inflate(R.layout.oa_diary_detail, container,false);
		TextView loadView = (TextView) rootView
				.findViewById(R.id.load);
		initLoadImg(loadView);
		
		TextView timeView = (TextView) rootView.findViewById(R.id.tv_time);
		TextView contentView = (TextView) rootView.findViewById(R.id.tv_content);
		listView = (ListView) rootView.findViewById(R.id.list_comment);
		listView.setAdapter(adapter);
		
		// These lines use model directly, so this screen must be opened with a "model" argument.
		timeView.setText(model.getNoteDate());
		contentView.setText(model.getNoteContent());

		// The comments load each time the view is built, after the adapter is already attached.
		requestData();
		
        return rootView;
    }

	@Override
	public void onClick(View v) {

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
			// This screen sends type "2"; the colleague-diary screen sends "1" to the same
			// endpoint.
			json.put("type", "2");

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
	 * Every element must have all seven string keys. The first missing key throws and ends the
	 * loop, but the comments parsed before it are still shown: if element 3 of 5 lacks "type",
	 * elements 0 to 2 are added.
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
		// Runs even when the list is empty, so the adapter is refreshed after every reply that
		// reaches parseData.
		adapter.addItems(list);
		adapter.notifyDataSetChanged();
	}
	
}
