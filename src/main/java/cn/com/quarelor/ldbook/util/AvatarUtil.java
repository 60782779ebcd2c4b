package cn.com.quarelor.ldbook.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.widget.ImageView;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.MyApp;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

/**
 * 头像工具
 */
public class AvatarUtil {
    /**
     * Every displayer built here uses this corner radius. The builders read this constant rather
     * than the method parameters of the same name, so a radius passed in, such as 5 by
     * displayLoginIcon, has no effect.
     */
    private static final int defaultAvatarRadiusPixels = 0;
    private static DisplayImageOptions groupOption; // 群组联系人的头像
    private static DisplayImageOptions geryOption; // 灰色头像
    private static DisplayImageOptions lightOption;
    /**
     * Holds the resource id that lightOption was built with, so getAvatarImageOptions can tell
     * when a different fallback drawable is asked for.
     */
    private static int lightOptionResId;
    /**
     * Post-processor for the grey options: the loader hands it each decoded bitmap and shows the
     * desaturated copy that grey returns.
     */
    private static BitmapProcessor bitmapProcessor = new BitmapProcessor() {
        @Override
        public Bitmap process(Bitmap bitmap) {
            return grey(bitmap);
        }
    };

    /**
     * 按指定高度缩放图片
     */
    public static Bitmap zoomImg(Bitmap bm, int height) {
        int ow = bm.getWidth();
        int oh = bm.getHeight();

        float scale = 0.0f;

        // The factor maps the source height onto the requested height, e.g. a 200x100 bitmap with
        // height 50 gives 0.5 and a 100x50 result. The check below uses integer division, so it
        // fires only when the width is at least 11 times the height. In that case the left half of
        // the width is kept unscaled, e.g. 1100x100 becomes 550x100.
        scale = (float)height / (float)oh;

        // 宽高差太大，缩放情况按长度缩放
        if ((ow / oh) > 10) {
            ow = ow / 2;
            scale = 1f;
        }

        Matrix matrix = new Matrix();
        // 设置缩放比例
        matrix.postScale(scale, scale);
        // createBitmap applies the matrix to the region that starts at the top-left corner, and
        // filtering smooths the scaling.
        return Bitmap.createBitmap(bm, 0, 0, ow, oh, // 参添
                                    matrix, true); // 依缩放比例转加获新位图
    }

    /**
     * 按指定高度缩放并剪切圆角头像
     */
    public static Bitmap zoomAndRoundCorner(Bitmap bm, int height) {
        // Hands the work straight to zoomImg; no corner rounding happens here.
        return zoomImg(bm, height);
    }

    public static ImageLoader getImageLoader() {
        return ImageLoader.getInstance();
    }

    /**
     * 人的头像
     * 
     * @Title: getAvatarImageOptions
     */
    public static DisplayImageOptions getAvatarImageOptions(int loadResId, int defaultAvatarRadiusPixels) {
        // The cached options are reused only while the fallback id matches. Alternating ids, such
        // as displayAvatar with people_icon followed by displayGreyLoaclAvatar with
        // people_icon_gray, rebuild the options at every switch.
        if (lightOption != null && lightOptionResId == loadResId) {
            return lightOption;
        }
        lightOptionResId = loadResId;
        lightOption =
                new DisplayImageOptions.Builder()
                        .showImageForEmptyUri(loadResId)
                        .displayer(new RoundedBitmapDisplayer(AvatarUtil.defaultAvatarRadiusPixels))
                        .showImageOnFail(loadResId).cacheInMemory(true).cacheOnDisk(true)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
        return lightOption;
    }

    /**
     * 群组人的头像
     * 
     * @Title: getGroupImageOptions
     */
    public static DisplayImageOptions getGroupImageOptions(int loadResId, int defaultAvatarRadiusPixels) {
        // Cached without checking loadResId, so the first id passed stays the fallback for all
        // later calls.
        if (groupOption != null) {
            return groupOption;
        }
        groupOption =
                new DisplayImageOptions.Builder()
                        .showImageForEmptyUri(loadResId)
                        .displayer(new RoundedBitmapDisplayer(AvatarUtil.defaultAvatarRadiusPixels))
                        .showImageOnFail(loadResId).cacheInMemory(true).cacheOnDisk(true)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
        return groupOption;
    }

    /**
     * 本地资源使用
     * 
     * @Title: getLocalImageOptions
     * @return DisplayImageOptions
     */
    public static DisplayImageOptions getLocalImageOptions(int loadResId, int defaultAvatarRadiusPixels) {
        // Builds a new options object on every call, with no caching.
        return new DisplayImageOptions.Builder()
                        .showImageForEmptyUri(loadResId)
                        .displayer(new RoundedBitmapDisplayer(AvatarUtil.defaultAvatarRadiusPixels))
                        .showImageOnFail(loadResId).cacheInMemory(true).cacheOnDisk(true)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
    }

    /**
     * 灰色头像
     * 
     * @Title: getGreyAvatarImageOptions
     */
    public static DisplayImageOptions getGreyAvatarImageOptions(int loadResId,
            int defaultAvatarRadiusPixels) {
        // As with the group options, the first loadResId is kept. postProcessor runs
        // bitmapProcessor, so every avatar loaded with these options turns grey.
        if (geryOption != null) {
            return geryOption;
        }
        geryOption =
                new DisplayImageOptions.Builder().showImageForEmptyUri(loadResId)
                        .showImageOnFail(loadResId).cacheInMemory(true).cacheOnDisk(true)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .displayer(new RoundedBitmapDisplayer(AvatarUtil.defaultAvatarRadiusPixels))
                        .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                        .postProcessor(bitmapProcessor).build();
        return geryOption;
    }

    /**
     * 人的头像
     * 
     * @Title: displayAvatar
     */
    public static void displayAvatar(String url, ImageView imageView) {
        getImageLoader().displayImage(url, imageView,
                                      getAvatarImageOptions(R.drawable.people_icon, 0));
    }

    public static void displayGroup9Avatar(String url, String headerId, ImageView imageView) {
        // The address comes from the HTTP base URL plus static/groupIcon/ and headerId; the url
        // parameter is not read.
        getImageLoader().displayImage(MyApp.getInstance().getHttpBaseUrl() + "static/groupIcon/" + headerId,
                                      imageView, getGroupImageOptions(R.drawable.group_icon, 0));
    }

    public static void displayGroupAvatar(String avatar_fid, ImageView imageView) {
        // Loads postdata/<avatar_fid> under file base URL 0, using the shared cached group
        // options.
        getImageLoader().displayImage(MyApp.getInstance().getFileBaseUrl(0)
                                              + String.format("postdata/%s", avatar_fid),
                                      imageView, getGroupImageOptions(R.drawable.group_icon, 0));
    }

    /**
     * @Title: displayGreyAvatar
     * @Description:灰色
     * @param url
     * @param imageView void
     */
    public static void displayGreyAvatar(String url, ImageView imageView) {
        getImageLoader().displayImage(url, imageView,
                                      getGreyAvatarImageOptions(R.drawable.people_icon_gray, 0));
    }

    public static DisplayImageOptions getSystemAvatar(int loadResId, int defaultAvatarRadiusPixels) {
        // Builds new options on each call, the same as getLocalImageOptions.
        return new DisplayImageOptions.Builder()
                        .showImageForEmptyUri(loadResId)
                        .displayer(new RoundedBitmapDisplayer(AvatarUtil.defaultAvatarRadiusPixels))
                        .showImageOnFail(loadResId).cacheInMemory(true).cacheOnDisk(true)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
    }

    /**
     * @Title: displaySystemAvatar
     * @Description: 系统头像
     */
    public static void displaySystemAvatar(String url, ImageView imageView) {
        getImageLoader().displayImage(url, imageView, getSystemAvatar(R.drawable.ic_sys_notify, 0));
    }

    public static void displayLoaclAvatar(int drawableId, ImageView imageView) {
        // Sends the drawable through the loader with the people_icon fallback, then
        // setImageResource also puts the drawable on the view directly.
        getImageLoader().displayImage("drawable://" + drawableId, imageView,
                                      getAvatarImageOptions(R.drawable.people_icon, 0));
        imageView.setImageResource(drawableId);
    }

    public static void displayGroupLoaclAvatar(int drawableId, ImageView imageView) {
        // No options argument is passed, so the loader's configured defaults apply, without the
        // rounded displayer or fallbacks set in this class.
        getImageLoader().displayImage("drawable://" + drawableId, imageView);
    }

    public static void displayGreyLoaclAvatar(int drawableId, ImageView imageView) {
        // Uses the plain avatar options, so no grey post-processing runs. Only the fallback
        // drawable differs, and switching to it rebuilds lightOption.
        getImageLoader().displayImage("drawable://" + drawableId, imageView,
                                      getAvatarImageOptions(R.drawable.people_icon_gray, 0));
        imageView.setImageResource(drawableId);
    }

    /**
     * @Title: displayLoginLocalIcon
     * @Description: 登陆图标
     */
    public static void displayLoginLocalIcon(ImageView imageView) {
        getImageLoader().displayImage("drawable://" + R.drawable.fixed_avatar_small, imageView);
    }

    public static void displayLoginIcon(String url, ImageView imageView) {
        getImageLoader().displayImage(url, imageView,
                                      getLocalImageOptions(R.drawable.base_avatar, 5));
    }

    /**
     * @Title: displaySettingLocalIcon
     * @Description: 头像
     */
    public static void displaySettingLocalIcon(ImageView imageView) {
        getImageLoader().displayImage("drawable://" + R.drawable.fixed_avatar_search, imageView);
    }

    public static void displaySettingIcon(String url, ImageView imageView) {
        getImageLoader().displayImage(url, imageView,
                                      getLocalImageOptions(R.drawable.people_icon, 0));
    }

    public static void displayNetIcon(String imgUrl, ImageView imageView) {
        // Built on each call with no fallback drawables set for an empty URI or a failed load.
        DisplayImageOptions options =
                new DisplayImageOptions.Builder().displayer(new RoundedBitmapDisplayer(0))
                        .cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
                        .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
        getImageLoader().displayImage(imgUrl, imageView, options);
    }

    /**
     * Shows loading_img while the download runs. The options are built on each call and set no
     * failure fallback.
     */
    public static void displayNotifyImg12(String url, ImageView imageView) {
        // 带圆角
        DisplayImageOptions options =
                new DisplayImageOptions.Builder()
                        .showImageOnLoading(R.drawable.loading_img) // 设置图片在下载期间显示的图片
                        .cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
                        .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                        .displayer(new RoundedBitmapDisplayer(0)).build();
        getImageLoader().displayImage(url, imageView, options);
    }

    public static Bitmap grey(Bitmap bitmap) {
        // Draws into a new RGB_565 bitmap of the same size; that format has no alpha channel, so
        // any transparency in the source is lost. It also uses half the memory per pixel of
        // ARGB_8888.
        Bitmap faceIconGreyBitmap =
                Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(faceIconGreyBitmap);
        Paint paint = new Paint();
        ColorMatrix colorMatrix = new ColorMatrix();
        // Saturation 0 turns every color into its grey level.
        colorMatrix.setSaturation(0);
        ColorMatrixColorFilter colorMatrixFilter = new ColorMatrixColorFilter(colorMatrix);
        paint.setColorFilter(colorMatrixFilter);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return faceIconGreyBitmap;
    }
}
