package cn.com.quarelor.word.widget;

import java.io.File;

/** The host of the voice note recorder and player. */
public interface RecordListener {

    void setCurrentRecord(RecordWidget recordWidget);

    /** The file the next recording goes to. */
    File currentPath();

    void finishRecord(String path, String fileName, String timeLen);

    void startPaly();

    void stop();

    boolean isPalying();

    void delete();

    boolean isFinish();

    boolean isPause();

    void pause();

    void continuePlay();
}
