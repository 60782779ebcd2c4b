package cn.com.quarelor.oa.listener;

import android.view.View;
import android.widget.EditText;

import cn.com.quarelor.oa.widgets.ActionBar;

/**
 * Implemented by the activities that carry the OA action bar; the fragments they host set the
 * bar through it.
 */
public interface ActionBarListener {

    void changeTitle(String title);

    void setHomeAction(ActionBar.Action action);

    View addRightAction(ActionBar.Action action);

    void removeRightActions();

    void openMenu();

    EditText setSearch(ActionBar.Action action);

    void addBaclListener(BackListener listener);

    void removeBaclListener();
}
