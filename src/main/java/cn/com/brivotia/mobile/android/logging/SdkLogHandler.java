package cn.com.brivotia.mobile.android.logging;

import cn.com.brivotia.mobile.android.IMSSdk;

import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.StreamHandler;

/**
 * Sends each SDK log record of level WARNING or above to the server (IMSSdk.transferLogRecord keeps
 * the ones that fail for the next start).
 */
public class SdkLogHandler extends StreamHandler {

    public SdkLogHandler() {
        setLevel(Level.WARNING);
    }

    @Override
    public synchronized void publish(LogRecord record) {
        if (!isLoggable(record) || IMSSdk.networkInterface == null || IMSSdk.mContext == null) {
            return;
        }
        IMSSdk.transferLogRecord(getFormatter().format(record));
    }
}
