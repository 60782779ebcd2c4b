package cn.com.quarelor.oa.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.activity.WebViewFragmentActivity;

/**
 * Shows OA fragments: in place of the one in R.id.frame (back returns to it), or on a new screen
 * hosted by WebViewFragmentActivity (which carries the OA action bar and can run Cordova
 * plugins).
 */
public class FragmentUtil {

    public static void navigateTo(FragmentManager manager, Fragment fragment, Bundle args) {
        if (args != null) {
            fragment.setArguments(args);
        }
        FragmentTransaction transaction = manager.beginTransaction();
        boolean hasCurrent = manager.findFragmentById(R.id.frame) != null;
        transaction.replace(R.id.frame, fragment);
        if (hasCurrent) {
            transaction.addToBackStack(fragment.getClass().getName());
        }
        transaction.commitAllowingStateLoss();
    }

    public static void navigateToInNewActivity(Context context, Class<? extends Fragment> fragmentClass, Bundle args) {
        Intent intent = new Intent(context, WebViewFragmentActivity.class);
        intent.putExtra(WebViewFragmentActivity.EXTRAS_FRAGMENT_CLASS_NAME, fragmentClass.getName());
        if (args != null) {
            intent.putExtra(WebViewFragmentActivity.EXTRAS_BUNDLE, args);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.oa_push_left_in, R.anim.oa_push_left_out);
        }
    }

    /**
     * For fragments that show web pages with Cordova plugins; the host is the same.
     */
    public static void navigateToInWebviewActivity(Context context, Class<? extends Fragment> fragmentClass, Bundle args) {
        navigateToInNewActivity(context, fragmentClass, args);
    }
}
