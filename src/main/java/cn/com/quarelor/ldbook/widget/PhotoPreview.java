package cn.com.quarelor.ldbook.widget;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.com.quarelor.ldbook.model.PhotoModel;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * One page of the photo preview: the picture of a local photo, fitted into the page.
 */
public class PhotoPreview extends FrameLayout {

    private final ImageView imageView;

    public PhotoPreview(Context context) {
        super(context);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void loadImage(PhotoModel photo) {
        ImageLoader.getInstance().displayImage("file://" + photo.getOriginalPath(), imageView);
    }
}
