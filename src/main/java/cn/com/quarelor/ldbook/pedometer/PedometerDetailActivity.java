/*
 * Builds a screen with a single text view in code, then posts the account's vid and today's date
 * to the week ranking. It shows the step fields of the row whose user_id equals the extra, or "0步"
 * when no row matches.
 */
package cn.com.quarelor.ldbook.pedometer;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.pedometer.tools.ConstantPedometerURL;
import cn.com.quarelor.ldbook.pedometer.tools.PedometerHttpUpload;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One person's steps (extra "ASADFSDFDSF" = the user id): today, best day and total, taken from
 * this week's ranking.
 */
public class PedometerDetailActivity extends Activity {

    private TextView text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        text = new TextView(this);
        layout.addView(text);
        setContentView(layout);
        // May be null; then no row can match and the screen shows 0步.
        final String userId = getIntent().getStringExtra("ASADFSDFDSF");
        RequestParams rp = new RequestParams();
        rp.put("vid", MyApp.getInstance().getAccount().getVid());
        rp.put("date", PedometerHttpUpload.getNowDateStrMH());
        MyApp.getInstance().getHttpClient().post(this, ConstantPedometerURL.WEEK_LIST_URL, rp,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        JSONArray rows = response.optJSONArray("data");
                        // A missing data array ends the loop at once and gives the same 0步 as no
                        // match.
                        for (int i = 0; rows != null && i < rows.length(); i++) {
                            JSONObject row = rows.optJSONObject(i);
                            if (row != null && userId != null && userId.equals(row.optString("user_id"))) {
                                text.setText("今日 " + row.optInt("step") + "步\n最高 "
                                        + row.optInt("top_step") + "步\n累计 " + row.optInt("all_step") + "步");
                                // Returning skips the fallback below, so the first matching row is
                                // the one shown.
                                return;
                            }
                        }
                        text.setText("0步");
                    }
                });
    }
}
