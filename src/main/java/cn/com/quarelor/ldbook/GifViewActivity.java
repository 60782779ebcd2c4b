/*
 * Shows a GIF from the "img" intent extra. If that path is an existing file it is decoded at once.
 * Otherwise a loading dialog is shown and a background task downloads the file into a folder named
 * by the "pid" extra, then decodes it in onPostExecute. A decode failure on either path shows a
 * toast and finishes the activity.
 */
package cn.com.quarelor.ldbook;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.listener.ConfigureTitleBar;
import cn.com.quarelor.ldbook.model.BarItem;
import cn.com.quarelor.ldbook.tools.ExpandAsyncTask;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.util.FileUtil;
import cn.com.quarelor.ldbook.widget.TwDialogBuilder;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import pl.droidsonroids.gif.GifDrawable;

public class GifViewActivity extends BaseActivity implements ConfigureTitleBar {

	private ImageView gifView;
	private Dialog mLoadDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gif_view);
		gifView = (ImageView) findViewById(R.id.view);
		String img = getIntent().getStringExtra("img");
		File source = new File(img);
		// A local file is used as is, and the return below skips the download entirely.
		if (source.exists()) {
			try {
				GifDrawable drawable = new GifDrawable(source);
				gifView.setImageDrawable(drawable);
			} catch (IOException e) {
				Toast.makeText(this, getResources().getString(R.string.tpwfdk), Toast.LENGTH_SHORT).show();
				finish();
			}
			return;
		}
		mLoadDialog = new TwDialogBuilder(this)
				.setRotate()
				.setTitle(R.string.attention)
				.setMessage(getResources().getString(R.string.image_loading))
				.create();
		mLoadDialog.show();
		new ExpandAsyncTask<Object, Void, File>() {

			@Override
			protected File doInBackground(Object... params) {
				String fileName = getIntent().getStringExtra("img");
				String pid = getIntent().getStringExtra("pid");
				File base = FileUtil.getBasePath();
				if(!base.exists()){
					base.mkdirs();
				}
				// Downloaded files are kept under the base path in a folder named by pid. An
				// existing file is reused without fetching it again.
				File source = new File(base, pid);
				if(!source.exists()){
					source.mkdirs();
				}
				// Slashes are stripped from the name so it stays one file name: "a/b.gif" is saved
				// as "ab.gif".
				source =  new File(source, fileName.replace("/", ""));
				if(!source.exists()){
					HttpURLConnection con = null;
					InputStream in = null;
					OutputStream out = null;
					try {
						// The URL is the file base URL plus "postdata/" plus the original extra,
						// slashes included. Connect and read timeouts are 30 seconds each.
						URL url = new URL(String.format(MyApp.getInstance().getFileBaseUrl(0)+"postdata/%s", getIntent().getStringExtra("img")));
						con = (HttpURLConnection) url.openConnection();
						con.setConnectTimeout(30000);
						con.setReadTimeout(30000);
						con.setInstanceFollowRedirects(true);
						in = con.getInputStream();
						out = new FileOutputStream(source);
						FileUtil.CopyStream(in, out);
						out.close();
					} catch (Exception e) {
						e.printStackTrace();
						Logger.e(e.getMessage());
						closeQuietly(out);
						source.delete();
					} finally {
						closeQuietly(in);
						closeQuietly(out);
						if (con != null) {
							con.disconnect();
						}
					}
				}
				return source;
			}
			@Override
			protected void onPostExecute(File result) {
				super.onPostExecute(result);
				try {
					mLoadDialog.dismiss();
					GifDrawable drawable = new GifDrawable(result);
					gifView.setImageDrawable(drawable);
				} catch (Exception e) {
					Toast.makeText(GifViewActivity.this, getResources().getString(R.string.tpwfdk), Toast.LENGTH_SHORT).show();
					finish();
				}
			}
			
		}.executeExpand();
	}

	@Override
	public BarItem getLeft() {
		BarItem item = new BarItem();
		item.drawable = R.drawable.to_back;
		return item;
	}

	@Override
	public BarItem getRight() {
		return null;
	}

	/**
	 * Ignores null and swallows IOException, so it can run in both catch and finally on the same
	 * stream.
	 */
	private static void closeQuietly(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (IOException ignored) {
		}
	}

	@Override
	public String getBarTitle() {
		return getResources().getString(R.string.tpll);
	}

}
