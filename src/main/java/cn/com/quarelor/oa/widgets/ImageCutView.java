package cn.com.quarelor.oa.widgets;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The avatar crop view of the OA crop screen: the same view as
 * cn.com.quarelor.ldbook.widget.ImageCutView.
 */
public class ImageCutView extends cn.com.quarelor.ldbook.widget.ImageCutView {

    public ImageCutView(Context context) {
        super(context);
    }

    public ImageCutView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
