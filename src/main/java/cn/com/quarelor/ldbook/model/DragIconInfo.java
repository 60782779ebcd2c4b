package cn.com.quarelor.ldbook.model;

import android.content.ContentValues;

import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.List;

/**
 * A tile of the application grid: its name, its icon (a drawable id, which also names the tile),
 * its place in the grid and its type (View.VISIBLE when shown, any other value when switched
 * off).
 */
@Table(name = "drag_icon")
public class DragIconInfo extends Model {
    @Column(name = "name")
    private String name;
    @Column(name = "res_icon_id")
    private int resIconId;
    @Column(name = "position")
    private int position;
    @Column(name = "type")
    private int type;

    public DragIconInfo() {
    }

    /** Every tile, in grid order. */
    public static List<DragIconInfo> getAll() {
        return new Select().from(DragIconInfo.class).orderBy("position").execute();
    }

    public static void deleteAll() {
        new Delete().from(DragIconInfo.class).execute();
    }

    public static void insert(List<DragIconInfo> items) {
        for (DragIconInfo item : items) {
            item.save();
        }
    }

    /** Switches the tile with this icon on (View.VISIBLE) or off (any other value). */
    public static void updateType(int type, int resIconId) {
        ContentValues values = new ContentValues();
        values.put("type", type);
        Cache.openDatabase().update("drag_icon", values, "res_icon_id=?", new String[] { String.valueOf(resIconId) });
    }

    /** The type of the tile with this icon; -1 when there is none. */
    public static int getType(int resIconId) {
        DragIconInfo info = new Select().from(DragIconInfo.class).where("res_icon_id=?", resIconId).executeSingle();
        return info == null ? -1 : info.type;
    }

    /** Moves the tile with this icon to the place position. */
    public static void updateContent(int position, int resIconId) {
        ContentValues values = new ContentValues();
        values.put("position", position);
        Cache.openDatabase().update("drag_icon", values, "res_icon_id=?", new String[] { String.valueOf(resIconId) });
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getResIconId() {
        return resIconId;
    }

    public void setResIconId(int resIconId) {
        this.resIconId = resIconId;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setType(int type) {
        this.type = type;
    }
}
