/*
 * Shows how many bytes this app has sent and received over Wi-Fi and over mobile data since the
 * user last reset the counts. On each open, initView reads the app uid's TrafficStats total and
 * credits all of it to whichever network is active now. It subtracts that network's stored
 * baseline and saves the difference as "wifi_real" or "mobile_real", while the other network keeps
 * its last saved value. Tapping the clear row asks for confirmation, then stores the current
 * totals as new baselines with a timestamp and zeroes both shown values.
 */
package cn.com.quarelor.ldbook;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.listener.ConfigureTitleBar;
import cn.com.quarelor.ldbook.model.BarItem;
import cn.com.quarelor.ldbook.util.FileSizeUtil;
import cn.com.quarelor.ldbook.util.NetworkUtil;
import cn.com.quarelor.ldbook.util.Utils;
import cn.com.quarelor.ldbook.widget.TwDialogBuilder;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TrafficActivity extends BaseActivity implements ConfigureTitleBar, View.OnClickListener {

    private TextView traffic_wifinum;
    private TextView traffic_4gnum;
    private LinearLayout traffic_clear;
    private TextView traffic_cleartime;
    /**
     * Holds the "wifi" and "mobile" baselines, the "wifi_real" and "mobile_real" shown counts, and
     * the "time" of the last reset.
     */
    private SharedPreferences traffic;
    String title;

    /**
     * These are set in initView and saved as the new baselines when the user confirms a reset.
     */
    private Long allwifi_num;
    private Long allmobile_num;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.traffic_layout);
        traffic = getSharedPreferences("traffic", MODE_PRIVATE);
        title = getString(R.string.lltj);
        initView();
    }

    public void initView() {
        Utils.changeActionbarBg(getApplication(), findViewById(cn.com.quarelor.oa.R.id.action_bar), R.id.btn_left);
        traffic_wifinum = (TextView) findViewById(R.id.traffic_wifinum);
        traffic_4gnum = (TextView) findViewById(R.id.traffic_4gnum);
        traffic_clear = (LinearLayout) findViewById(R.id.traffic_clear);
        traffic_cleartime = (TextView) findViewById(R.id.traffic_cleartime);

        traffic_clear.setOnClickListener(this);
        final PackageManager pm = getPackageManager();
        try {
            ApplicationInfo ai = pm.getApplicationInfo(getPackageName(), 0);
            int uid = ai.uid;
            SharedPreferences.Editor edit = traffic.edit();
            if (NetworkUtil.isWIFIOn(this)) {// wifi
                // The uid total is not split by network, so every byte counted since boot is
                // compared with the Wi-Fi baseline. For example, a total of 5,000,000 with a
                // stored 3,000,000 saves 2,000,000 as "wifi_real".
                allwifi_num = TrafficStats.getUidTxBytes(uid) + TrafficStats.getUidRxBytes(uid);
                Long wifinum_old = traffic.getLong("wifi", 0);
                // The counters start again from zero at boot, so a larger stored start is from before a restart.
                if (allwifi_num < wifinum_old) {
                    // With the baseline at zero, the whole count since boot is treated as new
                    // Wi-Fi traffic.
                    wifinum_old = 0L;
                    edit.putLong("wifi", 0);
                }
                // On Wi-Fi the mobile figure is the stored baseline itself, so a reset leaves the
                // mobile baseline unchanged.
                allmobile_num = traffic.getLong("mobile", 0);
                edit.putLong("wifi_real", allwifi_num - wifinum_old);
                edit.commit();

            } else {
                // With Wi-Fi off, the same uid total is credited to mobile data and compared with
                // the "mobile" baseline.
                allmobile_num = TrafficStats.getUidTxBytes(uid) + TrafficStats.getUidRxBytes(uid);
                Long wifinum_old = traffic.getLong("wifi", 0);
                Long mobilenum_old = traffic.getLong("mobile", 0);
                if (allmobile_num < mobilenum_old) {
                    mobilenum_old = 0L;
                    edit.putLong("mobile", 0);
                }
                // Keeps the Wi-Fi baseline as it is, so a reset made on mobile data does not move
                // it.
                allwifi_num = wifinum_old;
                edit.putLong("mobile_real", allmobile_num - mobilenum_old);
                edit.commit();
            }
            // These values are read after the commit, so they include the count just written. A
            // reset that has never happened shows an empty time.
            String time = traffic.getString("time", "");
            Long wifi_real = traffic.getLong("wifi_real", 0);
            Long mobile_real = traffic.getLong("mobile_real", 0);

            traffic_wifinum.setText(FileSizeUtil.FormetFileSize(wifi_real));
            traffic_4gnum.setText(FileSizeUtil.FormetFileSize(mobile_real));
            traffic_cleartime.setText(getString(R.string.traffic_time) + time);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public BarItem getLeft() {
        BarItem left = new BarItem();
        left.drawable = R.drawable.to_back;
        return left;
    }

    @Override
    public BarItem getRight() {
        return null;
    }

    @Override
    public String getBarTitle() {
        return title;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.traffic_clear:
                // The stored values change only if the user confirms. Cancel closes the dialog
                // with no action.
                new TwDialogBuilder(this).setTitle(R.string.attention).setMessage(getString(R.string.traffic_dialog)).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        String date = sDateFormat.format(new Date());
                        // The totals captured when the screen opened become the baselines, so the
                        // next open counts only traffic since this moment.
                        saveToTrafficSharedpreference(allwifi_num, allmobile_num, date);

                        // These labels are set directly to match the zeroed stored counts, with no
                        // re-read of the preferences.
                        traffic_wifinum.setText("0B");
                        traffic_4gnum.setText("0B");
                        traffic_cleartime.setText(getString(R.string.traffic_time) + date);
                    }

                }).setNegativeButton(R.string.cancel, null).create().show();

                break;

            default:
                break;
        }

    }

    // 保存记录到sharepreference中

    public void saveToTrafficSharedpreference(Long wifi, Long mobile, String time) {
        // commit writes synchronously, so initView on the next open sees the new baselines.
        SharedPreferences.Editor edit = traffic.edit();
        edit.putLong("wifi", wifi);
        edit.putLong("mobile", mobile);
        edit.putString("time", time);

        // Both shown counts are zeroed until the next open recalculates the active network's
        // value.
        edit.putLong("wifi_real", 0);
        edit.putLong("mobile_real", 0);
        edit.commit();
    }

}
