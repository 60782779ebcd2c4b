/*
 * Takes the user to a fragment in one of three ways. navigateTo swaps the fragment into the
 * R.id.frame container of the current screen. The other two only build an Intent that names the
 * fragment class and start an activity to show it. Arguments become the fragment's arguments in
 * the first case and an Intent extra in the other two.
 */
package cn.com.quarelor.ldbook.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.com.quarelor.gctx.R;

import cn.com.quarelor.ldbook.ArbitraryFragmentActivity;
import cn.com.quarelor.ldbook.adapter.fragment.ArbitraryActivity;

/**
 * Shows a fragment: in place of the one in R.id.frame (back returns to it), or on a screen of its
 * own, with the app's title bar (navigateToInNewActivity) or without it, the fragment drawing its
 * own (navigateToInNewFragment).
 */
public class FragmentUtil {

    public static void navigateTo(FragmentManager manager, Fragment fragment, Bundle args) {
        if (args != null) {
            fragment.setArguments(args);
        }
        FragmentTransaction transaction = manager.beginTransaction();
        // This check runs before replace, so the first fragment placed in an empty frame is not
        // put on the back stack and back is not spent returning to an empty container.
        boolean hasCurrent = manager.findFragmentById(R.id.frame) != null;
        transaction.replace(R.id.frame, fragment);
        if (hasCurrent) {
            transaction.addToBackStack(fragment.getClass().getName());
        }
        // commitAllowingStateLoss does not throw when called after the activity has saved its
        // state, but the change can then be lost when the activity is restored.
        transaction.commitAllowingStateLoss();
    }

    public static void navigateToInNewActivity(Context context, Class<? extends Fragment> fragment, String title,
            Bundle args) {
        Intent intent = new Intent(context, ArbitraryFragmentActivity.class);
        // Only the class name is sent, and the Bundle is added only when args is non-null.
        intent.putExtra(ArbitraryFragmentActivity.EXTRAS_FRAGMENT_CLASS_NAME, fragment.getName());
        intent.putExtra(ArbitraryFragmentActivity.EXTRAS_TITLE_NAME, title);
        if (args != null) {
            intent.putExtra(ArbitraryFragmentActivity.EXTRAS_BUNDLE, args);
        }
        context.startActivity(intent);
    }

    public static void navigateToInNewFragment(Context context, Class<? extends Fragment> fragment, Bundle args) {
        Intent intent = new Intent(context, ArbitraryActivity.class);
        intent.putExtra(ArbitraryActivity.EXTRAS_FRAGMENT_CLASS_NAME, fragment.getName());
        if (args != null) {
            intent.putExtra(ArbitraryActivity.EXTRAS_BUNDLE, args);
        }
        context.startActivity(intent);
    }
}
