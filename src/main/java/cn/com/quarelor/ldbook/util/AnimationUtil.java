/*
 * Loads an animation resource once and lets callers adjust it through chained setters before
 * starting it on a view.
 */
package cn.com.quarelor.ldbook.util;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

/**
 * Starts an animation resource on a view, set up in one chain.
 */
public class AnimationUtil {
    /**
     * One Animation object is shared by every startAnimation call on this helper, so its settings
     * apply to every view it is started on.
     */
    private final Animation animation;

    public AnimationUtil(Context context, int animResId) {
        animation = AnimationUtils.loadAnimation(context, animResId);
    }

    /**
     * Returns this so the calls can be chained.
     */
    public AnimationUtil setInterpolator(Interpolator interpolator) {
        animation.setInterpolator(interpolator);
        return this;
    }

    public AnimationUtil setFillAfter(boolean fillAfter) {
        animation.setFillAfter(fillAfter);
        return this;
    }

    public void startAnimation(View view) {
        view.startAnimation(animation);
    }
}
