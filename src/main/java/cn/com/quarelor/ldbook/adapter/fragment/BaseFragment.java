/*
 * Gives fragments shared helpers that act on their host activity. Action-bar and back-listener
 * calls are forwarded only when the host implements ActionBarListener and are otherwise dropped.
 * The class also manages a loading indicator drawn as the top compound drawable of a TextView, and
 * a circular floating menu built by showCircleMenu and removed by hideCircleMenu, which
 * onBackPressed calls before delegating to the activity.
 */
package cn.com.quarelor.ldbook.adapter.fragment;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.listener.ActionBarListener;
import cn.com.quarelor.ldbook.listener.BackListener;
import cn.com.quarelor.ldbook.widgets.ActionBar;

import com.oguzdev.circularfloatingactionmenu.library.FloatingActionButton;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionMenu;
import com.oguzdev.circularfloatingactionmenu.library.SubActionButton;

import pl.droidsonroids.gif.GifDrawable;

public class BaseFragment extends Fragment {
    /**
     * Assigned together with rightLowerButton in showCircleMenu, and null until then;
     * hideCircleMenu depends on the two being set as a pair.
     */
    protected FloatingActionMenu floatingMenu;
    protected FloatingActionButton rightLowerButton;

    public void changeTitle(String title) {
        if (getActivity() != null && getActivity() instanceof ActionBarListener) {
            ((ActionBarListener) getActivity()).changeTitle(title);
        }
    }

    public void setHomeAction(ActionBar.Action action) {

        if (getActivity() != null && getActivity() instanceof ActionBarListener) {
            ((ActionBarListener) getActivity()).setHomeAction(action);
        }
    }

    public void addRightAction(ActionBar.Action action) {
        if (getActivity() != null && getActivity() instanceof ActionBarListener) {
            ((ActionBarListener) getActivity()).addRightAction(action);
        }
    }
    public void openMenu(){
        if (getActivity() != null && getActivity() instanceof ActionBarListener) {
            ((ActionBarListener) getActivity()).openMenu();
        }
    }

    public void removeRightActions() {

        if (getActivity() != null && getActivity() instanceof ActionBarListener) {
            ((ActionBarListener) getActivity()).removeRightActions();
        }
    }

    /**
     * The slide transition is applied right after finish, so the closing screen uses the
     * push_right animations in place of the default.
     */
    public void finish() {
        if (getActivity() != null) {

            getActivity().finish();

            getActivity().overridePendingTransition(R.anim.push_right_in,
                    R.anim.push_right_out);
        }
    }

    public void onBackPressed() {
        if (getActivity() != null) {
            // The floating menu is closed and detached before the activity handles back.
            hideCircleMenu();
            getActivity().onBackPressed();
        }
    }

    public void showToast(String text) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
        }
    }

    public void showToast(int text) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the search EditText from the host, or null when the fragment is detached or the host
     * does not implement ActionBarListener.
     */
    public EditText setSearchAction(ActionBar.Action action) {
        EditText editText = null;
        if (getActivity() != null && getActivity() instanceof ActionBarListener) {
            editText = ((ActionBarListener) getActivity()).setSearch(action);
        }
        return editText;
    }

    /**
     * Set by initLoadImg, and showLoadImg and dismissLoadImg do nothing until then.
     */
    private TextView loadView;

    /**
     * 初始化加载图标
     *
     * @param imageView
     */
    public void initLoadImg(TextView imageView) {
        // Tries an animated GIF first, and if GifDrawable construction throws, the same resource
        // is set as a plain drawable; the view is shown in either case.
        try {
            loadView = imageView;
            GifDrawable gifFromResource = new GifDrawable(getResources(), R.drawable.loading);
            loadView.setCompoundDrawablesWithIntrinsicBounds(null, gifFromResource, null, null);

        } catch (Exception e) {
            loadView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.loading, 0, 0);
        }

        showLoadImg();
    }

    /**
     * 显示加载图标
     */

    public void showLoadImg() {
        if (loadView != null) {
            loadView.setVisibility(View.VISIBLE);
        }
    }

    public void dismissLoadImg() {
        if (loadView != null) {
            loadView.setVisibility(View.GONE);
        }
    }


    public void showCircleMenu() {
        // Each call builds a new button and menu and overwrites both fields, so hideCircleMenu
        // reaches only the latest pair.
        ImageView icon = new ImageView(getActivity()); // Create an icon
        icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_new));

        rightLowerButton = new FloatingActionButton.Builder(getActivity())
                .setContentView(icon)
                .build();

        SubActionButton.Builder rLSubBuilder = new SubActionButton.Builder(getActivity());

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sub-views carry integer tags 2, 1 and 0, and tag 1 finishes the activity with
                // the slide animation.
                int i = (Integer) v.getTag();
                switch (i) {
                    case 1:
                        finish();
                        break;
                    case 2:

                        break;
                }
            }
        };


        TextView todoView = new TextView(getActivity());
        todoView.setTag(2);
        todoView.setOnClickListener(onClickListener);
        TextView homeView = new TextView(getActivity());
        homeView.setOnClickListener(onClickListener);
        homeView.setTag(1);
        TextView needView = new TextView(getActivity());
        needView.setOnClickListener(onClickListener);
        needView.setTag(0);
        todoView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_menu_fav, 0, 0);
        todoView.setText(R.string.favorite_icon);
        homeView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_home, 0, 0);
        homeView.setText(R.string.index_icon);
        needView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_todo, 0, 0);
        needView.setText(R.string.needtodo_icon);


        floatingMenu = new FloatingActionMenu.Builder(getActivity())
                .addSubActionView(rLSubBuilder.setContentView(todoView).build())
                .addSubActionView(rLSubBuilder.setContentView(homeView).build())
                .addSubActionView(rLSubBuilder.setContentView(needView).build())
                .attachTo(rightLowerButton)
                .build();

        floatingMenu.setStateChangeListener(new FloatingActionMenu.MenuStateChangeListener() {
            @Override
            public void onMenuOpened(FloatingActionMenu menu) {

            }

            @Override
            public void onMenuClosed(FloatingActionMenu menu) {

            }
        });
    }

    public void hideCircleMenu() {
        if (rightLowerButton != null) {
            // Closes the menu with animation if it is open, then detaches the button.
            if (floatingMenu.isOpen()) {
                floatingMenu.close(true);
            }
            rightLowerButton.detach();
        }
    }

    /**
     * 增加返回监听
     * @param listener
     */
    public void addBaclListener(BackListener listener) {
        // Forwards to the host only when it implements ActionBarListener; otherwise the listener
        // is not registered.
        if (getActivity() != null && getActivity() instanceof ActionBarListener) {
            ((ActionBarListener) getActivity()).addBaclListener(listener);
        }
    }

    /**
     * 移除返回监听
     */
    public void removeBaclListener() {
        if (getActivity() != null && getActivity() instanceof ActionBarListener) {
            ((ActionBarListener) getActivity()).removeBaclListener();
        }
    }
}
