package cn.com.quarelor.ldbook.listener;

import cn.com.quarelor.ldbook.model.BarItem;

/**
 * A screen with the app's title bar: its title and the left and right buttons (null for none).
 */
public interface ConfigureTitleBar {

    BarItem getLeft();

    BarItem getRight();

    String getBarTitle();
}
