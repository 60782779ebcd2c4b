package cn.com.quarelor.oa.listener;

import cn.com.quarelor.oa.models.MenuItem;

/**
 * A document list that follows the column side menu of TaskCenterActivity.
 */
public interface MenuChangeListener {

    void menuChangeListener(MenuItem item);

    void menuOpen();

    void menuClose();
}
