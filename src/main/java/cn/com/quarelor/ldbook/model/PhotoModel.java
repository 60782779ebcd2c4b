package cn.com.quarelor.ldbook.model;

/**
 * A picture of the device in the picture picker: its path and whether it is picked.
 */
public class PhotoModel {
    private String originalPath;
    private boolean checked;

    public PhotoModel() {
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
