package cn.com.quarelor.oa.widgets;

import android.content.Context;

/**
 * The "more" drop-down of the OA screens: the same pop-up list as
 * cn.com.quarelor.view.TwActionMoreBuilder (bindAction with an ActionMore, showAsDropDown).
 */
public class TwActionMoreBuilder extends cn.com.quarelor.view.TwActionMoreBuilder {

    public TwActionMoreBuilder(Context context) {
        super(context);
    }
}
