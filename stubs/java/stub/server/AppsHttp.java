/*
 * Stand-in for the servers of the apps grid and its tools, on the one stand-in HTTP
 * server (127.0.0.1:18080), one context per exact path:
 *   /oa/func/mobileApp/mobileApp_getApps4Mobile.do?userId=  (and without "mobileApp/", config FUNCTIONS)
 *       the apps of stubs/data/apps/apps.json the user may use (an app with "users" is for those ids only)
 *   work circle (config FRIENDSCIRCLE):
 *     /trueMoments/moments/shareMoment       POST multipart content, location, shareTo (0 all, 1 only me,
 *                                            2 the friends, 3 all but the friends), friends, mention, userid,
 *                                            username, files: stores a moment and its pictures
 *     /trueMoments/moments/toShowMoments/UID the page of the moments UID may see, newest first
 *                                            (?format=json: the same list as data)
 *     /trueMoments/event/toSignIn            POST multipart userId, userName, eventId, currentTime, files:
 *                                            a QR clock-in for an event; /trueMoments/sign/?userid= the
 *                                            page of the user's clock-ins
 *   attendance (config QD_ADDRESS):
 *     /dkqd_getDkqdsj.do                     the server's time {dkdate}
 *     /dkqd_saveDkqd.do                      POST multipart qdrid, qdrxm, qdsj, qddd, qdzb_x/y, bz, file...:
 *                                            stores a sign-in of a known user with a note, and its photos
 *     /trueMoments/location/getAllLocations?userid&datetime   the places of that day's sign-ins, in time order
 *   steps (config PEDOMETER_URL):
 *     /step/upload                           POST user_id, depart_id, step, vid, upload_date: the day's count
 *                                            (the highest sent that day stays)
 *     /step/dayList, /step/weekList, /step/deptList   POST vid, date, depart_id: the ranking of that day,
 *                                            of its week (Monday on), or of the day in the department
 *   /find  (config FACE_URL)                 POST multipart file: the enrolled faces (stubs/data/apps/faces.json)
 *                                            that look like the picture, by a 16x16 grey thumbnail distance
 *   door access (config WORKFLOW):
 *     /oa/wf/scavenging4OpenDoor_goIntoEntrance.do?mobile&userid   a scan at the door files an application
 *     /oa/wf/scavenging4OpenDoor_getApplyList.do   the open applications; _agreeApply.do {id} grants one
 *   articles (config CMS_URL):
 *     /TrueCMS/bbsController/getForumColumnList.do      the forum columns (stubs/data/apps/columns.json)
 *     /TrueCMS/activityController/saveMobileActivity.do POST multipart msg_title, msg_content, introduction,
 *                                            userId, columnIds, isallowcomment..., attFiles: stores an article (a title is needed)
 *     /TrueCMS/articleController/getArticleContent.do?messageId=   a stored article
 *     /TrueCMS/upload/NAME                   a stored picture
 *   the pages that are only shown: a plain page with their title, for the web tab (config SJFW_URL,
 *   HWGL_URL, BMKB_URL, ERSUNSHINE: /ggqzf/sjfw/sjfw.htm, /trueOA/hygl_toIndexHwgl.do, /bmkb_vue/index.html,
 *   /ERSunshine/mobileAPP/index.html) and the apps
 *   grid's tiles (VIDEO_URL, INDEX_URL, SHOWDEMO_URL, BPMANAGE_URL, VTOUR_URL: PAGES below); the zwtx build's
 *   apps list (PROGRAM_URL) is the file stubs/data/static/programJson
 *   for the command line only: /stub/apps/signins?qdrid= a user's sign-ins, /stub/apps/articles the stored articles
 * Everything lives in memory, seeded from stubs/data/apps.
 * Another user's phone from the command line, against the running stand-in (the runner's step "cli AppsHttp ..."):
 *   moments UID                 what UID's work circle lists
 *   steps UID DEPARTID STEPS [DAYS]   UID's phone sends the day's steps (of DAYS days ago)
 *   door UID                    UID scans the door's code: an application for the door review
 *   signins UID                 the attendance sign-ins the server holds for UID
 *   articles                    the articles the server holds
 */
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Serves in-memory imitations of several app back ends on one HttpServer: register loads the seed
 * files under the data directory's apps folder, then binds each path either to a plain HTML page
 * or, through route, to a Route whose JSON answer goes out with status 200, or with 400 and the
 * exception's message if it throws. route first parses the query and any form or multipart body
 * into a Body, then runs the Route under the class lock that guards the shared static collections
 * and the one nextId counter, which numbers records and stored files alike. main calls these paths
 * on the running server and prints the answers.
 */
public class AppsHttp {

    /** A multipart or form body: text fields, and files as name -> [file name, content]. */
    static class Body {
        final Map<String, String> fields = new LinkedHashMap<>();
        final List<Object[]> files = new ArrayList<>();
    }

    interface Route {
        String answer(HttpExchange ex, Body body) throws Exception;
    }

    static final List<Map<String, String>> apps = new ArrayList<>();
    static final List<Map<String, String>> moments = new ArrayList<>();
    static final List<Map<String, String>> clockIns = new ArrayList<>();
    static final List<Map<String, String>> signIns = new ArrayList<>();
    /** user id + "|" + date -> steps */
    static final Map<String, Integer> steps = new TreeMap<>();
    static final Map<String, String> stepDepart = new LinkedHashMap<>();
    static final List<Map<String, String>> faces = new ArrayList<>();
    static final List<double[]> faceMarks = new ArrayList<>();
    static final List<Map<String, String>> doors = new ArrayList<>();
    static final List<Map<String, String>> columns = new ArrayList<>();
    static final Map<String, Map<String, String>> articles = new LinkedHashMap<>();
    static final Map<String, byte[]> uploads = new LinkedHashMap<>();
    static int nextId = 1;

    /** path -> title of the pages that are only shown */
    static final String[][] PAGES = {{"/ggqzf/sjfw/sjfw.htm", "数据"}, {"/trueOA/hygl_toIndexHwgl.do", "会务"},
            {"/bmkb_vue/index.html", "论坛"}, {"/static/true.mp4", "宣传视频"}, {"/njjtindex/static/", "交通拥堵指数"},
            {"/njhbindex/", "环保数据管家"}, {"/njhbindex/public.html", "环境指数"},
            {"/trueWorkFlow/products/showdemo/home.html", "经济运行解读"}, {"/bpManage/xmgl_getAppList.do", "项目内容管理"},
            {"/bpManage/tjfx_appTjfx.do", "项目统计分析"}, {"/vtour/tour.html", "科技馆"},
            {"/ERSunshine/mobileAPP/index.html", "首页"}};

    public static void register(HttpServer http) {
        load();
        for (String[] p : PAGES) {
            http.createContext(p[0], ex -> page(ex, "<h1>" + p[1] + "</h1>"));
        }
        route(http, OaHttp.FUNC + "mobileApp/mobileApp_getApps4Mobile.do", AppsHttp::apps);
        route(http, OaHttp.FUNC + "mobileApp_getApps4Mobile.do", AppsHttp::apps);
        route(http, "/trueMoments/moments/shareMoment", AppsHttp::shareMoment);
        http.createContext("/trueMoments/moments/toShowMoments/", ex -> {
            if ("json".equals(ImHttp.query(ex).get("format"))) {
                ImHttp.send(ex, 200, momentsJson(ex).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
            } else {
                page(ex, showMoments(ex));
            }
        });
        route(http, "/trueMoments/event/toSignIn", AppsHttp::clockIn);
        http.createContext("/trueMoments/sign/", ex -> page(ex, clockInPage(ImHttp.query(ex).get("userid"))));
        route(http, "/dkqd_getDkqdsj.do", (ex, b) -> "{\"dkdate\":" + ImHttp.str(now()) + "}");
        route(http, "/dkqd_saveDkqd.do", AppsHttp::signIn);
        route(http, "/trueMoments/location/getAllLocations", AppsHttp::dayRoute);
        route(http, "/stub/apps/signins", AppsHttp::signIns);
        route(http, "/step/upload", AppsHttp::uploadSteps);
        route(http, "/step/dayList", (ex, b) -> ranking(b, 0));
        route(http, "/step/weekList", (ex, b) -> ranking(b, 1));
        route(http, "/step/deptList", (ex, b) -> ranking(b, 2));
        route(http, "/find", AppsHttp::findFace);
        http.createContext("/oa/wf/scavenging4OpenDoor_goIntoEntrance.do", ex -> page(ex, doorScan(ImHttp.query(ex))));
        route(http, "/oa/wf/scavenging4OpenDoor_getApplyList.do", AppsHttp::doorList);
        route(http, "/oa/wf/scavenging4OpenDoor_agreeApply.do", AppsHttp::doorAgree);
        route(http, "/TrueCMS/bbsController/getForumColumnList.do", AppsHttp::columnList);
        route(http, "/TrueCMS/activityController/saveMobileActivity.do", AppsHttp::saveArticle);
        route(http, "/TrueCMS/articleController/getArticleContent.do", AppsHttp::article);
        route(http, "/stub/apps/articles", (ex, b) -> {
            StringBuilder json = new StringBuilder("[");
            for (Map.Entry<String, Map<String, String>> a : articles.entrySet()) {
                json.append(json.length() > 1 ? "," : "").append("{\"messageId\":").append(ImHttp.str(a.getKey()));
                for (String key : new String[] {"msgtitle", "introduction", "columnIds", "isallowcomment", "headImg"}) {
                    json.append(",\"").append(key).append("\":").append(ImHttp.str(a.getValue().get(key)));
                }
                json.append('}');
            }
            return json.append(']').toString();
        });
        http.createContext("/TrueCMS/upload/", AppsHttp::uploaded);
    }

    public static void main(String[] args) throws Exception {
        String base = "http://127.0.0.1:" + StandIns.HTTP_PORT;
        if (args.length == 2 && "moments".equals(args[0])) {
            String json = call(base + "/trueMoments/moments/toShowMoments/" + args[1] + "?format=json", null);
            Matcher m = Pattern.compile("\\{\"id\":\"[^\"]*\",\"username\":\"([^\"]*)\",\"content\":\"([^\"]*)\",\"time\":\"([^\"]*)\"")
                    .matcher(json);
            int n = 0;
            for (; m.find(); n++) {
                System.out.println("  " + m.group(1) + ": " + m.group(2) + "  (" + m.group(3) + ")");
            }
            System.out.println("  " + n + " moment(s) for " + args[1]);
        } else if ((args.length == 4 || args.length == 5) && "steps".equals(args[0])) {
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DATE, args.length == 5 ? -Integer.parseInt(args[4]) : 0);
            String day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(c.getTime());
            System.out.println("  " + call(base + "/step/upload", "user_id=" + args[1] + "&depart_id=" + args[2] + "&step="
                    + args[3] + "&vid=1&upload_date=" + day));
        } else if (args.length == 2 && "door".equals(args[0])) {
            System.out.println("  " + call(base + "/oa/wf/scavenging4OpenDoor_goIntoEntrance.do?userid=" + args[1], null));
        } else if (args.length == 2 && "signins".equals(args[0])) {
            System.out.println("  " + call(base + "/stub/apps/signins?qdrid=" + args[1], null));
        } else if (args.length == 1 && "articles".equals(args[0])) {
            System.out.println("  " + call(base + "/stub/apps/articles", null));
        } else {
            System.err.println("usage: AppsHttp moments UID | steps UID DEPARTID STEPS [DAYS] | door UID | signins UID | articles");
            System.exit(2);
        }
    }

    /** A GET, or a form POST when form is given, to the running stand-in; the answer's text. */
    static String call(String url, String form) throws IOException {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (java.io.InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String(ImHttp.readAll(in), StandardCharsets.UTF_8);
        }
    }

    static void route(HttpServer http, String path, final Route route) {
        http.createContext(path, new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                String text;
                int code = 200;
                try {
                    Body body = body(ex);
                    synchronized (AppsHttp.class) {
                        text = route.answer(ex, body);
                    }
                } catch (Exception e) {
                    code = 400;
                    System.err.println("AppsHttp " + ex.getRequestURI() + ": " + e);
                    text = "{\"success\":false,\"message\":" + ImHttp.str(String.valueOf(e.getMessage())) + "}";
                }
                ImHttp.send(ex, code, text.getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
            }
        });
    }

    static void page(HttpExchange ex, String html) throws IOException {
        ImHttp.send(ex, 200, ("<html><head><meta charset=\"utf-8\"></head><body>" + html + "</body></html>")
                .getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
    }

    // ------------------------------------------------------------------ data

    static synchronized void load() {
        File dir = new File(ImHttp.dataDir(), "apps");
        apps.clear();
        apps.addAll(ImHttp.readObjects(new File(dir, "apps.json")));
        doors.clear();
        for (Map<String, String> d : ImHttp.readObjects(new File(dir, "doors.json"))) {
            d.put("id", String.valueOf(nextId++));
            d.put("state", "0");
            doors.add(d);
        }
        columns.clear();
        columns.addAll(ImHttp.readObjects(new File(dir, "columns.json")));
        faces.clear();
        faceMarks.clear();
        for (Map<String, String> f : ImHttp.readObjects(new File(dir, "faces.json"))) {
            try {
                double[] mark = thumb(java.nio.file.Files.readAllBytes(new File(dir, f.get("file")).toPath()));
                if (mark != null) {
                    faces.add(f);
                    faceMarks.add(mark);
                }
            } catch (IOException e) {
                System.err.println("AppsHttp: cannot read face " + f.get("file") + ": " + e);
            }
        }
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    static String store(Object[] file) {
        String name = (String) file[0];
        String ext = name.lastIndexOf('.') > 0 ? name.substring(name.lastIndexOf('.')).replaceAll("[^\\w.]", "") : "";
        String id = "f" + (nextId++) + ext;
        uploads.put(id, (byte[]) file[1]);
        return "/TrueCMS/upload/" + id;
    }

    static String need(Body b, String key) {
        String v = b.fields.get(key);
        if (v == null || v.trim().isEmpty()) {
            throw new IllegalArgumentException(key + " missing");
        }
        return v.trim();
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ------------------------------------------------------------------ apps grid

    static String apps(HttpExchange ex, Body b) {
        String user = b.fields.getOrDefault("userId", "");
        StringBuilder out = new StringBuilder();
        for (Map<String, String> a : apps) {
            String users = a.get("users");
            if (users != null && !(',' + users + ',').contains(',' + user + ',')) {
                continue;
            }
            if (out.length() > 0) {
                out.append(',');
            }
            out.append("{\"appId\":").append(ImHttp.str(a.get("appId"))).append(",\"name\":").append(ImHttp.str(a.get("name")))
                    .append(",\"imgUrl\":").append(ImHttp.str(a.get("imgUrl"))).append(",\"appType\":")
                    .append(ImHttp.str(a.get("appType"))).append(",\"iosUrl\":").append(ImHttp.str(a.get("iosUrl")))
                    .append(",\"packageName\":").append(ImHttp.str(a.get("packageName"))).append('}');
        }
        return "{\"success\":true,\"apps\":[" + out + "]}";
    }

    // ------------------------------------------------------------------ work circle

    static String shareMoment(HttpExchange ex, Body b) {
        String user = need(b, "userid");
        String content = b.fields.getOrDefault("content", "").trim();
        if (content.isEmpty() && b.files.isEmpty()) {
            throw new IllegalArgumentException("empty moment");
        }
        Map<String, String> m = new LinkedHashMap<>();
        m.put("id", String.valueOf(nextId++));
        m.put("userid", user);
        m.put("username", b.fields.getOrDefault("username", ""));
        m.put("content", content);
        m.put("location", b.fields.getOrDefault("location", ""));
        m.put("shareTo", b.fields.getOrDefault("shareTo", "0"));
        m.put("friends", b.fields.getOrDefault("friends", ""));
        m.put("mention", b.fields.getOrDefault("mention", ""));
        StringBuilder pics = new StringBuilder();
        for (Object[] f : b.files) {
            pics.append(pics.length() > 0 ? "," : "").append(store(f));
        }
        m.put("images", pics.toString());
        m.put("time", now());
        moments.add(m);
        return "{\"result\":\"success\",\"id\":" + ImHttp.str(m.get("id")) + "}";
    }

    static boolean sees(Map<String, String> m, String viewer) {
        if (m.get("userid").equals(viewer)) {
            return true;
        }
        boolean listed = (',' + m.get("friends") + ',').contains(',' + viewer + ',');
        switch (m.get("shareTo")) {
            case "1":
                return false;
            case "2":
                return listed;
            case "3":
                return !listed;
            default:
                return true;
        }
    }

    /** The moments the viewer named by the path's last part may see, newest first. */
    static synchronized List<Map<String, String>> seen(HttpExchange ex) {
        String path = ex.getRequestURI().getPath();
        String viewer = path.substring(path.lastIndexOf('/') + 1);
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> m : moments) {
            if (sees(m, viewer)) {
                list.add(0, m);
            }
        }
        return list;
    }

    /** The same list as data (?format=json), {"moments":[{id, username, content, time, images}]}. */
    static String momentsJson(HttpExchange ex) {
        StringBuilder out = new StringBuilder();
        for (Map<String, String> m : seen(ex)) {
            out.append(out.length() > 0 ? "," : "").append("{\"id\":").append(ImHttp.str(m.get("id")))
                    .append(",\"username\":").append(ImHttp.str(m.get("username"))).append(",\"content\":")
                    .append(ImHttp.str(m.get("content"))).append(",\"time\":").append(ImHttp.str(m.get("time")))
                    .append(",\"images\":").append(ImHttp.str(m.get("images"))).append('}');
        }
        return "{\"moments\":[" + out + "]}";
    }

    static String showMoments(HttpExchange ex) {
        StringBuilder html = new StringBuilder("<ul id=\"moments\">");
        for (Map<String, String> m : seen(ex)) {
            html.append("<li data-id=\"").append(m.get("id")).append("\"><b>").append(esc(m.get("username")))
                    .append("</b> ").append(esc(m.get("content"))).append(" <i>").append(esc(m.get("time")))
                    .append("</i>");
            for (String img : m.get("images").split(",")) {
                if (!img.isEmpty()) {
                    html.append("<img src=\"").append(img).append("\">");
                }
            }
            html.append("</li>");
        }
        return html.append("</ul>").toString();
    }

    static String clockIn(HttpExchange ex, Body b) {
        Map<String, String> c = new LinkedHashMap<>();
        c.put("userId", need(b, "userId"));
        c.put("userName", b.fields.getOrDefault("userName", ""));
        c.put("eventId", need(b, "eventId"));
        c.put("currentTime", b.fields.getOrDefault("currentTime", now()));
        c.put("photo", b.files.isEmpty() ? "" : store(b.files.get(0)));
        for (Map<String, String> other : clockIns) {
            if (other.get("userId").equals(c.get("userId")) && other.get("eventId").equals(c.get("eventId"))) {
                return "{\"success\":false,\"message\":\"已签到\"}";
            }
        }
        clockIns.add(c);
        return "{\"success\":true}";
    }

    static synchronized String clockInPage(String user) {
        StringBuilder html = new StringBuilder("<ul id=\"signs\">");
        for (Map<String, String> c : clockIns) {
            if (c.get("userId").equals(user)) {
                html.append("<li>").append(esc(c.get("eventId"))).append(' ').append(esc(c.get("currentTime")));
                if (!c.get("photo").isEmpty()) {
                    html.append("<img src=\"").append(c.get("photo")).append("\">");
                }
                html.append("</li>");
            }
        }
        return html.append("</ul>").toString();
    }

    // ------------------------------------------------------------------ attendance

    static String signIn(HttpExchange ex, Body b) {
        String user = need(b, "qdrid");
        if (ImHttp.byId(user) == null) {
            throw new IllegalArgumentException("unknown user " + user);
        }
        Map<String, String> s = new LinkedHashMap<>();
        s.put("id", String.valueOf(nextId++));
        s.put("qdrid", user);
        s.put("qdrxm", b.fields.getOrDefault("qdrxm", ""));
        s.put("qdsj", b.fields.getOrDefault("qdsj", now()));
        s.put("qddd", need(b, "qddd"));
        s.put("qdzb_x", b.fields.getOrDefault("qdzb_x", ""));
        s.put("qdzb_y", b.fields.getOrDefault("qdzb_y", ""));
        s.put("bz", need(b, "bz"));
        StringBuilder pics = new StringBuilder();
        for (Object[] f : b.files) {
            pics.append(pics.length() > 0 ? "," : "").append(store(f));
        }
        s.put("photos", pics.toString());
        signIns.add(s);
        return "{\"success\":true,\"id\":" + ImHttp.str(s.get("id")) + ",\"photos\":" + b.files.size() + "}";
    }

    /**
     * The route of user ?userid on day ?datetime (y-M-d): the places the user's sign-ins were sent from
     * that day, in time order, each staying until the next one.
     */
    static String dayRoute(HttpExchange ex, Body b) throws Exception {
        Map<String, String> q = ImHttp.query(ex);
        SimpleDateFormat day = new SimpleDateFormat("yyyy-M-d", Locale.CHINA);
        SimpleDateFormat at = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        String wanted = day.format(day.parse(q.get("datetime")));
        List<Map<String, String>> points = new ArrayList<>();
        for (Map<String, String> s : signIns) {
            if (s.get("qdrid").equals(q.get("userid")) && !s.get("qdzb_x").isEmpty()
                    && day.format(at.parse(s.get("qdsj"))).equals(wanted)) {
                points.add(s);
            }
        }
        points.sort((x, y) -> x.get("qdsj").compareTo(y.get("qdsj")));
        StringBuilder json = new StringBuilder("[");
        for (int i = 0; i < points.size(); i++) {
            Map<String, String> s = points.get(i);
            String end = i + 1 < points.size() ? points.get(i + 1).get("qdsj") : s.get("qdsj");
            long begin = at.parse(s.get("qdsj")).getTime();
            json.append(i > 0 ? "," : "").append("{\"begin_time\":").append(ImHttp.str(s.get("qdsj")))
                    .append(",\"end_time\":").append(ImHttp.str(end))
                    .append(",\"latitude\":").append(Double.parseDouble(s.get("qdzb_y")))
                    .append(",\"longitude\":").append(Double.parseDouble(s.get("qdzb_x")))
                    .append(",\"time\":").append(begin)
                    .append(",\"locationTxt\":").append(ImHttp.str(s.get("qddd")))
                    .append(",\"residence_time\":").append(ImHttp.str((at.parse(end).getTime() - begin) / 60000 + "分钟")).append('}');
        }
        return json.append(']').toString();
    }

    /** The sign-ins of user qdrid (the command line's view of the records). */
    static synchronized String signIns(HttpExchange ex, Body b) {
        String user = ImHttp.query(ex).get("qdrid");
        StringBuilder json = new StringBuilder("[");
        for (Map<String, String> s : signIns) {
            if (s.get("qdrid").equals(user)) {
                json.append(json.length() > 1 ? "," : "").append("{\"qdsj\":").append(ImHttp.str(s.get("qdsj")))
                        .append(",\"qddd\":").append(ImHttp.str(s.get("qddd"))).append(",\"bz\":").append(ImHttp.str(s.get("bz")))
                        .append(",\"photos\":").append(ImHttp.str(s.get("photos"))).append('}');
            }
        }
        return json.append(']').toString();
    }

    // ------------------------------------------------------------------ steps

    static String uploadSteps(HttpExchange ex, Body b) {
        String user = need(b, "user_id");
        String date = need(b, "upload_date");
        int step = Integer.parseInt(need(b, "step"));
        if (step < 0 || !date.matches("\\d{4}-\\d{2}-\\d{2}")) {
            throw new IllegalArgumentException("bad step or date");
        }
        String key = user + "|" + date;
        steps.put(key, Math.max(step, steps.getOrDefault(key, 0)));
        if (b.fields.get("depart_id") != null) {
            stepDepart.put(user, b.fields.get("depart_id"));
        }
        return "{\"success\":\"true\"}";
    }

    /** kind 0 the day, 1 its week, 2 the day in the department. */
    static String ranking(Body b, int kind) throws Exception {
        String date = need(b, "date");
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        Calendar c = Calendar.getInstance();
        c.setTime(f.parse(date));
        c.setFirstDayOfWeek(Calendar.MONDAY);
        c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        String weekStart = f.format(c.getTime());
        String depart = b.fields.getOrDefault("depart_id", "");
        Map<String, int[]> rows = new LinkedHashMap<>(); // user -> all, top, day, week
        for (Map.Entry<String, Integer> e : steps.entrySet()) {
            String user = e.getKey().substring(0, e.getKey().indexOf('|'));
            String day = e.getKey().substring(e.getKey().indexOf('|') + 1);
            int[] r = rows.computeIfAbsent(user, k -> new int[4]);
            r[0] += e.getValue();
            r[1] = Math.max(r[1], e.getValue());
            if (day.equals(date)) {
                r[2] = e.getValue();
            }
            if (day.compareTo(weekStart) >= 0 && day.compareTo(date) <= 0) {
                r[3] += e.getValue();
            }
        }
        List<Map.Entry<String, int[]>> list = new ArrayList<>();
        for (Map.Entry<String, int[]> e : rows.entrySet()) {
            boolean counted = kind == 1 ? e.getValue()[3] > 0 : e.getValue()[2] > 0;
            if (counted && (kind != 2 || depart.equals(stepDepart.get(e.getKey())))) {
                list.add(e);
            }
        }
        final int by = kind == 1 ? 3 : 2;
        list.sort((x, y) -> y.getValue()[by] - x.getValue()[by]);
        String departName = "";
        for (Map<String, String> d : ImHttp.departs) {
            if (depart.equals(d.get("deptId"))) {
                departName = d.get("name");
            }
        }
        StringBuilder out = new StringBuilder();
        for (Map.Entry<String, int[]> e : list) {
            int[] r = e.getValue();
            out.append(out.length() > 0 ? "," : "").append("{\"user_id\":").append(ImHttp.str(e.getKey()))
                    .append(",\"all_step\":").append(r[0]).append(",\"top_step\":").append(r[1]).append(",\"step\":")
                    .append(r[2]).append(",\"week_step\":").append(r[3]).append(",\"depart_name\":")
                    .append(ImHttp.str(departName)).append('}');
        }
        return "{\"success\":\"true\",\"data\":[" + out + "]}";
    }

    // ------------------------------------------------------------------ face lookup

    /** The picture as a 16x16 grey thumbnail, each cell the mean brightness 0..1, or null. */
    static double[] thumb(byte[] picture) throws IOException {
        BufferedImage img = ImageIO.read(new ByteArrayInputStream(picture));
        if (img == null) {
            return null;
        }
        double[] cells = new double[256];
        int[] counts = new int[256];
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                int rgb = img.getRGB(x, y);
                double grey = (0.299 * ((rgb >> 16) & 255) + 0.587 * ((rgb >> 8) & 255) + 0.114 * (rgb & 255)) / 255;
                int cell = (y * 16 / img.getHeight()) * 16 + x * 16 / img.getWidth();
                cells[cell] += grey;
                counts[cell]++;
            }
        }
        for (int i = 0; i < 256; i++) {
            cells[i] = counts[i] == 0 ? 0 : cells[i] / counts[i];
        }
        return cells;
    }

    static String findFace(HttpExchange ex, Body b) throws IOException {
        if (b.files.isEmpty()) {
            throw new IllegalArgumentException("file missing");
        }
        double[] mark = thumb((byte[]) b.files.get(0)[1]);
        if (mark == null) {
            return "{\"code\":400,\"message\":\"not a picture\"}";
        }
        StringBuilder found = new StringBuilder();
        for (int i = 0; i < faces.size(); i++) {
            double distance = 0;
            for (int k = 0; k < 256; k++) {
                distance += Math.abs(mark[k] - faceMarks.get(i)[k]);
            }
            if (distance / 256 < 0.08) {
                Map<String, String> f = faces.get(i);
                found.append(found.length() > 0 ? "," : "").append("{\"name\":").append(ImHttp.str(f.get("name")))
                        .append(",\"depart\":").append(ImHttp.str(f.get("depart"))).append(",\"code\":")
                        .append(ImHttp.str(f.get("code"))).append(",\"score\":")
                        .append(String.format(Locale.US, "%.3f", 1 - distance / 256)).append('}');
            }
        }
        if (found.length() == 0) {
            return "{\"code\":404,\"data\":[]}";
        }
        return "{\"code\":200,\"data\":[{\"data\":[" + found + "]}]}";
    }

    // ------------------------------------------------------------------ door access

    static synchronized String doorScan(Map<String, String> q) {
        String user = q.getOrDefault("userid", "");
        if (ImHttp.byId(user) == null) {
            return "<p id=\"result\">未知用户</p>";
        }
        for (Map<String, String> d : doors) {
            if (d.get("userid").equals(user) && "0".equals(d.get("state"))) {
                return "<p id=\"result\">申请已提交，等待审核</p>";
            }
        }
        Map<String, String> d = new LinkedHashMap<>();
        d.put("userid", user);
        d.put("mobile", q.getOrDefault("mobile", ""));
        d.put("applytime", now());
        d.put("id", String.valueOf(nextId++));
        d.put("state", "0");
        doors.add(d);
        return "<p id=\"result\">申请已提交，等待审核</p>";
    }

    static String doorList(HttpExchange ex, Body b) {
        StringBuilder out = new StringBuilder();
        for (Map<String, String> d : doors) {
            if ("0".equals(d.get("state"))) {
                Map<String, String> u = ImHttp.byId(d.get("userid"));
                out.append(out.length() > 0 ? "," : "").append("{\"id\":").append(ImHttp.str(d.get("id")))
                        .append(",\"userid\":").append(ImHttp.str(d.get("userid"))).append(",\"name\":")
                        .append(ImHttp.str(u == null ? "" : u.get("urealname"))).append(",\"applytime\":")
                        .append(ImHttp.str(d.get("applytime"))).append('}');
            }
        }
        return "{\"success\":\"true\",\"list\":[" + out + "]}";
    }

    static String doorAgree(HttpExchange ex, Body b) {
        String id = need(b, "id");
        for (Map<String, String> d : doors) {
            if (d.get("id").equals(id) && "0".equals(d.get("state"))) {
                d.put("state", "1");
                return "{\"success\":true}";
            }
        }
        return "{\"success\":false,\"message\":\"no open application " + id + "\"}";
    }

    // ------------------------------------------------------------------ articles

    static String columnList(HttpExchange ex, Body b) {
        StringBuilder out = new StringBuilder();
        for (Map<String, String> c : columns) {
            out.append(out.length() > 0 ? "," : "").append("{\"columnId\":").append(ImHttp.str(c.get("columnId")))
                    .append(",\"columnName\":").append(ImHttp.str(c.get("columnName"))).append(",\"columnSort\":")
                    .append(ImHttp.num(c.get("columnSort"))).append('}');
        }
        return "{\"success\":true,\"info\":[" + out + "]}";
    }

    static String saveArticle(HttpExchange ex, Body b) {
        String title = need(b, "msg_title");
        need(b, "userId");
        Map<String, String> a = new LinkedHashMap<>();
        String id = String.valueOf(nextId++);
        a.put("msgtitle", title);
        a.put("introduction", b.fields.getOrDefault("introduction", ""));
        a.put("columnIds", b.fields.getOrDefault("columnIds", ""));
        a.put("isallowcomment", b.fields.getOrDefault("isallowcomment", ""));
        a.put("userId", b.fields.get("userId"));
        a.put("release_time", b.fields.getOrDefault("release_time", now()));
        // the paragraphs name their pictures by file name; the stored pictures get server paths
        String content = b.fields.getOrDefault("msg_content", "");
        String head = "";
        for (Object[] f : b.files) {
            String path = store(f);
            if (head.isEmpty()) {
                head = path;
            }
            content = content.replace("\"" + f[0] + "\"", "\"" + path + "\"");
        }
        a.put("headImg", head);
        a.put("msgcontentarr", content.isEmpty() ? "[]" : content);
        articles.put(id, a);
        return "{\"success\":true,\"messageId\":" + ImHttp.str(id) + "}";
    }

    static String article(HttpExchange ex, Body b) {
        Map<String, String> a = articles.get(b.fields.getOrDefault("messageId", ""));
        if (a == null) {
            throw new IllegalArgumentException("no article");
        }
        return "{\"msgAll\":{\"headImg\":" + ImHttp.str(a.get("headImg")) + "},\"msgAllMap\":{\"msgtitle\":"
                + ImHttp.str(a.get("msgtitle")) + ",\"introduction\":" + ImHttp.str(a.get("introduction"))
                + ",\"msgcontentarr\":" + ImHttp.str(a.get("msgcontentarr")) + "}}";
    }

    static void uploaded(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] data;
        synchronized (AppsHttp.class) {
            data = uploads.get(path.substring(path.lastIndexOf('/') + 1));
        }
        if (data == null) {
            ImHttp.send(ex, 404, "not found".getBytes(StandardCharsets.UTF_8), "text/plain");
        } else {
            ImHttp.send(ex, 200, data, "application/octet-stream");
        }
    }

    // ------------------------------------------------------------------ plumbing

    /** The query, and a form or multipart body's fields and files. */
    static Body body(HttpExchange ex) throws IOException {
        Body b = new Body();
        b.fields.putAll(ImHttp.query(ex));
        if (!"POST".equals(ex.getRequestMethod())) {
            return b;
        }
        byte[] raw = ImHttp.readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher bm = type == null ? null : Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
        if (bm != null && type.toLowerCase(Locale.ROOT).contains("multipart") && bm.find()) {
            parts(raw, bm.group(1), b);
        } else {
            b.fields.putAll(ImHttp.parse(new String(raw, StandardCharsets.UTF_8)));
        }
        return b;
    }

    static void parts(byte[] body, String boundary, Body b) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delim = "--" + boundary;
        int pos = text.indexOf(delim);
        Pattern name = Pattern.compile("name=\"([^\"]*)\"");
        Pattern file = Pattern.compile("filename=\"([^\"]*)\"");
        while (pos >= 0) {
            int headEnd = text.indexOf("\r\n\r\n", pos);
            int next = text.indexOf(delim, pos + delim.length());
            if (headEnd < 0 || next < 0) {
                return;
            }
            String head = text.substring(pos, headEnd);
            int start = headEnd + 4;
            byte[] content = new byte[Math.max(0, next - 2 - start)];
            System.arraycopy(body, start, content, 0, content.length);
            Matcher fn = file.matcher(head);
            Matcher n = name.matcher(head);
            if (fn.find()) {
                String fileName = new String(fn.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                if (content.length > 0) {
                    b.files.add(new Object[] {fileName, content});
                }
            } else if (n.find()) {
                b.fields.put(n.group(1), new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }
}
