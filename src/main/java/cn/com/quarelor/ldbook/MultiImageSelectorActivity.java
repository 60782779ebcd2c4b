package cn.com.quarelor.ldbook;

import java.util.List;

import cn.com.quarelor.ldbook.model.PhotoModel;

/**
 * The chat's picture picker: the same picker as OneImageSelectorActivity (same extras
 * "max_select_count", "select_count_mode", "show_camera", "default_list"; the chosen paths come
 * back under "select_result").
 */
public class MultiImageSelectorActivity extends OneImageSelectorActivity {

    /** told of the photos of "recent photos" once they are read */
    public interface OnLocalReccentListener extends OneImageSelectorActivity.OnLocalReccentListener {
        void onPhotoLoaded(List<PhotoModel> imageList);
    }
}
