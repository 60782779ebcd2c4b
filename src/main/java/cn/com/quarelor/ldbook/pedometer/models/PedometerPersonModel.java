package cn.com.quarelor.ldbook.pedometer.models;

import java.io.Serializable;

/**
 * One day of my steps: the steps, that day's champion (by nick name) and the date (yyyyMMdd...).
 */
public class PedometerPersonModel implements Serializable {

    private int walks;
    private String champion_name;
    private String date;

    public PedometerPersonModel(int walks, String champion_name, String date) {
        this.walks = walks;
        this.champion_name = champion_name;
        this.date = date;
    }

    public int getWalks() {
        return walks;
    }

    public String getChampion_name() {
        return champion_name;
    }

    public String getDate() {
        return date;
    }
}
