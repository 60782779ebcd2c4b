/*
 * Builds a URI for the target file, hands it to the camera app and reports the outcome once the
 * camera returns. The path is fixed in onCreate and checked again in onActivityResult.
 */
package cn.com.quarelor.oa.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import cn.com.quarelor.word.util.RecordUtil;

import java.io.File;

/**
 * Takes one photo with the camera app into RecordUtil.tempNewPicPath() (where the callers read
 * it) and returns RESULT_OK when it is there, RESULT_CANCELED otherwise.
 */
public class CameraActivity extends Activity {

    private static final int TAKE = 1;
    private String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        path = RecordUtil.tempNewPicPath();
        // With no place for the photo, the screen cancels at once without starting the camera.
        if (path == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        File file = new File(path);
        Uri uri;
        try {
            // The authority is the package name plus ".fileprovider". If getUriForFile throws, for
            // example because the provider is not set up for this path, a plain file URI is used
            // instead.
            uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
        } catch (Exception e) {
            uri = Uri.fromFile(file);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Lets the camera app write to the file through the content URI.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            // This throws when no app handles image capture; the caller then gets RESULT_CANCELED.
            startActivityForResult(intent, TAKE);
        } catch (Exception e) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The camera's RESULT_OK alone is not enough: the file must also exist on disk.
        boolean taken = resultCode == RESULT_OK && path != null && new File(path).exists();
        setResult(taken ? RESULT_OK : RESULT_CANCELED);
        finish();
    }
}
