package cn.com.quarelor.ldbook.pedometer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.com.quarelor.ldbook.pedometer.adapter.PedometerMainAdapter;
import cn.com.quarelor.ldbook.pedometer.models.PedometerPersonModel;
import cn.com.quarelor.ldbook.pedometer.tools.NameKeyStorage;
import cn.com.quarelor.ldbook.pedometer.tools.PedometerHttpUpload;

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
        PedometerHttpUpload.upLoadMyStep(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // today's steps: the last counter value read against the day's baseline
        NameKeyStorage nks = new NameKeyStorage(this);
        int walks = Math.max(0, nks.getInt(NameKeyStorage.LAST_UPLOAD_STEPS)
                - nks.getInt(NameKeyStorage.DEVICE_D24_STEPS));
        if (nks.getBoolean(NameKeyStorage.TEMP_SAVE_BOOLEAN)) {
            walks += nks.getInt(NameKeyStorage.TEMP_SAVE_INT);
        }
        days.clear();
        days.add(new PedometerPersonModel(walks, "", PedometerHttpUpload.getNowDateStrMH()));
        adapter.notifyDataSetChanged();
    }
}
