package cn.com.quarelor.ldbook.model;

import android.view.View;

/**
 * One row of the settings lists: icon (a drawable, or an image address), name and a second line, a red
 * dot, and a switch with what tapping it does.
 */
public class SettingItem {
    private int iconDrawable;
    private String icon;
    private String name;
    private String subName;
    private boolean showRed;
    private boolean swtich;
    private View.OnClickListener swtichListener;

    public SettingItem(int iconDrawable, String name) {
        this.iconDrawable = iconDrawable;
        this.name = name;
    }

    public SettingItem(int iconDrawable, String name, String subName) {
        this.iconDrawable = iconDrawable;
        this.name = name;
        this.subName = subName;
    }

    public int getIconDrawable() {
        return iconDrawable;
    }

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public String getSubName() {
        return subName;
    }

    public boolean isShowRed() {
        return showRed;
    }

    public boolean isSwtich() {
        return swtich;
    }

    public View.OnClickListener getSwtichListener() {
        return swtichListener;
    }

    public void setShowRed(boolean showRed) {
        this.showRed = showRed;
    }

    public void setSwtich(boolean swtich) {
        this.swtich = swtich;
    }

    public void setSwtichListener(View.OnClickListener swtichListener) {
        this.swtichListener = swtichListener;
    }
}
