package cn.com.quarelor.oa.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.widgets.ActionBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import org.apache.cordova.core.PhotoView;

public class ShowImageFragment extends BaseFragment {

    private String imgUrl;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are required here; a fragment created without them throws on getArguments().
        imgUrl = getArguments().getString("imgUrl");

    }

    public View onCreateView(LayoutInflater cureLayoutInflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = cureLayoutInflater.inflate(R.layout.oa_show_img, container, false);
        setHomeAction(new ActionBar.Action() {

            @Override
            public void performAction(View view) {
                finish();
            }

            @Override
            public String getTitleMsg() {
                return getString(R.string.oa_img_viewer);
            }

            @Override
            public String getTitle() {
                return null;
            }

            @Override
            public int getDrawable() {
                return R.drawable.oa_icon_back;
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Loading happens here because the inflated view returned by onCreateView is available by this
     * point.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        PhotoView imageView = (PhotoView) view.findViewById(R.id.image);
        // A null or empty URL leaves the PhotoView without an image.
        if (!TextUtils.isEmpty(imgUrl)) {
            if (!imgUrl.startsWith("http")) {
                ImageLoader.getInstance().displayImage("file://" + imgUrl, imageView,
                        getSimpleImageOptions());
            } else {
                ImageLoader.getInstance().displayImage(imgUrl, imageView, getSimpleImageOptions());
            }
        }
    }

    public DisplayImageOptions getSimpleImageOptions() {
        // Builds new options on each call: a placeholder while loading, memory and disk caching,
        // and RGB_565 at 2 bytes per pixel instead of 4. The view is also cleared before loading
        // and the image fades in over 500 ms.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.word_attach_pic).cacheInMemory(true)
                .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(500)).resetViewBeforeLoading(true).build();
        return options;
    }


}
