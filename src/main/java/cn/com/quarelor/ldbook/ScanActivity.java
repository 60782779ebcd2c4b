package cn.com.quarelor.ldbook;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.event.QREvent;

import de.greenrobot.event.EventBus;

/**
 * 扫一扫. The camera and the decoder are the device's: this stand-in takes the decoded text from
 * the input and hands it on the way the caller asked for:
 * "scan_tz" = "check" (the web tab) gets it back as a QREvent; "newapp" = "true" (the sign-in
 * pages) opens NewAppQRcodeResultActivity with it as "result"; otherwise a web address opens in
 * WebViewActivity and any other code is a web-login code, confirmed in ScanLoginFragment.
 */
public class ScanActivity extends BaseActivity {

    private EditText codeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_scan);
        codeView = (EditText) findViewById(R.id.scan_code);
        findViewById(R.id.scan_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = codeView.getText().toString().trim();
                if (!TextUtils.isEmpty(code)) {
                    onScanned(code);
                }
            }
        });
    }

    void onScanned(String code) {
        Intent in = getIntent();
        if ("check".equals(in.getStringExtra("scan_tz"))) {
            EventBus.getDefault().post(new QREvent(code));
        } else if ("true".equals(in.getStringExtra("newapp"))) {
            Intent intent = new Intent(this, NewAppQRcodeResultActivity.class);
            intent.putExtra("result", code);
            startActivity(intent);
        } else if (code.startsWith("http://") || code.startsWith("https://")) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("title", getString(R.string.ui_scan_title));
            intent.putExtra("url", code);
            startActivity(intent);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("uuid", code);
            Intent intent = new Intent(this, ArbitraryFragmentActivity.class);
            intent.putExtra(ArbitraryFragmentActivity.EXTRAS_FRAGMENT_CLASS_NAME,
                    "cn.com.quarelor.oa.fragment.ScanLoginFragment");
            intent.putExtra(ArbitraryFragmentActivity.EXTRAS_TITLE_NAME,
                    getString(R.string.ui_scan_title));
            intent.putExtra(ArbitraryFragmentActivity.EXTRAS_BUNDLE, bundle);
            startActivity(intent);
        }
        finish();
    }
}
