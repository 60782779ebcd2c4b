/*
 * Full-screen image viewer: a back action in the ActionBar closes it, and the picture is shown in
 * a PhotoView decoded from intent extras. The "current" extra is checked first, and a value
 * starting with "||" takes that branch even when "localpath" is also given; otherwise an existing
 * file at "localpath" is decoded.
 */
package cn.com.quarelor.oa.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.widgets.ActionBar;
import cn.com.quarelor.word.util.DisplayUtil;

import java.io.File;

import org.apache.cordova.core.PhotoView;

public class ImageViewActivity extends Activity {

	public PhotoView photoView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.oa_image_only);
		ActionBar bar = (ActionBar) findViewById(R.id.actionBar);
		bar.setHomeAction(new ActionBar.Action() {

			@Override
			public int getDrawable() {
				return R.drawable.oa_icon_back;
			}

			@Override
			public void performAction(View view) {
				ImageViewActivity.this.finish();
			}

			@Override
			public String getTitleMsg() {
				return ImageViewActivity.this.getResources().getString(R.string.oa_img_viewer);
			}

			@Override
			public String getTitle() {
				return null;
			}
		});
		photoView = (PhotoView) findViewById(R.id.image);
		String current = getIntent().getStringExtra("current");
		String localPath = getIntent().getStringExtra("localpath");
		if (!TextUtils.isEmpty(current) && current.startsWith("||")) {
			File file = new File("");
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
			opts.inJustDecodeBounds = false;
			// Bounds are decoded first, then a sample size is computed for a 960 by 1600 target so
			// that the second, real decode stays small.
			opts.inSampleSize = DisplayUtil.calculateInSampleSize(opts, 960,
					1600);
			Bitmap bm = BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
			photoView.setImageBitmap(bm);
		} else if (!TextUtils.isEmpty(localPath)) {
			File file = new File(localPath);
			// A missing file leaves the PhotoView empty with no message, and the activity stays
			// open.
			if (file.exists()) {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
				opts.inJustDecodeBounds = false;
				opts.inSampleSize = DisplayUtil.calculateInSampleSize(opts, 960,
						1600);
				Bitmap bm = BitmapFactory.decodeFile(file.getAbsolutePath(),
						opts);
				photoView.setImageBitmap(bm);
			}
		}
	}
}
