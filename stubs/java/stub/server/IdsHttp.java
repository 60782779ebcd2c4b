/*
 * Stands in for the sign-in servers around the IM server: the TrueIDS identity server and its SSO front, the
 * supervisor system's login, the guest (temporary user) service, the web-login QR service, the VPN gateway's
 * password sign-in (what the garsadex SDK stand-in asks) and the IMS identity server of the certificate SDK
 * (IMSSdk, routes under /MAuthServer/, in IdsIms), and the SSL VPN gateway (HTTPS on 127.0.0.1:18443, in
 * IdsSslVpn). Routes on the one stand-in HTTP server (127.0.0.1:18080):
 *   GET  /ids/.../user/loginOn?username&password     TrueIDS sign-in: {"sussce":true, userid, realname, ...}
 *   GET  /ids/.../loginIn?username&password           SSO sign-in: {"success":"true", userid, realname, ...}
 *   GET  /ids/.../remoteLogin?username&password&service&loginUrl&submit   the same, CAS form
 *   GET  /ids/.../user/sm3Encrypt?content=            the SM3 digest (hex) the IDS keeps passwords as
 *   GET  /ids/.../user/modifyPwd?loginName&oldPwd&pwd[&rePwd]   {"success":"true"|"false", "msg"}
 *   GET  /ids/.../dept/getVersionInfo                 the directory's version {"data":[{vname, vid, vutimes, cid, vtype}]}
 *   GET  /ids/.../dept/getDeptAndEmpInfos             the whole directory {"depts":[...], "emps":[...]}
 *   POST /ids/.../dept/uploadHeadImg (multipart userId, headImg)  a user's photo {"success", "message", "url"},
 *        set as the user's icon in the directory; GET /ids/.../headImg/NAME gives it back
 *   GET  /ids/pass  the recover-password page (PASS_URL); POST /ids/pass (username, mobile, pwd) sets a new
 *        password when the mobile number is the one the directory has for the user
 *   GET  /ERSunshine/mobile_registerLogin.do?loginName&password  supervisor login {"msg":success|fail|uncheck}
 *   GET  /api/temp_user?method=apply&mac | method=check&uuid&mac   guest accounts {"success":"0"|"-1"|"-2"}
 *   GET  /api/idRegister?id&sim&mac&username   binds the phone (the directory's mobile1 of a user) to the device
 *        (IMEI id, SIM sim, mac): {"success":true} or error -1 (a part missing), -2 (no user has that phone), -3 (the
 *        phone is bound already), -4 (the device is bound to another user). With system property stub.bindDevice
 *        the IM server's /api/userlogin asks for it: error -3 for a user with no device yet, -4 for another device.
 *   GET  /oa/func/settings_saveMobileId.do?userId&mobileId&type   the settings' device binding: type 1 binds the
 *        user to the phone, type 2 lifts it: {"success":true} or false with a message
 *   GET  /ids/qr/new -> {"uuid"};  POST /ids/qr/confirm (userId, uuid): 200 the first time, 410 after that,
 *        404 for an unknown code;  GET /ids/qr/state?uuid= -> {"state":"pending"|"confirmed", "userId"};
 *        stubs/data/ids/qr_codes.json seeds codes of web pages already open (webpc0001, webpc0002)
 *   POST /vpn/auth (address, username, password) -> {"code":0, "msg", "session"} or {"code":n, "msg"}
 *   POST /vpn/gw/hello|settings|policy|login|logout (gateway, device | session): the certificate VPN gateway
 *        the VPN SDK's native client asks (stub.natives.Vpn): settings {"workMode", "settings"}, the routes of
 *        the private network, a session per device up to the gateway's client licences (system property
 *        stub.vpn.licences, default 5; more gives code 119, the SDK's "licence count full")
 * The people are the IM directory's (ImHttp.users): a password given to the IDS may be the plain one or its
 * SM3 digest. The IDS keeps its own passwords: a user's is the directory's until it is changed here (modifyPwd,
 * /ids/pass), and a change here leaves the IM server's password alone (a sign-on unit signs in to IM with its
 * shared password, meta-data LoginIDSPassWord). Guests are added to that directory for their time
 * (system property stub.guest.ttl, seconds, default one day; stub.guest.max guests, default 20); stubs/data/
 * ids/guests.json seeds guests, e.g. one already expired. VPN accounts come from stubs/data/ids/vpn_accounts.json.
 */
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class IdsHttp {

    /** Guests: username -> {uid, mac, expires (ms)}. */
    static final Map<String, Map<String, String>> guests = new LinkedHashMap<>();
    /** Web-login QR codes: uuid -> "" while pending, the confirming userId after. */
    static final Map<String, String> qrCodes = new LinkedHashMap<>();
    /** Devices bound by phone: uid -> IMEI. */
    static final Map<String, String> devices = new LinkedHashMap<>();
    /** Devices bound in the settings (设备绑定): uid -> the phone's id. */
    static final Map<String, String> mobileIds = new LinkedHashMap<>();
    /** The passwords changed at the IDS: username -> password (the others are the directory's). */
    static final Map<String, String> passwords = new LinkedHashMap<>();
    static final List<Map<String, String>> vpnAccounts = new ArrayList<>();
    /** Gateway sessions: session -> device. */
    static final Map<String, String> vpnSessions = new LinkedHashMap<>();
    /** The private network's hosts the gateway routes (documentation addresses: never reached). */
    static final String[] VPN_ROUTES = {"192.0.2.10", "192.0.2.11"};

    public static void register(HttpServer http) {
        load();
        http.createContext("/ids/", IdsHttp::ids);
        http.createContext("/ERSunshine/mobile_registerLogin.do", ex -> ImHttp.answer(ex, supervisor(ImHttp.query(ex))));
        http.createContext("/api/temp_user", ex -> ImHttp.answer(ex, tempUser(ImHttp.query(ex))));
        http.createContext("/api/idRegister", ex -> ImHttp.answer(ex, idRegister(ImHttp.query(ex))));
        http.createContext("/oa/func/settings_saveMobileId.do", ex -> ImHttp.answer(ex, saveMobileId(ImHttp.query(ex))));
        http.createContext("/vpn/auth", ex -> ImHttp.answer(ex, vpnAuth(ImHttp.form(ex))));
        http.createContext("/vpn/gw/", ex -> ImHttp.answer(ex, gateway(ex.getRequestURI().getPath(), ImHttp.form(ex))));
        IdsIms.register(http);
        try {
            IdsSslVpn.start();
        } catch (Exception e) {
            throw new IllegalStateException("SSL VPN stand-in: " + e, e);
        }
    }

    static synchronized void load() {
        if (ImHttp.users.isEmpty()) {
            ImHttp.load();
        }
        File dir = new File(ImHttp.dataDir(), "ids");
        vpnAccounts.clear();
        vpnAccounts.addAll(ImHttp.readObjects(new File(dir, "vpn_accounts.json")));
        guests.clear();
        for (Map<String, String> g : ImHttp.readObjects(new File(dir, "guests.json"))) {
            addGuest(g.get("username"), g.get("uid"), g.get("mac"), Long.parseLong(g.get("expires")));
        }
        qrCodes.clear();
        for (Map<String, String> q : ImHttp.readObjects(new File(dir, "qr_codes.json"))) {
            qrCodes.put(q.get("uuid"), "");
        }
        vpnSessions.clear();
        devices.clear();
        mobileIds.clear();
        passwords.clear();
    }

    static void ids(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.endsWith("/dept/uploadHeadImg")) {
            headImg(ex);
            return;
        }
        Map<String, String> q = ImHttp.form(ex);
        if (path.endsWith("/user/loginOn")) {
            ImHttp.answer(ex, loginOn(q));
        } else if (path.endsWith("/loginIn") || path.endsWith("/remoteLogin")) {
            ImHttp.answer(ex, loginIn(q));
        } else if (path.endsWith("/user/sm3Encrypt")) {
            String content = q.get("content");
            ImHttp.send(ex, 200, IdsSm3.hex(content == null ? "" : content).getBytes(StandardCharsets.UTF_8),
                    "text/plain; charset=utf-8");
        } else if (path.endsWith("/user/modifyPwd")) {
            ImHttp.answer(ex, modifyPwd(q));
        } else if (path.endsWith("/dept/getVersionInfo")) {
            ImHttp.answer(ex, versionInfo());
        } else if (path.endsWith("/dept/getDeptAndEmpInfos")) {
            String depts = ImHttp.depart(q);
            depts = depts.substring(depts.indexOf("\"depts\""), depts.indexOf(",\"count\""));
            String emps = ImHttp.userlist(new LinkedHashMap<String, String>());
            ImHttp.answer(ex, "{\"success\":true," + depts + ",\"emps\":" + emps.substring(emps.indexOf('[')));
        } else if (path.contains("/headImg/")) {
            String name = path.substring(path.indexOf("/headImg/") + "/headImg/".length());
            File f = new File(new File(ImHttp.filesDir(), "head"), name);
            if (!name.matches("[\\w.-]+") || !f.isFile()) {
                ImHttp.send(ex, 404, new byte[0], "text/plain");
            } else {
                ImHttp.send(ex, 200, java.nio.file.Files.readAllBytes(f.toPath()), "image/jpeg");
            }
        } else if (path.equals("/ids/pass")) {
            String page = "POST".equals(ex.getRequestMethod()) ? recover(q) : "";
            ImHttp.send(ex, 200, passPage(page).getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
        } else if (path.equals("/ids/qr/new")) {
            ImHttp.answer(ex, "{\"uuid\":" + ImHttp.str(newQr()) + "}");
        } else if (path.equals("/ids/qr/confirm")) {
            qrConfirm(ex, q);
        } else if (path.equals("/ids/qr/state")) {
            ImHttp.answer(ex, qrState(q.get("uuid")));
        } else {
            ImHttp.send(ex, 404, new byte[0], "text/plain");
        }
    }

    // ------------------------------------------------------------------ identity

    /** The directory user whose password (plain, or its SM3 digest) matches; null otherwise. */
    static Map<String, String> check(String username, String password) {
        if (username == null || password == null) {
            return null;
        }
        Map<String, String> u = ImHttp.byName(username);
        if (u == null) {
            return null;
        }
        synchronized (ImHttp.class) {
            String stored = passwords.getOrDefault(u.get("username"), u.get("password"));
            return stored != null && (stored.equals(password) || IdsSm3.hex(stored).equalsIgnoreCase(password)) ? u : null;
        }
    }

    static String departmentName(Map<String, String> u) {
        for (Map<String, String> d : ImHttp.departs) {
            if (d.get("deptId") != null && d.get("deptId").equals(u.get("deptId"))) {
                return d.get("name");
            }
        }
        return "";
    }

    static String loginOn(Map<String, String> q) {
        Map<String, String> u = check(q.get("username"), q.get("password"));
        if (u == null) {
            return "{\"sussce\":false,\"error\":\"用户名或密码错误\"}";
        }
        if ("0".equals(u.get("enabled"))) {
            return "{\"sussce\":false,\"error\":\"账号已停用\"}";
        }
        return "{\"sussce\":true,\"loginname\":" + ImHttp.str(u.get("username")) + ",\"userid\":" + ImHttp.str(u.get("uid"))
                + ",\"realname\":" + ImHttp.str(u.get("urealname")) + ",\"departmentName\":" + ImHttp.str(departmentName(u))
                + ",\"vid\":" + ImHttp.str(u.getOrDefault("vid", "1")) + ",\"g\":" + ImHttp.str(u.getOrDefault("g", ""))
                + ",\"phone\":" + ImHttp.str(u.getOrDefault("mobile1", "")) + "}";
    }

    static String loginIn(Map<String, String> q) {
        Map<String, String> u = check(q.get("username"), q.get("password"));
        if (u == null || "0".equals(u.get("enabled"))) {
            return "{\"success\":\"false\",\"msg\":\"用户名或密码错误\"}";
        }
        return "{\"success\":\"true\",\"userid\":" + ImHttp.str(u.get("uid")) + ",\"realname\":"
                + ImHttp.str(u.get("urealname")) + ",\"departmentName\":" + ImHttp.str(departmentName(u)) + "}";
    }

    static String modifyPwd(Map<String, String> q) {
        Map<String, String> u = check(q.get("loginName"), q.get("oldPwd"));
        String pwd = q.get("pwd");
        if (u == null) {
            return "{\"success\":\"false\",\"msg\":\"原密码错误\"}";
        }
        if (pwd == null || pwd.length() < 6) {
            return "{\"success\":\"false\",\"msg\":\"新密码至少6位\"}";
        }
        if (q.containsKey("rePwd") && !pwd.equals(q.get("rePwd"))) {
            return "{\"success\":\"false\",\"msg\":\"两次输入的密码不一致\"}";
        }
        synchronized (ImHttp.class) {
            passwords.put(u.get("username"), pwd);
        }
        return "{\"success\":\"true\",\"msg\":\"修改成功\"}";
    }

    /** The directory's version: it changes whenever a person joins or leaves (vutimes). */
    static String versionInfo() {
        int size;
        synchronized (ImHttp.class) {
            size = ImHttp.users.size() + ImHttp.departs.size();
        }
        return "{\"success\":true,\"data\":[{\"vname\":\"通讯录\",\"vid\":1,\"vutimes\":" + size
                + ",\"cid\":1,\"vtype\":4}]}";
    }

    /** Keeps the photo of the multipart body (part headImg) of the user userId and makes it the user's icon. */
    static void headImg(HttpExchange ex) throws IOException {
        byte[] body = ImHttp.readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        java.util.regex.Matcher b = java.util.regex.Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type == null ? "" : type);
        Object[] part = b.find() ? ImHttp.filePart(body, b.group(1)) : null;
        String text = new String(body, StandardCharsets.ISO_8859_1);
        java.util.regex.Matcher id = java.util.regex.Pattern.compile("name=\"userId\"[^\r]*\r\n(?:[^\r]+\r\n)*\r\n([^\r]*)\r\n").matcher(text);
        Map<String, String> u = id.find() ? ImHttp.byId(id.group(1)) : null;
        if (part == null || u == null) {
            ImHttp.answer(ex, "{\"success\":false,\"message\":\"上传失败\"}");
            return;
        }
        String name = u.get("uid") + "-" + UUID.randomUUID().toString().replace("-", "").substring(0, 8) + ".jpg";
        File dir = new File(ImHttp.filesDir(), "head");
        dir.mkdirs();
        java.nio.file.Files.write(new File(dir, name).toPath(), (byte[]) part[0]);
        String path = ex.getRequestURI().getPath();
        String icon = "http://" + ImHttp.HTTP_IP + path.substring(0, path.length() - "dept/uploadHeadImg".length())
                + "headImg/" + name;
        synchronized (ImHttp.class) {
            u.put("icon", icon);
        }
        System.out.println("stand-in: the directory's icon of " + u.get("username") + " is " + icon);
        ImHttp.answer(ex, "{\"success\":true,\"message\":\"上传成功\",\"url\":" + ImHttp.str(name) + "}");
    }

    /** Sets a new password for the user whose directory mobile number is given; the outcome as text. */
    static String recover(Map<String, String> q) {
        Map<String, String> u = q.get("username") == null ? null : ImHttp.byName(q.get("username"));
        String pwd = q.get("pwd");
        if (u == null || q.get("mobile") == null || !q.get("mobile").equals(u.get("mobile1"))) {
            return "用户名与手机号不匹配";
        }
        if (pwd == null || pwd.length() < 6) {
            return "新密码至少6位";
        }
        synchronized (ImHttp.class) {
            passwords.put(u.get("username"), pwd);
        }
        return "密码已重置，请用新密码登录";
    }

    static String passPage(String message) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>找回密码</title></head><body>"
                + "<form method=\"post\" action=\"/ids/pass\">"
                + "<p><input name=\"username\" placeholder=\"用户名\"></p>"
                + "<p><input name=\"mobile\" placeholder=\"手机号\"></p>"
                + "<p><input name=\"pwd\" type=\"password\" placeholder=\"新密码\"></p>"
                + "<p><button type=\"submit\">重置密码</button></p></form>"
                + (message.isEmpty() ? "" : "<p id=\"result\">" + message + "</p>") + "</body></html>";
    }

    static String supervisor(Map<String, String> q) {
        Map<String, String> u = check(q.get("loginName"), q.get("password"));
        if (u == null) {
            return "{\"msg\":\"fail\"}";
        }
        if ("0".equals(u.get("enabled"))) {
            return "{\"msg\":\"uncheck\"}";
        }
        return "{\"msg\":\"success\",\"data\":{\"guid\":" + ImHttp.str(u.get("uid")) + ",\"userName\":"
                + ImHttp.str(u.get("urealname")) + ",\"project_guid\":" + ImHttp.str(u.get("deptId"))
                + ",\"project_name\":" + ImHttp.str(departmentName(u)) + ",\"station\":"
                + ImHttp.str(u.getOrDefault("job", "")) + "}}";
    }

    // ------------------------------------------------------------------ guests

    static long guestTtl() {
        return Long.getLong("stub.guest.ttl", 86400L) * 1000L;
    }

    static synchronized void addGuest(String username, String uid, String mac, long expires) {
        Map<String, String> g = new LinkedHashMap<>();
        g.put("uid", uid);
        g.put("mac", mac == null ? "" : mac);
        g.put("expires", String.valueOf(expires));
        guests.put(username, g);
        synchronized (ImHttp.class) {
            if (ImHttp.byName(username) == null) {
                Map<String, String> u = new LinkedHashMap<>();
                u.put("uid", uid);
                u.put("username", username);
                u.put("password", "123456");
                u.put("urealname", "游客" + username.substring(Math.max(0, username.length() - 4)));
                u.put("cid", "1");
                u.put("csid", "1");
                u.put("deptId", "");
                u.put("vid", "1");
                u.put("level", "0");
                u.put("vtype", "1");
                u.put("enabled", "1");
                ImHttp.users.add(u);
            }
        }
        // the IM server signs the guest in too
        ImTcp.addUser(uid, username, "游客" + username.substring(Math.max(0, username.length() - 4)));
    }

    static synchronized String tempUser(Map<String, String> q) {
        String method = q.get("method");
        String mac = q.getOrDefault("mac", "");
        long now = System.currentTimeMillis();
        if ("apply".equals(method)) {
            for (Map.Entry<String, Map<String, String>> e : guests.entrySet()) {
                Map<String, String> g = e.getValue();
                if (g.get("mac").equals(mac) && Long.parseLong(g.get("expires")) > now) {
                    return "{\"success\":\"0\",\"data\":" + ImHttp.str(e.getKey()) + "}";
                }
            }
            int live = 0;
            for (Map<String, String> g : guests.values()) {
                if (Long.parseLong(g.get("expires")) > now) {
                    live++;
                }
            }
            if (live >= Integer.getInteger("stub.guest.max", 20)) {
                return "{\"success\":\"-2\",\"message\":\"没有可分配的游客账号\"}";
            }
            int n = 1;
            while (guests.containsKey(String.format("yk%04d", n))) {
                n++;
            }
            String username = String.format("yk%04d", n);
            addGuest(username, String.valueOf(9000 + n), mac, now + guestTtl());
            return "{\"success\":\"0\",\"data\":" + ImHttp.str(username) + "}";
        }
        if ("check".equals(method)) {
            String uuid = q.get("uuid");
            for (Map<String, String> g : guests.values()) {
                if (g.get("uid").equals(uuid)) {
                    return Long.parseLong(g.get("expires")) > now ? "{\"success\":\"0\"}"
                            : "{\"success\":\"-2\",\"message\":\"游客账号已过期\"}";
                }
            }
            return "{\"success\":\"-1\",\"message\":\"游客账号不存在\"}";
        }
        return "{\"success\":\"-1\",\"message\":\"未知的method\"}";
    }

    // ------------------------------------------------------------------ devices bound by phone

    static synchronized String idRegister(Map<String, String> q) {
        String id = q.get("id"), phone = q.get("username");
        if (id == null || id.isEmpty() || q.get("sim") == null || q.get("sim").isEmpty() || phone == null || phone.isEmpty()) {
            return ImHttp.error(-1, "参数不完整");
        }
        Map<String, String> u = null;
        synchronized (ImHttp.class) {
            for (Map<String, String> each : ImHttp.users) {
                if (phone.equals(each.get("mobile1"))) {
                    u = each;
                }
            }
        }
        if (u == null) {
            return ImHttp.error(-2, "用户不存在");
        }
        if (devices.containsKey(u.get("uid"))) {
            return ImHttp.error(-3, "该手机号已注册");
        }
        if (devices.containsValue(id)) {
            return ImHttp.error(-4, "该设备已绑定其他账号");
        }
        devices.put(u.get("uid"), id);
        return "{\"success\":true}";
    }

    /** The settings' device binding: type 1 binds the user to the phone mobileId, type 2 lifts it. */
    static synchronized String saveMobileId(Map<String, String> q) {
        String uid = q.get("userId"), id = q.get("mobileId"), type = q.get("type");
        if (uid == null || ImHttp.byId(uid) == null || id == null || id.isEmpty()) {
            return "{\"success\":false,\"message\":\"参数不完整\"}";
        }
        if ("1".equals(type)) {
            mobileIds.put(uid, id);
        } else if ("2".equals(type)) {
            mobileIds.remove(uid);
        } else {
            return "{\"success\":false,\"message\":\"type 1 or 2\"}";
        }
        System.out.println("stand-in: devices bound in the settings " + mobileIds);
        return "{\"success\":true}";
    }

    /** What the IM login says of the device the user signs in from: null when it may go on. */
    static synchronized String device(Map<String, String> u, String deviceId) {
        if (!Boolean.getBoolean("stub.bindDevice")) {
            return null;
        }
        String bound = devices.get(u.get("uid"));
        if (bound == null) {
            return ImHttp.error(-3, "请先用手机号注册本设备");
        }
        return bound.equals(deviceId) ? null : ImHttp.error(-4, "未绑定本设备，请联系管理员");
    }

    // ------------------------------------------------------------------ QR login

    static synchronized String newQr() {
        String uuid = UUID.randomUUID().toString().replace("-", "");
        qrCodes.put(uuid, "");
        return uuid;
    }

    static void qrConfirm(HttpExchange ex, Map<String, String> q) throws IOException {
        String uuid = q.get("uuid");
        String userId = q.get("userId");
        int code;
        String body;
        synchronized (IdsHttp.class) {
            if (uuid == null || !qrCodes.containsKey(uuid)) {
                code = 404;
                body = "{\"success\":false,\"message\":\"二维码无效\"}";
            } else if (!qrCodes.get(uuid).isEmpty()) {
                code = 410;
                body = "{\"success\":false,\"message\":\"二维码已使用\"}";
            } else if (userId == null || ImHttp.byId(userId) == null) {
                code = 403;
                body = "{\"success\":false,\"message\":\"用户不存在\"}";
            } else {
                qrCodes.put(uuid, userId);
                code = 200;
                body = "{\"success\":true,\"message\":\"已确认登录\"}";
            }
        }
        ImHttp.send(ex, code, body.getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    static synchronized String qrState(String uuid) {
        String userId = uuid == null ? null : qrCodes.get(uuid);
        if (userId == null) {
            return "{\"state\":\"unknown\"}";
        }
        return userId.isEmpty() ? "{\"state\":\"pending\"}"
                : "{\"state\":\"confirmed\",\"userId\":" + ImHttp.str(userId) + "}";
    }

    // ------------------------------------------------------------------ VPN gateway

    static synchronized String vpnAuth(Map<String, String> f) {
        String username = f.get("username");
        String password = f.get("password");
        if (username == null || username.isEmpty() || password == null || password.isEmpty()) {
            return "{\"code\":1,\"msg\":\"用户名或密码为空\"}";
        }
        for (Map<String, String> a : vpnAccounts) {
            if (username.equals(a.get("username"))) {
                if (!password.equals(a.get("password"))) {
                    break;
                }
                if ("0".equals(a.get("enabled"))) {
                    return "{\"code\":3,\"msg\":\"账号已禁用\"}";
                }
                return "{\"code\":0,\"msg\":\"认证成功\",\"session\":" + ImHttp.str(UUID.randomUUID().toString()) + "}";
            }
        }
        return "{\"code\":2,\"msg\":\"用户名或密码错误\"}";
    }

    static synchronized String gateway(String path, Map<String, String> f) {
        String device = f.get("device");
        String op = path.substring("/vpn/gw/".length());
        if (op.equals("logout")) {
            return vpnSessions.remove(f.get("session")) != null ? "{\"code\":0,\"msg\":\"退出成功\"}"
                    : "{\"code\":3,\"msg\":\"会话不存在\"}";
        }
        if (device == null || device.isEmpty() || f.get("gateway") == null) {
            return "{\"code\":100,\"msg\":\"缺少请求参数\"}";
        }
        switch (op) {
            case "hello":
                return "{\"code\":0,\"msg\":\"设置服务地址成功\"}";
            case "settings":
                return "{\"code\":0,\"workMode\":3,\"settings\":{\"inputCertMode\":2}}";
            case "policy": {
                StringBuilder sb = new StringBuilder();
                for (String r : VPN_ROUTES) {
                    sb.append(sb.length() == 0 ? "" : ",").append(ImHttp.str(r));
                }
                return "{\"code\":0,\"routes\":[" + sb + "]}";
            }
            case "login": {
                vpnSessions.values().remove(device);
                if (vpnSessions.size() >= Integer.getInteger("stub.vpn.licences", 5)) {
                    return "{\"code\":119,\"msg\":\"当前客户端授权数量已满\"}";
                }
                String session = UUID.randomUUID().toString().replace("-", "");
                vpnSessions.put(session, device);
                return "{\"code\":0,\"msg\":\"登录成功\",\"session\":\"" + session + "\"}";
            }
            default:
                return "{\"code\":100,\"msg\":\"未知请求\"}";
        }
    }
}
