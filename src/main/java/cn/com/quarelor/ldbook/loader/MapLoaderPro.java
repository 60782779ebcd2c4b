/*
 * Displays chat map images through Universal Image Loader's singleton, using one shared set of
 * options. The options are built once in the constructor. They show the map_def drawable while
 * loading, for an empty URI and on failure, cache in memory and on disk, decode as RGB_565, and
 * stretch the image to the target size.
 */
package cn.com.quarelor.ldbook.loader;

import android.graphics.Bitmap;

import cn.com.quarelor.gctx.R;

import com.facebook.drawee.view.SimpleDraweeView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

public class MapLoaderPro {

	private com.nostra13.universalimageloader.core.ImageLoader imageLoader;
	private DisplayImageOptions chatMapOptions;
	/**
	 * Created eagerly when the class loads, so getInstance needs no locking and always returns
	 * this object.
	 */
	private static MapLoaderPro instance = new MapLoaderPro();
	private static final int DEFALUT_IMG = R.drawable.map_def;

	private MapLoaderPro() {
		this.imageLoader = com.nostra13.universalimageloader.core.ImageLoader
				.getInstance();
		// Must run before displayChatMap, which passes chatMapOptions straight to the loader; the
		// null check makes later calls return the same options.
		initChatImgOptions(R.drawable.map_def);
	}

	public static MapLoaderPro getInstance() {
		return instance;
	}


	public void displayChatMap(String uri, SimpleDraweeView simpleDraweeView) {
		imageLoader.displayImage(uri, simpleDraweeView, chatMapOptions);
	}

	private DisplayImageOptions initChatImgOptions(int defaultImgRes) {
		// 聊天界面图片加载配置
		if (chatMapOptions == null) {
			// RGB_565 stores 2 bytes per pixel instead of 4, halving the memory of decoded
			// bitmaps, and has no alpha channel.
			chatMapOptions = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(defaultImgRes)
					.showImageOnLoading(defaultImgRes)
					.showImageOnFail(defaultImgRes)
					.displayer(new SimpleBitmapDisplayer())
					.showImageOnFail(defaultImgRes).cacheInMemory(true)
					.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
					.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
		}
		return chatMapOptions;
	}

}
