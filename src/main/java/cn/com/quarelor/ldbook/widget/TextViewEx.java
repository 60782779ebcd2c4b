/*
 * A TextView that turns smiley codes in a string into inline image spans and animates the GIF ones
 * by stepping their frames on the main thread. setGifText builds the spans and caches each GIF
 * drawable by resource id. mInvalidaTask moves every cached GIF forward one frame, redraws, and
 * posts itself again after the last frame duration it read. setVisibility starts or stops that
 * loop, and detaching recycles the GIFs and drops the caches. Touch handling mirrors the pressed
 * state onto an optional outer view and swallows the release of a long press.
 */
package cn.com.quarelor.ldbook.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.util.Smilies;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pl.droidsonroids.gif.GifDrawable;

public class TextViewEx extends TextView {
	
	/**
	 * Keyed by drawable resource id, so a GIF used several times in one text is decoded once and
	 * shares its frame position.
	 */
	private HashMap<Integer,GifDrawable> gifDrawables;
	/**
	 * Holds the same drawables in insertion order, for the frame task and for recycling on detach.
	 */
	private ArrayList<GifDrawable> gifLists;
	
	/**
	 * Delay in ms before the next frame; -1 means no frame duration has been read yet, so the task
	 * does not repost.
	 */
	private int duration = -1;
	private long timeStart = 0;
	
	/**
	 * Gets its pressed state set and cleared along with this view's touches.
	 */
	private View rootView;
	
	public TextViewEx(Context context) {
		super(context);
		init();
	}

	public TextViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TextViewEx(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		
	}

	public void setGifText(String text) {
		try {
			SpannableString spannableString = new SpannableString(text);
			HashMap<String,Integer> smilies = Smilies.tempSmiliesMap();
			
			// Builds one alternation of every quoted smiley key. With an empty map, deleteCharAt
			// removes the opening parenthesis, the pattern fails to compile and the outer catch
			// leaves the old text.
			StringBuilder patternString = new StringBuilder("(");
	        final String[] keys = smilies.keySet().toArray(new String[smilies.size()]);

	        for (int i = 0; i < keys.length; i++) {
	        	patternString.append(Pattern.quote(keys[i]));
	            patternString.append("|");
	        }
	        //Remove last | 
	        patternString.deleteCharAt(patternString.length() - 1);
	        patternString.append(")");
	        
	        Pattern pattern = Pattern.compile(patternString.toString());
	        Matcher matcher = pattern.matcher(spannableString);

	        while (matcher.find()) {
	            int tag = smilies.get(matcher.group(1));
	            // Keys starting with $ or * use static drawables; every other key is loaded as a
	            // GIF.
	            if (matcher.group(1).startsWith("$") || matcher.group(1).startsWith("*")) {
					Drawable drawable = getResources().getDrawable(tag);
					drawable.setBounds(0, 0, 
	                		drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
	                spannableString.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), 
	                		matcher.start(), matcher.end(), 
	                		Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				} else {
					GifDrawable drawable = null;
					if (gifDrawables == null) {
						gifDrawables = new HashMap<Integer, GifDrawable>();
						gifLists = new ArrayList<GifDrawable>();
					}
					if (gifDrawables.containsKey(tag)) {
						drawable = gifDrawables.get(tag);
					} else {
						try {
							drawable = new GifDrawable(getResources(), tag);
							drawable.setBounds(0, 0, 
				                    drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				            // Stopped so that frames advance only through mInvalidaTask.
				            drawable.stop();
				            gifDrawables.put(tag, drawable);
				            gifLists.add(drawable);
						} catch (Exception e) {
							e.printStackTrace();
							Logger.e(e.getMessage());
						}
					}
					spannableString.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), 
							matcher.start(), matcher.end(), 
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
	        }
	        
	        // Replace URL spans with MyURLSpan
	        SpannableString url = SpannableString.valueOf(text);
	        URLSpan[] urls = url.getSpans(0, url.length(), URLSpan.class);
	        for (URLSpan span : urls) {
	            MyURLSpan myURLSpan = new MyURLSpan(span.getURL());
	            int start = url.getSpanStart(span);
	            int end = url.getSpanEnd(span);
	            url.removeSpan(span);
	            spannableString.setSpan(myURLSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	        }
	        
	        setText(spannableString);
	        // Cancelling before running keeps at most one posted chain per view.
	        UI_HANDLER.removeCallbacks(mInvalidaTask);
	        mInvalidaTask.run();
		} catch (Exception e) {
		}
	}
	
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// Becoming visible restarts the frame loop at once; any other state cancels the pending
		// frame.
		if (visibility == VISIBLE) {
			UI_HANDLER.removeCallbacks(mInvalidaTask);
			mInvalidaTask.run();
		} else {
			UI_HANDLER.removeCallbacks(mInvalidaTask);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			timeStart = System.currentTimeMillis();
			if (rootView != null) {
				rootView.setPressed(true);
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			if (rootView != null) {
				rootView.setPressed(false);
			}
			// A release more than 520 ms after the press is consumed here, so TextView does not
			// treat it as a click. For example, down at 1000 and up at 1600 gives 600 > 520 and
			// returns true.
			if (System.currentTimeMillis() - timeStart > 520) {
				return true;
			}
		} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
			if (rootView != null) {
				rootView.setPressed(false);
			}
		}
		return super.onTouchEvent(event);
	}
	
	@Override
	public void setOnLongClickListener(OnLongClickListener l) {
		super.setOnLongClickListener(l);
	}
	
	public void setOnLongClickListener(OnLongClickListener l, View rootView) {
		super.setOnLongClickListener(l);
		this.rootView = rootView;
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Cleanup runs only when at least one GIF was cached; duration is reset so a later
		// setGifText starts fresh.
		if (gifLists != null && !gifLists.isEmpty()) {
			for (GifDrawable gifDrawable : gifLists) {
				if (gifDrawable != null) {
					gifDrawable.recycle();
				}
			}
			gifDrawables.clear();
			gifLists.clear();
			gifDrawables = null;
			gifLists = null;
			duration = -1;
			UI_HANDLER.removeCallbacks(mInvalidaTask);
		}
	}
	
	/**
	 * One main-thread handler shared by all instances; each view removes only its own runnable.
	 */
	private static final Handler UI_HANDLER = new Handler(Looper.getMainLooper());
	private final Runnable mInvalidaTask = new Runnable() {
		@Override
		public void run() {
			if (gifDrawables != null) {
				for (GifDrawable gifDrawable : gifLists) {
					if (gifDrawable != null) {
						// Wraps to frame 0 after the last frame, e.g. index 4 of 5 gives (4+1)%5 =
						// 0. Math.max avoids a modulo by zero.
						gifDrawable.seekToFrame((gifDrawable.getCurrentFrameIndex() + 1) % Math.max(1, gifDrawable.getNumberOfFrames()));
						// Keeps the previous delay when the frame reports a negative duration.
						// Because every GIF is visited in turn, the delay comes from the last GIF
						// in the list.
						duration = gifDrawable.getFrameDuration(gifDrawable.getCurrentFrameIndex()) >= 0 ? gifDrawable.getFrameDuration(gifDrawable.getCurrentFrameIndex()) : duration;
					}
				}
				invalidate();
				if (duration >= 0) {
					UI_HANDLER.postDelayed(mInvalidaTask, duration);	
				}
			}
		}
	};
	
}
