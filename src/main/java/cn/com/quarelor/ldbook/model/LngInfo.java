/*
 * Holds one place of a route as a plain bean that is filled field by field through the setters and
 * read back by the getters. Nothing here parses or checks values, so route, address and the time
 * strings are kept exactly as given. time has setters but no getter.
 */
package cn.com.quarelor.ldbook.model;

/**
 * A place of my route: coordinates (route, "lat,lng"), address, the label it was signed to (tlsj), the
 * time span shown and when (datetime, time).
 */
public class LngInfo {
    private String route;
    private String address;
    private String tlsj;
    private String beginTime;
    private String endTime;
    /**
     * A Long, so it stays null until setDatetime is called; unboxing a null getDatetime() into a
     * long throws NullPointerException.
     */
    private Long datetime;
    private long time;

    public LngInfo() {
    }

    public String getRoute() {
        return route;
    }

    public String getAddress() {
        return address;
    }

    public String getTlsj() {
        return tlsj;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public Long getDatetime() {
        return datetime;
    }

    public void setRoute(String route) {
        this.route = route;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setTlsj(String tlsj) {
        this.tlsj = tlsj;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setDatetime(Long datetime) {
        this.datetime = datetime;
    }

    /**
     * With two overloads, an int argument such as setTime(5) picks the int version, which widens 5
     * to 5L; both versions store the same field.
     */
    public void setTime(long time) {
        this.time = time;
    }

    public void setTime(int time) {
        this.time = time;
    }
}
