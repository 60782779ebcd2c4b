/*
 * Turns a log record into one line: local time to the millisecond, level name, the unformatted
 * message, the parameters and any throwable, ended by the platform line separator.
 */
package cn.com.brivotia.mobile.android.logging;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * One line per record: time, level, message, then the parameters the SDK logs with it.
 */
public class LogFormatter extends Formatter {

    @Override
    public String format(LogRecord record) {
        StringBuilder sb = new StringBuilder();
        // A new SimpleDateFormat is made for each record, since that class is not thread-safe and
        // format may run on several threads.
        sb.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(record.getMillis())));
        sb.append(' ').append(record.getLevel().getName());
        sb.append(' ').append(record.getMessage());
        Object[] params = record.getParameters();
        if (params != null && params.length > 0) {
            // A lone String[] parameter prints its elements, e.g. "[a, b]", rather than the
            // array's identity.
            sb.append(' ').append(params.length == 1 && params[0] instanceof String[]
                    ? Arrays.toString((String[]) params[0]) : Arrays.toString(params));
        }
        if (record.getThrown() != null) {
            sb.append(' ').append(record.getThrown());
        }
        sb.append(System.getProperty("line.separator"));
        return sb.toString();
    }
}
