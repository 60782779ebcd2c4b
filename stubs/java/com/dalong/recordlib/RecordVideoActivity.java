// Stand-in for the recordlib library's RecordVideoActivity (library not served by any registry): this build
// records no video, so the screen says so and returns RESULT_CANCELED.
package com.dalong.recordlib;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class RecordVideoActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setText("视频录制不可用");
        setContentView(text);
        setResult(RESULT_CANCELED);
    }
}
