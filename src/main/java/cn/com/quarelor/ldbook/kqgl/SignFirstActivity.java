package cn.com.quarelor.ldbook.kqgl;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.ldbook.event.LocationSignEvent;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 定位考勤, step one: where am I (the device's last known position). From the apps grid the
 * sign-in goes on to SignSecondActivity (note and photos, sent to the attendance server); from a
 * group chat ("isgrid" = true) it goes back into the chat as a LocationSignEvent.
 */
public class SignFirstActivity extends Activity {

    private static final int REQUEST_LOCATION = 5001;

    private TextView placeView;
    private EditText remarkView;
    private Location location;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        placeView = new TextView(this);
        layout.addView(placeView);
        remarkView = new EditText(this);
        remarkView.setHint("备注");
        if (getIntent().getBooleanExtra("isgrid", false)) {
            layout.addView(remarkView);
        }
        Button sign = new Button(this);
        sign.setText("签到");
        sign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sign();
            }
        });
        layout.addView(sign);
        setContentView(layout);
        locate();
    }

    private void locate() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
            return;
        }
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        location = null;
        if (lm != null) {
            for (String provider : lm.getProviders(true)) {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (location == null || l.getTime() > location.getTime())) {
                    location = l;
                }
            }
        }
        placeView.setText(location == null ? "定位失败" : "当前位置 " + address());
    }

    private String address() {
        return String.format(Locale.US, "%.6f,%.6f", location.getLatitude(), location.getLongitude());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_LOCATION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            locate();
        }
    }

    private void sign() {
        if (location == null) {
            Toast.makeText(this, "定位失败", Toast.LENGTH_SHORT).show();
            return;
        }
        if (getIntent().getBooleanExtra("isgrid", false)) {
            String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
            EventBus.getDefault().post(new LocationSignEvent(now, "当前位置," + address(), address(),
                    remarkView.getText().toString(), location.getLatitude(), location.getLongitude(),
                    new JSONArray()));
        } else {
            Intent intent = new Intent(this, SignSecondActivity.class);
            intent.putExtra("title", "当前位置");
            intent.putExtra("desc", address());
            intent.putExtra("latitude", String.valueOf(location.getLatitude()));
            intent.putExtra("lontitude", String.valueOf(location.getLongitude()));
            intent.putExtra("city", "");
            startActivity(intent);
        }
        finish();
    }
}
