/*
 * Shows step-count rankings in three modes (day, week and department), switched by tapping one of
 * three tabs. onCreate loads the day ranking, and each tab click clears the list, swaps the
 * visible indicator views and calls getListDatas with a mode tag and a URL. getListDatas posts the
 * account's vid, the "reqdate" intent extra and the user's department id to the server, and shows
 * a dialog while it waits. A successful response goes to dealJSONArr, which rebuilds listCom and
 * installs a new PedometerSortsAdapter that reads the same list. Tapping a row, or the woText
 * view, opens PedometerDetailActivity for a user id.
 */
package cn.com.quarelor.ldbook.pedometer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.model.EmployeePojo;
import cn.com.quarelor.ldbook.pedometer.adapter.PedometerSortsAdapter;
import cn.com.quarelor.ldbook.pedometer.models.PedometerComModel;
import cn.com.quarelor.ldbook.pedometer.tools.ConstantPedometerURL;
import cn.com.quarelor.ldbook.pedometer.tools.NameKeyStorage;
import cn.com.quarelor.ldbook.tools.Logger;

import com.activeandroid.query.Select;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class PedometerSortsActivity extends Activity implements View.OnClickListener {

    private Context context;
    private ListView listView;

    private RelativeLayout rela_day;
    private RelativeLayout rela_week;
    private RelativeLayout rela_bm;

    private View view_day;
    private View view_week;
    private View view_bm;

    private RelativeLayout relaBmmc;
    private TextView textBmmc;
    private ImageView imgBack;
    private TextView textTitle;
    private Dialog reqdialog;
    /**
     * Backing list shared by reference with each adapter and read by position in the item-click
     * listener, so it must stay in the same order as the rows on screen.
     */
    private List<PedometerComModel> listCom = new ArrayList<>();
    /**
     * One client is reused for every ranking request, and the activity is passed as the request
     * context.
     */
    AsyncHttpClient client = new AsyncHttpClient();
    NameKeyStorage nks = new NameKeyStorage();

    public void initLayout() {
        setContentView(R.layout.pedometer_sorts);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout();
        context = this;
        getBarInfo();
        getAllViews();
        // Starts on the day ranking with the same call the day tab makes, tag 0 and the day URL.
        getListDatas(0, ConstantPedometerURL.DAY_LIST_URL, "");
    }

    /**
     * The tag chooses how dealJSONArr maps fields and which step value the adapter shows, so 0, 1
     * and 2 must stay paired with the day, week and department URLs as in onClick.
     */
    private void getListDatas(final int tag, String URL, String bmId) {
        showDialog();
        RequestParams rp = new RequestParams();
        rp.put("vid", MyApp.getInstance().getAccount().getVid());
        // The ranking date is whatever the launching screen put in the "reqdate" extra.
        rp.put("date", getIntent().getStringExtra("reqdate"));
        // The department id comes from the local ActiveAndroid EmployeePojo row whose uname
        // matches the logged-in username; executeSingle returns the first match.
        EmployeePojo employee = new Select().from(EmployeePojo.class).where("uname=?", MyApp.getInstance().getAccount().getUsername()).executeSingle();
        String dept_id = employee.getDepartId();
        rp.put("depart_id", dept_id);
        client.post(PedometerSortsActivity.this, URL, rp, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // The dialog is dismissed before parsing, so it also closes when parsing throws.
                disDialog();
                try {
                    // "success" is compared as the string "true". A false flag, a null "data" or
                    // an empty array all end in the same no-data toast without building an
                    // adapter, so the list stays detached after a tab switch.
                    if (response.getString("success").equals("true")) {
                        if (!response.isNull("data")) {
                            JSONArray data = response.getJSONArray("data");
                            if (data.length() == 0) {
                                Toast.makeText(PedometerSortsActivity.this, MyApp.getContext().getResources().getString(R.string.nodata), Toast.LENGTH_SHORT).show();
                            } else {
                                dealJSONArr(tag, data);
                            }
                        } else {
                            Toast.makeText(PedometerSortsActivity.this, MyApp.getContext().getResources().getString(R.string.nodata), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(PedometerSortsActivity.this, MyApp.getContext().getResources().getString(R.string.nodata), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.e(e.getMessage());
                    Toast.makeText(PedometerSortsActivity.this, MyApp.getContext().getResources().getString(R.string.dealdatafail), Toast.LENGTH_SHORT).show();
                }
            }

            // This overload handles a non-JSON error body. The next one handles a JSON error body,
            // and both close the dialog and report a connection failure.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                disDialog();
                Toast.makeText(PedometerSortsActivity.this, MyApp.getContext().getResources().getString(R.string.connectserverfail), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                disDialog();
                Toast.makeText(PedometerSortsActivity.this, MyApp.getContext().getResources().getString(R.string.connectserverfail), Toast.LENGTH_SHORT).show();
            }
        });
    }

    // tag: 0 = day ranking, 1 = week ranking, 2 = department ranking
    private void dealJSONArr(int tag, JSONArray data) {
        // The list is cleared again here because the first load in onCreate does not pass through
        // onClick.
        listCom.clear();
        PedometerComModel pmpp = null;
        for (int j = 0; j < data.length(); j++) {
            try {
                JSONObject jb = data.getJSONObject(j);
                // Day rows store 0 as the week value, week rows fill it from week_step, and
                // department rows store 0 plus the department name.
                if (tag == 0) {
                    pmpp = new PedometerComModel(jb.getString("user_id"), jb.getInt("all_step"), jb.getInt("top_step"), jb.getInt("step"), 0, "");
                } else if (tag == 1) {
                    pmpp = new PedometerComModel(jb.getString("user_id"), jb.getInt("all_step"), jb.getInt("top_step"), jb.getInt("step"), jb.getInt("week_step"), "");
                } else if (tag == 2) {
                    // The header label is set from every row, so it ends up showing the
                    // depart_name of the last row parsed.
                    textBmmc.setText(jb.getString("depart_name"));
                    pmpp = new PedometerComModel(jb.getString("user_id"), jb.getInt("all_step"), jb.getInt("top_step"), jb.getInt("step"), 0, jb.getString("depart_name"));
                }
                listCom.add(pmpp);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e(e.getMessage());
            }
        }
        // A fresh adapter gets the current tag, so it knows whether to show day or week steps.
        PedometerSortsAdapter adapter = new PedometerSortsAdapter(listCom, PedometerSortsActivity.this, tag);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(PedometerSortsActivity.this, PedometerDetailActivity.class);
                // The clicked row's user id is sent under the same extra key that the woText
                // handler uses for the user's own id.
                intent.putExtra("ASADFSDFDSF", listCom.get(position).getUserId());
                PedometerSortsActivity.this.startActivity(intent);
            }
        });
    }

    /**
     * Wires the title bar: back finishes the activity, and woText opens the detail screen for the
     * logged-in account's own user id.
     */
    private void getBarInfo() {
        imgBack = (ImageView) findViewById(R.id.btnBack);
        textTitle = (TextView) findViewById(R.id.textTitle);
        textTitle.setText(R.string.walk_ph);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PedometerSortsActivity.this.finish();
            }
        });
        findViewById(R.id.woText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PedometerSortsActivity.this, PedometerDetailActivity.class);
                intent.putExtra("ASADFSDFDSF", MyApp.getInstance().getAccount().getUserid());
                PedometerSortsActivity.this.startActivity(intent);
            }
        });
    }

    /**
     * Finds the tab containers, their indicator views, the department header and the list. Must
     * run before any request, because the response callbacks use listView and textBmmc.
     */
    private void getAllViews() {
        relaBmmc = (RelativeLayout) findViewById(R.id.bmmcRela);
        textBmmc = (TextView) findViewById(R.id.bmmc);

        rela_day = (RelativeLayout) findViewById(R.id.rela_day);
        rela_day.setOnClickListener(this);
        rela_week = (RelativeLayout) findViewById(R.id.rela_week);
        rela_week.setOnClickListener(this);
        rela_bm = (RelativeLayout) findViewById(R.id.rela_bm);
        rela_bm.setOnClickListener(this);

        view_day = findViewById(R.id.view_day);
        view_week = findViewById(R.id.view_week);
        view_bm = findViewById(R.id.view_bm);


        listView = (ListView) findViewById(R.id.listView);

        // The divider is one pixel high, in the COLOR_DIVIER resource color.
        listView.setDivider(new ColorDrawable(ContextCompat.getColor(this, R.color.COLOR_DIVIER)));
        listView.setDividerHeight(1);
    }

    @Override
    public void onClick(View v) {
        // The adapter is detached before listCom is cleared, so the list shows nothing while the
        // new request runs.
        listView.setAdapter(null);
        switch (v.getId()) {
            case R.id.rela_day:
                listCom.clear();
                relaBmmc.setVisibility(View.GONE);
                view_day.setVisibility(View.VISIBLE);
                view_week.setVisibility(View.GONE);
                view_bm.setVisibility(View.GONE);
                getListDatas(0, ConstantPedometerURL.DAY_LIST_URL, "");
                break;
            case R.id.rela_week:
                listCom.clear();
                relaBmmc.setVisibility(View.GONE);
                view_day.setVisibility(View.GONE);
                view_week.setVisibility(View.VISIBLE);
                view_bm.setVisibility(View.GONE);
                getListDatas(1, ConstantPedometerURL.WEEK_LIST_URL, "");
                break;
            case R.id.rela_bm:
                listCom.clear();
                // Only the department tab shows the department-name header row.
                relaBmmc.setVisibility(View.VISIBLE);
                view_day.setVisibility(View.GONE);
                view_week.setVisibility(View.GONE);
                view_bm.setVisibility(View.VISIBLE);
                getListDatas(2, ConstantPedometerURL.DEPT_LIST_URL, "-901598393");
                break;

        }
    }


    /**
     * The dialog is created lazily and only shown if it isn't already up, so overlapping requests
     * share one dialog.
     */
    public void showDialog() {
        if (reqdialog == null)
            reqdialog = new AlertDialog.Builder(this).setTitle(R.string.notice).setMessage(R.string.request_data).create();
        if (!reqdialog.isShowing()) {
            reqdialog.show();
        }
    }

    public void disDialog() {
        if (reqdialog != null && reqdialog.isShowing()) {
            reqdialog.dismiss();
            // The reference is dropped after dismissing, so the next showDialog builds a fresh
            // dialog, and any later disDialog call finds null and does nothing.
            reqdialog = null;
        }
    }
}
