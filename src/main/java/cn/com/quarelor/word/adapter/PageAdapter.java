/*
 * Shows a fixed list of content pages as ImagePageView items, all sized to the parent's
 * dimensions. newView measures the parent on its first call, keeps that size and publishes it
 * through MyApplication. bindView blanks each view and then sets its page at that stored size.
 * bindView therefore depends on newView having run at least once.
 */
package cn.com.quarelor.word.adapter;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;

import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.model.FileObject;
import cn.com.quarelor.word.view.ImagePageView;

import java.util.List;

public class PageAdapter extends EnhancedAdapter<FileObject.ContentPage> {

    private final Context mContext;
    private PointF pointF;

    public PageAdapter(Context context, List<FileObject.ContentPage> pages) {
        super(context);
        this.mContext = context;
        dataList.addAll(pages);
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        ImagePageView imageView = (ImagePageView) view;
        imageView.blank(position);
        // pointF is only assigned in newView, so binding uses whatever size the first created view
        // saw.
        imageView.setPage(position, pointF);
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent) {
        if (pointF == null) {
            pointF = new PointF(parent.getWidth(), parent.getHeight());
            MyApplication.setPointF(pointF);
        }
        return new ImagePageView(mContext, new Point(parent.getWidth(), parent.getHeight()));
    }
}
