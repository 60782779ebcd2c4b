/*
 * Stand-in for the OA servers' mail and function routes. Registered on the
 * one stand-in HTTP server (127.0.0.1:18080), one context per exact path:
 *   /oa/mail/  (config MAIL_URL)
 *     mail4m_getMailList.do       POST {type 0 inbox|1 sent|3 trash, pagesize, column(page), title, userId}
 *     mail4m_getContentOfMail.do  POST {messageId}: the mail (marks an inbox copy read)
 *     mail4m_saveMail.do          POST the mail JSON (userId, title, contant, to, cc, bcc, attach):
 *                                 one sent copy for the sender, one inbox copy for every receiver
 *     mail4m_setMailToDeleted.do / mail4m_deleteMail.do / mail4m_revertMail.do  POST {messageIds:[...]}
 *     attachment_uploadAtt4M.do?uploadfilename=  raw body: stores the file, answers {filePath} (ending in &name=)
 *     attachment_download.do?id=  the stored file
 *     attachment_upload.do        raw body, header filename: a local file to seal, stored and converted to PDF:
 *                                 {success:"true", tmpFileName} (a PDF as it is, a picture as a page of its own;
 *                                 other kinds can't be converted here: {success:"false"})
 *     attachment_convert.do?filepath=attachment_download.do?id=  the same for a stored attachment
 *     attachment_checkurl.do?filename=  the converted file: {success:"true", data: its attachment_download.do path,
 *                                 ending in &name= and the PDF's name}
 *   /oa/func/  (config FUNCTIONS)
 *     mobile_toAddWorkDiary4Mobile.do?userId=[&workLogContent=&log_content=&saveOrSubmit=]  the page that writes a
 *                                   new entry: a form (title, text, 保存/提交) that comes back here and adds it
 *     mobile_getWorkLogByUserId.do  POST {userId, pageNum, title}: the user's diary entries, newest first (title:
 *                                   those whose title or text holds it)
 *     mobile_addWorkLogByUserId.do  POST {userId, userName, workLogContent, log_content, content_formobile,
 *                                   workLogDate, workLogId, saveOrSubmit}: adds or changes an entry
 *     mobile_deleteWorkLogById.do   POST {userId, workLogId}
 *     mobile_searchWorkLog.do       POST {userId, keyword}: the user's entries whose title or text holds it
 *     mobile_getWorkLog.do          POST {userId, pageNum}: colleagues' submitted entries, grouped by day
 *     mobile_getCriticismForWorkLog.do  POST {id}: an entry's comments
 *     mobile_addCriticismForWorkLog.do  POST {userId, dailyId, comment_signer, comment_content}
 *     mobile_getEmpByLeaderId.do?userId=  the employees the user leads (a user with leader 1 in users.json leads
 *                                   the other enabled users of the department): [{employeeName, employeeGuid}]
 *     mobile_getOtherWorkDiary.do   POST {userId, empId, pageNum, title}: the submitted entries of an employee
 *                                   the user leads (title: those whose title or text holds it)
 *     mobile_readWorkDiary.do?id=&userId=[&comment_content=]  the entry as a page for its writer or the writer's
 *                                   leader: text, comments and a comment form (the form comes back here with
 *                                   comment_content: the reader's comment is added first)
 * Everything lives in memory, seeded from stubs/data/oa (mails.json, diaries.json; a mail's attached files from
 * files/).
 * The home menu and documents inbox (OaHttpDocs) and the notices, schedule, contacts and file cabinet
 * (OaHttpFunc) register here too.
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class OaHttp {

    static final String MAIL = "/oa/mail/";
    static final String FUNC = "/oa/func/";

    /** One copy of a mail in a user's box: owner, box (0 inbox, 1 sent), read, deleted, the mail. */
    static final List<JsonObject> mails = new ArrayList<>();
    static final Map<String, byte[]> files = new LinkedHashMap<>();
    static final Map<String, String> fileNames = new LinkedHashMap<>();
    static final List<JsonObject> diaries = new ArrayList<>();
    static final List<JsonObject> comments = new ArrayList<>();
    static int nextId = 1;

    public static void register(HttpServer http) {
        load();
        route(http, MAIL + "mail4m_getMailList.do", OaHttp::mailList);
        route(http, MAIL + "mail4m_getContentOfMail.do", OaHttp::mailContent);
        route(http, MAIL + "mail4m_saveMail.do", OaHttp::saveMail);
        route(http, MAIL + "mail4m_setMailToDeleted.do", b -> mailFlag(b, "deleted", true));
        route(http, MAIL + "mail4m_revertMail.do", b -> mailFlag(b, "deleted", false));
        route(http, MAIL + "mail4m_deleteMail.do", b -> mailFlag(b, "removed", true));
        http.createContext(MAIL + "attachment_uploadAtt4M.do", OaHttp::upload);
        http.createContext(MAIL + "attachment_download.do", OaHttp::download);
        http.createContext(MAIL + "attachment_upload.do", OaHttp::uploadToConvert);
        route(http, MAIL + "attachment_convert.do", OaHttp::convert);
        route(http, MAIL + "attachment_checkurl.do", OaHttp::converted);
        route(http, FUNC + "mobile_getWorkLogByUserId.do", OaHttp::myDiaries);
        route(http, FUNC + "mobile_addWorkLogByUserId.do", OaHttp::addDiary);
        route(http, FUNC + "mobile_deleteWorkLogById.do", OaHttp::deleteDiary);
        route(http, FUNC + "mobile_searchWorkLog.do", OaHttp::searchDiaries);
        route(http, FUNC + "mobile_getWorkLog.do", OaHttp::workDiaries);
        route(http, FUNC + "mobile_getCriticismForWorkLog.do", OaHttp::diaryComments);
        route(http, FUNC + "mobile_addCriticismForWorkLog.do", OaHttp::addComment);
        route(http, FUNC + "mobile_getEmpByLeaderId.do", OaHttp::ledBy);
        route(http, FUNC + "mobile_getOtherWorkDiary.do", OaHttp::otherDiaries);
        http.createContext(FUNC + "mobile_readWorkDiary.do", ex -> page(ex, false));
        http.createContext(FUNC + "mobile_toAddWorkDiary4Mobile.do", ex -> page(ex, true));
        OaHttpDocs.register(http);
        OaHttpFunc.register(http);
        OaHttpApps.register(http);
    }

    static void page(HttpExchange ex, boolean add) throws IOException {
        String html;
        try {
            JsonObject req = body(ex);
            synchronized (OaHttp.class) {
                html = add ? addDiaryPage(req) : readDiary(req);
            }
        } catch (Exception e) {
            html = "<p>" + esc(String.valueOf(e.getMessage())) + "</p>";
        }
        send(ex, 200, html.getBytes(StandardCharsets.UTF_8), "text/html;charset=utf-8");
    }

    interface Route {
        String answer(JsonObject body) throws Exception;
    }

    static void route(HttpServer http, String path, final Route route) {
        http.createContext(path, new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                String text;
                int code = 200;
                try {
                    JsonObject body = body(ex);
                    synchronized (OaHttp.class) {
                        text = route.answer(body);
                    }
                } catch (Exception e) {
                    code = 400;
                    text = "{\"success\":\"0\",\"message\":\"" + e.getMessage() + "\"}";
                }
                send(ex, code, text.getBytes(StandardCharsets.UTF_8), "application/json;charset=utf-8");
            }
        });
    }

    // ------------------------------------------------------------------ data

    static synchronized void load() {
        mails.clear();
        diaries.clear();
        comments.clear();
        files.clear();
        fileNames.clear();
        nextId = 1;
        String dir = System.getProperty("stub.data", "stubs/data") + "/oa/";
        try {
            for (JsonElement e : readArray(dir + "mails.json")) {
                JsonObject mail = e.getAsJsonObject();
                for (JsonElement a : mail.has("attach") ? mail.getAsJsonArray("attach") : new JsonArray()) {
                    seedFile(a.getAsJsonObject(), dir);
                }
                deliver(mail);
            }
            for (JsonElement e : readArray(dir + "diaries.json")) {
                JsonObject d = e.getAsJsonObject();
                d.addProperty("id", String.valueOf(nextId++));
                d.addProperty("submitTime", d.get("time").getAsString());
                d.addProperty("content_formobile", "");
                d.addProperty("status", "1");
                diaries.add(d);
            }
        } catch (IOException e) {
            throw new IllegalStateException("can't read " + dir, e);
        }
    }

    /** A seeded attachment's file (stubs/data/oa/files/): stored, at an address that ends in its name. */
    static void seedFile(JsonObject att, String dir) throws IOException {
        byte[] data = Files.readAllBytes(new File(dir + "files/" + str(att, "file")).toPath());
        String id = "f" + (nextId++);
        files.put(id, data);
        fileNames.put(id, str(att, "name"));
        att.addProperty("size", String.valueOf(data.length));
        att.addProperty("url", "attachment_download.do?id=" + id + "&name=" + URLEncoder.encode(str(att, "name"), "UTF-8"));
    }

    static JsonArray readArray(String path) throws IOException {
        File f = new File(path);
        if (!f.exists()) {
            return new JsonArray();
        }
        return JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)).getAsJsonArray();
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    // ------------------------------------------------------------------ mail

    /** Files the mail: a sent copy for the sender, an inbox copy for every receiver. */
    static void deliver(JsonObject mail) {
        if (!mail.has("date")) {
            mail.addProperty("date", now());
        }
        String sender = mail.getAsJsonObject("from").get("id").getAsString();
        mails.add(copy(sender, 1, mail));
        for (String key : new String[]{"to", "cc", "bcc"}) {
            for (JsonElement r : mail.getAsJsonArray(key)) {
                mails.add(copy(r.getAsJsonObject().get("id").getAsString(), 0, mail));
            }
        }
    }

    static JsonObject copy(String owner, int box, JsonObject mail) {
        JsonObject c = new JsonObject();
        c.addProperty("messageId", "m" + (nextId++));
        c.addProperty("owner", owner);
        c.addProperty("box", box);
        c.addProperty("read", box == 1);
        c.addProperty("deleted", false);
        c.addProperty("removed", false);
        c.add("mail", mail);
        return c;
    }

    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    static String mailList(JsonObject req) {
        String user = str(req, "userId");
        int type = req.get("type").getAsInt();
        int size = req.has("pagesize") ? req.get("pagesize").getAsInt() : 10;
        int page = req.has("column") ? req.get("column").getAsInt() : 0;
        String title = str(req, "title");
        List<JsonObject> found = new ArrayList<>();
        for (int i = mails.size() - 1; i >= 0; i--) {
            JsonObject c = mails.get(i);
            if (!user.equals(str(c, "owner")) || c.get("removed").getAsBoolean()) {
                continue;
            }
            boolean deleted = c.get("deleted").getAsBoolean();
            boolean inBox = type == 3 ? deleted : !deleted && c.get("box").getAsInt() == type;
            if (inBox && str(c.getAsJsonObject("mail"), "title").contains(title)) {
                found.add(c);
            }
        }
        JsonArray out = new JsonArray();
        for (int i = page * size; i < Math.min(found.size(), (page + 1) * size); i++) {
            JsonObject c = found.get(i);
            JsonObject mail = c.getAsJsonObject("mail");
            JsonObject row = new JsonObject();
            row.addProperty("messageId", str(c, "messageId"));
            row.addProperty("date", str(mail, "date"));
            row.addProperty("title", str(mail, "title"));
            String text = str(mail, "contant").replaceAll("<[^>]*>", "");
            row.addProperty("desc", text.length() > 50 ? text.substring(0, 50) : text);
            row.addProperty("isRead", c.get("read").getAsBoolean() ? "1" : "0");
            row.addProperty("isHaveAttach", mail.has("attach") && mail.getAsJsonArray("attach").size() > 0 ? "1" : "0");
            row.add("from", mail.getAsJsonObject("from"));
            out.add(row);
        }
        return out.toString();
    }

    static JsonObject findCopy(String messageId) {
        for (JsonObject c : mails) {
            if (messageId.equals(str(c, "messageId"))) {
                return c;
            }
        }
        return null;
    }

    static String mailContent(JsonObject req) {
        JsonObject c = findCopy(str(req, "messageId"));
        if (c == null) {
            throw new IllegalArgumentException("no mail " + str(req, "messageId"));
        }
        c.addProperty("read", true);
        JsonObject mail = c.getAsJsonObject("mail");
        JsonObject out = new JsonObject();
        JsonArray from = new JsonArray();
        from.add(mail.getAsJsonObject("from"));
        out.add("from", from);
        out.add("to", mail.getAsJsonArray("to"));
        out.add("cc", mail.getAsJsonArray("cc"));
        out.add("bcc", c.get("box").getAsInt() == 1 ? mail.getAsJsonArray("bcc") : new JsonArray());
        out.addProperty("subject", str(mail, "title"));
        out.addProperty("msgContent", str(mail, "contant"));
        JsonArray attachments = new JsonArray();
        if (mail.has("attach")) {
            for (JsonElement e : mail.getAsJsonArray("attach")) {
                JsonObject a = e.getAsJsonObject();
                JsonObject att = new JsonObject();
                att.addProperty("name", str(a, "name"));
                att.addProperty("size", str(a, "size"));
                att.addProperty("url", str(a, "url"));
                attachments.add(att);
            }
        }
        out.add("attachments", attachments);
        return out.toString();
    }

    static String saveMail(JsonObject req) {
        String user = str(req, "userId");
        if (user.isEmpty()) {
            return "{\"result\":\"fail\",\"message\":\"no sender\"}";
        }
        int receivers = 0;
        for (String key : new String[]{"to", "cc", "bcc"}) {
            if (!req.has(key)) {
                req.add(key, new JsonArray());
            }
            receivers += req.getAsJsonArray(key).size();
        }
        if (receivers == 0) {
            return "{\"result\":\"fail\",\"message\":\"no receiver\"}";
        }
        JsonObject from = new JsonObject();
        from.addProperty("id", user);
        from.addProperty("name", realName(user));
        JsonObject mail = new JsonObject();
        mail.add("from", from);
        mail.addProperty("title", str(req, "title"));
        mail.addProperty("contant", str(req, "contant"));
        mail.add("to", req.getAsJsonArray("to"));
        mail.add("cc", req.getAsJsonArray("cc"));
        mail.add("bcc", req.getAsJsonArray("bcc"));
        if (req.has("attach")) {
            mail.add("attach", req.get("attach"));
        }
        deliver(mail);
        return "{\"result\":\"success\"}";
    }

    /** The user's name from the IM stand-in's users (users.json), else the id. */
    static String realName(String uid) {
        for (Map<String, String> u : ImHttp.users) {
            if (uid.equals(u.get("uid"))) {
                return u.get("urealname");
            }
        }
        return uid;
    }

    static String mailFlag(JsonObject req, String flag, boolean value) {
        int changed = 0;
        for (JsonElement id : req.getAsJsonArray("messageIds")) {
            JsonObject c = findCopy(id.getAsString());
            if (c != null) {
                c.addProperty(flag, value);
                changed++;
            }
        }
        return changed > 0 ? "{\"result\":\"success\"}" : "{\"result\":\"fail\"}";
    }

    static void upload(HttpExchange ex) throws IOException {
        String name = query(ex).get("uploadfilename");
        byte[] data = readAll(ex.getRequestBody());
        String id;
        synchronized (OaHttp.class) {
            id = "f" + (nextId++);
            files.put(id, data);
            fileNames.put(id, name == null ? id : name);
        }
        // the address ends in the file's name, as a seeded attachment's: the app keeps a download under its last part
        String text = "{\"filePath\":\"attachment_download.do?id=" + id + "&name="
                + URLEncoder.encode(fileNames.get(id), "UTF-8") + "\"}";
        send(ex, 200, text.getBytes(StandardCharsets.UTF_8), "application/json;charset=utf-8");
    }

    static void download(HttpExchange ex) throws IOException {
        String id = query(ex).get("id");
        byte[] data;
        synchronized (OaHttp.class) {
            data = id == null ? null : files.get(id);
        }
        if (data == null) {
            send(ex, 404, "no such file".getBytes(StandardCharsets.UTF_8), "text/plain");
        } else {
            send(ex, 200, data, "application/octet-stream");
        }
    }

    static void uploadToConvert(HttpExchange ex) throws IOException {
        String name = ex.getRequestHeaders().getFirst("filename");
        // the app sends the name's UTF-8 bytes; the server reads a header as ISO-8859-1
        name = name == null ? null : new String(name.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
        byte[] data = readAll(ex.getRequestBody());
        String text;
        synchronized (OaHttp.class) {
            String id = "f" + (nextId++);
            files.put(id, data);
            fileNames.put(id, name == null ? id : name);
            text = toPdf(id);
        }
        send(ex, 200, text.getBytes(StandardCharsets.UTF_8), "application/json;charset=utf-8");
    }

    static String convert(JsonObject req) throws IOException {
        String path = str(req, "filepath");
        String id = path.substring(path.indexOf("id=") + 3);
        return files.containsKey(id) ? toPdf(id) : "{\"success\":\"false\"}";
    }

    static String converted(JsonObject req) throws IOException {
        String id = str(req, "filename");
        if (!files.containsKey(id)) {
            return "{\"success\":\"false\"}";
        }
        // the address ends in the PDF's name: the app keeps a download under the address's last part
        JsonObject out = new JsonObject();
        out.addProperty("success", "true");
        out.addProperty("data", "attachment_download.do?id=" + id + "&name=" + URLEncoder.encode(fileNames.get(id), "UTF-8"));
        return out.toString();
    }

    /** Converts stored file id to a PDF, stored as a file of its own: a PDF stays as it is, a picture becomes a page. */
    static String toPdf(String id) throws IOException {
        byte[] data = files.get(id);
        byte[] pdf = null;
        if (new String(data, 0, Math.min(4, data.length), StandardCharsets.ISO_8859_1).equals("%PDF")) {
            pdf = data;
        } else {
            java.awt.image.BufferedImage img = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(data));
            if (img != null) {
                java.awt.image.BufferedImage rgb = new java.awt.image.BufferedImage(img.getWidth(), img.getHeight(),
                        java.awt.image.BufferedImage.TYPE_INT_RGB);
                rgb.getGraphics().drawImage(img, 0, 0, null);
                ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
                javax.imageio.ImageIO.write(rgb, "jpg", jpeg);
                pdf = imagePdf(jpeg.toByteArray(), img.getWidth(), img.getHeight());
            }
        }
        if (pdf == null) {
            return "{\"success\":\"false\"}";
        }
        String pid = "f" + (nextId++);
        files.put(pid, pdf);
        fileNames.put(pid, fileNames.get(id).replaceFirst("\\.[^.]*$", "") + ".pdf");
        return "{\"success\":\"true\",\"tmpFileName\":\"" + pid + "\"}";
    }

    /** A one-page PDF showing a JPEG picture of w x h points. */
    static byte[] imagePdf(byte[] jpeg, int w, int h) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<>();
        String draw = "q " + w + " 0 0 " + h + " 0 0 cm /Im0 Do Q";
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + w + " " + h + "] /Resources << /XObject << /Im0 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /XObject /Subtype /Image /Width " + w + " /Height " + h + " /ColorSpace /DeviceRGB"
                        + " /BitsPerComponent 8 /Filter /DCTDecode /Length " + jpeg.length + " >>\nstream\n",
                "<< /Length " + draw.length() + " >>\nstream\n" + draw + "\nendstream"};
        b.write("%PDF-1.4\n".getBytes(StandardCharsets.ISO_8859_1));
        for (int i = 0; i < objects.length; i++) {
            offsets.add(b.size());
            b.write(((i + 1) + " 0 obj\n" + objects[i]).getBytes(StandardCharsets.ISO_8859_1));
            if (i == 3) {
                b.write(jpeg);
                b.write("\nendstream".getBytes(StandardCharsets.ISO_8859_1));
            }
            b.write("\nendobj\n".getBytes(StandardCharsets.ISO_8859_1));
        }
        int xref = b.size();
        StringBuilder t = new StringBuilder("xref\n0 " + (offsets.size() + 1) + "\n0000000000 65535 f \n");
        for (int off : offsets) {
            t.append(String.format("%010d 00000 n \n", off));
        }
        t.append("trailer\n<< /Size ").append(offsets.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        b.write(t.toString().getBytes(StandardCharsets.ISO_8859_1));
        return b.toByteArray();
    }

    // ------------------------------------------------------------------ diary

    static JsonObject diary(String id) {
        for (JsonObject d : diaries) {
            if (id.equals(str(d, "id"))) {
                return d;
            }
        }
        return null;
    }

    /** The entries of a user, or (mine false) the submitted ones of everyone else, newest first. */
    static List<JsonObject> diariesOf(String user, boolean mine) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject d : diaries) {
            boolean own = user.equals(str(d, "userId"));
            if (mine ? own : !own && "1".equals(str(d, "isSubmit"))) {
                list.add(d);
            }
        }
        list.sort((a, b) -> str(b, "time").compareTo(str(a, "time")) != 0
                ? str(b, "time").compareTo(str(a, "time"))
                : Integer.parseInt(str(b, "id")) - Integer.parseInt(str(a, "id")));
        return list;
    }

    static JsonArray page(List<JsonObject> list, JsonObject req) {
        int page = Math.max(1, Integer.parseInt(str(req, "pageNum").isEmpty() ? "1" : str(req, "pageNum")));
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * 10; i < Math.min(list.size(), page * 10); i++) {
            out.add(list.get(i));
        }
        return out;
    }

    static String myDiaries(JsonObject req) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject d : diariesOf(str(req, "userId"), true)) {
            if (str(d, "content").contains(str(req, "title")) || str(d, "log_content").contains(str(req, "title"))) {
                list.add(d);
            }
        }
        return page(list, req).toString();
    }

    static String addDiary(JsonObject req) {
        String user = str(req, "userId");
        if ((str(req, "workLogContent").trim().isEmpty() && str(req, "log_content").trim().isEmpty())
                || str(req, "workLogDate").isEmpty()) {
            return "{\"sucess\":\"0\"}";
        }
        if (str(req, "workLogContent").trim().isEmpty()) {
            // the app's own add screen sends the text alone: its first line stands as the title
            req.addProperty("workLogContent", str(req, "log_content").trim().split("\n")[0]);
        }
        JsonObject d = str(req, "workLogId").isEmpty() ? null : diary(str(req, "workLogId"));
        if (d != null && "1".equals(str(d, "isSubmit"))) {
            return "{\"sucess\":\"2\"}";
        }
        if (d == null) {
            d = new JsonObject();
            d.addProperty("id", String.valueOf(nextId++));
            diaries.add(d);
        }
        d.addProperty("userId", user);
        d.addProperty("userName", str(req, "userName"));
        d.addProperty("time", str(req, "workLogDate"));
        d.addProperty("content", str(req, "workLogContent"));
        d.addProperty("log_content", str(req, "log_content"));
        d.addProperty("content_formobile", str(req, "content_formobile"));
        d.addProperty("isSubmit", str(req, "saveOrSubmit"));
        d.addProperty("submitTime", now());
        d.addProperty("status", "1");
        return "{\"sucess\":\"1\"}";
    }

    static String deleteDiary(JsonObject req) {
        JsonObject d = diary(str(req, "workLogId"));
        if (d == null || !str(req, "userId").equals(str(d, "userId"))) {
            return "{\"success\":\"0\"}";
        }
        diaries.remove(d);
        return "{\"success\":\"1\"}";
    }

    static String searchDiaries(JsonObject req) {
        String key = str(req, "keyword");
        JsonArray out = new JsonArray();
        for (JsonObject d : diariesOf(str(req, "userId"), true)) {
            if (!key.isEmpty() && (str(d, "content").contains(key) || str(d, "log_content").contains(key))) {
                out.add(d);
            }
        }
        return out.toString();
    }

    static String workDiaries(JsonObject req) {
        TreeMap<String, JsonArray> byDay = new TreeMap<>();
        for (JsonElement e : page(diariesOf(str(req, "userId"), false), req)) {
            JsonObject d = e.getAsJsonObject().deepCopy();
            d.addProperty("name", str(d, "userName"));
            byDay.computeIfAbsent(str(d, "time"), k -> new JsonArray()).add(d);
        }
        JsonArray out = new JsonArray();
        for (Map.Entry<String, JsonArray> day : byDay.descendingMap().entrySet()) {
            JsonObject group = new JsonObject();
            group.addProperty("time", day.getKey());
            group.add("data", day.getValue());
            out.add(group);
        }
        return out.toString();
    }

    static String diaryComments(JsonObject req) {
        JsonArray out = new JsonArray();
        for (JsonObject c : comments) {
            if (str(req, "id").equals(str(c, "rjId"))) {
                out.add(c);
            }
        }
        return out.toString();
    }

    static String addComment(JsonObject req) {
        if (diary(str(req, "dailyId")) == null || str(req, "comment_content").trim().isEmpty()) {
            return "{\"success\":\"0\"}";
        }
        JsonObject c = new JsonObject();
        c.addProperty("id", String.valueOf(nextId++));
        c.addProperty("rjId", str(req, "dailyId"));
        c.addProperty("content", str(req, "comment_content"));
        c.addProperty("createTime", now());
        c.addProperty("employeeId", str(req, "userId"));
        c.addProperty("employeeName", str(req, "comment_signer"));
        c.addProperty("type", str(req, "type"));
        comments.add(c);
        return "{\"success\":\"1\"}";
    }

    static Map<String, String> user(String uid) {
        for (Map<String, String> u : ImHttp.users) {
            if (uid.equals(u.get("uid"))) {
                return u;
            }
        }
        return null;
    }

    /** A leader (leader 1) leads the other enabled users of the department. */
    static boolean leads(String leader, String employee) {
        Map<String, String> l = user(leader), e = user(employee);
        return l != null && e != null && !leader.equals(employee) && "1".equals(l.get("leader"))
                && "1".equals(e.get("enabled")) && String.valueOf(l.get("deptId")).equals(e.get("deptId"));
    }

    static String ledBy(JsonObject req) {
        JsonArray out = new JsonArray();
        for (Map<String, String> u : ImHttp.users) {
            if (leads(str(req, "userId"), u.get("uid"))) {
                JsonObject e = new JsonObject();
                e.addProperty("employeeGuid", u.get("uid"));
                e.addProperty("employeeName", u.get("urealname"));
                out.add(e);
            }
        }
        return out.toString();
    }

    static String otherDiaries(JsonObject req) {
        String emp = str(req, "empId"), key = str(req, "title");
        List<JsonObject> list = new ArrayList<>();
        if (leads(str(req, "userId"), emp)) {
            for (JsonObject d : diariesOf(emp, true)) {
                if ("1".equals(str(d, "isSubmit")) && (str(d, "content").contains(key) || str(d, "log_content").contains(key))) {
                    list.add(d);
                }
            }
        }
        return page(list, req).toString();
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** The new-entry page; its form sent back adds the entry (as mobile_addWorkLogByUserId.do does). */
    static String addDiaryPage(JsonObject req) {
        String note = "";
        if (req.has("saveOrSubmit") && str(req, "log_content").trim().isEmpty()) {
            note = "请填写日志内容";
        } else if (req.has("saveOrSubmit")) {
            req.addProperty("userName", realName(str(req, "userId")));
            req.addProperty("workLogDate", now().substring(0, 10));
            note = addDiary(req).contains("\"1\"") ? "1".equals(str(req, "saveOrSubmit")) ? "已提交" : "已保存" : "请填写日志内容";
        }
        return "<html><head><meta charset=\"utf-8\"></head><body><p>" + note + "</p>"
                + "<form action=\"mobile_toAddWorkDiary4Mobile.do\" method=\"get\"><input type=\"hidden\" name=\"userId\" value=\""
                + esc(str(req, "userId")) + "\"><input name=\"workLogContent\" placeholder=\"标题\">"
                + "<textarea name=\"log_content\" placeholder=\"日志内容\"></textarea>"
                + "<button type=\"submit\" name=\"saveOrSubmit\" value=\"0\">保存</button>"
                + "<button type=\"submit\" name=\"saveOrSubmit\" value=\"1\">提交</button></form></body></html>";
    }

    /** The entry's page for its writer or the writer's leader; a comment sent by its form is added first. */
    static String readDiary(JsonObject req) {
        String reader = str(req, "userId");
        JsonObject d = diary(str(req, "id"));
        if (d == null || !(reader.equals(str(d, "userId")) || leads(reader, str(d, "userId")))) {
            return "<html><body><p>无权查看该日志</p></body></html>";
        }
        String note = "";
        if (req.has("comment_content")) {
            JsonObject c = new JsonObject();
            c.addProperty("userId", reader);
            c.addProperty("dailyId", str(d, "id"));
            c.addProperty("comment_signer", realName(reader));
            c.addProperty("comment_content", str(req, "comment_content"));
            note = addComment(c).contains("\"1\"") ? "评论成功" : "评论内容不能为空";
        }
        StringBuilder sb = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body>");
        sb.append("<h3>").append(esc(str(d, "content"))).append("</h3>");
        sb.append("<p>").append(esc(str(d, "userName"))).append(" ").append(esc(str(d, "time"))).append("</p>");
        sb.append("<p>").append(esc(str(d, "log_content"))).append("</p><h4>评论</h4><ul>");
        JsonObject byId = new JsonObject();
        byId.addProperty("id", str(d, "id"));
        for (JsonElement e : JsonParser.parseString(diaryComments(byId)).getAsJsonArray()) {
            JsonObject c = e.getAsJsonObject();
            sb.append("<li>").append(esc(str(c, "employeeName"))).append("：").append(esc(str(c, "content")))
                    .append(" ").append(esc(str(c, "createTime"))).append("</li>");
        }
        sb.append("</ul>");
        if (!note.isEmpty()) {
            sb.append("<p>").append(note).append("</p>");
        }
        if (!reader.equals(str(d, "userId"))) {
            sb.append("<form action=\"mobile_readWorkDiary.do\" method=\"get\"><input type=\"hidden\" name=\"id\" value=\"")
                    .append(esc(str(d, "id"))).append("\"><textarea name=\"comment_content\"></textarea>")
                    .append("<button type=\"submit\">评论</button></form>");
        }
        return sb.append("</body></html>").toString();
    }

    // ------------------------------------------------------------------ http

    static JsonObject body(HttpExchange ex) throws IOException {
        String text = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
        if (text.startsWith("{")) {
            return JsonParser.parseString(text).getAsJsonObject();
        }
        JsonObject o = new JsonObject();
        for (Map.Entry<String, String> e : parse(text).entrySet()) {
            o.addProperty(e.getKey(), e.getValue());
        }
        for (Map.Entry<String, String> e : query(ex).entrySet()) {
            if (!o.has(e.getKey())) {
                o.addProperty(e.getKey(), e.getValue());
            }
        }
        return o;
    }

    static Map<String, String> query(HttpExchange ex) {
        return parse(ex.getRequestURI().getRawQuery());
    }

    static Map<String, String> parse(String text) {
        Map<String, String> map = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return map;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            try {
                if (eq > 0) {
                    map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            } catch (Exception ignored) {
            }
        }
        return map;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static void send(HttpExchange ex, int code, byte[] data, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(data);
        }
    }
}
