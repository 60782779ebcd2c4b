/*
 * A Parcelable value object for one cell of a member grid, so cells can be passed between Android
 * components. writeToParcel and the Parcel constructor must list the same fields in the same
 * order, and the setters fill a cell built with the empty constructor.
 */
package cn.com.quarelor.ldbook.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A person shown in a grid of members: id, name, avatar, the letter it sorts under, the local (phone
 * book) id of a phone contact, whether it is the creator, or the "add" cell.
 */
public class ContactGridItem implements Parcelable {
    private String id;
    private String name;
    private String icon;
    private String firstLatter;
    private int localID;
    private boolean creator;
    private boolean add;

    public ContactGridItem() {
    }

    /**
     * Reads four strings, an int and two bytes in exactly the order writeToParcel writes them;
     * changing one side without the other shifts every later field.
     */
    protected ContactGridItem(Parcel in) {
        id = in.readString();
        name = in.readString();
        icon = in.readString();
        firstLatter = in.readString();
        localID = in.readInt();
        // Each boolean is stored as one byte, and any nonzero byte reads back as true.
        creator = in.readByte() != 0;
        add = in.readByte() != 0;
    }

    /**
     * Parcelable requires this static CREATOR to rebuild single items and arrays from a Parcel.
     */
    public static final Creator<ContactGridItem> CREATOR = new Creator<ContactGridItem>() {
        @Override
        public ContactGridItem createFromParcel(Parcel in) {
            return new ContactGridItem(in);
        }

        @Override
        public ContactGridItem[] newArray(int size) {
            return new ContactGridItem[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(icon);
        dest.writeString(firstLatter);
        dest.writeInt(localID);
        dest.writeByte((byte) (creator ? 1 : 0));
        dest.writeByte((byte) (add ? 1 : 0));
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getFirstLatter() {
        return firstLatter;
    }

    public int getLocalID() {
        return localID;
    }

    public boolean isCreator() {
        return creator;
    }

    public boolean isAdd() {
        return add;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setLocalID(int localID) {
        this.localID = localID;
    }

    public void setCreator(boolean creator) {
        this.creator = creator;
    }

    public void setAdd(boolean add) {
        this.add = add;
    }

    /**
     * Writes the firstLatter field that getFirstLatter returns.
     */
    public void setFirstLetter(String firstLetter) {
        this.firstLatter = firstLetter;
    }
}
