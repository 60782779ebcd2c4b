/*
 * Wraps one private SharedPreferences file named truewayjbqsy with typed getters and setters, and
 * adds date-formatting helpers. Unsaved keys read back as false, 0 or an empty string. Writes
 * commit synchronously and return whether they succeeded. Both constructors open the same file, so
 * instances built from the application object or from any Context share the same entries. The key
 * constants name what the step counter keeps between sensor readings, such as the day's baseline
 * total and that day's date, which the pedometer upload code reads and writes.
 */
package cn.com.quarelor.ldbook.pedometer.tools;

import android.content.Context;
import android.content.SharedPreferences;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.util.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class NameKeyStorage {
    /**
     * Opened once in the constructor; every accessor below reads or writes through it.
     */
    private SharedPreferences sp;
    private Context context;
    public static final String IS_NOT_FIRST_IN = "IS_NOT_FIRST_IN";//不是第一次进入唯一标示
    public static final String LAST_UPLOAD_STEPS="LAST_UPLOAD_STEPS";//上次上传的步数
    public static final String LAST_UPLOAD_STEPS_DATE="LAST_UPLOAD_STEPS_DATE";//上次上传步数的日期
    public static final String DEVICE_D24_STEPS="DEVICE_24_STEPS";//设备24内的步数
    public static final String DEVIOCE_D24_DATE="DEVIOCE_24_DATE";//设备24内的日期
    public static final String LBSOPEN = "LBSOPEN";//开启关闭
    public static final String DAY_WALKS="DAY_WALKS";//每天的行走数
    public static final String DEVICE_ALLWALKS="DEVICE_ALLWALKS";//设备上的总步数
    public static final String FACE_ID="FACE_ID";//人脸识别的用户名
    public static final String FACE_PASSWORD="FACE_PASSWORD";
    public static final String FACE_LOGIN_NAME="FACE_LOGIN_NAME";//人脸识别的用户名
    public static final String FACE_IMG_PATH="FACE_IAMGE_PATH";//人脸照片的存储路径
    public static final String LAST_UPLOAD_ALL_STEPS = "LAST_UPLOAD_STEPS";//上次上传的总步数
    public static final String TEMP_SAVE_BOOLEAN = "TEMP_SAVE_BOOLEAN";
    public static final String TEMP_SAVE_INT = "TEMP_SAVE_INT";
    public static final String TEMP_SAVE_INT222 = "TEMP_SAVE_INT222";

    private MyApp app;
    /**
     * Uses the application singleton instead of a caller's Context, which lets static fields build
     * an instance before any screen exists.
     */
    public NameKeyStorage() {
        app= MyApp.getInstance();
        sp=app.getSharedPreferences("truewayjbqsy", Context.MODE_PRIVATE);
    }

    public NameKeyStorage(Context context) {
        this.context=context;
        sp=context.getSharedPreferences("truewayjbqsy", Context.MODE_PRIVATE);
    }

    /**
     * 返回所有的键值对
     *
     * @return
     */
    public  Map<String, ?> getAll() {
        // Returns the map SharedPreferences hands back; treat it as a read-only view of the stored
        // entries.
        return sp.getAll();
    }

    /**
     * 读取保存的数据，未保存时返回默认值
     *
     * @param key
     * @return
     */
    public boolean getBoolean(String key) {
        // A key that was never stored reads as false, so IS_NOT_FIRST_IN is false on a fresh
        // install.
        return sp.getBoolean(key, false);
    }

    public float getFloat(String key) {
        return sp.getFloat(key, 0);
    }

    public int getInt(String key) {
        // Missing ints read as 0, so an unset baseline or carried-over count looks the same as a
        // stored zero.
        return sp.getInt(key, 0);
    }

    public long getlong(String key) {
        return sp.getLong(key, 0);
    }

    public String getString(String key) {
        return sp.getString(key, "");
    }

    /**
     * 保存数据的方法，根据类型调用不同的保存方法
     *
     * @param key
     * @param value
     * @return
     */
    public boolean putBoolean(String key, boolean value) {
        // commit() writes to disk before returning, blocking the caller, and returns false if the
        // write failed.
        return sp.edit().putBoolean(key, value).commit();
    }

    public boolean putFloat(String key, float value) {
        return sp.edit().putFloat(key, value).commit();
    }

    public boolean putInt(String key, int value) {
        return sp.edit().putInt(key, value).commit();
    }

    public boolean putlong(String key, long value) {
        return sp.edit().putLong(key, value).commit();
    }

    public boolean putString(String key, String value) {
        return sp.edit().putString(key, value).commit();
    }
    /**
     * 获取当前日期yyyyMMdd
     * @return
     */
	public String getNowDateStr(){
		Date date=new Date();
		// Compact form such as 20140702; the step code compares this string with the stored day to
		// detect a date change, so the pattern must match what was saved earlier.
		SimpleDateFormat format=new SimpleDateFormat("yyyyMMdd");
		return format.format(date);
	}
    /**
     * 获取当前日期(模式：2014-07-02)
     * @return
     */
    public String getNowDateStrMH(){
        Date date=new Date();
        SimpleDateFormat format=new SimpleDateFormat(
                "yyyy-MM-dd");
        return format.format(date);
    }
    /**
     * 获得星期几
     * @param Str
     * @return
     */
    public static String getWeekOfDate(String Str) {
        SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd");
        Date date=new Date();
        try {
            // A string not in yyyy-MM-dd form is logged and handed back unchanged instead of a
            // weekday name.
            date =format.parse(Str);
        } catch (ParseException e) {
            e.printStackTrace();
            Logger.e(e.getMessage());
            return Str;
        }
        String[] weekDays = { MyApp.getContext().getResources().getString(R.string.sunday),
                MyApp.getContext().getResources().getString(R.string.monday),
                MyApp.getContext().getResources().getString(R.string.tuesday),
                MyApp.getContext().getResources().getString(R.string.wednesday),
                MyApp.getContext().getResources().getString(R.string.thursday),
                MyApp.getContext().getResources().getString(R.string.friday),
                MyApp.getContext().getResources().getString(R.string.saturday) };
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one indexes the
        // array; a Wednesday gives 4 - 1 = 3.
        int w = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        if (w < 0) {
            w = 0;
        }
        return weekDays[w];
    }
    //获取月日
    public static String getDateMMdd(){
        Date date = new Date();
        SimpleDateFormat dateFormat= new SimpleDateFormat("MM-dd",
                Locale.CHINA);
        return dateFormat.format(date);
    }
    //获取月日
    public static String getDateMMdd(long times){
        // The value goes through Utils.getTrueTime before formatting; getDateHHmm_ below skips
        // that call and formats its argument as given.
        times= Utils.getTrueTime(times);
        Date date = new Date(times);
        SimpleDateFormat dateFormat= new SimpleDateFormat("MM-dd",
                Locale.CHINA);
        return dateFormat.format(date);
    }
    //获取时分
    public static String getDateHHmm(long times){
        times= Utils.getTrueTime(times);
        Date date = new Date(times);
        SimpleDateFormat dateFormat= new SimpleDateFormat("HH:mm",
                Locale.CHINA);
        return dateFormat.format(date);
    }
    //获取时分
    public static String getDateHHmm_(long times){
        Date date = new Date(times);
        SimpleDateFormat dateFormat= new SimpleDateFormat("HH:mm",
                Locale.CHINA);
        return dateFormat.format(date);
    }

    //获取月日时分
    public static String getDateMMddHHmm(long times){
        times= Utils.getTrueTime(times);
        Date date = new Date(times);
        SimpleDateFormat dateFormat= new SimpleDateFormat("MM-dd HH:mm",
                Locale.CHINA);
        return dateFormat.format(date);
    }
    //获取年月日时分
    public static String getDateYyyyMMddHHmm(long times){
        times= Utils.getTrueTime(times);
        Date date = new Date(times);
        SimpleDateFormat dateFormat= new SimpleDateFormat("yyyy-MM-dd HH:mm",
                Locale.CHINA);
        return dateFormat.format(date);
    }
}
