/*
 * Shows an image file passed in the "file" extra inside an ImageCutView, downsampled before
 * display, with one button that cancels and another that saves the cut region. On save, the output
 * path comes from FileUtil using an MD5 of the current account's user id from MyOAApp, the view
 * writes the cut image there, and the path is returned to the caller under "file" with result code
 * 1. Any exception while saving shows a failure toast and finishes with RESULT_CANCELED.
 */
package cn.com.quarelor.oa.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Toast;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.tools.FileUtil;
import cn.com.quarelor.oa.tools.Md5;
import cn.com.quarelor.oa.widgets.ImageCutView;
import cn.com.quarelor.word.util.DisplayUtil;

public class ImageCropActivity extends Activity implements View.OnClickListener {

    private ImageCutView mImageCutView = null;
    private DisplayMetrics mMetrics = new DisplayMetrics();
    private boolean needFlag;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.oa_crop);
        
        needFlag = getIntent().getBooleanExtra("model", false);
        needFlag = true;
        
        getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
        mImageCutView = (ImageCutView) findViewById(R.id.icv_imageCutView);
        
        String path = getIntent().getStringExtra("file");
        // The first decode only fills outWidth and outHeight; the sample size is then derived from
        // those bounds and the pixel cap from DisplayUtil before the real decode, so large photos
        // are not loaded at full size.
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = DisplayUtil.computeSampleSize(opts, -1, DisplayUtil.getMaxNumOfPixels(this));
        
        Bitmap bm = BitmapFactory.decodeFile(path, opts);
        
        mImageCutView.setImageBitmap(bm);
        
        findViewById(R.id.button1).setOnClickListener(this);
        findViewById(R.id.button2).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.button1) {
            finish();
        } else if (id == R.id.button2) {
            try {
                final String storePath = FileUtil.createMyAvatar(""
                        + Md5.encode(MyOAApp.getInstance().getAccount().getUserId()));
                // When no path is produced, nothing is cut and the activity stays open.
                if (storePath != null) {
                    mImageCutView.cutImageBitmap(storePath);
                    if (needFlag) {
                        Intent data = new Intent();
                        data.putExtra("file", storePath);
                        // The caller reads the saved path from the "file" extra; code 1 marks
                        // success, apart from the RESULT_CANCELED set in the catch below.
                        setResult(1, data);
                        finish();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, R.string.oa_save_fail, Toast.LENGTH_SHORT).show();
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

}
