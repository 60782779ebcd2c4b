/*
 * Turns one grab from the server's packet detail into a Parcelable value, so it can be written to
 * and rebuilt from an Android Parcel. Instances are only built from a Method.PacketDetailInfo or a
 * Parcel, and no setters exist, so the values never change afterwards.
 */
package cn.com.quarelor.ldbook.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.com.quarelor.ldbook.web.Method;

/**
 * Who grabbed how much of a red packet and when.
 */
public class RedBugInfo implements Parcelable {
    private String szUserID;
    private String szUserName;
    private int iPacketMoney;
    private long szTime;

    /**
     * Copies the server fields across; iMoney becomes iPacketMoney and ulTime becomes szTime,
     * unchanged.
     */
    public RedBugInfo(Method.PacketDetailInfo info) {
        this.szUserID = info.szUserID;
        this.szUserName = info.szUserName;
        this.iPacketMoney = info.iMoney;
        this.szTime = info.ulTime;
    }

    /**
     * Reads in the exact order writeToParcel writes (string, string, int, long); changing one side
     * alone shifts every later value into the wrong field.
     */
    protected RedBugInfo(Parcel in) {
        szUserID = in.readString();
        szUserName = in.readString();
        iPacketMoney = in.readInt();
        szTime = in.readLong();
    }

    public static final Creator<RedBugInfo> CREATOR = new Creator<RedBugInfo>() {
        @Override
        public RedBugInfo createFromParcel(Parcel in) {
            return new RedBugInfo(in);
        }

        @Override
        public RedBugInfo[] newArray(int size) {
            return new RedBugInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(szUserID);
        dest.writeString(szUserName);
        dest.writeInt(iPacketMoney);
        dest.writeLong(szTime);
    }

    public String getSzUserID() {
        return szUserID;
    }

    public String getSzUserName() {
        return szUserName;
    }

    public int getiPacketMoney() {
        return iPacketMoney;
    }

    public long getSzTime() {
        return szTime;
    }
}
