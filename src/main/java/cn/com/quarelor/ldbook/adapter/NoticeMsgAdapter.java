/*
 * Shows a list of NoticeMsg records, with one row layout for each message kind: text, image or
 * face, voice, video, file, merged forward and a default row. getItemViewType turns each message's
 * type code into a view constant, newView inflates the matching layout and wires its listeners
 * into a ViewHolder, and bindView fills that holder for the row's message. File rows share a
 * per-message FileMsgItem cache with the click handler and with the upload and download callbacks,
 * which this adapter receives because the constructor registers it with both manager singletons.
 * Long presses offer copy, forward or delete, and the resend icon rebuilds and sends a message
 * that was not sent. uploadEnd stores the uploaded path and then sends the file message.
 */
package cn.com.quarelor.ldbook.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.quarelor.ldbook.ForwardActivity;
import cn.com.quarelor.ldbook.ImageViewPagerActivity;
import cn.com.quarelor.ldbook.MergedDetailsActivity;
import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.VideoPlaybackActivity;
import cn.com.quarelor.ldbook.loader.DestoryListeren;
import cn.com.quarelor.ldbook.loader.FileDownloadListener;
import cn.com.quarelor.ldbook.loader.FileDownloadManager;
import cn.com.quarelor.ldbook.loader.FileUploadListener;
import cn.com.quarelor.ldbook.loader.FileUploadManager;
import cn.com.quarelor.ldbook.loader.ImageLoaderPro;
import cn.com.quarelor.ldbook.loader.MultiImageLoader;
import cn.com.quarelor.ldbook.loader.RecordLoader;
import cn.com.quarelor.ldbook.loader.VideoLoaderPro;
import cn.com.quarelor.ldbook.model.ConversationPojo;
import cn.com.quarelor.ldbook.model.FileMsgItem;
import cn.com.quarelor.ldbook.model.NoticeList;
import cn.com.quarelor.ldbook.model.NoticeMsg;
import cn.com.quarelor.ldbook.model.PersonModel;
import cn.com.quarelor.ldbook.model.VideoMsgItem;
import cn.com.quarelor.ldbook.push.PushSDK;
import cn.com.quarelor.ldbook.service.MediaPlayService;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.tools.MessageTracker;
import cn.com.quarelor.ldbook.util.DateUtil;
import cn.com.quarelor.ldbook.util.DisplayUtil;
import cn.com.quarelor.ldbook.util.FileUtil;
import cn.com.quarelor.ldbook.util.TimeBasedUUIDGenerator;
import cn.com.quarelor.ldbook.util.ToastUtil;
import cn.com.quarelor.ldbook.util.UtilsHelper;
import cn.com.quarelor.ldbook.web.Method;
import cn.com.quarelor.ldbook.web.RequestTCPMessage;
import cn.com.quarelor.ldbook.widget.LineProgress;
import cn.com.quarelor.ldbook.widget.TextViewEx;
import cn.com.quarelor.ldbook.widget.TwDialogBuilder;
import cn.com.quarelor.oa.R;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class NoticeMsgAdapter extends EnhancedAdapter<NoticeMsg> implements
		View.OnClickListener, View.OnLongClickListener, FileDownloadListener,FileUploadListener,DestoryListeren {

	/**
	 * View type ids returned by getItemViewType. The values are not consecutive (0, 1, 2, 3, 5, 6,
	 * 11, 15, 16), and no new id may go above VIEW_SIGN_LOCATION unless getViewTypeCount is raised
	 * with it.
	 */
	protected final static int VIEW_IMAGE = 1;// 图片
	protected final static int VIEW_SIGN_LOCATION = 16;// 签到定位
	protected final static int VIEW_RECORD = 2;// 录音
	protected final static int VIEW_FILE = 3;// 文件
	protected final static int VIEW_VIDEO = 5;// 视频
	protected final static int VIEW_ROW = 6;// 其他
	protected final static int View_TEXT = 0;// 文本
	protected final static int VIEW_MERGE = 11;// 合并转发
	protected final static int VIEW_FACE = 15;// 表情
	/**
	 * Created on the thread that builds the adapter. Upload and download callbacks post through it
	 * before touching views, and the file click uses it for delayed refreshes.
	 */
	protected Handler mHandler;
	protected MultiImageLoader imageLoader;
	private Context context;

	/**
	 * FileMsgItem cache keyed by NoticeMsg.mId. bindView fills it the first time a file row is
	 * bound, and onClick reads it back. An entry is built once, so later changes to a message's
	 * content are not picked up again.
	 */
	private Map<Long,FileMsgItem> hashMap = new HashMap<Long,FileMsgItem>();
	/**
	 * Rebuilt from dataList on each image tap and handed to the pager activity as "bigurl".
	 */
	private List<String> imageList = new ArrayList<String>();
	private RecordLoader recorderLoader;

	public RecordLoader getRecorderLoader() {
		return recorderLoader;
	}

	/**
	 * Registers this adapter with the upload and download manager singletons so their progress and
	 * result callbacks reach it. onDestory later removes it from the download manager.
	 */
	public NoticeMsgAdapter(Context context) {
		super(context);
		this.context = context;
		mHandler = new Handler();
		recorderLoader = new RecordLoader(mHandler);
		imageLoader = new MultiImageLoader(context, "image", mHandler, this);
		FileUploadManager.getInstance().setListener(this);
		FileDownloadManager.getInstance().setListener(this);
	}

	/**
	 * Puts a loaded page in front of the current entries and keeps the page's own order, so older
	 * messages sit at index 0. It does not notify the list, so the caller has to refresh it.
	 */
	public void addLoadContents(List<NoticeMsg> list) {
		dataList.addAll(0, list);
	}

	@Override
	protected void bindView(View view, Context context, int position) {
		// The same holder fields are reused across messages of one type. Each branch sets what its
		// layout shows, and the shared time label and resend icon are handled for every type.
		final NoticeMsg data = getItem(position);
		ViewHolder holder = (ViewHolder) view.getTag();
		final int type = getItemViewType(position);

		holder.timeView.setText(DateUtil.msgTime(data.getCreateTime()));

		if (type == View_TEXT) {
			holder.textView.setVisibility(View.VISIBLE);
			holder.textView.setGifText(data.getContent());
			holder.textView.setTag(data);
		} else if (type == VIEW_IMAGE || type == VIEW_FACE) {
			// The frame's tag remembers which message its image was loaded for. A rebind of the
			// same message skips the reload, and a recycled view showing another message clears the old
			// picture before loading.
			holder.imgView.setTag(data);
			if (!data.equals(holder.frame.getTag())) {
				holder.frame.setTag(data);
				NoticeMsg msg = getItem(position);
				holder.imgView.setImageDrawable(null);
				ImageLoaderPro.getInstance().displayNoticeImg(
						mContext, msg, holder.imgView, "", 0);
			}

		} else if (type == VIEW_RECORD) {
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.imgView
					.getLayoutParams();
			params.width = FrameLayout.LayoutParams.WRAP_CONTENT;
			params.height = FrameLayout.LayoutParams.WRAP_CONTENT;
			holder.imgView.setLayoutParams(params);
			holder.textView.setVisibility(View.GONE);
			holder.imgView.setVisibility(View.GONE);

			holder.mainView.setVisibility(View.VISIBLE);

			// Voice content is shown as a duration with a trailing "''". For example "5" becomes
			// "5''", while content that already holds "''", such as "5''", is shown unchanged.
			if (data.getContent().contains("''")) {
				holder.msgView.setText(data.getContent());
			} else {
				holder.msgView.setText(data.getContent() + "''");
			}
			holder.mainView.setTag(data);
			// The voice icon is passed to the record loader along with the file path, so the
			// loader can update that icon for this record.
			recorderLoader.loadRecord(data.getFilePath(), holder.voiceView,
					"true");
		} else if (type == VIEW_VIDEO) {
			holder.imgView.setTag(data);
			if (!data.equals(holder.frame.getTag())) {
				holder.frame.setTag(data);

				holder.imgView.setImageDrawable(null);
				VideoLoaderPro.getInstance().displayNoticeVedio(
						mContext, data, holder.imgView, "", 0);
				// The play icon's left margin is set to 23 dp in pixels. Because this sits inside
				// the frame-tag check, it runs only when the row first shows this message.
				RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams) holder.play.getLayoutParams();
				params.leftMargin=DisplayUtil.convertDIP2PX(23);
			}
		} else if (type == VIEW_FILE) {
			// File content has the form "{name}||{size}". For example "a.pdf||2048" gives name
			// "a.pdf", size 2048, and a URI of the base URL plus "postdata/" plus the message's
			// file path.
			if (!hashMap.containsKey(data.mId)){
				FileMsgItem fileMessage = new FileMsgItem();
				// {filename}||{filesize}
				if (!TextUtils.isEmpty(data.getContent())) {
					String[] array = data.getContent().split("\\|\\|");
					fileMessage.setFileName(array[0]);
					fileMessage.setFileSize(Long.parseLong(array[1]));
					fileMessage.setFileUri(MyApp.getInstance().getFileBaseUrl(0)
							+ String.format("postdata/%s", data.getFilePath()));
					fileMessage.setId(data.getId());
					fileMessage.setCreateTime(data.getCreateTime());
					fileMessage.setTargets(data.getTargets());
					fileMessage.setLocalFile(data.getLocalPath());
					fileMessage.setSpeckId("");
					hashMap.put(data.mId,fileMessage);
				}
			}

			holder.fileNameView.setTextColor(ContextCompat.getColor(getContext(),R.color.white));

			if (!TextUtils.isEmpty(data.getContent())) {
				// {filename}||{filesize}
				String[] array = data.getContent().split("\\|\\|");
				holder.fileNameView.setText(array[0]);
				holder.fileSizeView.setText(FileUtil.getFileLengthString(Long
						.parseLong(array[1])));
				holder.fileIconView.setImageResource(FileUtil
						.getFileDrawable(array[0]));
			}
			holder.fileSizeView.setTextColor(ContextCompat.getColor(getContext(),R.color.white));
			holder.frameView.setTag(data);

			// Stripping the base URL and "postdata/" from the cached URI gives back the message's
			// file path. The upload branch is taken when that path equals the local path and a
			// local file is set, which is how a row is marked before its upload. uploadEnd clears
			// the local file and replaces the URI, so after an upload the row falls to the
			// download branch.
			if (!TextUtils.isEmpty(hashMap.get(data.mId).getLocalFile()) && hashMap.get(data.mId).getFileUri().replace(MyApp.getInstance().getFileBaseUrl(0)+"postdata/","").equals(data.getLocalPath())){// 区分是点击发送后显示上传进度,还是接收到别人发送过来的消息
				FileUploadManager.getInstance().uploadFile(hashMap.get(data.mId),holder.progressView);
				holder.downloadView.setVisibility(View.GONE);
			}else {
				holder.downloadView.setVisibility(View.VISIBLE);
				holder.downloadView.setTextColor(ContextCompat.getColor(getContext(),R.color.white));
				FileDownloadManager.getInstance().display(holder.progressView,holder.downloadView,hashMap.get(data.mId),"0");
				// Unless the download label already reads the cancel string, it is replaced with
				// the sent label, so a row whose label reads cancel keeps it.
				if (!MyApp.getContext().getResources().getString(R.string.cancel).equals(holder.downloadView.getText())){
					holder.downloadView.setText(R.string.sended);
				}
			}

		} else if (type == VIEW_MERGE) {
			holder.mainView.setTag(data);
			// Merged content needs at least three "||" fields. The first is the title, and the
			// third is a ";" list whose size is the forwarded count. For example "T||x||a;b;c"
			// shows "T" and look + 3 + forward_msg.
			String[] array = data.getContent().split("\\|\\|");
			if (array != null && array.length > 2) {
				holder.mergemsgtitle
						.setTextColor(ContextCompat.getColor(getContext(),R.color.black));
				holder.mergemsgbottom
						.setTextColor(ContextCompat.getColor(getContext(),R.color.black));
				String[] split1 = array[2].split(";");
				String title = MyApp.getContext().getResources()
						.getString(R.string.look)
						+ split1.length
						+ MyApp.getContext().getResources()
						.getString(R.string.forward_msg);
				holder.mergemsgtitle.setText(array[0]);
				holder.mergemsgbottom.setText(title);
			}
		}
		// The resend icon's tag is set only for messages that were not sent, and the resend dialog
		// reads the message from that tag.
		if(data.isSuccess()) {
			holder.iv_resend.setVisibility(View.GONE);
		} else {
			holder.iv_resend.setVisibility(View.VISIBLE);
			holder.iv_resend.setTag(data);
		}

	}


	@Override
	public int getItemViewType(int position) {
		// Type codes map as 3 to file, 1 to image, 99 to face, 5 to video, 0 to text, 11 to merge,
		// 2 to record and 59 to sign-in. Any other code, such as 6, gets VIEW_ROW, and an item
		// that is not a NoticeMsg gets -1.
		Object data = getItem(position);
		if (data instanceof NoticeMsg) {
			if (((NoticeMsg) data).getMsgType() == 3) {
				return VIEW_FILE;
			}
			if (((NoticeMsg) data).getMsgType() == 1) {
				return VIEW_IMAGE;
			}
			if (((NoticeMsg) data).getMsgType() == 99) {
				return VIEW_FACE;
			}
			if (((NoticeMsg) data).getMsgType() == 5) {
				return VIEW_VIDEO;
			}
			if (((NoticeMsg) data).getMsgType() == 0)
				return View_TEXT;
			if (((NoticeMsg) data).getMsgType() == 11)
				return VIEW_MERGE;
			if (((NoticeMsg) data).getMsgType() == 2)
				return VIEW_RECORD;
			if (((NoticeMsg) data).getMsgType() == 59)
				return VIEW_SIGN_LOCATION;

			return VIEW_ROW;
		}
		return -1;
	}

	@Override
	public int getViewTypeCount() {
		// view types are used as indices, so the count must exceed the largest one
		return VIEW_SIGN_LOCATION + 1;
	}

	@Override
	protected View newView(Context context, int position, ViewGroup parent) {
		final NoticeMsg row = getItem(position);
		int rowType = getItemViewType(position);
		View view;
		ViewHolder holder;
		if (rowType == VIEW_FILE) {
			view = LayoutInflater.from(context).inflate(
					R.layout.file_notice_item, null);
			holder = new ViewHolder();
			holder.fileNameView = (TextView) view.findViewById(R.id.title);
			holder.fileIconView = (ImageView) view.findViewById(R.id.icon);
			holder.fileSizeView = (TextView) view.findViewById(R.id.subTitle);
			holder.frameView = view.findViewById(R.id.frame);
			holder.downloadView = (TextView) view.findViewById(R.id.download);
			holder.progressView = (LineProgress) view.findViewById(R.id.progress);
			holder.frameView.setOnClickListener(this);
			holder.timeView = (TextView) view.findViewById(R.id.time);
			holder.iv_resend = (ImageView) view.findViewById(R.id.iv_resend);
			holder.iv_resend.setOnClickListener(this);
			view.setTag(holder);
		} else if (rowType == VIEW_MERGE) {
			view = LayoutInflater.from(context).inflate(
					R.layout.notice_item_merge, null);
			holder = new ViewHolder();
			holder.mainView = view.findViewById(R.id.main);
			holder.mainView.setOnClickListener(this);
			holder.mergemsgtitle = (TextView) view
					.findViewById(R.id.mergemsg_title);
			holder.mergemsgbottom = (TextView) view
					.findViewById(R.id.mergemsg_bottom);
			holder.timeView = (TextView) view.findViewById(R.id.time);
			holder.iv_resend = (ImageView) view.findViewById(R.id.iv_resend);
			holder.iv_resend.setOnClickListener(this);
			view.setTag(holder);
		} else if (rowType == VIEW_IMAGE || rowType == VIEW_FACE) {
			view = LayoutInflater.from(context).inflate(R.layout.notice_item_pic,
					null);
			holder = new ViewHolder();
			holder.imgView = (SimpleDraweeView) view.findViewById(R.id.img);
			holder.imgView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// bindView sets the image view's tag to its message, so the tapped row is
					// known here.
					NoticeMsg row = (NoticeMsg) v.getTag();
					imageList.clear();
					for (int i = 0; i < dataList.size(); i++) {
						NoticeMsg noticeMsg = dataList.get(i);
						// Type 1 entries are added with their local path plus the literal suffix
						// "LocalPath" when a local path exists, and with the bare file path
						// otherwise.
						if (noticeMsg.getMsgType() == 1) {
							if (noticeMsg.getLocalPath() != null) {
								imageList.add(noticeMsg.getLocalPath()
										+ "LocalPath");
							} else {
								imageList.add(noticeMsg.getFilePath());
							}
						} else if (noticeMsg.getMsgType() == 6) {
							// For type 6, the text between the first "[" and "]" loses its first
							// and last character and the second "||" field is kept. For example,
							// "…[{a||b}]…" gives "{a||b}", then "a||b", then "b". Content
							// without such a "]" or with fewer than two fields is skipped.
							if (noticeMsg.getContent()
									.contains("[")
									&& noticeMsg.getContent().indexOf("]") > noticeMsg.getContent().indexOf("[") + 2) {
								String substring = noticeMsg.getContent().substring(
										noticeMsg.getContent().indexOf("[") + 1,
										noticeMsg.getContent().indexOf("]"));
								String substring2 = substring.substring(1,
										substring.length() - 1);
								String[] split = substring2.split("\\|\\|");
								if (split.length > 1) {
									imageList.add(split[1]);
								}
							}
						}
					}
					Intent intent = new Intent();
					intent.setClass(mContext, ImageViewPagerActivity.class);
					// The start image is the local path if there is one. Otherwise it is the file
					// path when the content is empty, and the content when it is not.
					if (!TextUtils.isEmpty(row.getLocalPath())) {
						intent.putExtra("current", row.getLocalPath());
					} else {
						if (TextUtils.isEmpty(row.getContent())) {
							intent.putExtra("current", row.getFilePath());
						} else {
							intent.putExtra("current", row.getContent());
						}
					}
					// The cast holds because imageList is created as an ArrayList.
					intent.putStringArrayListExtra("bigurl",
							(ArrayList<String>) imageList);
					mContext.startActivity(intent);
				}
			});
			holder.mainView = view.findViewById(R.id.main);
			holder.frame = view.findViewById(R.id.frame);
			holder.timeView = (TextView) view.findViewById(R.id.time);
			holder.iv_resend = (ImageView) view.findViewById(R.id.iv_resend);
			holder.iv_resend.setOnClickListener(this);
			view.setTag(holder);
		} else if (rowType == VIEW_VIDEO) {
			view = LayoutInflater.from(context).inflate(
					R.layout.notice_item_video, null);
			holder = new ViewHolder();
			holder.imgView = (SimpleDraweeView) view.findViewById(R.id.img);
			holder.frame = view.findViewById(R.id.frame);
			holder.play = view.findViewById(R.id.play);
			holder.timeView = (TextView) view.findViewById(R.id.time);
			holder.iv_resend = (ImageView) view.findViewById(R.id.iv_resend);
			holder.iv_resend.setOnClickListener(this);
			// The tag read here is the message set by bindView, so the video started is the one
			// currently in the row.
			holder.imgView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					playActivity((NoticeMsg) arg0.getTag());
				}
			});
			view.setTag(holder);
		} else if (rowType == View_TEXT) {
			view = LayoutInflater.from(context).inflate(
					R.layout.notice_item_text, null);
			holder = new ViewHolder();
			holder.textView = (TextViewEx) view.findViewById(R.id.text);
			// Text rows handle only long presses, which open the copy, forward and delete menu in
			// onLongClick.
			holder.textView.setOnLongClickListener(this);
			holder.timeView = (TextView) view.findViewById(R.id.time);
			holder.iv_resend = (ImageView) view.findViewById(R.id.iv_resend);
			holder.iv_resend.setOnClickListener(this);
			view.setTag(holder);
		} else {
			view = LayoutInflater.from(context).inflate(R.layout.notice_item,
					null);
			holder = new ViewHolder();
			holder.imgView = (SimpleDraweeView) view.findViewById(R.id.img);
			holder.msgView = (TextView) view.findViewById(R.id.msg);
			holder.textView = (TextViewEx) view.findViewById(R.id.text);
			holder.voiceView = (ImageView) view
					.findViewById(R.id.msg_friend_voice);
			holder.mainView = view.findViewById(R.id.main);
			// For the default layout, clicks on the main area reach onClick's R.id.main case,
			// which plays voice records or opens merged details. Long presses on the text, image
			// or main area open a menu.
			holder.mainView.setOnClickListener(this);
			holder.imgView.setOnClickListener(this);
			holder.textView.setOnLongClickListener(this);
			holder.imgView.setOnLongClickListener(this);
			holder.mainView.setOnLongClickListener(this);
			holder.timeView = (TextView) view.findViewById(R.id.time);
			holder.iv_resend = (ImageView) view.findViewById(R.id.iv_resend);
			holder.iv_resend.setOnClickListener(this);
			view.setTag(holder);
		}
		return view;
	}

	@Override
	public void downloadFail(FileMsgItem item) {

	}

	/**
	 * One holder class serves every layout. Fields a layout does not inflate stay null, so each
	 * bindView branch must touch only its own subset.
	 */
	private static class ViewHolder {
		TextViewEx textView;
		TextView msgView;
		TextView timeView;
		SimpleDraweeView imgView;
		ImageView voiceView;
		View mainView;
		View frame;
		View play;
		TextView mergemsgtitle;
		TextView mergemsgbottom;
		ImageView iv_resend;
		TextView fileNameView;
		ImageView fileIconView;
		TextView fileSizeView;
		View frameView;
		TextView downloadView;
		LineProgress progressView;
	}

	@Override
	public void downloadSuccess(final FileMsgItem item) {
		// Marks the item as downloaded with the same "0" argument used by the other download
		// calls. Then, on the handler's thread, it sets the local file to the download directory
		// plus the file name, opens it and refreshes the rows.
		FileDownloadManager.getInstance().setHadDownload(item,"0");
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				String fileName = item.getFileName();
				File file = new File(FileDownloadManager.getInstance().getBaseFile(),fileName);
				item.setLocalFile(file.getAbsolutePath());
				UtilsHelper.openFile(getContext(), item.getFileName(),file);
				notifyDataSetChanged();
			}
		});
	}

	@Override
	public  void setProgress(final FileMsgItem item,final long progress) {
		// The progress key is the item's create time followed by "0", so a create time of 1234
		// gives the key "12340".
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				FileDownloadManager.getInstance().setProgress(item.getCreateTime()+"0",progress);
			}
		});
	}

	@Override
	public void onClick(View view) {
		// Rows are told apart by the clicked view's id, and the message always comes from that
		// view's tag.
		switch (view.getId()) {
			case R.id.frame:// 文件

				NoticeMsg tag1 = (NoticeMsg) view.getTag();

					try {
						// 通过map取文件消息
					FileMsgItem msg = hashMap.get(tag1.mId);
					if (!TextUtils.isEmpty(msg.getLocalFile())){//如果本地地址不为空
						File file = new File(msg.getLocalFile());
						if (file.exists()){
							//打开本地地址
							UtilsHelper.openFile(mContext,tag1.getContent().split("\\|\\|")[0],file);
						}else {
							FileDownloadManager.getInstance().toDownload(msg,"0");
							// The 500 ms delay lets the download start before the rows are redrawn
							// to show its state.
							mHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									notifyDataSetChanged();
								}
							},500);
						}
					} else {
						//判断文件是否下载过
						if (msg.isDownload()){
							//打开本地地址
							String fileName = msg.getFileName();
							UtilsHelper.openFile(getContext(), msg.getFileName(),new File(FileDownloadManager.getInstance().getBaseFile(),fileName));
						}else {
							FileDownloadManager.getInstance().toDownload(msg,"0");
							mHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									notifyDataSetChanged();
								}
							},500);
						}

					}
					} catch (Exception e) {
						Logger.e(e.getMessage());
						ToastUtil.showMessage(mContext, R.string.oa_can_not_open);
					}


				break;// 文件
			case R.id.main:// 录音/合并转发
				NoticeMsg noticemsg = (NoticeMsg) view.getTag();

				// The record file name is the second "/" segment of the file path. For example
				// "voice/a.amr" gives "a.amr". A fresh animation drawable is loaded for each tap
				// and handed to the player together with the icon.
				if (noticemsg.getMsgType() == 2) {

					ImageView view2 = (ImageView) view
							.findViewById(R.id.msg_friend_voice);
					AnimationDrawable animationDrawable = (AnimationDrawable) mContext
							.getResources().getDrawable(R.drawable.left_voice);
					view2.setImageDrawable(animationDrawable);
					MediaPlayService.getInstance().palyRecord(view2,
							animationDrawable, true,
							recorderLoader.getRecordFile(noticemsg
									.getFilePath().split("/")[1]));

				} else if (noticemsg.getMsgType() == 11) {
					Intent intent = new Intent(mContext,
							MergedDetailsActivity.class);
					intent.putExtra("mergedcontent", noticemsg.getContent());
					mContext.startActivity(intent);
				}

				break;
			case R.id.iv_resend:
				new TwDialogBuilder(mContext)
						.setTitle(R.string.attention)
						.setMessage(R.string.resend_tip)
						.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// The message is read from the resend icon's tag when OK
										// is pressed, not when the dialog opens.
										resendMsg((NoticeMsg) view.getTag());
									}
								}).setNegativeButton(R.string.cancel,null)
						.create().show();

				break;
		}
	}

	/**
	 * Wraps the message's content and file path into a VideoMsgItem and passes it to the playback
	 * screen as "video_msg".
	 */
	private void playActivity(NoticeMsg msg) {
		VideoMsgItem item = new VideoMsgItem();
		item.setMsg(msg.getContent());
		item.setVideoUrl(msg.getFilePath());
		Intent intent = new Intent(mContext, VideoPlaybackActivity.class);
		intent.putExtra("video_msg", item);
		mContext.startActivity(intent);
	}

	@Override
	public boolean onLongClick(final View v) {
		switch (v.getId()) {
			case R.id.main:
			case R.id.img:
				forward((NoticeMsg) v.getTag());
				break;
			case R.id.text:
				final NoticeMsg noticeMsg = (NoticeMsg) v.getTag();
				new TwDialogBuilder(mContext)
						.setItems(
								mContext.getResources().getStringArray(
										R.array.message_action),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
														int which) {
										// Indices 0, 1 and 2 must follow the order of the
										// message_action array: copy, forward, delete.
										if (which == 0) {
											ClipboardManager copy = (ClipboardManager) mContext
													.getSystemService(Context.CLIPBOARD_SERVICE);
											copy.setText(noticeMsg.getContent());
										} else if (which == 1) {
											Intent intent = new Intent(mContext,
													ForwardActivity.class);
											intent.putExtra("model", "forward");
											intent.putExtra("msg", noticeMsg);
											mContext.startActivity(intent);
										} else if (which == 2) {
											deleteItem(noticeMsg);
										}
									}
								}).create().show();
				break;
		}
		return true;
	}

	@Override
	public void uploadProgress(FileMsgItem item, long startpos, long uploadsize) {
		// Passed straight to the upload manager on the callback's thread, without going through
		// mHandler.
		FileUploadManager.getInstance().updateProgress(item,startpos,uploadsize);
	}

	@Override
	public void uploadSuccess(final FileMsgItem item) {
		// Posted to the handler, so the manager update and the refresh run on the adapter's
		// thread.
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
	public void uploadEnd(FileMsgItem item, String result) {
		item.setSuccess(true);
		// 修改我的本地文件数据库文件的状态
		item.setUploadFlag(true);
		// 修改下载为已经完成
		item.setDownload(2);
		item.setLocalFile("");
		final NoticeMsg msg = new Select().from(NoticeMsg.class)
				.where("Id=?", item.getId()).executeSingle();
		String[] results = result.split("\\|\\|");
		if (results.length > 1) {
			if (msg != null) {
				msg.setFilePath(results[0]);
				// This bare path on the item is replaced below by the full URL, while the stored
				// NoticeMsg keeps the bare path.
				item.setFileUri(results[0]);
				msg.save();
			}

			item.setFileUri(MyApp.getInstance().getFileBaseUrl(0)
					+ String.format("postdata/%s", results[0]));

			// The item id is narrowed to an int for tracking, so values beyond the int range wrap.
			int id = new Long(item.getId()).intValue();
			PersonModel account = MyApp.getInstance().getAccount();
			Method.FontInfo fontInfo = new Method.FontInfo();
			fontInfo.fontColor = 0;
			fontInfo.szFontType = "";
			// The file message carries the whole upload result as its body and a newly generated
			// id, not the stored message's id.
			final byte[] msgBody = RequestTCPMessage.MultipleUsersMessage2(
					account.getUserid(), account.getName(),
					Method.MessageType.MessageType_File, result, fontInfo,
					item.getTargets(), TimeBasedUUIDGenerator.generateId()
							.toString());
			MessageTracker.getInstance().trackMsg(String.valueOf(id),
					item.getCreateTime(), 1);
			// The network send runs on the shared executor, so the calling thread does not wait
			// for it.
			MyApp.getInstance().getExcutorService().submit(new Runnable() {
				@Override
				public void run() {
					PushSDK.getInstance().sendData(getContext(), msgBody);
				}
			});
			// Updates every target conversation's summary to the file label in brackets, then
			// tells listeners to reload.
			ConversationPojo.saveBatch(item.getTargets(), "["
					+ MyApp.getContext().getResources()
					.getString(R.string.file_info) + "]");
			context.sendBroadcast(new Intent("zwtx_action_load"));
		}
	}

	@Override
	public void onDestory() {
		FileDownloadManager.getInstance().removeListener(this);
	}

	/**
	 * 弹出转发/删除选项
	 *
	 * @param sendMsg
	 */
	protected void forward(final NoticeMsg sendMsg) {
		// Only two items are offered: index 0 forwards the message, and any other index deletes
		// it.
		new TwDialogBuilder(mContext).setItems(
				new String[]{
						MyApp.getContext().getResources().getString(R.string.forward),
						MyApp.getContext().getResources().getString(R.string.delete)
				},
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							Intent intent = new Intent(mContext,
									ForwardActivity.class);
							intent.putExtra("model", "forward");
							intent.putExtra("msg", sendMsg);
							mContext.startActivity(intent);
						} else {
							deleteItem(sendMsg);
						}
					}
				}).create().show();
	}

	/**
	 * 删除item
	 */
	private void deleteItem(final NoticeMsg noticeMsg) {
		// Runs on the executor. The database delete and the summary update happen off the calling
		// thread, and only the refresh goes back through runOnUiThread, so mContext must be an
		// Activity. The entry leaves the list on the calling thread first.
		dataList.remove(noticeMsg);
		notifyDataSetChanged();
		MyApp.getInstance().getExcutorService().execute(new Runnable() {
			@Override
			public void run() {
				try {
					new Delete().from(NoticeMsg.class).where("Id=?", noticeMsg.getId()).execute();

					// The summary is rebuilt from whatever dataList holds after the removal. The
					// last entry is the newest, because older pages are put at the front.
					NoticeList noticeList = new Select().from(NoticeList.class)
							.where("Id=?", String.valueOf(noticeMsg.getNid()))
							.executeSingle();
					if (noticeList != null) {
						// An empty list clears the summary. Otherwise the last message's type
						// chooses a label: for example type 5 gives the mvideo string and 99 gives
						// the face text, while an unlisted type uses the message content itself.
						if (getCount() <= 0) {
							noticeList.setLastMsg("");
							noticeList.save();
						} else {
							NoticeMsg lastItem = getItem(NoticeMsgAdapter.this
									.getCount() - 1);
							if (lastItem.getMsgType() == 1)
								noticeList.setLastMsg(MyApp.getContext()
										.getResources().getString(R.string.mimage));
							else if (lastItem.getMsgType() == 99) {
								noticeList.setLastMsg("表情信息");
							} else if (lastItem.getMsgType() == 59) {
								noticeList.setLastMsg("签到信息");
							} else if (lastItem.getMsgType() == 2)
								noticeList.setLastMsg(MyApp.getContext()
										.getResources().getString(R.string.maudio));
							else if (lastItem.getMsgType() == 5)
								noticeList.setLastMsg(MyApp.getContext()
										.getResources().getString(R.string.mvideo));
							else if (lastItem.getMsgType() == 3)
								noticeList.setLastMsg(MyApp.getContext()
										.getResources().getString(R.string.mfile));
							else
								noticeList.setLastMsg(lastItem.getContent());
							noticeList.save();
						}
					}

					if (mContext != null) {
						((Activity) mContext).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								notifyDataSetChanged();
							}
						});
						// The broadcast asks the notice list screen to refresh, since its summary
						// may have changed.
						mContext.sendBroadcast(new Intent(
								"zwtx_action_refersh_noticelist"));
					}
				} catch (Exception e) {
					Logger.e(e.getMessage());
				}
			}
		});
	}

    byte[] msgBody = null;

	private void resendMsg(NoticeMsg msg) {
		// Looks up the conversation by the message's nid and the current user's id, then reads its
		// tids as a JSON array of target ids. On bad JSON the error is logged, and the targets
		// gathered up to that point are used.
		PersonModel account = MyApp.getInstance().getAccount();
		NoticeList list = new Select()
				.from(NoticeList.class)
				.where("id = ? and pid = ?", msg.getNid(),
						account.getUserid()).executeSingle();
		String people = list.getTids();
		Method.StrList targets = new Method.StrList();

		try {
			JSONArray jsonArray = new JSONArray(people);
			for (int i = 0; i < jsonArray.length(); i++) {
				targets.add(jsonArray.getString(i));
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
			Logger.e(e1.getMessage());
		}
		// Type codes are matched to protocol types. Any code not listed, such as 1, is sent as
		// MessageType_Image.
		Method.MessageType msgType = Method.MessageType.MessageType_Text;
		if (msg.getMsgType() == 0) {
			msgType = Method.MessageType.MessageType_Text;
		} else if (msg.getMsgType() == 59) {
			msgType = Method.MessageType.MessageType_Signed;
		} else if (msg.getMsgType() == 2) {
			msgType = Method.MessageType.MessageType_Sound;
		} else if (msg.getMsgType() == 5) {
			msgType = Method.MessageType.MessageType_MicroVideo;
		} else if (msg.getMsgType() == 3) {
			msgType = Method.MessageType.MessageType_File;
		}else if(msg.getMsgType()  == 99){
			msgType = Method.MessageType.MessageType_Face;
		}
		else {
			msgType = Method.MessageType.MessageType_Image;
		}

        Method.FontInfo fontInfo = new Method.FontInfo();
        fontInfo.szFontType = "";
        fontInfo.fontColor = 0;

		// This local shadows the field of the same name. The resend reuses the stored message's id
		// as the message id, so the resent copy carries the same id as the original.
		final byte[] msgBody = RequestTCPMessage.MultipleUsersMessage2(
                account.getUserid(), account.getName(), msgType,
				msg.getSendBody(), fontInfo, targets, msg.getId()
                        + "");



        // A send happens only when the built body has more than one byte.
        if (msgBody != null && msgBody.length > 1) {
            MyApp.getInstance().getExcutorService().submit(new Runnable() {

                @Override
                public void run() {
                   PushSDK.getInstance().sendData(mContext, msgBody);
                    // After the send, a broadcast asks the current message view to refresh.
                    Intent intent = new Intent("zwtx_action_refersh_current_msg");
                    MyApp.getContext().sendBroadcast(intent);
                }
            });


        }
    }
}
