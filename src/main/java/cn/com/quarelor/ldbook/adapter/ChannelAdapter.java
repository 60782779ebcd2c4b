/*
 * Shows the messages of a group channel as list rows and handles taps, long presses, resends and
 * file transfers for them. newView inflates one layout per view type and keeps a MsgHolder as the
 * view's tag. bindView fills that holder by type and calls showChatItem to set the side, avatar
 * and bubble background. onClick and onLongClick branch on the tapped view's id and read the row
 * position or item stored in that view's tag, so bindView must run first. The adapter registers
 * itself with the singleton upload and download managers in the constructor and in addItem, and
 * onDestory unregisters it. A finished upload updates the stored message, is reported to the group
 * upload endpoint, and is then announced to the group as a notice-file message sent through
 * PushSDK.
 */
package cn.com.quarelor.ldbook.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.ldbook.ContactDetailActivity;
import cn.com.quarelor.ldbook.GifViewActivity;
import cn.com.quarelor.ldbook.ImageViewPagerActivity;
import cn.com.quarelor.ldbook.MergedDetailsActivity;
import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.NotifyActivity;
import cn.com.quarelor.ldbook.WebViewActivity;
import cn.com.quarelor.ldbook.event.RefreshConverEvent;
import cn.com.quarelor.ldbook.kqgl.MapInfoActivity;
import cn.com.quarelor.ldbook.loader.FileDownloadListener;
import cn.com.quarelor.ldbook.loader.FileDownloadManager;
import cn.com.quarelor.ldbook.loader.FileUploadListener;
import cn.com.quarelor.ldbook.loader.FileUploadManager;
import cn.com.quarelor.ldbook.loader.ImageLoaderPro;
import cn.com.quarelor.ldbook.loader.MapLoaderPro;
import cn.com.quarelor.ldbook.loader.VideoLoaderPro;
import cn.com.quarelor.ldbook.model.ChannelPojo;
import cn.com.quarelor.ldbook.model.ContactModel;
import cn.com.quarelor.ldbook.model.DepartPojo;
import cn.com.quarelor.ldbook.model.EmpRow;
import cn.com.quarelor.ldbook.model.FileMsgItem;
import cn.com.quarelor.ldbook.model.ImageMsgItem;
import cn.com.quarelor.ldbook.model.ItemRow;
import cn.com.quarelor.ldbook.model.MapMsgItem;
import cn.com.quarelor.ldbook.model.MergeMsgItem;
import cn.com.quarelor.ldbook.model.MessagePojo;
import cn.com.quarelor.ldbook.model.PersonModel;
import cn.com.quarelor.ldbook.model.PersonPojo;
import cn.com.quarelor.ldbook.model.RecordMsgItem;
import cn.com.quarelor.ldbook.model.SimpleMsgItem;
import cn.com.quarelor.ldbook.model.TalkerRow;
import cn.com.quarelor.ldbook.model.VideoMsgItem;
import cn.com.quarelor.ldbook.push.PushSDK;
import cn.com.quarelor.ldbook.service.MediaPlayService;
import cn.com.quarelor.ldbook.tools.MessageTracker;
import cn.com.quarelor.ldbook.tools.Utils;
import cn.com.quarelor.ldbook.util.AvatarUtil;
import cn.com.quarelor.ldbook.util.BitmapUtils;
import cn.com.quarelor.ldbook.util.DateUtil;
import cn.com.quarelor.ldbook.util.DisplayUtil;
import cn.com.quarelor.ldbook.util.FileUtil;
import cn.com.quarelor.ldbook.util.UtilsHelper;
import cn.com.quarelor.ldbook.web.Method;
import cn.com.quarelor.ldbook.web.RequestTCPMessage;
import cn.com.quarelor.ldbook.web.SendRequest;
import cn.com.quarelor.ldbook.widget.LineProgress;
import cn.com.quarelor.ldbook.widget.TextViewEx;
import cn.com.quarelor.ldbook.widget.TwDialogBuilder;
import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.oa.tools.Md5;
import cn.com.quarelor.oa.write.activity.TrueActivity;
import cn.com.quarelor.word.model.FileObject;

import com.activeandroid.query.Select;
import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the list adapter and also as the callback target for both file managers. Fields used
 * here without a declaration, such as dataList, source, bigUrl, mHandler, recorderLoader and
 * personId, come from BaseChatAdapter.
 */
public class ChannelAdapter extends BaseChatAdapter implements
		FileUploadListener,FileDownloadListener {

	/**
	 * Handler supplied by the owning screen, separate from the inherited mHandler used for UI
	 * posts. A long press on a received sender's avatar sends it a Message with what = 1 and
	 * "name" and "userid" in its data.
	 */
	private Handler mhandler;
	/**
	 * Recipient id list passed to every RequestTCPMessage.GroupMessage3 call in resendMsg and
	 * uploadEnd. It starts empty until setuserids replaces it.
	 */
	private Method.StrList userIds=new Method.StrList();
	/**
	 * Full-size image list passed to ImageViewPagerActivity. It is cleared and rebuilt from source
	 * on every non-gif image tap.
	 */
	private List<String> imageList=new ArrayList<>();
	/**
	 * Written by resendMsg with the last body it built and not read elsewhere in this class.
	 */
	byte[] msgBody=null;

	/**
	 * chat type 1 is sent as "mergedchattype" when a merged message is opened. Both file managers
	 * get this adapter as listener so that upload and download callbacks arrive here.
	 */
	public ChannelAdapter(Context context, List<MessagePojo> data,
			String groupname, Handler handler) {
		super(context, data, groupname);
		isChannel =true;
		mChatType=1;//单聊是0，群聊是1
		mhandler = handler;
		isChannel = true;
		FileUploadManager.getInstance().setListener(this);
		FileDownloadManager.getInstance().setListener(this);
	}

	/**
	 * Keeps the caller's list object itself, so later changes the caller makes to it show up in
	 * later sends.
	 */
	public void setuserids(Method.StrList userIds){
		this.userIds=userIds;
	}

	@Override
	public void addItem(ItemRow item,MessagePojo messagePojo) {
		FileUploadManager.getInstance().setListener(this);
		FileDownloadManager.getInstance().setListener(this);
		if (item.getType() == 1||item.getType()==99) {
			bigUrl.add(0, ((ImageMsgItem) item).getBigImg());
		}
		dataList.add(item);
		source.add(messagePojo);
	}

	@Override
	public void addItem(ItemRow item, String remark, MessagePojo messagePojo) {
		if (item.getType() == 1||item.getType()==99) {
			bigUrl.add(0, ((ImageMsgItem) item).getBigImg());
		}
		dataList.add(item);
		source.add(messagePojo);
	}

	/**
	 * Empty, so rows are never taken out of dataList or source through this call.
	 */
	@Override
	public void removeItem(ItemRow item) {

	}

	/***
	 * 处理显示头像名字等
	 */
	private void showChatItem(boolean isSelf, MsgHolder holder, ItemRow item,
			int itemviewtype) {
		if (isSelf) {
			holder.leftHead.setVisibility(View.INVISIBLE);
			holder.rightHead.setVisibility(View.VISIBLE);
			holder.nameView.setVisibility(View.GONE);
			holder.nameView.setText("");

			// Sent rows hide the name and clear its text, because a recycled view may still carry
			// a sender name from a received row.
			holder.main.setGravity(Gravity.RIGHT);
			if (holder.msgView != null)
				holder.msgView.setTextColor(ContextCompat.getColor(getContext(),
						R.color.white));
			// With no account icon the default avatar is loaded first. When the IMG_WORDS setting
			// is 1 it is then replaced by a bitmap drawn from the account name.
			if (TextUtils.isEmpty(MyApp.getInstance().getAccount().getIcon())) {
				AvatarUtil.displayLoaclAvatar(cn.com.quarelor.gctx.R.drawable.people_icon1,
						holder.rightHead);
				if(Constant.getValue("IMG_WORDS", 0)==1){
					holder.rightHead.setImageBitmap(BitmapUtils.textAsBitmap(mContext,cn.com.quarelor.gctx.R.color.title_bg, MyApp.getInstance().getAccount().getName(), 250));
				}
			}else{
				AvatarUtil.displayAvatar(MyApp.getInstance().getAccount()
						.getIcon(), holder.rightHead);
			}

			// Image, video, map, face and article rows use the image-style bubble. Sign-location
			// rows use their own bubble, and all other rows use the plain text bubble.
			if (itemviewtype == VIEW_IMAGE
					|| itemviewtype == VIEW_VIDEO
					|| itemviewtype == VIEW_MAP||itemviewtype == VIEW_FACE||itemviewtype == VIEW_SIGN_ARTICLE) {
				holder.frame.setBackgroundResource(cn.com.quarelor.gctx.R.drawable.img_right_over);
			} else {
				if(itemviewtype == VIEW_SIGN_LOCATION_TIP){
					holder.frame.setBackgroundResource(cn.com.quarelor.gctx.R.drawable.sign_right_over);
				}else{
					holder.frame.setBackgroundResource(cn.com.quarelor.gctx.R.drawable.comm_right_over);
				}
			}

			// The play icon gets a 23 dp left margin on sent rows and 28 dp on received rows (see
			// the received branch), matching the mirrored bubble.
			if (itemviewtype == VIEW_VIDEO) {
				((RelativeLayout.LayoutParams) holder.play.getLayoutParams()).leftMargin = DisplayUtil
						.convertDIP2PX(23);
			}

		} else {
			// Looks up the stored message by local id and account cid on every bind of a received
			// row. It is used only to choose the at_left_over background below, and a null result
			// falls back to the plain bubble.
			MessagePojo messagePojo = new Select()
					.from(MessagePojo.class)
					.where("Id = ? and cid = ?", item.getId(),
							MyApp.getInstance().getAccount().getCid())
					.executeSingle();
			holder.leftHead.setVisibility(View.VISIBLE);
			// The row item is stored on the avatar so the button1 cases in onClick and onLongClick
			// can read its speaker id and name. Sent rows never set this tag.
			holder.leftHead.setTag(item);
			holder.rightHead.setVisibility(View.INVISIBLE);
			holder.nameView.setVisibility(View.VISIBLE);
			holder.main.setGravity(Gravity.LEFT);
			String name = "";
			// The sender name is shown when present, otherwise rName. The same value is used for
			// the text avatar below.
			if(item.getSenderName()==null || TextUtils.isEmpty(item.getSenderName())){
				holder.nameView.setText(item.getrName());
				name = item.getrName();
			}else {
				holder.nameView.setText(item.getSenderName());
				name = item.getSenderName();
			}
			// Without a head icon the IMG_WORDS setting chooses between a text bitmap of the name
			// and the default avatar, so only one image is loaded. The sent branch above loads the
			// default and then overwrites it.
			if (TextUtils.isEmpty(item.getHeadIcon())){
				if(Constant.getValue("IMG_WORDS", 0)==1){
					holder.leftHead.setImageBitmap(BitmapUtils.textAsBitmap(mContext,cn.com.quarelor.gctx.R.color.title_bg, name, 250));
				}else{
					AvatarUtil.displayLoaclAvatar(cn.com.quarelor.gctx.R.drawable.people_icon1,
							holder.leftHead);
				}
			}else {
				AvatarUtil.displayAvatar(item.getHeadIcon(),
						holder.leftHead);
			}

			if (holder.msgView != null) {
				holder.msgView.setTextColor(ContextCompat.getColor(getContext(),
						cn.com.quarelor.gctx.R.color.person_name));
			}
			if (itemviewtype == VIEW_IMAGE
					|| itemviewtype == VIEW_VIDEO
					|| itemviewtype == VIEW_MAP||itemviewtype == VIEW_FACE||itemviewtype == VIEW_SIGN_ARTICLE) {
				holder.frame.setBackgroundResource(cn.com.quarelor.gctx.R.drawable.img_left_over);
			} else {
				if(itemviewtype == VIEW_SIGN_LOCATION_TIP){
					holder.frame.setBackgroundResource(cn.com.quarelor.gctx.R.drawable.sign_left_over);
				}else {
					// Plain received text rows whose stored message has atmessage == 1 get a
					// distinct background.
					if (messagePojo!=null&&messagePojo.getatmessage()==1){
						holder.frame.setBackgroundResource(cn.com.quarelor.gctx.R.drawable.at_left_over);
					}else{
						holder.frame.setBackgroundResource(cn.com.quarelor.gctx.R.drawable.comm_left_over);
					}
				}
			}

			if (itemviewtype == VIEW_VIDEO) {
				((RelativeLayout.LayoutParams) holder.play.getLayoutParams()).leftMargin = DisplayUtil
						.convertDIP2PX(28);
			}
		}
	}

	@Override
	protected void bindView(View view, final Context context, final int position) {
		final MsgHolder holder = (MsgHolder) view.getTag();
		// frame's tag is cleared first, so every row is rebound on each call. Time rows have no
		// frame.
		if (holder.frame != null) {
			holder.frame.setTag(null);
		}
		int type = getItemViewType(position);
		// Header rows show only the item time, formatted by DateUtil.getTimeschatString.
		if (type == VIEW_HEADER) {
			ItemRow item = getItem(position);
			holder.titleView.setText(DateUtil
					.getTimeschatString(item.getTime()));
		} else if (type == VIEW_TIP) {
			SimpleMsgItem item = (SimpleMsgItem) getItem(position);
			holder.titleView.setText(item.getMsg());
		} else if (type == VIEW_IMAGE) {
			// The frame tag holds the bound position as an Integer for these view types. As it is
			// cleared above, a changed item at an unchanged position (a resent message that now
			// counts as sent) is shown at once.
			if (holder.frame.getTag() == null || (holder.frame.getTag() != null && ((Integer) holder.frame.getTag()) != position)) {
				// The row position goes into the frame tag so the frame branch of onClick can
				// fetch the item again with getItem.
				final ImageMsgItem item = (ImageMsgItem) getItem(position);
				holder.frame.setTag(position);
				// The old picture is cleared before the new load starts, so a recycled row does
				// not show another message's image while loading.
				holder.imgView.setImageDrawable(null);
				// The resend icon appears only on sent messages whose isSuccess is false. The item
				// goes into its tag so the resend dialog can read it when confirmed.
				if(item.getIsSend()){
					if (item.isSuccess()) {
						holder.iv_resend.setVisibility(View.GONE);
					} else {
						holder.iv_resend.setVisibility(View.VISIBLE);
						holder.iv_resend.setTag(item);
					}
				}else{
					holder.iv_resend.setVisibility(View.GONE);
				}
				// A big-image URL containing "gif" gets a fixed 140 dp square. Other images get
				// the layout params captured in newView back, because a recycled row may still
				// have the gif size.
				if (item.getBigImg() != null && item.getBigImg().contains("gif")) {//gif
					RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams(Utils.convertDIP2PX(MyApp.getContext(), 140),Utils.convertDIP2PX(MyApp.getContext(), 140));
					holder.imgView.setLayoutParams(ll);
				} else {
					holder.imgView.setLayoutParams(holder.imgParams);
				}
				ImageLoaderPro.getInstance().displayChatFavImg(item, holder.imgView,getGroupname(), 1);
				showChatItem(item.getIsSend(), holder, item, type);
			}
		} else if (type == VIEW_FACE) {
			// Face rows bind exactly like image rows. Only the background chosen in showChatItem
			// tells them apart.
			if (holder.frame.getTag() == null || (holder.frame.getTag() != null && ((Integer) holder.frame.getTag()) != position)) {
				final ImageMsgItem item = (ImageMsgItem) getItem(position);
				holder.frame.setTag(position);
				holder.imgView.setImageDrawable(null);
				if(item.getIsSend()){
					if (item.isSuccess()) {
						holder.iv_resend.setVisibility(View.GONE);
					} else {
						holder.iv_resend.setVisibility(View.VISIBLE);
						holder.iv_resend.setTag(item);
					}
				}else{
					holder.iv_resend.setVisibility(View.GONE);
				}
				if (item.getBigImg() != null && item.getBigImg().contains("gif")) {//gif
					RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams(Utils.convertDIP2PX(MyApp.getContext(), 140),Utils.convertDIP2PX(MyApp.getContext(), 140));
					holder.imgView.setLayoutParams(ll);
				} else {
					holder.imgView.setLayoutParams(holder.imgParams);
				}
				ImageLoaderPro.getInstance().displayChatFavImg(item, holder.imgView,getGroupname(), 1);
				showChatItem(item.getIsSend(), holder, item, type);
			}
		}else if (type == VIEW_MAP) {
			if (holder.frame.getTag() == null || (holder.frame.getTag() != null && ((Integer) holder.frame.getTag()) != position)) {
				MapMsgItem item = (MapMsgItem) getItem(position);
				holder.frame.setTag(position);
				holder.imgView.setImageDrawable(null);
				if(item.getIsSend()){
					if (item.isSuccess()) {
						holder.iv_resend.setVisibility(View.GONE);
					} else {
						holder.iv_resend.setVisibility(View.VISIBLE);
						holder.iv_resend.setTag(item);
					}
				}else{
					holder.iv_resend.setVisibility(View.GONE);
				}
				// The message text of a map item is placed as the marker position in a static-map
				// request with zoom 17 and a 450*270 image.
				String staticurl = String.format("http://restapi.amap.com/v3/staticmap?markers=mid,,:%s&key=YOUR_AMAP_KEY&zoom=17&size=450*270", item.getMsg());
				MapLoaderPro.getInstance().displayChatMap(staticurl, holder.imgView);
				showChatItem(item.getIsSend(), holder, item, type);
			}
		}else if (type == VIEW_SIGN_LOCATION_TIP) {
			if (holder.frame.getTag() == null || (holder.frame.getTag() != null && ((Integer) holder.frame.getTag()) != position)) {
				SimpleMsgItem item = (SimpleMsgItem) getItem(position);
				holder.frame.setTag(position);
				holder.imgView.setImageDrawable(null);
				if(item.getIsSend()){
					if (item.isSuccess()) {
						holder.iv_resend.setVisibility(View.GONE);
					} else {
						holder.iv_resend.setVisibility(View.VISIBLE);
						holder.iv_resend.setTag(item);
					}
				}else{
					holder.iv_resend.setVisibility(View.GONE);
				}
				try {
					// The sign-in message is a JSON object read for longitude, latitude, location,
					// remark, time and files. A missing key throws, and the catch below then
					// leaves the later fields with whatever they showed before.
					JSONObject obj = new JSONObject(item.getMsg());
					// The marker is built as longitude then latitude joined by a comma, at zoom 14
					// and 360*195.
					String staticurl = String.format("http://restapi.amap.com/v3/staticmap?markers=mid,,:%s&key=YOUR_AMAP_KEY&zoom=14&size=360*195", obj.getString("longitude")+","+obj.getString("latitude"));
					MapLoaderPro.getInstance().displayChatMap(staticurl, holder.imgView);
					if(item.getIsSend()){
						// The signer name is the account name for sent rows. Received rows use the
						// sender name, or rName when that is empty. A trailing space is added
						// except in the rName case.
						holder.qdusername.setText(MyApp.getInstance().getAccount().getName()+" ");
					}else {
						if (item.getSenderName() == null || TextUtils.isEmpty(item.getSenderName())) {
							holder.qdusername.setText(item.getrName());
						} else {
							holder.qdusername.setText(item.getSenderName()+" ");
						}
					}

					holder.qddd.setText("在"+obj.getString("location")+"签到");
					holder.qdbz.setText(obj.getString("remark"));
					holder.qdtime.setText(obj.getString("time"));

					// files is parsed as a JSON array and its length is shown. For example, a
					// files value of ["a","b"] shows "2个附件", and a value that is absent or does
					// not parse shows "0个附件".
					try{
						JSONArray a = new JSONArray(obj.getString("files"));
						holder.fjdesc.setText(a.length()+"个附件");
					}catch (Exception e){
						holder.fjdesc.setText("0个附件");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				showChatItem(item.getIsSend(), holder, item, type);
			}
		}else if (type == VIEW_SIGN_ARTICLE) {
			if (holder.frame.getTag() == null || (holder.frame.getTag() != null && ((Integer) holder.frame.getTag()) != position)) {
				SimpleMsgItem item = (SimpleMsgItem) getItem(position);
				holder.frame.setTag(position);
				holder.imgView.setImageDrawable(null);
				if(item.getIsSend()){
					if (item.isSuccess()) {
						holder.iv_resend.setVisibility(View.GONE);
					} else {
						holder.iv_resend.setVisibility(View.VISIBLE);
						holder.iv_resend.setTag(item);
					}
				}else{
					holder.iv_resend.setVisibility(View.GONE);
				}
				try {
					// Article messages are JSON. Each of title, detail, name and type is applied
					// only when present and not null, so an absent key leaves that view as it was
					// last bound.
					JSONObject obj = new JSONObject(item.getMsg());
					String title="";
					String detail="";
					String name="";
					if(!obj.isNull("title")){
						title = obj.getString("title");
						holder.titleView.setText(title);
					}
					if(!obj.isNull("detail")){
						detail = obj.getString("detail");
						holder.contentView.setText(detail);
					}
					if(!obj.isNull("name")){
						name = obj.getString("name");
						holder.authorView.setText(name);
					}
					// The type text is shown after a fixed prefix. "论坛" and "活动" each select their
					// own pair of bundled drawables, and any other value selects the default pair.
					if(!obj.isNull("type")){
						String type1 = obj.getString("type");
						holder.whereView.setText("来自示例"+type1);
						if(type1.equals("论坛")){
							holder.imgView.setImageURI(Uri.parse("res:///" + R.drawable.fixed_forum_a));
							holder.img2View.setImageURI(Uri.parse("res:///" + R.drawable.fixed_forum_b));
						}else if(type1.equals("活动")){
							holder.imgView.setImageURI(Uri.parse("res:///" + R.drawable.fixed_news_a));
							holder.img2View.setImageURI(Uri.parse("res:///" + R.drawable.fixed_news_b));
						}else{
							holder.imgView.setImageURI(Uri.parse("res:///" + R.drawable.fixed_default_a));
							holder.img2View.setImageURI(Uri.parse("res:///" + R.drawable.fixed_default_b));
						}

					}
					// The link is not used for display. A tap opens it from the type 13 case in
					// onClick.
					if(!obj.isNull("url")){
						String url = obj.getString("url");
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				showChatItem(item.getIsSend(), holder, item, type);
			}
		} else if (type == VIEW_VIDEO) {
			if (holder.frame.getTag() == null || (holder.frame.getTag() != null && ((Integer) holder.frame.getTag()) != position)) {
				VideoMsgItem item = (VideoMsgItem) getItem(position);
				holder.frame.setTag(position);
				holder.imgView.setImageDrawable(null);
				if(item.getIsSend()){
					if (item.isSuccess()) {
						holder.iv_resend.setVisibility(View.GONE);
					} else {
						holder.iv_resend.setVisibility(View.VISIBLE);
						holder.iv_resend.setTag(item);
					}
				}else{
					holder.iv_resend.setVisibility(View.GONE);
				}
				VideoLoaderPro.getInstance().displayChatVedio(item, holder.imgView, getGroupname(), 1);
				showChatItem(item.getIsSend(), holder, item, type);
			}
		} else if (type == VIEW_FILE) {
			// File rows are rebound on every call, so transfer state and progress are refreshed
			// each time the list redraws.
			FileMsgItem item = (FileMsgItem) getItem(position);
			holder.frame.setTag(position);
			showChatItem(item.getIsSend(), holder, item, type);
			holder.fileIconView
					.setImageResource(FileUtil.getFileDrawable(item.getFileName()));
			holder.fileNameView.setText(item.getMsg());
			holder.fileSizeView.setText(FileUtil.getFileLengthString(item
					.getFileSize()));
			holder.frame.setOnClickListener(this);

			// The total is set before any upload or display call, so the progress bar can scale
			// the bytes reported against the file size.
			holder.progressView.setTotalSize(item.getFileSize());

			// A sent file whose uri still starts with "||" has not been uploaded yet. With
			// uploadFlag set, the upload is started or resumed on this progress bar; otherwise the
			// resend icon is offered.
			if (item.getIsSend() && item.getFileUri().startsWith("||")) {
				holder.fileNameView.setTextColor(ContextCompat.getColor(getContext(),
						R.color.white));
				holder.fileSizeView.setTextColor(ContextCompat.getColor(getContext(),
						R.color.white));

				holder.downloadView.setVisibility(View.VISIBLE);
				if (item.isUploadFlag()&&item.getFileUri().startsWith("||")) {// 上传中
					holder.iv_resend.setVisibility(View.GONE);
					holder.progressView.setVisibility(View.VISIBLE);
					FileUploadManager.getInstance().uploadFile(item,
							holder.progressView);
					holder.downloadView.setText("");
				} else {// 上传失败
					holder.iv_resend.setVisibility(View.VISIBLE);
					holder.iv_resend.setTag(item);
					holder.progressView.setVisibility(View.INVISIBLE);
					holder.downloadView.setText(cn.com.quarelor.gctx.R.string.uploaded);
				}

			} else if (item.getIsSend()) {
				holder.downloadView.setVisibility(View.VISIBLE);
				holder.downloadView.setTextColor(ContextCompat.getColor(getContext(),
						R.color.white));

				holder.fileNameView.setTextColor(ContextCompat.getColor(getContext(),
						R.color.white));
				holder.fileSizeView.setTextColor(ContextCompat.getColor(getContext(),
						R.color.white));
				holder.iv_resend.setVisibility(View.GONE);
				holder.progressView.setVisibility(View.VISIBLE);
				FileDownloadManager.getInstance().display(
						holder.progressView, holder.downloadView, item, "0");
				holder.downloadView.setText(cn.com.quarelor.gctx.R.string.uploaded);
			} else {
				holder.downloadView.setTextColor(ContextCompat.getColor(getContext(),
						cn.com.quarelor.gctx.R.color.color_file_button));
				holder.fileSizeView.setTextColor(ContextCompat.getColor(getContext(),
						cn.com.quarelor.gctx.R.color.gray));
				holder.fileNameView.setTextColor(ContextCompat.getColor(getContext(),
						cn.com.quarelor.gctx.R.color.person_name));
				holder.iv_resend.setVisibility(View.GONE);
				holder.progressView.setVisibility(View.VISIBLE);
				FileDownloadManager.getInstance().display(
						holder.progressView, holder.downloadView, item, "0");
			}

		} else if (type == VIEW_MERGE) {
			MergeMsgItem item = (MergeMsgItem) getItem(position);
			holder.frame.setTag(position);
			// The merged message text is split on "||". For example, "Title||x||a;b;c" shows
			// "Title" and a bottom line built from the look string, the count 3 (the third part
			// split on ';') and the forward_msg string. Fewer than three parts leaves both text
			// views as they were.
			String[] messageDetails = item.getMsg().split("\\|\\|");
			if (messageDetails != null && messageDetails.length > 2) {
				holder.mergemsgtitle.setTextColor(ContextCompat.getColor(getContext(),
						cn.com.quarelor.gctx.R.color.black));
				holder.mergemsgbottom.setTextColor(ContextCompat.getColor(getContext(),
						cn.com.quarelor.gctx.R.color.black));

				String[] messageCount = messageDetails[2].split(";");
				String bottom = mContext.getResources().getString(cn.com.quarelor.gctx.R.string.look)+messageCount.length+mContext.getResources().getString(cn.com.quarelor.gctx.R.string.forward_msg);
				holder.mergemsgtitle.setText(messageDetails[0]);
				holder.mergemsgbottom.setText(bottom);
			}
			if (item.isSuccess()) {
				holder.iv_resend.setVisibility(View.GONE);
			} else {
				holder.iv_resend.setVisibility(View.VISIBLE);
				holder.iv_resend.setTag(item);
			}
			showChatItem(item.getIsSend(), holder, item, type);
		}else if (type == VIEW_PACKET) {
			SimpleMsgItem item = (SimpleMsgItem) getItem(position);
			String msgnidid = "";
			// The red-packet text is the part after the separator marker. For example, id + marker
			// + "Best wishes" shows "Best wishes", and a message without the marker shows an empty
			// title.
			if(item.getMsg().contains("#!@$#")){
				msgnidid = item.getMsg().substring(item.getMsg().indexOf("#!@$#")+"#!@$#".length(), item.getMsg().length());
			}
			holder.titleView.setText(msgnidid);
			showChatItem(item.getIsSend(), holder, item, type);
			// This is set after showChatItem so the red-packet background replaces the bubble that
			// showChatItem chose.
			if(item.getIsSend()){
				holder.frame.setBackgroundResource(cn.com.quarelor.gctx.R.drawable.redbg_right);
			}else{
				holder.frame.setBackgroundResource(cn.com.quarelor.gctx.R.drawable.redbg_left);
			}
			holder.frame.setTag(position);
		}else if (type == VIEW_PACKET_TIP) {
			SimpleMsgItem item = (SimpleMsgItem) getItem(position);
			// The position goes into the title tag because type 10 rows make the title clickable,
			// and the title case in onClick reads it back.
			holder.titleView.setTag(position);
			String msgnidid = "";
			if(item.getMsg().contains("#!@$#")){
				msgnidid = item.getMsg().substring(item.getMsg().indexOf("#!@$#")+"#!@$#".length(), item.getMsg().length());
			}
			holder.titleView.setText(msgnidid);
		}else {
			SimpleMsgItem item = (SimpleMsgItem) getItem(position);
			// Type 2 rows load the recording and show only the voice icon for their side. All
			// other text rows hide both voice icons.
			if (item.getType() == 2) {
				recorderLoader.loadRecord(
						((RecordMsgItem) item).getRecordFilePath(),
						holder.voiceUser, item.getSpeckId());
				if (item.getIsSend()) {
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
			if (item.isSuccess()) {
				holder.iv_resend.setVisibility(View.GONE);
			} else {
				holder.iv_resend.setVisibility(View.VISIBLE);
				holder.iv_resend.setTag(item);
			}
			holder.frame.setTag(position);
			showChatItem(item.getIsSend(), holder, item, type);

			// setGifText fills the text view with the raw message. Received rows also get the dark
			// link color.
			holder.msgView.setTag(position);
			holder.msgView.setGifText(item.getMsg());
			if (!item.getIsSend()) {
				holder.msgView.setLinkTextColor(ContextCompat.getColor(getContext(),
						cn.com.quarelor.gctx.R.color.text_dark));
			}
		}
	}

	@Override
	protected View newView(Context context, int position, ViewGroup arg2) {
		int viewtype = getItemViewType(position);
		View rel = null;
		if (viewtype == VIEW_HEADER || viewtype == VIEW_TIP) {
			// Header and tip rows share the time layout and have only titleView. They take no
			// clicks, and their holder has no frame.
			rel = LayoutInflater.from(context).inflate(cn.com.quarelor.gctx.R.layout.time_row, null);
			MsgHolder holder = new MsgHolder();
			holder.titleView = (TextView) rel.findViewById(com.zhihu.matisse.R.id.title);
			rel.setTag(holder);
		} else if (viewtype == VIEW_IMAGE || viewtype == VIEW_FACE) {
			rel = LayoutInflater.from(context)
					.inflate(cn.com.quarelor.gctx.R.layout.channel_img_row, null);
			MsgHolder holder = new MsgHolder();
			holder.imgView = (SimpleDraweeView) rel.findViewById(cn.com.quarelor.gctx.R.id.img);
			// The params from the inflated layout are saved so bindView can restore them after a
			// gif row has resized the image.
			holder.imgParams = holder.imgView.getLayoutParams();
			holder.frame = rel.findViewById(cn.com.quarelor.gctx.R.id.frame);
			holder.leftHead = (ImageView) rel.findViewById(cn.com.quarelor.gctx.R.id.button1);
			holder.rightHead = (ImageView) rel.findViewById(cn.com.quarelor.gctx.R.id.button2);
			holder.nameView = (TextView) rel.findViewById(cn.com.quarelor.gctx.R.id.name);
			holder.main = (LinearLayout) rel.findViewById(cn.com.quarelor.gctx.R.id.main);
			holder.iv_resend = (ImageView) rel.findViewById(cn.com.quarelor.gctx.R.id.iv_resend);
			// Resend taps, frame taps and avatar taps all go to onClick. Long presses on the frame
			// and avatar go to onLongClick.
			holder.iv_resend.setOnClickListener(this);
			holder.frame.setOnClickListener(this);
			holder.frame.setOnLongClickListener(this);
			holder.leftHead.setOnLongClickListener(this);
			holder.leftHead.setOnClickListener(this);

			rel.setTag(holder);
		}else if (viewtype == VIEW_MAP) {
			rel = LayoutInflater.from(context)
					.inflate(cn.com.quarelor.gctx.R.layout.channel_map_row, null);
			MsgHolder holder = new MsgHolder();
			holder.imgView = (SimpleDraweeView) rel.findViewById(cn.com.quarelor.gctx.R.id.img);
			holder.frame = rel.findViewById(cn.com.quarelor.gctx.R.id.frame);
			holder.leftHead = (ImageView) rel.findViewById(cn.com.quarelor.gctx.R.id.button1);
			holder.rightHead = (ImageView) rel.findViewById(cn.com.quarelor.gctx.R.id.button2);
			holder.nameView = (TextView) rel.findViewById(cn.com.quarelor.gctx.R.id.name);
			holder.main = (LinearLayout) rel.findViewById(cn.com.quarelor.gctx.R.id.main);
			holder.iv_resend = (ImageView) rel.findViewById(cn.com.quarelor.gctx.R.id.iv_resend);
			holder.iv_resend.setOnClickListener(this);
			holder.frame.setOnClickListener(this);
			holder.frame.setOnLongClickListener(this);
			holder.leftHead.setOnLongClickListener(this);
			holder.leftHead.setOnClickListener(this);

			rel.setTag(holder);
		}else if (viewtype == VIEW_SIGN_LOCATION_TIP) {
			rel = LayoutInflater.from(context)
					.inflate(cn.com.quarelor.gctx.R.layout.channel_map_new_row, null);
			MsgHolder holder = new MsgHolder();
			holder.qdusername = (TextView) rel.findViewById(cn.com.quarelor.gctx.R.id.qdusername);
			holder.qddd = (TextView) rel.findViewById(cn.com.quarelor.gctx.R.id.qddd);
			holder.qdtime = (TextView) rel.findViewById(cn.com.quarelor.gctx.R.id.qdtime);
			holder.qdbz = (TextView) rel.findViewById(cn.com.quarelor.gctx.R.id.qdbz);
			holder.fjdesc = (TextView) rel.findViewById(cn.com.quarelor.gctx.R.id.fjdesc);
			holder.imgView = (SimpleDraweeView) rel.findViewById(cn.com.quarelor.gctx.R.id.img);
			holder.frame = rel.findViewById(cn.com.quarelor.gctx.R.id.frame);
			holder.leftHead = (ImageView) rel.findViewById(cn.com.quarelor.gctx.R.id.button1);
			holder.rightHead = (ImageView) rel.findViewById(cn.com.quarelor.gctx.R.id.button2);
			holder.nameView = (TextView) rel.findViewById(cn.com.quarelor.gctx.R.id.name);
			holder.main = (LinearLayout) rel.findViewById(cn.com.quarelor.gctx.R.id.main);
			holder.iv_resend = (ImageView) rel.findViewById(cn.com.quarelor.gctx.R.id.iv_resend);
			holder.iv_resend.setOnClickListener(this);
			holder.frame.setOnClickListener(this);
			holder.frame.setOnLongClickListener(this);
			holder.leftHead.setOnLongClickListener(this);
			holder.leftHead.setOnClickListener(this);

			rel.setTag(holder);
		}else if (viewtype == VIEW_SIGN_ARTICLE) {
			rel = LayoutInflater.from(context)
					.inflate(cn.com.quarelor.gctx.R.layout.article_msg_row, null);
			MsgHolder holder = new MsgHolder();
			holder.titleView = (TextView) rel.findViewById(com.zhihu.matisse.R.id.title);
			holder.contentView = (TextView) rel.findViewById(cn.com.quarelor.gctx.R.id.content);
			holder.whereView = (TextView) rel.findViewById(cn.com.quarelor.gctx.R.id.where);
			holder.authorView = (TextView) rel.findViewById(cn.com.quarelor.gctx.R.id.author);
			holder.imgView = (SimpleDraweeView) rel.findViewById(cn.com.quarelor.gctx.R.id.img);
			holder.img2View = (SimpleDraweeView) rel.findViewById(cn.com.quarelor.gctx.R.id.img2);
			holder.frame = rel.findViewById(cn.com.quarelor.gctx.R.id.frame);
			holder.leftHead = (ImageView) rel.findViewById(cn.com.quarelor.gctx.R.id.button1);
			holder.rightHead = (ImageView) rel.findViewById(cn.com.quarelor.gctx.R.id.button2);
			holder.nameView = (TextView) rel.findViewById(cn.com.quarelor.gctx.R.id.name);
			holder.main = (LinearLayout) rel.findViewById(cn.com.quarelor.gctx.R.id.main);
			holder.iv_resend = (ImageView) rel.findViewById(cn.com.quarelor.gctx.R.id.iv_resend);
			holder.iv_resend.setOnClickListener(this);
			holder.frame.setOnClickListener(this);
			holder.frame.setOnLongClickListener(this);
			holder.leftHead.setOnLongClickListener(this);
			holder.leftHead.setOnClickListener(this);

			rel.setTag(holder);
		} else if (viewtype == VIEW_VIDEO) {
			rel = LayoutInflater.from(context)
					.inflate(cn.com.quarelor.gctx.R.layout.channel_video_row, null);
			MsgHolder holder = new MsgHolder();
			holder.imgView = (SimpleDraweeView) rel.findViewById(cn.com.quarelor.gctx.R.id.img);
			holder.frame = rel.findViewById(cn.com.quarelor.gctx.R.id.frame);
			holder.play = rel.findViewById(cn.com.quarelor.gctx.R.id.play);
			holder.leftHead = (ImageView) rel.findViewById(cn.com.quarelor.gctx.R.id.button1);
			holder.rightHead = (ImageView) rel.findViewById(cn.com.quarelor.gctx.R.id.button2);
			holder.nameView = (TextView) rel.findViewById(cn.com.quarelor.gctx.R.id.name);
			holder.main = (LinearLayout) rel.findViewById(cn.com.quarelor.gctx.R.id.main);
			holder.iv_resend = (ImageView) rel.findViewById(cn.com.quarelor.gctx.R.id.iv_resend);
			holder.iv_resend.setOnClickListener(this);
			holder.frame.setOnClickListener(this);
			holder.frame.setOnLongClickListener(this);
			holder.leftHead.setOnLongClickListener(this);
			holder.leftHead.setOnClickListener(this);
			rel.setTag(holder);
		} else if(viewtype==6) {
			rel = LayoutInflater.from(context)
					.inflate(cn.com.quarelor.gctx.R.layout.file_msg_row, null);
			MsgHolder holder = new MsgHolder();
			holder.main = (LinearLayout) rel.findViewById(cn.com.quarelor.gctx.R.id.main);
			holder.nameView = (TextView) rel.findViewById(cn.com.quarelor.gctx.R.id.name);
			holder.leftHead = (ImageView) rel.findViewById(cn.com.quarelor.gctx.R.id.button1);
			holder.rightHead = (ImageView) rel.findViewById(cn.com.quarelor.gctx.R.id.button2);
			holder.imgView = (SimpleDraweeView) rel.findViewById(cn.com.quarelor.gctx.R.id.img);
			holder.iv_resend = (ImageView) rel.findViewById(cn.com.quarelor.gctx.R.id.iv_resend);
			holder.iv_resend.setOnClickListener(this);
			holder.iv_resend.setVisibility(View.GONE);
			holder.frame = rel.findViewById(cn.com.quarelor.gctx.R.id.frame);
			holder.frame.setOnClickListener(this);
			holder.frame.setOnLongClickListener(this);
			holder.downloadView = (TextView) rel.findViewById(cn.com.quarelor.gctx.R.id.download);
			holder.fileIconView = (ImageView) rel
					.findViewById(com.zhihu.matisse.R.id.icon);
			holder.fileNameView = (TextView) rel
					.findViewById(com.zhihu.matisse.R.id.title);
			holder.fileSizeView = (TextView) rel.findViewById(cn.com.quarelor.gctx.R.id.subTitle);
			holder.progressView = (LineProgress) rel
					.findViewById(cn.com.quarelor.gctx.R.id.progress);
			holder.leftHead.setOnClickListener(this);
			holder.leftHead.setOnLongClickListener(this);
			rel.setTag(holder);
		}else if(viewtype==8) {
				rel = LayoutInflater.from(context)
						.inflate(cn.com.quarelor.gctx.R.layout.channel_merge_msg_row, null);
				MsgHolder holder = new MsgHolder();
				holder.main = (LinearLayout) rel.findViewById(cn.com.quarelor.gctx.R.id.main);
				holder.nameView = (TextView) rel.findViewById(cn.com.quarelor.gctx.R.id.name);
				holder.leftHead = (ImageView) rel.findViewById(cn.com.quarelor.gctx.R.id.button1);
				holder.rightHead = (ImageView) rel.findViewById(cn.com.quarelor.gctx.R.id.button2);
				holder.iv_resend = (ImageView) rel.findViewById(cn.com.quarelor.gctx.R.id.iv_resend);
				holder.frame = rel.findViewById(cn.com.quarelor.gctx.R.id.frame);
				holder.frame.setOnClickListener(this);
				holder.frame.setOnLongClickListener(this);
				holder.mergemsgtitle = (TextView) rel
						.findViewById(cn.com.quarelor.gctx.R.id.mergemsg_title);
				holder.mergemsgbottom = (TextView) rel
						.findViewById(cn.com.quarelor.gctx.R.id.mergemsg_bottom);
				rel.setTag(holder);
		} else if(viewtype==9) {
			rel = LayoutInflater.from(context)
					.inflate(cn.com.quarelor.gctx.R.layout.redbag_msg_row, null);
			MsgHolder holder = new MsgHolder();
			holder.main = (LinearLayout) rel.findViewById(cn.com.quarelor.gctx.R.id.main);
			holder.nameView = (TextView) rel.findViewById(cn.com.quarelor.gctx.R.id.name);
			holder.leftHead = (ImageView) rel.findViewById(cn.com.quarelor.gctx.R.id.button1);
			holder.rightHead = (ImageView) rel.findViewById(cn.com.quarelor.gctx.R.id.button2);
			holder.titleView = (TextView) rel.findViewById(com.zhihu.matisse.R.id.title);
			holder.frame = rel.findViewById(cn.com.quarelor.gctx.R.id.frame);
			holder.frame.setOnClickListener(this);
			holder.frame.setOnLongClickListener(this);
            holder.leftHead.setOnClickListener(this);
            holder.leftHead.setOnLongClickListener(this);
			rel.setTag(holder);
		} else if(viewtype==10) {
			rel = LayoutInflater.from(context)
					.inflate(cn.com.quarelor.gctx.R.layout.redbag_tip_msg_row, null);
			MsgHolder holder = new MsgHolder();
			holder.titleView = (TextView) rel.findViewById(com.zhihu.matisse.R.id.title);
			holder.titleView.setOnClickListener(this);
			rel.setTag(holder);
		}else {
			// The default layout serves text and voice messages. Its msgView also takes long
			// presses so that pressing on the text itself opens forwarding.
			rel = LayoutInflater.from(context).inflate(
					cn.com.quarelor.gctx.R.layout.channel_msg_row, null);
			MsgHolder holder = new MsgHolder();
			holder.leftHead = (ImageView) rel.findViewById(cn.com.quarelor.gctx.R.id.button1);
			holder.rightHead = (ImageView) rel.findViewById(cn.com.quarelor.gctx.R.id.button2);
			holder.nameView = (TextView) rel.findViewById(cn.com.quarelor.gctx.R.id.name);
			holder.main = (LinearLayout) rel.findViewById(cn.com.quarelor.gctx.R.id.main);
			holder.msgView = (TextViewEx) rel.findViewById(cn.com.quarelor.gctx.R.id.msg);
			holder.frame = rel.findViewById(cn.com.quarelor.gctx.R.id.frame);
			holder.iv_resend = (ImageView) rel.findViewById(cn.com.quarelor.gctx.R.id.iv_resend);
			holder.iv_resend.setOnClickListener(this);
			holder.frame.setOnClickListener(this);
			holder.frame.setOnLongClickListener(this);
			holder.msgView.setOnLongClickListener(this);
			holder.voiceFriend = (ImageView) rel
					.findViewById(cn.com.quarelor.gctx.R.id.msg_friend_voice);
			holder.voiceUser = (ImageView) rel.findViewById(cn.com.quarelor.gctx.R.id.msg_user_voice);
			rel.setTag(holder);
			holder.leftHead.setOnClickListener(this);
			holder.leftHead.setOnLongClickListener(this);
		}
		return rel;
	}

	@Override
	public boolean onLongClick(View v) {

		if(v.getId() == cn.com.quarelor.gctx.R.id.button1)
		{
			// The tag is the ItemRow that showChatItem stored. Sent rows never set it.
			ItemRow msg = (ItemRow) v.getTag();
			String username = msg.getrName();
			String _temp = msg.getSpeckId();
			Message message = new Message();
			message.what = 1;
			Bundle bundle = new Bundle();
			bundle.putString("name", username);
			bundle.putString("userid", _temp);
			message.setData(bundle);
			mhandler.sendMessage(message);
			return  true;
		}
		// Any other long press opens forwarding and returns true, consuming the event.
		toForword(v);
		return true;
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
			case cn.com.quarelor.gctx.R.id.iv_resend:

				// Nothing is resent until the dialog is confirmed. The tag is read only when the
				// positive button is pressed.
				new TwDialogBuilder(mContext)
						.setTitle(cn.com.quarelor.gctx.R.string.attention)
						.setMessage(cn.com.quarelor.gctx.R.string.resend_tip)
						.setPositiveButton(cn.com.quarelor.gctx.R.string.ok,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {

										final SimpleMsgItem item = (SimpleMsgItem) v
												.getTag();
										resendMsg(item);
									}
								})
						.setNegativeButton(cn.com.quarelor.gctx.R.string.soft_update_cancel, null)
						.create().show();
				break;
			case cn.com.quarelor.gctx.R.id.button1:
				// An avatar tap finds the person by speaker id, company id and vid, then the
				// employee by user name. If either lookup returns null, nothing opens.
				final ItemRow image = (ItemRow)v.getTag();

				if(image!=null)
				{
					PersonPojo person =  (PersonPojo) new Select()
							.from(PersonPojo.class)
							.where("pid=? and cid=? and vid=?", image.getSpeckId(), MyApp.getInstance().getAccount().getCid(), MyApp.getInstance().getAccount().getVid())
							.executeSingle();
					if(person==null)
						return;
					EmpRow emp = DepartPojo.findEmployeeRow(person.getUname());
					if(emp!=null)
					{
						// The employee's phones, level and department are copied into a
						// ContactModel, and the contact screen is opened with the chat button
						// enabled.
						ContactModel mModel = new ContactModel();

						mModel.setPname(emp.getName());
						mModel.setPpost(emp.getSubtitle());
						mModel.setEmployeehomephone(emp.getHomephone());
						mModel.setUname(emp.getUname());
						mModel.setPofficenumber(emp.getOfficephone());
						mModel.setPphonenumber_1(emp.getMobile1());
						mModel.setPphonenumber_2(emp.getMobileshort1());
						mModel.setLiantong(emp.getMobile2());
						mModel.setLiantongshort(emp.getMobileshort2());
						mModel.setEmployeetelecomphone(emp.getMobile3());
						mModel.setLevel(emp.getLevel());
						mModel
								.setEmployeetelecomphoneshort(emp
										.getMobileshort3());
						mModel.setPsecgroupname(emp.getDepartId());
						Intent intent = new Intent(mContext, ContactDetailActivity.class);
						intent.putExtra("obj", mModel);
						intent.putExtra("pid", image.getSpeckId());
						intent.putExtra("showChatBotton", true);
						mContext.startActivity(intent);
					}

				}
				break;
			case cn.com.quarelor.gctx.R.id.frame:
				// The frame tag holds the row position as an Integer, set in bindView.
				final SimpleMsgItem item = (SimpleMsgItem) getItem((Integer) v
						.getTag());

				if (item.getType() == 2) {
					// 语言消息
					ImageView voiceView;
					AnimationDrawable mVoiceAnimation;
					// Sent rows animate the user voice icon with left_voice, and received rows
					// animate the friend voice icon with right_voice.
					if (item.getIsSend()) {
						voiceView = (ImageView) v
								.findViewById(cn.com.quarelor.gctx.R.id.msg_user_voice);
						mVoiceAnimation = (AnimationDrawable) mContext
								.getResources().getDrawable(
										cn.com.quarelor.gctx.R.drawable.left_voice);
					} else {
						voiceView = (ImageView) v
								.findViewById(cn.com.quarelor.gctx.R.id.msg_friend_voice);
						mVoiceAnimation = (AnimationDrawable) mContext
								.getResources().getDrawable(
										cn.com.quarelor.gctx.R.drawable.right_voice);
					}
					voiceView.setImageDrawable(mVoiceAnimation);
					// The record file name is the second part of the stored path split on '/'. For
					// example, "rec/a.amr" gives "a.amr", so the path must contain a slash.
					MediaPlayService.getInstance().palyRecord(voiceView,
							mVoiceAnimation, item.getIsSend(),
							recorderLoader.getRecordFile(((RecordMsgItem) item).getRecordFilePath().split("/")[1]));
				} else if (item.getType() == 1 || item.getType() == 4 || item.getType() == 5 || item.getType()==99) {
					if (item instanceof ImageMsgItem) {
						ImageMsgItem imageItem = (ImageMsgItem) item;
						// A gif opens in its own viewer, using the local path when there is one,
						// otherwise the big-image URL.
						if (imageItem.getBigImg() != null && imageItem.getBigImg().contains("gif")) {
							Intent intent = new Intent(mContext, GifViewActivity.class);
							if (!TextUtils.isEmpty(imageItem.getLocalPath())) {
								intent.putExtra("img", imageItem.getLocalPath());
							} else {
								intent.putExtra("img", imageItem.getBigImg());
							}
							intent.putExtra("pid", personId);
							mContext.startActivity(intent);
						} else {
							// 收集会话中所有图片，供大图浏览翻页
							imageList.clear();
							for (int i = 0; i < source.size(); i++) {
								MessagePojo pojo = source.get(i);
								// Image and face messages add their local path with "LocalPath"
								// appended, or their file path. Type 6 messages add the text
								// between the outer braces inside the first [ and ]. For example,
								// content "x[{a||b}]" gives "{a||b}", then "a||b", then the parts
								// a and b, and b is added.
								if (pojo.getMsgType() == 1 || pojo.getMsgType() == 99) {
									if (pojo.getLocalPath() != null) {
										imageList.add(pojo.getLocalPath() + "LocalPath");
									} else {
										imageList.add(pojo.getFilePath());
									}
								} else if (pojo.getMsgType() == 6 && pojo.getContent().contains("[")
										&& pojo.getContent().indexOf("]") > pojo.getContent().indexOf("[") + 2) {
									String content = pojo.getContent().substring(pojo.getContent().indexOf("[") + 1, pojo.getContent().indexOf("]"));
									String[] parts = content.substring(1, content.length() - 1).split("\\|\\|");
									if (parts.length > 1) {
										imageList.add(parts[1]);
									}
								}
							}
							Intent intent = new Intent(mContext, ImageViewPagerActivity.class);
							// The opened image is the local path if set, otherwise the message
							// text when the big image is empty, otherwise the big-image URL.
							if (!TextUtils.isEmpty(imageItem.getLocalPath())) {
								intent.putExtra("current", imageItem.getLocalPath());
							} else if (TextUtils.isEmpty(imageItem.getBigImg())) {
								intent.putExtra("current", imageItem.getMsg());
							} else {
								intent.putExtra("current", imageItem.getBigImg());
							}
							// The cast holds because imageList is created as an ArrayList.
							intent.putStringArrayListExtra("bigurl", (ArrayList<String>) imageList);
							mContext.startActivity(intent);
						}
					} else if (item instanceof VideoMsgItem) {
						playActivity((VideoMsgItem) item);
					} else {
						toNavicateActivity((MapMsgItem) item);
					}
				} else if (item.getType() == 13) {
					// Article taps open the "url" value in the web view. If the key is absent or
					// null, nothing opens.
					try {
						JSONObject obj = new JSONObject(item.getMsg());
						if(!obj.isNull("url")){
							String url = obj.getString("url");
							Intent intent = new Intent(mContext, WebViewActivity.class);
							intent.putExtra("title", "详情");
							intent.putExtra("url", url);
							mContext.startActivity(intent);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (item.getType() == 59) {
					Intent intent = new Intent(mContext, MapInfoActivity.class);
					intent.putExtra("desc", item.getMsg());
					if(item.getIsSend()){
						intent.putExtra("sendername", MyApp.getInstance().getAccount().getName());
						intent.putExtra("senderid", MyApp.getInstance().getAccount().getIcon());
					}else{
						intent.putExtra("sendername", item.getSenderName());
						intent.putExtra("senderid", item.getHeadIcon());
					}
					mContext.startActivity(intent);
				}else if(item.getType() == 8){
					Intent intent = new Intent(mContext, NotifyActivity.class);
					TalkerRow talker = new TalkerRow();
					talker.setPid(this.personId);
					talker.setName(this.getGroupname());
					intent.putExtra("user", talker);
					mContext.startActivity(intent);
				}else if (item.getType() == 3||item.getType() == 9){
					FileMsgItem msgItem = (FileMsgItem) item;
					if (msgItem.getIsSend()) {
						// For the two customized ids compared here, sent files are always
						// downloaded again. Otherwise an existing local copy is opened directly.
						if ("zfb".equals(MyApp.getInstance().getCustomizedID()) || "ntsw".equals(MyApp.getInstance().getCustomizedID())) {
							beginDownload(msgItem);
						}else{
							if(!TextUtils.isEmpty(msgItem.getLocalFile()) && new File(msgItem.getLocalFile()).exists()){
								// Local files ending in ".true" open in TrueActivity in view mode.
								// The item id is the MD5 of the current time, so every open gets a
								// new id.
								if(msgItem.getLocalFile().endsWith(".true")){
									Intent intent = new Intent(mContext, TrueActivity.class);
									FileObject mFile = new FileObject();
									mFile.setFileTitle("");
									mFile.setMode(10);

									intent.putExtra("speakId", "");
									intent.putExtra("attaId", "");
									intent.putExtra("itemid", Md5.encode(String.valueOf(System.currentTimeMillis())));
									intent.putExtra("fileobj", mFile);
									intent.putExtra("type", 2);
									intent.putExtra("view", true);
									intent.putExtra("url", msgItem.getLocalFile());
									intent.putExtra("pdfurl", "");
									mContext.startActivity(intent);
								}else{
									UtilsHelper.openFile(getContext(), msgItem.getFileName() ,new File(msgItem.getLocalFile()));
								}
							}else{
								beginDownload(msgItem);
							}
						}
					} else {
						// A received file that is already downloaded is opened from the download
						// directory. If the name resolves outside that directory, the tap does
						// nothing.
						if(msgItem.isDownload()){
							String fileName =  msgItem.getFileName();
							File downloaded = downloadedFile(fileName);
							if (downloaded != null) {
								UtilsHelper.openFile(getContext(), msgItem.getFileName() , downloaded);
							}
						}else{
							beginDownload(msgItem);
						}
					}
				}else if(item.getType()==11){
					if(item instanceof MergeMsgItem){
						MergeMsgItem mergeMsgItem = (MergeMsgItem)item;
						Intent intent = new Intent(mContext, MergedDetailsActivity.class);
						intent.putExtra("mergedcontent", mergeMsgItem.getMsg());
						intent.putExtra("mergedsender", mergeMsgItem.getSendTo());
						intent.putExtra("mergedspeakid", mergeMsgItem.getSpeckId());
						intent.putExtra("mergedchattype", mChatType);
						mContext.startActivity(intent);
					}
				}else if(item.getType() == 10){
					String pubid = "";
					String pubname = "";
					// The message must contain the separator marker. The text before it is sent as
					// the packet id and the text after it as the name.
					pubid = item.getMsg().substring(0, item.getMsg().indexOf("#!@$#"));
					pubname = item.getMsg().substring(pubid.length()+"#!@$#".length(), item.getMsg().length());

					// This request carries the current user's id, while the title case below sends
					// the message speaker's id.
					byte[] data = SendRequest.GetPacketDetailInfo(MyApp.getInstance().getAccount().getUserid(),pubid, pubname);
					PushSDK.getInstance().sendData(mContext, data);
				}
				break;
			case com.zhihu.matisse.R.id.title:
				final SimpleMsgItem item2 = (SimpleMsgItem) getItem((Integer) v
						.getTag());
				String pubid = "";
				String pubname = "";
				pubid = item2.getMsg().substring(0, item2.getMsg().indexOf("#!@$#"));
				pubname = item2.getMsg().substring(pubid.length()+"#!@$#".length(), item2.getMsg().length());

				byte[] data = SendRequest.GetPacketDetailInfo(item2.getSpeckId(),pubid, pubname);
				PushSDK.getInstance().sendData(mContext, data);
				break;
		}
	}

	/**
	 * Sends a stored message again to its channel. The channel is found by the item's sendTo and
	 * the stored message by local id and cid, and if either is missing nothing happens.
	 */
	private void resendMsg(SimpleMsgItem item) {
		ChannelPojo chatter = (ChannelPojo) new Select().from(ChannelPojo.class).where("cid = ?", item.getSendTo()).executeSingle();
		PersonModel user =  MyApp.getInstance().getAccount();
        final MessagePojo msg =  (MessagePojo) new Select().from(MessagePojo.class).where("Id = ? and cid = ?", item.getId(), MyApp.getInstance().getAccount().getCid()).executeSingle();
		if (chatter == null || msg == null) {
			return;
		}

		// Item types become protocol message types: 0 Text, 2 Sound, 3 File, 9 NoticeFile, 99
		// Face, 59 Signed. Any other type, 1 for example, is sent as Image.
		Method.MessageType msgType =
				item.getType() == 0
						? Method.MessageType.MessageType_Text
						: item.getType() == 2
						? Method.MessageType.MessageType_Sound
						: item.getType() == 3
						? Method.MessageType.MessageType_File
						: item.getType() == 9
						? Method.MessageType.MessageType_NoticeFile
						:item.getType() == 99
						? Method.MessageType.MessageType_Face
						:item.getType() == 59
						? Method.MessageType.MessageType_Signed
						: Method.MessageType.MessageType_Image;


		Method.FontInfo fontInfo = new Method.FontInfo();
		fontInfo.szFontType = "";
		fontInfo.fontColor = 0;
		// The body is rebuilt from the stored sendBody and server id, so the resent message keeps
		// its original server id.
		final byte[] body = RequestTCPMessage.GroupMessage3(chatter.getChannelId(), chatter.getChannelName(), user.getUserid(), user.getName(), msgType, msg.getSendBody(), fontInfo, msg.getServerId(), userIds);
		msgBody = body;
		// Bodies of length 0 or 1 are not sent, and in that case the message is neither tracked
		// nor marked successful.
		if (body != null&&body.length>1) {
			// The message is registered with MessageTracker before the send is queued, under its
			// server id and creation time.
			MessageTracker.getInstance().trackMsg(msg.getServerId(), msg.getCreateTime(), 0);
			MyApp.getInstance().getExcutorService().submit(new Runnable() {
				// Runs on the app executor: sends the data, marks the stored message successful,
				// saves it, and broadcasts the refresh action so the open chat reloads.
				@Override
				public void run() {
					PushSDK.getInstance().sendData(mContext, body);
					msg.setSuccess(true);
					msg.save();
					Intent intent = new Intent("zwtx_action_refersh_current_msg");
					MyApp.getContext().sendBroadcast(intent);
				}});
		}
	}

	@Override
	public void uploadProgress(FileMsgItem item, long progress, long total) {
		FileUploadManager.getInstance().updateProgress(item, progress, total);
	}

	@Override
	public void uploadSuccess(final FileMsgItem item) {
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
	}

	@Override
	public void uploadEnd(final FileMsgItem fileMsgItem, final String mSendBody) {

		// These flags are set before the database lookup, so the row shows as uploaded even when
		// no stored message is found.
		fileMsgItem.setSuccess(true);
		fileMsgItem.setUploadFlag(true);
		fileMsgItem.setDownload(2);
		final MessagePojo mPojo = new Select().from(MessagePojo.class).where("Id=?", fileMsgItem.getId()).executeSingle();
		//现在需要将附件的参数上传上一个接口
		if(null != mPojo){

					//此处已经上传成功
					//保存
					final String[] represent = mSendBody.split("\\|\\|");
					// represent[0] is the server attachment name. It becomes the stored file path,
					// the postdata download URL and the attachment parameter below.
					if(represent.length>1){
						// The local path is stored with "||" markers, which are removed before the
						// copy.
						String filePath = fileMsgItem.getLocalFile().replaceAll("\\|\\|", "");
						FileUtil.copyFile(filePath, "files", fileMsgItem.getFileName());
						String fileUrl = MyApp.getInstance().getFileBaseUrl(0)+String.format("postdata/%s", represent[0]);
						mPojo.setFilePath(represent[0]);
						fileMsgItem.setFileUri(fileUrl);
						mPojo.setSendBody(mSendBody);
						mPojo.save();

					// The group upload endpoint is told about the file before the group message
					// goes out, so the message is announced only after this request succeeds.
					final String url = MyApp.getInstance().getFileBaseUrl(1)+"uploadGroup";
					final PersonModel account =  MyApp.getInstance().getAccount();
					RequestParams params = new RequestParams();
					params.put("groupid", fileMsgItem.getSendTo());
					params.put("filename", fileMsgItem.getFileName());
					params.put("userid", account.getUserid());
					params.put("attachment", represent[0]);
					// The file size is the second "||" part of the stored content, so that content
					// must have at least two parts.
					params.put("filesize", mPojo.getContent().split("\\|\\|")[1]);
					params.put("create_time", DateUtil.formatTimes(fileMsgItem.getCreateTime()));
					MyApp.getInstance().getHttpClient().post(mContext, url, params, new JsonHttpResponseHandler(){
						@Override
						public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
							super.onSuccess(statusCode, headers, response);

							Method.FontInfo fontInfo = new Method.FontInfo();
							fontInfo.szFontType = "";
							fontInfo.fontColor = 0;
							// On success a NoticeFile group message is built from mSendBody with
							// the stored server id. A RefreshConverEvent carrying that body is
							// posted whether or not the body is usable.
							final byte[] finalMsgBody = RequestTCPMessage.GroupMessage3(fileMsgItem.getSendTo(), getGroupname(), account.getUserid(), account.getName(), Method.MessageType.MessageType_NoticeFile, mSendBody, fontInfo, mPojo.getServerId(), userIds);
							EventBus.getDefault().post(new RefreshConverEvent(finalMsgBody,fileMsgItem.getSendTo(),mContext.getResources().getString(cn.com.quarelor.gctx.R.string.sharefile),1));
							// As in resendMsg, only bodies longer than one byte are sent, on the
							// executor.
							if(finalMsgBody != null && finalMsgBody.length >1) {
								MyApp.getInstance().getExcutorService().submit(new Runnable() {
									@Override
									public void run() {
										PushSDK.getInstance().sendData(MyApp.getContext(), finalMsgBody);
									}
								});
							}

							MessageTracker.getInstance().trackMsg(mPojo.getServerId(), mPojo.getCreateTime(), 0);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
							super.onFailure(statusCode, headers, responseString, throwable);
							// A failed report shows a toast only. The item already has its
							// uploaded flags set above.
							Toast.makeText(mContext, mContext.getResources().getString(cn.com.quarelor.gctx.R.string.file_upload_failed), Toast.LENGTH_SHORT).show();
						}

					});
					}


		}

		// The list is refreshed 200 ms later whatever the outcome, so the row shows the flags set
		// above.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				notifyDataSetChanged();

			}
		}, 200);
	}

	@Override
	public void downloadSuccess(final FileMsgItem item) {

		FileDownloadManager.getInstance().setHadDownload(item, "0");

		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// The file is resolved inside the download directory again. A name that leads
				// outside it only refreshes the list and opens nothing.
				String fileName = item.getFileName();
				File file = downloadedFile(fileName);
				if (file == null) {
					notifyDataSetChanged();
					return;
				}
				item.setLocalFile(file.getAbsolutePath());
				// A finished download opens at once, in TrueActivity for ".true" files and
				// otherwise through UtilsHelper.openFile.
				if(item.getLocalFile().endsWith(".true")){
					Intent intent = new Intent(mContext, TrueActivity.class);
					FileObject mFile = new FileObject();
					mFile.setFileTitle("");
					mFile.setMode(10);

					intent.putExtra("speakId", "");
					intent.putExtra("attaId", "");
					intent.putExtra("itemid", Md5.encode(String.valueOf(System.currentTimeMillis())));
					intent.putExtra("fileobj", mFile);
					intent.putExtra("type", 2);
					intent.putExtra("view", true);
					intent.putExtra("url", item.getLocalFile());
					intent.putExtra("pdfurl", "");
					mContext.startActivity(intent);
				}else{
					UtilsHelper.openFile(getContext(), item.getFileName(),file);
				}
				notifyDataSetChanged();
			}
		});

	}

	@Override
	public void downloadFail(final FileMsgItem item) {
	}


	@Override
	public void setProgress(final FileMsgItem item, final long progress) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				FileDownloadManager.getInstance().setProgress(
						item.getCreateTime() + "0", progress);
			}
		});
	}

	/**
	 *开始下载
	 */
	private void beginDownload(final FileMsgItem msgItem) {
		notifyDataSetChanged();
		MyApp.getInstance().getExcutorService().execute(new Runnable() {
			@Override
			public void run() {
				// A file name that resolves outside the download directory ends the call without a
				// request.
				if (downloadedFile(msgItem.getFileName()) == null) {
					return;
				}
				HttpURLConnection conn = null;
				try {
					URL url = new URL(msgItem.getFileUri());
					conn = (HttpURLConnection) url
							.openConnection();
					// Opening the connection and reading the response code checks that the file
					// still exists. Any code other than 200 shows the expired toast on the UI
					// thread, which requires mContext to be an Activity.
					if (conn.getResponseCode() != 200) {
						((Activity) mContext).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								notifyDataSetChanged();
								Toast.makeText(mContext,
										mContext.getResources().getString(cn.com.quarelor.gctx.R.string.file_expired), Toast.LENGTH_SHORT).show();
							}
						});
						return;
					}
				} catch (Exception e) {
					// A malformed URL or a network error ends the attempt without any message to
					// the user. The finally block still closes the connection.
					return;
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
				// The download is then queued with suffix "0" and need-tip off, and the list is
				// refreshed again after 500 ms.
				msgItem.setNeedTip(false);
				FileDownloadManager.getInstance().toDownload(msgItem, "0");

				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						notifyDataSetChanged();
					}
				}, 500);
			}
		});
	}

	/**
	 * 下载目录中的文件，文件名指向目录之外时返回 null
	 */
	private static File downloadedFile(String fileName) {
		File folder = new File(FileDownloadManager.getInstance().getBaseFile(), ".");
		File file = new File(FileDownloadManager.getInstance().getBaseFile(), fileName);
		try {
			String folderPath = folder.getCanonicalPath();
			if (file.getCanonicalPath().startsWith(folderPath + File.separator)) {
				return file;
			}
		} catch (IOException e) {
			// If resolving the canonical path fails, the trace is printed and the call returns
			// null.
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Cache of the views of one row, stored as the row view's tag. Each view type fills only the
	 * fields its layout has, and the rest stay null.
	 */
	private static class MsgHolder {
		ImageView voiceFriend;
		ImageView voiceUser;
		TextView nameView;
		TextView titleView;
		TextViewEx msgView;
		ImageView leftHead;
		ImageView rightHead;
		LinearLayout main;
		View frame;
		View play;
		ImageView iv_resend;
		SimpleDraweeView imgView;
		SimpleDraweeView img2View;
		ViewGroup.LayoutParams imgParams;
		TextView downloadView;
		ImageView fileIconView;
		TextView fileNameView;
		TextView fileSizeView;
		LineProgress progressView;
		TextView mergemsgtitle;
		TextView mergemsgbottom;
		TextView contentView;
		TextView whereView;
		TextView authorView;
		TextView qdusername,qddd,qdtime,qdbz,fjdesc;
	}

	@Override
	public void onDestory() {
		FileDownloadManager.getInstance().removeListener(this);
		FileUploadManager.getInstance().removeListener();
	}
}
