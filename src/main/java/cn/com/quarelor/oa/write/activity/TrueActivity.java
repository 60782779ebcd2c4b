/*
 * Opens a signature or annotation document in one of several forms and wires up its save, submit,
 * return and forward actions. prepare reads the intent's "type" and "view" extras and picks a
 * loading path: type 0 reads a local note folder or starts one blank page, types 1 and 5 find or
 * download a PDF, and type 2 first loads stroke data from a JSON file and then the PDF that file
 * names. Each load path ends by setting a PageAdapter or MuPDFPageAdapter on readerView, then
 * calling showSaveBtn and showAttach. State is shared through the ToolBox singleton's FileObject
 * and the shape cache keyed by getHashId, which the save and upload methods serialize.
 */
package cn.com.quarelor.oa.write.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.listener.DownloadCallback;
import cn.com.quarelor.oa.models.FileItem;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.oa.tools.FileUtil;
import cn.com.quarelor.oa.tools.Md5;
import cn.com.quarelor.oa.tools.Utils;
import cn.com.quarelor.oa.widgets.TwActionMoreBuilder;
import cn.com.quarelor.oa.widgets.TwDialogBuilder;
import cn.com.quarelor.oa.widgets.TwDownloadDialogBuilder;
import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.adapter.MuPDFPageAdapter;
import cn.com.quarelor.word.adapter.PageAdapter;
import cn.com.quarelor.word.model.FileObject;
import cn.com.quarelor.word.shapes.MoveAttach;
import cn.com.quarelor.word.shapes.ShapesHistory;
import cn.com.quarelor.word.shapes.SuperLine;
import cn.com.quarelor.word.tools.SplitePdf;
import cn.com.quarelor.word.tools.ToolBox;
import cn.com.quarelor.word.util.ShapeCache;
import cn.com.quarelor.word.util.TrueManager;
import cn.com.quarelor.word.util.TrueZipUtil;
import cn.com.quarelor.word.widget.RecordWidget;

import com.artifex.mupdfdemo.MuPDFCore;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds on fields inherited from BaseActivity (readerView, fileObj, handler, recordLayout,
 * pageTextView and others), so every method here assumes the base class has created those views
 * first.
 */
public class TrueActivity extends BaseActivity {

	/**
	 * Page adapter for blank pages or stored mode-9 pages. The add-page handler checks this one
	 * before pdfAdapter.
	 */
	private PageAdapter adapter;

	/**
	 * Adapter over a MuPDF document; onDestroy closes it, so it is the one adapter that holds a
	 * native document.
	 */
	private MuPDFPageAdapter pdfAdapter;

	/**
	 * The intent's "type" extra, defaulting to 0: 0 is a local note, 1 and 5 are a PDF path or
	 * URL, and 2 is a stroke JSON file plus its PDF.
	 */
	private int type;

	/**
	 * Set by readTrueFile when any page in the JSON holds at least one line shape; saveTrueFile
	 * uses it to choose which extras go to the forward screen.
	 */
	private boolean signFlag;

	@Override
	public void showSaveBtn() {
		super.showSaveBtn();
		// For view-only screens and type 5 nothing is added beyond the base button unless type is
		// 2; every other case gets the add-page button in the else branch.
		if (type == 2 || viewFlag || type == 5) {
		   if (type == 2) {
				findViewById(R.id.showSign).setVisibility(View.GONE);
				findViewById(R.id.view_process).setVisibility(View.GONE);
				findViewById(R.id.input_edit).setVisibility(View.GONE);
			
				TextView forWardText = (TextView) findViewById(R.id.forward);
				final TextView commtText = (TextView) findViewById(R.id.commonBtn);
				// Both btn_mode branches do the same thing: they hide the forward view and turn
				// the common button into a forward button that calls saveTrueFile(false), which
				// opens the forward screen rather than uploading.
				int mode = getSharedPreferences("oa_preference", MODE_PRIVATE).getInt("btn_mode", 0);
				if (mode == 1) {
					forWardText.setVisibility(View.GONE);
					commtText.setVisibility(View.VISIBLE);
					commtText.setText("转发");
					commtText.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							saveTrueFile(false);
						}
					});
				} else {
					forWardText.setVisibility(View.GONE);
					commtText.setVisibility(View.VISIBLE);
					commtText.setText("转发");
					commtText.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							saveTrueFile(false);
						}
					});
				}
				// The "view" extra sets button2's label. saveTrue later reads this label back, so
				// changing these texts also changes which action saveTrue runs. "2" and "0" also
				// hide the read, edit, erase and undo tools.
				if ("1".equals(getIntent().getStringExtra("view"))) {
					((TextView) findViewById(R.id.button2)).setText("提交");
				} else if ("2".equals(getIntent().getStringExtra("view"))) {
					((TextView) findViewById(R.id.button2)).setText("退回");
					findViewById(R.id.read).setVisibility(View.GONE);
					findViewById(R.id.normal_edit).setVisibility(View.GONE);
					findViewById(R.id.earse).setVisibility(View.GONE);
					findViewById(R.id.undo).setVisibility(View.GONE);
					}else if ("0".equals(getIntent().getStringExtra("view"))) {
							findViewById(R.id.read).setVisibility(View.GONE);
							findViewById(R.id.normal_edit).setVisibility(View.GONE);
							findViewById(R.id.earse).setVisibility(View.GONE);
							findViewById(R.id.undo).setVisibility(View.GONE);
					}
			  }
		} else {
			findViewById(R.id.add_new).setVisibility(View.VISIBLE);
			findViewById(R.id.add_new).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// combine() runs before the confirmation dialog opens, so it has
							// already run even if the user cancels.
							combine();
							new TwDialogBuilder(getActivity())
									.setTitle(R.string.oa_attention)
									.setMessage(R.string.oa_add_new_page)
									.setPositiveButton(R.string.oa_ok,
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													if(adapter != null){
														// Each added page gets an id made from the MD5 of
														// the current time in milliseconds, so two pages
														// added in the same millisecond would get the same
														// id.
														adapter.addItem(new FileObject.ContentPage(TrueManager
																	.Md5String(String.valueOf(System
																		.currentTimeMillis()))));
														adapter.notifyDataSetChanged();
														// Jumps to the page just added: with 3 pages after
														// the add, index 2 is shown.
														readerView.setDisplayedViewIndex(adapter.getCount() - 1);
													}else if(pdfAdapter != null){
														pdfAdapter.addItem(new FileObject.ContentPage(TrueManager
																.Md5String(String.valueOf(System.currentTimeMillis()))));
														pdfAdapter.notifyDataSetChanged();
														readerView.setDisplayedViewIndex(pdfAdapter.getCount() - 1);
													}
												}
											})
									.setNegativeButton(R.string.oa_cancel, null)
									.create().show();
						}
					});
		}
	}
	
	@Override
	public void showAttach(final int page){
		MyOAApp.getInstance().getExcutorService().execute(new Runnable() {
			@Override
			public void run() {
				final ShapeCache cache = ToolBox.getInstance().getShapeCache(getHashId());
				int index = page - 1;
				ShapesHistory shapesHistory = cache.get(index);
				if(shapesHistory == null){
					while(cache.get(index) == null){
						try {
							Thread.currentThread().sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					shapesHistory = cache.get(index);
				}
				if(shapesHistory != null){
					while(cache.get(index) == null){
						try {
							Thread.currentThread().sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					final ShapesHistory finalHistory = cache.get(index);
					handler.post(new Runnable() {
						@Override
						public void run() {
							// Clears the widgets of the page shown before, so only the current
							// page's attachments stay visible.
							recordLayout.removeAllViews();
							List<MoveAttach> attachShapes = finalHistory.getAttachShapes();
							View.OnClickListener onClickListener = new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									showAttachDialog(finalHistory, v);
								}
							};
							if (attachShapes.size() > 0) {
								for (MoveAttach moveAttach : attachShapes) {
									RecordWidget widget = new RecordWidget(getApplicationContext(), moveAttach, onClickListener);
									recordLayout.addView(widget);
								}
							}
						}
					});
				}
			}
		});
	}
	

	@Override
	public void prepare() {
		if (getIntent() != null) {
			// With no "type" extra the local-note path (type 0) is used.
			type = getIntent().getIntExtra("type", 0);
			viewFlag = "0".equals(getIntent().getStringExtra("view"));
			if (type == 0) {
				// A FileObject type of 1 means an existing note stored as a folder named by its
				// folder id under getTurePath. If that folder is missing, the screen closes at
				// once.
				if (fileObj.getType() == 1) {
					final File folder = new File(FileUtil.getTurePath(), fileObj.getFolderId());
					if(!folder.exists()){
						Utils.showToast(getString(R.string.oa_file_not_exist), this);
						finish();
						return;
					}
					 
					// readZipFile does its file reading on this thread and posts all view work to
					// handler; any failure goes to readError.
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								readZipFile(folder);
							} catch (Exception e) {
								readError();
							}
						}
					}).start();
					
				} else {
					// A new note starts with one blank page, so the counter reads "1/1".
					List<FileObject.ContentPage> pages = new ArrayList<FileObject.ContentPage>();
					pages.add(new FileObject.ContentPage(TrueManager.Md5String(String
							.valueOf(System.currentTimeMillis()))));
					adapter = new PageAdapter(this, pages);
					pageTextView.setText("1" + "/" + adapter.getCount());
					magnifiterViewGroup.initView(fileObj.getMode());
					readerView.setAdapter(adapter);
				}
			} else if(type == 1) {
				// Edit bars stay hidden while the PDF is located or downloaded; initPdf shows them
				// again once loading starts.
				if(mTopEditBar != null){
					mTopEditBar.setVisibility(View.GONE);
				}
				if(slideBar != null){
					slideBar.setVisibility(View.GONE);
				}
				downloadPdf(getIntent().getStringExtra("url"));

			}else if(type==5){
				if (mTopEditBar != null) {
					mTopEditBar.setVisibility(View.GONE);
				}
				if (slideBar != null) {
					slideBar.setVisibility(View.GONE);
				}
				// Type 5 also hides the action bar and the add-page button, unlike type 1.
				findViewById(R.id.actionBar).setVisibility(View.GONE);
				findViewById(R.id.add_new).setVisibility(View.GONE);
				downloadPdf(getIntent().getStringExtra("url"));

				
			} else if(type==2){
				if(mTopEditBar != null){
					mTopEditBar.setVisibility(View.GONE);
				}
				if(slideBar != null){
					slideBar.setVisibility(View.GONE);
				}
				// readTrueFile fills the shape cache and then calls downloadPdf itself, so stroke
				// data is in the cache before the PDF adapter asks for it.
				readTrueFile(getIntent().getStringExtra("url"));
			}
			// This is also assigned before the type branch, so a showSaveBtn call made synchronously
			// from downloadPdf above sees the same value.
			viewFlag = "0".equals(getIntent().getStringExtra("view"));
			// With "view" equal to "0" the screen is read-only: the action bar is hidden and the
			// only action is forward. Otherwise the save buttons are set up here, and the load
			// paths call showSaveBtn again once loading finishes.
			if(viewFlag){
				findViewById(R.id.actionBar).setVisibility(View.GONE);
				TextView forWardText = (TextView) findViewById(R.id.commonBtn);
				forWardText.setText("转发");
				forWardText.setVisibility(View.VISIBLE);
				forWardText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						saveTrueFile(false);
					}
				});
			}else{
				showSaveBtn();
			}
			
		}

		// These two controls are hidden for every type, including when the intent is null.
		findViewById(R.id.form_edit).setVisibility(View.GONE);
		findViewById(R.id.btn_temp_save).setVisibility(View.GONE);
	}

	@Override
	protected void onDestroy() {
		// Releases the MuPDF document held by pdfAdapter and clears the attach flag on the ToolBox
		// singleton, which outlives this activity.
		super.onDestroy();
		if(pdfAdapter != null){
			pdfAdapter.close();
		}
		ToolBox.getInstance().setAttach(false);
	}

	/**
	 * Looks for the file in this order: the path as a local file, then a file with the path's last
	 * segment as its name under getBasePath, then a download. For example "x/y/doc.pdf" becomes
	 * "doc.pdf". An empty path closes the screen.
	 */
	private void downloadPdf(final String path){
		if(TextUtils.isEmpty(path)){
			Utils.showToast(getString(R.string.oa_file_not_exist), this);
			finish();
			return;
		}
		
		
		File file = new File(path);
		if(file.exists()){
			fileObj.setTempFile(file.getAbsolutePath());
			initPdf();
		}else{
			
			
			String fileName = path.substring(path.lastIndexOf("/")+1,path.length());
			final File downloadFile = new File(FileUtil.getBasePath(),fileName);
			
			if (!downloadFile.exists()) {
				FileItem item = new FileItem();
				item.setPath(path);
				item.setFileType(2);
				
				new TwDownloadDialogBuilder(this).setFinishListener(new DownloadCallback() {
					
					@Override
					public void downloadFinish(FileItem item) {
						// The finish callback checks that the file exists before loading it. If it
						// is missing, readError runs after finish.
						if (downloadFile.exists()) {
							fileObj.setTempFile(downloadFile.getAbsolutePath());
							initPdf();
						}else {
							finish();
							readError();
						}
					}
					
					@Override
					public void downloadFail(FileItem item) {
						// A failed or cancelled download just closes the screen without a message.
						finish();
						
					}
					
					@Override
					public void cancelDownload() {
						finish();
						
					}
				}).setTitle(R.string.oa_downloading).setData(item).create().show();

			}else {
			fileObj.setTempFile(downloadFile.getAbsolutePath());
			initPdf();	
			}				
		}
	}
	
	@Override
	protected void onBack() {
		// Note folders (FileObject type 1) are zipped back by saveNote, which finishes once saving
		// ends; any other document closes at once.
		super.onBack();
		if(fileObj.getType() == 1){
			saveNote();
		}else {
			finish();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled by onBack and consumed, so the system default never runs for it.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			onBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void saveNote() {
		// The dialog cannot be cancelled, so the user waits for the background save. An exception
		// in saveTrueFile becomes an empty path.
		final Dialog saveDialog = new TwDialogBuilder(this)
				.setTitle(R.string.oa_attention)
				.setMessage(R.string.word_saving).setRotate()
				.setCancelable(false).create();
		saveDialog.show();
		new AsyncTask<Object, Void, String>() {
			@Override
			protected String doInBackground(Object... params) {
				try {
					String path = TrueZipUtil.saveTrueFile(getHashId(),fileObj.getFolderId());
					return path;
				} catch (Exception e) {
					return "";
				}
			}
			@Override
			protected void onPostExecute(String result) {
				if(saveDialog.isShowing()){
					saveDialog.dismiss();
				}
				if(TextUtils.isEmpty(result)){
					Utils.showToast(getString(R.string.oa_file_save_fail), getActivity());
				}
				// The screen closes whether the save worked or not; a failure only adds a toast.
				finish();
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	@Override
	public void saveTrue() {
		if (type == 2) {
			// The label comes from showSaveBtn: the return label set for view "2" sends
			// deleteTrueFile, and any other label uploads through saveTrueFile(true).
			String txt = ((TextView)findViewById(R.id.button2)).getText().toString();
			if("退回".equals(txt)){
				deleteTrueFile();
			}else{
				saveTrueFile(true); 
			}
			
		} else if(fileObj.getType() == 1){
			saveNote();
		} else {
			final Dialog saveDialog = new TwDialogBuilder(this).setTitle(R.string.word_to_save).setMessage(R.string.word_saving).setRotate().setCancelable(false).create();
			saveDialog.show();
			new AsyncTask<Object, Void, String>() {
				@Override
				protected String doInBackground(Object... params) {
					try {
						String path = TrueZipUtil.zipTrueFile(getHashId());
						return path;
					} catch (Exception e) {
						return "";
					}
				}
				@Override
				protected void onPostExecute(String result) {
					if(saveDialog.isShowing()){
						saveDialog.dismiss();
					}
					// On success the zip path goes back under "path" with result code 1. On
					// failure the screen stays open so the user can retry.
					if(!TextUtils.isEmpty(result)){
						Intent intent = new Intent();
						intent.putExtra("path", result);
						setResult(1,intent);
						finish();
					}else{
						Utils.showToast(getString(R.string.oa_gen_true_fail), getActivity());
					}
				}
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
	
	private void initPdf(){
		if(mTopEditBar != null){
			mTopEditBar.setVisibility(View.VISIBLE);
		}
		if(slideBar != null){
			slideBar.setVisibility(View.VISIBLE);
		}
		final String pdfPath = fileObj.getTempFile();
		// The choice depends on the temp file's extension, ignoring case. ".true" packages are
		// unpacked off the UI thread, ".pdf" files load on the calling thread, and any other
		// extension leaves the screen without an adapter.
		if(pdfPath.toLowerCase().endsWith(".true")){
			Utils.showToast(getString(R.string.oa_parse_true), this);
			MyOAApp.getInstance().getExcutorService().execute(new Runnable() {
				@Override
				public void run() {
					File file = new File(pdfPath);
					try {
						
						// The folder id is the MD5 of the file name, so opening a file with the
						// same name again unpacks into the same folder id.
						ToolBox.getInstance().getFileObject().setFolderId(Md5.encode(file.getName()));
						File zipFile = TrueZipUtil.unZipTrueFile(file, Md5.encode(file.getName()));
						readZipFile(zipFile);
					} catch (Exception e1) {
						e1.printStackTrace();
						handler.post(new Runnable() {
							@Override
							public void run() {
								Utils.showToast(getString(R.string.oa_parse_true_fail), getActivity());
								finish();
							}
						});
					}
				}
			});
		}else{
			if(pdfPath.toLowerCase().endsWith(".pdf")){
				try {
					magnifiterViewGroup.initView(fileObj.getMode());
					MuPDFCore muPDFCore = new MuPDFCore(this,fileObj.getTempFile());
					SplitePdf pdf = new SplitePdf();
					pdf.appendPdf(muPDFCore, "", "", false);
					pdfAdapter = new MuPDFPageAdapter(this, pdf);
					int count = pdfAdapter.getCount();
					// The page count is raised to the number of pages in the FileObject when that
					// is larger. For example, a 3-page PDF with 5 stored pages shows "1/5", which
					// leaves room for pages added after the PDF's last page.
					if(ToolBox.getInstance().getFileObject().getPages() != null &&  count < ToolBox.getInstance().getFileObject().getPages().size()){
						count = ToolBox.getInstance().getFileObject().getPages().size();
						pdfAdapter.setCount(count);
					}
					pageTextView.setText("1" + "/" + pdfAdapter.getCount());
					readerView.setAdapter(pdfAdapter);
					showAttach(1);
					showSaveBtn();
				} catch (Exception e2) {
					readError();
				}
			}
		}
	}
	
	private void readZipFile(File zipFile) throws Exception{
		// May run on a worker thread. The content file is read here, and the view work that
		// depends on the ToolBox FileObject is posted to handler.
		TrueZipUtil.readContentFile(zipFile);
		handler.post(new Runnable() {
			@Override
			public void run() {
				// This local fileObj hides the inherited field and reads the ToolBox singleton's
				// object, which the content file has just loaded.
				FileObject fileObj = ToolBox.getInstance().getFileObject();
				magnifiterViewGroup.initView(fileObj.getMode());
				// Mode 9 shows stored pages through PageAdapter, and mode 10 shows the
				// FileObject's temp PDF with the same page-count extension as initPdf. Any other
				// mode is treated as a parse failure and closes the screen.
				if(fileObj.getMode() == 9){
					adapter = new PageAdapter(getActivity(), fileObj.getPages());
					pageTextView.setText("1" + "/" + adapter.getCount());
					readerView.setAdapter(adapter);
					showSaveBtn();
					showAttach(1);
				}else if(fileObj.getMode() == 10){
					try {
						MuPDFCore muPDFCore = new MuPDFCore(getActivity(),fileObj.getTempFile());
						SplitePdf pdf = new SplitePdf();
						pdf.appendPdf(muPDFCore, "", "", false);
						pdfAdapter = new MuPDFPageAdapter(getActivity(), pdf);
						int count = pdfAdapter.getCount();
						if(ToolBox.getInstance().getFileObject().getPages() != null &&  count < ToolBox.getInstance().getFileObject().getPages().size()){
							count = ToolBox.getInstance().getFileObject().getPages().size();
							pdfAdapter.setCount(count);
						}
						pageTextView.setText("1" + "/" + pdfAdapter.getCount());
						readerView.setAdapter(pdfAdapter);
						showSaveBtn();
						showAttach(1);
					} catch (Exception e2) {
						Utils.showToast(getString(R.string.oa_parse_true_fail), getActivity());
						finish();
					}
				}else{
					Utils.showToast(getString(R.string.oa_parse_true_fail), getActivity());
					finish();
				}
			}
		});
	}
	
	private void readError(){
		// Safe to call from any thread, since it moves to the UI thread. It calls
		// MyApplication.exit() instead of only finishing this screen.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(TrueActivity.this, getString(R.string.oa_read_file_error), Toast.LENGTH_SHORT).show();
				MyApplication.exit();
			}
		});
	}

	@Override
	protected void addMoreListener(View addmore) {
		addmore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// combine() runs before the menu opens, as in the add-page handler.
				combine();
				new TwActionMoreBuilder(getActivity())
						.bindAction(new TwActionMoreBuilder.ActionMore() {
							@Override
							public String[] getItems() {
								String[] items = {
										getString(R.string.oa_audio),
										getString(R.string.oa_video),
										getString(R.string.oa_picture) };
								return items;
							}

							/**
							 * 根据点击内容不同，打开不同的界面
							 */
							@Override
							public AdapterView.OnItemClickListener getItemListener() {
								return new AdapterView.OnItemClickListener() {

									@Override
									public void onItemClick(
											AdapterView<?> parent, View view,
											int position, long id) {
										// The positions match the order of getItems: 0 audio, 1
										// video, 2 picture. Any other position does nothing.
										switch (position) {
										case 0:
											toRecord();
											break;
										case 1:
											toVideo();
											break;
										case 2:

											pickImage();
											break;
										default:
											break;
										}
									}
								};
							}

							@Override
							public int getDrawable() {
								return 0;
							}

							@Override
							public String getTitle() {
								return null;
							}
						}).showAsDropDown(v);
			}
		});
	}

	private void pickImage() {

		new TwDialogBuilder(this)
				.setTitle(R.string.word_add_pic)
				.setItems(new String[] { getString(R.string.word_albrum),
						getString(R.string.oa_camera) },
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Item 0 is the album; any other choice opens the camera.
								if (which == 0) {
									doPickPhotoFromGallery();
								} else {
									doTakePhoto();
								}
							}
						}).create().show();
	}

	private void readTrueFile(String trueUrl) {
		// With no stroke file, only the PDF from the "pdfurl" extra is loaded, and signFlag stays
		// false.
		if(TextUtils.isEmpty(trueUrl)){
			downloadPdf(getIntent().getStringExtra("pdfurl"));
			return;
		}
		InputStreamReader isr = null;
		try {
			isr = new InputStreamReader(new FileInputStream(new File(trueUrl)));
			BufferedReader br = new BufferedReader(isr);
			String line;
			StringBuffer sb = new StringBuffer();
			// Each line is trimmed and joined without separators before JSON parsing, so the file
			// must be valid JSON once its lines are joined.
			while ((line = br.readLine()) != null) {
				sb.append(line.trim());
			}
			br.close();
			String json = sb.toString();
			JSONObject j = new JSONObject(json);
			JSONArray datas = j.getJSONArray("pages");
			// Stroke coordinates are scaled from a 1024-wide space to the screen width. For
			// example, a 1080 px screen gives 1080 / 1024 = 1.0546875.
			float scaleTimes = MyApplication.getDispalyMetrics().widthPixels
					/ Float.valueOf(1024 + "");
			for (int i = 0; i < datas.length(); i++) {
				JSONObject jo = datas.getJSONObject(i);
				int page = jo.getInt("page");
				ShapesHistory shapesHistory = new ShapesHistory();
				JSONArray infos = jo.getJSONArray("datas");
				for (int j2 = 0; j2 < infos.length(); j2++) {
					JSONObject info = infos.getJSONObject(j2);
					SuperLine shape = null;
					// Only entries whose type is "line" become shapes; any other type is skipped
					// without error.
					if ("line".equals(info.getString("type"))) {
						shape = new SuperLine(info, scaleTimes, false);
					}
					if (shape != null) shapesHistory.addShape(shape);
				}
				if(shapesHistory.getShapes().size() > 0){
					signFlag = true;
				}
				// Each page's history is stored under the JSON "page" value, replacing any entry
				// with that key.
				ToolBox.getInstance().getShapeCache(getHashId()).put(page, shapesHistory);
			}
			// The PDF location comes from the JSON's "pdfurl" field. Any exception in reading,
			// parsing or loading goes to readError.
			downloadPdf(j.getString("pdfurl"));
		} catch (Exception e) {
			readError();
		} finally {
			try {
				if (isr != null)
					isr.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void saveTrueFile(boolean isShowSign) {
		try {
			String doneTrueUrl = getIntent().getStringExtra("pdfurl");
			// The current pages are written to a JSON file first, and both branches below start
			// from it.
			String trueUrl = TrueManager.savePagesJson(getHashId(),doneTrueUrl);
			if (isShowSign) {
				final Dialog opendDialog = new TwDialogBuilder(getActivity())
						.setTitle(R.string.word_reminder)
						.setMessage(R.string.oa_sending).setRotate()
						.setCancelable(false).create();
				opendDialog.show();
				File file = new File(trueUrl);
				Map<String, String> params = new HashMap<String, String>();
				params.put("userId", MyOAApp.getInstance().getAccount().getUserId());
				params.put("speakId",getIntent().getStringExtra("speakId"));
				params.put("attaId",getIntent().getStringExtra("attaId"));
				// 提交文件
				OkHttpUtils.getInstance().post().url(Constant.SPEAK_URL()).addFile("signAtta", file.getName(), file).params(params).build().execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e, int arg2) {
						opendDialog.dismiss();
					}
					
					@Override
					public void onResponse(String response, int arg1) {
						try {
							opendDialog.dismiss();
							if ("success".equals(response)) {
								// On success the screen closes and a broadcast tells the
								// WebActivity action listener to refresh.
								finish();
								Intent iten = new Intent("cn.com.quarelor.oa.activity.WebActivity");
								iten.putExtra("refersh", true);
								TrueActivity.this.sendBroadcast(iten);
							} else {
								Utils.showToast("提交失败", getActivity());
							}
						} catch (Exception e) {
						}
					}
				});
				
			} else {
				if (null == fileObj) {
					
					Utils.showToast("尚未下载完毕，请稍后再试", getActivity());
					return;
				}
				// With strokes present, the forward screen gets no file path. Without strokes, the
				// local temp PDF path goes along with a "filemanager" file type.
				if (signFlag) {
					Intent forward = new Intent();
					forward.setClassName(getPackageName(),"cn.com.quarelor.ldbook.ForwardActivity");
					forward.putExtra("model", "forward");
					forward.putExtra("checked", false);
					forward.putExtra("sendType", "OA");
				
					startActivity(forward);
				} else {
					Intent forward = new Intent();
					forward.setClassName(getPackageName(),"cn.com.quarelor.ldbook.ForwardActivity");
					forward.putExtra("model", "forward");
					forward.putExtra("checked", false);
					forward.putExtra("pdfurl",fileObj.getTempFile());
					forward.putExtra("filetype", "filemanager");
					startActivity(forward);
				}
				
			}

		} catch (Exception e) {
			Utils.showToast("提交失败", getActivity());
		}
	}
	
	//退回动作
	private void deleteTrueFile(){
		// Posts the "trueUrl" extra as signAttaPath to the delete endpoint. Success closes the
		// screen and broadcasts the same refresh as submit.
		final Dialog opendDialog = new TwDialogBuilder(getActivity())
				.setTitle(R.string.word_reminder)
				.setMessage(R.string.oa_sending).setRotate()
				.setCancelable(false).create();
		opendDialog.show();
		Map<String, String> params = new HashMap<String, String>();
		params.put("signAttaPath", getIntent().getStringExtra("trueUrl"));
		OkHttpUtils.getInstance().post().url(Constant
				.FUNCTION_URL() + "speakPermission_deleteSpeakSignApp.do")
				.params(params).build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e, int arg2) {
				opendDialog.dismiss();
				Utils.showToast("提交失败", getActivity());
			}

			@Override
			public void onResponse(String response, int arg1) {
				try {
					opendDialog.dismiss();
					if ("success".equals(response)) {
						finish();
						Intent iten = new Intent(
								"cn.com.quarelor.oa.activity.WebActivity");
						iten.putExtra("refersh", true);
						TrueActivity.this.sendBroadcast(iten);
					} else {
						Utils.showToast("提交失败", getActivity());
					}
				} catch (Exception e) {
				}
			}
		});
	}
	

	@Override
	protected void forward(ArrayList<String> targetIds, int type) { // 1讨论组 2个人
		final Dialog opendDialog = new TwDialogBuilder(getActivity())
				.setTitle(R.string.word_reminder)
				.setMessage(R.string.oa_sending).setRotate()
				.setCancelable(false).create();
		opendDialog.show();
		Map<String, String> params = new HashMap<String, String>();
		String ids = "";
		for (String s : targetIds) {
			ids += s + ",";
		}
		if (ids.length() > 0) {
			ids = ids.substring(0, ids.length() - 1);
		}
		// type 1 fills groupIds, and any other value fills userIds. The unused key is still sent
		// as an empty string.
		if (type == 1) {
			params.put("groupIds", ids);
			params.put("userIds", "");
		} else {
			params.put("groupIds", "");
			params.put("userIds", ids);
		}
		params.put("userId", MyOAApp.getInstance().getAccount().getUserId());
		params.put("speakId", getIntent().getStringExtra("speakId"));
		params.put("attaId", getIntent().getStringExtra("attaId"));
		try {
			// The stroke data goes inline as JSON instead of a file. If building it fails, the
			// request is never sent and the dialog is closed.
			params.put("signAttaJson",
					TrueManager.getPagesJson(getHashId()).toString());
		} catch (Exception e) {
			opendDialog.dismiss();
			Utils.showToast("数据合成失败！",getActivity());
			return;
		}
		OkHttpUtils.getInstance().post().url(Constant
				.FUNCTION_URL() + "speakPermission_addSpeakSign.do").params(params)
				.build().execute(new StringCallback() {
					
					@Override
					public void onError(Call call, Exception e, int arg2) {
						opendDialog.dismiss();
						Utils.showToast("提交失败", getActivity());
					}
					
					@Override
					public void onResponse(String response, int arg1) {
						try {
							opendDialog.dismiss();
							// Only a response of exactly "success" closes the screen and sends the
							// refresh broadcast. Any other body shows a failure toast.
							if ("success".equals(response)) {
								finish();
								Intent iten = new Intent("cn.com.quarelor.oa.activity.WebActivity");
								iten.putExtra("refersh", true);
								TrueActivity.this.sendBroadcast(iten);
							} else {
								Utils.showToast("提交失败", getActivity());
							}
						} catch (Exception e) {
						}
					}
				});

	}

}
