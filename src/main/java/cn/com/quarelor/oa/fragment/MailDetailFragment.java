/*
 * Shows one mail on a detail screen: header fields, an HTML body in a WebView, and a list of
 * attachments below them, with action-bar entries to write, forward or reply. Content comes either
 * from a server request, parsed with Gson and applied by setContentData, or from a locally stored
 * JSON record applied by loadData. Both paths fill the same header views and the shared
 * fileAdapter, and leave mailContent ready for the forward and reply actions. Tapping an
 * attachment opens it, downloads it, or sends it to signing. For signing, office files are
 * converted to PDF on the server and polled every five seconds until ready, then TrueActivity
 * starts with request code 3024 and its returned path opens the mail editor. onDestroy stops the
 * upload, the pending poll and the "check"-tagged requests.
 */
package cn.com.quarelor.oa.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.activity.MailEditActivity;
import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.listener.DownloadCallback;
import cn.com.quarelor.oa.mail.AttachFileAdapter;
import cn.com.quarelor.oa.mail.FileUploadTool;
import cn.com.quarelor.oa.mail.MailConstants;
import cn.com.quarelor.oa.mail.MailContent;
import cn.com.quarelor.oa.mail.MailItem;
import cn.com.quarelor.oa.models.FileItem;
import cn.com.quarelor.oa.models.MailDBModel;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.oa.tools.FileUtil;
import cn.com.quarelor.oa.tools.Md5;
import cn.com.quarelor.oa.tools.Utils;
import cn.com.quarelor.oa.widgets.ActionBar;
import cn.com.quarelor.oa.widgets.TwActionMoreBuilder;
import cn.com.quarelor.oa.widgets.TwDialogBuilder;
import cn.com.quarelor.oa.widgets.TwDownloadDialogBuilder;
import cn.com.quarelor.oa.write.activity.TrueActivity;
import cn.com.quarelor.word.model.FileObject;

import com.google.gson.Gson;
import com.loopj.android.http.MyAsyncHttpResponseHandler;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Arguments "drawable", "model" and "refersh" must be set before onCreate; the header views are
 * bound in onViewCreated, and the data methods write into them afterwards.
 */
public class MailDetailFragment extends BaseFragment implements View.OnClickListener {
	private TextView titleView, descView, sendView, receiveView, ccView, mcView;
	private TextView dateView, showView, timeView;
	private TextView fileView;
	private ImageView noDataView;
	private ListView listView;
	private View mainView;
	private WebView webView;
	/**
	 * Drawable id of the folder the mail came from. It decides whether content is fetched from the
	 * server or read from the local record, and which reply menu appears.
	 */
	private int currentItem;
	private AttachFileAdapter fileAdapter;
	private MailItem mailItem;
	private FileUploadTool uploadTool;
	private boolean needRefersh;
	/**
	 * Content currently shown, and the source for forward and reply. It stays null until data
	 * loads, and forward(Context,int,MailContent) returns early on null, so the reply menu does
	 * nothing before then.
	 */
	private MailContent mailContent;

	/**
	 * Opens MailEditActivity with the edit type and the content as "type" and "model" extras.
	 */
	public static void forward(Context context, int type, MailContent model) {
		if (model == null) {
			return;
		}
		Intent intent = new Intent(context, MailEditActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("model", model);
		context.startActivity(intent);
	}

	/**
	 * Rebuilds a MailContent from a stored record: the body JSON supplies the "to", "cc" and "bcc"
	 * arrays (each entry with id and name) and the "contant" text, and the attachment JSON goes
	 * through parseAttach. Any parse error is swallowed, so nothing opens.
	 */
	public static void forward(Context context, int type, MailDBModel dbModel) {
		try {
			JSONObject object = new JSONObject(dbModel.getMail_body());

			MailContent content = new MailContent();
			content.setTo(parseUser(object.getJSONArray("to")));
			content.setCc(parseUser(object.getJSONArray("cc")));
			content.setMsgContent(object.getString("contant"));
			content.setBcc(parseUser(object.getJSONArray("bcc")));
			content.setAttachments(parseAttach(dbModel.getMail_attach()));
			content.setSubject(dbModel.getMail_title());
			content.setDbId(dbModel.getId());
			forward(context, type, content);
		} catch (Exception e) {
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fileAdapter = new AttachFileAdapter(getActivity());
		if (getArguments() != null) {
			currentItem = getArguments().getInt("drawable");
			mailItem = (MailItem) getArguments().getSerializable("model");
			needRefersh = getArguments().getBoolean("refersh");
		}
		// Created on the thread running onCreate, the main thread, so posted runnables can touch
		// views.
		mHandler = new Handler();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Back action: finishes this fragment.
		setHomeAction(new ActionBar.Action() {

			@Override
			public String getTitleMsg() {
				return getString(R.string.oa_mail);
			}

			public String getTitle() {
				return null;
			}

			@Override
			public void performAction(View view) {
				MailDetailFragment.this.finish();
			}

			@Override
			public int getDrawable() {
				return R.drawable.oa_icon_back;
			}
		});
		// Write action: opens an empty editor with no type or model extras.
		addRightAction(new ActionBar.Action() {

			@Override
			public int getDrawable() {
				return R.drawable.oa_mail_icon_write;
			}

			public String getTitle() {
				return null;
			}

			@Override
			public String getTitleMsg() {
				return null;
			}

			@Override
			public void performAction(View view) {
				Intent intent = new Intent(getActivity(), MailEditActivity.class);
				startActivity(intent);
			}
		});
		// Reply action. In the received folder it shows the three-item oa_mail_more menu; in any
		// other folder it shows only a forward entry.
		addRightAction(new ActionBar.Action() {

			@Override
			public String getTitleMsg() {
				return null;
			}

			public String getTitle() {
				return null;
			}

			@Override
			public int getDrawable() {
				return R.drawable.oa_mail_icon_reply;
			}

			@Override
			public void performAction(View view) {
				if (currentItem == R.drawable.oa_mail_icon_rec) {
					new TwActionMoreBuilder(getActivity()).bindAction(new TwActionMoreBuilder.ActionMore() {
						@Override
						public String getTitle() {
							return null;
						}

						@Override
						public AdapterView.OnItemClickListener getItemListener() {
							return new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
									// Positions map to forward, reply and reply-all, so the order
									// of the oa_mail_more string array must match this switch.
									switch (i) {
										case 0:
											forward(getActivity(), MailConstants.TYPE_MAIL_FORWARD, mailContent);
											break;
										case 1:
											forward(getActivity(), MailConstants.TYPE_MAIL_REPLY, mailContent);
											break;
										case 2:
											forward(getActivity(), MailConstants.TYPE_MAIL_REPLY_ALL, mailContent);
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
						public String[] getItems() {
							return getResources().getStringArray(R.array.oa_mail_more);
						}
					}).showAsDropDown(view);
				} else {
					new TwActionMoreBuilder(getActivity()).bindAction(new TwActionMoreBuilder.ActionMore() {
						@Override
						public String getTitle() {
							return null;
						}

						@Override
						public AdapterView.OnItemClickListener getItemListener() {
							return new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
									forward(getActivity(), MailConstants.TYPE_MAIL_FORWARD, mailContent);
								}
							};
						}

						@Override
						public int getDrawable() {
							return 0;
						}

						@Override
						public String[] getItems() {
							return new String[] {getString(R.string.oa_transmit)};
						}
					}).showAsDropDown(view);
				}
			}
		});
		return inflater.inflate(R.layout.oa_mail_detail, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The loading indicator is bound now but stays hidden until a request starts; toSignFile
		// also reads its visibility as a busy flag.
		initLoadImg((TextView)view.findViewById(R.id.load));
		dismissLoadImg();
		noDataView = (ImageView)view.findViewById(R.id.img);
		listView = (ListView)view.findViewById(R.id.list);

		// The header is inflated without a parent and added as a list header, so it scrolls
		// together with the attachment rows. Header and footer are added before setAdapter, which
		// older platform versions require.
		View headView = LayoutInflater.from(getActivity()).inflate(R.layout.oa_mail_detail_header, null);
		initHeaderView(headView);
		listView.addHeaderView(headView);

		// A 1dp grey bar drawn as the list footer.
		View footView = new View(getActivity());
		footView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.lib_text_gary));
		footView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Utils.convertDIP2PX(getActivity(), 1)));
		listView.addFooterView(footView);

		listView.setAdapter(fileAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// position 0 is the header view
				int index = i - 1;
				// The guard drops both the header (i = 0) and the footer. Example: with 2
				// attachments the footer is position 3, giving index 2, which equals getCount and
				// is rejected.
				if (index < 0 || index >= fileAdapter.getCount()) {
					return;
				}
				attachClick(fileAdapter.getItem(index));
			}
		});
		// Runs last because it writes into the header views bound above.
		initData();
	}

	/**
	 * Posts {"messageId", "type": 0} to the detail URL. On success the Gson-parsed MailContent
	 * fills the screen. On failure the loading indicator hides and the no-data image shows.
	 */
	private void requestContent() throws Exception {
		showLoadImg();
		JSONObject object = new JSONObject();
		object.put("messageId", mailItem.messageId);
		object.put("type", 0);
		String url = MailConstants.MAIL_CONTENT_DETAIL();
		getHttpClient();
		OkHttpUtils
		  .postString()
		  .url(url)
		  .content(object.toString())
		  .build()
		  .execute(new MyAsyncHttpResponseHandler() {
			  @Override
			  public void onSuccess(String response) {
				  dismissLoadImg();
				  Gson gson = new Gson();
				  MailContent model = gson.fromJson(response, MailContent.class);
				  if (model != null) {
					  setContentData(model);
				  }
				  // After content loads, broadcasts the REFRESH_LISTVIEW action to any receivers
				  // of it.
				  if (model != null && getActivity() != null) {
					  //刷新列表
					  Intent intent = new Intent("cn.com.quarelor.pro.ui.REFRESH_LISTVIEW");
					  getActivity().sendBroadcast(intent);
				  }

			  }

			  @Override
			  public void onFailure(Throwable error) {
				  dismissLoadImg();
				  noDataView.setVisibility(View.VISIBLE);
			  }
		  });
	}

	/**
	 * Received, trash and sent mails are fetched from the server; any other folder value reads
	 * mailItem.dbModel. With no mailItem the screen stays empty.
	 */
	private void initData() {
		if (mailItem != null) {
			if (currentItem == R.drawable.oa_mail_icon_rec || currentItem == R.drawable.oa_mail_icon_trash || currentItem == R.drawable.oa_mail_icon_sent) {
				//浏览邮件内容
				try {
					requestContent();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				loadData(mailItem.dbModel);
			}
		}
	}

	private void initHeaderView(View view) {
		titleView = (TextView)view.findViewById(R.id.title);
		descView = (TextView)view.findViewById(R.id.desc);
		sendView = (TextView)view.findViewById(R.id.send);
		receiveView = (TextView)view.findViewById(R.id.receive);
		ccView = (TextView)view.findViewById(R.id.cc);
		mcView = (TextView)view.findViewById(R.id.mc);
		dateView = (TextView)view.findViewById(R.id.date);
		showView = (TextView)view.findViewById(R.id.button1);
		showView.setOnClickListener(this);
		timeView = (TextView)view.findViewById(R.id.time);
		fileView = (TextView)view.findViewById(R.id.file);
		// Selection 1 is the first attachment row, since position 0 is the header.
		fileView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (!fileAdapter.isEmpty()) {
					listView.setSelection(1);
				}
			}
		});
		mainView = view.findViewById(R.id.main);
		webView = (WebView)view.findViewById(R.id.webview);
		// Zoom is disabled here and again through the user-scalable=no viewport in getHtmlData.
		WebSettings webSettings = webView.getSettings();
		webSettings.setSupportZoom(false);//不支持缩放
		webSettings.setBuiltInZoomControls(false);//不显示内置缩放按钮
		webSettings.setDisplayZoomControls(false);//不显示设置的缩放工具 
	}

	/**
	 * When config MAIL_ATTACH_VIEW is 1, the attachment opens directly with no choice. Otherwise
	 * dialog item 0 signs it and any other item opens it.
	 */
	private void attachClick(final MailContent.Attachment item) {
		if (Constant.getValue("MAIL_ATTACH_VIEW", 0) == 1) {
			readFile(item);
			return;
		}
		new TwDialogBuilder(getActivity()).setItems(getResources().getStringArray(R.array.oa_file_operate), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				if (i == 0) {
					toSignFile(item);

				} else {
					readFile(item);
				}

			}
		}).create().show();

	}

	/**
	 * A local path takes precedence: the file opens from disk, or a toast shows if it is missing,
	 * and no download happens. Otherwise the file is looked up in the mail folder by its last path
	 * segment and downloaded first if absent. In every branch, .zip files are unzipped instead of
	 * opened.
	 */
	private void readFile(MailContent.Attachment attachment) {
		FileItem item = new FileItem();
		String url = attachment.getUrl();
		// A relative url gets the attachment base URL prefixed. Example: "a/b.doc" becomes
		// MAIL_ATTACH_URL() + "a/b.doc". An empty url, or one already containing the base, is kept
		// as is.
		item.setPath(TextUtils.isEmpty(url) || url.contains(MailConstants.MAIL_ATTACH_URL()) ? url : (MailConstants.MAIL_ATTACH_URL() + url));
		item.setName(attachment.getName());
		item.setFileType(1);
		if (!TextUtils.isEmpty(attachment.getLocalPath())) {
			final File file = new File(attachment.getLocalPath());
			if (file.exists()) {
				if (file.getName().toLowerCase().endsWith(".zip")) {
					FileUtil.unzipFile(getContext(), file);
				} else {
					FileUtil.openFile(getActivity(), item.getName(), file, true, true);
				}
			}
			else {
				showToast(getString(R.string.oa_file_not_exist));
			}
			return;
		}
		// Takes the text after the last "/". Example: ".../x/report.docx" gives "report.docx"; a
		// path with no "/" is used whole, because lastIndexOf returns -1.
		final String name = item.getPath().substring(item.getPath().lastIndexOf("/") + 1, item.getPath().length());
		File file = new File(FileUtil.getMailFolder(), name);
		if (!file.exists()) {
			// Once the download finishes, the file is rebuilt from the same name in the mail
			// folder and opened, or unzipped for .zip.
			new TwDownloadDialogBuilder(getActivity()).setFinishListener(new DownloadCallback() {
				@Override
				public void downloadFinish(FileItem item) {
					File file = new File(FileUtil.getMailFolder(), name);
					if (file.getName().toLowerCase().endsWith(".zip")) {
						FileUtil.unzipFile(getContext(), file);
					} else {
						FileUtil.openMailFile(getActivity(), item.getName(), file, true, true);
					}
				}
			}).setTitle(R.string.oa_downloading).setData(item).create().show();

		} else {
			if (file.getName().toLowerCase().endsWith(".zip")) {
				FileUtil.unzipFile(getContext(), file);
			} else {
				FileUtil.openMailFile(getActivity(), item.getName(), file, true, true);
			}
		}
	}

	/**
	 * Checks run in this order. Unsupported types are refused. A .true file with a url goes
	 * straight to TrueActivity. A running conversion blocks a new one. A remote PDF opens
	 * directly. Other remote files are converted on the server. A local file is uploaded first.
	 * Every converted or uploaded result ends in handleUpload and then in polling.
	 */
	private void toSignFile(final MailContent.Attachment item) {
		if (!FileUtil.isSignFile(item.getName().toLowerCase())) {
			showToast(getString(R.string.oa_not_support_sign));
			return;
		}
		if (item.getName().toLowerCase().endsWith(".true") && !TextUtils.isEmpty(item.getUrl())) {
			String path = item.getUrl();
			Intent intent = new Intent(getActivity(), TrueActivity.class);
			FileObject object = new FileObject();
			object.setFileTitle(item.getName());
			object.setMode(10);
			// The item id is the MD5 of the current time in milliseconds, so each launch gets a
			// fresh id.
			intent.putExtra("itemid", Md5.encode(String.valueOf(System.currentTimeMillis())));
			intent.putExtra("fileobj", object);
			intent.putExtra("type", 1);
			intent.putExtra("url", MailConstants.MAIL_ATTACH_URL() + path);
			startActivityForResult(intent, 3024);
			return;
		}
		// A visible loading view means an upload or conversion is still in progress.
		if (loadView.getVisibility() == View.VISIBLE) {
			showToast(getString(R.string.oa_uploading_waiting));
			return;
		}
		if (!TextUtils.isEmpty(item.getUrl())) {
			if (item.getUrl().toLowerCase().endsWith(".pdf")) {
				jumpTrueActivity(item.getName(), item.getUrl());
			} else {
				showLoadImg();
				// The attachment url is inserted into the conversion URL template.
				String url = String.format(MailConstants.CONVERT_OFFICE_TO_PDF(), item.getUrl());
				getHttpClient();
				OkHttpUtils.get()
				  .url(url).build()
				  .execute(new MyAsyncHttpResponseHandler() {
					  @Override
					  public void onSuccess(String response) {
						  try {
							  JSONObject object = new JSONObject(response);
							  handleUpload(object, item.getName());
						  } catch (Exception e) {
							  dismissLoadImg();
							  showToast(getString(R.string.oa_server_err));
						  }
					  }

					  @Override
					  public void onFailure(Throwable error) {
						  dismissLoadImg();
						  showToast(getString(R.string.oa_server_err));
					  }
				  });
			}
		} else if (!TextUtils.isEmpty(item.getLocalPath())) {
			final File file = new File(item.getLocalPath());
			if (file.exists()) {
				if (!FileUtil.isSignFile(file.getName())) {
					showToast(getString(R.string.oa_not_support_sign));
					return;
				}
				showToast(getString(R.string.oa_uploading));
				showLoadImg();

				uploadTool = new FileUploadTool();
				// The upload runs on the app executor. Its result is posted back through mHandler,
				// so handleUpload touches views on the main thread.
				MyOAApp.getInstance().getExcutorService().execute(new Runnable() {
					@Override
					public void run() {
						final JSONObject objects = uploadTool.uploadMailFile(file);
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								handleUpload(objects, item.getName());
							}
						});
					}
				});
			} else {
				showToast(getString(R.string.oa_no_sign));
			}
		}
	}

	/**
	 * Ends quietly if the fragment is detached. A missing result or a "success" value other than
	 * the string "true" shows a failure toast. On "true" it resets the retry counter and starts
	 * polling with "tmpFileName".
	 */
	private void handleUpload(JSONObject objects, String name) {
		if (getActivity() == null) {
			return;
		}
		if (objects == null || !objects.has("success")) {
			dismissLoadImg();
			showToast(getString(R.string.oa_file_transform_fail));
			return;
		}
		try {
			if (objects.getString("success").equals("true")) {
				tryTime = 0;
				String url = objects.getString("tmpFileName");
				checkConvertFile(url, name);
			} else {
				dismissLoadImg();
				showToast(getString(R.string.oa_file_transform_fail));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Number of unsuccessful conversion checks, reset to 0 by handleUpload before each new poll.
	 */
	private int tryTime;

	/**
	 * Schedules another check 5 s later while tryTime is 15 or less. Since tryTime is incremented
	 * before each call, that is 1 immediate check plus up to 15 delayed ones, about 75 s of
	 * waiting, before the timeout toast shows.
	 */
	private void delayRequest(final String tmpFileName, final String name) {
		if (tryTime > 15) {
			dismissLoadImg();
			showToast(getString(R.string.oa_file_transform_timeout));
		} else {
			// Only the latest runnable is kept, which is enough because at most one check is
			// pending at a time; onDestroy removes it.
			checkRunnable = new Runnable() {
				@Override
				public void run() {
					checkConvertFile(tmpFileName, name);
				}
			};
			mHandler.postDelayed(checkRunnable, 5000);
		}
	}

	/**
	 * Asks whether the server conversion is done. "success" equal to "true" opens the converted
	 * "data" path. Any other answer, or a reply that does not parse, counts as a retry. A network
	 * failure stops polling without retrying.
	 */
	private void checkConvertFile(final String tmpFileName, final String name) {
		if (getActivity() == null) {
			return;
		}

		String downloadUrl = String.format(MailConstants.CHECK_OFFICE_TO_PDF(), tmpFileName);

		getHttpClient();
		// The "check" tag lets onDestroy cancel this request if it is still in flight.
		OkHttpUtils.get().tag("check").url(downloadUrl).build()
		  .execute(new MyAsyncHttpResponseHandler() {
			  @Override
			  public void onSuccess(String response) {

				  try {
					  JSONObject object = new JSONObject(response);
					  if (object.getString("success").equals("true")) {
						  String path = object.getString("data");
						  jumpTrueActivity(name, path);
						  dismissLoadImg();
					  } else {
						  tryTime++;
						  delayRequest(tmpFileName, name);
					  }
				  } catch (JSONException e) {
					  tryTime++;
					  delayRequest(tmpFileName, name);
				  }

			  }

			  @Override
			  public void onFailure(Throwable error) {
				  dismissLoadImg();
				  showToast(getString(R.string.oa_server_err));
			  }
		  });
	}

	/**
	 * The path is relative and gets the attachment base URL prefixed. Request code 3024 is handled
	 * in onActivityResult.
	 */
	private void jumpTrueActivity(String name, String path) {
		Intent intent = new Intent(getActivity(), TrueActivity.class);
		FileObject object = new FileObject();
		object.setFileTitle(name);
		object.setMode(10);
		intent.putExtra("itemid", Md5.encode(String.valueOf(System.currentTimeMillis())));
		intent.putExtra("fileobj", object);
		intent.putExtra("type", 1);
		intent.putExtra("url", MailConstants.MAIL_ATTACH_URL() + path);
		startActivityForResult(intent, 3024);
	}

	private Runnable checkRunnable;
	private Handler mHandler;

	/**
	 * Stops the background work so no callback arrives for a destroyed view: the upload tool, the
	 * delayed poll, the WebView, and any in-flight "check" request.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (uploadTool != null) {
			uploadTool.cancelUpload();
		}
		if (checkRunnable != null) {
			mHandler.removeCallbacks(checkRunnable);
		}
		if (webView != null) {
			webView.destroy();
		}

		getHttpClient().cancelTag("check");
	}

	/**
	 * The viewport and the img max-width of 100% keep mail images within the screen width.
	 */
	private String getHtmlData(String bodyHTML) {
		String head = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> <meta content=\"text/html;charset=\"utf-8\"\">" +
		  "<style>img{max-width: 100%; width:auto; height:auto;}</style></head><body>";
		String foot = "</body></html>";
		return head + bodyHTML + foot;
	}

	/**
	 * Joins names with commas and no spaces. Example: users A, B, C give "A,B,C"; an empty list
	 * gives "".
	 */
	private String getUsersName(List<MailContent.User> users) {
		String s = "";
		for (int i = 0; i < users.size(); i++) {
			MailContent.User user = users.get(i);
			if (i == users.size() - 1) {
				s += user.getName();
			} else {
				s += user.getName() + ",";
			}
		}
		return s;
	}

	/**
	 * The sender name falls back in order: mailItem.otherName, then the first "from" user, then
	 * the signed-in account's real name. The cc row hides when empty. The bcc row shows only when
	 * config MAIL_IS_SHOW_MCC is 1 and the list is non-empty.
	 */
	public void setContentData(MailContent model) {
		this.mailContent = model;
		String name = mailItem.otherName;
		if (TextUtils.isEmpty(name) && !mailContent.getFrom().isEmpty()) {
			name = mailContent.getFrom().get(0).getName();
		}
		if (TextUtils.isEmpty(name)) {
			name = MyOAApp.getInstance().getAccount().getRealName();
		}

		if (mailItem != null) {
			titleView.setText(mailItem.title);
			String dateStr = mailItem.date;
			// A date without "time" is treated as plain text and cut to 16 characters; for
			// example, a 19-character string keeps its first 16. A date with "time" is parsed as
			// JSON holding epoch milliseconds, then formatted and cut to 16.
			if (TextUtils.isEmpty(dateStr) || !dateStr.contains("time")) {
				if (dateStr != null && dateStr.length() > 16) {
					dateStr = dateStr.substring(0, 16);
				}
			} else {
				if (!TextUtils.isEmpty(dateStr)) {
					try {
						JSONObject object = new JSONObject(dateStr);
						if (object.has("time")) {
							String value = object.getString("time");
							dateStr = MailConstants.getDateMilliFormat(new Date(Long.parseLong(value))).substring(0, 16);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			timeView.setText(dateStr);

			sendView.setText(name);
		}

		// Copies the displayed title into mailContent so forwarded and replied mails carry it as
		// the subject.
		mailContent.setSubject(titleView.getText().toString());

		webView.loadDataWithBaseURL(null, getHtmlData(model.getMsgContent()), "text/html", "UTF-8", null);
		descView.setText(name);
		receiveView.setText(getUsersName(model.getTo()));
		if (model.getCc().size() == 0) {
			((ViewGroup)ccView.getParent()).setVisibility(View.GONE);
		} else {
			((ViewGroup)ccView.getParent()).setVisibility(View.VISIBLE);
			ccView.setText(getUsersName(model.getCc()));
		}
		if (Constant.getValue("MAIL_IS_SHOW_MCC", 0) == 1) {
			if (model.getBcc().size() == 0) {
				((ViewGroup)mcView.getParent()).setVisibility(View.GONE);
			} else {
				((ViewGroup)mcView.getParent()).setVisibility(View.VISIBLE);
				mcView.setText(getUsersName(model.getBcc()));
			}
		} else {
			((ViewGroup)mcView.getParent()).setVisibility(View.GONE);
		}

		// The label shows the empty string for no attachments, the file name for one, and the
		// count plus a suffix for more than one.
		if (model.getAttachments() == null || model.getAttachments().size() <= 0) {
			fileAdapter.clear();
			fileView.setText(getString(R.string.oa_empty));
		} else {
			if (model.getAttachments().size() > 1) {
				fileView.setText(model.getAttachments().size() + getString(R.string.oa_attachment_count));
			} else {
				fileView.setText(model.getAttachments().get(0).getName());
			}

			fileAdapter.clear();
			fileAdapter.addAll(model.getAttachments());
		}
		fileAdapter.notifyDataSetChanged();
	}

	/**
	 * The button text holds the state. "Show" slides the detail block up by its own height over
	 * 500 ms and then sets it GONE. "Hide" makes it visible first and slides it back from that
	 * offset to 0.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.button1) {
			if (showView.getText().toString().equals(getString(R.string.oa_show_detail))) {
				showView.setText(getString(R.string.oa_hide_detail));
				PropertyValuesHolder pv = PropertyValuesHolder.ofFloat("translationY", 0, -mainView.getHeight());
				ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(mainView, pv).setDuration(500);
				animator.addListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animation) {

					}

					@Override
					public void onAnimationEnd(Animator animation) {
						// Setting GONE after the slide collapses the space the block occupied.
						mainView.setVisibility(View.GONE);
					}

					@Override
					public void onAnimationCancel(Animator animation) {

					}

					@Override
					public void onAnimationRepeat(Animator animation) {

					}
				});
				animator.start();
			} else {
				mainView.setVisibility(View.VISIBLE);
				showView.setText(getString(R.string.oa_show_detail));
				PropertyValuesHolder pv = PropertyValuesHolder.ofFloat("translationY", -mainView.getHeight(), 0);
				ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(mainView, pv).setDuration(500);

				animator.start();
			}
		}
	}

	/**
	 * Each array entry must hold "id" and "name" strings, or the JSONException reaches the caller.
	 */
	private static List<MailContent.User> parseUser(JSONArray array) throws JSONException {
		List<MailContent.User> users = new ArrayList<>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject object = array.getJSONObject(i);
			MailContent.User user = new MailContent.User();
			user.setId(object.getString("id"));
			user.setName(object.getString("name"));
			users.add(user);
		}
		return users;
	}

	/**
	 * Fills the screen from a locally stored record. The body JSON supplies "title", "contant" and
	 * the user arrays, the record's time holds epoch milliseconds, and the sender is always the
	 * signed-in account. Unlike setContentData, bcc is shown whenever it is non-empty. Any
	 * exception stops the rest silently, leaving views partly filled.
	 */
	public void loadData(MailDBModel dbModel) {
		if (dbModel == null) {
			return;
		}

		try {
			JSONObject object = new JSONObject(dbModel.getMail_body());

			mailContent = new MailContent();
			fileAdapter.clear();
			fileAdapter.notifyDataSetChanged();
			listView.setVisibility(View.VISIBLE);
			noDataView.setVisibility(View.GONE);

			titleView.setText(object.getString("title"));
			String dateStr = MailConstants.getDateMilliFormat(new Date(Long.parseLong(dbModel.getTime())));
			// Keeps the first 16 characters of the formatted date, the same width used in
			// setContentData.
			timeView.setText(dateStr.substring(0, 16));

			String name = MyOAApp.getInstance().getAccount().getRealName();
			sendView.setText(name);

			webView.loadDataWithBaseURL(null, getHtmlData(object.getString("contant")), "text/html", "UTF-8", null);

			List<MailContent.User> to = parseUser(object.getJSONArray("to"));
			mailContent.setTo(to);
			descView.setText(name);
			receiveView.setText(getUsersName(to));

			List<MailContent.User> cc = parseUser(object.getJSONArray("cc"));
			if (cc.size() == 0) {
				((ViewGroup)ccView.getParent()).setVisibility(View.GONE);
			} else {
				((ViewGroup)ccView.getParent()).setVisibility(View.VISIBLE);
				ccView.setText(getUsersName(cc));
			}
			mailContent.setCc(cc);
			mailContent.setMsgContent(object.getString("contant"));

			List<MailContent.User> bcc = parseUser(object.getJSONArray("bcc"));
			if (bcc.size() == 0) {
				((ViewGroup)mcView.getParent()).setVisibility(View.GONE);
			} else {
				((ViewGroup)mcView.getParent()).setVisibility(View.VISIBLE);
				mcView.setText(getUsersName(bcc));
			}
			mailContent.setBcc(bcc);
			List<MailContent.Attachment> attach = parseAttach(dbModel.getMail_attach());
			mailContent.setAttachments(attach);
			if (attach == null || attach.size() <= 0) {
				fileAdapter.clear();
				fileView.setText(getString(R.string.oa_empty));
			} else {
				if (attach.size() > 1) {
					fileView.setText(attach.size() + getString(R.string.oa_attachment_count));
				} else {
					fileView.setText(attach.get(0).getName());
				}

				fileAdapter.clear();
				fileAdapter.addAll(attach);
			}
			fileAdapter.notifyDataSetChanged();
		} catch (Exception ignored) {
		}
	}

	/**
	 * Empty input returns null rather than an empty list; callers treat null as no attachments.
	 * "name" and "size" are required, while a missing "url" or "local_url" becomes "".
	 */
	private static List<MailContent.Attachment> parseAttach(String data) throws JSONException {
		if (TextUtils.isEmpty(data)) {
			return null;
		}
		List<MailContent.Attachment> attachments = new ArrayList<>();
		JSONArray array = new JSONArray(data);
		for (int i = 0; i < array.length(); i++) {
			MailContent.Attachment attachment = new MailContent.Attachment();
			JSONObject object = array.getJSONObject(i);
			attachment.setName(object.getString("name"));
			attachment.setSize(object.getString("size"));
			attachment.setUrl(object.has("url") ? object.getString("url") : "");
			attachment.setLocalPath(object.has("local_url") ? object.getString("local_url") : "");

			attachments.add(attachment);
		}
		return attachments;
	}

	/**
	 * A cancelled result is ignored. For 3024, a non-empty "path" extra from TrueActivity opens
	 * the mail editor with that path.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_CANCELED) {
			return;
		}
		switch (requestCode) {

			case 3024:
				String path = data.getStringExtra("path");
				if (!TextUtils.isEmpty(path)) {
					Intent intent = new Intent(getActivity(), MailEditActivity.class);
					intent.putExtra("path", path);
					startActivity(intent);
				}
				break;
		}
	}
}
