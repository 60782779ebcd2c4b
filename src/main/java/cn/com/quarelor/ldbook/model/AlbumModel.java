package cn.com.quarelor.ldbook.model;

/**
 * A picture folder of the device: its name, how many pictures it has, the picture on its cover,
 * whether it is the one chosen.
 */
public class AlbumModel {
    private String name;
    private int count;
    private String recent;
    private boolean check;

    public AlbumModel(String name, int count, String recent) {
        this.name = name;
        this.count = count;
        this.recent = recent;
    }

    public AlbumModel(String name, int count, String recent, boolean check) {
        this(name, count, recent);
        this.check = check;
    }

    public void increaseCount() {
        count++;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public String getRecent() {
        return recent;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
