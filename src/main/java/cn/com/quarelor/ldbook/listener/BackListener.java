package cn.com.quarelor.ldbook.listener;

/**
 * Takes the back key while it is set.
 */
public interface BackListener {

    void onBackListener();
}
