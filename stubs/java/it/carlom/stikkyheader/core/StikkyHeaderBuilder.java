// Stand-in for the StikkyHeader library's StikkyHeaderBuilder (library not served by any registry): keeps a
// header over the top of a ScrollView; it moves up with the scroll until only its minimum height shows.
package it.carlom.stikkyheader.core;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

public class StikkyHeaderBuilder {
    private final ScrollView scrollView;
    private View header;
    private int minHeight;

    private StikkyHeaderBuilder(ScrollView scrollView) {
        this.scrollView = scrollView;
    }

    public static StikkyHeaderBuilder stickTo(ScrollView scrollView) {
        return new StikkyHeaderBuilder(scrollView);
    }

    public StikkyHeaderBuilder setHeader(int idHeader, ViewGroup root) {
        header = root.findViewById(idHeader);
        return this;
    }

    public StikkyHeaderBuilder minHeightHeader(int minHeight) {
        this.minHeight = minHeight;
        return this;
    }

    public StikkyHeaderBuilder build() {
        if (header == null) {
            throw new IllegalStateException("You have to set the header");
        }
        header.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            private int paddedBy;

            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                    int oldRight, int oldBottom) {
                // the scroll content starts below the header
                int height = bottom - top;
                View content = scrollView.getChildAt(0);
                if (content != null && height != paddedBy) {
                    content.setPadding(content.getPaddingLeft(), content.getPaddingTop() - paddedBy + height,
                            content.getPaddingRight(), content.getPaddingBottom());
                    paddedBy = height;
                }
            }
        });
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                int maxShift = Math.max(header.getHeight() - minHeight, 0);
                header.setTranslationY(-Math.min(scrollView.getScrollY(), maxShift));
            }
        });
        // Here build returns the builder; in the StikkyHeader library it returns a StikkyHeader
        // object.
        return this;
    }
}
