/*
 * Builds its screen in code: a ranking button and a list that always holds one row, today's steps.
 * onCreate uploads my steps once. Each onResume works out today's count from NameKeyStorage and
 * shows it with no place, then asks for today's ranking and redraws the same row with my place and
 * the champion. days is shared by the adapter and showToday, which clears it and refills it with
 * one entry.
 */
package cn.com.quarelor.ldbook.pedometer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.model.PersonPojo;
import cn.com.quarelor.ldbook.pedometer.adapter.PedometerMainAdapter;
import cn.com.quarelor.ldbook.pedometer.models.PedometerPersonModel;
import cn.com.quarelor.ldbook.pedometer.tools.ConstantPedometerURL;
import cn.com.quarelor.ldbook.pedometer.tools.NameKeyStorage;
import cn.com.quarelor.ldbook.pedometer.tools.PedometerHttpUpload;

import com.activeandroid.query.Select;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 计步: my steps of today, read from the step counter against the day's baseline and uploaded
 * (PedometerHttpUpload), and the way to the rankings. Also opened from the step notification
 * ("notifiIntent").
 */
public class PedometerMainActivity extends Activity {

    private final List<PedometerPersonModel> days = new ArrayList<PedometerPersonModel>();
    private PedometerMainAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        Button sorts = new Button(this);
        sorts.setText("排行榜");
        sorts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PedometerMainActivity.this, PedometerSortsActivity.class);
                // The ranking screen gets today's date as reqdate, in the same format that is used
                // for the upload and the ranking requests.
                intent.putExtra("reqdate", PedometerHttpUpload.getNowDateStrMH());
                startActivity(intent);
            }
        });
        layout.addView(sorts);
        ListView listView = new ListView(this);
        adapter = new PedometerMainAdapter(days, this);
        listView.setAdapter(adapter);
        layout.addView(listView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);
        // Runs once per creation and not on each resume; onResume reads only what NameKeyStorage
        // holds at that moment.
        PedometerHttpUpload.upLoadMyStep(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // today's steps: the last counter value read against the day's baseline
        NameKeyStorage nks = new NameKeyStorage(this);
        // A last read of 12500 against a baseline of 12000 gives 500. A counter below the
        // baseline, as after the device restarts its count, gives a negative number that max turns
        // into 0.
        int walks = Math.max(0, nks.getInt(NameKeyStorage.LAST_UPLOAD_STEPS)
                - nks.getInt(NameKeyStorage.DEVICE_D24_STEPS));
        if (nks.getBoolean(NameKeyStorage.TEMP_SAVE_BOOLEAN)) {
            // The saved extra is added on top: 500 + 3000 saved = 3500.
            walks += nks.getInt(NameKeyStorage.TEMP_SAVE_INT);
        }
        // Shows the count at once with place 0 and an empty champion; loadRanking replaces the row
        // when the server answers.
        showToday(walks, 0, "");
        loadRanking(walks);
    }

    private void showToday(int walks, int seq, String champion) {
        // Clearing first keeps the list at exactly one row across repeated resumes and answers.
        days.clear();
        days.add(new PedometerPersonModel(walks, seq, champion, PedometerHttpUpload.getNowDateStrMH()));
        adapter.notifyDataSetChanged();
    }

    /**
     * My place in today's ranking and today's champion, from the step server.
     */
    private void loadRanking(final int walks) {
        RequestParams rp = new RequestParams();
        rp.put("vid", MyApp.getInstance().getAccount().getVid());
        rp.put("date", PedometerHttpUpload.getNowDateStrMH());
        MyApp.getInstance().getHttpClient().post(this, ConstantPedometerURL.DAY_LIST_URL, rp,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        JSONArray rows = response.optJSONArray("data");
                        // An empty or missing ranking leaves the row that onResume showed.
                        if (rows == null || rows.length() == 0) {
                            return;
                        }
                        String me = MyApp.getInstance().getAccount().getUserid();
                        int seq = 0;
                        for (int i = 0; i < rows.length(); i++) {
                            // There is no break, so if my id appears twice the later place wins.
                            if (me.equals(rows.optJSONObject(i).optString("user_id"))) {
                                seq = i + 1;
                            }
                        }
                        // The first row is the champion, so the order the server sends decides it.
                        String championId = rows.optJSONObject(0).optString("user_id");
                        // Looks the champion up in the local PersonPojo table; when no row has
                        // that pid, the raw id is shown instead of a name.
                        PersonPojo champion = new Select().from(PersonPojo.class)
                                .where("pid=?", championId).executeSingle();
                        showToday(walks, seq, champion == null ? championId : champion.getName());
                    }
                });
    }
}
