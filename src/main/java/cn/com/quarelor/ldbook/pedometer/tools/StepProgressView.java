/*
 * Draws a horizontal bar of one person's steps against a target, with an icon riding on the end of
 * the filled part. setStep stores both counts and animates the drawn count from 0 up to the
 * person's count, redrawing on every animation frame. onDraw paints a grey track and then the
 * filled bar, whose colour and icon switch once the count reaches the target.
 */
package cn.com.quarelor.ldbook.pedometer.tools;

import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.tools.Utils;

/**
 * @note:步数进度条
 * @class:StepProgressView.java
 */
public class StepProgressView extends View {

    private int rwidth;// 背景线圆角弧度

    private int backgroundColor; // 背景线的背景色
    private int progress1Color; // 进度条
    private int progress2Color; // 进度条完成
    private int height; // 进度条的高度

    // 绘图相关
    private Paint mPaint;
    private RectF mReact;

    // 进度条图标
    private Bitmap stepIcon1;
    private Bitmap stepIcon2;

    // 步数
    private int maxStep; // 总步数
    private int selfStep; // 个人步数

    // 滑动动画
    private ValueAnimator animator;
    // 动画时间
    private int duration = 0;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void setStep(int maxStep, int selfStep) {
        this.maxStep = maxStep;
        this.selfStep = selfStep;

        // Only selfStep is animated, so the target stays fixed while the bar grows; each frame
        // overwrites selfStep with the interpolated value.
        animator = ValueAnimator.ofPropertyValuesHolder(PropertyValuesHolder
                .ofInt("value", 0, this.selfStep));
        animator.setDuration(duration);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animSelfStep = (Integer) animation.getAnimatedValue("value");
                StepProgressView.this.selfStep = animSelfStep;
                invalidate();
            }
        });
        animator.start();
    }

    public StepProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        rwidth = Utils.convertDIP2PX(getContext(), 3);
        height = Utils.convertDIP2PX(getContext(), 7);

        backgroundColor = Color.parseColor("#d5d2cd");
        progress1Color = Color.parseColor("#1aadeb");
        progress2Color = Color.parseColor("#f0bb18");

        // 绘图相关
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(height);

        // 进度条图标
        stepIcon1 = BitmapFactory.decodeResource(getResources(),
                R.drawable.step1);
        stepIcon2 = BitmapFactory.decodeResource(getResources(),
                R.drawable.step2);
        mReact = new RectF();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is the bar height plus the icon height, with the icon sitting above the bar.
        setMeasuredDimension(widthMeasureSpec, height + stepIcon1.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // With no target there is nothing to draw, and returning here also keeps the ratio below
        // from dividing by zero.
        if (maxStep <= 0)
            return;

        // 第一次绘图
        {
            mPaint.setColor(backgroundColor);
            // The track is inset by half an icon width on each side, so an icon centred on either
            // end of the bar stays inside the view.
            int halfHeight = stepIcon2.getWidth() / 2;
            mReact.set(halfHeight, stepIcon2.getHeight(), getWidth()
                    - halfHeight, stepIcon2.getHeight() + height);
            canvas.drawRoundRect(mReact, rwidth, rwidth, mPaint);
        }

        // 第二次绘图
        {
            Bitmap icon;
            // The finished colour and icon appear once selfStep reaches or exceeds maxStep.
            if (selfStep >= maxStep) {
                icon = stepIcon2;
                mPaint.setColor(progress2Color);
            } else {
                icon = stepIcon1;
                mPaint.setColor(progress1Color);
            }
            // mReact still holds the track rectangle here, so this width is the full track. 4000
            // of 8000 steps on a 300px track gives 150, and counts above the target are clamped to
            // the full width.
            float selfWidth = Math.min((float) selfStep / maxStep, 1f) * mReact.width();
            // The icon's left edge sits at selfWidth, so with the half-width inset its centre
            // lines up with the end of the filled bar.
            canvas.drawBitmap(icon, selfWidth, 0, null);

            int halfHeight = stepIcon2.getWidth() / 2;
            // Reusing mReact means the track must be set again at the start of each draw, as the
            // first block does.
            mReact.set(halfHeight, icon.getHeight(), selfWidth + halfHeight,
                    icon.getHeight() + height);

            canvas.drawRoundRect(mReact, rwidth, rwidth, mPaint);
        }
    }
}
