/*
 * Drives the OA home screen: a pull-to-zoom header with a replaceable background image and a
 * notice marquee, a grid of menu columns, and a tabbed task list, all fed by server requests.
 * onCreateView builds the views through init and initView. That path registers a refresh broadcast
 * receiver, requests columns when none are cached and, once the tab set is known, loads the first
 * tab's tasks. The arrays types, documentTitles, documentIcons and taskNum are index-aligned per
 * tab, so a tab index from taskSegment is always mapped through types before a list or count
 * request. Task actions, mark-as-read and OA events end by calling requestTaskList for the current
 * tab or by sending the refresh broadcast, which does the same. onDestroy undoes the receiver and
 * EventBus registrations made in init and onCreate.
 */
package cn.com.quarelor.ldbook.adapter.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TextView.BufferType;
import android.widget.Toast;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.event.HomeNumEvent;
import cn.com.quarelor.ldbook.event.OAEvent;
import cn.com.quarelor.ldbook.gesturelock.fragment.GestureLockSettingFragment;
import cn.com.quarelor.oa.activity.ImageCropActivity;
import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.activity.TaskCenterActivity;
import cn.com.quarelor.oa.adapter.MenuGridAdapter;
import cn.com.quarelor.oa.adapter.TaskCenterAdapter;
import cn.com.quarelor.oa.fragment.BqFragment;
import cn.com.quarelor.oa.fragment.CloudFragment;
import cn.com.quarelor.oa.fragment.ContactFragment;
import cn.com.quarelor.oa.fragment.GloBalFragment;
import cn.com.quarelor.oa.fragment.MailDetailFragment;
import cn.com.quarelor.oa.fragment.MailMainFragament;
import cn.com.quarelor.oa.fragment.NotifyDetailFragment;
import cn.com.quarelor.oa.fragment.NotifyFragment;
import cn.com.quarelor.oa.fragment.ScheduleFragment;
import cn.com.quarelor.oa.listener.DownloadCallback;
import cn.com.quarelor.oa.mail.MailConstants;
import cn.com.quarelor.oa.mail.MailItem;
import cn.com.quarelor.oa.models.FileItem;
import cn.com.quarelor.oa.models.MenuItem;
import cn.com.quarelor.oa.models.NotifyModel;
import cn.com.quarelor.oa.models.PersonModel;
import cn.com.quarelor.oa.models.TaskModel;
import cn.com.quarelor.oa.tools.ApiUtil;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.oa.tools.FileUtil;
import cn.com.quarelor.oa.tools.FragmentUtil;
import cn.com.quarelor.oa.tools.Md5;
import cn.com.quarelor.oa.tools.OACache;
import cn.com.quarelor.oa.tools.Uri2Path;
import cn.com.quarelor.oa.tools.Utils;
import cn.com.quarelor.oa.tools.WordTool;
import cn.com.quarelor.oa.widgets.CustomSegment;
import cn.com.quarelor.oa.widgets.TwDialogBuilder;
import cn.com.quarelor.oa.widgets.TwDownloadDialogBuilder;
import cn.com.quarelor.oalibrary.widgets.ScrollTextView;
import cn.com.quarelor.oalibrary.widgets.ScrollTextView.ChangeListener;
import cn.com.quarelor.word.util.LogUtil;

import com.activeandroid.util.SQLiteUtils;
import com.ecloud.pulltozoomview.PullToZoomScrollViewEx;
import com.loopj.android.http.MyAsyncHttpResponseHandler;
import com.loopj.android.http.MyJsonHttpResponseHandler;
import com.zhy.http.okhttp.OkHttpUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.apache.cordova.core.ProcessDBuilder;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;

/**
 * 首页：使用pulltozoom
 *
 */
public class OAFragment1 extends Fragment implements OnItemClickListener {

	private PullToZoomScrollViewEx scrollView;
	private PopupWindow popupWindow;
	private ListView todoList;
	private GridView grid1;
	private MenuGridAdapter gridAdapter1;
	private TaskCenterAdapter taskAdapter;
	private View popupWindowView;
	private ImageView zoomView;
	private ScrollTextView mqrqueeView;
	/**
	 * Path of the empty file created before launching the camera with request 3023;
	 * onActivityResult reads it back when the camera returns no Intent data.
	 */
	private String tempImgPath;
	/**
	 * Source image path handed to ImageCropActivity; reset on every non-cancelled result and set
	 * from the picked URI or from tempImgPath.
	 */
	private String imagePath;
	private CustomSegment taskSegment;
	/**
	 * Filled by initValues from the tab definitions; type -1 selects the notes list, which
	 * requestTaskList loads from a different endpoint.
	 */
	private int[] types;// 与标题对应的类型类型
	private String[] documentTitles;
	private int[] documentIcons;
	/**
	 * Notices cycled through the marquee; replaced only when a notice request returns at least one
	 * row, and scrollIndex always points into it.
	 */
	private List<NotifyModel> notifyList = new ArrayList<NotifyModel>();
	/**
	 * Shared spinner for requestTaskList and open; each of them may replace it with a new dialog,
	 * so callbacks dismiss whichever one is current.
	 */
	private Dialog loadDialog;
	private String currentTitle;
	/**
	 * Written by the background query in requestTodoCount and read in getNum's callback, where it
	 * is added to the server count for the app-icon badge.
	 */
	private int totleUnread;
	// 当前数量
	private int[] taskNum;
	/**
	 * Index into notifyList of the notice currently shown in the marquee; a tap on the marquee
	 * opens that notice.
	 */
	private int scrollIndex;
	private View noPermissionView;
	/**
	 * Retry button shown after column or OA-account failures; tapping it hides it and replays
	 * onUserEvent(null).
	 */
	private TextView requestBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Clearing the cached column lists makes the empty-list check in initView request columns
		// again for this instance.
		super.onCreate(savedInstanceState);
		MyOAApp.getInstance().setDrawableId(R.drawable.loading);
		ApiUtil.getInstance().getMainColumn().clear();
		ApiUtil.getInstance().getBeginColumn().clear();
		// Pairs with the unregister in onDestroy; onUserEvent then receives OAEvent on the main
		// thread.
		EventBus.getDefault().register(this);
		// The adapter is created before any view exists so initView can attach it to the list;
		// each row listener reads the TaskModel stored as the clicked view's tag.
		taskAdapter = new TaskCenterAdapter(getActivity());
		taskAdapter.setFavListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TaskModel model = (TaskModel) v.getTag();
				favAction(model);
			}
		});
		taskAdapter.setGetBackListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TaskModel model = (TaskModel) v.getTag();
				// An isForceBack value of "1" uses the forced take-back keyed by the current
				// process id; any other value, null included, uses the step-based recall.
				if ("1".equals(model.getIsForceBack())) {
					toForceBack(model);
				} else {
					toGetBack(model);
				}
			}
		});
		taskAdapter.setStatusListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TaskModel model = (TaskModel) v.getTag();
				if (model != null) {
					// Type 8 rows are received directly; type 9 rows may offer several items to
					// pick from in showMore. Rows of other types ignore the status click.
					if (8 == model.getType()) {
						recvTask(model);
					} else if (9 == model.getType()) {
						showMore(model);
					}
				}
			}
		});
	}

	/**
	 * Reads a JSON array of objects with title, icon and type under the given key and resolves
	 * title and icon names by reflection on resource classes, so a name without a matching field
	 * raises NoSuchFieldException. The three arrays are allocated at full length before the loop,
	 * so an exception part-way keeps earlier entries and leaves later slots null or zero. Example:
	 * an entry with type "3" at position 1 gives types[1] = 3.
	 */
	private void initValues(String key) {
		String value = Constant.getValue(key);
		try {
			JSONArray array = new JSONArray(value);
			int length = array.length();
			documentTitles = new String[length];
			documentIcons = new int[length];
			types = new int[length];
			for (int i = 0; i < length; i++) {
				JSONObject obj = array.getJSONObject(i);
				Field field = Class.forName("cn.com.quarelor.oa.R$string")
						.getField(obj.getString("title"));
				// getInt receives the Field object as its instance argument; for a static field
				// that argument is ignored, so the call returns the resource id.
				documentTitles[i] = getString(field.getInt(field));
				Field field1 = Class.forName("cn.com.quarelor.oa.R$drawable")
						.getField(obj.getString("icon"));
				documentIcons[i] = field1.getInt(field1);
				types[i] = Integer.parseInt(obj.getString("type"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 请求任务列表，同时获取待办数量，更新列表数量、首页数量和应用角标数量
	 */
	private void requestTaskList(final int type) {

		// A dialog that is still showing is reused so repeated tab taps don't stack spinners;
		// otherwise a new dialog replaces the field.
		if (loadDialog == null || !loadDialog.isShowing()) {
			loadDialog = new ProcessDBuilder(getActivity()).setNormalRotate()
					.create();
			loadDialog.show();
		}

		if (type == -1) {
			String url = String.format(ApiUtil.getInstance().getBQList(),
					MyOAApp.getInstance().getAccount().getUserId()
							+ "&column=0");
			OkHttpUtils.getInstance();
			OkHttpUtils.get().url(url).build()
					.execute(new MyJsonHttpResponseHandler() {
						@Override
						public void onSuccess(JSONObject response) {
							try {
								loadDialog.dismiss();
								JSONArray array = response
										.getJSONArray("dataArr");
								parseBQData(array, type);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(Throwable error) {
							loadDialog.dismiss();
							// On failure this branch clears the list; the other branch below
							// leaves any existing rows in place.
							taskAdapter.clear();
							taskAdapter.notifyDataSetChanged();
						}
					});
			return;
		}

		// 请求待办数量
		try {
			// The count request always uses type 0, whatever tab is selected, so the home count
			// and badge refresh on each non-notes list request; any exception is ignored so the
			// list request still runs.
			requestTodoCount(0);
		} catch (Exception e1) {
		}

		// Posts a JSON body with column 0, a page size of 10 and the selected type; the reply is
		// handled by the JSONArray overload of onSuccess.
		String url = ApiUtil.getInstance().getMainTodoList();
		try {
			JSONObject obj = new JSONObject();
			obj.put("column", "0");
			obj.put("type", String.valueOf(type));
			obj.put("pagesize", "10");
			obj.put("userId", MyOAApp.getInstance().getAccount().getUserId());
			obj.put("deptInfoDic", "phDepSty");
			StringEntity entity = new StringEntity(obj.toString());
			OkHttpUtils.getInstance();
			OkHttpUtils.postString().url(url).content(obj.toString()).build()
					.execute(new MyJsonHttpResponseHandler() {
						@Override
						public void onSuccess(JSONArray array) {
							super.onSuccess(array);
							try {
								// Dismissed before parsing so the spinner closes even when
								// parseTaskData throws.
								loadDialog.dismiss();
								parseTaskData(array, type);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(Throwable error) {
							loadDialog.dismiss();
							super.onFailure(error);
						}
					});
		} catch (Exception e) {

		}
	}

	/**
	 * 处理便签数据
	 */
	private void parseBQData(JSONArray array, int type) throws Exception {
		// Each note becomes a TaskModel carrying the requested type (-1), its content in the
		// postName slot, an empty time and the raw detailArr kept as JSON for BqFragment. A
		// missing title or detailArr throws out of the loop before any row reaches the adapter.
		List<TaskModel> dataList = new ArrayList<TaskModel>();
		int length = array.length();
		for (int i = 0; i < length; i++) {
			JSONObject obj = array.getJSONObject(i);
			TaskModel model = new TaskModel();
			model.setType(type);
			model.setTitle(obj.getString("title"));
			model.setPostName(obj.has("content") ? obj.getString("content") : "");
			model.setTime("");
			model.setCommentJson(obj.getJSONArray("detailArr").toString());
			dataList.add(model);
		}
		taskAdapter.addAll(dataList);
		taskAdapter.notifyDataSetChanged();
	}

	/**
	 * 解析任务列表
	 */
	private void parseTaskData(JSONArray array, final int type) throws Exception {

		// Parsing is delegated to the adapter, which is given the tab type along with the array.
		List<TaskModel> dataList = taskAdapter.parseTaskData(array, type);
		taskAdapter.addAll(dataList);
		taskAdapter.notifyDataSetChanged();
	}

	/**
	 * 收藏或取消收藏
	 */
	private void favAction(final TaskModel model) {
		// The same instanceId, workFlowId and userId body goes to the cancel endpoint or the add
		// endpoint, chosen by the model's current isFav flag.
		try {
			JSONObject obj = new JSONObject();
			obj.put("instanceId", model.getInstanceId());
			obj.put("workFlowId", model.getWorkFlowId());
			obj.put("userId", MyOAApp.getInstance().getAccount().getUserId());
			StringEntity entity = new StringEntity(obj.toString());
			if (model.isFav()) {
				String url = ApiUtil.getInstance().cancelFav();
				OkHttpUtils.getInstance();
				OkHttpUtils.postString().url(url).content(obj.toString())
						.build().execute(new MyAsyncHttpResponseHandler() {
							@Override
							public void onSuccess(String content) {
								// All UI work is skipped when the fragment has been detached
								// before the reply arrives, since getResources needs an attached
								// fragment.
								if(getActivity()!=null){
								// Cancel counts as done only on the exact body "1" (the add call
								// below expects "2"); the flag is flipped locally and the list
								// redrawn without a refetch.
								if ("1".equals(content)) {
									Utils.showToast(getResources().getString(R.string.fav_canceled), getActivity());
									model.setIsFav(false);
									taskAdapter.notifyDataSetChanged();
								} else {
									Utils.showToast(getResources().getString(R.string.fav_canceled_failed), getActivity());
								}
								}
							}

							@Override
							public void onFailure(Throwable error) {
								super.onFailure(error);
							}
						});
			} else {
				String url = ApiUtil.getInstance().toFav();
				OkHttpUtils.getInstance();
				OkHttpUtils.postString().url(url).content(obj.toString())
						.build().execute(new MyAsyncHttpResponseHandler() {
							@Override
							public void onSuccess(String content) {
								if(getActivity()!=null){
								if ("2".equals(content)) {
									Utils.showToast(getResources().getString(R.string.faved), getActivity());
									model.setIsFav(true);
									taskAdapter.notifyDataSetChanged();
								} else {
									Utils.showToast(getResources().getString(R.string.fav_failed), getActivity());
								}
								}
							}

							@Override
							public void onFailure(Throwable error) {
								super.onFailure(error);
							}
						});
			}
		} catch (Exception e) {

		}

	}

	/**
	 * Handles the REFRESH_LISTVIEW broadcast sent by doRead, onUserEvent or any other sender of
	 * that action, and reloads the selected tab. taskSegment stays null until initSegBar runs,
	 * which can wait on a network reply, so earlier broadcasts are ignored.
	 */
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (taskSegment != null) {
				final int lastItem = taskSegment.getLastItem();
				requestTaskList(types[lastItem]);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.oa_layout, null);
		init(view);
		// The gesture-lock entry is hidden when the app name contains the given text; its click
		// listener is still attached below.
		if (getString(cn.com.quarelor.oa.R.string.app_name).contains("南京")) {
			view.findViewById(R.id.gesture_lock).setVisibility(View.GONE);
		}
		view.findViewById(R.id.gesture_lock).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						FragmentUtil.navigateToInNewActivity(getActivity(),GestureLockSettingFragment.class, null);
					}
				});
		return view;
	}

	/**
	 * For type 0 the local unread sum is queried off the main thread and getNum then runs on the
	 * UI thread, so its callback can add that sum to the server count; other types go straight to
	 * getNum.
	 */
	private void requestTodoCount(final int type) {
		if (type == 0) {// 收文
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Sums is_read over rows with is_read >= 1 for the current account's cid; the
					// result goes into a field, so getNum reads whatever value was last written
					// there.
					totleUnread = SQLiteUtils
							.countQuery(
									"select sum(is_read) from conversation where is_read>= 1 and cid=?",
									new String[] { String.valueOf(MyApp
											.getInstance().getAccount()
											.getCid()) });
					// When the activity is gone by the time the query finishes, no count request
					// is made.
					if (getActivity() != null) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								getNum(type);
							}
						});
					}
				}
			}).start();
		} else {
			getNum(type);
		}
	}

	/**
	 * Builds the count URL from the type and the URL-encoded user id, then stores the returned
	 * count in the matching tab through setCount. Only type 0 also updates the launcher badge and
	 * posts a HomeNumEvent. Example: count 5 with totleUnread 3 sets the badge to 8; count 0 with
	 * 0 unread removes it.
	 */
	public void getNum(final int type) {
		String url = String.format(ApiUtil.getInstance().getTaskCount(), type,
				URLEncoder.encode(MyOAApp.getInstance().getAccount()
						.getUserId()));
		OkHttpUtils.getInstance();
		OkHttpUtils.get().url(url).build()
				.execute(new MyJsonHttpResponseHandler() {
					@Override
					public void onSuccess(JSONObject response) {
						super.onSuccess(response);
						try {
							int cout = response.getInt("count");
							if (type == 0) {
								int total = totleUnread + cout;
								if (total != 0) {
									ShortcutBadger.applyCount(getActivity(),
											total);
								} else {
									ShortcutBadger.removeCount(getActivity());
								}
								EventBus.getDefault()
										.post(new HomeNumEvent(cout, false));
							}
							setCount(type, cout);
							// Any exception in this block, including one from reading count, is
							// caught and the update is dropped.
							taskSegment.setNums(taskNum);
						} catch (Exception e) {
						}
					}

					@Override
					public void onFailure(Throwable error) {
						super.onFailure(error);
					}
				});
	}

	/**
	 * Writes the count into the slot of the first tab whose type matches; a type with no tab is
	 * ignored. Example: types {0, 1, 4} with type 4 sets taskNum[2].
	 */
	private void setCount(int type, int count) {
		for (int i = 0; i < types.length; i++) {
			if (types[i] == type) {
				taskNum[i] = count;
				break;
			}
		}

	}

	/**
	 * 这里是获取已完成类型的数量
	 * 
	 * @throws Exception
	 */
	private void requestFinishCount() throws Exception {
		String url = ApiUtil.getInstance().getTaskCount1();
		JSONObject obj = new JSONObject();
		obj.put("userId", MyOAApp.getInstance().getAccount().getUserId());
		obj.put("type", "4");
		StringEntity entity = new StringEntity(obj.toString());
		OkHttpUtils.getInstance();
		OkHttpUtils.postString().url(url).content(obj.toString()).build()
				.execute(new MyJsonHttpResponseHandler() {
					@Override
					public void onSuccess(JSONObject response) {
						super.onSuccess(response);
						try {
							int cout = response.getInt("count");
							taskNum[2] = cout;
							taskSegment.setNums(taskNum);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable error) {
						super.onFailure(error);
					}
				});
	}

	/**
	 * 请求首页栏目
	 */
	private void requestColumns() {
		// On success=true the reply goes to ApiUtil.init, which fills the shared column list that
		// initData copies into the grid, and then notices are loaded. A success=false reply, a
		// parse error and a network failure all show a toast and the retry button, but only while
		// attached.
		String url = String.format(Constant.MAIN_COLUMN(),
				URLEncoder.encode(MyOAApp.getInstance().getAccount().getUserId()));
		OkHttpUtils.getInstance();
		OkHttpUtils.get().url(url).build()
				.execute(new MyJsonHttpResponseHandler() {
					@Override
					public void onSuccess(JSONObject response) {
						super.onSuccess(response);
						try {
							if (response.getBoolean("success") == true) {
								ApiUtil.getInstance().init(response);
								initData();
								requestNotification();
							} else {
								if (getActivity() != null) {
									Toast.makeText(
											getActivity(),
											getResources().getString(
													R.string.get_column_failoed),
											Toast.LENGTH_SHORT).show();
									showRequestBtn();
								}
							}
						} catch (Exception e) {
							if (getActivity() != null) {
								Toast.makeText(
										getActivity(),
										getResources().getString(
												R.string.get_column_failoed),
										Toast.LENGTH_SHORT).show();
								showRequestBtn();
							}
						}
					}

					@Override
					public void onFailure(Throwable error) {
						super.onFailure(error);
						if (getActivity() != null) {
							Toast.makeText(getActivity(), R.string.server_err,
									Toast.LENGTH_SHORT).show();
							showRequestBtn();
						}
					}
				});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled pick or capture changes nothing.
		if (resultCode == Activity.RESULT_CANCELED) {
			return;
		}

		// Cleared so any branch below that finds nothing leaves it null and the crop step is
		// skipped.
		imagePath = null;

		// Requests 3021 (gallery) and 3023 (camera) produce a source path and start the crop
		// screen with 3022; 3022 reloads the zoom image from the avatar file named by the MD5 of
		// the user id.
		switch (requestCode) {
		// 更换背景图片操作的返回
		case 3021:
		case 3023: {
			if (data != null) {
				Uri uri = data.getData();

				// A drawFlag extra marks a result whose URI string is used as the path unchanged.
				boolean drawFlag = data.getBooleanExtra("drawFlag", false);
				if (drawFlag) {
					imagePath = uri.toString();
				} else {
					if (uri == null) {
						return;
					}
					// file URIs map straight to their path; other URIs are resolved to a file path
					// through Uri2Path.
					if (uri.toString().startsWith("file:///")) {
						imagePath = uri.getPath();
					} else {
						imagePath = Uri2Path.getImageAbsolutePath(getActivity(),
								uri);
					}
				}
			} else {
				// With no Intent data, the image written to tempImgPath is decoded and saved back
				// into the same file as JPEG at quality 100; any error is swallowed and the crop
				// still opens with that path.
				try {
					imagePath = tempImgPath;
					Bitmap bitmap = Utils.decodeFile(imagePath);
					OutputStream outstrem = null;
					File imgFile = new File(imagePath);
					outstrem = new FileOutputStream(imgFile);
					try {
						bitmap.compress(CompressFormat.JPEG, 100, outstrem);
						outstrem.flush();
					} finally {
						outstrem.close();
					}
				} catch (Exception e) {

				}

			}

			// 打开裁剪页面
			if (imagePath != null) {
				Intent intent = new Intent(getActivity(),
						ImageCropActivity.class);
				intent.putExtra("file", imagePath);
				startActivityForResult(intent, 3022);
			}
		}
			break;
		// 裁剪完成后刷新背景图
		case 3022: {
			// An empty avatar path keeps the current background image.
			String avatar = FileUtil.getAvatar(Md5.encode(MyOAApp.getInstance()
					.getAccount().getUserId()));
			if (!TextUtils.isEmpty(avatar)) {
				zoomView.setImageBitmap(BitmapFactory.decodeFile(avatar));
			}
		}
			break;
		default:
			break;
		}
	}

	/**
	 * 更改首页背景
	 */
	private void toChooseBg() {
		// 创建popupwindow
		popupWindowView = LayoutInflater.from(getActivity()).inflate(
				R.layout.pick_window, null);
		// A focusable full-screen popup; all three buttons share one listener type that switches
		// on the view id.
		popupWindow = new PopupWindow(popupWindowView,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setAnimationStyle(R.style.popupAnimation);

		// 初始化底部图标
		popupWindowView.findViewById(R.id.button1).setOnClickListener(
				new ButtonOnClickListener());
		popupWindowView.findViewById(R.id.button2).setOnClickListener(
				new ButtonOnClickListener());

		popupWindowView.findViewById(R.id.button3).setOnClickListener(
				new ButtonOnClickListener());
		popupWindow.showAtLocation((View) popupWindowView.findViewById(R.id.button1),
				Gravity.CENTER, 0, 0);
	}

	/**
	 * button1 creates an empty temp file and asks the camera to write into it (3023); button2
	 * opens the gallery picker (3021); button3 only closes the popup.
	 */
	private class ButtonOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.button1: // 相机
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1); //指定视频清晰度，默认最高；范围为0~1
				tempImgPath = FileUtil.tempPicPath();
				File tempFile = new File(tempImgPath);
				try {
					tempFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// With EXTRA_OUTPUT set, the camera usually returns no data, which sends
				// onActivityResult to the tempImgPath branch.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
				startActivityForResult(intent, 3023);
				popupWindow.dismiss();
				break;
			case R.id.button2:// 图库
				Intent intent1 = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent1, 3021);
				popupWindow.dismiss();
				break;
			case R.id.button3: // 取消
				popupWindow.dismiss();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Marks the notice as read in OACache before opening its detail page; the index comes from
	 * scrollIndex, which the marquee keeps inside notifyList. An empty list does nothing.
	 */
	private void toNotifyDetail(int index) {

		if(notifyList.size() == 0) {

			return;
		}
		Bundle bundle = new Bundle();
		OACache.getInstance().addCache(notifyList.get(index).getNid());
		bundle.putSerializable("model", notifyList.get(index));
		FragmentUtil.navigateToInWebviewActivity(getActivity(),
				NotifyDetailFragment.class, bundle);
	}

	/**
	 * 获取栏目未读数量的接口
	 */
	private void requestColumnCount() {
		// Per-column unread counts reach the grid adapter only when success is the string "true";
		// parse errors and failures are ignored, leaving the earlier counts shown.
		String url = String.format(Constant.MAIN_UNREAD(), URLEncoder
				.encode(MyOAApp.getInstance().getAccount().getUserId()));
		OkHttpUtils.getInstance();
		OkHttpUtils.get().url(url).build().execute(new MyAsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				try {
					JSONObject obj = new JSONObject(content);
					String returnFlag = obj.getString("success");
					if ("true".equals(returnFlag)) {
						JSONArray array = obj.getJSONArray("data");
						gridAdapter1.initColumnCount(array);
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void onFailure(Throwable error) {
			}
		});
	}

	/**
	 * 开始启动自定义的view
	 */
	@Override
	public void onResume() {
		// The marquee runs only while resumed; columns are requested again if the grid is still
		// empty, and unread counts are refreshed on every resume.
		super.onResume();
		mqrqueeView.startMarqueen();
		if (gridAdapter1.getCount() == 0) {
			requestColumns();
		}
		requestColumnCount();
	}

	@Override
	public void onDestroy() {
		// Clears the read-notice cache filled by requestNotification and toNotifyDetail, then
		// undoes the registrations from init and onCreate.
		super.onDestroy();
		OACache.getInstance().clearAll();
		getActivity().unregisterReceiver(refreshReceiver);
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stopped here and restarted in onResume so the marquee does not animate while paused.
		mqrqueeView.stopMarqueen();
	}

	/**
	 * Builds the screen: retry button, loading indicator, pull-to-zoom header with background
	 * image and marquee, task list with a show-all footer, and the menu grid. It then starts the
	 * column, tab-set and delegation requests whose replies finish the setup.
	 */
	private void initView(View headView) {


		noPermissionView = headView.findViewById(R.id.no_permission);
		requestBtn = (TextView) headView.findViewById(R.id.request);
		requestBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Replays the OA event flow, which fetches an account if needed and then requests
				// columns.
				requestBtn.setVisibility(View.GONE);
				onUserEvent(null);
			}
		});

		loadView = (TextView) headView.findViewById(R.id.load);
		initLoadImg(loadView);

		scrollView = (PullToZoomScrollViewEx) headView		
				.findViewById(R.id.pullView);
		View headViewCon = LayoutInflater.from(getActivity()).inflate(
				cn.com.quarelor.oa.R.layout.oa_profile_head_view, null, false);
		View capture=headViewCon.findViewById(R.id.button_capture);
		capture.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 更改首页背景图片
				toChooseBg();
			}
		});

		mqrqueeView = (ScrollTextView) headViewCon
				.findViewById(cn.com.quarelor.oa.R.id.autoTextScroll);
		mqrqueeView.setVisibility(View.VISIBLE);
		mqrqueeView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toNotifyDetail(scrollIndex);
			}
		});
		 // The zoom image is the saved avatar file for the user-id hash when one exists, otherwise
		 // a default drawable looked up by name; with no account or user id the default is used.
		 zoomView = (ImageView) LayoutInflater
				.from(getActivity()).inflate(cn.com.quarelor.oa.R.layout.oa_profile_zoom_view,
						null, false);
		if (MyOAApp.getInstance().getAccount() != null && !TextUtils.isEmpty(MyOAApp.getInstance().getAccount().getUserId())) {
			String avatar = FileUtil.getAvatar(Md5.encode(MyOAApp.getInstance()
					.getAccount().getUserId()));
			if (!TextUtils.isEmpty(avatar)) {
				zoomView.setImageBitmap(BitmapFactory.decodeFile(avatar));
			}else{
				int id2 = getResources().getIdentifier("oa_ic_img_profile_bg",
						"drawable", getActivity().getPackageName());
				zoomView.setImageResource(id2);
			}
		}else{
			int id2 = getResources().getIdentifier("oa_ic_img_profile_bg",
					"drawable", getActivity().getPackageName());
			zoomView.setImageResource(id2);
		}	
		View contentView = LayoutInflater.from(getActivity()).inflate(cn.com.quarelor.oa.R.layout.oa_profile_content_view1, null, false);

	
		scrollView.setHeaderView(headViewCon);
		scrollView.setZoomView(zoomView);
		scrollView.setScrollContentView(contentView);

		int mScreenWidth = Utils.getScreenWidth(getActivity());
		// Header height is half the screen width, e.g. 540 px on a 1080 px screen.
		int mHeaderHeight = (int) (mScreenWidth / 2.0f);
		LayoutParams headerParams = new LayoutParams(mScreenWidth, mHeaderHeight);
		scrollView.setHeaderLayoutParams(headerParams);
		if (Constant.getValue("STYLE_FRAGMENT", 0) ==1) {
			// 隐藏简洁风格栏目
			scrollView.setHideHeader(true);
		}

		todoList = (ListView) scrollView.getPullRootView().findViewById(R.id.list);
		todoList.setFocusable(false);

		// The footer is a 50dp row with a centred label; tapping it opens the task center on the
		// selected tab.
		AbsListView.LayoutParams layoutParams=new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, Utils.convertDIP2PX(getActivity(), 50));
		LinearLayout linearLayout=new LinearLayout(getActivity());
		linearLayout.setLayoutParams(layoutParams);
		TextView footView=new TextView(getActivity());
		LayoutParams linearParams=new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		int p=Utils.convertDIP2PX(getActivity(), 10);
		footView.setPadding(p, p, p, p);
		footView.setTextColor(ContextCompat.getColor(getContext(),R.color.text_gray));
		footView.setText(cn.com.quarelor.oa.R.string.oa_show_all);
		footView.setGravity(Gravity.CENTER);
		footView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		footView.setCompoundDrawablesWithIntrinsicBounds(0,0, cn.com.quarelor.oa.R.drawable.oa_double_arror,0);
		linearLayout.setGravity(Gravity.CENTER);
		linearLayout.addView(footView);
		linearLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (taskSegment != null) {
					Intent intent = new Intent(getActivity(),
							TaskCenterActivity.class);
					intent.putExtra("tabIndex", taskSegment.getLastItem());
					startActivity(intent);
					getActivity().overridePendingTransition(
							R.anim.push_left_in, R.anim.push_left_out);
				}
			}
		});
		linearLayout.setBackgroundColor(ContextCompat.getColor(getContext(),R.color.light_gray));
		todoList.addFooterView(linearLayout);
		todoList.setAdapter(taskAdapter);
		todoList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TaskModel model = (TaskModel) parent
						.getItemAtPosition(position);
				// Type -1 rows are notes and open BqFragment with the stored detail JSON; rows
				// with a messageId are mail and open MailDetailFragment; the rest open a form
				// through WordTool.
				if (-1 == model.getType()) {
					Bundle bundle = new Bundle();
					bundle.putString("sub", model.getCommentJson());
					FragmentUtil.navigateToInNewActivity(getActivity(),
							BqFragment.class, bundle);
				} else {
					if (!TextUtils.isEmpty(model.getMessageId())) {
						int icon = R.drawable.oa_mail_icon_rec;
						// message_type "1" switches to the sent-mail icon; otherwise the
						// received-mail icon stays.
						if (model.getMessage_type().equals("1")) {
							icon = R.drawable.oa_mail_icon_sent;
						}

						Bundle bundle = new Bundle();
						bundle.putInt("drawable", icon);
						MailItem item = new MailItem();
						item.title = model.getTitle();
						item.date = model.getSendTime();
						item.messageId = model.getMessageId();
						item.otherName = model.getPostName();
						bundle.putInt("drawable", icon);
						bundle.putBoolean("refersh", true);
						bundle.putSerializable("model", item);
						FragmentUtil.navigateToInNewActivity(getActivity(),
								MailDetailFragment.class, bundle);
					} else {
						// 考勤审批表单
						if ("2".equals(model.getMessage_type())) {
							WordTool.callHand(getActivity(), "", model, true);
						}
						// 待办 传leaveflag 0，允许回退 1，不允许回退
						else {
							// The flag is true for every type except 0.
							WordTool.callHand(
									getActivity(),
									"",
									model,
									model.getType() != 0);
						}
					}
				}
			}
		});

		todoList.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				final TaskModel model = (TaskModel) parent
						.getItemAtPosition(position);
				// Long press acts only on the first tab and only on mail rows or message_type "2";
				// otherwise it returns false so the event is not consumed.
				if (taskSegment.getLastItem() != 0
						|| (!"2".equals(model.getMessage_type()) && TextUtils
								.isEmpty(model.getMessageId())))
					return false;
				TwDialogBuilder builder = new TwDialogBuilder(getActivity());
				builder.setTitle(R.string.attention)
						.setItems(
								new String[] { "已阅" },
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										doRead(model);
									}
								}).create().show();

				return true;
			}
		});

		grid1 = (GridView) scrollView.getPullRootView().findViewById(R.id.level_2);
		gridAdapter1 = new MenuGridAdapter(getActivity());
		grid1.setAdapter(gridAdapter1);
		grid1.setFocusable(false);
		grid1.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				MenuItem clickedItem = (MenuItem) parent
						.getItemAtPosition(position);
				pick(clickedItem);
			}
		});

		// 如果主栏目没有初始化就再次请求栏目数据
		if (ApiUtil.getInstance().getMainColumn() == null
				|| ApiUtil.getInstance().getMainColumn().size() == 0) {
			requestColumns();
		}

		// With TASK_RECV on, the server chooses the tab set: body "success" selects DOCUMENTS1,
		// any other body or a failure selects DOCUMENTS, so initSegBar runs once on each path.
		if (Constant.getValue("TASK_RECV", 0) == 1) {
			// 判断是否需要显示已接收的
			OkHttpUtils.getInstance();
			OkHttpUtils.get()
					.url(String.format(ApiUtil.getInstance().HAD_RECV_URL(),
							MyOAApp.getInstance().getAccount().getUserId()))
					.build().execute(new MyAsyncHttpResponseHandler() {
						@Override
						public void onSuccess(String content) {
							if ("success".equals(content)) {
								// 显示已接收
								initSegBar("DOCUMENTS1");
							} else {
								// 不显示已接收
								initSegBar("DOCUMENTS");
							}
						}

						@Override
						public void onFailure(Throwable error) {
							super.onFailure(error);
							LogUtil.showToast(getString(R.string.oa_server_err));
							initSegBar("DOCUMENTS");
						}
					});
		} else {
			initSegBar("DOCUMENTS");
		}

		// 权限委托
		if (Constant.getValue("REQUEST_PERMISSION", 0) == 1) {
			OkHttpUtils.getInstance();
			// A non-empty entrustUserName shows the delegation banner naming that user; an empty
			// name leaves the banner hidden.
			OkHttpUtils.get().url(String.format(ApiUtil.getInstance().REQUEST_PERMISSION(), MyOAApp.getInstance().getAccount().getUserId())).build().execute(new MyAsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String content) {
					try {
						JSONObject jsonObject = new JSONObject(content);
						String permissionUser = jsonObject.getString("entrustUserName");
						if (!TextUtils.isEmpty(permissionUser)) {
							showNoPermissionView(permissionUser);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Throwable error) {
					super.onFailure(error);
				}
			});
		}
	}

	private void showNoPermissionView(String permissionUser) {
		noPermissionView.setVisibility(View.VISIBLE);
		((TextView) noPermissionView.findViewById(com.zhihu.matisse.R.id.message)).setText(getString(R.string.no_permission_info, permissionUser));
	}

	/**
	 * Loads the tab definitions for the key, records the key on MyOAApp, sizes taskNum to the tab
	 * count and wires tab taps to requestTaskList with the tapped tab's type. Each tab view
	 * carries its index as the tag. It then loads the first tab; an empty definition list makes
	 * types[0] throw, which is swallowed.
	 */
	private void initSegBar(String type) {
		initValues(type);
		MyOAApp.getInstance().setDocument(type);
		// tab内容
		taskSegment = (CustomSegment) scrollView.getPullRootView()
				.findViewById(R.id.frame);
		taskSegment.initTabItems(documentTitles.length);
		taskNum = new int[documentTitles.length];
		taskSegment.initData(documentTitles, documentIcons);
		int len = documentTitles.length;
		taskSegment.setDelegateListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissing first makes requestTaskList create a fresh spinner instead of reusing
				// one from an earlier request.
				if (loadDialog != null) {
					loadDialog.dismiss();
				}

				int index = (Integer) v.getTag();
				requestTaskList(types[index]);

			}
		});

		try {
			// 请求第一个栏目的任务列表
			requestTaskList(types[0]);
		} catch (Exception e) {

		}
	}

	// 设置已阅接口
	private void doRead(final TaskModel model) {
		// Mail rows post messageId to the mail endpoint; other rows post processId and userId. On
		// the exact body "success" it broadcasts REFRESH_LISTVIEW, which reloads the current tab
		// through refreshReceiver.
		JSONObject postObject = new JSONObject();
		try {
			String url = null;
			if (!TextUtils.isEmpty(model.getMessageId())) {
				// 邮件
				url = MailConstants.READ_MAIL_URL;
				postObject.put("messageId", model.getMessageId());
			} else {
				// 待阅
				url = ApiUtil.getInstance().READ_FILE_URL();
				postObject.put("processId", model.getProcessId());
				postObject.put("userId", model.getUserId());
			}

			showLoadImg();
			StringEntity entity = new StringEntity(postObject.toString(),
					"utf-8");

			OkHttpUtils.getInstance();
			OkHttpUtils.postString().url(url).content(postObject.toString()).build().execute(new MyAsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String content) {
					dismissLoadImg();
					if ("success".equals(content)) {
						getActivity().sendBroadcast(new Intent(
								"cn.com.quarelor.pro.ui.REFRESH_LISTVIEW"));
					} else {
						LogUtil.showToast(getString(R.string.qqsb));
					}
				}

				@Override
				public void onFailure(Throwable error) {
					super.onFailure(error);
					dismissLoadImg();
					LogUtil.showToast(getString(R.string.server_err));
				}
			});
		} catch (java.nio.charset.UnsupportedCharsetException e) {
			dismissLoadImg();
			LogUtil.showToast(getString(R.string.qqsb));
			e.printStackTrace();
		} catch (JSONException e) {
			dismissLoadImg();
			LogUtil.showToast(getString(R.string.qqsb));
			e.printStackTrace();
		}
	}

	public void init(View rootView) {
		initView(rootView);
		IntentFilter filter = new IntentFilter("cn.com.quarelor.pro.ui.REFRESH_LISTVIEW");
		// Registered after initView, so a broadcast can arrive before taskSegment exists;
		// refreshReceiver checks for that.
		getActivity().registerReceiver(refreshReceiver, filter);
	}

	/**
	 * Copies the shared main column list into the grid adapter, then resizes the grid for the new
	 * item count.
	 */
	private void initData() {
		List<MenuItem> menuItems = new ArrayList<MenuItem>();
		menuItems.addAll(ApiUtil.getInstance().getMainColumn());
		gridAdapter1.addAll(menuItems);
		gridAdapter1.notifyDataSetChanged();
		initGridView();
	}

	private void initGridView() {
		int count = gridAdapter1.getCount();
		int width = 0;
		LayoutParams params = null;
		// More than five items make the grid wider than the screen, one fifth of the screen per
		// item: 8 items on 1080 px give 216 px columns and a 1728 px wide grid.
		if (count > 5) {
			width = Utils.getScreenWidth(getContext()) / 5;
			params = new LayoutParams(width * count, LayoutParams.WRAP_CONTENT);
		} else {
			// Five items or fewer split the screen evenly; 4 items on 1080 px give 270 px columns.
			// An empty grid uses the full screen width as its column width.
			width = Utils.getScreenWidth(getContext()) / Math.max(count, 1);
			params = new LayoutParams(Utils.getScreenWidth(getContext()),
					LayoutParams.WRAP_CONTENT);
		}
		grid1.setColumnWidth(width);
		grid1.setLayoutParams(params);
	}

	/**
	 * Body for the notice list: column 0, page 0 and the current user id; null is returned if
	 * building it fails.
	 */
	private String getPostEntity() {
		JSONObject obj = null;
		String entity = null;
		try {
			obj = new JSONObject();
			obj.put("columnId", "0");
			obj.put("pageNum", String.valueOf(0));
			obj.put("userId", MyOAApp.getInstance().getAccount().getUserId());
			entity = obj.toString();
		} catch (Exception e) {
			return entity;
		}
		return entity;
	}

	/**
	 * 消息、通知
	 */
	private void requestNotification() {
		// Reads rows from the data array of the first element of the reply; an empty row list
		// returns early and keeps the previous notices and marquee.
		OkHttpUtils.getInstance();
		OkHttpUtils
				.postString()
				.url(ApiUtil.getInstance().NOTIFY_LIST_URL())
				.content(getPostEntity())
				.build()
				.execute(new MyJsonHttpResponseHandler() {
					@Override
					public void onSuccess(JSONArray array) {
						try {
							JSONObject obj = array.getJSONObject(0);
							JSONArray rows = obj.getJSONArray("data");
							int len = rows.length();
							if (rows.length() == 0) {
								return;
							}

							notifyList.clear();
							scrollIndex = 0;
							for (int i = 0; i < len; i++) {
								obj = rows.getJSONObject(i);
								NotifyModel model = new NotifyModel();
								model.setTitle(obj.getString("title"));
								model.setNid(obj.getString("id"));
								model.setTime(obj.getString("date"));
								model.setAuthor(obj.getString("author"));
								model.setIsRead(obj.getInt("isRead"));
								// 如果已经读过，就添加到缓存里面
								if (model.getIsRead() == 1) {
									OACache.getInstance().addCache(
											model.getNid());
								}
								notifyList.add(model);
							}

							// The marquee starts on the first title; each change callback advances
							// scrollIndex and wraps to 0 at the end, e.g. with 3 notices it goes
							// 0, 1, 2, 0.
							mqrqueeView
									.restartMarqueen(notifyList.get(scrollIndex)
											.getTitle());
							mqrqueeView
									.setChangeListener(new ChangeListener() {
										@Override
										public void change() {
											scrollIndex++;
											if (scrollIndex >= notifyList
													.size()) {
												scrollIndex = 0;
											}
											mqrqueeView.setText(
													notifyList.get(scrollIndex)
															.getTitle(),
													BufferType.NORMAL);
										}
									});

						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable error) {
						super.onFailure(error);
					}
				});
	}

	/**
	 * Routes a menu item by its numeric id string; a non-numeric id throws NumberFormatException.
	 * Ids 1, 2, 6, 7, 8, 48 and 55 open fixed screens; any other id is treated as a form link and
	 * handled by open.
	 */
	public void pick(MenuItem item) {
		int index = Integer.parseInt(item.getId());
		switch (index) {
		case 1: {
			Intent intent = new Intent(getActivity(), TaskCenterActivity.class);
			intent.putExtra("tabIndex", taskSegment.getLastItem());
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.oa_push_left_in,
					R.anim.oa_push_left_out);
		}
			break;
		case 2: {
			Bundle bundle = new Bundle();
			bundle.putString("title", item.getTitle());
			FragmentUtil.navigateToInNewActivity(getActivity(),
					NotifyFragment.class, bundle);
		}
			break;
		case 55: {// 外部链接
			Bundle bundle = new Bundle();
			bundle.putString("linkUrl", item.getLinkUrl());
			bundle.putString("title", item.getTitle());
			FragmentUtil.navigateToInWebviewActivity(getActivity(),
					GloBalFragment.class, bundle);
		}
			break;
		case 6: {
			Bundle bundle = new Bundle();
			bundle.putString("title", item.getTitle());
			FragmentUtil.navigateToInNewActivity(getActivity(),
					ScheduleFragment.class, bundle);
		}
			break;
		case 7: {// 同事
			currentTitle = item.getTitle();
			// From Android M the contacts permission is checked at runtime; when missing, request
			// 1003 is sent and onRequestPermissionsResult opens the contacts screen with
			// currentTitle once it is granted.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				String[] permissionArray = {
						Manifest.permission.WRITE_CONTACTS
				};
				boolean shouldRequestPer = false;
				for (String permission : permissionArray) {
					if (getActivity().checkSelfPermission(permission)
							!= PackageManager.PERMISSION_GRANTED) {
						shouldRequestPer = true;
					}
				}
				if (shouldRequestPer) {
					LogUtil.showToast("请先开启通讯录权限!");
					requestPermissions(permissionArray, 1003);
					return;
				}
			}
			Bundle bundle = new Bundle();
			bundle.putString("title", currentTitle);
			FragmentUtil.navigateToInNewActivity(getActivity(),
					ContactFragment.class, bundle);
		}
			break;
		case 8: {// 云盘
			Bundle bundle = new Bundle();
			bundle.putString("title", item.getTitle());
			FragmentUtil.navigateToInNewActivity(getActivity(),
					CloudFragment.class, bundle);
		}
			break;
		// 邮件
		case 48: {
			Bundle bundle = new Bundle();
			bundle.putString("title", item.getTitle());
			FragmentUtil.navigateToInNewActivity(getActivity(),
					MailMainFragament.class, bundle);

		}
			break;
		default: {
			open(item);
		}
			break;
		}
	}

	/**
	 * GETs the item's link with userId and jsonType appended; the appended part starts with "&",
	 * so it extends a query string already in linkUrl. With no pdfurl the form opens directly;
	 * with one, the file named by the last path segment opens at once if already in the base
	 * folder, otherwise it is downloaded first. Example: a pdfurl ending in /docs/form1.pdf checks
	 * for form1.pdf.
	 */
	private void open(final MenuItem item) {
		loadDialog = new ProcessDBuilder(getActivity()).setNormalRotate()
				.create();
		loadDialog.show();
		OkHttpUtils.getInstance();
		OkHttpUtils
				.get()
				.url(item.getLinkUrl() + String.format(
						"&userId=%s&jsonType=new",
						URLEncoder.encode(MyOAApp.getInstance().getAccount()
								.getUserId())))
				.build().execute(new MyJsonHttpResponseHandler() {
					@Override
					public void onSuccess(JSONObject json) {
						super.onSuccess(json);
						try {
							loadDialog.dismiss();
							JSONObject flowInfo = json
									.getJSONObject("flowInfo");
							String pdfUrl = json.getString("pdfurl");
							if (TextUtils.isEmpty(pdfUrl)) {
								WordTool.turntoWorkPard(getActivity(),
										item.getTitle(), flowInfo,
										json.toString());
							} else {
								String fileName = pdfUrl.substring(
										pdfUrl.lastIndexOf("/") + 1,
										pdfUrl.length());
								if (new File(FileUtil.getBasePath(), fileName)
										.exists()) {
									WordTool.turntoWorkPard(getActivity(),
											item.getTitle(), flowInfo,
											json.toString(), "");
								} else {
									downloadPdf(pdfUrl, flowInfo,
											item.getTitle(), json.toString());
								}
							}
						} catch (Exception e) {
							if (getActivity() != null) {
								Toast.makeText(getActivity(), R.string.oa_server_err,
										Toast.LENGTH_SHORT).show();
							}
						}
					}

					@Override
					public void onFailure(Throwable error) {
						super.onFailure(error);
						loadDialog.dismiss();
						if (getActivity() != null) {
							Toast.makeText(getActivity(), R.string.oa_server_err,
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * 表单须下载 pdf文件
	 * 
	 * @param filePath
	 */
	private void downloadPdf(String filePath, final JSONObject flowJson,
			final String title, final String result) {
		// Wraps the URL in a FileItem of file type 2 and shows a download dialog; the form opens
		// only from its finish callback.
		FileItem item = new FileItem();
		item.setPath(filePath);
		item.setFileType(2);
		new TwDownloadDialogBuilder(getActivity())
				.setFinishListener(new DownloadCallback() {
					@Override
					public void downloadFinish(FileItem item) {
						WordTool.turntoWorkPard(getActivity(), title, flowJson,
								result, "");
					}
				}).setTitle(R.string.oa_downloading).setData(item).create()
				.show();
	}

	private TextView loadView;

	/**
	 * Sets an animated GIF as the top compound drawable; if creating it throws, the static
	 * resource of the same id is used instead.
	 */
	public void initLoadImg(TextView loadView) {
		try {
			this.loadView = loadView;
			Drawable drawable = new GifDrawable(getResources(),
					R.drawable.loading);
			loadView.setCompoundDrawablesWithIntrinsicBounds(null, drawable,
					null, null);
		} catch (Exception e) {
			loadView.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.loading, 0, 0);
		}
	}

	public void showLoadImg() {
		// The null check covers calls made before initView has stored the view.
		if (loadView != null) {
			loadView.setVisibility(View.VISIBLE);
		}
	}

	public void dismissLoadImg() {
		if (loadView != null) {
			loadView.setVisibility(View.GONE);
		}
	}


	/**
	 * 收到OA事件时确认OA账号并刷新栏目或列表
	 */
	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onUserEvent(OAEvent event) {
		// The retry button calls this with null, so the event object is never read. With
		// REQUEST_OA_ID on and no OA user id, the OA id is fetched by the main account's username,
		// stored as a new PersonModel, and columns are requested; any failure shows the retry
		// button. When an id already exists, the current tab is refreshed by broadcast.
		if (Constant.getValue("REQUEST_OA_ID", 0) == 1) {
			if (MyOAApp.getInstance().getAccount() == null || TextUtils.isEmpty(MyOAApp.getInstance().getAccount().getUserId())) {
				showLoadImg();
				OkHttpUtils.getInstance();
				OkHttpUtils.get().url(String.format(Constant.REQUEST_OA_ID, MyApp.getInstance().getAccount().getUsername())).build().execute(new MyAsyncHttpResponseHandler() {
					@Override
					public void onSuccess(final String content) {
						dismissLoadImg();
						try {
							JSONObject jsonObject = new JSONObject(content);
							if (jsonObject.has("status") && "success".equals(jsonObject.getString("status"))) {
								PersonModel model = new PersonModel();
								model.setUserId(jsonObject.getString("oaId"));
								model.setRealName(MyApp.getInstance().getAccount().getName());
								model.setUserName(MyApp.getInstance().getAccount().getUsername());
								MyOAApp.getInstance().setAccount(model);
								requestColumns();
							} else {
								if(getActivity()!=null){
									showRequestBtn();
									Toast.makeText(getActivity(), getResources().getString(R.string.get_oaaccount_failed), Toast.LENGTH_SHORT).show();
								}
							}
						} catch (Exception e) {
							if(getActivity()!=null){
								showRequestBtn();
								Toast.makeText(getActivity(), getResources().getString(R.string.get_oaaccount_failed), Toast.LENGTH_SHORT).show();
							}
						}
					}

					@Override
					public void onFailure(Throwable error) {
						dismissLoadImg();
						if(getActivity() != null){
							Toast.makeText(getActivity(), getResources().getString(R.string.get_oaaccount_failed), Toast.LENGTH_SHORT).show();
							showRequestBtn();
						}
					}
				});
			}else{
			    getActivity().sendBroadcast(new Intent("cn.com.quarelor.pro.ui.REFRESH_LISTVIEW"));
			}
		} else {
			// Without REQUEST_OA_ID, the OA account is filled from the main account when it has no
			// real name; columns are requested only when tabs exist and the grid is empty,
			// otherwise the list is refreshed.
			if(TextUtils.isEmpty(MyOAApp.getInstance().getAccount().getRealName())){
				PersonModel model = new PersonModel();
				model.setUserId(MyApp.getInstance().getAccount().getUserid());
				model.setRealName(MyApp.getInstance().getAccount().getName());
				model.setUserName(MyApp.getInstance().getAccount().getUsername());
				MyOAApp.getInstance().setAccount(model);
			}

			if (taskSegment != null && gridAdapter1.getCount() == 0) {
				requestColumns();
			} else {
				getActivity().sendBroadcast(new Intent("cn.com.quarelor.pro.ui.REFRESH_LISTVIEW"));
			}
		}
	}


	private void showRequestBtn() {
		requestBtn.setVisibility(View.VISIBLE);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// 1002 requests columns after any non-empty result; 1003 opens the contacts screen and
		// 1001 repeats the camera launch from ButtonOnClickListener, both only when the first
		// result is granted.
		if (grantResults.length > 0 && requestCode == 1002) {
			requestColumns();
		} else if (grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED
				&& requestCode == 1003) {
			Bundle bundle = new Bundle();
			bundle.putString("title", currentTitle);
			FragmentUtil.navigateToInNewActivity(getActivity(),
					ContactFragment.class, bundle);
		} else if (grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED
				&& requestCode == 1001) {
			Intent intent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1); //指定视频清晰度，默认最高；范围为0~1
			tempImgPath = FileUtil.tempPicPath();
			File tempFile = new File(tempImgPath);
			try {
				tempFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
			startActivityForResult(intent, 3023);
			popupWindow.dismiss();
		}
	}

	private void toGetBack(final TaskModel model) {
		// Recall needs a step index; without one a message is shown and nothing is sent.
		if (TextUtils.isEmpty(model.getStepIndex())) {
			Utils.showToast("暂且无法收回", getActivity());
			return;
		}
		showLoadImg();
		String url = String.format(ApiUtil.getInstance().RECYCLE_TASK_URL(), model.getInstanceId(),
				model.getStepIndex(),
		MyOAApp.getInstance().getAccount().getUserId(),
				model.getStatus());
		OkHttpUtils.getInstance();
		OkHttpUtils.get().url(url).build().execute(new MyAsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				try {
					dismissLoadImg();
					// The reply is matched by substring with "yes" checked first: it clears and
					// reloads the current tab; "no" only reports failure; any other body just
					// hides the spinner.
					if (content.contains("yes")) {
						Utils.showToast("收回成功", getActivity());
						taskAdapter.clear();
						taskAdapter.notifyDataSetChanged();

						int type =taskSegment.getLastItem();

						requestTaskList(types[type]);
					} else if(content.contains("no")){
						Utils.showToast("无法收回", getActivity());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error) {
				try{
					error.printStackTrace();
					Utils.showToast("请求服务器失败", getActivity());
					dismissLoadImg();
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * Same reply handling as toGetBack, but the URL uses the model's current process id and no
	 * step index is required.
	 */
	private void toForceBack(final TaskModel model) {
		showLoadImg();
		String url = String.format(ApiUtil.getInstance().FORCE_BACK_URL(), model.getNowProcessId(), MyOAApp.getInstance().getAccount().getUserId());
		OkHttpUtils.getInstance();
		OkHttpUtils.get().url(url).build().execute(new MyAsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				try {
					dismissLoadImg();
					if (content.contains("yes")) {
						Utils.showToast("拿回成功", getActivity());
						taskAdapter.clear();
						taskAdapter.notifyDataSetChanged();

						int type =taskSegment.getLastItem();

						requestTaskList(types[type]);
					} else if(content.contains("no")){
						Utils.showToast("无法拿回", getActivity());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error) {
				try{
					error.printStackTrace();
					Utils.showToast("请求服务器失败", getActivity());
					dismissLoadImg();
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	/**
	 * Labels come from vc_sxmc of each entry; with exactly one entry recvToDo is called straight
	 * away, otherwise the user picks from a dialog and the chosen index selects the id sent.
	 */
	private void showMore(final TaskModel model) {
		if (model.getItemList() == null || model.getItemList().length()==0) {
			return;
		}
		try {
			final String [] items =new String[model.getItemList().length()];
			final int[] itemTypes =new int[model.getItemList().length()];
			for(int index=0;index<items.length;index++){
				JSONObject js=model.getItemList().getJSONObject(index);
				items[index] =js.getString("vc_sxmc");
				itemTypes[index] =js.getInt("vc_xxlx");
			}
			if (items.length == 1) {
				try {
					recvToDo(model, model.getItemList().getJSONObject(0).getString("id"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return;
			}
			
			new TwDialogBuilder(getActivity()).setItems(items, new DialogInterface.OnClickListener() {
                 @Override
                 public void onClick(DialogInterface dialog, int which) {
                     try {
						recvToDo(model, model.getItemList().getJSONObject(which).getString("id"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
                 }
             }).create().show();
		} catch (Exception e) {
		}

	}
	/**
	 * Reply "inner" reports a repeat and reloads the tab; a reply containing "fail" only reports
	 * failure; any other reply counts as success, reloads the tab and is parsed as JSON to open
	 * the form, so a non-JSON body throws and is only printed.
	 */
	private void recvToDo(final TaskModel model,String itemId) {
		showLoadImg();
		OkHttpUtils.getInstance();
		OkHttpUtils.post().url(ApiUtil.getInstance().RECV_TO_DO_URL())
		.addParams("docguid", model.getUid())
		.addParams("itemId",itemId)
		.addParams("userId",
				MyOAApp.getInstance().getAccount().getUserId())
				.build()
				.execute(new MyAsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						try {
							dismissLoadImg();
							if ("inner".equals(content)) {
								Utils.showToast("请勿重复办理!", getActivity());
								int lastItem = taskSegment.getLastItem();
								requestTaskList(types[lastItem]);
							} else if(content.contains("fail")){
								LogUtil.showToast("转待办失败!");
							}else{
								LogUtil.showToast("转待办成功!");
								int lastItem = taskSegment.getLastItem();
								requestTaskList(types[lastItem]);
								WordTool.callHand(getActivity(), new JSONObject(content));
								
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable error) {
						dismissLoadImg();
						LogUtil.showToast("转待办失败，请重试!");
					}
				});
	}
	/**
	 * Receives a type 8 row by its process id; a reply containing "success" reloads the current
	 * tab, anything else or a failure only shows a message.
	 */
	private void recvTask(final TaskModel model) {
		showLoadImg();
		OkHttpUtils.getInstance();
		OkHttpUtils
				.post()
				.url(ApiUtil.getInstance().TASK_RECV_URL())
				.addParams("recId", model.getProcessId())
				.addParams("userId",
						MyOAApp.getInstance().getAccount().getUserId())
				.build().execute(new MyAsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						dismissLoadImg();
						if (content.contains("success")) {
							LogUtil.showToast("收取成功!");
							int lastItem = taskSegment.getLastItem();
							requestTaskList(types[lastItem]);
						} else {
							LogUtil.showToast("收取失败!");
						}
					}

					@Override
					public void onFailure(Throwable error) {
						dismissLoadImg();
						LogUtil.showToast("收取失败，请重试!");
					}
				});

	}

}
