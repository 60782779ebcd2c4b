/*
 * Shows a page of emoji cells in a grid, including favourites saved as files and animated GIF
 * emojis. The page number picks the cell layout in newView, and bindView fills a cell from an
 * Emoji: a blank, a saved favourite read from disk, a GIF resource, or a plain drawable. GIF
 * drawables are kept in a map shared by all cells so that the same emoji is not decoded again.
 * loadBitmap and calculateSampleSize decode still favourites at a reduced size.
 */
package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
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

public class FavEmojiAdapter extends EnhancedAdapter<Emoji> {

	/**
	 * Page index given at construction; newView uses it to find the emoji group whose layout every
	 * cell on this page uses.
	 */
	private int page;
	/**
	 * GIF cache keyed by a favourite's oneid or by a resource emoji's key; weak keys let entries
	 * go once nothing else holds the key string, after which the GIF is decoded again.
	 */
	private WeakHashMap<String, GifDrawable> gifDrawableMap = new WeakHashMap<String, GifDrawable>();
	
    public FavEmojiAdapter(Context context, List<Emoji> list, int page) {
    	super(context);
    	this.dataList = list;
    	this.page = page;
	}

	@Override
	protected View newView(Context context, int position, ViewGroup parent) {
		View convertView = null;
		ImageView imgat = null;
		TextView text = null;
		// Takes the first of groups 0 to 5 that contains the page and stops there; the page must
		// fall in one of them, since the view is tagged after the loop.
		for(int i =0;i<6;i++){
			if(Smilies.getEmojiGroup(i).isIn(page)){
				switch (i) {
				case 0:
					convertView = LayoutInflater.from(context).inflate(R.layout.img_item_big, null);
					imgat = (ImageView) convertView.findViewById(R.id.img);
					text = (TextView) convertView.findViewById(R.id.name);
					LayoutParams lp = (LayoutParams) convertView.getLayoutParams();
					if(lp==null){
						// Cells get a 60dp square only when the inflated root has no layout params
						// of its own.
						lp = new LayoutParams(DisplayUtil.convertDIP2PX(60), DisplayUtil.convertDIP2PX(60));
						convertView.setLayoutParams(lp);
					}
					break;
				case 1:
					convertView = LayoutInflater.from(context).inflate(R.layout.img_item_big, null);
					imgat = (ImageView) convertView.findViewById(R.id.img);
					
					text = (TextView) convertView.findViewById(R.id.name);
					LayoutParams lp2 = (LayoutParams) convertView.getLayoutParams();
					if(lp2==null){
						lp2 = new LayoutParams(DisplayUtil.convertDIP2PX(60), DisplayUtil.convertDIP2PX(60));
						convertView.setLayoutParams(lp2);
					}
					break;
				case 2:
					// The smaller 36dp cell has no name view, so text stays null and bindView
					// skips the label.
					convertView = LayoutInflater.from(context).inflate(R.layout.img_item, null);
					LayoutParams lp3 = new LayoutParams(DisplayUtil.convertDIP2PX(36), DisplayUtil.convertDIP2PX(36));
					convertView.setLayoutParams(lp3);
					imgat = (ImageView) convertView.findViewById(R.id.img);
					break;
				case 3:
					convertView = LayoutInflater.from(context).inflate(R.layout.img_item_big, null);
					imgat = (ImageView) convertView.findViewById(R.id.img);
					text = (TextView) convertView.findViewById(R.id.name);
					LayoutParams lp4 = (LayoutParams) convertView.getLayoutParams();
					if(lp4==null){
						lp4 = new LayoutParams(DisplayUtil.convertDIP2PX(60), DisplayUtil.convertDIP2PX(60));
						convertView.setLayoutParams(lp4);
					}
					break;
				case 4:
					convertView = LayoutInflater.from(context).inflate(R.layout.img_item_big, null);
					imgat = (ImageView) convertView.findViewById(R.id.img);
					text = (TextView) convertView.findViewById(R.id.name);
					LayoutParams lp5 = (LayoutParams) convertView.getLayoutParams();
					if(lp5==null){
						lp5 = new LayoutParams(DisplayUtil.convertDIP2PX(60), DisplayUtil.convertDIP2PX(60));
						convertView.setLayoutParams(lp5);
					}
					break;
				case 5:
					convertView = LayoutInflater.from(context).inflate(R.layout.img_item_big_3, null);
					imgat = (ImageView) convertView.findViewById(R.id.img);
					text = (TextView) convertView.findViewById(R.id.name);
					LayoutParams lp6 = (LayoutParams) convertView.getLayoutParams();
					if(lp6==null){
						// The last group uses its own layout at a larger 68dp square.
						lp6 = new LayoutParams(DisplayUtil.convertDIP2PX(68), DisplayUtil.convertDIP2PX(68));
						convertView.setLayoutParams(lp6);
					}
					break;
				default:
					break;
				}
				break;
			}
		}
		ViewHolder holder = new ViewHolder();
		holder.imgView = imgat;
		holder.nameView = text;
		convertView.setTag(holder);
    	return convertView;
	}

	@Override
	protected void bindView(View view, Context context, int position) {
		Emoji emoji  = getItem(position);
		ViewHolder holder = (ViewHolder) view.getTag();
		// A value of 0 clears the image and label of a reused view and returns.
		if(emoji.value==0)
		{
			holder.imgView.setImageDrawable(null);
			if(holder.nameView!=null){
				holder.nameView.setText("");
			}
			return;
		}
		// The delete icon is centred at its own size; all other images are stretched to fill the
		// cell.
		if(emoji.value == R.drawable.emoji_del){
			holder.imgView.setScaleType(ScaleType.CENTER);
		}else{
			holder.imgView.setScaleType(ScaleType.FIT_XY);
		}
		
		// Saved favourites carry a file path in value2 instead of a resource id.
		if(emoji.key.equals("fav##fav")){
			try {
				if(emoji.isGif){
					// Decoded once per oneid and then reused, so cells showing the same favourite
					// share one drawable.
					if(!gifDrawableMap.containsKey(emoji.oneid)){
						GifDrawable gifFromResource = new GifDrawable(new File(emoji.value2));
						gifDrawableMap.put(emoji.oneid, gifFromResource);
					}
					holder.imgView.setImageDrawable(gifDrawableMap.get(emoji.oneid));
				}else{
					// Still favourites are decoded and cropped to a 50dp square; failures are only
					// printed, leaving whatever image the reused view already had.
					holder.imgView.setImageBitmap(loadBitmap(emoji.value2, Utils.convertDIP2PX(context, 50), Utils.convertDIP2PX(context, 50)));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			// Keys starting with # mark animated emojis whose resource id in value is decoded as a
			// GIF and cached under the key.
			if(emoji.key.startsWith("#")){
				try {
					if(!gifDrawableMap.containsKey(emoji.key)){
						GifDrawable gifFromResource = new GifDrawable(getContext().getResources(), emoji.value);
						gifDrawableMap.put(emoji.key, gifFromResource);
					}
					holder.imgView.setImageDrawable(gifDrawableMap.get(emoji.key));
				} catch (IOException e) {
					e.printStackTrace();
					Logger.e(e.getMessage());
				}
			}else{
				holder.imgView.setImageResource(emoji.value);
			}
			
		}
		
		if(holder.nameView!=null){
			String word = emoji.key;
			// The label is the key with #, $, * and % removed, so a key such as #abc$ shows as
			// abc.
			word = word.replace("#", "").replace("$", "").replace("*", "").replace("%", "");
			holder.nameView.setText(word);
		}
	}
	private class ViewHolder {
		ImageView imgView;
		TextView nameView;
	}
	/**
	 * Returns null when the path is null, the file is missing, or decoding throws; otherwise a
	 * bitmap center-cropped to exactly viewWidth by viewHeight.
	 */
	public static Bitmap loadBitmap(String path, int viewWidth, int viewHeight) {
		Bitmap bitmap = null;
		if (path != null && new File(path).exists()) {
			try {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// First pass reads only the image size into opts so the sample size can be chosen
				// before any pixels are loaded.
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path, opts);
				opts.inSampleSize = calculateSampleSize(opts, viewWidth, viewHeight);
				opts.inJustDecodeBounds = false;
				// RGB_565 uses two bytes per pixel instead of four, halving memory for these
				// opaque thumbnails.
				opts.inPreferredConfig = Bitmap.Config.RGB_565;
				opts.inPurgeable = true;
				opts.inInputShareable = true;
				bitmap = BitmapFactory.decodeFile(path, opts);
				bitmap = ThumbnailUtils.extractThumbnail(bitmap, viewWidth,
						viewHeight);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}
	/**
	 * Returns a power of two by which the decoder shrinks each side; for a 400x400 image and a
	 * 100x100 request the halves are 200, 200/1 > 100 gives 2, then 200/2 = 100 is not above 100,
	 * so 2 is returned.
	 */
	private static int calculateSampleSize(android.graphics.BitmapFactory.Options options, int reqWidth, int reqHeight)
	{
		final int srcHeight = options.outHeight;
		final int srcWidth = options.outWidth;
		int inSampleSize = 1;
         
		// Images already within the requested size keep a sample size of 1.
		if (srcHeight > reqHeight || srcWidth > reqWidth)
		{
			final int halfHeight = srcHeight / 2;
			final int halfWidth = srcWidth / 2;
             
			while ((halfHeight / inSampleSize) > reqHeight
					&& (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}
 
}
