/*
 * Pairs a factory that stores the path in the arguments bundle with onCreateView, which reads it
 * back and loads it into a full-size, black-backed image through the shared ImageLoader; the path
 * survives the fragment being recreated because it lives in the arguments.
 */
package cn.com.quarelor.ldbook.workgroup.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * One picture of the work circle's picture viewer: a web address as it is, a local path as a file.
 */
public class NewImgPagerItemFragment extends Fragment {

    public static NewImgPagerItemFragment newInstance(String path) {
        NewImgPagerItemFragment fragment = new NewImgPagerItemFragment();
        Bundle args = new Bundle();
        args.putString("path", path);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView image = new ImageView(getActivity());
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setBackgroundColor(Color.BLACK);
        // No arguments or no path leaves a blank black view.
        String path = getArguments() == null ? null : getArguments().getString("path");
        if (path != null) {
            String uri = path.startsWith("http://") || path.startsWith("https://")
                    || path.startsWith("file://") ? path : "file://" + path;
            ImageLoader.getInstance().displayImage(uri, image);
        }
        return image;
    }
}
