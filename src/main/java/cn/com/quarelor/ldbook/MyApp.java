/*
 * Application subclass that starts the app's libraries and services, keeps process-wide session
 * state, and reads and writes most settings. onCreate runs after attachBaseContext has installed
 * MultiDex and the security SDK. It then initialises the view, storage, web-kernel and database
 * libraries, publishes the instance through getInstance, and registers the foreground/background
 * listener and the connectivity receiver. Most getters read the private LOGIN_PREFERENCE file,
 * while a customized build, decided by manifest meta-data, takes hosts and URLs from Constant
 * instead. The background callback reports the badge count over PushSDK and then closes it; the
 * foreground callback asks PushSDK to check its socket and may show the gesture-lock screen.
 */
package cn.com.quarelor.ldbook;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Build;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import cn.com.quatetix.vpnsdk.module.XLog;
import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.event.DisconnectEvent;
import cn.com.quarelor.ldbook.gesturelogin.CheckGesPwdActivity;
import cn.com.quarelor.ldbook.gesturelogin.ForegroundCallbacks;
import cn.com.quarelor.ldbook.gesturelogin.utils.CacheUtils;
import cn.com.quarelor.ldbook.gesturelogin.utils.L;
import cn.com.quarelor.ldbook.gesturelogin.utils.MyConst;
import cn.com.quarelor.ldbook.model.PersonModel;
import cn.com.quarelor.ldbook.push.AutostartServer;
import cn.com.quarelor.ldbook.push.PushSDK;
import cn.com.quarelor.ldbook.receiver.MmUtil;
import cn.com.quarelor.ldbook.service.ActionBarService;
import cn.com.quarelor.ldbook.service.NetworkChange;
import cn.com.quarelor.ldbook.tools.SPUtils;
import cn.com.quarelor.ldbook.util.C;
import cn.com.quarelor.ldbook.util.DateUtil;
import cn.com.quarelor.ldbook.util.FileUtil;
import cn.com.quarelor.ldbook.util.PreferencesUtils;
import cn.com.quarelor.ldbook.util.UtilsHelper;
import cn.com.quarelor.ldbook.web.SendRequest;
import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.tools.ConfigProperties;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.oa.tools.IConfig;
import cn.com.quarelor.oa.tools.LogsUtil;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.util.ReflectionUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.stetho.Stetho;
import com.loopj.android.http.AsyncHttpClient;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.garsadex.sdk.SFMobileSecuritySDK;
import com.garsadex.sdk.base.SFSDKMode;
import com.tencent.mmkv.MMKV;
import com.tencent.smtt.sdk.QbSdk;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import me.leolin.shortcutbadger.ShortcutBadger;

public class MyApp extends MultiDexApplication {
	private static IConfig myConfig = new ConfigProperties(MyApp.app);
	private boolean noClose;
	public static final String TAG = "truewayjbqsy";
	// 程序默认限制
	public static long defaultLimitSize = 100 * 1024 * 1024 * 10;
	public static Context mContext;
	private static MyApp app;
	private static String currentCallId;
	/**
	 * Extra services keyed by name; getSystemService checks this map before the platform, so
	 * callers can fetch ActionBarService through the usual Context API.
	 */
	private Map<String, Object> serviceMap = new HashMap<String, Object>();
	/**
	 * Starts as DISCONNECTED and changes only through setServerStatue.
	 */
	private Status currentServerStatue = Status.DISCONNECTED;
	private AsyncHttpClient httpClient;
	public static final int DOWNLOAD = 0;
	public static final int UPLOAD = 1;
	public static final String LOGIN_BASE_URL = "login_base_url";
	public static final String FILE_BASE_URL = "file_base_url";
	public static final String BASE_SOCKET_HOSTNAME = "base_socket_hostname";
	public static final String BASE_SOCKET_PORT = "base_socket_port";
	public static final String KEYWORD_TYPE = "keyword_type";
	public static final String MARK_TYPE = "mark_type";
	public static final String BELL_ID = "bell_id";
	public static final String TIME_KEY = "time_key";
	public static final String SORT_KEY = "sort_key";
	public static final String VERSION_TYPE = "version_type";
	private String lastSdb;
	private static boolean isEncode;
	/**
	 * Set to 1 in onCreate, so the zero default is replaced at startup; afterwards only setIsChina
	 * changes it.
	 */
	private int isChina;// 默认为国内

	private boolean isConnected;
	private boolean p2pIngFlag;
	private String currentConversationId;
	private boolean toLogin;
	private int penWidth;
	private boolean isVPNConnect;

	/**
	 * Returns null until onCreate assigns app, so code run from attachBaseContext or from
	 * MyOAApp.onCreate cannot rely on it.
	 */
	public static MyApp getInstance() {
		return app;
	}

	private PersonModel localAccount;

	/**
	 * Builds the account lazily from LOGIN_PREFERENCE on the first call and caches it; every
	 * missing key becomes an empty string. The sip host comes from getSocketHost, so in a
	 * non-customized build it is null until parseChatAddress has run. Later edits to the
	 * preferences are not seen until setAccount(null) clears the cache.
	 */
	public PersonModel getAccount() {
		if (localAccount == null) {
			SharedPreferences preferences = getApplicationContext()
					.getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE);
			String uid = preferences.getString("uid", "");
			String name = preferences.getString("urealname", "");
			PersonModel personModel = new PersonModel(uid, name);
			personModel.setUsername(preferences.getString("username", ""));
			personModel.setSipname("");
			personModel.setSiphost(MyApp.getInstance().getSocketHost());
			personModel.setCid(preferences.getString("cid", ""));
			personModel.setCsid(preferences.getString("csid", ""));
			personModel.setIcon(preferences.getString("icon", ""));
			personModel.setVid(preferences.getString("new_vid", ""));
			personModel.setLevel(preferences.getString("level", ""));
			personModel.setLevels(preferences.getString("levels_key", ""));
			personModel.setOlevels(preferences.getString("olevels", ""));
			personModel.setG(preferences.getString("g", ""));
			localAccount = personModel;
		}
		return localAccount;
	}

	/**
	 * Replaces the cached account; passing null makes the next getAccount rebuild it from
	 * preferences.
	 */
	public void setAccount(PersonModel p) {
		localAccount = p;
	}

	public void setServerStatue(Status status) {
		currentServerStatue = status;
	}

	public Status getStatus() {
		return currentServerStatue;
	}

	public enum Status {
		CONNECTED, CONNECTING, DISCONNECTED
	}

	/**
	 * rootId starts as "1" and isConnected as false before onCreate runs.
	 */
	public MyApp() {
		isConnected = false;
		rootId = "1";
	}

	public String getCurrentConversationId() {
		return currentConversationId;
	}

	public void setCurrentConversationId(String currentConversationId) {
		this.currentConversationId = currentConversationId;
	}

	/**
	 * When true, onBecameBackground stops right after recording the gesture timestamp, so the
	 * disconnect event, badge update and PushSDK exit are skipped.
	 */
	public void setNoClose(boolean noClose) {
		this.noClose = noClose;


	}

	@Override
	public void onCreate() {
		super.onCreate();
		//初始化Stetho
		Stetho.initializeWithDefaults(this);
		//初始化Fresco
		Fresco.initialize(this);
		// 拿到根地址，初始化过程中赋值给rootDir
		String rootDir = MMKV.initialize(this);
		System.out.println("mmkv root: " + rootDir);
		Qbinit();
		MyOAApp.onCreate(this);
		isChina = 1;
		// -1 marks timeDiff as not yet loaded, so the first getTimeDiff reads TIME_KEY from
		// preferences.
		timeDiff = -1;
		// Must precede getStampf and gestureLock below, which reach the instance through
		// getInstance; MyOAApp.onCreate above runs while getInstance still returns null.
		MyApp.app = this;
		Object customized = ReflectionUtils.getMetaData(this, "CUSTOMIZED");
		Object getMetaData = ReflectionUtils.getMetaData(this, "Encode");
		// The cast requires the manifest to declare Encode as a Boolean value, or startup fails
		// here; the other meta-data readers in this class share this precondition.
		isEncode = (Boolean) getMetaData;

		// ActiveAndroid is initialised here and disposed in onTerminate.
		ActiveAndroid.initialize(this);
		this.setPenWidth(2);
		// Registered during onCreate, so getSystemService can hand out this ActionBarService from
		// the first lookup that follows.
		serviceMap.put("cn.com.quarelor.im.action_bar_service",
				new ActionBarService(this));
		// mContext is the application context, exposed statically through getContext; the
		// background callback passes it to CacheUtils.
		mContext = getApplicationContext();
		getShowPedometer();
		new UtilsHelper(mContext);
		initImageLoader(getApplicationContext());

		// Called here to compute and cache the device stamp early; it depends on app already being
		// set.
		getStampf();


		// Registers the foreground/background listener after mContext is set, because
		// onBecameBackground passes getContext() to CacheUtils.
		gestureLock();

		//网络状态广播监听
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		// Registered on the application, so NetworkChange receives connectivity broadcasts for as
		// long as the process lives.
		registerReceiver(NetworkChange.getInstance(), filter);

	}

	/**
	 * Cached device stamp; stays null until getStampf finds a non-null ID.
	 */
	private static String stampf = null;

	/**
	 * Takes Settings.Secure.ANDROID_ID and falls back to Build.SERIAL only when the ID is null; an
	 * empty ID is kept as the stamp. Once stampf is non-null it is returned without another
	 * lookup, so the value stays fixed for the life of the process.
	 */
	public static String getStampf() {
		if (stampf == null) {
			String sanID = android.provider.Settings.Secure.getString(
					MyApp.getInstance().getContentResolver(),
					android.provider.Settings.Secure.ANDROID_ID);
			if (sanID != null && !sanID.equals("")) {
				XLog.i("the saved android ID is:" + sanID);
			} else if (sanID == null) {
				String serialNumber = Build.SERIAL;
				sanID = serialNumber;
				XLog.i("saved Build.SERIAL " + sanID);
			}
			stampf = sanID;
			XLog.i("the stampf is :" + stampf);
		}
		return stampf;
	}

	/**
	 * Lets the X5 web kernel download or update over mobile data and starts its environment; both
	 * callbacks are empty, so startup neither waits for nor reacts to the result.
	 */
	private void Qbinit() {
		//允许使用移动网络下载或更新内核
		QbSdk.setDownloadWithoutWifi(true);

		QbSdk.PreInitCallback preInitCallback = new QbSdk.PreInitCallback() {
			@Override
			public void onViewInitFinished(boolean b) {
				// x5內核初始化完成的回调，b表示x5内核加载成功或失败
			}

			@Override
			public void onCoreInitFinished() {
			}
		};
		//x5内核初始化接口
		QbSdk.initX5Environment(getApplicationContext(), preInitCallback);

	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	/**
	 * ForegroundCallbacks.init must run before get(), which returns the instance the listener is
	 * attached to. The two callbacks share state through CacheUtils: onBecameBackground stores
	 * NOW_TIME and sets "backgroud" to 1, and onBecameForeground resets "backgroud" to 0 and reads
	 * NOW_TIME to decide whether to ask for the gesture password.
	 */
	public void gestureLock() {
		// 初始化
		ForegroundCallbacks.init(this);
		// 添加监听器
		ForegroundCallbacks.get().addListener(
				new ForegroundCallbacks.Listener() {

					/**
					 * 切换到前台时执行该方法
					 */
					@Override
					public void onBecameForeground() {
						L.d("当前程序切换到前台");
						// 删除本地描述文件
						MyOAApp.getInstance().setClear(true);
						// setClear(true) just above arms clearCache for the next
						// onBecameBackground, which checks isClear; the WPS folder from FileUtil
						// is emptied on every return to the foreground when a path is returned.
						File file = FileUtil.getWPSPath();
						if (file != null) {
							FileUtil.deleteFiles(file);
						}
						// Drops the loginout_tcp flag; commit writes synchronously on the calling
						// thread.
						MyApp.getContext().getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE)
								.edit().remove("loginout_tcp").commit();

						CacheUtils.setInt(getApplicationContext(), "backgroud", 0);
						// Asks PushSDK to check its socket on each return, since
						// onBecameBackground closes it with exit() unless noClose is set.
						PushSDK.getInstance().checkSocket();


						// 是否开启了手势锁
						if (Constant.getValue("GES_ENABLE", 0) == 1
								&& CacheUtils
								.getBoolean(getApplicationContext(),
										MyConst.GESTRUE_IS_LIVE)
								&& !TextUtils.isEmpty(CacheUtils.getString(getApplicationContext(),
								MyConst.GESTRUE_PWD_KEY, ""))) {
							// 默认超时时间
							long time = DateUtil.getIntervalTime(CacheUtils.getString(getApplicationContext(),
									MyConst.NOW_TIME, "2015-12-30 12:20:15"), DateUtil.msgCurrentTime());
							// Reached only when all three conditions hold: GES_ENABLE is 1 in
							// Constant, the GESTRUE_IS_LIVE flag is set and a gesture password is
							// stored. NOW_TIME is the moment of the last backgrounding, and the
							// literal default is used when none is stored. The lock screen appears
							// only if DateUtil.getIntervalTime reports more than 3 between that
							// moment and now, so a quick switch away and back skips it.
							if (time > 3) {
								L.d("已经开启手势锁");
								// 检查开启手势密码界面
								Intent getP = new Intent(getApplicationContext(),
										CheckGesPwdActivity.class);
								// NEW_TASK is needed to start an activity from the application
								// context, and CLEAR_TOP drops activities above an existing
								// CheckGesPwdActivity.
								getP.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
										| Intent.FLAG_ACTIVITY_CLEAR_TOP);//那就清空所有页面，直接跳手势解锁
								startActivity(getP);
							}
						}
					}

					/**
					 * 切换至后台时执行该方法
					 */
					@Override
					public void onBecameBackground() {

						// The timestamp is written before the noClose check, so the gesture timer
						// restarts even when the rest of the background work is skipped.
						if (Constant.getValue("GES_ENABLE", 0) == 1) {
							//记录切换后台时的当前时间
							CacheUtils.setString(getContext(), MyConst.NOW_TIME, DateUtil.msgCurrentTime());
							L.d("手势解锁H:" + DateUtil.msgCurrentTime());
						}

						if (noClose) {
							return;
						}
						L.d("当前程序切换到后台");
						CacheUtils.setInt(getApplicationContext(), "backgroud", 1);
						// DisconnectEvent is posted on the default EventBus before the cache
						// clearing and badge reporting below.
						final EventBus bus = EventBus.getDefault();
						bus.post(new DisconnectEvent());
						try {
							if (MyOAApp.getInstance().isClear()) {
								clearCache();
							}
							// Reads the unread count from the SPUtils key shortcutbadger; the same
							// count goes to the launcher badge and to the server.
							int count = SPUtils.getInstance().decodeInt("shortcutbadger");
							System.out.println("--------------------" + count);

							LogsUtil.saveLog(Constant.APP() + "系统退到后台角标数为:" + count);
							// MIUI or Xiaomi devices: ShortcutBadger has no overload with a message
							// text, so they get the count alone, like the others.
							if (MmUtil.getSystem().contains("sys_miui")
									|| MmUtil.getDeviceBrand().equals("Xiaomi")) {
								ShortcutBadger.applyCount(getApplicationContext(), count);
							} else {
								ShortcutBadger.applyCount(getApplicationContext(), count);
							}

							// Sends the current account's unread count over PushSDK before exit()
							// below closes it. Any exception from the cache clearing through this
							// send is caught and printed, so exit() still runs.
							PushSDK.getInstance()
									.sendData(MyApp.this.getApplicationContext(),
											SendRequest.SetUserUnReadCount(MyApp.getInstance().getAccount().getUserid(), count));


						} catch (Exception e) {
							e.printStackTrace();
						}
						PushSDK.getInstance().exit();
					}
				});
	}

	/**
	 * Calls FileUtil.deleteAllFile on the base path with the pdf, ofd and true arguments, then on
	 * the IM file path; it runs only from onBecameBackground when MyOAApp reports isClear.
	 */
	private void clearCache() {
		// 删除pdf文件
		FileUtil.deleteAllFile(FileUtil.getBasePath(), "pdf");
		FileUtil.deleteAllFile(FileUtil.getBasePath(), "ofd");
		FileUtil.deleteAllFile(FileUtil.getBasePath(), "true");
		FileUtil.deleteAllFile(FileUtil.getIMFilePath());
	}

	public static void initImageLoader(Context context) {
		// Five loader threads, a 2 MB memory cache (2 × 1024 × 1024 = 2,097,152 bytes) holding one
		// size per image, and a 50 MB disk cache (52,428,800 bytes). LIFO order loads the most
		// recently requested images first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).threadPoolSize(5) // 线程池内加载的数量
				.denyCacheImageMultipleSizesInMemory()
				.memoryCacheSize(2 * 1024 * 1024)
				.diskCacheSize(50 * 1024 * 1024) // 50
				// Mb
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.build();// 开始构建

		// 全局初始化此配置
		ImageLoader.getInstance().init(config);
	}

	/**
	 * Each meta-data reader here casts directly, so its manifest entry must exist with the
	 * matching type: Boolean for the flags and String for CustomizeID.
	 */
	public boolean isShowAD() {
		Object customized = ReflectionUtils.getMetaData(this, "ShowAD");
		return (Boolean) customized;
	}

	/**
	 * 是否显示写字笔记
	 */
	public boolean isShowNotes() {
		return (Boolean) ReflectionUtils.getMetaData(this, "ShowNotes");
	}

	/**
	 * 是否为定制版本
	 */
	public boolean isCustomized() {
		return (Boolean) ReflectionUtils.getMetaData(this, "Customized");
	}

	/**
	 * 是否有公文短信的功能
	 */
	public boolean isShowOA() {
		return (Boolean) ReflectionUtils.getMetaData(this, "ShowOA");
	}

	/**
	 * 获得具体的APPID ，区分每个定制的不同功能
	 */
	public String getCustomizedID() {
		return (String) ReflectionUtils.getMetaData(this, "CustomizeID");
	}

	/**
	 * 是否显示个人声明
	 */
	public boolean isShowStatement() {
		return (Boolean) ReflectionUtils.getMetaData(this, "ShowStatement");
	}

	/**
	 * 解析 host:port 形式的聊天地址并保存
	 */
	public void parseChatAddress(String chatAddress) {
		// Splits on ":", so "host:9000" stores host "host" and port 9000, and parts after a second
		// colon are ignored. Input without a colon throws ArrayIndexOutOfBoundsException and a
		// non-numeric port throws NumberFormatException, both before anything is written.
		String chatAddresses[] = chatAddress.split(":");
		String hostName = chatAddresses[0];
		int port = Integer.parseInt(chatAddresses[1]);
		SharedPreferences.Editor editor = getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE)
				.edit();
		editor.putString(BASE_SOCKET_HOSTNAME, hostName).putInt(
				BASE_SOCKET_PORT, port).commit();
	}

	/**
	 * Customized builds always take the host from Constant.TCP_IP(); otherwise it comes from
	 * parseChatAddress and is null until that has run.
	 */
	public String getSocketHost() {
		if (isCustomized()) {
			return Constant.TCP_IP();
		} else {
			SharedPreferences preferences = getSharedPreferences("LOGIN_PREFERENCE",
					Context.MODE_PRIVATE);
			return preferences.getString(BASE_SOCKET_HOSTNAME, null);
		}
	}

	/**
	 * Both branches read the same ShowPedometer meta-data, so the customized flag does not change
	 * the result.
	 */
	public boolean getShowPedometer() {
		if (isCustomized()) {

			Object getMetaData = ReflectionUtils.getMetaData(this,
					"ShowPedometer");

			return (Boolean) getMetaData;
		} else {
			Object getMetaData = ReflectionUtils.getMetaData(this,
					"ShowPedometer");
			return (Boolean) getMetaData;
		}
	}

	public boolean LoginIsIDS() {

		return (Boolean) ReflectionUtils.getMetaData(this, "LoginIDS");
	}

	/**
	 * Converts the meta-data to text by string concatenation, so a null value becomes the string
	 * "null" rather than null.
	 */
	public String LoginIDSPassWord() {

		Object getMetaData = ReflectionUtils.getMetaData(this,
				"LoginIDSPassWord");
		return (getMetaData + "");
	}

	public boolean getShowOrder() {

		return (Boolean) ReflectionUtils.getMetaData(this, "ShowOrder");
	}

	/**
	 * Mirrors getSocketHost: Constant.TCP_POST() in customized builds, otherwise the stored port,
	 * or 0 if parseChatAddress never ran.
	 */
	public int getSocketPort() {
		if (isCustomized()) {
			return Constant.TCP_POST();
		} else {
			SharedPreferences preferences = getSharedPreferences("LOGIN_PREFERENCE",
					Context.MODE_PRIVATE);

			return preferences.getInt(BASE_SOCKET_PORT, 0);
		}
	}

	public void saveHttpBaseUrl(String baseUrl) {
		SharedPreferences preferences = getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE);
		preferences.edit().putString(LOGIN_BASE_URL, "http://" + baseUrl + "/")
				.commit();
	}

	/**
	 * Customized builds read Constant.WEB_URL(); otherwise this returns the value saved by
	 * saveHttpBaseUrl, or null if none was saved.
	 */
	public String getHttpBaseUrl() {
		if (isCustomized()) {
			return Constant.WEB_URL();
		} else {
			return getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE)
					.getString(LOGIN_BASE_URL, null);
		}
	}

	// 获取系统升级的访问的http地址
	public String getUpAPKUrl() {
		// Customized pad builds read CUSTOMIZEDUPDATE_PAD through Constant.getValue, and
		// non-customized builds use a fixed update address.
		if (isCustomized()) {
			if (Constant.PAD_FLAG()) {
				return Constant.getValue("CUSTOMIZEDUPDATE_PAD");
			} else {
				return Constant.CUSTOMIZEDUPDATE();
			}
		} else {
			return C.UPDATE_URL;

		}
	}

	// 获取开启关闭公文传阅的AddressBookURL服务地址
	public String getFileBaseUrl() {
		// Unlike getFileBaseUrl(int), this overload ignores customization and always reads
		// Constant.FILEBASEURL().
		return Constant.FILEBASEURL();
	}

	// 获取 朋友圈 的AddressBookURL服务地址
	public String getFriendCircle() {
		return Constant.FRIENDSCIRCLE();
	}

	// 获取 签到地址 的AddressBookURL服务地址
	public String getQDAddress() {
		return Constant.QDADDRESS();
	}

	// 存储 p2pIP 地址
	public void saveP2PIP(String ip) {
		SharedPreferences preferences = getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE);
		preferences.edit().putString("p2pip", ip).commit();
	}

	// 获取 p2pIP 的P2PIP服务地址
	public String getP2PAddress() {
		SharedPreferences preferences = getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE);
		return preferences.getString("p2pip", "");
	}

	public void saveFileBaseUrl(String baseUrl) {
		SharedPreferences preferences = getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE);
		// Applies the same prefix and trailing slash as saveHttpBaseUrl, stored under
		// FILE_BASE_URL.
		preferences.edit().putString(FILE_BASE_URL, "http://" + baseUrl + "/")
				.commit();
	}

	/**
	 * 获取FileBaseUrl
	 *
	 * @param type 0 表示填充的是http://www.baidu.com 1
	 *             表示填充的是http://www.baidu.com/file/
	 */
	public String getFileBaseUrl(int type) {
		// Any type other than 0 takes the "file/" form, built by appending to the login base URL.
		// In the non-customized branch a missing base URL yields null for either type rather than
		// "nullfile/".
		if (isCustomized()) {
			if (type == 0) {
				return Constant.WEB_URL();
			} else {
				return Constant.WEB_URL() + "file/";
			}
		} else {
			SharedPreferences preferences = getSharedPreferences("LOGIN_PREFERENCE",
					Context.MODE_PRIVATE);
			if (type == 0) {
				return preferences.getString(LOGIN_BASE_URL, null);
			} else {
				String loginBaseUrl = preferences.getString(LOGIN_BASE_URL, null);
				return loginBaseUrl == null ? null : loginBaseUrl + "file/";
			}
		}
	}

	private long lastMsgTime;

	public boolean isLoginOut() {
		// Defaults to true, so a fresh install counts as logged out until setLoginOut(false) is
		// called.
		return PreferencesUtils.getBoolean(this, "Login", true);
	}

	public void setLoginOut(boolean loginOut) {
		PreferencesUtils.putBoolean(this, "Login", loginOut);
	}


	public boolean isEncode() {
		return isEncode;
	}

	private ExecutorService executorService;

	/**
	 * Creates a fixed pool of 15 threads on first use and reuses it; onTerminate shuts it down.
	 */
	public ExecutorService getExcutorService() {
		if (executorService == null) {
			executorService = Executors.newFixedThreadPool(15);
		}
		return executorService;
	}

	public static Context getContext() {
		return mContext;
	}

	@Override
	public Object getSystemService(String name) {
		// serviceMap is null until the field initialisers have run, so the check covers any lookup
		// made before then; names not in the map go to the platform.
		if (serviceMap != null && serviceMap.containsKey(name)) {
			return serviceMap.get(name);
		} else {
			return super.getSystemService(name);
		}
	}

	@Override
	public void onTerminate() {
		// Android calls onTerminate only in emulated process environments, not on production
		// devices, so this cleanup cannot be relied on to run.
		super.onTerminate();
		MyApp.getInstance().setLoginOut(true);
		MyOAApp.onTerminate();
		ActiveAndroid.dispose();
		if (executorService != null) {
			executorService.shutdown();
		}
	}

	private void push() {
		Intent intent;
		intent = new Intent(this, AutostartServer.class);
		intent.setPackage(getPackageName());
		startService(intent);
	}

	public boolean isConnected() {
		return isConnected;
	}

	public void setConnected(boolean isConnected) {
		this.isConnected = isConnected;
	}

	public boolean isVPNConnect() {
		return isVPNConnect;
	}

	public void setVPNConnect(boolean isVPNConnect) {
		this.isVPNConnect = isVPNConnect;
	}

	public boolean isP2pIngFlag() {
		return p2pIngFlag;
	}

	public void setP2pIngFlag(boolean p2pIngFlag) {
		this.p2pIngFlag = p2pIngFlag;
	}

	/**
	 * Falls back to the R.raw.system resource ID when no bell has been stored.
	 */
	public int getBellID() {
		SharedPreferences preferences = getSharedPreferences("LOGIN_PREFERENCE",
				Context.MODE_PRIVATE);
		return preferences
				.getInt(BELL_ID, R.raw.system);
	}

	public void setBellID(int id) {
		SharedPreferences preferences = getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE);
		preferences.edit().putInt(BELL_ID, id).commit();
	}

	public static final String IS_SHOW_PEDOMETER = "IS_SHOW_PEDOMETER";

	private long timeDiff;

	/**
	 * Stores the new offset under TIME_KEY and resets the cached field to -1 rather than keeping
	 * the argument, so the next getTimeDiff reads it back from preferences.
	 */
	public void setTimeDiff(long timeDiff) {
		SharedPreferences preferences = getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE);
		preferences.edit().putLong(TIME_KEY, timeDiff).commit();
		this.timeDiff = -1;
	}

	/**
	 * -1 is the not-loaded marker, and a missing TIME_KEY yields 0; a stored value of -1 is read
	 * again on every call.
	 */
	public long getTimeDiff() {
		if (timeDiff == -1) {
			SharedPreferences preferences = getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE);
			this.timeDiff = preferences.getLong(TIME_KEY, 0);
		}
		return this.timeDiff;
	}

	public long getCurrentTime() {
		String id = TimeZone.getDefault().getID();
		TimeZone tz = TimeZone.getTimeZone(id);
		long rawOffset = tz.getRawOffset();
		// Subtracts the stored offset and the zone's raw offset; in a UTC+8 zone rawOffset is
		// 28,800,000 ms, so with timeDiff 0 the result is 8 hours before
		// System.currentTimeMillis(). The raw offset ignores daylight saving.
		return System.currentTimeMillis() - getTimeDiff() - rawOffset;
	}

	public String getLastSdb() {
		return lastSdb;
	}

	public void setLastSdb(String s) {
		lastSdb = s;
	}

	private String rootId;

	public String getRootId() {
		return rootId;
	}

	public void setRootId(String rootId) {
		this.rootId = rootId;
	}

	/**
	 * Lazily creates one shared AsyncHttpClient with a 15,000 ms (1000 × 15) timeout; later calls
	 * reuse it.
	 */
	public AsyncHttpClient getHttpClient() {
		if (httpClient == null) {
			httpClient = new AsyncHttpClient();
			int timeOut = 1000 * 15;
			httpClient.setTimeout(timeOut);
		}
		return httpClient;
	}


	public void setSortKey(String key) {
		SharedPreferences preferences = getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE);
		preferences.edit().putString(SORT_KEY, key).commit();
	}

	public String getSortKey() {
		SharedPreferences preferences = getSharedPreferences("LOGIN_PREFERENCE",
				Context.MODE_PRIVATE);
		return preferences.getString(SORT_KEY, "0");
	}

	public void setVersionType(int type) {
		SharedPreferences preferences = getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE);
		preferences.edit().putInt(VERSION_TYPE, type).commit();
	}

	public int getVersionType() {
		SharedPreferences preferences = getSharedPreferences("LOGIN_PREFERENCE",
				Context.MODE_PRIVATE);
		return preferences.getInt(VERSION_TYPE, 0);
	}

	public void setMarkType(int type) {
		SharedPreferences preferences = getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE);
		preferences.edit().putInt(MARK_TYPE, type).commit();
	}

	public int getMarkType() {
		SharedPreferences preferences = getSharedPreferences("LOGIN_PREFERENCE",
				Context.MODE_PRIVATE);
		int type = preferences.getInt(MARK_TYPE, 0);
		// A stored 0 and a missing key both fall back to WATERMARK from Constant, so
		// setMarkType(0) cannot override that configured value.
		if (type == 0) {
			return Constant.getValue("WATERMARK", 0);
		}
		return type;
	}

	public void setKeywordType(int type) {
		SharedPreferences preferences = getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE);
		preferences.edit().putInt(KEYWORD_TYPE, type).commit();
	}

	public int getKeywordType() {
		SharedPreferences preferences = getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE);
		return preferences
				.getInt(KEYWORD_TYPE, 0);
	}

	public boolean isToLogin() {
		return toLogin;
	}

	public void setToLogin(boolean toLogin) {
		this.toLogin = toLogin;
	}

	public int getPenWidth() {
		return penWidth;
	}

	public void setPenWidth(int penWidth) {
		this.penWidth = penWidth;
	}

	// 计步模块
	public static void sendAlarmEveryday(Context context) {
		// Schedules a daily stepsalarm broadcast for 00:01:10 local time today; that moment is
		// usually past, in which case AlarmManager fires at once and then repeats every 24 hours.
		// Request code 0 is shared with uploadAlarmEveryday, but the different actions keep the
		// two PendingIntents separate, and FLAG_CANCEL_CURRENT replaces an earlier one with the
		// same action.
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Calendar c = Calendar.getInstance(Locale.getDefault());
		c.setTimeInMillis(System.currentTimeMillis());
		c.set(Calendar.HOUR_OF_DAY, 00);
		c.set(Calendar.MINUTE, 01);
		c.set(Calendar.SECOND, 10);
		c.set(Calendar.MILLISECOND, 0);
		Intent intent = new Intent();
		intent.setAction("stepsalarm");
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
				intent, PendingIntent.FLAG_CANCEL_CURRENT);
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(),
				AlarmManager.INTERVAL_DAY, pendingIntent);
	}

	// 计步上传闹钟
	public static void uploadAlarmEveryday(Context context) {
		// Same scheme as sendAlarmEveryday with the action uploadsteps at 23:58:12 today; if this
		// runs after that time, the first broadcast fires immediately.
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Calendar c = Calendar.getInstance(Locale.getDefault());
		c.setTimeInMillis(System.currentTimeMillis());
		c.set(Calendar.HOUR_OF_DAY, 23);
		c.set(Calendar.MINUTE, 58);
		c.set(Calendar.SECOND, 12);
		c.set(Calendar.MILLISECOND, 0);
		Intent intent = new Intent();
		intent.setAction("uploadsteps");
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
				intent, PendingIntent.FLAG_CANCEL_CURRENT);
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(),
				AlarmManager.INTERVAL_DAY, pendingIntent);
	}

	public long getLastMsgTime() {
		return lastMsgTime;
	}

	public void setLastMsgTime(long lastMsgTime) {
		this.lastMsgTime = lastMsgTime;
	}

	private String lastMsgTmpStr;

	public String getLastMsgTmpStr() {
		return lastMsgTmpStr;
	}

	public void setLastMsgTmpStr(String lastMsgTmpStr) {
		this.lastMsgTmpStr = lastMsgTmpStr;
	}

	private String szChatIdTMPStr;

	public String getSzChatIdTMPStr() {
		return szChatIdTMPStr;
	}

	public void setSzChatIdTMPStr(String szChatIdTMPStr) {
		this.szChatIdTMPStr = szChatIdTMPStr;
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// MultiDex.install must follow super.attachBaseContext and come before any class from a
		// secondary dex file is loaded, which is why it runs here, ahead of onCreate.
		MultiDex.install(this);
		// 初始化安全SDK
		SFSDKMode mode = SFSDKMode.MODE_VPN;
		// The security SDK starts in VPN mode with the base context, before onCreate and before
		// mContext or app are set.
		SFMobileSecuritySDK.getInstance().initSDK(base, mode, 10, null);
	}

	/**
	 * 向socket发送数据
	 */
	public void sendTCPRequest(final byte[] bytes) {
		// Runs the send on the shared pool so the caller does not wait for the socket; with 15
		// threads, two quick calls may reach PushSDK out of order.
		getExcutorService().execute(new Runnable() {
			@Override
			public void run() {
				PushSDK.getInstance().sendData(mContext, bytes);
			}
		});
	}


	public int getIsChina() {
		return isChina;
	}

	public void setIsChina(int isChina) {
		this.isChina = isChina;
	}
}
