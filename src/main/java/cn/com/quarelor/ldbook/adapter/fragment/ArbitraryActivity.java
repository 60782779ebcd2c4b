/*
 * Hosts a single fragment chosen at runtime by class name. The launching intent supplies the class
 * name and an optional bundle under the two EXTRAS keys, and the fragment is built by reflection,
 * given that bundle as arguments and placed in R.id.frame. Activity results are forwarded to every
 * fragment in the support manager and, recursively, to their child fragments.
 */
package cn.com.quarelor.ldbook.adapter.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.BaseActivity;
import cn.com.quarelor.ldbook.tools.Logger;

import java.util.List;

public class ArbitraryActivity extends BaseActivity {

    public static final String EXTRAS_BUNDLE = "ArbitraryFragmentActivity.EXTRAS_BUNDLE";
    public static final String EXTRAS_FRAGMENT_CLASS_NAME = "ArbitraryFragmentActivity.EXTRAS_FRAGMENT_CLASS_NAME";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_base);
        // The intent must carry extras, and the class name under EXTRAS_FRAGMENT_CLASS_NAME is
        // required.
        String fragmentClassName = getIntent().getExtras().getString(EXTRAS_FRAGMENT_CLASS_NAME);
        initializeFragment(fragmentClassName);
    }

    public void initializeFragment(String fragmentClassName) {
        Fragment fragment;
        try {
            // newInstance needs a public no-argument constructor, and a bad name or failed
            // construction is logged, leaving the frame empty.
            fragment = (Fragment) Class.forName(fragmentClassName).newInstance();
            fragment.setArguments(getIntent().getBundleExtra(EXTRAS_BUNDLE));
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frame, fragment)
                    .commit();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(e.getMessage());
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FragmentManager fm = getSupportFragmentManager();
        // Each non-null fragment gets the result through handleResult, and null slots are logged
        // with the request code in hex, for example 65537 as 0x10001.
        for (int i = 0; i < fm.getFragments().size(); i++) {
            Fragment frag = fm.getFragments().get(i);

            if (frag == null) {
                Log.w("TAG", "Activity result no fragment exists for index: 0x"
                        + Integer.toHexString(requestCode));
            } else {
                this.handleResult(frag, requestCode, resultCode, data);
            }
        }
    }

    /**
     * Recursively call {@link Fragment#onActivityResult} on the fragment and
     * its children.
     */
    private void handleResult(Fragment frag, int requestCode, int resultCode,
                              Intent data) {
        frag.onActivityResult(requestCode, resultCode, data);

        List<Fragment> frags = frag.getChildFragmentManager().getFragments();
        if (frags != null) {
            for (Fragment f : frags) {
                if (f != null)
                    handleResult(f, requestCode, resultCode, data);
            }
        }
    }

}
