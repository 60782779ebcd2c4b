/*
 * Supplies SinglePDFPageView pages for one MuPDFCore. The item count starts at the core's page
 * count. addItem raises it for each non-null object, and removeItem lowers it again, but only for
 * positions past the core's own pages. getView measures the parent on its first call. That size is
 * shared with MyApplication and used as the size of every page.
 */
package cn.com.quarelor.word.adapter;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.view.SinglePDFPageView;

import com.artifex.mupdfdemo.MuPDFCore;

public class PDFPageAdapter extends BaseAdapter {
    private final SparseArray<PointF> mPageSizes = new SparseArray<>();
    private final Context mContext;
    private final MuPDFCore mCore;
    private PointF pointF;
    private int count;

    public PDFPageAdapter(Context c, MuPDFCore mCore) {
        mContext = c;
        this.mCore = mCore;
        count = this.mCore.countPages();
    }

    /**
     * The third argument is not stored; only the first core backs the pages.
     */
    public PDFPageAdapter(Context context, MuPDFCore core, MuPDFCore otherCore) {
        mContext = context;
        mCore = core;
        count = mCore.countPages();
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public void addItem(Object object) {
        if (object != null) {
            this.count++;
        }
    }

    public boolean canDelete(int position) {
        // Only added slots can be removed: with a 3-page core and two added items, count is 5,
        // positions 3 and 4 pass, and 0 to 2 fail.
        return !(position >= count || position <= mCore.countPages() - 1);
    }

    public boolean removeItem(int position) {
        if (canDelete(position)) {
            this.count--;
            return true;
        } else {
            return false;
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Every position is laid out at the parent size measured here once.
        if (pointF == null) {
            pointF = new PointF(parent.getWidth(), parent.getHeight());
            MyApplication.setPointF(pointF);
        }

        SinglePDFPageView pageView;
        if (convertView == null) {
            pageView = new SinglePDFPageView(mContext, mCore, new Point(parent.getWidth(), parent.getHeight()));
        } else {
            pageView = (SinglePDFPageView) convertView;
        }

        PointF pageSize = mPageSizes.get(position);
        if (pageSize != null) {
            pageView.setPage(position, pageSize);
        } else {
            pageView.blank(position);
            // Stores the shared size so the next request for this position goes straight to
            // setPage.
            mPageSizes.put(position, pointF);
            if (pageView.getPage() == position) {
                pageView.setPage(position, pointF);
            }
        }
        return pageView;
    }
}
