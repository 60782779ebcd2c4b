/*
 * Shows one of two employee lists, switched by two tab labels. One list is built from the levels
 * string and the other from olevels; each string is turned into employees by
 * DepartPojo.getLookOther and shown through AuthorityAdapter. Both strings start from the
 * logged-in account when the activity is constructed. getData then fetches the level detail from
 * the server and, on success, replaces both strings and rebuilds the list for the current tab. The
 * current tab is not stored: it is read back from the skykw label's text colour, which onClick
 * sets to rgb(58, 148, 214) when that tab is chosen.
 */
package cn.com.quarelor.ldbook;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.adapter.AuthorityAdapter;
import cn.com.quarelor.ldbook.listener.ConfigureTitleBar;
import cn.com.quarelor.ldbook.model.BarItem;
import cn.com.quarelor.ldbook.model.DepartPojo;
import cn.com.quarelor.ldbook.model.EmployeePojo;

import com.loopj.android.http.MyJsonHttpResponseHandler;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.List;

import org.json.JSONObject;

public class AuthorityDetailActivity extends BaseActivity implements ConfigureTitleBar, View.OnClickListener {
    public TextView wkyks_authority, skykw_authority;
    public LinearLayout wkyks_line, skykw_line;
    /**
     * Field initializers run when the activity is constructed, before onCreate, so MyApp must
     * already hold an account by then.
     */
    private String levels = MyApp.getInstance().getAccount().getLevels();
    private String olevels = MyApp.getInstance().getAccount().getOlevels();
    public ListView authority_listview;
    private AuthorityAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.author_layout);
        initView();
        getData();
    }

    public void initView() {
        wkyks_authority = (TextView) findViewById(R.id.wkyks_authority);
        skykw_authority = (TextView) findViewById(R.id.skykw_authority);
        wkyks_authority.setOnClickListener(this);
        skykw_authority.setOnClickListener(this);
        wkyks_line = (LinearLayout) findViewById(R.id.wkyks_line);
        skykw_line = (LinearLayout) findViewById(R.id.skykw_line);
        authority_listview = (ListView) findViewById(R.id.authority_listview);
    }

    public void getData_lookOther(String mlevels) {
        List<EmployeePojo> employees = DepartPojo.getLookOther(mlevels);
        // Each call builds a new adapter rather than updating the previous one.
        adapter = new AuthorityAdapter(AuthorityDetailActivity.this, employees);
        authority_listview.setAdapter(adapter);
    }

    public void getData() {
        String url = MyApp.getInstance().getHttpBaseUrl();
        // level and vid are inserted as they are; for example, level "2" and vid "7" give a URL
        // ending "api/levelDetail?level=2&vid=7".
        url += String.format("api/levelDetail?level=%s&vid=%s",
                MyApp.getInstance().getAccount().getLevel(),
                MyApp.getInstance().getAccount().getVid()
                );
        // The request is asynchronous. The first list uses the account's levels and is rebuilt
        // for the selected tab once server values arrive.
        OkHttpUtils.get().url(url).build().execute(new MyJsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject json) {
                try {
                    // "success" is compared as a string. A missing key throws JSONException, which
                    // the empty catch swallows and leaves the list as it was.
                    if (json.getString("success").equals("true")) {
                        levels = json.getJSONObject("data").getString("levels");
                        olevels = json.getJSONObject("data").getString("olevels");
                        // If the skykw label is blue, the olevels list is shown, otherwise the
                        // levels list. Before any click, the result therefore depends on the
                        // label's initial colour in the layout.
                        getData_lookOther(skykw_authority.getCurrentTextColor() == Color.rgb(58, 148, 214) ? olevels : levels);
                    } else {
                        // The server's message toast is suppressed when the customized ID equals
                        // "gztx".
                        if (!"gztx".equals(MyApp.getInstance().getCustomizedID())) {
                            Toast.makeText(AuthorityDetailActivity.this, json.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(Throwable error) {
                // On failure nothing is rebuilt, so the list keeps the data built from the
                // account's levels.
                super.onFailure(error);
            }
        });
        // Runs straight after the request is queued, before any reply, and always shows the levels
        // list first.
        getData_lookOther(levels);
    }

    @Override
    public BarItem getLeft() {
        BarItem barItem = new BarItem();
        barItem.drawable = R.drawable.to_back;
        barItem.listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        return barItem;
    }

    @Override
    public String getBarTitle() {
        return getString(R.string.authority_detail);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.wkyks_authority:
                // The clicked label and its underline turn blue, and the other label turns
                // near-black with a white underline. This blue text colour is what onSuccess
                // checks to pick the list.
                wkyks_authority.setTextColor(Color.rgb(58, 148, 214));
                wkyks_line.setBackgroundColor(Color.rgb(58, 148, 214));
                skykw_authority.setTextColor(Color.rgb(3, 3, 3));
                skykw_line.setBackgroundColor(Color.rgb(255, 255, 255));
                getData_lookOther(levels);
                break;
            case R.id.skykw_authority:
                skykw_authority.setTextColor(Color.rgb(58, 148, 214));
                skykw_line.setBackgroundColor(Color.rgb(58, 148, 214));
                wkyks_authority.setTextColor(Color.rgb(3, 3, 3));
                wkyks_line.setBackgroundColor(Color.rgb(255, 255, 255));
                getData_lookOther(olevels);
                break;
        }
    }

    @Override
    public BarItem getRight() {
        return null;
    }

}
