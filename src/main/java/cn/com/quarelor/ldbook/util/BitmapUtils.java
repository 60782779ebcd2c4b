/*
 * Renders up to the last two characters of text in white at 80px, centred on a filled circle in
 * the given color resource, inside a new square ARGB_8888 bitmap that is width pixels on each
 * side. Both static Paint fields are recreated on every call.
 */
package cn.com.quarelor.ldbook.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;

/**
 * 图片工具类
 */
public class BitmapUtils {
    private static Paint textPaint;
    private static Paint circlePaint;

    /**
     * 文字生成图片
     */
    public static Bitmap textAsBitmap(Context c, int bgColor, String text, int width) {
        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        // bgColor is a color resource id, resolved through the context's resources.
        circlePaint.setColor(c.getResources().getColor(bgColor));
        circlePaint.setStyle(Paint.Style.FILL);

        Bitmap bitmap = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawCircle(width / 2, width / 2, width / 2, circlePaint);
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(80);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // The baseline sits half of (ascent minus descent) below the centre so the text's middle
        // lands on the centre line. For example, ascent -60 and descent 16 give baseY 44, so with
        // width 200 the baseline is at 100 + 22 = 122.
        float baseY = -fm.ascent - fm.descent;
        float x = baseY / 2;
        float y = width / 2;
        textPaint.setTextAlign(Paint.Align.CENTER); // 把绘制的文字处于在View的水平中间, 那我只要保证View的中心在屏幕中间那么绘制的文字也就处在了屏幕的中间
        // Longer text keeps only its last two characters, so a three-character name loses its
        // first one.
        if (!TextUtils.isEmpty(text) && text.length() > 2)
            text = text.substring(text.length() - 2);
        canvas.drawText(text, width / 2, x + y, textPaint);
        return bitmap;
    }
}
