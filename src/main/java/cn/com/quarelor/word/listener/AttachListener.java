package cn.com.quarelor.word.listener;

import android.os.Handler;

import org.json.JSONObject;

/** What the pages read from the screen that hosts them: ids, the document's data, its handler. */
public interface AttachListener {

    String getHashId();

    String getCallHashId();

    Handler getHandler();

    ReaderViewListener getReadListener();

    /** The document's "truepaper" JSON. */
    JSONObject getTrueString();

    String getFormString();

    String getFormDataString();

    String getEmpListString();

    int getTaskType();

    int currentPage();

    void addInitMoveImage();

    void showAttach(int page);
}
