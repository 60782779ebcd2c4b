/*
 * Builds the cells of an emoji management grid, each a square a quarter of the window width wide.
 * bindView shows a favourite from its file, either as a GIF cached by oneid or as a 50dp cropped
 * bitmap, and otherwise a drawable resource. While edit mode is on it also shows a checked or
 * unchecked mark. The ViewHolder tag carries the looked-up child views from newView to bindView.
 */
package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.model.Emoji;
import cn.com.quarelor.ldbook.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;
import java.util.WeakHashMap;

import pl.droidsonroids.gif.GifDrawable;

public class EmojiManageAdapter extends EnhancedAdapter<Emoji>{
	private int windowWidth;
	private boolean isEditMode;
	private Handler mHandler;
    /**
     * Keyed by oneid rather than key, since every favourite shares the key "fav##fav". Weak keys
     * let an entry drop once its id string is unreferenced, after which the file is decoded again.
     */
    private WeakHashMap<String, GifDrawable> gifDrawableMap = new WeakHashMap<String, GifDrawable>();
    
    public EmojiManageAdapter(Context context, List<Emoji> list, Handler handler, int windowWidth) {
        super(context);
        dataList = list;
        this.mHandler = handler;
        this.windowWidth = windowWidth;
    }
    
	public boolean isEditMode() {
		return isEditMode;
	}
	/**
	 * Only bindView reads the flag, so cells already on screen keep their old state until they are
	 * bound again.
	 */
	public void setIsEditMode(boolean isEditMode) {
		this.isEditMode = isEditMode;
	}
	@Override
	protected void bindView(View view, Context context, int position) {
		Emoji emoji = getItem(position);
		ViewHolder vh = (ViewHolder) view.getTag();
		if(emoji.value == R.drawable.emoji_del){
			vh.imgView.setScaleType(ImageView.ScaleType.CENTER);
		}else{
			vh.imgView.setScaleType(ImageView.ScaleType.FIT_XY);
		}
		if(emoji.key.equals("fav##fav")){
			try {
				// The choice between GIF and bitmap rests on the isGif flag, not on the file; any
				// load failure is printed and the image is left as it was.
				if(emoji.isGif){
					if(!this.gifDrawableMap.containsKey(emoji.oneid)){
						GifDrawable gifDrawable = new GifDrawable(new File(emoji.value2));
						this.gifDrawableMap.put(emoji.oneid, gifDrawable);
					}
					vh.imgView.setImageDrawable(this.gifDrawableMap.get(emoji.oneid));
				}else{
					vh.imgView.setImageBitmap(loadBitmap(emoji.value2, Utils.convertDIP2PX(context, 50), Utils.convertDIP2PX(context, 50)));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			vh.imgView.setImageResource(emoji.value);
		}
		
		// In edit mode the mark reflects isSelected; outside it the mark is removed from layout.
		if(this.isEditMode){
			vh.imgEdit.setVisibility(View.VISIBLE);
			if(emoji.isSelected){
				vh.imgEdit.setImageResource(R.drawable.btn_im_checked);
			}else{
				vh.imgEdit.setImageResource(R.drawable.btn_im_uncheck);
			}
		}else{
			vh.imgEdit.setVisibility(View.GONE);
		}
		// The first position never shows a mark, and its border lines are left as the layout set
		// them; every other cell shows all four lines.
		if(position == 0){
			vh.imgEdit.setVisibility(View.GONE);
		}else{
			vh.topLine.setVisibility(View.VISIBLE);
			vh.bottomLine.setVisibility(View.VISIBLE);
			vh.leftLine.setVisibility(View.VISIBLE);
			vh.rightLine.setVisibility(View.VISIBLE);
		}
	}
	@Override
	protected View newView(Context context, int position, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.img_item_imoji_manage, null);
		ImageView imgView = (ImageView) view.findViewById(R.id.img);
		ImageView checkImgView = (ImageView) view.findViewById(R.id.checkImg);
		TextView nameView = (TextView) view.findViewById(R.id.name);
		View topLineView = (View) view.findViewById(R.id.topLine);
		View bottomLineView = (View) view.findViewById(R.id.bottomLine);
		View leftLineView = (View) view.findViewById(R.id.leftLine);
		View rightLineView = (View) view.findViewById(R.id.rightLine);
		RelativeLayout relaLayout = (RelativeLayout) view.findViewById(R.id.rela);
		// A view inflated without a parent has no layout params, so the inner layout gets the
		// square size, e.g. 270px on a 1080px-wide window.
		if (((RelativeLayout.LayoutParams) view.getLayoutParams()) == null) {
			relaLayout.setLayoutParams(new RelativeLayout.LayoutParams(windowWidth / 4, windowWidth / 4));
        }
		ViewHolder vh = new ViewHolder();
		vh.imgView = imgView;
		vh.nameView = nameView;
		vh.imgEdit = checkImgView;
		vh.rela = relaLayout;
		vh.topLine = topLineView;
		vh.bottomLine = bottomLineView;
		vh.leftLine = leftLineView;
		vh.rightLine = rightLineView;
		view.setTag(vh);
		return view;
	}

	/**
	 * Same result as EmojiAdapter.loadBitmap, but decodes through a stream that is closed in
	 * finally even when decoding throws. A null path, a missing file or any exception gives null.
	 */
	public static Bitmap loadBitmap(String filepath, int dstWidth, int dstHeight) {
		Bitmap bitmap = null;
		try {
			if (filepath != null) {
				File file = new File(filepath);
				if (file.exists()) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(filepath, options);
					options.inSampleSize = calculateSampleSize(options, dstWidth, dstHeight);
					options.inJustDecodeBounds = false;
					options.inPreferredConfig = Bitmap.Config.RGB_565;
					options.inPurgeable = true;
					options.inInputShareable = true;
					FileInputStream in = new FileInputStream(filepath);
					try {
						bitmap = BitmapFactory.decodeStream(in, null, options);
					} finally {
						in.close();
					}
					bitmap = ThumbnailUtils.extractThumbnail(bitmap, dstWidth, dstHeight);
				} else {
					return null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Power-of-two sample size. A 1000x800 image for 150x150 halves to 500x400; the size grows to
	 * 2, then to 4 since 250 and 200 still exceed 150, and stops because 100 does not.
	 */
	private static int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		if (height > reqHeight || width > reqWidth) {
			final int heightRatio = height / 2;
			final int widthRatio = width / 2;
			// Double the sample size while both halved dimensions still exceed
			// the requested height and width.
			while (heightRatio / inSampleSize > reqHeight && widthRatio / inSampleSize > reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}

	private class ViewHolder {
		ImageView imgView;
		TextView nameView;
		ImageView imgEdit;
		RelativeLayout rela;
		View topLine;
		View bottomLine;
		View leftLine;
		View rightLine;
	}
}
