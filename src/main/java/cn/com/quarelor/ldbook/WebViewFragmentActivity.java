/*
 * Shows a single fragment chosen at runtime: the launching intent names the Fragment class and
 * supplies an argument bundle, and initializeFragment instantiates it reflectively into
 * R.id.frame. The activity also acts as a Cordova host, returning itself and the app's shared
 * executor while treating activity results and messages as no-ops.
 */
package cn.com.quarelor.ldbook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.tools.Logger;

import java.util.concurrent.ExecutorService;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;

public class WebViewFragmentActivity extends BaseActivity implements CordovaInterface {

	public static final String EXTRAS_FRAGMENT_CLASS_NAME = "ArbitraryFragmentActivity.EXTRAS_FRAGMENT_CLASS_NAME";
	public static final String EXTRAS_BUNDLE = "ArbitraryFragmentActivity.EXTRAS_BUNDLE";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// The intent must carry extras; the class name is read from EXTRAS_FRAGMENT_CLASS_NAME.
		String fragmentClassName = extras.getString(EXTRAS_FRAGMENT_CLASS_NAME);
		setContentView(R.layout.base_fragment);
		initializeFragment(fragmentClassName);
	}

	public void initializeFragment(String fragmentClassName) {
		try {
			Class<?> fragmentClass = Class.forName(fragmentClassName);
			// The class needs a public no-argument constructor and must be a support Fragment; any
			// failure here is caught below and logged, leaving the frame empty.
			Fragment fragment = (Fragment) fragmentClass.newInstance();

			Intent intent = getIntent();
			// Arguments come from EXTRAS_BUNDLE and are null when that extra is absent.
			fragment.setArguments(intent.getBundleExtra(EXTRAS_BUNDLE));
			FragmentManager fragmentManager = getSupportFragmentManager();
			fragmentManager.beginTransaction().replace(R.id.frame, fragment).commit();
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(e.getMessage());
		}
	}

	@Override
	public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {

	}

	@Override
	public void setActivityResultCallback(CordovaPlugin plugin) {

	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public Object onMessage(String id, Object data) {
		return null;
	}

	@Override
	public ExecutorService getThreadPool() {
		return MyApp.getInstance().getExcutorService();
	}
}
