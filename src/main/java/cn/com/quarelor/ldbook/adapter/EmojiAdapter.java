/*
 * Builds emoji grid cells: newView inflates a cell whose layout depends on which emoji group
 * contains the adapter's page, and bindView fills it from the Emoji at that position. The image
 * comes from one of three sources, chosen by the key: a favourite file via loadBitmap, a GIF
 * resource cached per key, or a plain drawable resource. The ViewHolder stored as the view's tag
 * carries the child views from newView to bindView.
 */
package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.model.Emoji;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.util.DisplayUtil;
import cn.com.quarelor.ldbook.util.Smilies;
import cn.com.quarelor.ldbook.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;
import java.util.WeakHashMap;

import pl.droidsonroids.gif.GifDrawable;

public class EmojiAdapter extends EnhancedAdapter<Emoji>{
    private int page;
    /**
     * GIFs decoded per emoji key, so rebinding reuses them; being weak-keyed, an entry can drop
     * once its key string is unreferenced elsewhere, and the GIF is then decoded again.
     */
    private WeakHashMap<String, GifDrawable> gifDrawableMap = new WeakHashMap<String, GifDrawable>();
    public EmojiAdapter(Context context, List<Emoji> list,int page) {
        super(context);
        dataList = list;
        this.page=page;
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        Emoji emoji = getItem(position);
        ViewHolder vh = (ViewHolder) view.getTag();
        // A value of 0 leaves the holder untouched, so the cell keeps whatever it showed before.
        if(emoji.value!=0){
            if(emoji.value == R.drawable.emoji_del){
            	vh.imgView.setScaleType(ImageView.ScaleType.CENTER);
            }else{
            	vh.imgView.setScaleType(ImageView.ScaleType.FIT_XY);
            }
            // Favourites share this key and keep a file path in value2, so they are decoded from
            // disk at 50dp square.
            if(emoji.key.equals("fav##fav")){
            	vh.imgView.setImageBitmap(loadBitmap(emoji.value2, Utils.convertDIP2PX(context, 50), Utils.convertDIP2PX(context, 50)));
            }else if(emoji.key.startsWith("#")){
				try {
	            	if(!gifDrawableMap.containsKey(emoji.key)){
	            		GifDrawable drawable = new GifDrawable(this.getContext().getResources(), emoji.value);
	            		gifDrawableMap.put(emoji.key, drawable);
	            	}
	                vh.imgView.setImageDrawable(gifDrawableMap.get(emoji.key));
				} catch (IOException e) {
					e.printStackTrace();
					Logger.e(e.getMessage());
				}
            }else{
        		vh.imgView.setImageResource(emoji.value);
            }
            if(vh.nameView != null){
            	// For example, key "#smile" shows "smile"; cells from the small layout have no
            	// name view and skip this.
            	vh.nameView.setText(emoji.key.replace("#", "").replace("$", "").replace("*", ""));
            }
        }
    }

    /**
     * Reads only the bounds first to pick a sample size, decodes in RGB_565, then centre-crops to
     * exactly dstWidth by dstHeight. A null path, a missing file or any exception gives null.
     */
    public static Bitmap loadBitmap(String filepath, int dstWidth, int dstHeight) {
		Bitmap bitmap = null;
		try {
			if(filepath != null){
				File file = new File(filepath);
				if(file.exists()){
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(filepath, options);
					options.inSampleSize = calculateSampleSize(options, dstWidth, dstHeight);
					options.inJustDecodeBounds = false;
					options.inPreferredConfig = Bitmap.Config.RGB_565;
					options.inPurgeable = true;
					options.inInputShareable = true;
					bitmap = BitmapFactory.decodeFile(filepath, options);
					bitmap = ThumbnailUtils.extractThumbnail(bitmap, dstWidth, dstHeight);
				}else{
					return null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}
    /**
     * Returns a power of two. A 400x300 image for 100x100 halves to 200x150; both exceed 100, so
     * the size becomes 2, and then 150/2=75 stops the loop. An image within the request in both
     * dimensions gets 1.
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
			while(heightRatio / inSampleSize > reqHeight && widthRatio / inSampleSize > reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}

    @Override
    protected View newView(Context context, int position, ViewGroup parent) {
        View view = null;
        ImageView imgView = null;
        TextView nameView = null;
        // The first of groups 0 to 4 that contains this page picks the layout: groups 0, 1 and 3
        // get the large cell, group 4 its variant, and group 2 a 36dp image-only cell.
        for(int i = 0; i < 5; i++){
			if (!Smilies.getEmojiGroup(i).isIn(page)) {
				continue;
			}
			if(i == 0 || i == 1 || i == 3){
	        	view = LayoutInflater.from(context).inflate(R.layout.img_item_big, null);
	    		imgView = (ImageView) view.findViewById(R.id.img);
	    		nameView = (TextView) view.findViewById(R.id.name);
	            // Inflated without a parent, the view has no layout params, so the 60dp square is
	            // set here.
	            if (((AbsListView.LayoutParams) view.getLayoutParams()) == null) {
	                view.setLayoutParams(new AbsListView.LayoutParams(DisplayUtil.convertDIP2PX(60),DisplayUtil.convertDIP2PX(60)));
	            }
	            break;
	        }else if(i == 4){
	        	view = LayoutInflater.from(context).inflate(R.layout.img_item_big_3, null);
	    		imgView = (ImageView) view.findViewById(R.id.img);
	    		nameView = (TextView) view.findViewById(R.id.name);
	            if (((AbsListView.LayoutParams) view.getLayoutParams()) == null) {
	                view.setLayoutParams(new AbsListView.LayoutParams(DisplayUtil.convertDIP2PX(60),DisplayUtil.convertDIP2PX(60)));
	            }
	            break;
	        }else{
	        	view = LayoutInflater.from(context).inflate(R.layout.img_item, null);
	        	view.setLayoutParams(new AbsListView.LayoutParams(DisplayUtil.convertDIP2PX(36), DisplayUtil.convertDIP2PX(36)));
	    		imgView = (ImageView) view.findViewById(R.id.img);
	    		break;
	        }
		}
		ViewHolder vh = new ViewHolder();
		vh.imgView = imgView;
		vh.nameView = nameView;
		view.setTag(vh);
        return view;
    }

    private class ViewHolder {
        ImageView imgView;
        TextView nameView;
    }
}
