package cn.com.quarelor.ldbook.kqgl;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A sign-in sent into a group chat: who signed in, when, where (place, address, coordinates) and
 * the remark. "desc" is the message's JSON (time, location, detaillocation, remark, latitude,
 * longitude), "sendername" the person.
 */
public class MapInfoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(24, 24, 24, 24);
        StringBuilder sb = new StringBuilder();
        sb.append(getIntent().getStringExtra("sendername")).append(" 签到\n");
        try {
            JSONObject json = new JSONObject(getIntent().getStringExtra("desc"));
            sb.append("时间：").append(json.optString("time")).append('\n');
            sb.append("地点：").append(json.optString("location")).append('\n');
            sb.append("地址：").append(json.optString("detaillocation")).append('\n');
            sb.append("坐标：").append(json.optDouble("latitude")).append(", ")
                    .append(json.optDouble("longitude")).append('\n');
            sb.append("备注：").append(json.optString("remark"));
        } catch (JSONException | NullPointerException e) {
            sb.append(getIntent().getStringExtra("desc"));
        }
        TextView text = new TextView(this);
        text.setText(sb.toString());
        layout.addView(text);
        setContentView(layout);
    }
}
