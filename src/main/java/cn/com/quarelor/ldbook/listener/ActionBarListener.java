package cn.com.quarelor.ldbook.listener;

import android.view.View;
import android.widget.EditText;

import cn.com.quarelor.ldbook.widgets.ActionBar;

/**
 * An activity with an ActionBar that the fragments it hosts drive: title, home and right
 * actions, the menu, a search field and a listener that takes the back key.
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
