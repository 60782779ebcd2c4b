/*
 * BaseEvent subclass carrying one boolean, set at construction and changeable through setIsopen.
 */
package cn.com.quarelor.ldbook.event;

public class WebRefreshEvent extends BaseEvent{
    /**
     * Package-private, so classes in this package can read it without calling isopen().
     */
    boolean isopen;

    public boolean isopen() {
        return isopen;
    }

    public void setIsopen(boolean isopen) {
        this.isopen = isopen;
    }

    public WebRefreshEvent(boolean isopen) {
        this.isopen = isopen;
    }
}
