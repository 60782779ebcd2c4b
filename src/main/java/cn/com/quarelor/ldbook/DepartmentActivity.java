/*
 * Lets the user pick forum columns from a list fetched from the CMS server. Tapping a row flips
 * that model's check flag. Leaving through the toolbar button or the system back key joins the
 * checked column ids into one string, posts it as a DepartmentEvent on EventBus and finishes.
 */
package cn.com.quarelor.ldbook;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.adapter.DepartmentAdapter;
import cn.com.quarelor.ldbook.event.DepartmentEvent;
import cn.com.quarelor.ldbook.model.DepartmentModel;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.MyJsonHttpResponseHandler;
import com.zhy.http.okhttp.OkHttpUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DepartmentActivity extends BaseActivity {
    private Toolbar toolbar;
    private ListView listView;
    private DepartmentAdapter adapter;
    /**
     * Replaced wholesale by the parsed response. Click positions index into it, so it has to line
     * up with the adapter's order; before the response arrives it is empty.
     */
    private List<DepartmentModel> dataList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listview_depart);
        initView();
    }

    protected void initView() {
        ImageView leftBtn = (ImageView) this.findViewById(R.id.actionbar_left);
        TextView barTitle = (TextView) this.findViewById(R.id.actionbar_title);
        barTitle.setText("论坛版块设置");

        leftBtn.setImageResource(R.drawable.to_back);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                post();
            }
        });

        adapter = new DepartmentAdapter(this);
        listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(adapter);
        // Toggles the flag on the tapped model and asks the adapter to redraw.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DepartmentModel data = dataList.get(position);
                data.setCheck(!data.isCheck());
                adapter.notifyDataSetChanged();
            }
        });
        getData();
    }

    private void getData() {
        OkHttpUtils.getInstance();
        // The request goes to the CMS_URL config value plus a fixed path and query.
        OkHttpUtils.get().url(cn.com.quarelor.oa.tools.Constant.getValue("CMS_URL") + "/TrueCMS/bbsController/getForumColumnList.do?isGetMsg=0")
                .build()
                .execute(new MyJsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(JSONObject response) {
                        super.onSuccess(response);
                        try {
                            JSONArray jsonArray = response.getJSONArray("info");
                            Gson gson = new GsonBuilder().create();
                            // The TypeToken keeps the generic List<DepartmentModel> type for Gson.
                            // A missing "info" key throws a JSONException, which is logged, and
                            // dataList stays as it was.
                            dataList = gson.fromJson(jsonArray.toString().trim(), new TypeToken<List<DepartmentModel>>() {}.getType());
                            adapter.addAll(dataList);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        super.onFailure(error);
                    }
                });
    }

    /**
     * Builds a comma-terminated id string: checked columns 3 and 7 give "3,7,". With nothing
     * checked, an empty string is still posted.
     */
    private void post() {
        String columID = "";
        for (DepartmentModel data : dataList) {
            if (data.isCheck()) {
                columID += data.getColumnId() + ",";
            }
        }
        EventBus.getDefault().post(new DepartmentEvent(columID));
        this.finish();
    }

    @Override
    public void onBackPressed() {
        // Posts the selection before the activity leaves, so a system-back exit delivers the same
        // event as the toolbar button.
        post();
        super.onBackPressed();
    }
}
