/*
 * Reads image entries from the device's external MediaStore through a ContentResolver taken at
 * construction and turns them into PhotoModel or AlbumModel lists. getCurrent lists all images,
 * getAlbums groups them by bucket display name behind a leading recent-images entry, and getAlbum
 * lists one bucket. Each method walks its cursor from the last row back to the first and drops
 * small images by the SIZE column. Each closes the cursor, and returns a new empty list when the
 * query gives null or no rows.
 */
package cn.com.quarelor.ldbook.model;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.Media;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.MyApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlbumController {
	private ContentResolver resolver;

	public AlbumController(Context context) {
		super();
		resolver = context.getContentResolver();
	}

	public List<PhotoModel> getCurrent() {

		// Sorted by DATE_ADDED ascending, so walking backward from the last row yields the newest
		// images first.
		Cursor cursor = resolver.query(Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { Media.DATA, Media.DATE_ADDED, Media.SIZE }, null,
				null, Media.DATE_ADDED);

		// moveToNext only tests that a row exists; the loop itself starts from moveToLast.
		if (cursor != null && cursor.moveToNext()) {
			List<PhotoModel> photos = new ArrayList<PhotoModel>();
			cursor.moveToLast();

			do {
				// Keeps only images larger than 10240 bytes, so an image of exactly 10240 bytes is
				// skipped here.
				if (cursor.getLong(cursor.getColumnIndex(Media.SIZE)) > 10 * 1024) {
					PhotoModel photo = new PhotoModel();
					photo.setOriginalPath(cursor.getString(cursor
							.getColumnIndex(Media.DATA)));
					photos.add(photo);
				}
			} while (cursor.moveToPrevious());

			cursor.close();
			return photos;
		} else {
			if (cursor != null) {
				cursor.close();
			}
			return new ArrayList<PhotoModel>();
		}
	}

	public List<AlbumModel> getAlbums() {
		List<AlbumModel> albums = new ArrayList<AlbumModel>();

		Map<String, AlbumModel> albumMap = new HashMap<String, AlbumModel>();

		Cursor cursor = resolver.query(
				Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { Media.DATA,
						Media.BUCKET_DISPLAY_NAME, Media.SIZE }, null, null,
				null);

		if (cursor != null && cursor.moveToNext()) {
			cursor.moveToLast();
			// The recent-images entry comes first and takes the last row's path as its cover, even
			// when that image fails the size test. It counts every kept image across all buckets.
			AlbumModel album = new AlbumModel(MyApp.getContext().getResources().getString(R.string.recent_image),
					0, cursor.getString(cursor.getColumnIndex(Media.DATA)),
					true);
			albums.add(album);

			do {
				if (cursor.getInt(cursor.getColumnIndex(Media.SIZE)) >= 10240) {
					album.increaseCount();
					String bucket = cursor.getString(cursor
							.getColumnIndex(Media.BUCKET_DISPLAY_NAME));
					// Walking backward, the first kept row of a bucket creates its entry with
					// count 1 and gives its cover path, and later rows only raise the count.
					// Albums therefore follow first-seen order after the recent entry.
					if (albumMap.keySet().contains(bucket)) {
						albumMap.get(bucket).increaseCount();
					} else {
						AlbumModel albumModel = new AlbumModel(
								bucket,
								1,
								cursor.getString(cursor
										.getColumnIndex(Media.DATA)));
						albumMap.put(bucket, albumModel);
						albums.add(albumModel);
					}
				}
			} while (cursor.moveToPrevious());

			cursor.close();
			return albums;

		} else {
			if (cursor != null) {
				cursor.close();
			}
			return new ArrayList<AlbumModel>();
		}
	}

	public List<PhotoModel> getAlbum(String albumName) {

		Cursor cursor = resolver.query(Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { Media.BUCKET_DISPLAY_NAME, Media.DATA,
						Media.DATE_ADDED, Media.SIZE },
				Media.BUCKET_DISPLAY_NAME + " = ?", new String[] { albumName },
				Media.DATE_ADDED);

		if (cursor != null && cursor.moveToNext()) {
			List<PhotoModel> photos = new ArrayList<PhotoModel>();
			cursor.moveToLast();

			do {
				if (cursor.getLong(cursor.getColumnIndex(Media.SIZE)) > 10 * 1024) {
					PhotoModel photo = new PhotoModel();
					photo.setOriginalPath(cursor.getString(cursor
							.getColumnIndex(Media.DATA)));
					photos.add(photo);
				}
			} while (cursor.moveToPrevious());

			cursor.close();
			return photos;
		} else {
			if (cursor != null) {
				cursor.close();
			}
			return new ArrayList<PhotoModel>();
		}
	}

}
