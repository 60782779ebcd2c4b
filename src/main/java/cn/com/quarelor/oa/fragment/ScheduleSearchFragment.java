/*
 * Searches the schedules of the person passed in the arguments by keyword and lists the matches.
 * onCreate reads that person and builds the adapter. onCreateView puts a search field in the
 * action bar and wires the list and the keyboard search action to toSearch. toSearch posts the
 * user id and keyword as JSON to the schedule query endpoint. On success, parseDataArray turns
 * each returned object into a ScheduleModel, stores it locally by its server id, and hands the
 * list to the adapter. Tapping a row opens the edit screen in a new activity.
 */
package cn.com.quarelor.oa.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.adapter.ScheduleAdapter;
import cn.com.quarelor.oa.models.PersonModel;
import cn.com.quarelor.oa.models.ScheduleModel;
import cn.com.quarelor.oa.tools.ApiUtil;
import cn.com.quarelor.oa.tools.FragmentUtil;
import cn.com.quarelor.oa.tools.Utils;
import cn.com.quarelor.oa.widgets.ActionBar;

import com.activeandroid.query.Select;
import com.loopj.android.http.MyAsyncHttpResponseHandler;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询日程 <br />
 * cn.com.quarelor.oa.fragment <br />
 */
public class ScheduleSearchFragment extends BaseFragment {

    /**
     * Read from the "personModel" argument and left null when there are no arguments; toSearch
     * then throws on getUserId inside its try and shows the server-error toast.
     */
    private PersonModel personModel;
    private ScheduleAdapter mAdapter;
    private EditText searchET;
    private ImageView deleteImg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built once per fragment instance, before any view exists, so onCreateView only has to
        // attach it to the list.
        mAdapter = new ScheduleAdapter(getActivity());
        if (getArguments() != null) {
            personModel = (PersonModel) getArguments().getSerializable("personModel");
        }
    }

    @Override
    public View onCreateView(LayoutInflater cureLayoutInflater, ViewGroup container,
            Bundle savedInstanceState) {
        // setSearchAction places the search field in the action bar and returns its EditText; the
        // back icon calls onBackPressed.
        searchET = setSearchAction(new ActionBar.Action() {
            @Override
            public int getDrawable() {
                return R.drawable.oa_icon_back;
            }

            @Override
            public void performAction(View view) {
                onBackPressed();
            }

            @Override
            public String getTitle() {
                return getString(R.string.oa_search_hint);
            }

            @Override
            public String getTitleMsg() {
                return null;
            }
        });
        // The clear icon is looked up through the activity rather than the inflated view, and
        // stays hidden until text is typed.
        deleteImg = (ImageView) getActivity().findViewById(R.id.search_delete);
        deleteImg.setVisibility(View.GONE);
        View viewGroup = cureLayoutInflater
                .inflate(R.layout.oa_normal_listview, container, false);
        // The layout's own search bar is hidden because input comes from the action bar field.
        viewGroup.findViewById(R.id.search_bar).setVisibility(View.GONE);

        ListView personListView = (ListView) viewGroup.findViewById(android.R.id.list);
        personListView.setAdapter(mAdapter);
        personListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ScheduleModel model = (ScheduleModel) parent.getItemAtPosition(position);
                Bundle bundle = new Bundle();
                bundle.putSerializable("model", model);
                // "mid" carries the model's getId value next to the serialized model, with the
                // person needed for the edit screen.
                bundle.putLong("mid", model.getId());
                bundle.putSerializable("personModel", personModel);
                FragmentUtil.navigateToInNewActivity(getActivity(), ScheduleEditFragment.class,
                        bundle);
            }
        });
        // The loading indicator is registered here but kept hidden until a search starts.
        initLoadImg((TextView) viewGroup.findViewById(R.id.load));
        dismissLoadImg();
        searchET.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only an empty field clears the list; typing new text keeps the old results until
                // the next search runs.
                if (!TextUtils.isEmpty(searchET.getText())) {
                    deleteImg.setVisibility(View.VISIBLE);
                } else {
                    deleteImg.setVisibility(View.GONE);
                    mAdapter.clear();
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
        searchET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Because && binds tighter than ||, this matches either the IME search action or
                // any non-null Enter key event.
                if ((actionId == EditorInfo.IME_ACTION_SEARCH) || (event != null)
                        && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // A key press delivers both a down and an up event, so searching only on
                    // ACTION_UP runs once per press. The IME search action arrives with a null
                    // event and searches once. Both events return true, so the key-down is
                    // consumed as well.
                    if (event != null && event.getAction() == KeyEvent.ACTION_UP) {
                        toSearch();
                    } else if (actionId == EditorInfo.IME_ACTION_SEARCH && event == null) {
                        toSearch();
                    }
                    return true;
                }
                return false;
            }
        });
        return viewGroup;
    }

    private void toSearch() {
        String searchStr = searchET.getText().toString();
        // An empty query returns before the keyboard is hidden or the loader is shown.
        if (TextUtils.isEmpty(searchStr)) {
            return;
        }
        ((InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(searchET.getWindowToken(), 0);

        // Every outcome dismisses the loader: success, request failure, and an exception while
        // building the request.
        showLoadImg();
        // Body sent as {"userId": ..., "keyword": ...}, with keyword being the raw field text.
        JSONObject data = new JSONObject();
        try {
            data.put("userId", personModel.getUserId());
            data.put("keyword", searchStr);

            getHttpClient();
            OkHttpUtils.postString()
                    .url(ApiUtil.getInstance().SCHEDULE_QUERY_URL())
                    .content(data.toString())
                    .build()
                    .execute(new MyAsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(String response) {
                            dismissLoadImg();
                            try {
                                // An empty response leaves the current list untouched; only the
                                // loader is dismissed.
                                if (!TextUtils.isEmpty(response)) {
                                    JSONArray array = new JSONArray(response);
                                    // The parsed results take the place of what the list showed
                                    // (addAll replaces). The list is emptied when the field is
                                    // cleared or parsing fails.
                                    mAdapter.addAll(parseDataArray(array));
                                    mAdapter.notifyDataSetChanged();
                                }

                            } catch (Exception e2) {
                                // Reached when the response is not a JSON array or an object lacks
                                // a required key. Rows saved before the error stay in the local
                                // table.
                                showToast(getString(R.string.oa_no_data));
                                mAdapter.clear();
                                mAdapter.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onFailure(Throwable error) {
                            // A failed request keeps whatever the list already showed.
                            super.onFailure(error);
                            dismissLoadImg();
                            showToast(R.string.oa_server_err);

                        }
                    });
        } catch (Exception e) {
            // Catches JSONException from put and any exception thrown while building or starting
            // the request, including a null personModel.
            dismissLoadImg();
            showToast(R.string.oa_server_err);
        }
    }

    /**
     * 解析返回的data 列表数据
     */
    private List<ScheduleModel> parseDataArray(JSONArray array) throws JSONException {
        // An empty array returns an empty list at once; the loop below would give the same result.
        List<ScheduleModel> lts = new ArrayList<ScheduleModel>();
        if (array.length() == 0) {
            return lts;
        }
        for (int i = 0, len = array.length(); i < len; i++) {
            ScheduleModel model = new ScheduleModel();
            JSONObject object = array.getJSONObject(i);

            // content, time, status, level, recycletype, remark, remindTime and scheduleId are
            // required, and a missing one throws JSONException that aborts the whole parse.
            // scheduleType and is_public are optional and default to "".
            model.setTitle(object.getString("content"));
            model.setTime(Utils.getDateTime(object.getString("time")));
            model.setState(object.getInt("status"));
            model.setLevel(object.getInt("level"));
            model.setCycle(object.getInt("recycletype"));
            model.setText(object.getString("remark"));
            model.setScheduleType(object.has("scheduleType") ? object.getString("scheduleType")
                    : "");
            model.setRemindTime(Utils.getCSTDateTime(object.getString("remindTime")));
            model.setIs_public(object.has("is_public") ? object.getString("is_public") : "");
            model.setServerId(object.getString("scheduleId"));

            // Finds a local row with the same server id. If one exists, its mId is copied, so save
            // updates that row instead of inserting a duplicate. Each model is saved as it is
            // parsed, not in one batch.
            ScheduleModel stored = new Select().from(ScheduleModel.class)
                    .where("serverId=?", object.getString("scheduleId"))
                    .executeSingle();
            if (stored == null) {
                model.save();
            } else {
                model.mId = stored.mId;
                model.save();
            }
            lts.add(model);
        }
        return lts;
    }
}
