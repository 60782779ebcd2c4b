/*
 * Lists pending door-opening applications and lets the user approve one. onCreateView starts a
 * background task that loads the local PersonPojo records for the current account into cacheMap,
 * and only then switches to the UI thread to call request(), so every lookup sees a complete
 * cache. request() turns each JSON entry into a MenuItem, filling name and avatar from cacheMap by
 * applicant userid. Tapping a row's button calls openPost(), which posts the approval and, on
 * success, closes the activity and pushes a text message to the applicant through sendMsg().
 */
package cn.com.quarelor.ldbook.fragment;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.model.PersonPojo;
import cn.com.quarelor.ldbook.push.PushSDK;
import cn.com.quarelor.ldbook.util.TimeBasedUUIDGenerator;
import cn.com.quarelor.ldbook.web.Method;
import cn.com.quarelor.ldbook.web.SendRequest;
import cn.com.quarelor.oa.adapter.EnhancedAdapter;
import cn.com.quarelor.oa.fragment.BaseFragment;
import cn.com.quarelor.oa.models.MenuItem;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.oa.tools.Utils;
import cn.com.quarelor.oa.widgets.ActionBar;

import com.activeandroid.query.Select;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 开门申请审核列表Fragment
 */
public class DoorReviewFragment extends BaseFragment {

    /**
     * Holds the MenuItem rows; created in onCreateView and filled later by the request() callback
     * on the UI thread.
     */
    ItemAdapter adapter;

    /**
     * Shared by every row's button, which newView wires to this listener.
     */
    private View.OnClickListener itemListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag is the MenuItem set in bindView, so itemid is the application id and id is
            // the applicant's userid.
            MenuItem menuItem = (MenuItem) view.getTag();
            openPost(menuItem.getItemid(),menuItem.getId());
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title comes from the "title" argument read without a null check, so the fragment
        // must be created with an arguments bundle.
        setHomeAction(new ActionBar.Action() {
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
                return getArguments().getString("title");
            }

            @Override
            public void performAction(View view) {
                finish();
            }
        });
        View view = inflater.inflate(R.layout.oa_normal_listview, container, false);
        // The shared list layout has a search bar that this screen does not use.
        view.findViewById(com.zhihu.matisse.R.id.search_bar).setVisibility(View.GONE);
        // The loading indicator stays up until a request callback calls dismissLoadImg.
        initLoadImg((TextView) view.findViewById(R.id.load));
        ListView listView = (ListView) view.findViewById(android.R.id.list);
        adapter = new ItemAdapter(getContext());
        listView.setAdapter(adapter);

        // The database query runs on the app executor so the main thread is not blocked.
        MyApp.getInstance().getExcutorService().execute(new Runnable() {
            @Override
            public void run() {
                // The fragment can be detached before the task starts, and the query needs the
                // live account.
                if (getActivity() == null)
                    return;
                // Only people with the current account's cid and vid are loaded; the nick_name
                // order has no effect once they go into the map.
                List<PersonPojo> allList = new Select().from(PersonPojo.class)
                        .where("cid=? and vid=?", MyApp.getInstance().getAccount().getCid(),MyApp.getInstance().getAccount().getVid())
                        .orderBy("nick_name").execute();
                // Keyed by pid; a later record with the same pid replaces an earlier one.
                for (PersonPojo user : allList) {
                    cacheMap.put(user.getPid(),user);
                }

                // Checked again because the query may outlast the fragment.
                Activity activity = getActivity();
                if (activity == null)
                    return;
                // request() must run on the UI thread because its callback touches the adapter;
                // scheduling it here, after the loop, guarantees cacheMap is full first.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        request();
                    }
                });
            }
        });

        return view;
    }

    /**
     * Posts an empty parameter map; the format just appends the endpoint name to the base URL, so
     * the base must already end with a path separator.
     */
    private void request() {
        Map<String,String> map = new HashMap<>();
        OkHttpUtils.post()
                .url(String.format("%sscavenging4OpenDoor_getApplyList.do",
                        Constant.WORKFLOW_URL()))
                .params(map)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Callbacks can arrive after the fragment is detached, when getString and
                        // getContext would no longer work.
                        if (getActivity() == null)
                            return;
                        dismissLoadImg();
                        Utils.showToast(getString(R.string.server_err), getContext());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if (getActivity() == null)
                            return;
                        dismissLoadImg();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // getString coerces the value, so both a boolean true and the string
                            // "true" pass; a missing key throws and lands in the catch below.
                            if(!("true").equals(jsonObject.getString("success"))){
                                Utils.showToast("获取数据失败", getContext());
                                return;
                            }
                            // Each element must have applytime, userid and id; a missing key
                            // aborts the loop, but rows added so far stay in the adapter.
                            JSONArray array = jsonObject.getJSONArray("list");
                            for(int i = 0; i < array.length(); i++){
                                JSONObject object = array.getJSONObject(i);
                                MenuItem item = new MenuItem();
                                // The row shows the apply time as text; userid identifies the
                                // applicant and id identifies the application sent to the approve
                                // endpoint.
                                item.setText(object.getString("applytime"));
                                item.setId(object.getString("userid"));
                                item.setItemid(object.getString("id"));
                                // userid is matched against PersonPojo pid; applicants not in the
                                // local cache get empty strings so bindView never gets a null
                                // title or icon.
                                if(cacheMap.containsKey(item.getId())){
                                    item.setIcon(cacheMap.get(item.getId()).getIcon());
                                    item.setTitle(cacheMap.get(item.getId()).getName());
                                }else{
                                    item.setTitle("");
                                    item.setIcon("");
                                }

                                adapter.addItem(item);
                            }
                            adapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            // Still refreshes so any rows parsed before the failure appear.
                            adapter.notifyDataSetChanged();
                            Utils.showToast("获取数据失败", getContext());
                        }
                    }
                });
    }

    /**
     * Approves application itemid and, on success, notifies user uid.
     */
    private void openPost(String itemid, final String uid) {
        showLoadImg();
        Map<String,String> map = new HashMap<>();
        map.put("id",itemid);
        OkHttpUtils.post()
                .url(String.format("%sscavenging4OpenDoor_agreeApply.do",
                        Constant.WORKFLOW_URL()))
                .params(map)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (getActivity() == null)
                            return;
                        dismissLoadImg();
                        Utils.showToast(getString(R.string.server_err), getContext());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if (getActivity() == null)
                            return;
                        dismissLoadImg();
                        try {
                            // Success is judged by the raw body containing "true" anywhere, not by
                            // parsing JSON.
                            if (response.contains("true")){
                                // Closes the hosting activity first, then shows the toast and
                                // sends the push message.
                                getActivity().finish();
                                Utils.showToast("同意成功", getContext());

                                sendMsg(uid);
                            } else {
                                Utils.showToast("同意失败", getContext());
                            }
                        } catch (Exception e) {
                        }
                    }
                });
    }

    /**
     * Sends the applicant the text "<approver name>已同意开门" as a user message from the current
     * account, with an empty font type, colour 0 and a fresh time-based UUID as the message id.
     */
    private void sendMsg(String receiver){
        Method.FontInfo fontInfo = new Method.FontInfo();
        fontInfo.szFontType = "";
        fontInfo.fontColor = 0;

        String str = String.format("%s已同意开门", MyApp.getInstance().getAccount().getName());
        PushSDK.getInstance().sendData(getActivity(), SendRequest.UserMessage2(
                receiver, MyApp.getInstance().getAccount().getUserid(),
                MyApp.getInstance().getAccount().getName(), Method.MessageType.MessageType_Text,
                str, fontInfo, TimeBasedUUIDGenerator.generateId().toString()));
    }

    /**
     * Maps pid to PersonPojo; written on the executor thread, and read only in request() callbacks
     * that run after the runOnUiThread hop.
     */
    Map<String,PersonPojo> cacheMap = new HashMap<>();
    /**
     * newView builds a row once and stores its holder as the view tag; bindView fills the holder
     * for each position, including recycled rows.
     */
    private class ItemAdapter extends EnhancedAdapter<MenuItem> {
        public ItemAdapter(Context context) {
            super(context);
        }

        @Override
        protected void bindView(View view, Context context, int position) {
            ViewHolder holder = (ViewHolder) view.getTag();
            MenuItem item = getItem(position);
            // The icon string is parsed into a Uri for the Fresco SimpleDraweeView, which loads
            // the image itself.
            final Uri uri = Uri.parse(item.getIcon());
            holder.imgView.setImageURI(uri);
            holder.titleView.setText(item.getTitle());
            holder.textView.setText(item.getText());
            holder.btnView.setText("  同意  ");
            // Reset on every bind so a recycled row's button approves the item it shows now.
            holder.btnView.setTag(item);
        }

        @Override
        protected View newView(Context context, int position, ViewGroup viewGroup) {
            ViewHolder holder = new ViewHolder();
            View view = LayoutInflater.from(context).inflate(R.layout.item_desertjob, viewGroup, false);
            holder.titleView = (TextView) view.findViewById(R.id.item_desert_title);
            holder.textView = (TextView) view.findViewById(R.id.item_desert_content);
            holder.btnView = (TextView) view.findViewById(R.id.item_desert_name);
            holder.imgView = (SimpleDraweeView) view.findViewById(R.id.item_desert_icon);

            // Colour, background and listener are the same for every row, so they are set once
            // when the row is created.
            holder.btnView.setTextColor(ContextCompat.getColor(getContext(), cn.com.quarelor.oa.R.color.white));
            holder.btnView.setBackgroundResource(cn.com.quarelor.oa.R.drawable.oa_btn_blue);
            holder.btnView.setOnClickListener(itemListener);

            view.setTag(holder);
            return view;
        }
    }

    /**
     * Caches the row's views so bindView avoids repeated findViewById lookups.
     */
    private class ViewHolder {
        SimpleDraweeView imgView;
        TextView btnView;
        TextView titleView;
        TextView textView;
    }
}
