/*
 * Shows a swipeable pager of full-size images listed in the "bigurl" intent extra and saves the
 * shown one as a PNG from the title bar. Entries ending in "LocalPath" are local files decoded by
 * createThumbImage; other entries are fetched by Universal Image Loader from the app's file base
 * URL plus "postdata/". The save button decodes the local file again, or downloads the remote one
 * through loadImg, whose completion callback calls saveImg. Both paths store the bitmap in the
 * shared SAVE_BITMAP field before saveImg names the file and write2SDFromInput writes it into the
 * "saved" folder under FileUtil.getBasePath().
 */
package cn.com.quarelor.ldbook;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.listener.ConfigureTitleBar;
import cn.com.quarelor.ldbook.loader.ImageLoaderPro;
import cn.com.quarelor.ldbook.loader.MyImageLoader;
import cn.com.quarelor.ldbook.model.BarItem;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.util.FileUtil;
import cn.com.quarelor.ldbook.widget.HackyViewPager;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.cordova.core.PhotoView;

public class ImageViewPagerActivity extends BaseActivity implements
		ConfigureTitleBar {
	private HackyViewPager mViewPager;
	private ArrayList<String> bigurls;
	private TextView image_number;
	public MyImageLoader imageLoader;

	/**
	 * Bitmap that saveImg writes. instantiateItem also overwrites it for any local page the pager
	 * builds, including neighbours, so the save paths set it right before calling saveImg.
	 */
	private Bitmap SAVE_BITMAP;
	private String SAVE_TYPE = ".png";
	private String SAVE_PATH_MEMORY_DIR =FileUtil.getBasePath()+ File.separator + "saved";
	/**
	 * position is the starting index. position_ follows the selected page through the listener
	 * below, but saving reads mViewPager.getCurrentItem() instead.
	 */
	int position = 0;
	int position_ = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_pager);

		mViewPager = (HackyViewPager) findViewById(cn.com.quarelor.oa.R.id.pager);
		bigurls = getIntent().getStringArrayListExtra("bigurl");
		String current = getIntent().getStringExtra("current");
		image_number = (TextView) findViewById(R.id.image_number);

		// Picks the first entry that starts with the "current" extra; if none matches, the pager
		// opens at index 0.
		for (int i = 0; i < bigurls.size(); i++) {
			if (bigurls.get(i).startsWith(current)) {
				position = i;
				position_ = i;
				break;
			}
		}

		PagerAdapter pagerAdapter = new SamplePagerAdapter();
		mViewPager.setAdapter(pagerAdapter);
		imageLoader = new MyImageLoader(this, "bigImage");

		// Called after setAdapter, so the pager already knows the page count when it jumps to the
		// starting index.
		mViewPager.setCurrentItem(position);

		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int pagePosition, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int selected) {
                    position_ = selected;
			}
		});

	}

	public void loadImg(String path) {
		// Braces are percent-encoded so the name can go into the URL, e.g. "a{1}.jpg" becomes
		// "a%7B1%7D.jpg".
		final String imgName = path.replaceAll("\\{", "%7B").replaceAll(
				"\\}", "%7D");

		ImageLoader.getInstance().loadImage(
                String.format(MyApp.getInstance().getFileBaseUrl(0) + "postdata/%s", imgName),
				getSimpleImageOptions(), new ImageLoadingListener() {

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap bitmap) {
						// The downloaded bitmap is kept for the save. The
						// page saved is the one current when loading completes.
						SAVE_BITMAP = bitmap;
						saveImg(mViewPager.getCurrentItem());
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
					}

					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

				});
	}

	/**
	 * Builds new options on each call: a loading placeholder, disk caching, RGB_565 (two bytes per
	 * pixel) to save memory, a 500 ms fade-in, and a view reset before each load.
	 */
	public DisplayImageOptions getSimpleImageOptions() {
		DisplayImageOptions simpleImageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.loading_img).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(500))
				.resetViewBeforeLoading(true).build();

		return simpleImageOptions;
	}

	@Override
	public BarItem getLeft() {
		BarItem left = new BarItem();
		left.drawable = R.drawable.to_back;
		return left;
	}

	@Override
	public String getBarTitle() {
		return getResources().getString(R.string.tpll);
	}

	@Override
	public BarItem getRight() {
		BarItem right = new BarItem();
		right.title = getResources().getString(R.string.save);
		right.drawable = -1;
		right.listener = new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Local pages are decoded again for the shown page; remote pages are fetched
				// through loadImg.
				String url = bigurls.get(mViewPager.getCurrentItem());
				// "LocalPath" is a suffix marker on local file paths, e.g.
				// "/sdcard/a.jpgLocalPath" gives "/sdcard/a.jpg". replace removes every
				// occurrence, not just the suffix.
				String localPath = url.replace("LocalPath", "");
				if (url.endsWith("LocalPath") && new File(localPath).exists()) {
					SAVE_BITMAP = createThumbImage(localPath);
					saveImg(mViewPager.getCurrentItem());
				} else {
					loadImg(url);
				}
			}
		};

		return right;
	}

	public void saveImg(int index) {
		Date dt = new Date(System.currentTimeMillis());
		SimpleDateFormat sdfArray = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
		String type = bigurls.get(index);
		String imgName = "";
		String path = bigurls.get(index);

		// For a local file, the name keeps the text after the last "/" up to its first dot, e.g.
		// "/sdcard/DCIM/a.b.jpgLocalPath" becomes "a", and the file is saved as "a.png".
		if (bigurls.get(index).contains("LocalPath")) {// 本地图片 未上传文件 切图名字
			path = path.replace("LocalPath", "");
			path = path.substring(path.lastIndexOf("/"));
			if (path.contains(".")) {
				path = path.substring(1, path.indexOf("."));
			}
		}

		if (bigurls.get(index).contains("LocalPath")) {// 本地图片 未上传文件
			imgName = path + SAVE_TYPE;
		} else if (!TextUtils.isEmpty(type)) {
			// A remote entry becomes the file name with slashes turned into dashes, e.g.
			// "ab/cd/x.jpg" becomes "ab-cd-x.jpg.png".
			if (type.contains("/")) {
				imgName = type.replace('/', '-');
			} else {
				imgName = type;
			}
			imgName = imgName + SAVE_TYPE;
		} else {
			// A timestamp name is used only when the entry is an empty string.
			imgName = sdfArray.format(dt) + SAVE_TYPE;
		}

		write2SDFromInput(SAVE_PATH_MEMORY_DIR, imgName, SAVE_BITMAP);
	}

	/**
	 * 根据传入的路径创建文件目录
	 * 
	 * @param path
	 */
	private File CreateDir(String path) {
		// mkdirs creates any missing parent folders. The result is only printed, and the File is
		// returned whether or not creation worked.
		File file = new File(path);
		if (!file.exists()) {
			boolean b = file.mkdirs();
			if (b) {
				System.out.println("创建文件夹成功");
			} else {
				System.out.println("创建文件夹失败");
			}
		} else {
			System.out.println("文件夹已经存在");
		}
		return file;
	}

	/**
	 * 创建文件
	 * 
	 * @param path
	 * @param type
	 * @throws IOException
	 */
	private File CreateFile(String path, String type) throws IOException {
		// Returns null when the file already exists, so an earlier save with the same name is
		// never overwritten. It returns the File even when createNewFile reports failure.
		String realPath = path + File.separator + type;
		File file = new File(realPath);
		if (!file.exists()) {
			boolean b = file.createNewFile();
			if (b) {
				System.out.println("创建文件成功");
			} else {
				System.out.println("创建文件失败");
			}
		} else {
			System.out.println("文件已经存在");
			return null;
		}
		return file;
	}

	/**
	 * 
	 * @param path
	 * @param type
	 * @param bitmap
	 * @return
	 */
	private File write2SDFromInput(String path, String type, Bitmap bitmap) {
		// Always returns null; callers learn the outcome only from the toasts.
		File file = null;
		OutputStream output = null;

		try {
			CreateDir(path);// 创建目录
			file = CreateFile(path, type);// 创建文件

			// A null file here means the name is already taken, so the user is told the file
			// exists and nothing is written.
			if (file == null) {
				Toast.makeText(this,
						this.getResources().getString(R.string.file_exist),
						Toast.LENGTH_SHORT).show();
				return null;
			}

			output = new FileOutputStream(file);
			// PNG is lossless, so the quality value 100 has no effect on the output. A null bitmap
			// throws here and ends in the failure toast.
			Boolean isok = bitmap.compress(Bitmap.CompressFormat.PNG, 100,
					output);

			if (isok) {
				// The success toast shows the folder, not the file name.
				Toast.makeText(
						this,
						this.getResources().getString(R.string.img_save_to)
								+ path, Toast.LENGTH_SHORT).show();
			}

			output.flush();
			output.close();

			// 广播扫描
			if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
				// From KitKat on, only the new file is scanned so it appears in the gallery. Older
				// versions broadcast a media-mounted event for the whole external storage to
				// trigger a rescan.
				final Intent scanIntent = new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				scanIntent.setData(Uri.fromFile(file));
				sendBroadcast(scanIntent);
			} else {
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri
						.parse("file://" + Environment.getExternalStorageDirectory())));
			}

		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(e.getMessage());
			Toast.makeText(this,
					this.getResources().getString(R.string.img_save_fail),
					Toast.LENGTH_SHORT).show();
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (Exception e) {
					e.printStackTrace();
					Logger.e(e.getMessage());
					Toast.makeText(this,
							this.getResources()
									.getString(R.string.img_save_fail),
							Toast.LENGTH_SHORT).show();
				}
			}
		}
		return null;
	}

	/**
	 * Builds one PhotoView per page on demand and removes it when the pager drops the page.
	 */
	class SamplePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return bigurls.size();
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			PhotoView photoView = new PhotoView(container.getContext());
			// Local files are decoded synchronously on the UI thread. A local file that no longer
			// exists leaves the page blank.
			if (bigurls.get(position).endsWith("LocalPath")) {
				File file = new File(bigurls.get(position).replace("LocalPath",
						""));
				if (file.exists()) {
					SAVE_BITMAP = createThumbImage(bigurls.get(position)
							.replace("LocalPath", ""));
					photoView.setImageBitmap(SAVE_BITMAP);
				}
			} else {
				// Remote images load asynchronously into the view with the same options used for
				// saving.
				ImageLoader.getInstance().displayImage(
                        String.format(MyApp.getInstance().getFileBaseUrl(0) + "postdata/%s", bigurls.get(position)),
						photoView, getSimpleImageOptions());

			}

			// Now just add PhotoView to ViewPager and return it
			container.addView(photoView, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// The view itself is the page key, which is why isViewFromObject compares by identity.
			return photoView;

		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);

		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}

	public Bitmap createThumbImage(String path) {
		File file = new File(path);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first decode reads only the dimensions into opts and allocates no pixels.
		opts.inJustDecodeBounds = true;

		BitmapFactory.decodeFile(path, opts);
		opts.inJustDecodeBounds = false;

		float picWidth = opts.outWidth;
		float picHeight = opts.outHeight;

		float size = 1;
		final float finalWidth = 320;

		if (picWidth > picHeight && picWidth > finalWidth)
			size = picWidth / finalWidth;
		else if (picWidth < picHeight && picHeight > finalWidth)
			size = picHeight / finalWidth;
		else if (picWidth == picHeight && picHeight > finalWidth)
			size = picHeight / finalWidth;

		// 按原尺寸解码
		opts.inSampleSize = 1;
		Bitmap bmap = BitmapFactory.decodeFile(path, opts);

		// When the file records a rotation, a rotated copy is returned, e.g. 90 degrees turns a
		// 400x300 bitmap into 300x400; otherwise the decoded bitmap is returned as it is.
		int degree = ImageLoaderPro.readPictureDegree(path);
		if (degree > 0) {
			Matrix matrix = new Matrix();
			matrix.postRotate(degree); /* 按图片角度旋转 */
			int width = bmap.getWidth();
			int height = bmap.getHeight();
			Bitmap dstbmp = Bitmap
					.createBitmap(bmap, 0, 0, width, height, matrix, true);
			return dstbmp;
		}
		return bmap;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the MyImageLoader created in onCreate.
		imageLoader.shutDown();
	}
}
