/*
 * Forwards action-bar and back-key calls to the host activity through ActionBarListener. It also
 * gives fragments the same helpers as BaseActivity: toasts, a loading indicator, hiding the bar
 * and finishing with the slide animation. The optional floating circle menu has its button and
 * menu created together in showCircleMenu and cleared together in hideCircleMenu.
 */
package cn.com.quarelor.oa.fragment;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.listener.ActionBarListener;
import cn.com.quarelor.oa.listener.BackListener;
import cn.com.quarelor.oa.widgets.ActionBar;

import com.zhy.http.okhttp.OkHttpUtils;

import com.oguzdev.circularfloatingactionmenu.library.FloatingActionButton;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionMenu;
import com.oguzdev.circularfloatingactionmenu.library.SubActionButton;

import pl.droidsonroids.gif.GifDrawable;

/**
 * Base of the OA fragments. Action-bar calls go to the host when it implements
 * ActionBarListener; every helper does nothing once the fragment is detached.
 */
public class BaseFragment extends Fragment {

    /**
     * Set by initLoadImg; before that, show and dismiss do nothing.
     */
    protected TextView loadView;

    /**
     * The floating circle menu of a screen that shows one (see showCircleMenu); null otherwise.
     */
    protected FloatingActionMenu floatingMenu;
    /**
     * Non-null exactly while floatingMenu is non-null, which marks the menu as shown.
     */
    protected FloatingActionButton rightLowerButton;

    private ActionBarListener host() {
        // If the host does not implement ActionBarListener, every bar call does nothing and the
        // ones that return a view give null.
        if (getActivity() != null && getActivity() instanceof ActionBarListener) {
            return (ActionBarListener) getActivity();
        }
        return null;
    }

    public void changeTitle(String title) {
        if (host() != null) {
            host().changeTitle(title);
        }
    }

    public void setHomeAction(ActionBar.Action action) {
        if (host() != null) {
            host().setHomeAction(action);
        }
    }

    public View addRightAction(ActionBar.Action action) {
        if (host() != null) {
            return host().addRightAction(action);
        }
        return null;
    }

    public void removeRightActions() {
        if (host() != null) {
            host().removeRightActions();
        }
    }

    public void openMenu() {
        if (host() != null) {
            host().openMenu();
        }
    }

    public EditText setSearchAction(ActionBar.Action action) {
        if (host() != null) {
            return host().setSearch(action);
        }
        return null;
    }

    public void addBaclListener(BackListener listener) {
        if (host() != null) {
            host().addBaclListener(listener);
        }
    }

    public void removeBaclListener() {
        if (host() != null) {
            host().removeBaclListener();
        }
    }

    /**
     * The shared HTTP client (requests can be cancelled by tag through it).
     */
    public OkHttpUtils getHttpClient() {
        return OkHttpUtils.getInstance();
    }

    /**
     * Hides the host screen's action bar (for fragments with a header of their own).
     */
    public void hideActionBar() {
        if (getActivity() != null) {
            // Looks the bar up by id in the host's layout, so it works whether or not the host is
            // a BaseActivity.
            View bar = getActivity().findViewById(R.id.actionBar);
            if (bar != null) {
                bar.setVisibility(View.GONE);
            }
        }
    }

    public void finish() {
        if (getActivity() != null) {
            getActivity().finish();
            // Called after finish so the slide-right animation replaces the default exit.
            getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
    }

    public void onBackPressed() {
        if (getActivity() != null) {
            // Goes through the host, so a BackListener set on the host takes this call too.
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
     * Takes the view that shows the loading animation, and shows it.
     */
    public void initLoadImg(TextView view) {
        loadView = view;
        try {
            // Same GIF-with-still-image fallback as BaseActivity.initLoadImg.
            GifDrawable gif = new GifDrawable(getResources(), R.drawable.loading);
            loadView.setCompoundDrawablesWithIntrinsicBounds(null, gif, null, null);
        } catch (Exception e) {
            loadView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.loading, 0, 0);
        }
        showLoadImg();
    }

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

    /**
     * Shows the floating circle menu at the lower right: its home button closes the screen.
     */
    public void showCircleMenu() {
        // A second call while the menu exists would build another button, so it returns early.
        if (getActivity() == null || rightLowerButton != null) {
            return;
        }
        ImageView icon = new ImageView(getActivity());
        icon.setImageResource(R.drawable.ic_action_new);
        rightLowerButton = new FloatingActionButton.Builder(getActivity()).setContentView(icon).build();
        SubActionButton.Builder builder = new SubActionButton.Builder(getActivity());
        TextView homeView = new TextView(getActivity());
        homeView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_home, 0, 0);
        homeView.setText(R.string.index_icon);
        homeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The home sub-button calls this fragment's finish, which closes the whole host
                // activity.
                finish();
            }
        });
        floatingMenu = new FloatingActionMenu.Builder(getActivity())
                .addSubActionView(builder.setContentView(homeView).build())
                .attachTo(rightLowerButton)
                .build();
    }

    public void hideCircleMenu() {
        if (rightLowerButton != null) {
            // floatingMenu is not null here, because showCircleMenu sets it together with
            // rightLowerButton. An open menu is closed with animation before its button is
            // detached.
            if (floatingMenu.isOpen()) {
                floatingMenu.close(true);
            }
            rightLowerButton.detach();
            // Clearing both fields lets a later showCircleMenu build a new menu.
            rightLowerButton = null;
            floatingMenu = null;
        }
    }
}
