/*
 * Process-wide holder for app state, wrapping an Application rather than extending it. The static
 * onCreate must run first: it creates the single instance returned by getInstance and sets up the
 * speech SDK, the shared word module, the image loader and the OkHttp client, and before it runs
 * getInstance returns null. The logged-in PersonModel is kept as a Base64 Java-serialized string
 * under "login" in the "oa_preference" file and cached in memory, and the server time offset is
 * read lazily from the same file. onTerminate releases ActiveAndroid and shuts down the lazily
 * created thread pool.
 */
package cn.com.quarelor.oa.activity;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import cn.com.quarelor.oa.models.PersonModel;
import cn.com.quarelor.oa.tools.AuthImageDownloader;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.oa.tools.Utils;
import cn.com.quarelor.word.activity.MyApplication;

import com.activeandroid.ActiveAndroid;
import com.iflytek.cloud.SpeechUtility;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.cookie.CookieJarImpl;
import com.zhy.http.okhttp.cookie.store.PersistentCookieStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class MyOAApp {

	/**
	 * Used for the connect, read and write timeouts, in milliseconds, so each is 30 seconds.
	 */
	private static final int NETWORK_TIMEOUT = 30 * 1000;

	private Application myapp;

	private PersonModel model;

	private PersistentCookieStore cookieStore;

	/**
	 * -1 means the value has not yet been loaded from preferences; see getTimeDiff.
	 */
	private long timeDiff = -1;

	private boolean clear;

	private int drawableId;

	private List<PersonModel> schedulePerson;

	private List<PersonModel> taskPerson;

	private String document;

	private static MyOAApp app;

	private static ExecutorService executorService;

	public static MyOAApp getInstance() {
		return app;
	}

	private MyOAApp(Application myapp) {
		this.myapp = myapp;
	}

	public Application getAPP() {
		return this.myapp;
	}

	public static void initImageLoader(Context context) {
		// Three loader threads at below-normal priority, the most recently requested images first
		// (LIFO), a weak-reference memory cache, and an AuthImageDownloader for fetching.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.memoryCacheExtraOptions(Utils.getScreenWidth(context),
						Utils.getScreenHeight(context)).threadPoolSize(3)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new WeakMemoryCache())
				.memoryCacheSizePercentage(13)
				.memoryCacheSize(2 * 1024 * 1024)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.defaultDisplayImageOptions(
						DisplayImageOptions.createSimple()).imageDownloader(new AuthImageDownloader(context))
				.build();
		ImageLoader.getInstance().init(config);
	}

	public static void onCreate(Application myapp) {
		// Repeated calls keep the first instance and its Application, but still rerun every setup
		// step below.
		if (app == null) {
			app = new MyOAApp(myapp);
		}

		SpeechUtility.createUtility(myapp, "appid=" + "YOUR_IFLYTEK_APP_ID");
		MyApplication.init(myapp, Constant.getValue("APP_NAME"));
		initImageLoader(myapp.getApplicationContext());
		initHttp(myapp);
		
        // When the configured app name contains the given text, DEVICE becomes "0" on devices
        // whose manufacturer string contains "EREN" and "1" on all others; for any other app name
        // DEVICE is left unchanged.
        if (Constant.APP().contains("连云港")) {
            if (android.os.Build.MANUFACTURER.contains("EREN")) {
                Constant.putValue("DEVICE", "0");
            }else {
                Constant.putValue("DEVICE", "1");
            }
        }
	}

	public static void initHttp(Context myapp) {
		// This store goes only into the cookie jar; the cookieStore field changes only through
		// setCookieStore.
		PersistentCookieStore store = new PersistentCookieStore(myapp);
		CookieJarImpl cookieJar = new CookieJarImpl(store);
		OkHttpClient.Builder builder = new OkHttpClient.Builder()
				.cookieJar(cookieJar).connectTimeout(NETWORK_TIMEOUT, TimeUnit.MILLISECONDS)
				.readTimeout(NETWORK_TIMEOUT, TimeUnit.MILLISECONDS)
				.writeTimeout(NETWORK_TIMEOUT, TimeUnit.MILLISECONDS);

		OkHttpClient okHttpClient = builder.build();
		OkHttpUtils.initClient(okHttpClient);
	}

	public static void onTerminate() {
		ActiveAndroid.dispose();
		if (executorService != null) {
			executorService.shutdown();
		}
	}

	/**
	 * Lazily creates one fixed pool of 10 threads that all callers share until onTerminate shuts
	 * it down.
	 */
	public ExecutorService getExcutorService() {
		if (executorService == null) {
			executorService = Executors.newFixedThreadPool(10);
		}
		return executorService;
	}

	public PersonModel getAccount() {
		// Loaded once; later calls return the cached model until setAccount replaces it.
		if (this.model == null) {
			SharedPreferences pre = myapp.getApplicationContext()
					.getSharedPreferences("oa_preference", Context.MODE_PRIVATE);
			String login = pre.getString("login", "");
			byte[] base64bytes = Base64.decode(login.getBytes(), Base64.DEFAULT);
			ByteArrayInputStream in = null;
			ObjectInputStream oin = null;
			try {
				in = new ByteArrayInputStream(base64bytes);
				oin = new ObjectInputStream(in);
				this.model = (PersonModel) oin.readObject();
			} catch (Exception e) {
				this.model = new PersonModel();
				this.model.setUserId("");
			} finally {
				try {
					if (null != oin)
						oin.close();
					if (null != in)
						in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return this.model;
	}

	public void setAccount(PersonModel account) {
		if (null != account) {
			SharedPreferences pre = myapp.getApplicationContext()
					.getSharedPreferences("oa_preference", Context.MODE_PRIVATE);
			ByteArrayOutputStream out = null;
			ObjectOutputStream oout = null;
			try {
				out = new ByteArrayOutputStream();
				oout = new ObjectOutputStream(out);
				oout.writeObject(account);
				byte[] data = out.toByteArray();
				String base64 = new String(Base64.encode(data, Base64.DEFAULT));
				// commit() writes synchronously; serialization errors are swallowed, yet the
				// in-memory model below is still replaced.
				pre.edit().putString("login", base64).commit();
			} catch (Exception e) {
			} finally {
				try {
					if (oout != null) {
						oout.flush();
						oout.close();
					}
					if (out != null) {
						out.close();
					}
				} catch (Exception e) {
				}
			}
		} else {
			// Passing null erases the stored login and clears the cache, so the next getAccount
			// falls back to a model with an empty id.
			myapp.getApplicationContext()
					.getSharedPreferences("oa_preference", Context.MODE_PRIVATE)
					.edit().remove("login").commit();
		}
		this.model = account;
	}

	public PersistentCookieStore getCookieStore() {
		return cookieStore;
	}

	public void setCookieStore(PersistentCookieStore cookieStore) {
		this.cookieStore = cookieStore;
	}

	public long getTimeDiff() {
		// The loaded value is cached from then on; 0, the default when the key is absent, means no
		// correction.
		if (timeDiff == -1) {
			SharedPreferences pre = getAPP().getSharedPreferences(
					"oa_preference", Context.MODE_PRIVATE);
			timeDiff = pre.getLong("time_key", 0);
		}
		return this.timeDiff;
	}

	/**
	 * 返回的是时间戳
	 */
	public long getCurrentTime() {
		String id = TimeZone.getDefault().getID();
		// Subtracts the stored server offset and the zone's raw UTC offset. For example, in a
		// UTC+8 zone with timeDiff 0 the result is system time minus 28,800,000 ms. getRawOffset
		// does not include daylight saving.
		long time = System.currentTimeMillis()
				- MyOAApp.getInstance().getTimeDiff()
				- TimeZone.getTimeZone(id).getRawOffset();
		return time;
	}

	public List<PersonModel> getSchedulePerson() {
		return schedulePerson;
	}

	public void setSchedulePerson(List<PersonModel> schedulePerson) {
		this.schedulePerson = schedulePerson;
	}

	public List<PersonModel> getTaskPerson() {
		return taskPerson;
	}

	public void setTaskPerson(List<PersonModel> taskPerson) {
		this.taskPerson = taskPerson;
	}

	public String getDocument() {
		// A null or empty value falls back to "DOCUMENTS".
		return TextUtils.isEmpty(document) ? "DOCUMENTS" : document;
	}

	public void setDocument(String document) {
		this.document = document;
	}

	public int getDrawableId() {
		return drawableId;
	}

	public void setDrawableId(int drawableId) {
		this.drawableId = drawableId;
	}

	public boolean isClear() {
		return clear;
	}

	public void setClear(boolean clear) {
		this.clear = clear;
	}
}
