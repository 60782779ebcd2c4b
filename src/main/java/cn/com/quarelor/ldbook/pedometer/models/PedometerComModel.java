package cn.com.quarelor.ldbook.pedometer.models;

import java.io.Serializable;

/**
 * One row of a step ranking: a user's total, best and day steps, the week's steps (week ranking)
 * and the department (department ranking).
 */
public class PedometerComModel implements Serializable {

    private String userId;
    private int all_step;
    private int top_step;
    private int day_step;
    private int week_step;
    private String depart_name;

    public PedometerComModel(String userId, int all_step, int top_step, int day_step,
                             int week_step, String depart_name) {
        this.userId = userId;
        this.all_step = all_step;
        this.top_step = top_step;
        this.day_step = day_step;
        this.week_step = week_step;
        this.depart_name = depart_name;
    }

    public String getUserId() {
        return userId;
    }

    public int getAll_step() {
        return all_step;
    }

    public int getTop_step() {
        return top_step;
    }

    public int getDay_step() {
        return day_step;
    }

    public int getWeek_step() {
        return week_step;
    }

    public String getDepart_name() {
        return depart_name;
    }
}
