/*
 * attach takes the left button, right button and title from a ConfigureTitleBar and applies them
 * to whichever of two title-bar widget classes the view is, wrapping each BarItem in an adapter
 * class for that widget. Both adapters route clicks through perform: the item's own listener runs
 * when it is set, and otherwise only the left button falls back to the back broadcast, while a
 * right button with no listener does nothing. mTitleBar keeps the last screen attached until
 * releaseReference.
 */
package cn.com.quarelor.ldbook.service;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.listener.ConfigureTitleBar;
import cn.com.quarelor.ldbook.model.BarItem;

/**
 * 标题栏服务：把实现 ConfigureTitleBar 的界面给出的标题、左右按钮填进它布局里的标题栏（id action_bar）。<br>
 * 以 "cn.com.quarelor.im.action_bar_service" 注册为 MyApp 的伪系统服务。
 * 左按钮没有自己的点击处理时，点击发出本地广播 cn.com.quarelor.im.action_bar_back_click，由 BaseActivity 关闭当前界面。
 */
public class ActionBarService {

    public static final String SERVICE_NAME = "cn.com.quarelor.im.action_bar_service";
    public static final String ACTION_BACK_CLICK = "cn.com.quarelor.im.action_bar_back_click";

    private final Context mContext;

    private ConfigureTitleBar mTitleBar;

    public ActionBarService(Context context) {
        mContext = context;
    }

    public static ActionBarService getInstance() {
        // Looked up through MyApp's getSystemService under SERVICE_NAME, so this returns whatever
        // object MyApp registers under that name.
        return (ActionBarService) MyApp.getInstance().getSystemService(SERVICE_NAME);
    }

    /**
     * 用 bar 的标题和按钮配置标题栏 view；view 不是标题栏控件（或为 null）时只记住 bar。
     */
    public void attach(ConfigureTitleBar bar, View view) {
        // Stored before the null checks, so even with a null view the screen stays referenced
        // until releaseReference.
        mTitleBar = bar;
        if (bar == null || view == null) {
            return;
        }
        BarItem left = bar.getLeft();
        BarItem right = bar.getRight();
        String title = bar.getBarTitle();
        if (view instanceof cn.com.quarelor.oa.widgets.ActionBar) {
            cn.com.quarelor.oa.widgets.ActionBar actionBar = (cn.com.quarelor.oa.widgets.ActionBar) view;
            // The oa bar always gets a home action, even for a null left item: OaAction then gives
            // no title and drawable 0, and a click sends the back broadcast.
            actionBar.setHomeAction(new OaAction(left, true));
            // A null title leaves the bar's existing title in place.
            if (title != null) {
                actionBar.setTitle(title);
            }
            // Added only with a drawable above 0 or a non-empty title; drawable 0 with title ""
            // adds nothing.
            if (hasContent(right)) {
                actionBar.addRightAction(new OaAction(right, false));
            }
        } else if (view instanceof cn.com.quarelor.ldbook.widgets.ActionBar) {
            cn.com.quarelor.ldbook.widgets.ActionBar actionBar = (cn.com.quarelor.ldbook.widgets.ActionBar) view;
            // Here a null left item sets no home action, since ImAction reads its item's fields
            // without null checks.
            actionBar.setHomeAction(left == null ? null : new ImAction(left, true));
            if (title != null) {
                actionBar.setTitle(title);
            }
            if (hasContent(right)) {
                actionBar.addRightAction(new ImAction(right, false));
                // the screens' click handlers know the right button as R.id.btn_right
                android.view.ViewGroup more = (android.view.ViewGroup) actionBar.findViewById(cn.com.quarelor.gctx.R.id.actionbar_more);
                // The action just added is assumed to be the last child of actionbar_more, so
                // adding any view after it in between would put btn_right on the wrong child.
                more.getChildAt(more.getChildCount() - 1).setId(cn.com.quarelor.gctx.R.id.btn_right);
            }
        }
    }

    /**
     * 界面销毁时放开对它的引用。
     */
    public void releaseReference() {
        // Drops the screen so that this service, which outlives screens, no longer keeps a
        // destroyed one in memory.
        mTitleBar = null;
    }

    private static boolean hasContent(BarItem item) {
        // A drawable of 0 or below counts as no image.
        return item != null && (item.drawable > 0 || (item.title != null && item.title.length() > 0));
    }

    private void perform(BarItem item, boolean isLeft, View view) {
        if (item != null && item.listener != null) {
            item.listener.onClick(view);
        } else if (isLeft) {
            // Sent through LocalBroadcastManager, so only receivers registered in this app process
            // get it.
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(ACTION_BACK_CLICK));
        }
    }

    private class OaAction implements cn.com.quarelor.oa.widgets.ActionBar.Action {
        private final BarItem item;
        private final boolean isLeft;

        OaAction(BarItem item, boolean isLeft) {
            this.item = item;
            this.isLeft = isLeft;
        }

        public String getTitle() {
            return item == null ? null : item.title;
        }

        public String getTitleMsg() {
            return null;
        }

        public void performAction(View view) {
            perform(item, isLeft, view);
        }

        public int getDrawable() {
            // A negative drawable is reported as 0, the same as no image; a null item also gives
            // 0.
            return item == null || item.drawable < 0 ? 0 : item.drawable;
        }
    }

    private class ImAction implements cn.com.quarelor.ldbook.widgets.ActionBar.Action {
        private final BarItem item;
        private final boolean isLeft;

        ImAction(BarItem item, boolean isLeft) {
            this.item = item;
            this.isLeft = isLeft;
        }

        public String getTitle() {
            return item.title;
        }

        public String getTitleMsg() {
            return null;
        }

        public void performAction(View view) {
            perform(item, isLeft, view);
        }

        public int getDrawable() {
            // Same mapping as OaAction, but item must not be null here, which attach makes sure of
            // for the left button.
            return item.drawable < 0 ? 0 : item.drawable;
        }
    }
}
