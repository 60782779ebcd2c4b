/*
 * Decodes a raw resource into a Movie and draws it centred in the view. It loops by taking the
 * time since the first drawn frame modulo the movie's length. setMovieResource replaces the movie
 * and restarts that clock, onMeasure sizes the view to the movie, and onDraw keeps requesting new
 * frames while the view is visible.
 */
package cn.com.quarelor.ldbook.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.InputStream;

/**
 * Plays a GIF resource in a loop (the chat's "loading older messages" animation). A resource that
 * is not a GIF shows nothing.
 */
public class GifView extends View {

    private Movie movie;
    /**
     * Uptime of the first frame drawn for the current movie; 0 means the clock has not started
     * yet.
     */
    private long movieStart;

    public GifView(Context context) {
        super(context);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setMovieResource(int resId) {
        InputStream in = null;
        try {
            in = getResources().openRawResource(resId);
            movie = Movie.decodeStream(in);
        } catch (Exception e) {
            movie = null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
        movieStart = 0;
        // The measured size depends on the movie, so a new movie needs a new layout pass.
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (movie != null && movie.width() > 0 && movie.height() > 0) {
            // resolveSize keeps the movie's own size unless the parent's spec is exact or smaller.
            setMeasuredDimension(resolveSize(movie.width(), widthMeasureSpec),
                    resolveSize(movie.height(), heightMeasureSpec));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (movie == null) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (movieStart == 0) {
            movieStart = now;
        }
        // A movie that reports no length loops over a fallback of 1000 ms. Example: with a length
        // of 800 ms, 2100 ms after the start the frame at 500 ms is shown.
        int duration = movie.duration() > 0 ? movie.duration() : 1000;
        movie.setTime((int) ((now - movieStart) % duration));
        float left = (getWidth() - movie.width()) / 2f;
        float top = (getHeight() - movie.height()) / 2f;
        movie.draw(canvas, left, top);
        // A view that is not VISIBLE stops requesting further frames.
        if (getVisibility() == VISIBLE) {
            postInvalidateOnAnimation();
        }
    }
}
