package cn.com.quarelor.oa.listener;

/**
 * Takes over the back key (and the action bar's back) of the host activity while it is set.
 */
public interface BackListener {

    void onBackListener();
}
