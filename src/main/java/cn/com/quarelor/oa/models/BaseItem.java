package cn.com.quarelor.oa.models;

import java.io.Serializable;

/**
 * A choice with a colour that can be selected (the schedule overview's filters).
 */
public class BaseItem implements Serializable {

    private String title;
    private int color;
    private boolean selected;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

}
