package cn.com.quarelor.ldbook.model;

/**
 * A ring tone of the settings: its title and raw resource; select marks the one in use.
 */
public class BellItem {
    private String title;
    private int rawId;
    private boolean select;

    public BellItem(String title, int rawId) {
        this.title = title;
        this.rawId = rawId;
    }

    public String getTitle() {
        return title;
    }

    public int getRawId() {
        return rawId;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
