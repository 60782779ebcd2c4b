/*
 * Stand-in for the OA function server's notices, schedule, contacts and file cabinet,
 * registered by OaHttp on the one stand-in HTTP server (127.0.0.1:18080), one context per exact path under
 * /oa/func/ (config FUNCTIONS):
 *   manage/ns_getNoticeListForMobile.do, manage/mobile_getNoticeList.do, manage/mobile_queryNotice.do
 *                      POST {userId, pageNum, keyword}: [{data:[{id, title, date, author, typeName, path ""}]}],
 *                      10 a page from page 0, newest first, those whose title or text holds the keyword
 *   manage/ns_getOneNoticetoRead.do, manage/mobile_getOneNoticetoRead.do  POST {artId, userId}: the notice's
 *                      HTML (marks it read for the user), its attachments as openFile links
 *   manage/ns_getAttachment.do?id=   an attachment's text
 *   remind_getJScheduleData.do   POST {userId, time}: {lastWeekSchedule, thisWeekSchedule, nextWeekSchedule,
 *                      todaySchedule, mothRemind:[{day}]} around that day
 *   remind_getScheduleByMonth.do POST {userId, time yyyy-MM}: [{day}];  remind_getScheduleByDay.do {userId, time}
 *   remind_addJSchedule.do       POST the entry (scheduleId empty adds, else changes; ToUserId "a,b" gets it):
 *                      {success:1, scheduleId}; an entry without content or time is refused ({success:0})
 *   remind_deleteSchedule.do     POST {scheduleId, userId};  remind_querySchedule.do POST {userId, keyword}
 *   employeeJson_searchForDepartment4New.do  POST {userId}: departments and people of the user's company
 *   employeeJson_searchForPersonal.do?userId= the user's colleagues as a personal book
 *   fileForJson_getFileFolder.do / fileForJson_getFileFolderForSearch.do  POST {userId, folderType 0 public,
 *                      1 personal, 2 shared, folderId (-1 root), title}: {folder:[...], file:[...]}
 *   fileForJson_getShareFileNumber.do  POST {userId}: {remindNum} unread shared files
 *   fileForJson_downLoad.do?id=  a file (a shared file counts as read)
 * Everything lives in memory, seeded from stubs/data/oa (notices.json, schedules.json, cloud.json) and the IM
 * stand-in's users and departments.
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class OaHttpFunc {

    static final String FUNC = OaHttp.FUNC;

    static final List<JsonObject> notices = new ArrayList<>();
    /** Notice ids each user has read, as "user/id". */
    static final Set<String> noticeReads = new HashSet<>();
    static final List<JsonObject> schedules = new ArrayList<>();
    static final List<JsonObject> cloud = new ArrayList<>();
    /** Shared files each user has opened, as "user/id". */
    static final Set<String> cloudReads = new HashSet<>();
    static int next = 1;

    public static void register(HttpServer http) {
        load();
        for (String p : new String[]{"ns_getNoticeListForMobile.do", "mobile_getNoticeList.do", "mobile_queryNotice.do"}) {
            OaHttp.route(http, FUNC + "manage/" + p, OaHttpFunc::noticeList);
        }
        for (String p : new String[]{"ns_getOneNoticetoRead.do", "mobile_getOneNoticetoRead.do"}) {
            http.createContext(FUNC + "manage/" + p, OaHttpFunc::noticeDetail);
        }
        http.createContext(FUNC + "manage/ns_getAttachment.do", OaHttpFunc::noticeAttachment);
        OaHttp.route(http, FUNC + "remind_getJScheduleData.do", OaHttpFunc::scheduleWeeks);
        OaHttp.route(http, FUNC + "remind_getScheduleByMonth.do", OaHttpFunc::scheduleMonth);
        OaHttp.route(http, FUNC + "remind_getScheduleByDay.do", OaHttpFunc::scheduleDay);
        OaHttp.route(http, FUNC + "remind_addJSchedule.do", OaHttpFunc::scheduleAdd);
        OaHttp.route(http, FUNC + "remind_deleteSchedule.do", OaHttpFunc::scheduleDelete);
        OaHttp.route(http, FUNC + "remind_querySchedule.do", OaHttpFunc::scheduleQuery);
        OaHttp.route(http, FUNC + "employeeJson_searchForDepartment4New.do", OaHttpFunc::departContacts);
        OaHttp.route(http, FUNC + "employeeJson_searchForPersonal.do", OaHttpFunc::personalContacts);
        OaHttp.route(http, FUNC + "fileForJson_getFileFolder.do", OaHttpFunc::folder);
        OaHttp.route(http, FUNC + "fileForJson_getFileFolderForSearch.do", OaHttpFunc::folder);
        OaHttp.route(http, FUNC + "fileForJson_getShareFileNumber.do", OaHttpFunc::shareNumber);
        http.createContext(FUNC + "fileForJson_downLoad.do", OaHttpFunc::download);
    }

    static synchronized void load() {
        notices.clear();
        noticeReads.clear();
        schedules.clear();
        cloud.clear();
        cloudReads.clear();
        next = 1;
        String dir = System.getProperty("stub.data", "stubs/data") + "/oa/";
        try {
            for (JsonElement e : OaHttp.readArray(dir + "notices.json")) {
                notices.add(e.getAsJsonObject());
            }
            for (JsonElement e : OaHttp.readArray(dir + "schedules.json")) {
                JsonObject s = e.getAsJsonObject();
                s.addProperty("scheduleId", "s" + (next++));
                schedules.add(s);
            }
            for (JsonElement e : OaHttp.readArray(dir + "cloud.json")) {
                cloud.add(e.getAsJsonObject());
            }
        } catch (IOException e) {
            throw new IllegalStateException("can't read " + dir, e);
        }
    }

    static String str(JsonObject o, String key) {
        return OaHttp.str(o, key);
    }

    // ------------------------------------------------------------------ notices

    static int unreadNotices(String user) {
        int n = 0;
        for (JsonObject o : notices) {
            if (!noticeReads.contains(user + "/" + str(o, "id"))) {
                n++;
            }
        }
        return n;
    }

    static String noticeList(JsonObject req) {
        String key = str(req, "keyword");
        int page = str(req, "pageNum").isEmpty() ? 0 : Integer.parseInt(str(req, "pageNum"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject o : notices) {
            if (str(o, "title").contains(key) || str(o, "content").replaceAll("<[^>]*>", "").contains(key)) {
                found.add(o);
            }
        }
        found.sort((a, b) -> str(b, "date").compareTo(str(a, "date")));
        JsonArray data = new JsonArray();
        for (int i = page * 10; i < Math.min(found.size(), (page + 1) * 10); i++) {
            JsonObject o = found.get(i);
            JsonObject row = new JsonObject();
            for (String k : new String[]{"id", "title", "date", "author", "typeName"}) {
                row.addProperty(k, str(o, k));
            }
            // path names a feedback page; these notices take no feedback
            row.addProperty("path", "");
            row.addProperty("isRead", noticeReads.contains(str(req, "userId") + "/" + str(o, "id")) ? "1" : "0");
            data.add(row);
        }
        JsonObject wrap = new JsonObject();
        wrap.add("data", data);
        JsonArray out = new JsonArray();
        out.add(wrap);
        return out.toString();
    }

    static void noticeDetail(HttpExchange ex) throws IOException {
        String html;
        int code = 200;
        synchronized (OaHttp.class) {
            JsonObject req = OaHttp.body(ex);
            JsonObject notice = null;
            for (JsonObject o : notices) {
                if (str(req, "artId").equals(str(o, "id"))) {
                    notice = o;
                }
            }
            if (notice == null) {
                code = 404;
                html = "<p>no such notice</p>";
            } else {
                noticeReads.add(str(req, "userId") + "/" + str(notice, "id"));
                StringBuilder b = new StringBuilder(str(notice, "content"));
                JsonArray atts = notice.has("attachments") ? notice.getAsJsonArray("attachments") : new JsonArray();
                for (int i = 0; i < atts.size(); i++) {
                    String name = str(atts.get(i).getAsJsonObject(), "name");
                    String url = "http://127.0.0.1:" + StandIns.HTTP_PORT + FUNC + "manage/ns_getAttachment.do?id="
                            + str(notice, "id") + "-" + i;
                    b.append("<p><a class='showurlfileA' id='att").append(i)
                            .append("' href=\"javascript:window.AOS.openFile('").append(url).append("','")
                            .append(name).append("');\">").append(name).append("</a></p>");
                }
                html = b.toString();
            }
        }
        OaHttp.send(ex, code, html.getBytes(StandardCharsets.UTF_8), "text/html;charset=utf-8");
    }

    static void noticeAttachment(HttpExchange ex) throws IOException {
        String id = OaHttp.query(ex).get("id");
        byte[] data = null;
        synchronized (OaHttp.class) {
            for (JsonObject o : notices) {
                JsonArray atts = o.has("attachments") ? o.getAsJsonArray("attachments") : new JsonArray();
                for (int i = 0; i < atts.size(); i++) {
                    if ((str(o, "id") + "-" + i).equals(id)) {
                        data = str(atts.get(i).getAsJsonObject(), "text").getBytes(StandardCharsets.UTF_8);
                    }
                }
            }
        }
        if (data == null) {
            OaHttp.send(ex, 404, "no such file".getBytes(StandardCharsets.UTF_8), "text/plain");
        } else {
            OaHttp.send(ex, 200, data, "application/octet-stream");
        }
    }

    // ------------------------------------------------------------------ schedule

    static final String DAY = "yyyy-MM-dd";

    static Date parse(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(text.trim().replaceAll("\\s+", " "));
        } catch (ParseException e) {
            throw new IllegalArgumentException("bad time " + text);
        }
    }

    static String day(String time) {
        return time.length() >= 10 ? time.substring(0, 10) : time;
    }

    static List<JsonObject> schedulesOf(String user) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject s : schedules) {
            if (user.equals(str(s, "userId"))) {
                list.add(s);
            }
        }
        list.sort((a, b) -> str(a, "time").compareTo(str(b, "time")));
        return list;
    }

    static int todaySchedules(String user) {
        String today = new SimpleDateFormat(DAY, Locale.CHINA).format(new Date());
        int n = 0;
        for (JsonObject s : schedulesOf(user)) {
            if (today.equals(day(str(s, "time")))) {
                n++;
            }
        }
        return n;
    }

    static JsonArray between(String user, Calendar from, Calendar to) {
        JsonArray out = new JsonArray();
        for (JsonObject s : schedulesOf(user)) {
            Date t = parse(day(str(s, "time")), DAY);
            if (!t.before(from.getTime()) && t.before(to.getTime())) {
                out.add(s);
            }
        }
        return out;
    }

    static Calendar startOfDay(String time) {
        Calendar c = Calendar.getInstance();
        c.setTime(parse(day(time), DAY));
        return c;
    }

    static String scheduleWeeks(JsonObject req) {
        String user = str(req, "userId");
        String time = str(req, "time").isEmpty() ? new SimpleDateFormat(DAY, Locale.CHINA).format(new Date()) : str(req, "time");
        Calendar week = startOfDay(time);
        week.setFirstDayOfWeek(Calendar.MONDAY);
        week.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        if (week.after(startOfDay(time))) {
            week.add(Calendar.DATE, -7);
        }
        JsonObject out = new JsonObject();
        String[] names = {"lastWeekSchedule", "thisWeekSchedule", "nextWeekSchedule"};
        for (int i = 0; i < 3; i++) {
            Calendar from = (Calendar) week.clone();
            from.add(Calendar.DATE, 7 * (i - 1));
            Calendar to = (Calendar) from.clone();
            to.add(Calendar.DATE, 7);
            out.add(names[i], between(user, from, to));
        }
        Calendar today = startOfDay(time);
        Calendar tomorrow = (Calendar) today.clone();
        tomorrow.add(Calendar.DATE, 1);
        out.add("todaySchedule", between(user, today, tomorrow));
        out.add("mothRemind", monthDays(user, time.substring(0, 7)));
        return out.toString();
    }

    static JsonArray monthDays(String user, String month) {
        Set<String> days = new LinkedHashSet<>();
        for (JsonObject s : schedulesOf(user)) {
            if (str(s, "time").startsWith(month)) {
                days.add(day(str(s, "time")));
            }
        }
        JsonArray out = new JsonArray();
        for (String d : days) {
            JsonObject o = new JsonObject();
            o.addProperty("day", d);
            out.add(o);
        }
        return out;
    }

    static String scheduleMonth(JsonObject req) {
        String time = str(req, "time");
        return monthDays(str(req, "userId"), time.length() >= 7 ? time.substring(0, 7) : time).toString();
    }

    static String scheduleDay(JsonObject req) {
        Calendar from = startOfDay(str(req, "time"));
        Calendar to = (Calendar) from.clone();
        to.add(Calendar.DATE, 1);
        return between(str(req, "userId"), from, to).toString();
    }

    static String scheduleAdd(JsonObject req) {
        String content = str(req, "content").trim();
        String time = str(req, "startTime").isEmpty() ? str(req, "time") : str(req, "startTime");
        if (content.isEmpty() || time.isEmpty()) {
            return "{\"success\":0}";
        }
        time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(parse(time, "yyyy-MM-dd HH:mm:ss"));
        String remind = str(req, "remindTime").trim();
        if (!remind.isEmpty()) {
            remind = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(parse(remind, "yyyy-MM-dd HH:mm:ss"));
        }
        String id = str(req, "scheduleId");
        if (!id.isEmpty()) {
            schedules.removeIf(s -> str(s, "scheduleId").equals(str(req, "scheduleId")));
        } else {
            id = "s" + (next++);
        }
        String to = str(req, "ToUserId").isEmpty() ? str(req, "userId") : str(req, "ToUserId");
        for (String user : to.split(",")) {
            JsonObject s = new JsonObject();
            s.addProperty("scheduleId", id);
            s.addProperty("userId", user.trim());
            s.addProperty("fromuserid", str(req, "fromuserid"));
            s.addProperty("content", content);
            s.addProperty("time", time);
            s.addProperty("level", str(req, "level").isEmpty() ? "1" : str(req, "level"));
            s.addProperty("status", str(req, "status").isEmpty() ? "0" : str(req, "status"));
            s.addProperty("recycletype", str(req, "recycletype"));
            s.addProperty("remark", str(req, "remark"));
            s.addProperty("remindTime", remind);
            s.addProperty("scheduleType", str(req, "scheduleType"));
            s.addProperty("is_public", str(req, "is_public"));
            schedules.add(s);
        }
        JsonObject out = new JsonObject();
        out.addProperty("success", 1);
        out.addProperty("scheduleId", id);
        return out.toString();
    }

    static String scheduleDelete(JsonObject req) {
        boolean removed = schedules.removeIf(s -> str(s, "scheduleId").equals(str(req, "scheduleId"))
                && str(s, "userId").equals(str(req, "userId")));
        return removed ? "{\"success\":1}" : "{\"success\":0}";
    }

    static String scheduleQuery(JsonObject req) {
        String key = str(req, "keyword");
        JsonArray out = new JsonArray();
        for (JsonObject s : schedulesOf(str(req, "userId"))) {
            if (!key.isEmpty() && (str(s, "content").contains(key) || str(s, "remark").contains(key))) {
                out.add(s);
            }
        }
        return out.toString();
    }

    // ------------------------------------------------------------------ contacts

    static Map<String, String> user(String uid) {
        for (Map<String, String> u : ImHttp.users) {
            if (uid.equals(u.get("uid"))) {
                return u;
            }
        }
        return null;
    }

    static String departName(String id) {
        for (Map<String, String> d : ImHttp.departs) {
            if (id.equals(d.get("deptId"))) {
                return d.get("name");
            }
        }
        return "";
    }

    static String v(Map<String, String> m, String key) {
        String s = m.get(key);
        return s == null ? "" : s;
    }

    static String departContacts(JsonObject req) {
        Map<String, String> me = user(str(req, "userId"));
        if (me == null) {
            return "[]";
        }
        JsonArray out = new JsonArray();
        for (Map<String, String> d : ImHttp.departs) {
            if (!v(me, "cid").equals(v(d, "cid"))) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("isHaveChild", "y");
            o.addProperty("id", v(d, "deptId"));
            // a top department has no parent: the app takes an empty pid as a root of the tree
            o.addProperty("pid", "0".equals(v(d, "parentId")) ? "" : v(d, "parentId"));
            o.addProperty("name", v(d, "name"));
            o.addProperty("tableindex", v(d, "index").isEmpty() ? "0" : v(d, "index"));
            out.add(o);
        }
        for (Map<String, String> u : ImHttp.users) {
            // staff only: a guest or disabled account belongs to no department
            if (!v(me, "cid").equals(v(u, "cid")) || "0".equals(v(u, "enabled")) || departName(v(u, "deptId")).isEmpty()) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("isHaveChild", "n");
            o.addProperty("id", v(u, "uid"));
            o.addProperty("pid", v(u, "deptId"));
            o.addProperty("name", v(u, "urealname"));
            o.addProperty("employeeMobile", v(u, "mobile1"));
            o.addProperty("employeePosition", v(u, "job"));
            o.addProperty("employeeHomePhone", "");
            o.addProperty("employeeOffice", "");
            o.addProperty("tableindex", v(u, "userindex").isEmpty() ? "0" : v(u, "userindex"));
            out.add(o);
        }
        return out.toString();
    }

    static String personalContacts(JsonObject req) {
        Map<String, String> me = user(str(req, "userId"));
        if (me == null) {
            return "[]";
        }
        JsonArray out = new JsonArray();
        for (Map<String, String> u : ImHttp.users) {
            if (!v(me, "cid").equals(v(u, "cid")) || v(me, "uid").equals(v(u, "uid")) || "0".equals(v(u, "enabled"))
                    || departName(v(u, "deptId")).isEmpty()) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("employeeName", v(u, "urealname"));
            o.addProperty("employeeMobile", v(u, "mobile1"));
            o.addProperty("employeeDepartment", departName(v(u, "deptId")));
            o.addProperty("employeePosition", v(u, "job"));
            o.addProperty("employeeTabindex", Integer.parseInt(v(u, "userindex").isEmpty() ? "0" : v(u, "userindex")));
            o.addProperty("employeeHomePhone", "");
            o.addProperty("employeeOffice", "");
            o.addProperty("employeeTelecomPhone", "");
            o.addProperty("employeeTelecomPhoneShort", "");
            o.addProperty("employeeSpellL", v(u, "aletter"));
            o.addProperty("employeeIsleader", Integer.parseInt(v(u, "leader").isEmpty() ? "0" : v(u, "leader")));
            out.add(o);
        }
        return out.toString();
    }

    // ------------------------------------------------------------------ file cabinet

    /** Whether the user may see the entry of the given cabinet (public, own personal, shared with him). */
    static boolean visible(JsonObject f, String user, String folderType) {
        if (!folderType.equals(str(f, "folderType"))) {
            return false;
        }
        if ("1".equals(folderType)) {
            return user.equals(str(f, "owner"));
        }
        if ("2".equals(folderType)) {
            if (user.equals(str(f, "owner"))) {
                return true;
            }
            for (JsonElement to : f.has("sharedTo") ? f.getAsJsonArray("sharedTo") : new JsonArray()) {
                if (user.equals(to.getAsString())) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    static String folder(JsonObject req) {
        String user = str(req, "userId");
        String type = str(req, "folderType");
        String parent = str(req, "folderId").isEmpty() ? "-1" : str(req, "folderId");
        String title = str(req, "title");
        JsonArray folders = new JsonArray();
        JsonArray files = new JsonArray();
        for (JsonObject f : cloud) {
            // a search looks through the whole cabinet, a listing through one folder
            boolean here = title.isEmpty() ? parent.equals(str(f, "parent")) : str(f, "name").contains(title);
            if (!here || !visible(f, user, type)) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("id", str(f, "id"));
            o.addProperty("name", str(f, "name"));
            if ("folder".equals(str(f, "type"))) {
                o.addProperty("folder_Index", f.has("index") ? f.get("index").getAsInt() : 0);
                // the app shows it in the folder's row as its uploader, as a file's uploader
                o.addProperty("employeeGuid", OaHttp.realName(str(f, "owner")));
                folders.add(o);
            } else {
                o.addProperty("uploader", OaHttp.realName(str(f, "owner")));
                o.addProperty("size", String.valueOf(str(f, "text").getBytes(StandardCharsets.UTF_8).length));
                o.addProperty("uploadTime", str(f, "uploadTime"));
                // the name last: the app takes the file's type from the path's ending
                o.addProperty("path", "fileForJson_downLoad.do?userId=" + user + "&id=" + str(f, "id") + "&name=" + str(f, "name"));
                files.add(o);
            }
        }
        JsonObject out = new JsonObject();
        out.add("folder", folders);
        out.add("file", files);
        return out.toString();
    }

    static String shareNumber(JsonObject req) {
        String user = str(req, "userId");
        int n = 0;
        for (JsonObject f : cloud) {
            if ("file".equals(str(f, "type")) && !user.equals(str(f, "owner")) && visible(f, user, "2")
                    && !cloudReads.contains(user + "/" + str(f, "id"))) {
                n++;
            }
        }
        return "{\"remindNum\":" + n + "}";
    }

    static void download(HttpExchange ex) throws IOException {
        Map<String, String> q = OaHttp.query(ex);
        byte[] data = null;
        synchronized (OaHttp.class) {
            for (JsonObject f : cloud) {
                if ("file".equals(str(f, "type")) && str(f, "id").equals(q.get("id"))) {
                    data = str(f, "text").getBytes(StandardCharsets.UTF_8);
                    if (q.get("userId") != null) {
                        cloudReads.add(q.get("userId") + "/" + str(f, "id"));
                    }
                }
            }
        }
        if (data == null) {
            OaHttp.send(ex, 404, "no such file".getBytes(StandardCharsets.UTF_8), "text/plain");
        } else {
            OaHttp.send(ex, 200, data, "application/octet-stream");
        }
    }
}
