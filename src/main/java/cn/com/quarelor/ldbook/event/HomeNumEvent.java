/*
 * Carries the new home badge count together with a flag telling whether the badge should be shown.
 */
package cn.com.quarelor.ldbook.event;

/**
 * The count of the home badge changed.
 */
public class HomeNumEvent extends BaseEvent {
    private int num;
    private boolean show;

    public HomeNumEvent(int num, boolean show) {
        this.num = num;
        this.show = show;
    }

    public int getNum() {
        return num;
    }

    public boolean isShow() {
        return show;
    }
}
