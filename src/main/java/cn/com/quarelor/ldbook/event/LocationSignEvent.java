/*
 * Carries one place sign-in from where it was entered to its receivers, holding each value as
 * given: strings for time, place, place detail and remark, two doubles for the coordinates, and a
 * JSONArray of attached files.
 */
package cn.com.quarelor.ldbook.event;

import org.json.JSONArray;

/**
 * A sign-in at a place: time, place ("name,address"), place detail, remark, coordinates and the
 * attached files.
 */
public class LocationSignEvent extends BaseEvent {
    private String qdsj;
    private String qddd;
    private String qddddetail;
    private String bz;
    private double lantitude;
    private double longtitude;
    private JSONArray fjArr;

    /**
     * The coordinates come latitude first, then longitude; swapping the two double arguments
     * compiles without any error, so callers must keep this order.
     */
    public LocationSignEvent(String qdsj, String qddd, String qddddetail, String bz, double lantitude,
            double longtitude, JSONArray fjArr) {
        this.qdsj = qdsj;
        this.qddd = qddd;
        this.qddddetail = qddddetail;
        this.bz = bz;
        this.lantitude = lantitude;
        this.longtitude = longtitude;
        this.fjArr = fjArr;
    }

    public String getQdsj() {
        return qdsj;
    }

    public String getQddd() {
        return qddd;
    }

    public String getQddddetail() {
        return qddddetail;
    }

    public String getBz() {
        return bz;
    }

    public double getLantitude() {
        return lantitude;
    }

    public double getLongtitude() {
        return longtitude;
    }

    public JSONArray getFjArr() {
        return fjArr;
    }
}
