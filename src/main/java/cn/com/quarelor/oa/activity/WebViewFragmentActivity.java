/*
 * Hosts a support Fragment whose class name and arguments arrive as intent extras, and serves as
 * the Cordova host interface for it. onCreate reads the class name and initializeFragment creates
 * the fragment by reflection and places it in the base layout's frame. Cordova messages, result
 * callbacks and plugin-started activities are ignored, and background work runs on the
 * application's shared executor.
 */
package cn.com.quarelor.oa.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.com.quarelor.oa.R;

import java.util.concurrent.ExecutorService;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;

public class WebViewFragmentActivity extends BaseActivity implements
        CordovaInterface {

    /**
     * Callers must put the fragment's arguments and class name under these exact keys.
     */
    public static final String EXTRAS_BUNDLE = "ArbitraryFragmentActivity.EXTRAS_BUNDLE";
    public static final String EXTRAS_FRAGMENT_CLASS_NAME = "ArbitraryFragmentActivity.EXTRAS_FRAGMENT_CLASS_NAME";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent must carry extras, since the class name is read from them directly.
        Bundle extras = getIntent().getExtras();
        String fragmentClassName = extras
                .getString(EXTRAS_FRAGMENT_CLASS_NAME);
        initializeFragment(fragmentClassName);
    }

    public void initializeFragment(String fragmentClassName) {
        // Show initial fragment
        try {
            // The class needs a public no-argument constructor and must be a support Fragment; any
            // failure, including a null name, is only printed and leaves the frame empty.
            Fragment fragment = (Fragment) Class.forName(fragmentClassName)
                    .newInstance();
            fragment.setArguments(getIntent().getBundleExtra(
                    EXTRAS_BUNDLE));
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frame, fragment).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Object onMessage(String id, Object data) {
        return null;
    }

    @Override
    public void setActivityResultCallback(CordovaPlugin plugin) {

    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public ExecutorService getThreadPool() {
        // Plugins share the application-wide executor rather than a pool owned by this activity.
        return MyOAApp.getInstance().getExcutorService();
    }

    @Override
    public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
    }

    @Override
    public void initLayout() {
        setContentView(R.layout.oa_base_fragment);
    }
}
