package cn.com.quarelor.ldbook.loader;

/**
 * Told when the list that holds it is torn down, to stop its work.
 */
public interface DestoryListeren {

    void onDestory();
}
