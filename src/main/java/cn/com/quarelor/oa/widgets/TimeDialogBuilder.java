package cn.com.quarelor.oa.widgets;

import android.content.Context;

/**
 * The date and time picker dialog of the OA screens: the same dialog as
 * cn.com.quarelor.ldbook.widget.TimeDialogBuilder ("yyyy-MM-dd HH:mm" in and out).
 */
public class TimeDialogBuilder extends cn.com.quarelor.ldbook.widget.TimeDialogBuilder {

    public TimeDialogBuilder(Context context) {
        super(context);
    }
}
