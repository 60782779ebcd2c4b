/*
 * Adapter for a group's shared-file list: it builds each row, shows upload or download state, and
 * handles taps and long presses. The constructor registers it as the listener of the shared
 * download and upload managers, and onDestory unregisters it, so their callbacks arrive here.
 * Several of those callbacks post to the supplied Handler before refreshing rows. A tap opens a
 * local copy, or checks the file URL and then either marks it expired in hashMap or starts a
 * download. After an upload ends, uploadEnd registers the file with the server, saves and pushes a
 * group notice, and updates the conversation's last message.
 */
package cn.com.quarelor.ldbook.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.ForwardActivity;
import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.loader.DestoryListeren;
import cn.com.quarelor.ldbook.loader.FileDownloadListener;
import cn.com.quarelor.ldbook.loader.FileDownloadManager;
import cn.com.quarelor.ldbook.loader.FileUploadListener;
import cn.com.quarelor.ldbook.loader.FileUploadManager;
import cn.com.quarelor.ldbook.loader.IMCache;
import cn.com.quarelor.ldbook.model.ConversationPojo;
import cn.com.quarelor.ldbook.model.FileMsgItem;
import cn.com.quarelor.ldbook.model.MessagePojo;
import cn.com.quarelor.ldbook.model.PersonPojo;
import cn.com.quarelor.ldbook.push.PushSDK;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.util.DateUtil;
import cn.com.quarelor.ldbook.util.FileUtil;
import cn.com.quarelor.ldbook.util.TimeBasedUUIDGenerator;
import cn.com.quarelor.ldbook.util.Utils;
import cn.com.quarelor.ldbook.util.UtilsHelper;
import cn.com.quarelor.ldbook.web.Method;
import cn.com.quarelor.ldbook.web.RequestTCPMessage;
import cn.com.quarelor.ldbook.widget.LineProgress;
import cn.com.quarelor.ldbook.widget.TwDialogBuilder;

import com.activeandroid.query.Select;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

public class GroupFileAdapter extends EnhancedAdapter<FileMsgItem> implements View.OnClickListener,
		View.OnLongClickListener, FileDownloadListener, FileUploadListener, DestoryListeren {

	/**
	 * Directory named "files" under FileUtil.getBasePath(), created by the constructor if missing;
	 * onClick opens a file from here directly when a copy with the item's name exists inside it.
	 */
	private File mBaseFile;
	/**
	 * Callbacks from the managers and from the worker thread in onClick post list refreshes
	 * through this handler, so it must not be null.
	 */
	private Handler mHandler;
	private String createID;
	/**
	 * Group name sent in the packet that uploadEnd builds with GroupMessage3.
	 */
	private String groupName;
	/**
	 * Set through setAdmin; when true, the long-press menu offers delete even for files other
	 * users shared.
	 */
	private boolean isAdmim;

	/**
	 * Two slots: the file-length string, then the sender name. The word in between is read once,
	 * when the class loads, so MyApp's context must exist by then.
	 */
	private static final String FILE_FORMAT = "%s " + MyApp.getContext().getResources().getString(R.string.from)+"%s";
	/**
	 * Sent with each group notice built in uploadEnd; nothing in this class adds to it.
	 */
	private Method.StrList userIds = new Method.StrList();

	/**
	 * Caches a row's child views; newView stores it as the row's tag and bindView reads it back,
	 * so views are looked up only once per row.
	 */
	private static class ViewHolder {
		ImageView imgView;
		TextView nameView;
		TextView subView;
		TextView timeView;
		TextView btnView;
		LineProgress progressView;
		View frame;
	}

	public void setAdmin(boolean isAdmim) {
		this.isAdmim = isAdmim;
	}

	/**
	 * Keys are file URIs for which onClick got a non-200 response; a present key marks the row
	 * expired, blocks taps, and blocks forwarding. The stored value is not read.
	 */
	private Map<String, Boolean> hashMap=new HashMap<>();
	/**
	 * Registering here means onDestory must run when the screen goes away, or the managers keep a
	 * reference to this adapter.
	 */
	public GroupFileAdapter(Context context, Handler handler, String groupname) {
		super(context);
mHandler=handler;
		mBaseFile = new File(FileUtil.getBasePath(), "files");
		if (!mBaseFile.exists()) {
			mBaseFile.mkdirs();
		}
		FileDownloadManager.getInstance().setListener(this);
		FileUploadManager.getInstance().setListener(this);
		this.groupName = groupname;
	}

	@Override
	protected View newView(Context context, int position, ViewGroup parent) {
		// Inflated without a parent, so the parent's layout params are not applied to the row
		// root.
		View view = LayoutInflater.from(context).inflate(R.layout.telep_record_item, null);
		ViewHolder holder = new ViewHolder();
		view.findViewById(R.id.num).setVisibility(View.GONE);

		// The icon and time ids come from the matisse library's R class, not the app's.
		holder.imgView = (ImageView) view.findViewById(com.zhihu.matisse.R.id.icon);
		holder.nameView = (TextView) view.findViewById(R.id.tri_text_name);
		holder.subView = (TextView) view.findViewById(R.id.num);
		holder.btnView = (TextView) view.findViewById(R.id.tri_text_time);
		holder.timeView = (TextView) view.findViewById(com.zhihu.matisse.R.id.time);
		holder.progressView = (LineProgress) view.findViewById(R.id.progress);
		holder.frame = view.findViewById(R.id.frame);

		holder.subView.setVisibility(View.VISIBLE);
		holder.timeView.setVisibility(View.VISIBLE);
		holder.progressView.setVisibility(View.VISIBLE);
		holder.btnView.setTextColor(ContextCompat.getColor(getContext(), R.color.blue_color));
		holder.nameView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
		// One listener serves every row; the clicked item is recovered from the tag that bindView
		// sets on the button and frame.
		holder.btnView.setOnClickListener(this);
		holder.frame.setOnLongClickListener(this);
		view.setTag(holder);
		return view;
	}

	@Override
	protected void bindView(View view, Context context, int position) {

		FileMsgItem item = getItem(position);

		ViewHolder holder = (ViewHolder) view.getTag();

		holder.imgView.setImageResource(FileUtil.getFileDrawable(item.getFileName()));
		holder.nameView.setText(item.getFileName());
		holder.progressView.setTotalSize(item.getFileSize());
		// Expired rows get a gray "expired" label and skip both managers entirely.
		if (hashMap != null && hashMap.containsKey(item.getFileUri())) {
			holder.btnView.setTextColor(ContextCompat.getColor(getContext(), R.color.gray));
			holder.btnView.setText(MyApp.getContext().getResources().getString(R.string.expired));
		} else {
			holder.btnView.setTextColor(ContextCompat.getColor(getContext(), R.color.btn_file_blue));

			holder.btnView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_file_button));
			// Rows sent by the current user: with the upload flag cleared the label reads
			// "downloaded"; while it is set, every bind passes the item and progress bar to the
			// upload manager.
			if (MyApp.getInstance().getAccount().getUserid().equals(item.getSpeckId())) {

				if (!item.isUploadFlag()) {
					holder.btnView.setText(MyApp.getContext().getResources().getString(R.string.downloaded));
				} else {
					FileUploadManager.getInstance().uploadFile(item, holder.progressView);

				}
			} else {
				// Other users' files let the download manager fill the progress bar and button;
				// "1" is the same key suffix used in setProgress and downloadSuccess.
				FileDownloadManager.getInstance().display(holder.progressView, holder.btnView, item, "1");
			}
		}

		holder.btnView.setTag(item);
		holder.frame.setTag(item);

		String nanme = "";
		// The sender name comes from the person cache; if the id is not cached, the name slot is
		// left empty.
		if (IMCache.getInstance().getPersonsCache().containsKey(item.getSpeckId())) {
			PersonPojo personsPojo = IMCache.getInstance().getPersonsCache().get(item.getSpeckId());
			nanme = personsPojo.getName();
		}
		holder.subView.setText(String.format(FILE_FORMAT, FileUtil.getFileLengthString(item.getFileSize()), nanme));
		holder.timeView.setText(item.getTime());
	}

	@Override
	public void uploadProgress(FileMsgItem item, long pro, long total) {
		// Forwarded on the calling thread, unlike uploadSuccess, which posts to the handler.
		FileUploadManager.getInstance().updateProgress(item, pro, total);
	}

	@Override
	public void uploadSuccess(final FileMsgItem item) {

		// Posted so the manager update and the list refresh run on the handler's thread.
		mHandler.post(new Runnable() {

			@Override
			public void run() {

				FileUploadManager.getInstance().uploadSuccess(item);
				notifyDataSetChanged();
			}
		});
	}

	@Override
	public void uploadFail(FileMsgItem item) {

		FileUploadManager.getInstance().uploadFail(item);
	}

	@Override
	public void uploadEnd(final FileMsgItem item, final String mSendBody) {

		// The item is marked finished before the server call, so own files bound after this show
		// "downloaded" even if registration later fails.
		item.setSuccess(true);
		item.setUploadFlag(false);
		item.setDownload(2);
		// Without a context, the item keeps its new flags but is never registered with the server
		// or announced.
		if(getContext()==null)
			return;

		// The send body is split on the literal "||" and field 0 becomes the attachment; e.g.
		// "abc||def" gives "abc", and a body without "||" is sent whole.
		String[] split = mSendBody.split("\\|\\|");

		String uploadurl = MyApp.getInstance().getFileBaseUrl(1) + "uploadGroup";
		RequestParams params = new RequestParams();
		params.put("groupid", item.getSendTo());
		params.put("filename", item.getFileName());
		params.put("userid", MyApp.getInstance().getAccount().getUserid());
		params.put("attachment", split[0]);
		params.put("filesize", item.getFileSize() + "");
		// One timestamp serves both create_time and the saved message time, so the two agree.
		final long time = Utils.getTrueTime(MyApp.getInstance().getCurrentTime());
		params.put("create_time", DateUtil.formatTimes(time));
		final Method.MessageType mType = Method.MessageType.MessageType_NoticeFile;
		final Method.FontInfo fontInfo = new Method.FontInfo();
		fontInfo.fontColor =0;
		fontInfo.szFontType ="";
		// On success, the response's message.fileid is stored on the item, a type-9 notice is
		// saved, the group packet is sent on the executor, im_receive_msg is broadcast, and the
		// conversation's last message is updated.
		MyApp.getInstance().getHttpClient().post(getContext(), uploadurl, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

				try {

					JSONObject msg = response.getJSONObject("message");
					String fileid = msg.getString("fileid");
					item.setFileId(fileid);
					final String uuID = TimeBasedUUIDGenerator.generateId();
					final MessagePojo msgPojo = MessagePojo.saveNotifyMessage(mSendBody, item.getSendTo(),
							uuID, 9,
							item.getLocalFile(), Utils.getServerTime(time));
					final byte[] msg1 = RequestTCPMessage.GroupMessage3(item.getSendTo(), groupName,
							MyApp.getInstance().getAccount().getUserid(),
							MyApp.getInstance().getAccount().getName(), mType, mSendBody, fontInfo, uuID, userIds);
					// PushSDK.sendData runs on the executor, not on the callback thread.
					MyApp.getInstance().getExcutorService().submit(new Runnable() {
						@Override
						public void run() {

							PushSDK.getInstance().sendData(getContext(), msg1);
						}
					});

					Intent intent = new Intent("im_receive_msg");
					intent.putExtra("messageid", msgPojo.getId());
					getContext().sendBroadcast(intent);

					ConversationPojo conversation = (ConversationPojo) new Select().from(ConversationPojo.class)
							.where("pid = ? and tid = ? and cid=?", MyApp.getInstance().getAccount().getUserid(),
									item.getSendTo(), MyApp.getInstance().getAccount().getCid())
							.executeSingle();

					// The conversation row is changed only if one exists for this user, group and
					// cid; none is created here.
					if (conversation != null) {
						conversation.setLastMsg(MyApp.getInstance().getAccount().getName() + ":[" + MyApp.getContext().getResources().getString(R.string.sharefile)+ "]");
						conversation.update(true, conversation.getTid());
						getContext().sendBroadcast(new Intent("zwtx_action_refersh_conversation"));
					}

				} catch (Exception e) {
					// Any exception, including a missing message or fileid field, removes the row.
					remove(item);
					notifyDataSetChanged();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

				super.onFailure(statusCode, headers, responseString, throwable);
				// An HTTP failure also removes the row, so a failed registration leaves no row
				// behind.
				remove(item);
				notifyDataSetChanged();
			}
		});
	}

	public List<FileMsgItem> getDataList() {
		// Returns a new empty list when there is no data, so callers never get null; changes to
		// that list do not reach the adapter.
		if (dataList == null) {
			return new ArrayList<FileMsgItem>();
		}
		return this.dataList;
	}

	@Override
	public void addAll(List<FileMsgItem> list) {

		// Replaces the contents rather than appending.
		dataList.clear();
		dataList.addAll(list);
		notifyDataSetChanged();
	}

	public void addItemFirst(final FileMsgItem item) {
		// New items go to the top of the list.
		dataList.add(0, item);
		notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		final FileMsgItem item = (FileMsgItem) v.getTag();
		// Expired rows ignore taps.
		if (hashMap != null && hashMap.containsKey(item.getFileUri())) {
			return;
		}
		String fileName = item.getFileName();
		File localFile = new File(mBaseFile, fileName);

		// isInside rejects names that resolve outside mBaseFile, e.g. "../x", so only copies
		// inside that directory are opened.
		if (isInside(mBaseFile, localFile) && localFile.exists()) {
			UtilsHelper.openFile(getContext(), item.getFileName(), localFile);
		} else {
			// An item with no server URI but a local path is opened from that path.
			if (item.getFileUri() == null&&item.getLocalFile() != null) {
				UtilsHelper.openFile(getContext(), item.getFileName(), new File(item.getLocalFile()));
				return;
			}
			MyApp.getInstance().getExcutorService().execute(new Runnable() {

				@Override
				public void run() {
					HttpURLConnection conn = null;
					try {
						// The connection only reads the response code; the download itself is done
						// by the manager.
						URL url = new URL(item.getFileUri());
						conn = (HttpURLConnection) url.openConnection();
						int responseCode = conn.getResponseCode();
						// Any non-200 code marks the URI expired. This casts mContext to Activity,
						// so the adapter needs an Activity context for this path.
						if (responseCode != 200) {
							((Activity) mContext).runOnUiThread(new Runnable() {

								@Override
								public void run() {
									hashMap.put(item.getFileUri(), true);
									Toast.makeText(mContext,
											MyApp.getContext().getResources().getString(R.string.file_expired),
											Toast.LENGTH_SHORT).show();
									mHandler.post(new Runnable() {

										@Override
										public void run() {
											notifyDataSetChanged();
										}
									});
								}
							});
						} else {
							mHandler.post(new Runnable() {

								@Override
								public void run() {

									item.setNeedTip(false);
									FileDownloadManager.getInstance().toDownload(item, "1");
									notifyDataSetChanged();
								}
							});
						}
					} catch (Exception e) {
						// Errors are only logged; the row stays as it was and can be tapped again.
						e.printStackTrace();
						Logger.e(e.getMessage());
					} finally {
						if (conn != null) {
							conn.disconnect();
						}
					}
				}
			});
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// The menu always has forward; delete is added when the current user shared the file or
		// isAdmim is set. The "zfb" and other branches build the same arrays.
		final FileMsgItem groupSharingPojo = (FileMsgItem) v.getTag();
		String[] arrStrings=null;
		if("zfb".equals(MyApp.getInstance().getCustomizedID())) {
				arrStrings = new String[] {MyApp.getContext().getResources().getString(R.string.forward_send)};
			if (groupSharingPojo.getSpeckId().equals(MyApp.getInstance().getAccount().getUserid()) || isAdmim) {
				arrStrings = new String[] {MyApp.getContext().getResources().getString(R.string.forward_send), MyApp.getContext().getResources().getString(R.string.delete)};
			}
		}
		else{
				arrStrings = new String[] {MyApp.getContext().getResources().getString(R.string.forward_send)};
			if (groupSharingPojo.getSpeckId().equals(MyApp.getInstance().getAccount().getUserid()) || isAdmim) {
				arrStrings = new String[] {MyApp.getContext().getResources().getString(R.string.forward_send),
						MyApp.getContext().getResources().getString(R.string.delete)};
			}
		}
		new TwDialogBuilder(mContext).setItems(arrStrings, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// In the "zfb" build, index 0 forwards and any other index deletes; otherwise,
				// index 2 shares and any other non-zero index deletes.
				if("zfb".equals(MyApp.getInstance().getCustomizedID())){
					if (which == 0) {
						if (hashMap != null && hashMap.containsKey(groupSharingPojo.getFileUri())) {
							Toast.makeText(mContext, MyApp.getContext().getResources().getString(R.string.fileexpired_no_forward), Toast.LENGTH_SHORT)
									.show();
						} else {
							Intent intent = new Intent(mContext, ForwardActivity.class);
							// Type 9 matches the type used for the notice saved in uploadEnd.
							groupSharingPojo.setType(9);
							String fileName = groupSharingPojo.getFileName();
							// The local path is attached only when it resolves inside the download
							// base directory; whether the file exists is not checked.
							String localFile = FileDownloadManager.getInstance().getBaseFile() + "/" + fileName;
							if (isInside(new File(String.valueOf(FileDownloadManager.getInstance().getBaseFile())), new File(localFile))) {
								groupSharingPojo.setLocalFile(localFile);
							}
							intent.putExtra("model", "forward");
							intent.putExtra("msg", groupSharingPojo);
							mContext.startActivity(intent);
						}
					} else {
						// Delete asks the server by file id; the row is removed only in onSuccess,
						// so a failed request leaves it in place.
						MyApp.getInstance().getHttpClient().get(
								MyApp.getInstance().getFileBaseUrl(1)
										+ String.format("deletefile?fid=%s", groupSharingPojo.getFileId()),
								new JsonHttpResponseHandler() {

									@Override
									public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

										dataList.remove(groupSharingPojo);
										notifyDataSetChanged();
									}
								});
					}
				}else{
					if (which == 0) {
						if (hashMap != null && hashMap.containsKey(groupSharingPojo.getFileUri())) {
							Toast.makeText(mContext, MyApp.getContext().getResources().getString(R.string.fileexpired_no_forward), Toast.LENGTH_SHORT)
									.show();
						} else {
							Intent intent = new Intent(mContext, ForwardActivity.class);
							groupSharingPojo.setType(9);
							String fileName = groupSharingPojo.getFileName();
							String localFile = FileDownloadManager.getInstance().getBaseFile() + "/" + fileName;
							if (isInside(new File(String.valueOf(FileDownloadManager.getInstance().getBaseFile())), new File(localFile))) {
								groupSharingPojo.setLocalFile(localFile);
							}
							intent.putExtra("model", "forward");
							intent.putExtra("msg", groupSharingPojo);
							mContext.startActivity(intent);
						}
					} else if(which==2){
						// Share path: the item's own local file is preferred; otherwise the copy
						// in the download base is used, and it must stay inside that directory.
						String string = groupSharingPojo.getFileName();

						string = FileDownloadManager.getInstance().getBaseFile() + "/" + string;
						if (!TextUtils.isEmpty(groupSharingPojo.getLocalFile())) {
							string = groupSharingPojo.getLocalFile();
						} else if (!isInside(new File(String.valueOf(FileDownloadManager.getInstance().getBaseFile())), new File(string))) {
							Toast.makeText(mContext, MyApp.getContext().getResources().getString(R.string.download_first), Toast.LENGTH_SHORT).show();
							return;
						}
						// A missing file shows the "download first" toast instead of opening the
						// chooser.
						if (!new File(string).exists()) {
							Toast.makeText(mContext, MyApp.getContext().getResources().getString(R.string.download_first), Toast.LENGTH_SHORT).show();
							return;
						}

						// The chooser wraps the first targeted intent, and a second call to
						// gettargetintent supplies the rest as initial intents.
						Intent re=Intent.createChooser(gettargetintent().remove(0), MyApp.getContext().getResources().getString(R.string.sel_useapp)+"：");
						if (re == null) {
							return;
						}
						System.out.println("fileName===groupFileAdapter===="+string);
						File uFile=new File(string);
						Uri u = Uri.fromFile(uFile);
						re.setAction("android.intent.action.SEND");
						re.setType("*/*");
						re.putExtra(Intent.EXTRA_STREAM, u);
						re.putExtra(
								Intent.EXTRA_INITIAL_INTENTS,
								gettargetintent().toArray(
										new Parcelable[] {}));
						try {
							mContext.startActivity(re);
						} catch (ActivityNotFoundException e) {
							Toast.makeText(mContext, MyApp.getContext().getResources().getString(R.string.notfind_app), Toast.LENGTH_SHORT).show();
						}
					}else{
						MyApp.getInstance().getHttpClient().get(
								MyApp.getInstance().getFileBaseUrl(1)
										+ String.format("deletefile?fid=%s", groupSharingPojo.getFileId()),
								new JsonHttpResponseHandler() {

									@Override
									public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

										dataList.remove(groupSharingPojo);
										notifyDataSetChanged();
									}
								});
					}
				}

			}
		}).create().show();
		// Returns false, so the long press is not reported as consumed.
		return false;
	}

	public String getLastRow() {
		// Gives "" for an empty list, otherwise the time of the bottom item.
		if (isEmpty()) {
			return "";
		}
		return getItem(getCount() - 1).getTime();
	}

	@Override
	public void downloadSuccess(final FileMsgItem item) {
		// The item is marked downloaded before the context check, so that happens even when the
		// screen is gone.
		FileDownloadManager.getInstance().setHadDownload(item, "1");
if(getContext()==null)
	return;
		Intent intent = new Intent("zwtx_action_refersh_current_msg");
		getContext().sendBroadcast(intent);

		mHandler.post(new Runnable() {

			@Override
			public void run() {
				notifyDataSetChanged();
				String filename = item.getFileName();
				File localFile = new File(FileDownloadManager.getInstance().getBaseFile(), filename);
				// A finished download is opened automatically when its path resolves inside the
				// download base.
				if (isInside(new File(String.valueOf(FileDownloadManager.getInstance().getBaseFile())), localFile)) {
					UtilsHelper.openFile(getContext(), item.getFileName(), localFile);
				}

				// Braces are percent-encoded before going into the query; e.g. "{A1}" becomes
				// "%7BA1%7D". The response to the download report is ignored.
				final String id = item.getFileId().replaceAll("\\{", "%7B").replaceAll("\\}", "%7D");
				final String userid = MyApp.getInstance().getAccount().getUserid().replaceAll("\\{", "%7B")
						.replaceAll("\\}", "%7D");
				MyApp.getInstance().getHttpClient().get(
						MyApp.getInstance().getFileBaseUrl(1)
								+ String.format("files_download?fid=%s&userid=%s", id, userid),
						new JsonHttpResponseHandler() {
						});
			}
		});
	}

	@Override
	public void downloadFail(FileMsgItem item) {
	}

	@Override
	public void setProgress(final FileMsgItem item, final long size) {

		mHandler.post(new Runnable() {

			@Override
			public void run() {

				// The progress key is createTime plus "1", the same suffix used by display and
				// setHadDownload.
				FileDownloadManager.getInstance().setProgress(item.getCreateTime() + "1", size);
			}
		});
	}

	@Override
	public void onDestory() {
		// Unregisters from both managers; call it when the screen is destroyed.
		FileDownloadManager.getInstance().removeListener(this);
		FileUploadManager.getInstance().removeListener();
	}

	/**
	 * Canonical paths resolve ".." and symbolic links before the prefix test, and any IOException
	 * counts as outside.
	 */
	private static boolean isInside(File base, File file) {
		try {
			String basePath = base.getCanonicalPath();
			// Adding the separator means neither the base itself nor a sibling matches; e.g. base
			// /a/files and file /a/files2/x gives "/a/files2/x".startsWith("/a/files/"), which is
			// false.
			return file.getCanonicalPath().startsWith(basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	public List<Intent> gettargetintent() {
		List<Intent> targetshareIntents;
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("*/*");
		List<ResolveInfo> resInfo = mContext.getPackageManager()
				.queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
		targetshareIntents = new ArrayList<Intent>();
		if (!targetshareIntents.isEmpty()) {
			if (targetshareIntents != null && targetshareIntents.size() > 0) {
				targetshareIntents.clear();
			}
		}
		if (!resInfo.isEmpty()) {
			for (ResolveInfo resolveInfo : resInfo) {
				Intent thisIntent = new Intent(Intent.ACTION_SEND);
				thisIntent.setType("*/*");

				ActivityInfo activityInfo = resolveInfo.activityInfo;
				System.out.println("packagename===" + activityInfo.packageName);
				// Activities from packages whose name contains this string are left out of the
				// list.
				if (!activityInfo.packageName.contains("cn.com.quarelor.spbook")) {
					thisIntent.setPackage(activityInfo.packageName);
					thisIntent.setClassName(activityInfo.packageName, activityInfo.name);
					targetshareIntents.add(thisIntent);
				}
			}
		}
		return targetshareIntents;
	}
}
