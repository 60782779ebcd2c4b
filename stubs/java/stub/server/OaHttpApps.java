/*
 * Stand-in for the OA function server's routes behind the rest of the OA home menu,
 * registered by OaHttp on the one stand-in HTTP server (127.0.0.1:18080), one context per exact path under
 * /oa/func/ (config FUNCTIONS):
 *   day_getLeaderList.do?userid=          the leaders whose schedule the user may see (those who lead the user in
 *                                         users.json): {success:"true", data:[{leaderguid, leadername, state}]}
 *   day_getLeaderSchedule.do?userId=      the schedule of everyone (menu 55): three lists (last, this, next week) of
 *                                         [{bmname (department), bmdata:[{content, level, scheduleType, status,
 *                                         remindName, time}]}]
 *   cloudDisk_toCloudDiskByMobile.do?loginname=  {url} of the user's cloud disk page (menu 82)
 *   cloudDisk_index.do?loginname=[&folderId=]  that page: the file cabinet's folders and files the user may see in
 *                                         the folder (the top one without it), a folder a link to this page on it,
 *                                         a file a link to its download (fileForJson_downLoad.do)
 *   meeting_toMeetingRoomStateMob.do      the meeting rooms and their bookings, a page (from stubs/data/oa/apps.json)
 *   carmanage_toCarStateMob.do?userId=    the cars and their trips, a page (same file)
 *   mobileSms_sendSms.do?userId=[&phone=&content=]  a page with a form to send a text message; sent back with a phone
 *                                         number and text it is kept (and listed), with an empty text it is refused
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OaHttpApps {

    static final List<String> sent = new ArrayList<>();

    public static void register(HttpServer http) {
        sent.clear();
        OaHttp.route(http, OaHttp.FUNC + "day_getLeaderList.do", OaHttpApps::leaders);
        OaHttp.route(http, OaHttp.FUNC + "day_getLeaderSchedule.do", OaHttpApps::everyone);
        OaHttp.route(http, OaHttp.FUNC + "cloudDisk_toCloudDiskByMobile.do", b -> "{\"url\":\"" + OaHttpDocs.BASE
                + OaHttp.FUNC + "cloudDisk_index.do?loginname=" + OaHttp.str(b, "loginname") + "\"}");
        page(http, "cloudDisk_index.do", OaHttpApps::disk);
        page(http, "meeting_toMeetingRoomStateMob.do", b -> state("rooms", "会议室", "name", "seats"));
        page(http, "carmanage_toCarStateMob.do", b -> state("cars", "车辆", "plate", "driver"));
        page(http, "mobileSms_sendSms.do", OaHttpApps::sms);
    }

    static void page(HttpServer http, String name, OaHttp.Route route) {
        http.createContext(OaHttp.FUNC + name, ex -> {
            String html;
            try {
                JsonObject req = OaHttp.body(ex);
                synchronized (OaHttp.class) {
                    html = route.answer(req);
                }
            } catch (Exception e) {
                html = "<p>" + OaHttp.esc(String.valueOf(e.getMessage())) + "</p>";
            }
            OaHttp.send(ex, 200, ("<html><head><meta charset=\"utf-8\"></head><body>" + html + "</body></html>")
                    .getBytes(StandardCharsets.UTF_8), "text/html;charset=utf-8");
        });
    }

    static String leaders(JsonObject req) {
        JsonArray data = new JsonArray();
        for (Map<String, String> u : ImHttp.users) {
            if (OaHttp.leads(u.get("uid"), OaHttp.str(req, "userid"))) {
                JsonObject l = new JsonObject();
                l.addProperty("leaderguid", u.get("uid"));
                l.addProperty("leadername", u.get("urealname"));
                l.addProperty("state", "1");
                data.add(l);
            }
        }
        JsonObject out = new JsonObject();
        out.addProperty("success", "true");
        out.add("data", data);
        return out.toString();
    }

    static String everyone(JsonObject req) {
        JsonArray out = new JsonArray();
        for (String week : new String[] {"lastWeekSchedule", "thisWeekSchedule", "nextWeekSchedule"}) {
            Map<String, JsonArray> byDept = new LinkedHashMap<>();
            for (Map<String, String> u : ImHttp.users) {
                JsonObject q = new JsonObject();
                q.addProperty("userId", u.get("uid"));
                for (JsonElement e : JsonParser.parseString(OaHttpFunc.scheduleWeeks(q)).getAsJsonObject().getAsJsonArray(week)) {
                    JsonObject s = e.getAsJsonObject();
                    JsonObject item = new JsonObject();
                    for (String k : new String[] {"content", "level", "status", "time"}) {
                        item.addProperty(k, OaHttp.str(s, k));
                    }
                    item.addProperty("scheduleType", OaHttp.str(s, "scheduleType"));
                    item.addProperty("remindName", u.get("urealname"));
                    byDept.computeIfAbsent(dept(String.valueOf(u.get("deptId"))), k -> new JsonArray()).add(item);
                }
            }
            JsonArray list = new JsonArray();
            for (Map.Entry<String, JsonArray> d : byDept.entrySet()) {
                JsonObject o = new JsonObject();
                o.addProperty("bmname", d.getKey());
                o.add("bmdata", d.getValue());
                list.add(o);
            }
            out.add(list);
        }
        return out.toString();
    }

    static String dept(String id) {
        for (Map<String, String> d : ImHttp.departs) {
            if (id.equals(String.valueOf(d.get("deptId")))) {
                return d.get("name");
            }
        }
        return id;
    }

    /** The cabinet's public folders and files in a folder, and the user's own. */
    static String disk(JsonObject req) {
        String uid = "";
        for (Map<String, String> u : ImHttp.users) {
            if (OaHttp.str(req, "loginname").equals(u.get("username"))) {
                uid = u.get("uid");
            }
        }
        String folder = OaHttp.str(req, "folderId").isEmpty() ? "-1" : OaHttp.str(req, "folderId");
        StringBuilder sb = new StringBuilder("<h3>云盘</h3><ul>");
        for (JsonObject f : OaHttpFunc.cloud) {
            if (folder.equals(OaHttp.str(f, "parent")) && ("0".equals(OaHttp.str(f, "folderType")) || uid.equals(OaHttp.str(f, "owner")))) {
                // a folder opens this page on it, a file downloads
                boolean isFolder = "folder".equals(OaHttp.str(f, "type"));
                String href = isFolder ? "cloudDisk_index.do?loginname=" + OaHttp.str(req, "loginname") + "&folderId=" + OaHttp.str(f, "id")
                        : "fileForJson_downLoad.do?userId=" + uid + "&id=" + OaHttp.str(f, "id") + "&name=" + OaHttp.str(f, "name");
                sb.append("<li><a href=\"").append(OaHttp.esc(href)).append("\">").append(isFolder ? "[文件夹] " : "")
                        .append(OaHttp.esc(OaHttp.str(f, "name"))).append("</a></li>");
            }
        }
        return sb.append("</ul>").toString();
    }

    static String state(String kind, String title, String name, String detail) throws IOException {
        String file = System.getProperty("stub.data", "stubs/data") + "/oa/apps.json";
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8)).getAsJsonObject();
        StringBuilder sb = new StringBuilder("<h3>" + title + "</h3><ul>");
        for (JsonElement e : data.getAsJsonArray(kind)) {
            JsonObject o = e.getAsJsonObject();
            String busy = OaHttp.str(o, "busy");
            sb.append("<li>").append(OaHttp.esc(OaHttp.str(o, name))).append(" ").append(OaHttp.esc(OaHttp.str(o, detail)))
                    .append(" ").append(busy.isEmpty() ? "空闲" : "使用中：" + OaHttp.esc(busy)).append("</li>");
        }
        return sb.append("</ul>").toString();
    }

    static String sms(JsonObject req) {
        String note = "";
        if (req.has("content")) {
            if (OaHttp.str(req, "phone").trim().isEmpty() || OaHttp.str(req, "content").trim().isEmpty()) {
                note = "请填写号码和短信内容";
            } else {
                sent.add(OaHttp.realName(OaHttp.str(req, "userId")) + " → " + OaHttp.str(req, "phone") + "：" + OaHttp.str(req, "content"));
                note = "短信已发送";
            }
        }
        StringBuilder sb = new StringBuilder("<h3>短信</h3><p>" + note + "</p><ul>");
        for (String s : sent) {
            sb.append("<li>").append(OaHttp.esc(s)).append("</li>");
        }
        return sb.append("</ul><form action=\"mobileSms_sendSms.do\" method=\"get\"><input type=\"hidden\" name=\"userId\" value=\"")
                .append(OaHttp.esc(OaHttp.str(req, "userId"))).append("\"><input name=\"phone\" placeholder=\"手机号码\">")
                .append("<textarea name=\"content\"></textarea><button type=\"submit\">发送</button></form>").toString();
    }
}
