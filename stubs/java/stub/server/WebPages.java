/*
 * Stand-in for the OA web-app server the Cordova pages come from, on the one stand-in HTTP server
 * under /web/:
 *   /web/plugins.html     a plain page with a button for each action of the app's nine Cordova plugins
 *   /web/cordova.js       the page side of the Cordova bridge
 *   /web/persons.html     the person picker page SelectPersonsPlugin opens (in CDAActivity); persons.json its data
 *   /web/echo             GET/POST: the request as JSON (what HttpPlugin get/post return to the page)
 *   /web/files/NAME       files to open, view or download; /web/delete?name=NAME removes one
 *   /web/form, /web/attach  the two steps of HttpPlugin's upload_attachment(s): the form, then its files
 * Pages, scripts, persons and files are seeded from stubs/data/web/; what is posted lives in memory.
 */
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebPages {
    static final String PREFIX = "/web/";
    static final File DATA = new File(System.getProperty("stub.data", "stubs/data"), "web");

    /** file name -> content: the seeded files and those uploaded through /web/attach */
    static final Map<String, byte[]> FILES = new ConcurrentHashMap<String, byte[]>();
    /** item id -> form JSON posted to /web/form */
    static final Map<String, String> FORMS = new ConcurrentHashMap<String, String>();
    static final AtomicInteger NEXT_ITEM = new AtomicInteger(1);
    /** userId, name, department */
    static final List<String[]> PERSONS = new ArrayList<String[]>();

    public static void register(HttpServer server) throws IOException {
        load();
        server.createContext(PREFIX, new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                try {
                    route(ex);
                } catch (RuntimeException e) {
                    send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                } finally {
                    ex.close();
                }
            }
        });
    }

    static synchronized void load() throws IOException {
        if (!PERSONS.isEmpty()) {
            return;
        }
        for (String line : Files.readAllLines(new File(DATA, "persons.tsv").toPath(), StandardCharsets.UTF_8)) {
            if (!line.startsWith("#") && !line.trim().isEmpty()) {
                PERSONS.add(line.split("\t"));
            }
        }
        File[] seeded = new File(DATA, "files").listFiles();
        if (seeded != null) {
            for (File f : seeded) {
                FILES.put(f.getName(), Files.readAllBytes(f.toPath()));
            }
        }
    }

    static void route(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(PREFIX.length());
        Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
        if (path.isEmpty() || path.equals("plugins.html")) {
            sendFile(ex, new File(DATA, "plugins.html"), "text/html; charset=utf-8");
        } else if (path.equals("cordova.js")) {
            sendFile(ex, new File(DATA, "cordova.js"), "application/javascript; charset=utf-8");
        } else if (path.equals("persons.json")) {
            sendJson(ex, personsJson());
        } else if (path.equals("persons.html")) {
            send(ex, 200, "text/html; charset=utf-8", personsPage().getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("echo")) {
            echo(ex, query);
        } else if (path.startsWith("files/")) {
            byte[] content = FILES.get(path.substring("files/".length()));
            if (content == null) {
                send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, contentType(path), content);
            }
        } else if (path.equals("delete")) {
            String name = query.get("name");
            boolean removed = name != null && FILES.remove(name) != null;
            sendJson(ex, "{\"success\":\"" + (removed ? 1 : 0) + "\"}");
        } else if (path.equals("form")) {
            form(ex);
        } else if (path.equals("attach")) {
            attach(ex);
        } else {
            send(ex, 404, "text/plain", ("no page " + path).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The request back as JSON: method, query parameters and, for a POST, the body. */
    static void echo(HttpExchange ex, Map<String, String> query) throws IOException {
        StringBuilder json = new StringBuilder("{\"method\":").append(quote(ex.getRequestMethod()));
        json.append(",\"query\":{");
        boolean first = true;
        for (Map.Entry<String, String> e : query.entrySet()) {
            json.append(first ? "" : ",").append(quote(e.getKey())).append(':').append(quote(e.getValue()));
            first = false;
        }
        json.append('}');
        if ("POST".equals(ex.getRequestMethod())) {
            json.append(",\"body\":").append(quote(new String(readBody(ex), StandardCharsets.UTF_8)));
        }
        json.append(",\"time\":").append(System.currentTimeMillis()).append('}');
        sendJson(ex, json.toString());
    }

    /** Step one of an upload: the form (formjson, URL-encoded by the app) is kept under a new item id. */
    static void form(HttpExchange ex) throws IOException {
        Map<String, String> params = parseQuery(new String(readBody(ex), StandardCharsets.UTF_8));
        String formjson = params.get("formjson");
        if (formjson == null) {
            sendJson(ex, "{\"success\":\"0\",\"message\":\"no formjson\"}");
            return;
        }
        String itemId = String.valueOf(NEXT_ITEM.getAndIncrement());
        FORMS.put(itemId, decode(formjson));
        sendJson(ex, "{\"success\":\"1\",\"item_id\":" + quote(itemId) + "}");
    }

    static final Pattern FILE_ENTRY = Pattern.compile("\\{\"type\":\"([^\"]*)\",\"name\":\"([^\"]*)\",\"len\":\"(\\d+)\"\\}");

    /**
     * Step two: the files of an item. The "files" header lists each file's name and length, in order; the body is
     * the files one after the other.
     */
    static void attach(HttpExchange ex) throws IOException {
        String header = ex.getRequestHeaders().getFirst("files");
        byte[] body = readBody(ex);
        if (header == null) {
            sendJson(ex, "{\"success\":\"0\",\"message\":\"no files\"}");
            return;
        }
        Matcher m = FILE_ENTRY.matcher(header);
        StringBuilder names = new StringBuilder();
        int offset = 0;
        while (m.find()) {
            int len = Integer.parseInt(m.group(3));
            if (offset + len > body.length) {
                sendJson(ex, "{\"success\":\"0\",\"message\":\"body shorter than the files\"}");
                return;
            }
            byte[] content = new byte[len];
            System.arraycopy(body, offset, content, 0, len);
            offset += len;
            FILES.put(m.group(2), content);
            names.append(names.length() == 0 ? "" : ",").append(quote(m.group(2)));
        }
        String formjson = ex.getRequestHeaders().getFirst("formjson");
        sendJson(ex, "{\"success\":\"1\",\"formjson\":" + quote(formjson == null ? "" : formjson)
                + ",\"files\":[" + names + "]}");
    }

    static String personsJson() {
        StringBuilder json = new StringBuilder("[");
        for (String[] p : PERSONS) {
            json.append(json.length() == 1 ? "" : ",").append("{\"userId\":").append(quote(p[0]))
                    .append(",\"name\":").append(quote(p[1])).append(",\"dept\":").append(quote(p[2])).append('}');
        }
        return json.append(']').toString();
    }

    /**
     * The person picker: a check box per person. The host (CDAActivity) asks the page for cdv_getvalues(), the
     * chosen persons as a JSON array of {userId, name}, and hands that text back to the plugin.
     */
    static String personsPage() {
        StringBuilder rows = new StringBuilder();
        for (String[] p : PERSONS) {
            rows.append("<label><input type=\"checkbox\" id=\"").append(html(p[0])).append("\" value=\"")
                    .append(html(p[0])).append("\" data-name=\"").append(html(p[1])).append("\"> ")
                    .append(html(p[1])).append(" (").append(html(p[2])).append(")</label><br>\n");
        }
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>选择人员</title></head>\n"
                + "<body>\n" + rows
                + "<script>\nfunction cdv_getvalues() {\n  var chosen = [];\n"
                + "  var boxes = document.querySelectorAll('input[type=checkbox]');\n"
                + "  for (var i = 0; i < boxes.length; i++) {\n"
                + "    if (boxes[i].checked) { chosen.push({userId: boxes[i].value, name: boxes[i].getAttribute('data-name')}); }\n"
                + "  }\n  return JSON.stringify(chosen);\n}\n</script>\n</body></html>\n";
    }

    static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) {
            return "image/png";
        } else if (n.endsWith(".jpg") || n.endsWith(".jpeg")) {
            return "image/jpeg";
        } else if (n.endsWith(".txt")) {
            return "text/plain; charset=utf-8";
        } else if (n.endsWith(".pdf")) {
            return "application/pdf";
        } else if (n.endsWith(".wav")) {
            return "audio/x-wav";
        }
        return "application/octet-stream";
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            map.put(key, eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return map;
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    static String quote(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            switch (c) {
                case '"':
                    b.append("\\\"");
                    break;
                case '\\':
                    b.append("\\\\");
                    break;
                case '\n':
                    b.append("\\n");
                    break;
                case '\r':
                    b.append("\\r");
                    break;
                case '\t':
                    b.append("\\t");
                    break;
                default:
                    if (c < 0x20) {
                        b.append(String.format("\\u%04x", (int) c));
                    } else {
                        b.append(c);
                    }
            }
        }
        return b.append('"').toString();
    }

    static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static byte[] readBody(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static void sendFile(HttpExchange ex, File f, String type) throws IOException {
        send(ex, 200, type, Files.readAllBytes(f.toPath()));
    }

    static void sendJson(HttpExchange ex, String json) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }
}
