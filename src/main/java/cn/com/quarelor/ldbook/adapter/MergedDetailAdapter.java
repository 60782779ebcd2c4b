/*
 * Renders the rows of a merged (forwarded) chat history in a list, choosing one of five row
 * layouts per view type and filling it from the matching message item. newView inflates the layout
 * and caches its child views in a MsgHolder tag; bindView reads that holder back and fills it
 * according to the same view type. Each message row then goes through showChatItem to pick left or
 * right alignment, avatar, sender name and resend marker. File rows additionally start an upload
 * or a download display through the singleton upload and download managers, which the constructor
 * points at this adapter as their listener.
 */
package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.loader.FileDownloadListener;
import cn.com.quarelor.ldbook.loader.FileDownloadManager;
import cn.com.quarelor.ldbook.loader.FileUploadListener;
import cn.com.quarelor.ldbook.loader.FileUploadManager;
import cn.com.quarelor.ldbook.loader.IMCache;
import cn.com.quarelor.ldbook.model.FileMsgItem;
import cn.com.quarelor.ldbook.model.ImageMsgItem;
import cn.com.quarelor.ldbook.model.ItemRow;
import cn.com.quarelor.ldbook.model.MapMsgItem;
import cn.com.quarelor.ldbook.model.MergeMsgItem;
import cn.com.quarelor.ldbook.model.MessagePojo;
import cn.com.quarelor.ldbook.model.RecordMsgItem;
import cn.com.quarelor.ldbook.model.SimpleMsgItem;
import cn.com.quarelor.ldbook.model.VideoMsgItem;
import cn.com.quarelor.ldbook.util.AvatarUtil;
import cn.com.quarelor.ldbook.util.DisplayUtil;
import cn.com.quarelor.ldbook.util.FileUtil;
import cn.com.quarelor.ldbook.widget.LineProgress;
import cn.com.quarelor.ldbook.widget.TextViewEx;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MergedDetailAdapter extends BaseChatAdapter implements FileDownloadListener, FileUploadListener {
	/**
	 * Holds the child views of one row; newView fills only the fields that exist in the inflated
	 * layout and leaves the rest null, so bindView must touch only the fields that belong to the
	 * row's view type.
	 */
	public static class MsgHolder {
		TextViewEx msgView;
		ImageView leftHead;
		ImageView rightHead;
		TextView nameView;
		TextView titleView;
		ImageView iv_resend;
		ImageView imgView;
		ImageView fileIconView;
		TextView fileNameView;
		TextView fileSizeView;
		TextView downloadView;
		LineProgress progressView;
		LinearLayout mainView;
		View frame;
		TextView mergemsgtitle;
		TextView mergemsgbottom;
		ImageView voiceUser;
		ImageView voiceFriend;
	}

	/**
	 * Keys are file URIs; a received or already-sent file row whose URI is a key shows the expired
	 * label instead of progress, and only key presence is checked, never the Boolean value.
	 */
	private Map<String, Boolean> hashMap = new HashMap<String, Boolean>();

	/**
	 * Registers this adapter as listener with both singleton file managers, so their callbacks
	 * arrive in the listener methods below.
	 */
	public MergedDetailAdapter(Context context, List<MessagePojo> list, String accountId) {
		super(context, list, accountId);
		FileDownloadManager.getInstance().setListener(this);
		FileUploadManager.getInstance().setListener(this);
	}

	/**
	 * Appends the row and its source message in the same call so dataList and source stay aligned
	 * index for index.
	 */
	@Override
	public void addItem(ItemRow item, MessagePojo pojo) {
		dataList.add(item);
		source.add(pojo);
	}
	@Override
	public void addItem(ItemRow item,String ua, MessagePojo pojo) {
		dataList.add(item);
		source.add(pojo);
	}

	@Override
	protected View newView(Context context, int cursor, ViewGroup view) {
		// Header and tip rows share the time layout and get only titleView, so showChatItem must
		// never run on them because it dereferences the head, name and frame views.
		int type = getItemViewType(cursor);
		View itemView;
		if (type == VIEW_HEADER || type == VIEW_TIP) {
			itemView = LayoutInflater.from(context).inflate(R.layout.time_row, null);
			MsgHolder holder = new MsgHolder();
			holder.titleView = (TextView) itemView.findViewById(R.id.title);
			itemView.setTag(holder);
		} else if ((type == VIEW_IMAGE) || (type == VIEW_MAP) || (type == VIEW_VIDEO)
				|| (type == VIEW_FACE)) {
			// Image, map, video and face rows share one layout, so bindView has to set the image
			// view size explicitly for each of these types.
			itemView = LayoutInflater.from(context).inflate(R.layout.img_msg_row_merged, null);
			MsgHolder holder = new MsgHolder();
			holder.leftHead = (ImageView) itemView.findViewById(R.id.button1);
			holder.rightHead = (ImageView) itemView.findViewById(R.id.button2);
			holder.imgView = (ImageView) itemView.findViewById(R.id.img);
			holder.frame = itemView.findViewById(R.id.frame);
			holder.iv_resend = (ImageView) itemView.findViewById(R.id.iv_resend);
			holder.mainView = (LinearLayout) itemView.findViewById(R.id.main);
			holder.nameView = (TextView) itemView.findViewById(R.id.name);
			itemView.setTag(holder);
		} else if (type == VIEW_FILE) { // 文件
			// File rows are the only ones that get progress, download label and file icon views,
			// which the file branch of bindView requires.
			itemView = LayoutInflater.from(context).inflate(R.layout.file_msg_row_merged, null);
			MsgHolder holder = new MsgHolder();
			holder.mainView = (LinearLayout) itemView.findViewById(R.id.main);
			holder.leftHead = (ImageView) itemView.findViewById(R.id.button1);
			holder.rightHead = (ImageView) itemView.findViewById(R.id.button2);
			holder.imgView = (ImageView) itemView.findViewById(R.id.img);
			holder.iv_resend = (ImageView) itemView.findViewById(R.id.iv_resend);
			holder.frame = itemView.findViewById(R.id.frame);
			holder.progressView = (LineProgress) itemView.findViewById(R.id.progress);
			holder.downloadView = (TextView) itemView.findViewById(R.id.download);
			holder.fileIconView = (ImageView) itemView.findViewById(R.id.icon);
			holder.fileNameView = (TextView) itemView.findViewById(R.id.title);
			holder.fileSizeView = (TextView) itemView.findViewById(R.id.subTitle);
			holder.nameView = (TextView) itemView.findViewById(R.id.name);
			itemView.setTag(holder);
		} else if (type == VIEW_MERGE) { // 合并消息
			itemView = LayoutInflater.from(context).inflate(R.layout.merge_msg_row_merged, null);
			MsgHolder holder = new MsgHolder();
			holder.mainView = (LinearLayout) itemView.findViewById(R.id.main);
			holder.leftHead = (ImageView) itemView.findViewById(R.id.button1);
			holder.rightHead = (ImageView) itemView.findViewById(R.id.button2);
			holder.iv_resend = (ImageView) itemView.findViewById(R.id.iv_resend);
			holder.frame = itemView.findViewById(R.id.frame);
			holder.mergemsgtitle = (TextView) itemView.findViewById(R.id.mergemsg_title);
			holder.mergemsgbottom = (TextView) itemView.findViewById(R.id.mergemsg_bottom);
			holder.nameView = (TextView) itemView.findViewById(R.id.name);

			itemView.setTag(holder);
		} else {
			// All remaining types, including voice records, use the text layout; only this holder
			// gets msgView and the two voice icons.
			itemView = LayoutInflater.from(context).inflate(R.layout.msg_row_merged, null);
			MsgHolder holder = new MsgHolder();
			holder.mainView = (LinearLayout) itemView.findViewById(R.id.main);
			holder.leftHead = (ImageView) itemView.findViewById(R.id.button1);
			holder.rightHead = (ImageView) itemView.findViewById(R.id.button2);
			holder.msgView = (TextViewEx) itemView.findViewById(R.id.msg);
			holder.frame = itemView.findViewById(R.id.frame);
			holder.iv_resend = (ImageView) itemView.findViewById(R.id.iv_resend);
			holder.voiceFriend = (ImageView) itemView.findViewById(R.id.msg_friend_voice);
			holder.voiceUser = (ImageView) itemView.findViewById(R.id.msg_user_voice);
			holder.nameView = (TextView) itemView.findViewById(R.id.name);
			itemView.setTag(holder);
		}
		return itemView;
	}

	@Override
	protected void bindView(View itemView, Context context, int cursor) {
		// The type must be computed the same way as in newView, because the cached holder only has
		// the fields that newView set for that type.
		int type = getItemViewType(cursor);
		final MsgHolder holder = (MsgHolder) itemView.getTag();
		if (type == VIEW_HEADER) {
			ItemRow item = getItem(cursor);
			// A null header item leaves the previous text in place.
			if (item != null)
				holder.titleView.setText(item.getTime());
		} else if (type == VIEW_TIP) {
			// Tip rows must hold a SimpleMsgItem or the cast fails.
			SimpleMsgItem msg = (SimpleMsgItem) getItem(cursor);
			holder.titleView.setText(msg.getMsg());
		} else if ((type == VIEW_IMAGE) || (type == VIEW_FACE)) {
			// Map rows set a fixed size on this same image view, so image and face rows reset it
			// to wrap_content and centre the picture without scaling.
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.imgView.getLayoutParams();
			layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			holder.imgView.setLayoutParams(layoutParams);
			holder.imgView.setScaleType(ImageView.ScaleType.CENTER);
			ImageMsgItem imgMsg = (ImageMsgItem) getItem(cursor);
			// The frame carries the row position as its tag, so a click on the bubble can find its
			// item.
			holder.frame.setTag(cursor);
			showChatItem(imgMsg.getSpeckId(), holder, imgMsg);
			imageLoader.uploadImage(imgMsg, holder.imgView, "", 0);
		} else if (type == VIEW_VIDEO) {
			// Resets the size like the image branch but keeps the view's existing scale type.
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.imgView.getLayoutParams();
			layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			holder.imgView.setLayoutParams(layoutParams);
			VideoMsgItem videoMsg = (VideoMsgItem) getItem(cursor);
			holder.frame.setTag(cursor);
			showChatItem(videoMsg.getSpeckId(), holder, videoMsg);
			imageLoader.uploadVideo(videoMsg, holder.imgView, "");
		} else if (type == VIEW_MAP) {
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.imgView.getLayoutParams();
			// Map previews are a fixed 200 by 120 dp, converted to pixels for the current screen
			// density.
			layoutParams.width = DisplayUtil.dip2px(200.0F);
			layoutParams.height = DisplayUtil.dip2px(120.0F);
			holder.imgView.setLayoutParams(layoutParams);
			MapMsgItem msg = (MapMsgItem) getItem(cursor);
			holder.frame.setTag(cursor);
			showChatItem(msg.getSpeckId(), holder, msg);
			// Builds a static map image request with the message text inserted as the marker
			// location.
			imageLoader.DisplayMapImage(String.format(
					"http://restapi.amap.com/v3/staticmap?markers=mid,,:%s&key=YOUR_AMAP_KEY&zoom=17&size=450*270",
					msg.getMsg()), holder.imgView);
		} else if (type == VIEW_FILE) {
			FileMsgItem msg = (FileMsgItem) getItem(cursor);
			holder.frame.setTag(cursor);
			showChatItem(msg.getSpeckId(), holder, msg);
			holder.fileIconView.setImageResource(FileUtil.getFileDrawable(msg.getFileName()));
			holder.fileNameView.setText(msg.getMsg());
			holder.fileSizeView.setText(FileUtil.getFileLengthString(msg.getFileSize()));
			holder.progressView.setTotalSize(msg.getFileSize());
			// An outgoing file whose URI still starts with "||" has not finished uploading; the
			// upload flag decides whether to upload now, with live progress, or to show the resend
			// icon tagged with the message.
			if (msg.getIsSend() && msg.getFileUri().startsWith("||")) {// 发送消息
                        if(msg.isUploadFlag()){
                            holder.iv_resend.setVisibility(View.GONE);
                            FileUploadManager.getInstance().uploadFile(msg, holder.progressView);
                        }else{
                            holder.iv_resend.setVisibility(View.VISIBLE);
                            holder.iv_resend.setTag(msg);
                            holder.progressView.setVisibility(View.INVISIBLE);
                        }
				holder.downloadView.setVisibility(View.GONE);
				// Outgoing bubbles use a dark background, so file name and size are drawn in
				// white.
				holder.fileNameView.setTextColor(getContext().getResources().getColor(R.color.white));
				holder.fileSizeView.setTextColor(getContext().getResources().getColor(R.color.white));
			} else {
				holder.downloadView.setVisibility(View.VISIBLE);
				// An expired URI takes priority over the sent and received branches and hides
				// progress.
				if (hashMap.containsKey(msg.getFileUri())) {
					holder.downloadView.setText(R.string.expired);
					holder.progressView.setVisibility(View.INVISIBLE);
					holder.downloadView.setTextColor(ContextCompat.getColor(getContext(),R.color.gray));
				} else if (msg.getIsSend()) { // 文件上传之后，显示进度条
					holder.downloadView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
					holder.fileNameView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
					holder.fileSizeView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
					// If the uploaded file still exists locally at its recorded path, no progress
					// is shown; otherwise the download manager fills the progress and label views
					// for fetching it.
					if (TextUtils.isEmpty(msg.getLocalFile()) == false && new File(msg.getLocalFile()).exists()) {
						holder.progressView.setVisibility(View.INVISIBLE);
					} else {
						holder.progressView.setVisibility(View.VISIBLE);
						FileDownloadManager.getInstance().display(holder.progressView, holder.downloadView, msg, "0");
					}
					holder.downloadView.setText(R.string.sended);
				} else {
					// Incoming files always show progress, and the download manager updates the
					// label from the file's download state.
					holder.fileSizeView.setTextColor(ContextCompat.getColor(getContext(),R.color.gray));
					holder.downloadView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_file_button));
					holder.fileNameView.setTextColor(ContextCompat.getColor(getContext(), R.color.person_name));
					holder.progressView.setVisibility(View.VISIBLE);
					FileDownloadManager.getInstance().display(holder.progressView, holder.downloadView, msg, "0");
				}
			}
		} else if (type == VIEW_MERGE) {
			MergeMsgItem msg = (MergeMsgItem) getItem(cursor);
			holder.frame.setTag(cursor);
			showChatItem(msg.getSpeckId(), holder, msg);
			// The message text is split on a literal "||"; for "Chat||x||a;b;c" there are 3 parts,
			// the title becomes "Chat" and the footer becomes the look string + "3" + the forward
			// string, counting the ';' entries of the third part.
			String msgmerge[] = msg.getMsg().split("\\|\\|");
			String bottom;
			// With two parts or fewer, title and footer are left as they were.
			if (msgmerge != null && msgmerge.length > 2) {
				holder.mergemsgtitle.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
				holder.mergemsgbottom.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
				String[] person = msgmerge[2].split(";");
				bottom = MyApp.getContext().getResources().getString(R.string.look) + person.length + MyApp.getContext().getResources().getString(R.string.forward_msg);
				holder.mergemsgtitle.setText(msgmerge[0]);
				holder.mergemsgbottom.setText(bottom);
			}
		} else {
			SimpleMsgItem msg = (SimpleMsgItem) getItem(cursor);
			holder.frame.setTag(cursor);
			// Voice rows load the recording into voiceUser, then show only the icon for the
			// sending side; plain text rows hide both icons.
			if (type == VIEW_RECORD) {
				recorderLoader.loadRecord(((RecordMsgItem) msg).getRecordFilePath(), holder.voiceUser, msg.getSendTo());
				if (msg.getIsSend()) {
					holder.voiceUser.setVisibility(View.VISIBLE);
					holder.voiceFriend.setVisibility(View.GONE);
				} else {
					holder.voiceUser.setVisibility(View.GONE);
					holder.voiceFriend.setVisibility(View.VISIBLE);
				}
			} else {
				holder.voiceUser.setVisibility(View.GONE);
				holder.voiceFriend.setVisibility(View.GONE);
			}

			// Runs before setGifText so the bubble side and text colour are set before the text is
			// laid out.
			showChatItem(msg.getSpeckId(), holder, msg);
			holder.msgView.setGifText(msg.getMsg());
		}
	}

	/**
	 * Decides the side by comparing the speaker id with the logged-in account's user id; speckId
	 * must not be null because equals is called on it.
	 */
	private void showChatItem(String speckId, MsgHolder holder, ItemRow msg) {
		if (speckId.equals(MyApp.getInstance().getAccount().getUserid())) {
			holder.leftHead.setVisibility(View.INVISIBLE);
			holder.rightHead.setVisibility(View.VISIBLE);
			holder.nameView.setVisibility(View.VISIBLE);
			// The name comes from the shared persons cache and is blanked when missing, so a
			// recycled row never keeps an earlier sender's name.
			if (IMCache.getInstance().getPersonsCache().containsKey(speckId)) {
				holder.nameView.setText(IMCache.getInstance().getPersonsCache().get(speckId).getName());
			} else {
				holder.nameView.setText("");
			}
			// Own rows use the account icon, or the local default avatar when the icon is empty.
			if (TextUtils.isEmpty(MyApp.getInstance().getAccount().getIcon())) {
				AvatarUtil.displayLoaclAvatar(R.drawable.people_icon, holder.rightHead);
			} else {
				AvatarUtil.displayAvatar(MyApp.getInstance().getAccount().getIcon(), holder.rightHead);
			}
			holder.mainView.setGravity(Gravity.RIGHT);
			holder.frame.setBackgroundResource(R.drawable.comm_right_over);
			// Only unsuccessful own messages show the resend icon, tagged with the message so a
			// handler can resend it.
			if (msg.isSuccess()) {
				holder.iv_resend.setVisibility(View.GONE);
			} else {
				holder.iv_resend.setVisibility(View.VISIBLE);
				holder.iv_resend.setTag(msg);
			}
			// msgView exists only in the text layout, so rows of other types skip the text colour.
			if (holder.msgView != null)
				holder.msgView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
		} else {
			// Incoming rows never show the resend icon, and every incoming row uses the same
			// avatar from getOtherIcon.
			holder.mainView.setGravity(Gravity.LEFT);
			holder.frame.setBackgroundResource(R.drawable.comm_left_over);
			holder.iv_resend.setVisibility(View.GONE);
			holder.leftHead.setVisibility(View.VISIBLE);
			holder.rightHead.setVisibility(View.INVISIBLE);
			holder.nameView.setVisibility(View.VISIBLE);
			if (IMCache.getInstance().getPersonsCache().containsKey(speckId)) {
				holder.nameView.setText(IMCache.getInstance().getPersonsCache().get(speckId).getName());
			} else {
				holder.nameView.setText("");
			}
			if (TextUtils.isEmpty(getOtherIcon())) {
				AvatarUtil.displayLoaclAvatar(R.drawable.people_icon, holder.leftHead);
			} else {
				AvatarUtil.displayAvatar(getOtherIcon(), holder.leftHead);
			}
			if (holder.msgView != null)
				holder.msgView.setTextColor(ContextCompat.getColor(getContext(), R.color.person_name));
		}
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void downloadFail(FileMsgItem obj) {

	}

	@Override
	public void downloadSuccess(FileMsgItem item) {

	}

	@Override
	public void removeItem(ItemRow item) {
	}

	@Override
	public void setProgress(FileMsgItem msg, long percent) {

	}

	@Override
	public void uploadFail(FileMsgItem obj) {

	}

	@Override
	public void uploadSuccess(FileMsgItem item) {

	}

	@Override
	public void uploadProgress(FileMsgItem item, long current, long total) {
	}

	@Override
	public void uploadEnd(FileMsgItem item, String respones) {

	}
}
