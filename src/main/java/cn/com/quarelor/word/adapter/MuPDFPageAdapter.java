/*
 * Supplies page views for a document held in a SplitePdf, tracking its own page count apart from
 * the SplitePdf. The count starts at the SplitePdf's page total and grows through appendPage,
 * addItem and setHasForm. It shrinks only through removeItem, and only for positions past the
 * pages of the core that findCore returns. getView records the parent's size once and uses it as
 * the size of every page. It also passes that size to MyApplication. close clears the SplitePdf
 * and drops the size cache.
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
import cn.com.quarelor.word.tools.SplitePdf;
import cn.com.quarelor.word.view.MuPDFPageView;

public class MuPDFPageAdapter extends BaseAdapter {

    private Context mContext;
    private SparseArray<PointF> mPageSizes = new SparseArray<PointF>();
    private SplitePdf splitePdf;
    private int count;
    private PointF pointF;
    /**
     * Once set, one extra slot is counted for the form, and setCount keeps adding it.
     */
    private boolean formFlag;

    public void setHasForm() {
        this.formFlag = true;
        count++;
    }

    public void appendPage(final int pages) {
        count += pages;
        notifyDataSetChanged();
    }

    public MuPDFPageAdapter(Context c, SplitePdf splitePdf) {
        mContext = c;
        this.splitePdf = splitePdf;
        if (splitePdf != null) {
            count = splitePdf.countPage();
        }
    }

    @Override
    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        // With the form flag set, setCount(4) stores 5.
        this.count = formFlag ? count + 1 : count;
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
        SplitePdf.PdfModel pdfModel = splitePdf.findCore(position);
        if (pdfModel == null || pdfModel.core == null) {
            return false;
        } else {
            // True only past the found core's pages and below count, e.g. a 5-page core with count
            // 7 allows 5 and 6 but not 4 or 7.
            return !(position >= count || position <= pdfModel.core.countPages() - 1);
        }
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

        // The parent size is captured on the first call and reused for every page until reset
        // clears it.
        if (pointF == null) {
            pointF = new PointF(parent.getWidth(), parent.getHeight());
            MyApplication.setPointF(pointF);
        }

        MuPDFPageView pageView;
        if (convertView == null) {
            pageView = new MuPDFPageView(mContext, splitePdf, new Point(parent.getWidth(), parent.getHeight()));
        } else {
            pageView = (MuPDFPageView) convertView;
        }
        pageView.refershCount(getCount());
        pageView.setFormFlag(formFlag);

        // After close the cache is null, so views are returned without a page set.
        if (mPageSizes != null) {
            PointF pageSize = mPageSizes.get(position);
            if (pageSize != null) {
                pageView.setPage(position, pageSize);
            } else {
                pageView.blank(position);
                // Caching the shared size makes later calls for this position take the direct
                // setPage branch.
                mPageSizes.put(position, this.pointF);
                if (pageView.getPage() == position) {
                    pageView.setPage(position, this.pointF);
                }
            }
        }
        return pageView;
    }

    /**
     * The next getView then measures the parent again and publishes the new size.
     */
    public void reset() {
        pointF = null;
    }

    public void close() {
        if (splitePdf != null) {
            splitePdf.clear();
        }
        if (mPageSizes != null) {
            mPageSizes.clear();
            mPageSizes = null;
        }
    }

    public SplitePdf getSplitePdf() {
        return splitePdf;
    }
}
