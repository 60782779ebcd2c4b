/*
 * Takes a photo with the camera app, reads a barcode or QR code from it with zxing and routes the
 * text. takePicture stores a fresh temp path in photoPath and starts the camera writing there.
 * onActivityResult decodes that same file, so photoPath must not change between the two calls.
 * decode is static and touches only the given file, while onScanned picks one target from the
 * launch intent's extras and then closes this screen.
 */
package cn.com.quarelor.ldbook;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.event.QREvent;
import cn.com.quarelor.ldbook.util.DisplayUtil;
import cn.com.quarelor.ldbook.util.FileUtil;
import cn.com.quarelor.ldbook.util.ToastUtil;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.File;
import java.util.EnumMap;
import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * 扫一扫: a picture from the device's camera, the code in it read (zxing), and the text handed on the way the
 * caller asked for:
 * "scan_tz" = "check" (the web tab) gets it back as a QREvent; "newapp" = "true" (the sign-in
 * pages) opens NewAppQRcodeResultActivity with it as "result"; otherwise a web address opens in
 * WebViewActivity and any other code is a web-login code, confirmed in ScanLoginFragment.
 * A picture without a code is refused; 重新扫描 takes another.
 */
public class ScanActivity extends BaseActivity {

    private static final int REQUEST_CODE_CAMERA = 1;

    private String photoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_scan);
        findViewById(R.id.scan_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePicture();
            }
        });
        // The camera opens at once; the scan_ok button only repeats it after a failed read.
        takePicture();
    }

    private void takePicture() {
        photoPath = FileUtil.tempPicPath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT > 23) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this,
                    getPackageName() + ".fileprovider", new File(photoPath)));
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
        }
        startActivityForResult(intent, REQUEST_CODE_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or another request code returns quietly, leaving the screen and its
        // button in place.
        if (requestCode != REQUEST_CODE_CAMERA || resultCode != RESULT_OK) {
            return;
        }
        String code = decode(photoPath);
        // isEmpty covers both a null result (no bitmap or no code) and an empty text; the screen
        // stays open for another try.
        if (TextUtils.isEmpty(code)) {
            ToastUtil.showMessage(this, "未能识别，请重试");
        } else {
            onScanned(code);
        }
    }

    /** The text of the code in the picture, or null when it holds none. */
    static String decode(String path) {
        Bitmap bitmap = DisplayUtil.decodeFile(path);
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        // ARGB pixels row by row with a stride equal to the width; a 1000×800 photo, for example,
        // gives 800,000 ints for RGBLuminanceSource to turn into grey levels.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        // TRY_HARDER spends more time searching, which helps with full camera photos where the
        // code fills only part of the frame; the text is read as UTF-8.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels))), hints).getText();
        } catch (NotFoundException e) {
            return null;
        }
    }

    void onScanned(String code) {
        Intent in = getIntent();
        // The checks run in this order, so from the web tab or the sign-in pages even a web
        // address goes back as a QREvent or to NewAppQRcodeResultActivity rather than opening in
        // WebViewActivity.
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
            // Any text that isn't an http or https address is taken as a login uuid and passed in
            // a bundle to the fragment host.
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
        // Every branch ends here, so the scan screen leaves the back stack once a code is handled.
        finish();
    }
}
