package cn.com.quarelor.word.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The page reader that MuFlipReaderView builds on: the same reader as ReaderView, under the name its fuller copy
 * uses.
 */
public class FlipReaderView extends ReaderView {

    public FlipReaderView(Context context) {
        super(context);
    }

    public FlipReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
