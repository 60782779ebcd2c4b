/*
 * Lists the entries of the local folder given in the "folder" argument and lets the user open a
 * file or start signing it. Tapping a folder opens another instance of this fragment in a new
 * activity for that subfolder. Tapping a file offers a choice between signing and opening. Signing
 * a file that is neither a PDF nor a ".true" file goes through a server conversion: either the
 * file's URL is sent for conversion or its bytes are uploaded. Then handleUpload, checkConvertFile
 * and delayRequest poll the server every five seconds until it reports a PDF URL, which opens in
 * TrueActivity. tryTime, checkRunnable and uploadTool hold the state of that one pending
 * conversion, and onDestroy cancels it.
 */
package cn.com.quarelor.oa.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import cn.com.quarelor.oa.models.FileItem;
import cn.com.quarelor.oa.tools.FileUtil;
import cn.com.quarelor.oa.tools.FragmentUtil;
import cn.com.quarelor.oa.tools.Md5;
import cn.com.quarelor.oa.widgets.ActionBar;
import cn.com.quarelor.oa.widgets.TwDialogBuilder;
import cn.com.quarelor.oa.widgets.TwDownloadDialogBuilder;
import cn.com.quarelor.oa.write.activity.TrueActivity;
import cn.com.quarelor.word.model.FileObject;

import com.loopj.android.http.MyAsyncHttpResponseHandler;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class FileShowFragment extends BaseFragment {
	private AttachFileAdapter fileAdapter;
    private FileUploadTool uploadTool;
    /**
     * Created in onCreate on the main thread, so runnables posted to it from the upload worker run
     * on the main thread.
     */
    private Handler mHandler;
    /**
     * Count of failed conversion checks for the current conversion; handleUpload resets it to 0
     * when polling starts, and delayRequest compares it against 15.
     */
    private int tryTime;
    /**
     * The pending delayed poll, kept so onDestroy can remove it from mHandler.
     */
    private Runnable checkRunnable;
	/**
	 * Fills the adapter before any view exists, with one attachment per direct child of the
	 * folder. Each attachment holds the child's absolute path as its local path and its byte
	 * length as a string size.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHandler = new Handler();
		fileAdapter = new AttachFileAdapter(getActivity());
		Bundle bundle = getArguments();
		String floder = bundle.getString("folder");
		File floderFile = new File(floder);
		File[] files = floderFile.listFiles();
		// listFiles yields null when the path is not a readable directory; the empty array then
		// leaves the list empty.
		for (File file : files == null ? new File[0] : files) {
			MailContent.Attachment att = new MailContent.Attachment();
			att.setLocalPath(file.getAbsolutePath());
			att.setIsFolder(file.isDirectory());
			att.setName(file.getName());
			att.setSize(String.valueOf(file.length()));
			fileAdapter.addItem(att);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setHomeAction(new ActionBar.Action() {

			@Override
			public void performAction(View view) {
				finish();
			}

			@Override
			public int getDrawable() {
				return R.drawable.oa_icon_back;
			}

			@Override
			public String getTitleMsg() {
				return getString(R.string.oa_file_viewer);
			}

			@Override
			public String getTitle() {
				return null;
			}
		});
		View view = inflater.inflate(R.layout.oa_normal_listview, container,
				false);
		// The shared list layout's search bar is hidden, and its loading indicator is set up but
		// hidden at once; toSignFile later shows it while a conversion runs and checks loadView's
		// visibility to refuse a second one.
		view.findViewById(R.id.search_bar).setVisibility(View.GONE);
		TextView loadView = (TextView) view.findViewById(R.id.load);
		initLoadImg(loadView);
		dismissLoadImg();
		ListView listView = (ListView) view.findViewById(android.R.id.list);
		listView.setAdapter(fileAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				MailContent.Attachment ment = (MailContent.Attachment) parent.getItemAtPosition(position);
				// Folders open a fresh instance of this fragment in a new activity, with the
				// folder path as its "folder" argument, so each level of the tree gets its own
				// screen.
				if (ment.isFolder()) {
					Bundle bundle = new Bundle();
					bundle.putString("folder", ment.getLocalPath());
					FragmentUtil.navigateToInNewActivity(getActivity(), FileShowFragment.class, bundle);
				} else {
					attachClick(ment);
				}
			}
		});
		return view;
	}

	/**
	 * 附件点击事件
	 */
	private void attachClick(final MailContent.Attachment item) {
        // Index 0 of the oa_file_operate array starts signing; any other index opens the file.
        new TwDialogBuilder(getActivity()).setItems(getResources().getStringArray(R.array.oa_file_operate), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (i==0) { //签章
                    toSignFile(item);
                } else { //打开
                    FileItem fileItem = new FileItem();
                    // The remote URL gets the attachment base URL prefixed only when it does not
                    // already contain it, so an absolute URL is not prefixed twice.
                    String url = item.getUrl();
                    if (!TextUtils.isEmpty(url)) {
                        if (!url.contains(MailConstants.MAIL_ATTACH_URL())) {
                            url = MailConstants.MAIL_ATTACH_URL() + url;
                        }
                    }
                    fileItem.setPath(url);
                    fileItem.setName(item.getName());
                    fileItem.setFileType(1);
                    // A local path takes precedence over the URL: the file opens if it still
                    // exists, otherwise a toast appears, and no download is attempted either way.
                    if (!TextUtils.isEmpty(item.getLocalPath())) {
                        final File file = new File(item.getLocalPath());
                        if (file != null && file.exists()) {
                            FileUtil.openFile(getActivity(), fileItem.getName(), file, false, true);
                        } else {
                            showToast(getString(R.string.oa_file_not_exist));
                        }
                        return;
                    }else {
                        // Without a local path, the file is looked up in the mail folder under the
                        // last path segment of the URL, e.g. a path ending in "/files/report.doc"
                        // gives "report.doc". A cached copy opens directly; otherwise the download
                        // dialog fetches the file and its callback opens the same name from the
                        // mail folder.
                        final String name = fileItem.getPath().substring(fileItem.getPath().lastIndexOf("/")+1, fileItem.getPath().length());
                        File file = new File(FileUtil.getMailFolder(), name);
                        if (file != null && file.exists()) {
                            FileUtil.openFile(getActivity(), fileItem.getName(), file, false, true);
                            return;
                        }
                        TwDownloadDialogBuilder builder = new TwDownloadDialogBuilder(getActivity());
                        builder.setFinishListener(new DownloadCallback() {
                            @Override
                            public void downloadFinish(FileItem item) {
                                File file = new File(FileUtil.getMailFolder(), name);
                                FileUtil.openFile(getActivity(), item.getName(), file, false, true);
                            }
                        }).setTitle(R.string.oa_downloading).setData(fileItem).create().show();
                    }
                }
            }
        }).create().show();
	}

    /**
     * Stops the three kinds of conversion work that could still call back after destruction: a
     * running upload, a scheduled poll and any in-flight request tagged "check".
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
        getHttpClient().cancelTag("check");
    }

    /**
     * Routes a sign request by the kind of source it has. A ".true" file with a URL goes straight
     * to TrueActivity, a remote non-PDF file is converted on the server from its URL, and a local
     * file is uploaded first; successful routes end in TrueActivity under request code 3024. Names
     * that FileUtil.isSignFile rejects stop here with a toast.
     */
    private void toSignFile(final MailContent.Attachment item) {
        if (!FileUtil.isSignFile(item.getName().toLowerCase())) {
            showToast(getString(R.string.oa_not_support_sign));
            return;
        }
        // 只能选择.true 文件和支持pdf转换格式的文件
        if (item.getName().toLowerCase().endsWith(".true") && !TextUtils.isEmpty(item.getUrl())) { // true
            // 文件
            String url = item.getUrl();
            Intent intent = new Intent(getActivity(), TrueActivity.class);
            FileObject obj = new FileObject();
            obj.setFileTitle(item.getName());
            obj.setMode(10);
            intent.putExtra("itemid", Md5.encode(String.valueOf(System.currentTimeMillis())));
            intent.putExtra("fileobj", obj);
            intent.putExtra("type", 1);
            // This route prefixes the attachment base URL unconditionally, unlike the open route
            // in attachClick.
            intent.putExtra("url", MailConstants.MAIL_ATTACH_URL() + url);
            startActivityForResult(intent, 3024);
        } else {

            // A visible loading indicator means a conversion or upload is still running; only one
            // is tracked at a time because tryTime and checkRunnable are single fields.
            if (loadView.getVisibility() == View.VISIBLE) {
                showToast(getString(R.string.oa_uploading_waiting));
                return ;
            }
            if (!TextUtils.isEmpty(item.getUrl())) { // 先转pdf格式
                // A URL already ending in .pdf, ignoring case, needs no conversion.
                if (item.getUrl().toLowerCase().endsWith(".pdf")) { // pdf直接跳转
                    jumpTrueActivity(item.getName(), item.getUrl());
                    return;
                }
                showLoadImg();
                getHttpClient();
                // The attachment URL is filled into the CONVERT_OFFICE_TO_PDF format string. A
                // body that is not JSON, or any other exception in handleUpload, ends the wait
                // with a connection-failure toast.
                OkHttpUtils.get().url(String.format(MailConstants.CONVERT_OFFICE_TO_PDF(), item.getUrl())).build().execute(new MyAsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String s) {
                        try {
                            handleUpload(new JSONObject(s), item.getName());
                        } catch (Exception e) {
                            dismissLoadImg();
                            showToast(getString(R.string.oa_connect_server_fail));
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        dismissLoadImg();
                        showToast(getString(R.string.oa_connect_server_fail));
                    }
                });
            } else if (!TextUtils.isEmpty(item.getLocalPath())) {
                final File file = new File(item.getLocalPath());
                if (file == null || !file.exists()) {
                    showToast(getString(R.string.oa_file_not_exist));
                    return;
                }

                // The check is repeated on the on-disk file name, which, unlike the check at the
                // top, is not lower-cased.
                if (!FileUtil.isSignFile(file.getName())) {
                    showToast(getString(R.string.oa_not_support_sign));
                    return;
                }
                showToast(getString(R.string.oa_uploading));
                showLoadImg();
                // The upload runs on the app's executor, and uploadMailFile returns its result
                // directly. That JSON, possibly null, is posted through mHandler so handleUpload
                // updates views on the main thread.
                uploadTool = new FileUploadTool();
                MyOAApp.getInstance().getExcutorService().execute(new Runnable() {
                    @Override
                    public void run() {
                        final JSONObject jsonObject = uploadTool.uploadMailFile(file);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                handleUpload(jsonObject, item.getName());
                            }
                        });
                    }
                });
            }

        }
    }

    /**
     * Shared by both conversion routes. A JSON object whose "success" is the string "true" carries
     * the server's temporary file name, and polling starts with the retry count reset. A null
     * object, a missing key or any other value ends with a transform-failure toast. It returns
     * early once the fragment is detached, since the toasts need an activity.
     */
    private void handleUpload(JSONObject object, String name) {
        if (getActivity() == null) {
            return ;
        }
        if (object != null && object.has("success")) {
            try {
                if (object.getString("success").equals("true")) {
                    tryTime = 0;
                    checkConvertFile(object.getString("tmpFileName"), name);
                } else {
                    dismissLoadImg();
                    showToast(getString(R.string.oa_file_transform_fail));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            dismissLoadImg();
            showToast(getString(R.string.oa_file_transform_fail));
        }
    }

    private void delayRequest(final String tmpFileName, final String name) {
        // Schedules the next check five seconds out until tryTime exceeds 15. Traced from
        // handleUpload: the first check runs with tryTime 0, and each failed check increments it
        // before calling here. So the 16th failed check makes tryTime 16 and ends with a timeout
        // toast, after 16 requests and 15 waits, about 75 seconds.
        if (tryTime > 15) {
            dismissLoadImg();
            showToast(getString(R.string.oa_file_transform_timeout));
        } else {
            checkRunnable = new Runnable() {
                @Override
                public void run() {
                    checkConvertFile(tmpFileName, name);
                }
            };
            mHandler.postDelayed(checkRunnable, 5 * 1000);
        }
    }
    /**
     * Asks the server whether the conversion of tmpFileName is done. A "success" of "true" opens
     * the PDF from the "data" field, while any other value or an unparsable body counts as not
     * ready and schedules a retry. A network failure ends the wait at once with no retry. The
     * "check" tag lets onDestroy cancel the request.
     */
    private void checkConvertFile(final String tmpFileName, final String name) {
        if (getActivity() == null) {
            return;
        }
        getHttpClient();
        OkHttpUtils.get().tag("check").url(String.format(MailConstants.CHECK_OFFICE_TO_PDF(), tmpFileName)).build().execute(new MyAsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject object = new JSONObject(s);
                    if (object.getString("success").equals("true")) {
                        String pdfUrl = object.getString("data");
                        jumpTrueActivity(name, pdfUrl);
                        dismissLoadImg();
                    } else {
                        tryTime ++;
                        delayRequest(tmpFileName, name);
                        return ;
                    }
                } catch (JSONException e) {
                    tryTime ++;
                    delayRequest(tmpFileName, name);
                    return ;
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                dismissLoadImg();
                showToast(getString(R.string.oa_server_err));
            }
        });
    }
    /**
     * Opens TrueActivity on a URL relative to the attachment base, with a fresh id taken from the
     * MD5 of the current time in milliseconds. It uses request code 3024, which onActivityResult
     * handles.
     */
    private void jumpTrueActivity(String name, String url) {
        Intent intent = new Intent(getActivity(), TrueActivity.class);
        FileObject obj = new FileObject();
        obj.setFileTitle(name);
        obj.setMode(10);
        intent.putExtra("itemid", Md5.encode(String.valueOf(System.currentTimeMillis())));
        intent.putExtra("fileobj", obj);
        intent.putExtra("type", 1);
        intent.putExtra("url", MailConstants.MAIL_ATTACH_URL() + url);
        startActivityForResult(intent, 3024);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When TrueActivity returns anything other than RESULT_CANCELED with a non-empty "path"
        // extra, that path is passed to MailEditActivity in its own "path" extra.
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }

        if (requestCode == 3024) {
            String path = data.getStringExtra("path");
            if (!TextUtils.isEmpty(path)) {
                Intent intent = new Intent(getActivity(), MailEditActivity.class);
                intent.putExtra("path", path);
                startActivity(intent);
            }
        }
    }

}
