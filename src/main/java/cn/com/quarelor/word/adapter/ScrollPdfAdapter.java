/*
 * Lays out PDF pages in a RecyclerView, each row a RelativeLayout stacking a PdfSingleView and a
 * DrawView of equal size. Pages come from the SplitePdf through findCore. Each page's
 * ShapesHistory is cached in ToolBox under the hash id and the position, and the same history is
 * handed to both views. The item count starts at zero and grows only through append, which
 * registers a new core with the SplitePdf. Recycled rows release both views.
 */
package cn.com.quarelor.word.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.shapes.ShapesHistory;
import cn.com.quarelor.word.tools.SplitePdf;
import cn.com.quarelor.word.tools.ToolBox;
import cn.com.quarelor.word.view.DrawView;
import cn.com.quarelor.word.view.PdfSingleView;

import com.artifex.mupdfdemo.MuPDFCore;

public class ScrollPdfAdapter extends RecyclerView.Adapter<ScrollPdfAdapter.ViewHolder> {

    private Context mContext;
    private SplitePdf splitePdf;
    /**
     * Zero until append is called, so a new adapter shows no rows.
     */
    private int totalCount;
    private String hashId;
    private Handler handler;

    public ScrollPdfAdapter(Context context, SplitePdf splitePdf, Handler handler) {
        this.mContext = context;
        this.splitePdf = splitePdf;
        this.handler = handler;
    }

    /**
     * Must be set before binding, because shape histories are looked up under this key.
     */
    public void setHashId(String hashId) {
        this.hashId = hashId;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, so every row is built the same way whatever getItemViewType
        // returns.
        RelativeLayout layout = new RelativeLayout(mContext);
        layout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        SplitePdf.PdfModel pdfModel = splitePdf.findCore(position);
        // Keyed first by document hash id, then by page position.
        ShapesHistory shapesHistory = ToolBox.getInstance().getShapeCache(hashId).get(position);
        if (shapesHistory == null) {
            shapesHistory = new ShapesHistory();
            // Caching the new history lets later binds of this position reuse the same shapes
            // after recycling.
            ToolBox.getInstance().getShapeCache(hashId).put(position, shapesHistory);
        }
        holder.singleView.init(pdfModel, position, holder.singleView.width(), holder.singleView.height(), shapesHistory);
        holder.drawView.init();

        if (position == 0) {
            holder.drawView.setDrawMode(true);
        } else {
            holder.drawView.setDrawMode(true);
        }


        // The draw layer is given the page view's dimensions so shapes line up with the rendered
        // page.
        holder.drawView.setShapesHistory(shapesHistory, holder.singleView.width(), holder.singleView.height());
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        super.onViewRecycled(holder);
        // Frees both layers before the holder is reused for another position.
        holder.singleView.release();
        holder.drawView.release();
    }

    @Override
    public void onViewAttachedToWindow(ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }

    @Override
    public int getItemViewType(int position) {
        SplitePdf.PdfModel pdfModel = splitePdf.findCore(position);
        return pdfModel.fileType;
    }

    @Override
    public int getItemCount() {
        return totalCount;
    }

    public void append(MuPDFCore core) {
        // The count is raised before the core is registered; notifyDataSetChanged then rebinds all
        // rows.
        totalCount += core.countPages();
        splitePdf.appendPdf(core, "", "", false);
        notifyDataSetChanged();
    }

    /**
     * An inner class, so each holder can pass the adapter's handler to its page view.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        PdfSingleView singleView;
        DrawView drawView;

        public ViewHolder(View itemView) {
            super(itemView);
            singleView = new PdfSingleView(itemView.getContext(), handler);
            int width = MyApplication.getDispalyMetrics().widthPixels;
            // page height keeps a fixed 1024:1448 aspect ratio
            int height = width * 1448 / 1024;
            // For a 1080-pixel display width the height is 1080 * 1448 / 1024 = 1527 pixels.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
            singleView.setLayoutParams(layoutParams);
            singleView.setHeight(height);
            singleView.setWidth(width);
            RelativeLayout relativeLayout = (RelativeLayout) itemView;
            relativeLayout.addView(singleView);
            drawView = new DrawView(itemView.getContext());
            // The same params object is shared so the draw layer exactly covers the page view.
            drawView.setLayoutParams(layoutParams);
            drawView.setHeight(height);
            drawView.setWidth(width);
            relativeLayout.addView(drawView);
        }
    }
}
