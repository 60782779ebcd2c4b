/*
 * Offers two answers for a post's location, built as two buttons in code. onCreate builds them and
 * calls locate(), which, when permission is granted, fills location with the newest last-known fix
 * from the enabled providers and labels the second button with it; otherwise it asks for
 * permission, and a grant runs locate() again from onRequestPermissionsResult. The second button
 * returns the stored fix and does nothing while none was found.
 */
package cn.com.quarelor.ldbook.workgroup;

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
import android.widget.LinearLayout;

import java.util.Locale;

/**
 * 所在位置 of a post: "不显示位置" answers with result code 1999; the device's current position
 * (its last known one) answers with 1888 and "title", "desc", "latitude", "lontitude".
 */
public class SzwzActivity extends Activity {

    /**
     * Matched in onRequestPermissionsResult to tell this request from any other.
     */
    private static final int REQUEST_LOCATION = 5002;
    private Button here;
    /**
     * Null until locate() finds a fix; the "here" button and coordinates() both depend on it being
     * set.
     */
    private Location location;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        Button none = new Button(this);
        none.setText("不显示位置");
        none.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(1999, new Intent());
                finish();
            }
        });
        layout.addView(none);
        here = new Button(this);
        here.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a fix the tap is ignored and the screen stays open.
                if (location == null) {
                    return;
                }
                Intent data = new Intent();
                data.putExtra("title", "当前位置");
                data.putExtra("desc", coordinates());
                data.putExtra("latitude", String.valueOf(location.getLatitude()));
                data.putExtra("lontitude", String.valueOf(location.getLongitude()));
                setResult(1888, data);
                finish();
            }
        });
        layout.addView(here);
        setContentView(layout);
        locate();
    }

    private String coordinates() {
        // Locale.US keeps a dot as decimal mark; six places each, e.g. 30.5 and 114.25 become
        // "30.500000,114.250000".
        return String.format(Locale.US, "%.6f,%.6f", location.getLatitude(), location.getLongitude());
    }

    private void locate() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // Labelled as failed while permission is pending; a later grant relabels it through
            // locate().
            here.setText("定位失败");
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
            return;
        }
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Cleared first so a second run only keeps a fix it finds now.
        location = null;
        if (lm != null) {
            // Only enabled providers are asked; the fix with the greatest time wins, and a
            // provider without a fix is skipped.
            for (String provider : lm.getProviders(true)) {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (location == null || l.getTime() > location.getTime())) {
                    location = l;
                }
            }
        }
        here.setText(location == null ? "定位失败" : "当前位置 " + coordinates());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denial, or an empty result when the request is interrupted, leaves the button reading
        // failed.
        if (requestCode == REQUEST_LOCATION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            locate();
        }
    }
}
