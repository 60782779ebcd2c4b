package cn.com.quarelor.ldbook.tools;

import cn.com.quarelor.ldbook.model.ImageItem;

import java.util.ArrayList;
import java.util.List;

/**
 * What the picture picker is set to (select mode 0 one picture, 1 several; whether it offers the
 * camera) and the pictures picked last.
 */
public class AndroidImagePicker {
    private static AndroidImagePicker instance;
    private int selectMode;
    private boolean shouldShowCamera;
    private final List<ImageItem> selectedImages = new ArrayList<ImageItem>();

    public static synchronized AndroidImagePicker getInstance() {
        if (instance == null) {
            instance = new AndroidImagePicker();
        }
        return instance;
    }

    public void setSelectMode(int selectMode) {
        this.selectMode = selectMode;
    }

    public void setShouldShowCamera(boolean shouldShowCamera) {
        this.shouldShowCamera = shouldShowCamera;
    }

    public List<ImageItem> getSelectedImages() {
        return selectedImages;
    }
}
