/*
 * Stand-in for the OA servers' home menu and documents inbox, registered by OaHttp
 * on the one stand-in HTTP server (127.0.0.1:18080), one context per exact path:
 *   /oa/func/  (config FUNCTIONS)
 *     settings_column1.do?userId=            the home menu, an entry for every kind the app opens (MENU): {success,
 *                                            columns:[{pid, columnname, icon_yuan,
 *                                            actionurl, index, isShow, belongmodel}], tags:[{name, actionurl, index}]}
 *                                            (the inbox's column: its link names the items its counts are keyed by)
 *     settings/settings_getUnreadCount4pad1.do?userId=  {success, data:[{num}]}, one per column, in menu order
 *     portalInterface_getModuleJsonForMobile.do?userId=  the workflows a user can start: {data:{content:[{icon,
 *                                            link, sort, title, type}]}}
 *   /oa/wf/  (config WORKFLOW; the document-processing routes there are DocHttp's)
 *     table_getTodoListOfMobile.do           POST {userId, type, column(page), pagesize, title}: the user's entries
 *                                            of that list (0 to do, 1 done, 8 to receive, 9 to turn into a to-do,
 *                                            11 to read, 12 read, 38 sent and still held by a handler: to urge, 15 all, 4 to do
 *                                            of the items `itemIds`), newest first,
 *                                            those whose title holds `title`; a sent line's isBack "3" (recall) while
 *                                            no receiver opened it, isForceBack "1" (take back) while one opened but
 *                                            none handled it; a to-do from another user isBack "1" (return)
 *     tableExtend_doForceBack.do?processId&userId  takes a sent document back: "yes" while no receiver handled it
 *                                            (their lines go, the sender's to-do comes back), else "no"
 *     table_saveSendback.do                  POST {processId, sendbackReason}: returns a to-do to its sender (it
 *                                            leaves his sent list): "success", or "fail" when there is none to return
 *     table_getTodoCountOfMobile.do          ?type=&userId= or POST {type, userId}: one type: {count}; a comma list
 *                                            of types: [{type, count}] (type 2, documents to receive, as list 8)
 *     table_getItemsCountOfMoblie.do         ?type=&userId=: [{itemId: count}]
 *   /oa/func/oldData_getCountNum.do?id=&userId=  {result, count}: the unread notices (id 78B2...) or mails (98B2...)
 *     table_recycleTask.do?instanceId&stepIndex&userId&status  recall a sent document (the user's sent line of it
 *                                            that offers 撤回): "yes" while no receiver of that send has opened it
 *                                            (their entries go, the sender's to-do comes back), else "no"
 *     table_addFavouriteOfMobile.do / table_deletefavouriteOfMobile.do  {instanceId, userId}: "2" added, "1" removed
 *     business_addPressMsg.do                POST {processId, userId_wfp, userId, pressContent}: urges the handler
 *     toRecDoc_updateToRecDocOfMobile.do     POST {recId, userId}: receives an incoming document
 *     table_innerPendingOfMobile.do          POST {docguid, itemId, userId}: turns an entry into a to-do (its JSON),
 *                                            "inner" when that was done already
 *     table_receiveAndInnerPending.do        POST {processId, itemId, userId}: receives and turns into a to-do
 *     table_setCirStatusForMobile.do         POST {instanceId, userId}: marks a to-read entry read (12; a
 *                                            circulation (DocHttp) to the user is read)
 *     table_removeToReadDofile.do            POST {processId, userId}: the same, answered "success"
 *     table_getTaskOfMobile.do?processId[&userId]  a document's list line ([{...}], a to-do line first; [] when
 *                                            none): what a system notification of a workflow item opens
 *     table_getFirstOfMoblie.do?itemId&userId  starts a workflow: a new document (also known to DocHttp) in the
 *                                            user's to-do list; answers {flowInfo:{...}, pdfurl} with the
 *                                            document's first-step detail (truepaper, trueform, fontSize, the next steps...)
 * Entries live in memory, seeded from stubs/data/oa/documents.json; each line is a process of its own (processId)
 * of its document (instanceId); a document sent on (DocHttp) gets a to-do line for each handler (its preProcessId
 * the sender's line: what a recall or take-back counts), and its sender's to-do line becomes his sent line; a document circulated (DocHttp) a to-read line
 * for each receiver; a line's sendtime is when it came to its owner.
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class OaHttpDocs {

    static final String WF = "/oa/wf/";
    static final String BASE = "http://127.0.0.1:" + StandIns.HTTP_PORT;

    /** One line of a user's lists: owner, type and the document's fields as the lists show them. */
    static final List<JsonObject> entries = new ArrayList<>();
    static final List<JsonObject> workflows = new ArrayList<>();
    static int next = 1;

    public static void register(HttpServer http) {
        load();
        OaHttp.route(http, OaHttp.FUNC + "settings_column1.do", OaHttpDocs::columns);
        OaHttp.route(http, OaHttp.FUNC + "settings/settings_getUnreadCount4pad1.do", OaHttpDocs::unread);
        OaHttp.route(http, OaHttp.FUNC + "portalInterface_getModuleJsonForMobile.do", b -> startable());
        OaHttp.route(http, WF + "table_getTodoListOfMobile.do", OaHttpDocs::list);
        OaHttp.route(http, WF + "table_getTodoCountOfMobile.do", OaHttpDocs::todoCount);
        OaHttp.route(http, OaHttp.FUNC + "oldData_getCountNum.do", OaHttpDocs::countNum);
        OaHttp.route(http, WF + "table_getItemsCountOfMoblie.do", OaHttpDocs::count);
        OaHttp.route(http, WF + "table_recycleTask.do", OaHttpDocs::recall);
        OaHttp.route(http, WF + "table_addFavouriteOfMobile.do", b -> favourite(b, true));
        OaHttp.route(http, WF + "table_deletefavouriteOfMobile.do", b -> favourite(b, false));
        OaHttp.route(http, WF + "business_addPressMsg.do", OaHttpDocs::urge);
        OaHttp.route(http, WF + "toRecDoc_updateToRecDocOfMobile.do", OaHttpDocs::receive);
        OaHttp.route(http, WF + "table_innerPendingOfMobile.do", b -> toDo(b, OaHttp.str(b, "docguid"), false));
        OaHttp.route(http, WF + "table_receiveAndInnerPending.do", b -> toDo(b, OaHttp.str(b, "processId"), true));
        OaHttp.route(http, WF + "table_setCirStatusForMobile.do", b -> read(b, "instanceId") ? "{\"result\":\"success\"}" : "{\"result\":\"fail\"}");
        OaHttp.route(http, WF + "table_removeToReadDofile.do", b -> read(b, "processId") ? "success" : "fail");
        OaHttp.route(http, WF + "table_getFirstOfMoblie.do", OaHttpDocs::start);
        OaHttp.route(http, WF + "tableExtend_doForceBack.do", OaHttpDocs::forceBack);
        OaHttp.route(http, WF + "table_saveSendback.do", OaHttpDocs::sendBack);
        // what a system notification of a workflow item opens (its action URL, ?processId=)
        OaHttp.route(http, WF + "table_getTaskOfMobile.do", OaHttpDocs::task);
    }

    // ------------------------------------------------------------------ data

    static synchronized void load() {
        entries.clear();
        workflows.clear();
        next = 1;
        File f = new File(System.getProperty("stub.data", "stubs/data") + "/oa/documents.json");
        if (!f.exists()) {
            return;
        }
        JsonObject data;
        try {
            data = JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("can't read " + f, e);
        }
        for (JsonElement e : data.getAsJsonArray("workflows")) {
            workflows.add(e.getAsJsonObject());
        }
        for (JsonElement e : data.getAsJsonArray("documents")) {
            JsonObject d = e.getAsJsonObject();
            String type = OaHttp.str(d, "type");
            String from = OaHttp.str(d, "from");
            JsonObject sent = "1".equals(type) ? entry(from, "1", d, from) : null;
            for (JsonElement to : d.getAsJsonArray("to")) {
                if (sent != null) {
                    // a sent document: the receivers hold it to do (opened: "read" true), the sender in the done list
                    JsonObject held = entry(to.getAsString(), "0", d, from);
                    held.addProperty("isRead", d.has("read") && d.get("read").getAsBoolean() ? "1" : "0");
                    held.addProperty("preProcessId", OaHttp.str(sent, "processId"));
                    entries.add(held);
                } else {
                    entries.add(entry(to.getAsString(), type, d, from));
                }
            }
            if (sent != null) {
                sent.addProperty("stepIndex", "1");
                entries.add(sent);
            }
        }
    }

    /** A list line of document d (its processId) for owner: a process of its own (processId), of the document
     * (instanceId). */
    static JsonObject entry(String owner, String type, JsonObject d, String from) {
        String pid = OaHttp.str(d, "processId");
        if (DocHttp.doc(pid) == null) {
            DocHttp.DOCS.put(pid, new DocHttp.Doc(pid, DocHttp.pdf(1)));
        }
        int n = next++;
        JsonObject e = new JsonObject();
        e.addProperty("id", "e" + n);
        e.addProperty("owner", owner);
        e.addProperty("type", type);
        e.addProperty("title", OaHttp.str(d, "title"));
        e.addProperty("processId", "p" + n);
        e.addProperty("instanceId", pid);
        e.addProperty("nowProcessId", "p" + n);
        e.addProperty("workFlowId", OaHttp.str(d, "itemId"));
        e.addProperty("itemId", OaHttp.str(d, "itemId"));
        e.addProperty("nodeId", "n1");
        e.addProperty("formId", "f1");
        e.addProperty("date", OaHttp.str(d, "date").isEmpty() ? OaHttp.now() : OaHttp.str(d, "date"));
        e.addProperty("sendtime", OaHttp.str(e, "date"));
        e.addProperty("userId", from);
        e.addProperty("fromUserName", OaHttp.realName(from));
        e.addProperty("senderName", OaHttp.realName(from));
        e.addProperty("status", "0");
        e.addProperty("isRead", "0");
        e.addProperty("isfavourite", "0");
        e.addProperty("stepIndex", "0");
        e.addProperty("jrdb", "0");
        e.addProperty("cirStatues", "0");
        if ("8".equals(type) || "9".equals(type)) {
            // the item it can become a to-do of, and the document's guid as the list's u_Id pairs it
            JsonArray items = new JsonArray();
            JsonObject item = new JsonObject();
            item.addProperty("id", "wf-sw");
            item.addProperty("vc_sxmc", "收文办理");
            item.addProperty("vc_xxlx", 1);
            items.add(item);
            e.add("itemList", items);
            e.addProperty("u_Id", e.get("id").getAsString());
        }
        return e;
    }

    /** Whether a to-do line has been handled on the document screen (DocHttp changes its state) or sent on. */
    static boolean handled(JsonObject e) {
        DocHttp.Doc doc = DocHttp.doc(OaHttp.str(e, "instanceId"));
        return (doc != null && !"todo".equals(doc.state)) || "1".equals(OaHttp.str(e, "type"));
    }

    /** Document pid sent on by from to the handlers to (ids, comma separated): each holds it to do (once), on a
     * line of this send (its preProcessId the sender's), the sender's to-do becomes his sent line; false when no
     * handler was named or the document has no lines. */
    static boolean sendOn(String pid, String from, String to) {
        synchronized (OaHttp.class) {
            JsonObject line = find(String.valueOf(from), "instanceId", pid, "0");
            JsonObject any = line;
            for (int i = 0; any == null && i < entries.size(); i++) {
                any = pid.equals(OaHttp.str(entries.get(i), "instanceId")) ? entries.get(i) : null;
            }
            if (to == null || to.trim().isEmpty() || any == null) {
                return false;
            }
            JsonObject d = new JsonObject();
            d.addProperty("processId", pid);
            d.addProperty("title", OaHttp.str(any, "title"));
            d.addProperty("itemId", OaHttp.str(any, "itemId"));
            for (String uid : to.split(",")) {
                JsonObject held = find(uid.trim(), "instanceId", pid, "0");
                if (!uid.trim().isEmpty() && (held == null || held == line)) {
                    held = entry(uid.trim(), "0", d, from);
                    held.addProperty("preProcessId", line == null ? "" : OaHttp.str(line, "processId"));
                    entries.add(held);
                }
            }
            if (line != null) {
                line.addProperty("type", "1");
                line.addProperty("stepIndex", "1");
                line.addProperty("date", OaHttp.now());
            }
            return true;
        }
    }

    /** The document (instanceId) of the line whose processId is pid; pid when no line has it. */
    static String documentOf(String pid) {
        synchronized (OaHttp.class) {
            for (JsonObject e : entries) {
                if (OaHttp.str(e, "processId").equals(pid)) {
                    return OaHttp.str(e, "instanceId");
                }
            }
            return pid;
        }
    }

    /** The user opened document pid: his to-do line of it is read. */
    static void opened(String pid, String user) {
        synchronized (OaHttp.class) {
            JsonObject e = find(String.valueOf(user), "instanceId", pid, "0");
            if (e != null) {
                e.addProperty("isRead", "1");
            }
        }
    }

    static List<JsonObject> listOf(String user, String type) {
        List<JsonObject> list = new ArrayList<>();
        if ("38".equals(type)) {
            // the user's sent documents a handler still holds to do: one line per handler, urged by its count
            for (JsonObject sent : listOf(user, "1")) {
                for (JsonObject r : receivers(sent)) {
                    if ("0".equals(OaHttp.str(r, "type")) && !handled(r)) {
                        JsonObject e = r.deepCopy();
                        e.addProperty("owner", user);
                        e.addProperty("type", "38");
                        e.addProperty("userId", OaHttp.str(r, "owner"));
                        e.addProperty("senderName", OaHttp.realName(OaHttp.str(r, "owner")));
                        list.add(e);
                    }
                }
            }
            return list;
        }
        for (JsonObject e : entries) {
            if (!user.equals(OaHttp.str(e, "owner"))) {
                continue;
            }
            String t = OaHttp.str(e, "type");
            boolean done = "0".equals(t) && handled(e);
            if (type.equals(done ? "1" : t) || "15".equals(type)) {
                list.add(e);
            }
        }
        list.sort((a, b) -> OaHttp.str(b, "date").compareTo(OaHttp.str(a, "date")));
        return list;
    }

    /** The lines the send of a sent line made (their preProcessId is its processId). */
    static List<JsonObject> receivers(JsonObject sent) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject e : entries) {
            if (OaHttp.str(sent, "processId").equals(OaHttp.str(e, "preProcessId"))) {
                list.add(e);
            }
        }
        return list;
    }

    /** The flags of a line as its list shows them, derived from the document's state. */
    static void flags(JsonObject row, String type) {
        row.addProperty("isBack", "");
        row.addProperty("isForceBack", "0");
        if ("0".equals(type) && !OaHttp.str(row, "owner").equals(OaHttp.str(row, "userId"))) {
            row.addProperty("isBack", "1");
        } else if ("1".equals(type) && "1".equals(OaHttp.str(row, "type"))) {
            List<JsonObject> to = receivers(row);
            boolean opened = false;
            for (JsonObject r : to) {
                if (handled(r)) {
                    return;
                }
                opened |= "1".equals(OaHttp.str(r, "isRead"));
            }
            if (!to.isEmpty()) {
                row.addProperty(opened ? "isForceBack" : "isBack", opened ? "1" : "3");
            }
        }
    }

    /** The user's line of the given types whose key field (or, for processId, its u_Id, which the list hands
     * back in the processId's place) holds value. */
    static JsonObject find(String user, String key, String value, String... types) {
        for (JsonObject e : entries) {
            boolean match = value.equals(OaHttp.str(e, key)) || ("processId".equals(key) && value.equals(OaHttp.str(e, "u_Id")));
            if (user.equals(OaHttp.str(e, "owner")) && match) {
                for (String t : types) {
                    if (t.equals(OaHttp.str(e, "type"))) {
                        return e;
                    }
                }
            }
        }
        return null;
    }

    /** A document's line as the lists give it, [] when none: the user's (userId, when given), a to-do line first;
     * processId names the line or its document. */
    static String task(JsonObject req) {
        String user = OaHttp.str(req, "userId");
        String pid = OaHttp.str(req, "processId");
        JsonArray out = new JsonArray();
        for (String type : new String[]{"0", "8", "9", "11", "1"}) {
            for (JsonObject e : entries) {
                if (out.size() == 0 && type.equals(OaHttp.str(e, "type")) && (pid.equals(OaHttp.str(e, "processId")) || pid.equals(OaHttp.str(e, "instanceId")))
                        && (user.isEmpty() || user.equals(OaHttp.str(e, "owner")))) {
                    JsonObject row = e.deepCopy();
                    row.remove("owner");
                    out.add(row);
                }
            }
        }
        return out.toString();
    }

    // ------------------------------------------------------------------ home

    static JsonObject column(String pid, String name, String url, int index) {
        JsonObject c = new JsonObject();
        c.addProperty("pid", pid);
        c.addProperty("columnname", name);
        c.addProperty("icon_yuan", "");
        c.addProperty("actionurl", url);
        c.addProperty("index", index);
        c.addProperty("isShow", "1");
        c.addProperty("belongmodel", "1");
        return c;
    }

    static final String[][] MENU = {
            {"1", "公文处理", WF + "table_getTodoListOfMobile.do"},
            {"2", "通知公告", OaHttp.FUNC + "manage/ns_getNoticeListForMobile.do"},
            {"48", "内部邮件", OaHttp.MAIL + "mail4m_getMailList.do"},
            {"5", "工作日志", OaHttp.FUNC + "mobile_getWorkLogByUserId.do"},
            {"6", "个人日程", OaHttp.FUNC + "remind_getJScheduleData.do"},
            {"7", "通讯录", OaHttp.FUNC + "employeeJson_searchForDepartment4New.do"},
            {"8", "文件柜", OaHttp.FUNC + "fileForJson_getFileFolder.do"},
            {"97", "Web应用", "/web/plugins.html"},
            {"0", "请假申请", WF + "table_getFirstOfMoblie.do?itemId=wf-qj&needFj=0"},
            {"55", "领导日程", OaHttp.FUNC + "day_getLeaderSchedule.do?userId="},
            {"61", "日志", OaHttp.FUNC + "mobile_getWorkLogByUserId.do"},
            {"82", "云盘", OaHttp.FUNC + "cloudDisk_toCloudDiskByMobile.do"},
            {"100", "全局搜索", WF + "table_getTodoListOfMobile.do"},
            {"101", "发文办理", WF + "table_getTodoListOfMobile.do#wf-fw#"},
            {"90", "会议室", OaHttp.FUNC + "meeting_toMeetingRoomStateMob.do"},
            {"91", "车辆", OaHttp.FUNC + "carmanage_toCarStateMob.do?userId="},
            {"92", "短信", OaHttp.FUNC + "mobileSms_sendSms.do?userId="}};

    /** The menu; a link ending in "userId=" gets the user's id (the app adds nothing to a web app's link). */
    static String columns(JsonObject req) {
        JsonObject out = new JsonObject();
        out.addProperty("success", true);
        JsonArray columns = new JsonArray();
        for (int i = 0; i < MENU.length; i++) {
            String link = BASE + MENU[i][2] + (MENU[i][2].endsWith("userId=") ? OaHttp.str(req, "userId") : "");
            columns.add(column(MENU[i][0], MENU[i][1], link, i + 1));
        }
        out.add("columns", columns);
        JsonArray tags = new JsonArray();
        JsonObject tag = new JsonObject();
        tag.addProperty("name", "公文处理");
        tag.addProperty("actionurl", BASE + WF + "table_getTodoListOfMobile.do?itemIds=" + String.join(",", itemIds()));
        tag.addProperty("index", 1);
        tags.add(tag);
        out.add("tags", tags);
        return out.toString();
    }

    /** The items of the workflows and documents, the keys the inbox's counts go by (table_getItemsCountOfMoblie). */
    static Set<String> itemIds() {
        Set<String> ids = new LinkedHashSet<>();
        for (JsonObject w : workflows) {
            ids.add(OaHttp.str(w, "itemId"));
        }
        for (JsonObject e : entries) {
            ids.add(OaHttp.str(e, "itemId"));
        }
        return ids;
    }

    /** The home badges: documents to do, unread notices, unread mails, today's schedule entries. */
    static String unread(JsonObject req) {
        String user = OaHttp.str(req, "userId");
        JsonArray data = new JsonArray();
        for (String[] m : MENU) {
            int n = 0;
            if ("1".equals(m[0])) {
                n = listOf(user, "0").size();
            } else if ("2".equals(m[0])) {
                n = OaHttpFunc.unreadNotices(user);
            } else if ("48".equals(m[0])) {
                n = unreadMails(user);
            } else if ("6".equals(m[0])) {
                n = OaHttpFunc.todaySchedules(user);
            }
            JsonObject o = new JsonObject();
            o.addProperty("num", n);
            data.add(o);
        }
        JsonObject out = new JsonObject();
        out.addProperty("success", true);
        out.add("data", data);
        return out.toString();
    }

    static String startable() {
        JsonArray content = new JsonArray();
        for (JsonObject w : workflows) {
            JsonObject c = new JsonObject();
            c.addProperty("icon", "");
            c.addProperty("link", BASE + WF + "table_getFirstOfMoblie.do?itemId=" + OaHttp.str(w, "itemId") + "&needFj=0");
            c.addProperty("sort", w.get("sort").getAsInt());
            c.addProperty("title", OaHttp.str(w, "title"));
            c.addProperty("type", "0");
            content.add(c);
        }
        JsonObject data = new JsonObject();
        data.add("content", content);
        JsonObject out = new JsonObject();
        out.add("data", data);
        return out.toString();
    }

    // ------------------------------------------------------------------ lists

    static String list(JsonObject req) {
        String user = OaHttp.str(req, "userId");
        String type = OaHttp.str(req, "type").isEmpty() ? "0" : OaHttp.str(req, "type");
        String title = OaHttp.str(req, "title");
        int size = OaHttp.str(req, "pagesize").isEmpty() ? 10 : Integer.parseInt(OaHttp.str(req, "pagesize"));
        int page = OaHttp.str(req, "column").isEmpty() ? 0 : Integer.parseInt(OaHttp.str(req, "column"));
        List<JsonObject> found = new ArrayList<>();
        String items = "," + OaHttp.str(req, "itemIds") + ",";
        for (JsonObject e : listOf(user, "4".equals(type) ? "0" : type)) {
            if (OaHttp.str(e, "title").contains(title) && (!"4".equals(type) || items.contains("," + OaHttp.str(e, "itemId") + ","))) {
                found.add(e);
            }
        }
        JsonArray out = new JsonArray();
        for (int i = page * size; i < Math.min(found.size(), (page + 1) * size); i++) {
            JsonObject row = found.get(i).deepCopy();
            flags(row, type);
            row.remove("owner");
            out.add(row);
        }
        return out.toString();
    }

    static String count(JsonObject req) {
        Map<String, Integer> byItem = new LinkedHashMap<>();
        String type = OaHttp.str(req, "type").isEmpty() ? "0" : OaHttp.str(req, "type");
        for (JsonObject e : listOf(OaHttp.str(req, "userId"), type)) {
            byItem.merge(OaHttp.str(e, "itemId"), 1, Integer::sum);
        }
        JsonObject counts = new JsonObject();
        for (Map.Entry<String, Integer> c : byItem.entrySet()) {
            counts.addProperty(c.getKey(), String.valueOf(c.getValue()));
        }
        JsonArray out = new JsonArray();
        out.add(counts);
        return out.toString();
    }

    /** The number of lines of one list; type 2 (documents to receive) is list 8. */
    static String todoCount(JsonObject req) {
        String user = OaHttp.str(req, "userId");
        String types = OaHttp.str(req, "type").isEmpty() ? "0" : OaHttp.str(req, "type");
        JsonArray out = new JsonArray();
        for (String t : types.split(",")) {
            JsonObject c = new JsonObject();
            c.addProperty("type", t);
            c.addProperty("count", listOf(user, "2".equals(t) ? "8" : t).size());
            out.add(c);
        }
        if (!types.contains(",")) {
            out.get(0).getAsJsonObject().remove("type");
            return out.get(0).toString();
        }
        return out.toString();
    }

    static String countNum(JsonObject req) {
        String user = OaHttp.str(req, "userId");
        JsonObject out = new JsonObject();
        out.addProperty("result", "success");
        out.addProperty("count", OaHttp.str(req, "id").startsWith("98") ? unreadMails(user) : OaHttpFunc.unreadNotices(user));
        return out.toString();
    }

    static int unreadMails(String user) {
        int n = 0;
        for (JsonObject c : OaHttp.mails) {
            if (user.equals(OaHttp.str(c, "owner")) && c.get("box").getAsInt() == 0
                    && !c.get("read").getAsBoolean() && !c.get("deleted").getAsBoolean()
                    && !c.get("removed").getAsBoolean()) {
                n++;
            }
        }
        return n;
    }

    // ------------------------------------------------------------------ actions

    /** Recall: of the user's sent lines of the document, the one his list offers 撤回 on (every receiver's line of
     * that send still unopened and unhandled). */
    static String recall(JsonObject req) {
        for (JsonObject e : listOf(OaHttp.str(req, "userId"), "1")) {
            JsonObject row = e.deepCopy();
            flags(row, "1");
            if (OaHttp.str(req, "instanceId").equals(OaHttp.str(e, "instanceId")) && "3".equals(OaHttp.str(row, "isBack"))) {
                return takeBack(e, false);
            }
        }
        return "no";
    }

    /** Taking back by force: possible while no receiver has handled the document, opened or not. */
    static String forceBack(JsonObject req) {
        return takeBack(find(OaHttp.str(req, "userId"), "processId", OaHttp.str(req, "processId"), "1"), true);
    }

    static String takeBack(JsonObject sent, boolean opened) {
        if (sent == null) {
            return "no";
        }
        List<JsonObject> held = receivers(sent);
        for (JsonObject e : held) {
            if ((!opened && "1".equals(OaHttp.str(e, "isRead"))) || handled(e)) {
                return "no";
            }
        }
        entries.removeAll(held);
        sent.addProperty("type", "0");
        sent.addProperty("date", OaHttp.now());
        return "yes";
    }

    /** Returning: the to-do goes back to the user it came from, who holds it to do again. */
    static String sendBack(JsonObject req) {
        for (JsonObject e : entries) {
            if (OaHttp.str(req, "processId").equals(OaHttp.str(e, "processId")) && "0".equals(OaHttp.str(e, "type"))
                    && !handled(e) && !OaHttp.str(e, "owner").equals(OaHttp.str(e, "userId"))) {
                String from = OaHttp.str(e, "owner");
                e.addProperty("owner", OaHttp.str(e, "userId"));
                e.addProperty("userId", from);
                e.addProperty("fromUserName", OaHttp.realName(from));
                e.addProperty("senderName", OaHttp.realName(from));
                e.addProperty("sendbackReason", OaHttp.str(req, "sendbackReason"));
                e.addProperty("date", OaHttp.now());
                // back in the sender's to-do, it is no longer in his sent list
                entries.remove(find(OaHttp.str(e, "owner"), "processId", OaHttp.str(e, "preProcessId"), "1"));
                return "success";
            }
        }
        return "fail";
    }

    static String favourite(JsonObject req, boolean add) {
        String user = OaHttp.str(req, "userId");
        for (JsonObject e : entries) {
            if (user.equals(OaHttp.str(e, "owner")) && OaHttp.str(req, "instanceId").equals(OaHttp.str(e, "instanceId"))) {
                e.addProperty("isfavourite", add ? "1" : "0");
                return add ? "2" : "1";
            }
        }
        return "0";
    }

    /** Urging: the handler's open line of the document counts one more urge and keeps the words. */
    static String urge(JsonObject req) {
        JsonObject e = find(OaHttp.str(req, "userId_wfp"), "processId", OaHttp.str(req, "processId"), "0");
        if (e == null || handled(e)) {
            return "催办失败：文件已办理";
        }
        e.addProperty("stepIndex", String.valueOf(Integer.parseInt(OaHttp.str(e, "stepIndex")) + 1));
        e.addProperty("pressContent", OaHttp.str(req, "pressContent"));
        e.addProperty("showRed", "1");
        return "催办成功";
    }

    static String receive(JsonObject req) {
        JsonObject e = find(OaHttp.str(req, "userId"), "processId", OaHttp.str(req, "recId"), "8");
        if (e == null || "1".equals(OaHttp.str(e, "status"))) {
            return "fail";
        }
        e.addProperty("status", "1");
        e.addProperty("isRead", "1");
        return "success";
    }

    /** A received or handed-on document becomes a to-do of the user; answers the new to-do. */
    static String toDo(JsonObject req, String guid, boolean receive) {
        String user = OaHttp.str(req, "userId");
        JsonObject e = find(user, "processId", guid, "8", "9");
        if (e == null) {
            return "fail";
        }
        if ("1".equals(OaHttp.str(e, "jrdb"))) {
            return "inner";
        }
        if (receive) {
            e.addProperty("status", "1");
        }
        e.addProperty("jrdb", "1");
        JsonObject d = new JsonObject();
        d.addProperty("processId", "t" + OaHttp.str(e, "instanceId"));
        d.addProperty("title", OaHttp.str(e, "title"));
        d.addProperty("itemId", OaHttp.str(req, "itemId"));
        d.addProperty("date", OaHttp.now());
        JsonObject todo = entry(user, "0", d, OaHttp.str(e, "userId"));
        entries.add(todo);
        JsonObject out = new JsonObject();
        for (String k : new String[]{"title", "processId", "instanceId", "itemId", "nodeId", "formId", "id"}) {
            out.addProperty(k, OaHttp.str(todo, k));
        }
        out.addProperty("workflowId", OaHttp.str(todo, "workFlowId"));
        return out.toString();
    }

    static boolean read(JsonObject req, String key) {
        JsonObject e = find(OaHttp.str(req, "userId"), key, OaHttp.str(req, key), "11");
        if (e == null) {
            return false;
        }
        e.addProperty("cirStatues", "1");
        e.addProperty("isRead", "1");
        e.addProperty("type", "12");
        DocHttp.read(OaHttp.str(e, "instanceId"), OaHttp.str(req, "userId"), "");
        return true;
    }

    /** Document pid circulated (传阅) by from to user: he holds it to read, once. */
    static void circulate(String pid, String from, String user) {
        synchronized (OaHttp.class) {
            JsonObject any = null;
            for (int i = 0; any == null && i < entries.size(); i++) {
                any = pid.equals(OaHttp.str(entries.get(i), "instanceId")) ? entries.get(i) : null;
            }
            if (any != null && find(user, "instanceId", pid, "11") == null) {
                JsonObject d = any.deepCopy();
                d.remove("date");
                d.addProperty("processId", pid);
                entries.add(entry(user, "11", d, from));
            }
        }
    }

    /** The user commented on document pid, or its circulation to him was taken back: his to-read line of it is
     * read (12), a circulation to him still unread is read (with the comment). */
    static void read(String user, String pid, String comment) {
        synchronized (OaHttp.class) {
            JsonObject e = find(user, "instanceId", pid, "11");
            if (e != null) {
                e.addProperty("type", "12");
            }
            DocHttp.read(pid, user, comment);
        }
    }

    /** A new document of the workflow, in the starter's to-do list. */
    static String start(JsonObject req) {
        String user = OaHttp.str(req, "userId");
        String itemId = OaHttp.str(req, "itemId");
        JsonObject flow = null;
        for (JsonObject w : workflows) {
            if (itemId.equals(OaHttp.str(w, "itemId"))) {
                flow = w;
            }
        }
        if (flow == null || user.isEmpty()) {
            throw new IllegalArgumentException("no workflow " + itemId);
        }
        JsonObject d = new JsonObject();
        d.addProperty("processId", "s" + (next++));
        d.addProperty("title", OaHttp.str(flow, "title"));
        d.addProperty("itemId", itemId);
        d.addProperty("date", OaHttp.now());
        JsonObject e = entry(user, "0", d, user);
        entries.add(e);
        JsonObject info = new JsonObject();
        info.addProperty("processId", OaHttp.str(e, "processId"));
        info.addProperty("instanceId", OaHttp.str(e, "instanceId"));
        info.addProperty("workflowId", itemId);
        info.addProperty("itemId", itemId);
        info.addProperty("nodeId", "n1");
        info.addProperty("formId", "f1");
        info.addProperty("isMaster", "1");
        info.addProperty("title", OaHttp.str(flow, "title"));
        // the first step's detail, as the document screen reads a document's (DocHttp's detail): no handwriting
        // and no form yet, the new document's PDF
        JsonObject out = new JsonObject();
        out.add("flowInfo", info);
        out.addProperty("result", "success");
        JsonObject paper = new JsonObject();
        paper.add("pages", new JsonArray());
        out.add("truepaper", paper);
        out.add("trueform", new JsonArray());
        out.addProperty("formPage", "");
        out.addProperty("processUrl", "");
        out.addProperty("needFj", "0");
        out.addProperty("isSend", "1");
        out.addProperty("state", "todo");
        out.add("nodeInfoList", JsonParser.parseString(DocHttp.NODES));
        out.add("childList", new JsonArray());
        out.addProperty("pdfurl", BASE + WF + "table_getPdfForMobile.do?pdfPath=" + OaHttp.str(e, "instanceId"));
        out.addProperty("fontSize", "32");
        return out.toString();
    }
}
