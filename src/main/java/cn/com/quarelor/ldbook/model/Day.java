/*
 * Holds one calendar cell: a year, a 0-based month and a day of month, plus selection and event
 * flags that callers set. The constructor works out the Julian day number of that month's last day
 * in the default time zone, and getDate formats the cell as a zero-padded year-month-day string.
 */
package cn.com.quarelor.ldbook.model;

import android.content.Context;
import android.text.format.Time;
import android.widget.BaseAdapter;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Calendar day within a month view; month is 0-based, as in Calendar (getDate shows month+1).
 */
public class Day {
	int year;
	int month;
	int day;
	/**
	 * Julian day number of the month's last day, set once by the constructor.
	 */
	int monthEndDay;

	private boolean isChoose;// 是否选中
	private boolean hasEvent;// 当天是否有日程
	int startDay;// 开始星期数
	BaseAdapter adapter;
	Context context;
	private static final String DATE_FROMAT = "%s-%s-%s";

	public Day(Context context, int dayOfMonth, int year, int month) {
		this.day = dayOfMonth;
		this.year = year;
		this.month = month;
		this.context = context;
		Calendar mycal =Calendar.getInstance();
		mycal.set(year, month, dayOfMonth);
		// Moves to the month's last day; getActualMaximum reads the month just set, e.g. month 1
		// of 2024 gives 29.
		mycal.set(year, month, mycal.getActualMaximum(Calendar.DAY_OF_MONTH));
		TimeZone tz = TimeZone.getDefault();
		// Offset at that instant, so daylight saving on that day counts; getJulianDay takes it in
		// seconds.
		int gmtOffset = tz.getOffset(mycal.getTimeInMillis());
		int gmtOffsetSeconds = (int) TimeUnit.MILLISECONDS.toSeconds(gmtOffset);
		monthEndDay = Time.getJulianDay(mycal.getTimeInMillis(), gmtOffsetSeconds);
	}

	public int getMonth() {
		return month;
	}
	public int getYear() {
		return year;
	}
	public void setDay(int day) {
		this.day = day;
	}

	public int getDay() {
		return day;
	}

	public void setStartDay(int startDay) {
		this.startDay = startDay;
	}

	public int getStartDay() {
		return startDay;
	}

	public boolean isChoose() {
		return isChoose;
	}

	public void setIsChoose(boolean isChoose) {
		this.isChoose = isChoose;
	}

	public boolean isHasEvent() {
		return hasEvent;
	}

	public void setHasEvent(boolean hasEvent) {
		this.hasEvent = hasEvent;
	}
	//获取日期
		public String getDate() {
			String tempMonth="", tempDay = "";
				// Month is 0-based, so 2024, month 0, day 5 gives 2024-01-05.
				if(month+1 > 9)
					tempMonth = month + 1 + "";
				else
					tempMonth = "0" + (month+1);
				if (day > 9) {
					tempDay = day + "";
				} else {
					tempDay = "0" + day;
				}
			
			return String.format(DATE_FROMAT,year, tempMonth,
					tempDay);
		}
}
