package cn.com.quarelor.oa.widgets;

import android.content.Context;
import android.util.AttributeSet;

import cn.com.quarelor.ldbook.widget.HackyViewPager;

/**
 * ViewPager for zoomable photos: the same as the chat's HackyViewPager (a multi-touch zoom that
 * makes the pager's touch handling throw is dropped).
 */
public class PhotoViewPager extends HackyViewPager {

    public PhotoViewPager(Context context) {
        super(context);
    }

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
