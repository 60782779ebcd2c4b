/*
 * Opens a file sent through an ACTION_VIEW intent and picks a viewer by the intent's MIME type:
 * images go into a PhotoView, text files into a scrolling TextView, and anything else, including
 * an unset type, is opened with MuPDFCore and shown in a SimplePDFReaderView. The path is taken
 * from the EXTRA_STREAM Uri first and from the intent's data Uri second, with content Uris
 * resolved through Utils.getPath. When no path is found or the file cannot be opened, a toast is
 * shown and the activity finishes. onDestroy releases the PDF core.
 */
package cn.com.quarelor.oa.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.tools.Utils;
import cn.com.quarelor.oa.widgets.ActionBar;
import cn.com.quarelor.word.adapter.PDFPageAdapter;
import cn.com.quarelor.word.model.FileObject;
import cn.com.quarelor.word.tools.ToolBox;
import cn.com.quarelor.word.view.SimplePDFReaderView;

import com.artifex.mupdfdemo.MuPDFCore;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.cordova.core.PhotoView;

public class PdfActivity extends BaseActivity {

	private MuPDFCore pdfCore;

	@Override
	public void initLayout() {
		setContentView(R.layout.oa_pdf_view);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHomeAction(new ActionBar.Action() {

			@Override
			public int getDrawable() {
				return R.drawable.oa_icon_back;
			}

			@Override
			public void performAction(View view) {
				finish();
			}

			@Override
			public String getTitle() {
				return null;
			}

			@Override
			public String getTitleMsg() {
				return null;
			}
		});

		changeTitle(getResources().getString(R.string.oa_file_viewer));
		Intent intent = getIntent();
		String filePath = "";

		// Intents with any other action never get a path, so they end at the "file not exist"
		// toast below.
		if (intent != null && intent.getAction() != null
				&& intent.getAction().equals(Intent.ACTION_VIEW)) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				Uri uri = (Uri) bundle.getParcelable(Intent.EXTRA_STREAM);
				if (uri != null) {
					String uriString = uri.toString();
					if (uriString.startsWith("content://")) {
						filePath = Utils.getPath(this, uri);
					} else {
						filePath = uri.getPath();
					}
				}
			}
			// Falls back to the data Uri only when the stream extra gave no usable path.
			if (TextUtils.isEmpty(filePath) && intent.getData() != null) {
				filePath = "content".equals(intent.getData().getScheme()) ? Utils.getPath(this, intent.getData())
						: intent.getData().getPath();
			}
		}
		if (TextUtils.isEmpty(filePath)) {
			Toast.makeText(this,
					getResources().getString(R.string.oa_file_not_exist), Toast.LENGTH_SHORT)
					.show();
			finish();
			// The return stops the viewer setup below from running after finish().
			return;
		}
		FrameLayout frame = (FrameLayout) findViewById(R.id.frame);
		// A null type becomes "", so it fails the image and text checks and reaches the PDF
		// branch.
		String type = intent.getType() != null ? intent.getType() : "";
		if (type.startsWith("image")) {
			Bitmap bmp = Utils.decodeFile(filePath);
			PhotoView mImageView = new PhotoView(this);
			frame.addView(mImageView);
			mImageView.setImageBitmap(bmp);
		} else if (type.startsWith("text")) {
			TextView textview = new TextView(this);
			textview.setMovementMethod(ScrollingMovementMethod.getInstance());
			frame.addView(textview);
			textview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			StringBuffer sb = new StringBuffer();
			InputStreamReader inputStreamReader = null;
			BufferedReader reader = null;
			try {
				inputStreamReader = new InputStreamReader(
						new FileInputStream(filePath));
				reader = new BufferedReader(inputStreamReader);
				String s;
				// readLine drops line terminators, so each line gets '\n' added back; the file is
				// decoded with the platform default charset.
				while ((s = reader.readLine()) != null)
					sb.append(s).append('\n');
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, getString(R.string.oa_can_not_open), Toast.LENGTH_SHORT)
						.show();
				finish();
				return;
			} finally {
				try {
					if (inputStreamReader != null)
						inputStreamReader.close();
					if (reader != null)
						reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			textview.setText(sb);

		} else {
			try {
				// A file MuPDF cannot open throws here and ends in the catch, which shows a toast
				// and finishes.
				pdfCore = new MuPDFCore(this, filePath);
				PDFPageAdapter pdfPageAdapter = new PDFPageAdapter(this,
						pdfCore);
				SimplePDFReaderView mDocView = new SimplePDFReaderView(this);
				FileObject fileObject = new FileObject();
				fileObject.setMode(7);
				// The shared ToolBox is given a FileObject in mode 7 before the reader view is
				// attached.
				ToolBox.getInstance().setFileObject(fileObject);
				frame.addView(mDocView);
				mDocView.setAdapter(pdfPageAdapter);
			} catch (Exception e) {
				Toast.makeText(this, getString(R.string.oa_can_not_open), Toast.LENGTH_SHORT)
						.show();
				finish();
			}
		}
	}

	@Override
	protected void onDestroy() {
		if (pdfCore != null) {
			// Setting the field to null after releasing keeps a second call from releasing the
			// same core again.
			pdfCore.onDestroy();
			pdfCore = null;
		}
		super.onDestroy();
	}
}
