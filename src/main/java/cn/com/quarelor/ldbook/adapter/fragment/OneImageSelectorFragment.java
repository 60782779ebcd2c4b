/*
 * Loads every picture in the external MediaStore into ImageGridAdapter, newest first, marks as
 * chosen those whose path is in "default_result", and shows them three to a row. In single mode a
 * tap hands the path straight to the Callback. In multi mode a tap toggles the picture in the
 * adapter's chosen list, capped at "max_select_count", and reports each change. The Callback comes
 * from the host activity in onAttach; if the activity does not implement it, taps do nothing. The
 * host can read the chosen list through getmImageAdapter and trim it with
 * UnselectImageFromGridImage.
 */
package cn.com.quarelor.ldbook.adapter.fragment;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.ldbook.model.Image;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The grid of the device's pictures (newest first) inside the picture picker. Arguments:
 * "max_select_count", "select_count_mode" (0 one picture, 1 several), "default_result" (paths
 * already chosen). Choices go to the host activity's Callback.
 */
public class OneImageSelectorFragment extends Fragment {

    public interface Callback {
        void onSingleImageSelected(String path);

        void onImageSelected(String path);

        void onImageUnselected(String path);

        void onCameraShot(File imageFile);
    }

    /** the grid's pictures and which of them are chosen */
    public static class ImageGridAdapter extends BaseAdapter {

        /**
         * images is what the grid shows, and mSelectedImages holds the chosen ones. Chosen entries
         * are taken from images itself, so contains and remove match them.
         */
        private final List<Image> images = new ArrayList<Image>();
        private final List<Image> mSelectedImages = new ArrayList<Image>();

        /**
         * Returns the live list, not a copy; a caller's changes show in the grid on the next
         * redraw.
         */
        public List<Image> getmSelectedImages() {
            return mSelectedImages;
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Image getItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled cell when there is one and builds a new cell only when
            // convertView is null. Children are found by index: 0 is the picture, 1 is the check
            // mark.
            FrameLayout cell = (FrameLayout) convertView;
            if (cell == null) {
                cell = new FrameLayout(parent.getContext());
                // Each cell is a third of the grid's width to fit three columns, e.g. 360px for a
                // 1080px grid. Before layout the width is 0, and 240px is used instead.
                int side = parent.getWidth() > 0 ? parent.getWidth() / 3 : 240;
                cell.setLayoutParams(new AbsListView.LayoutParams(side, side));
                ImageView image = new ImageView(parent.getContext());
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                cell.addView(image, new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                TextView mark = new TextView(parent.getContext());
                mark.setText("✓");
                mark.setTextColor(Color.WHITE);
                mark.setBackgroundColor(Color.parseColor("#3F8EF7"));
                cell.addView(mark, new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            }
            Image image = images.get(position);
            ImageLoader.getInstance().displayImage("file://" + image.path, (ImageView) cell.getChildAt(0));
            // The mark is shown or hidden on every bind, because a recycled cell keeps the state
            // of the picture it showed before.
            cell.getChildAt(1).setVisibility(mSelectedImages.contains(image) ? View.VISIBLE : View.GONE);
            return cell;
        }
    }

    private final ImageGridAdapter mImageAdapter = new ImageGridAdapter();
    private Callback callback;

    public ImageGridAdapter getmImageAdapter() {
        return mImageAdapter;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof Callback) {
            callback = (Callback) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Missing arguments fall back to defaults: up to 9 pictures, multi mode, nothing chosen.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        final int max = args.getInt("max_select_count", 9);
        final boolean multi = args.getInt("select_count_mode", 1) == 1;
        ArrayList<String> defaults = args.getStringArrayList("default_result");
        // Runs on each onCreateView, so a recreated view reloads the library and resets the choice
        // to "default_result".
        load(defaults);
        GridView grid = new GridView(getActivity());
        grid.setNumColumns(3);
        grid.setAdapter(mImageAdapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Image image = mImageAdapter.getItem(position);
                if (callback == null) {
                    return;
                }
                // Single mode keeps no chosen list and does not redraw.
                if (!multi) {
                    callback.onSingleImageSelected(image.path);
                    return;
                }
                if (mImageAdapter.mSelectedImages.contains(image)) {
                    mImageAdapter.mSelectedImages.remove(image);
                    callback.onImageUnselected(image.path);
                } else if (mImageAdapter.mSelectedImages.size() >= max) {
                    Toast.makeText(getActivity(), "最多选择" + max + "张", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    mImageAdapter.mSelectedImages.add(image);
                    callback.onImageSelected(image.path);
                }
                // Redraws so the check marks match the chosen list.
                mImageAdapter.notifyDataSetChanged();
            }
        });
        return grid;
    }

    private void load(List<String> defaults) {
        mImageAdapter.images.clear();
        mImageAdapter.mSelectedImages.clear();
        Cursor cursor = null;
        try {
            // Asks for DATA, DISPLAY_NAME and DATE_ADDED, which are read below by index 0, 1 and
            // 2, sorted by DATE_ADDED descending.
            cursor = getActivity().getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME,
                            MediaStore.Images.Media.DATE_ADDED}, null, null,
                    MediaStore.Images.Media.DATE_ADDED + " DESC");
            // A null cursor leaves the grid empty.
            while (cursor != null && cursor.moveToNext()) {
                Image image = new Image(cursor.getString(0), cursor.getString(1), cursor.getLong(2));
                mImageAdapter.images.add(image);
                if (defaults != null && defaults.contains(image.path)) {
                    mImageAdapter.mSelectedImages.add(image);
                }
            }
        } catch (Exception e) {
            // the photo library could not be read
            Toast.makeText(getActivity(), "图片加载失败", Toast.LENGTH_SHORT).show();
        } finally {
            // The cursor is closed in finally, so it is released on both success and failure.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Takes the given pictures out of the choice (the preview screen unchose them).
     */
    public void UnselectImageFromGridImage(List<Image> images, int type) {
        // Removes every entry equal to one in the given list; no Callback method is called here,
        // and the type argument is not read.
        mImageAdapter.mSelectedImages.removeAll(images);
        mImageAdapter.notifyDataSetChanged();
    }
}
