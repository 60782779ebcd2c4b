package cn.com.quarelor.word.listener;

/** Told the new page number (from 1) when the reader turns a page. */
public interface PageChangeListener {

    void change(int page);
}
