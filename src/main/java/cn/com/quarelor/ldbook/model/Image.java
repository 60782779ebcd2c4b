package cn.com.quarelor.ldbook.model;

/**
 * A picture of the device picked in the one-picture selector.
 */
public class Image {
    public String path;
    public String name;
    public long time;

    public Image(String path, String name, long time) {
        this.path = path;
        this.name = name;
        this.time = time;
    }
}
