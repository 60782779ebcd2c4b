/*
 * Formats and parses timestamps in two fixed patterns, turns stored messages into display rows for
 * conversation lists and chat screens, and holds helpers for phone labels, durations, relative
 * times, file deletion, content URIs, device brand and index letters. convertChatRow walks
 * messages in order, drops repeated ids and inserts a time-header row when a message is far enough
 * from the current header. It then picks a row class by message type and hands type 6 to
 * convertMixMsg. The minute pattern is shared: msgTime writes row times with it, and
 * getIntervalTime and getTimeschatString parse them back with it. Many labels come from string
 * resources through the application context.
 */
package cn.com.quarelor.ldbook.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.model.FileMsgItem;
import cn.com.quarelor.ldbook.model.ImageMsgItem;
import cn.com.quarelor.ldbook.model.ItemRow;
import cn.com.quarelor.ldbook.model.MapMsgItem;
import cn.com.quarelor.ldbook.model.MergeMsgItem;
import cn.com.quarelor.ldbook.model.MessagePojo;
import cn.com.quarelor.ldbook.model.PersonPojo;
import cn.com.quarelor.ldbook.model.RecordMsgItem;
import cn.com.quarelor.ldbook.model.SimpleMsgItem;
import cn.com.quarelor.ldbook.model.TalkerRow;
import cn.com.quarelor.ldbook.model.VideoMsgItem;
import cn.com.quarelor.ldbook.tools.Logger;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DateUtil {

	/**
	 * Shared formatter whose pattern getDateFormat swaps on each call, so every use must hold the
	 * lock taken there or one caller's pattern can leak into another's output.
	 */
	private static SimpleDateFormat sdf = new SimpleDateFormat();
	/**
	 * Minute-precision pattern used both to write row times and to parse them again, so changing
	 * it changes both sides at once.
	 */
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

	public static final SimpleDateFormat dateFormatTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

	public static String formatTime(long time) {
		return dateFormat.format(new Date(time));
	}
	public static String formatTimes(long time) {
		return dateFormatTime.format(new Date(time));
	}
	public static String currentTime() {
		return dateFormat.format(new Date());
	}

	public static String msgCurrentTime() {
		return dateFormatTime.format(new Date());
	}

	
	/**
	 * Expects seconds precision, as formatTimes produces; on a parse failure it returns the
	 * current time instead of throwing, so callers cannot tell bad input from now.
	 */
	public static long getDateTime(String time) {

		try {
			Date date = dateFormatTime.parse(time);
			return date.getTime();
		} catch (ParseException e) {
			return new Date().getTime();
		}

	}

	/**
	 * Checks the dx, lt and yd resource texts in that order and returns the matching carrier label
	 * for the first one contained in the number; anything else gets the generic label.
	 */
	public static String getShort(String number) {

		if (number.contains(MyApp.getContext().getResources().getString(R.string.dx)))
			return MyApp.getContext().getResources().getString(R.string.dxdh);
		if(number.contains(MyApp.getContext().getResources().getString(R.string.lt)))
			return MyApp.getContext().getResources().getString(R.string.ltdh);
		if(number.contains(MyApp.getContext().getResources().getString(R.string.yd)))
			return MyApp.getContext().getResources().getString(R.string.yddh);
		return MyApp.getContext().getResources().getString(R.string.dh);

	}

     //处理10086这种很短的电话
	public static String getShort2(String number) {
		// Null or empty input gets the generic label, and numbers longer than six characters get
		// the office label. Shorter ones are sorted by first digit: 2, 3 or 8 give dxdh, 5 or 6
		// give yddh, anything else ltdh. Example "10086": five characters, starts with 1, so ltdh.
		if(TextUtils.isEmpty(number))
			return MyApp.getContext().getResources().getString(R.string.dh);
		if(number.length()>6)
			return MyApp.getContext().getResources().getString(R.string.office);
		if(number.startsWith("2")||number.startsWith("3")||number.startsWith("8"))
			return MyApp.getContext().getResources().getString(R.string.dxdh);
		if(number.startsWith("6")||number.startsWith("5"))
			return MyApp.getContext().getResources().getString(R.string.yddh);
		return MyApp.getContext().getResources().getString(R.string.ltdh);
	}
	/**
	 * 格式化到分字段
	 * 
	 * @param time
	 * @return
	 */
	public static String formatTime(String time) {

		// Cuts at the last colon, so "12:30:45" becomes "12:30".
		if (TextUtils.isEmpty(time))
			return "";
		return time.substring(0, time.lastIndexOf(":"));
	}
	
	public static String msgTime(long time) {

		// Uses DateFormat's Object overload, which accepts the epoch milliseconds directly; the
		// result is the minute pattern that getIntervalTime later parses.
		return dateFormat.format(time);
	}

	/**
	 * Current time as fourteen digits from year down to second with no separators, so such strings
	 * sort in time order.
	 */
	public static synchronized String getDateSecondFormat() {
		return getDateSecondFormat(Calendar.getInstance());
	}

	public static synchronized String getDateSecondFormat(Calendar calendar) {
		return getDateFormat(calendar, "yyyyMMddHHmmss");
	}

	public static synchronized String getDateFormat(Calendar calendar, String pattern) {
		return getDateFormat(calendar.getTime(), pattern);
	}

	// 共用的 sdf 需要加锁后再切换格式
	public static synchronized String getDateFormat(Date date, String pattern) {
		// The method lock already covers every caller of these static methods; the extra lock on
		// sdf also covers any other code that synchronizes on the same formatter.
		synchronized (sdf) {
			sdf.applyPattern(pattern);
			return sdf.format(date);
		}
	}

	/**
	 * 转换消息为界面显示
	 * 
	 * @param datas
	 * @return
	 */
	public static List<TalkerRow> convertTalkers(List<MessagePojo> datas, Map<String, PersonPojo> personMap,
			Map<String, TalkerRow> tops) {

		// One TalkerRow per message, in input order. Names and icon come from personMap under the
		// talker id, and each row is also put into tops under that id, so a later message from the
		// same talker replaces the entry in tops while both rows stay in the returned list.
		List<TalkerRow> talkers = new ArrayList<TalkerRow>();
		for (int i = 0; i < datas.size(); i++) {

			MessagePojo msg = datas.get(i);
			TalkerRow row = new TalkerRow();
			row.setLastMsg(msg.getContent());
			row.setPid(msg.getTalker());
			row.setTime(msgTime(msg.getCreateTime()));
			row.setType(msg.getMsgType());
			PersonPojo ppo = personMap.get(msg.getTalker());

			row.setUname(ppo.getUname());
			row.setName(ppo.getName());
			row.setIcon(ppo.getIcon());

			tops.put(msg.getTalker(), row);
			talkers.add(row);
		}

		return talkers;

	}

	public static List<ItemRow> convertMixMsg(MessagePojo msg, String time) {

		// Splits the content around MSG_MIX_PATTERN matches. Text between matches becomes type-0
		// text rows, and group 1 of each match, split on "||", becomes a type-1 image row with the
		// first part as image and the second as big image. A match without "||" adds no row, but
		// its text is still skipped.
		Matcher matcher = UtilsHelper.MSG_MIX_PATTERN.matcher(msg.getContent());

		int lastPos = 0;
		List<ItemRow> rows = new ArrayList<ItemRow>();

		while (matcher.find()) {

			// Text before a match at position 0 is not emitted; segments that are empty or a
			// single newline are dropped.
			if (matcher.start() != 0) {
				String text = msg.getContent().substring(lastPos, matcher.start());
				if (!TextUtils.isEmpty(text) && !text.equals("\n")) {
					SimpleMsgItem smi = new SimpleMsgItem(text, msg.getTalker(), msg.getIssend(), 0);
					smi.setHeadIcon(msg.getIcon());
					smi.setrName(msg.getName());
					smi.setTime(time);
					smi.setSpeckId(msg.getSender());
					smi.setId(msg.getId());
					smi.setSuccess(msg.isSuccess());
					rows.add(smi);
				}
			}
			String matchStr = matcher.group(1);

			// Moves the cursor past the match so the next text segment starts after it.
			lastPos = matcher.end();
			String[] paths = matchStr.split("\\|\\|");
			if(paths.length>1){
				ImageMsgItem imi = new ImageMsgItem(paths[0], msg.getTalker(), msg.getIssend(), 1, msg.getLocalPath());
				imi.setBigImg( paths[1]);
				imi.setHeadIcon(msg.getIcon());
				imi.setrName(msg.getName());
				imi.setTime(time);
				imi.setSpeckId(msg.getSender());
				imi.setId(msg.getId());
				imi.setSuccess(msg.isSuccess());
				rows.add(imi);
			}
		}

		// Trailing text after the last match, or the whole content when nothing matched.
		String text = msg.getContent().substring(lastPos);
		if (!TextUtils.isEmpty(text) && !text.equals("\n")) {

			SimpleMsgItem smi = new SimpleMsgItem(text, msg.getTalker(), msg.getIssend(), 0);
			smi.setHeadIcon(msg.getIcon());
			smi.setrName(msg.getName());
			smi.setTime(time);
			smi.setSpeckId(msg.getSender());
			smi.setId(msg.getId());
			smi.setSuccess(msg.isSuccess());
			rows.add(smi);
		}

		return rows;
	}

	public static List<ItemRow> convertChatRow(List<MessagePojo> msgs, ItemRow lastRow) {

		List<ItemRow> rows = new ArrayList<ItemRow>();
		// Ids already handled in this call; a repeated id later in the list is skipped completely,
		// header check included.
		Map<Long, Boolean> isExist = new HashMap<Long, Boolean>();

		for (MessagePojo msg : msgs) {

			if (isExist.containsKey(msg.getId())) {
				continue;
			}
			isExist.put(msg.getId(), true);

			String time = msgTime(msg.getCreateTime());
			
			// The first message opens a header when none is passed in; a caller can pass the
			// previous header so appended messages continue from it. A later message opens a new
			// header when getIntervalTime exceeds 3 seconds. Because times carry only minutes,
			// 10:00 against 10:01 gives 60 and opens one, while the same minute gives 0. A parse
			// failure gives -1 and opens none.
			if (lastRow == null) {
				lastRow = new ItemRow(time);
				rows.add(lastRow);
			} else if (getIntervalTime(lastRow.getTime(), time) > 3) {
				lastRow = new ItemRow(msgTime(msg.getCreateTime()));
				rows.add(lastRow);
			}
            ItemRow row = null;

			// Types with no case, and type 3 with empty content, leave row null and add nothing.
			// Type 6 adds its rows directly, already filled, so it skips the shared block below.
			switch (msg.getMsgType()) {
			case 99://老的图片兼容
                 row=new ImageMsgItem(msg.getContent(), msg.getTalker(), msg.getIssend(), msg.getMsgType(),msg.getLocalPath());
                 ((ImageMsgItem)row).setBigImg(msg.getFilePath());
                 break;
			case 0:
			case 10:
			case 12:
			case 13:
			case 7:
			case 8:
			case 59:
			    row = new SimpleMsgItem(msg.getContent(), msg.getTalker(), msg.getIssend(), msg.getMsgType());
			    break;
			// 图片
			case 1:
				 row=new ImageMsgItem(msg.getContent(), msg.getTalker(), msg.getIssend(), msg.getMsgType(),msg.getLocalPath());
                 ((ImageMsgItem)row).setBigImg(msg.getFilePath());
                 break;
			// 语音
			case 2:
				row = new RecordMsgItem(msg.getContent(), msg.getTalker(), msg.getIssend(), msg.getMsgType(), msg.getFilePath());
				break;
			// 文件
			case 3:
				 if(!TextUtils.isEmpty(msg.getContent()))
				row = new FileMsgItem(msg.getContent(), msg.getTalker(), msg.getIssend(), msg.getMsgType(), msg.getFilePath(), msg.isUploadflag(), msg.getLocalPath(), msg.getCreateTime());
				 break;
				// 地图
			case 4:
				row = new MapMsgItem(msg.getContent(), msg.getTalker(), msg.getIssend(), msg.getMsgType());
				break;
			// 视频
			case 5:
				row = new VideoMsgItem(msg.getContent(), msg.getTalker(), msg.getIssend(), msg.getMsgType());
				((VideoMsgItem)row).setVideoUrl(msg.getFilePath());
				break;
			// 图+文+。。。
			case 6:
				List<ItemRow> itemrows = convertMixMsg(msg, time);
				rows.addAll(itemrows);
				break;
			case 9:
				// Content holding "||" is shown as a file; otherwise it becomes a text row with
				// the type forced to 0.
				if (msg.getContent().contains("||")) {
					 row = new FileMsgItem(msg.getContent(), msg.getTalker(), msg.getIssend(),
							msg.getMsgType(), msg.getFilePath(), msg.isUploadflag(),
							msg.getLocalPath(), msg.getCreateTime());
				} else {
					SimpleMsgItem si = new SimpleMsgItem(msg.getContent(), msg.getTalker(), msg.getIssend(), 0);
					row=si;
				}
				break;
				// 合并转发消息
			case 11:
				row = new MergeMsgItem(msg.getContent(), msg.getTalker(), msg.getIssend(), msg.getMsgType());
				break;
			}
            // Shared fields are copied only for single rows; mid and serverId both take the server
            // id.
            if(row!=null){
				row.setHeadIcon(msg.getIcon());
				row.setrName(msg.getName());
				row.setTime(time);
				row.setSpeckId(msg.getSender());
				row.setId(msg.getId());
				row.setSuccess(msg.isSuccess());
				row.setSenderName(msg.getSenderName());
				row.setMid(msg.getServerId());
				row.setServerId(msg.getServerId());
				rows.add(row);

			}

			
		}

		isExist.clear();
		return rows;
	}

	/**
	 * 时长格式化
	 * 
	 * @param second
	 * @return
	 */
	public static String formatTimeByS(int second) {
		// Example 3725: s=5, allminute=62, h=1, minute=2, giving "1时2'5''"; 45 gives "45''" and
		// 125 gives "2'5''".
		int s = second % 60;
		int allminute = second / 60;
		int h = allminute / 60;
		int minute = allminute % 60;

		if (second < 60) {
			return new Formatter().format("%d''", s).toString();
		} else if (second >= 60 && second < 3600) {
			return new Formatter().format("%d'%d''", minute, s).toString();
		} else {
			return new Formatter().format("%d时%d'%d''", h, minute, s).toString();
		}
	}

	public static long getIntervalTime(String fromTime, String toTime) {

		// parse advances the ParsePosition, so each string needs a fresh one starting at 0.
		ParsePosition pos = new ParsePosition(0);
		Date d1 = dateFormat.parse(fromTime, pos);
		pos = new ParsePosition(0);
		Date d2 = dateFormat.parse(toTime, pos);

		if (d1 != null && d2 != null) {

			long l = d2.getTime() - d1.getTime();
			// Absolute difference in whole seconds, so argument order does not matter; "10:00"
			// against "10:02" gives 120.
			return Math.abs((l / (1000)));
		}

		return -1;
	}

	/**
	 * 获取某时间的时间范围内的日期
	 * 
	 * date 获取日期的基础时间
	 * range 时间范围
	 * @return
	 */
	public static Date getDateBefore(Date date, int range) {
		
		Calendar now = Calendar.getInstance();
		now.setTime(date);
		// Calendar is lenient by default, so a negative day rolls into the previous month: day 3
		// minus range 5 lands two days before that month's first day.
		now.set(Calendar.DATE, now.get(Calendar.DATE) - range);
		return now.getTime();

	}

	/**
	 * 列表上获取
	 * 
	 * @param beginDate
	 * @param endDate
	 * @return
	 */
	public static String getTimeCompareResult(Date beginDate, Date endDate) {
		String time = "";
		try {
			// The gap is split into whole days, the remaining hours and the remaining minutes, and
			// only the largest nonzero unit is shown. Example 90,000,000 ms: day=1, giving the day
			// label. 5,400,000 ms: day=0, hour=1, giving the hour label. Under a minute gives "",
			// and exceptions are logged with "" returned.
			long between = endDate.getTime() - beginDate.getTime();

			long day = between / (24 * 60 * 60 * 1000);
			long hour = (between / (60 * 60 * 1000) - day * 24);
			long min = ((between / (60 * 1000)) - day * 24 * 60 - hour * 60);

			if (day != 0) {
				time = day + MyApp.getContext().getResources().getString(R.string.daybe);
			} else if (day == 0 && hour != 0) {
				time = hour + MyApp.getContext().getResources().getString(R.string.hourbe);
			} else if (day == 0 && hour == 0 && min != 0) {
				time = min + MyApp.getContext().getResources().getString(R.string.minbe);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(e.getMessage());
		}
		return time;
	}
	
	//删除私信内容
	public static void deleteChatContent(List<MessagePojo> filePojos, String bookFilePath) {
		MessagePojo filePojo = null;
		for (int i = 0; i < filePojos.size(); i++) {// 把该文件夹下面的文件删掉
			filePojo = filePojos.get(i);
			// Types 1 and 99 delete the file named by content, and the one named by filePath only
			// when it has no dot; other types delete only the filePath file.
			if (filePojo.getMsgType() != 1 && filePojo.getMsgType() != 99) {// 不是图片的时候才删除
				deleteInFolder(bookFilePath, filePojo.getFilePath());
			}else{// 是图片的时候filepath和content会相同，都要删除掉
				deleteInFolder(bookFilePath, filePojo.getContent());
				// 但如果是网络的图片，则filepath为network，filepath + content为网络路径,需要去掉一个
				if (!filePojo.getFilePath().contains(".")) {
					deleteInFolder(bookFilePath, filePojo.getFilePath());
				}
			}
		}
	}

	private static void deleteInFolder(String folder, String name) {
		// Both folder and target are resolved to canonical paths, and deletion happens only when
		// the target lies inside the folder. A name whose ".." climbs out of it, or an I/O error
		// during resolution, deletes nothing. An empty folder resolves against the root separator.
		File target = new File(folder + File.separator + name);
		try {
			String base = new File(TextUtils.isEmpty(folder) ? File.separator : folder).getCanonicalPath();
			// The trailing separator keeps a sibling such as "/a/bc" from counting as inside
			// "/a/b".
			if (!base.endsWith(File.separator)) {
				base += File.separator;
			}
			if (!target.getCanonicalPath().startsWith(base)) {
				return;
			}
		} catch (IOException e) {
			return;
		}
		FileUtil.deleteFile(target);
	}
	/**
	 * 通过URI 返回文件的真实路径
	 *
	 * @param context
	 * @param uri
	 * @return
	 */
	public static String getPath(Context context, Uri uri) {

		// Reads the "_data" column of the first row; the cursor is closed in finally even when the
		// column lookup throws.
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { "_data" },
				null, null, null);
		String img_path;
		try {
			int index;
			index = cursor
					.getColumnIndexOrThrow("_data");
			cursor.moveToFirst();
			img_path = cursor.getString(index);
		} finally {
			cursor.close();
		}

		return img_path;
	}


	public static boolean isSamsungDevice() {
		// True when brand or manufacturer equals "Samsung" ignoring case; false when either field
		// is null.
		if(Build.BRAND != null && Build.MANUFACTURER != null){
			return Build.BRAND.compareToIgnoreCase("Samsung") == 0
					|| Build.MANUFACTURER.compareToIgnoreCase("Samsung") == 0;
		}else{
			return false;
		}
	}


	public static String getAlpha(String str) {
		// Null gives "#" and blank gives group_single. Otherwise the first non-space character is
		// kept only if it is an ASCII letter, so " bob" gives "B" and a digit or Chinese character
		// gives group_single.
		if (str == null)
		return "#";
		if (str.trim().length() == 0)
			return MyApp.getContext().getResources().getString(R.string.group_single);
		char c = str.trim().substring(0, 1).charAt(0);
		// 正则表达式，判断首字母是否是英文字母
		Pattern pattern = Pattern.compile("^[A-Za-z]+$");
		if (pattern.matcher(c + "").matches())
		return (c + "").toUpperCase();
		else
		return MyApp.getContext().getResources().getString(R.string.group_single);

	}

	public static String getTimestampString(Date date) {

		// Language starting with "zh" picks Chinese patterns and locale, anything else English.
		boolean isChinese=Locale.getDefault().getLanguage().startsWith("zh");

		long lastTime = date.getTime();
		String format;
		// Today gives "HH:mm". Yesterday gives the literal Chinese word, or "Yesterday" plus
		// 12-hour time returned at once. Older times in Chinese use the string from Utils.getWeek
		// as the pattern in the same week, else "yyyy-MM-dd"; English uses "MMM dd".
		if (isSameDay(lastTime)) {
			if(isChinese){
				format= "HH:mm";
			}
			else{
				format= "HH:mm";
			}
		} else if (isYesterday(lastTime)) {
			if(isChinese){
				// Non-ASCII characters are not pattern letters in SimpleDateFormat, so this
				// pattern prints the word as it stands.
				format= "昨天";
			}else {
                format = "Yesterday " + new SimpleDateFormat("hh:mm aa", Locale.ENGLISH).format(date);
                return format;
            }
		} else {
			if(isChinese){
				if(isThisWeek(lastTime)){
					format = cn.com.quarelor.ldbook.tools.Utils.getWeek(lastTime);
				}
				else {
					format = "yyyy-MM-dd";
				}
			}else{
				format = "MMM dd";
			}

		}

        SimpleDateFormat sdf=isChinese?new SimpleDateFormat(format, Locale.CHINESE):new SimpleDateFormat(format, Locale.ENGLISH);

        return sdf.format(date);
	}

	public static String getTimeschatString(String time) {

		ParsePosition pos = new ParsePosition(0);
		// Parses the minute-precision row time; the branches match getTimestampString except that
		// Chinese yesterday and older dates add "HH:mm".
		Date date = dateFormat.parse(time, pos);

		boolean isChinese=Locale.getDefault().getLanguage().startsWith("zh");

		long lastTime = date.getTime();
		String format;
		if (isSameDay(lastTime)) {
			if(isChinese){
				format= "HH:mm";
			}
			else{
				format= "HH:mm";
			}
		} else if (isYesterday(lastTime)) {
			if(isChinese){
				format= "昨天 HH:mm";
			}
			else{
				format= "Yesterday " +new SimpleDateFormat("hh:mm aa", Locale.ENGLISH).format(date);
				return format;
			}
		} else {
			if(isChinese){
				if(isThisWeek(lastTime)){
					format = cn.com.quarelor.ldbook.tools.Utils.getWeek(lastTime);
					format += "HH:mm";
				}
				else{
					format = "yyyy-MM-dd ";
					format += "HH:mm";
				}
			}else{
				format = "MMM dd";
			}

		}
       SimpleDateFormat sdf=isChinese?new SimpleDateFormat(format, Locale.CHINESE):new SimpleDateFormat(format, Locale.ENGLISH);

		return sdf.format(date);
	}

	private static boolean isSameDay(long time) {
		TimeInfo timeInfo = getTodayStartAndEndTime();
		// Both bounds are exclusive.
		return time > timeInfo.getStartTime() && time < timeInfo.getEndTime();
	}

	public  static TimeInfo getTodayStartAndEndTime() {
		Calendar todayStart = Calendar.getInstance();
		todayStart.set(Calendar.HOUR, 0);
		// HOUR_OF_DAY is set after HOUR, and Calendar resolves the hour from the field set most
		// recently, so midnight comes from this line.
		todayStart.set(Calendar.HOUR_OF_DAY, 0);
		todayStart.set(Calendar.MINUTE, 0);
		todayStart.set(Calendar.SECOND, 0);

		long starTime=todayStart.getTime().getTime();

		Calendar todayEnd = Calendar.getInstance();
		todayEnd.set(Calendar.HOUR, 23);
		todayEnd.set(Calendar.HOUR_OF_DAY, 23);
		todayEnd.set(Calendar.MINUTE, 59);
		todayEnd.set(Calendar.SECOND, 59);
		todayEnd.set(Calendar.MILLISECOND, 999);

		long endTime=todayEnd.getTime().getTime();
		TimeInfo timeInfo=new TimeInfo();
		timeInfo.setStartTime(starTime);
		timeInfo.setEndTime(endTime);
		return timeInfo;
	}
	private static boolean isYesterday(long time) {
		TimeInfo timeInfo = getYesterdayStartAndEndTime();
		return time > timeInfo.getStartTime() && time < timeInfo.getEndTime();
	}
	public  static TimeInfo getYesterdayStartAndEndTime() {
		Calendar today = Calendar.getInstance();
		// The day is moved back before the fields are set, so both bounds fall on the previous
		// calendar day, with month and year rollover handled by add.
		today.add(Calendar.DATE, -1);
		today.set(Calendar.HOUR, 0);
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);

		long starTime=today.getTime().getTime();

		Calendar todayEnd = Calendar.getInstance();
		todayEnd.add(Calendar.DATE, -1);
		todayEnd.set(Calendar.HOUR, 23);
		todayEnd.set(Calendar.HOUR_OF_DAY, 23);
		todayEnd.set(Calendar.MINUTE, 59);
		todayEnd.set(Calendar.SECOND, 59);
		todayEnd.set(Calendar.MILLISECOND, 999);
		long endTime=todayEnd.getTime().getTime();
		TimeInfo timeInfo=new TimeInfo();
		timeInfo.setStartTime(starTime);
		timeInfo.setEndTime(endTime);
		return timeInfo;
	}
	public static boolean isThisWeek(long time) {
		Calendar calendar = Calendar.getInstance();
		// Compares WEEK_OF_YEAR of now with that of the given time, using the default locale's
		// week rules.
		int currentWeek = calendar.get(Calendar.WEEK_OF_YEAR);
		calendar.setTime(new Date(time));
		int paramWeek = calendar.get(Calendar.WEEK_OF_YEAR);
		return paramWeek == currentWeek;
	}
}
