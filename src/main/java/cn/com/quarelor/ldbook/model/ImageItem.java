package cn.com.quarelor.ldbook.model;

/**
 * A picture picked with AndroidImagePicker.
 */
public class ImageItem {
    public String path;

    public ImageItem(String path) {
        this.path = path;
    }
}
