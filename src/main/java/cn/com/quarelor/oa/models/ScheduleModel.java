/*
 * Persists schedule entries in t_schedule and works out when each one should next ring.
 * getNextAlarm reads the repeat cycle and the stored reminder time, and advances the reminder by
 * one period once it has passed. It then writes the new time back to the row, so each call after
 * expiry moves the alarm forward. scheduleType and is_public have no column annotation and are
 * kept only in memory.
 */
package cn.com.quarelor.oa.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;
import java.util.Calendar;

@Table(name = "t_schedule")
public class ScheduleModel extends Model implements Serializable {
	@Column(name = "title")
	private String title;
	@Column(name = "text")
	private String text;
	@Column(name = "time")
	private long time;
	@Column(name = "state")
	private int state;
	@Column(name = "remindTime")
	private long remindTime;
	@Column(name = "cycle")
	private int cycle;
	@Column(name = "level")
	private int level;
	@Column(name = "serverId")
	private String serverId;
	private String scheduleType;
	private String is_public;
	/**
	 * A no-argument constructor lets the library instantiate the rows it loads.
	 */
	public ScheduleModel() {
		super();
	}

	public ScheduleModel(String title, long time) {
		super();
		this.title = title;
		this.time = time;
	}
	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public long getRemindTime() {
		return remindTime;
	}

	public void setRemindTime(long remindTime) {
		this.remindTime = remindTime;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	/**
	 * Returns the stored level minus one and maps anything below 1 to 3. Stored 1 gives 0, stored
	 * 4 gives 3, and stored 0 gives 3.
	 */
	public int getLevel() {
		int shifted = level - 1;
		return shifted<0?3:shifted;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getCycle() {
		return cycle;
	}

	public void setCycle(int cycle) {
		this.cycle = cycle;
	}

	// 取得下次响铃时间
	public long getNextAlarm() {
		// -1 is returned when there is no upcoming alarm. That covers a one-off reminder (cycle -1
		// or 0) that has already passed, and any unknown cycle.
		long nextAlarm = -1;
		switch (cycle) {
		case -1:
		case 0:
			// In every cycle, a reminder that is still in the future is returned unchanged.
			if (System.currentTimeMillis() < remindTime)
				nextAlarm = remindTime;
			break;
		// Cycles 1 to 6 add 7, 10, 1, 3, 6 and 12 days to the old reminder, one period per call.
		// For example, cycle 3 with a reminder at 9:00 yesterday yields 9:00 today.
		case 1: {// 每周
			Calendar calendar = Calendar.getInstance();
			if (System.currentTimeMillis() < remindTime) {
				nextAlarm = remindTime;
			} else {
				calendar.setTimeInMillis(remindTime);
				calendar.add(Calendar.DAY_OF_YEAR, 7);
				nextAlarm = calendar.getTimeInMillis();
			}
		}
			break;
		case 2: {
			if (System.currentTimeMillis() < remindTime) {
				nextAlarm = remindTime;
			} else {
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(remindTime);
				calendar.add(Calendar.DAY_OF_YEAR, 10);
				nextAlarm = calendar.getTimeInMillis();
			}
		}
			break;
		case 3: {// 每日
			if (System.currentTimeMillis() < remindTime) {
				nextAlarm = remindTime;
			} else {
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(remindTime);
				calendar.add(Calendar.DATE, 1);
				nextAlarm = calendar.getTimeInMillis();
			}
		}
			break;
		case 4: {
			if (System.currentTimeMillis() < remindTime) {
				nextAlarm = remindTime;
			} else {
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(remindTime);
				calendar.add(Calendar.DATE, 3);
				nextAlarm = calendar.getTimeInMillis();
			}
		}
			break;
		case 5: {
			if (System.currentTimeMillis() < remindTime) {
				nextAlarm = remindTime;
			} else {
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(remindTime);
				calendar.add(Calendar.DATE, 6);
				nextAlarm = calendar.getTimeInMillis();
			}
		}
			break;
		case 6: {
			if (System.currentTimeMillis() < remindTime) {
				nextAlarm = remindTime;
			} else {
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(remindTime);
				calendar.add(Calendar.DATE, 12);
				nextAlarm = calendar.getTimeInMillis();
			}
		}
			break;
		default:
			break;
		}
		// Saving the new time means repeated calls keep stepping forward from the last stored
		// value rather than from the first reminder.
		if (nextAlarm != -1) {
			remindTime = nextAlarm;
			save();
		}
		return nextAlarm;
	}
	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public String getServerId() {
		return serverId;
	}

	public String getScheduleType() {
		return scheduleType;
	}

	public void setScheduleType(String scheduleType) {
		this.scheduleType = scheduleType;
	}

	public String getIs_public() {
		return is_public;
	}

	public void setIs_public(String is_public) {
		this.is_public = is_public;
	}
}
