package org.apache.cordova.core;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.widgets.TwDialogBuilder;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowImageActivity extends Activity {

	private PhotoView photoView;
	private String imgUrl;
	private ProgressBar bar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.oa_glance_image);
		// The extra must be a JSON array whose first object holds a url; parse errors are
		// swallowed and leave imgUrl null, which only hides the progress bar.
		String json = getIntent().getStringExtra("json");
		try {
			JSONArray jsonArray = new JSONArray(json);
			JSONObject parseObject = jsonArray.getJSONObject(0);
			imgUrl = parseObject.getString("url");
		} catch (JSONException e1) {
		}
		photoView = (PhotoView) findViewById(R.id.main);
		bar = (ProgressBar) findViewById(R.id.progressBar1);
		
		if (TextUtils.isEmpty(imgUrl)) {
			bar.setVisibility(View.GONE);
		} else{
			// Decoding and network I/O run off the main thread, and results come back through
			// show.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					MemoryCache instance = MemoryCache.getInstance();
					Bitmap bitmap = instance.get(imgUrl);
					if (bitmap == null) {
						String imgPath = imgUrl;
						if (imgUrl.startsWith("file")) {
							imgPath = imgUrl.replace("file://", "");
						} else if (imgUrl.startsWith("content")) {
							Uri imageUri = Uri.parse(imgUrl);
							imgPath = getAbsoluteImagePath(imageUri);
						}
						File imgFile = new File(imgPath);
						if (imgFile.isFile()) {
							bitmap = BitmapFactory.decodeFile(imgPath);
							if (bitmap != null) {
								instance.put(imgUrl, bitmap);
								show(bitmap);
							}
						}
						// The network attempt runs even after a local decode succeeded; if it
						// fails, show(null) only hides the bar and keeps any bitmap already
						// displayed.
						try {
							URL url = new URL(imgUrl);
							HttpURLConnection connection = (HttpURLConnection) url
									.openConnection();
							connection.setConnectTimeout(30000);
							connection.setReadTimeout(30000);
							connection.setInstanceFollowRedirects(true);
							InputStream stream = connection.getInputStream();
							// decodeStream returns null for data it cannot decode, and show(null)
							// then just hides the progress bar.
							bitmap = BitmapFactory.decodeStream(stream);
							stream.close();
							connection.disconnect();
							if (bitmap != null) {
								instance.put(imgUrl, bitmap);
							}
							show(bitmap);
						} catch (Exception e) {
							show(null);
						}
					} else{
						show(bitmap);
					}
				}
			}).start();
		}
	}
	
	/**
	 * Views may only be touched on the UI thread, so the update is posted there; a null bitmap
	 * leaves the current image in place.
	 */
	public void show(final Bitmap result) {
		
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				bar.setVisibility(View.GONE);
				if (result != null) {
					photoView.setImageBitmap(result);
				}
			}
		});
	}
	
	/**
	 * Reads the DATA column of the first row that MediaStore returns and falls back to the URI's
	 * own path when that yields nothing; managedQuery ties the cursor to this activity's
	 * lifecycle.
	 */
	protected String getAbsoluteImagePath(Uri uri) {
		String path = null;
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(uri, proj, null, null, null);
		if (cursor != null) {
			int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			if (column_index >= 0 && cursor.moveToFirst()) {
				path = cursor.getString(column_index);
			}
		}
		if (path == null) {
			path = uri.getPath();
		}
		return path;
	}
	
	/**
	 * Used on the copy error path so that a failing close neither throws nor skips closing the
	 * other stream.
	 */
	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}
	
	public void clickAction(View view) {
		int id = view.getId();
		if (id == R.id.but_close) {// 关闭
			finish();
		} else if (id == R.id.but_download) {// 保存
			if (imgUrl == null) {
				return;
			}
			if (imgUrl.startsWith("file")) {
				// This rewrites imgUrl itself, so later cache lookups use the stripped path rather
				// than the original URL.
				imgUrl = imgUrl.replace("file://", "");
			}
			final File imgFile = new File(imgUrl);
			if (imgFile.exists()) {
				// A local file is copied byte for byte in 2048-byte chunks to a new file from
				// ImageLoader, which keeps its original format.
				File newFile = ImageLoader.getNewImageFile(imgFile);
				FileInputStream input = null;
				FileOutputStream output = null;
				try {
					input = new FileInputStream(imgFile);
					output = new FileOutputStream(newFile);
					int len = -1;
					byte[] buff = new byte[2048];
					while ((len = input.read(buff)) != -1) {
						output.write(buff, 0, len);
					}
					input.close();
					output.flush();
					output.close();
					Toast.makeText(ShowImageActivity.this, getString(R.string.oa_saved), Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					closeQuietly(input);
					closeQuietly(output);
					Toast.makeText(ShowImageActivity.this, getString(R.string.oa_save_fail), Toast.LENGTH_SHORT).show();
				}
			} else {
				// When no file exists at that path, as with an http URL or a content URI, the
				// bitmap is taken from the cache or fetched again while this dialog is shown.
				final Dialog dialog = new TwDialogBuilder(ShowImageActivity.this).setTitle(R.string.oa_attention).setMessage(R.string.oa_file_downloading).setPositiveButton(R.string.oa_cancel, null).setRotate().create();
				dialog.show();
				// THREAD_POOL_EXECUTOR lets this task run in parallel with other AsyncTasks
				// instead of queueing on the serial default executor.
				new AsyncTask<Void, Void, Bitmap>() {
					
					@Override
					protected Bitmap doInBackground(Void... paramArrayOfParams) {
						MemoryCache instance = MemoryCache.getInstance();
						Bitmap bitmap = instance.get(imgUrl);
						if (bitmap != null) {
							return bitmap;
						} else{
							try {
								URL url = new URL(imgUrl);
								HttpURLConnection connection = (HttpURLConnection) url.openConnection();
								connection.setConnectTimeout(30000);
								connection.setReadTimeout(30000);
								connection.setInstanceFollowRedirects(true);
								InputStream stream = connection.getInputStream();
								bitmap = BitmapFactory.decodeStream(stream);
								stream.close();
								connection.disconnect();
								if (bitmap != null) {
									instance.put(imgUrl, bitmap);
								}
								return bitmap;
							} catch (Exception e) {
							}
						}
						return null;
					}
					
					@Override
					protected void onPostExecute(Bitmap result) {
						super.onPostExecute(result);
						// onPostExecute runs on the UI thread; the dialog closes in every case,
						// but a null bitmap ends without any toast.
						dialog.dismiss();
						if (result != null) {
							File newFile = ImageLoader.getNewImageFile(".jpg");
							try {
								newFile.createNewFile();
								BufferedOutputStream buff = new BufferedOutputStream(new FileOutputStream(newFile));
								// Whatever the source format, the saved copy is a JPEG at quality
								// 80 in a new .jpg file.
								result.compress(Bitmap.CompressFormat.JPEG, 80, buff);
								buff.flush();
								buff.close();
								Toast.makeText(ShowImageActivity.this, R.string.oa_saved, Toast.LENGTH_SHORT).show();
							} catch (IOException e) {
								e.printStackTrace();
								Toast.makeText(ShowImageActivity.this, R.string.oa_save_fail, Toast.LENGTH_SHORT).show();
							}
						}
					}
				}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
	}
}
