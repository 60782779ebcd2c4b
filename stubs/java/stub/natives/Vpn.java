/*
 * Stand-in for the VPN SDK's native library (libvpn), which can't be loaded on a JVM: the gateway client. It
 * asks the stand-in gateway (routes /vpn/gw/* of stub.server.IdsHttp) over HTTP and reports each step the way
 * the native code calls back into the SDK: (type, status, result, info), status 0 for success. The gateway
 * address the app sets is only sent along as data; the client always talks to its own setting (system
 * property "vpn.gateway", by default http://127.0.0.1:18080), never to the address the app names.
 * Types: 1000 init, 1012 gateway set, 1018 settings (result = work mode, info = settings JSON), 1007 routes
 * (result 2000 for each route, 2001 at the end), 1014 login, 1015 logout.
 */
package stub.natives;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Vpn {
    /** Status when the gateway can't be reached or gives no answer. */
    public static final int NO_GATEWAY = 200;
    /** Status when a step is asked for before the one it needs. */
    public static final int NOT_READY = 100;

    /** How the SDK hears of each step. */
    public interface Callback {
        void onStatus(int type, int status, int result, String info);
    }

    private final Callback callback;
    private final String device;
    private String gateway;
    private int tun = -1;
    private String session;

    public Vpn(String device, Callback callback) {
        this.device = device;
        this.callback = callback;
    }

    static String base() {
        return System.getProperty("vpn.gateway", "http://127.0.0.1:18080");
    }

    /** POSTs a form to the stand-in gateway; null when it can't be reached. */
    static String post(String path, String... pairs) {
        try {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i + 1 < pairs.length; i += 2) {
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(pairs[i]).append('=').append(URLEncoder.encode(String.valueOf(pairs[i + 1]), "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL(base() + path).openConnection();
            c.setConnectTimeout(10000);
            c.setReadTimeout(10000);
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] b = new byte[4096];
                int n;
                while (in != null && (n = in.read(b)) > 0) {
                    buf.write(b, 0, n);
                }
                return buf.toString("UTF-8");
            }
        } catch (Exception e) {
            return null;
        }
    }

    static String field(String json, String name) {
        if (json == null) {
            return null;
        }
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|(-?\\d+)|(\\{[^}]*\\})|(\\[[^\\]]*\\]))").matcher(json);
        if (!m.find()) {
            return null;
        }
        for (int g = 2; g <= 5; g++) {
            if (m.group(g) != null) {
                return m.group(g);
            }
        }
        return null;
    }

    static int code(String json) {
        String c = field(json, "code");
        return c == null ? NO_GATEWAY : Integer.parseInt(c);
    }

    public int init() {
        callback.onStatus(1000, 0, 0, "");
        return 0;
    }

    public int setServer(String ip, int port) {
        String answer = post("/vpn/gw/hello", "gateway", ip + ":" + port, "device", device);
        int status = code(answer);
        if (status == 0) {
            gateway = ip + ":" + port;
        }
        callback.onStatus(1012, status, 0, String.valueOf(field(answer, "msg")));
        return status;
    }

    public int settings() {
        if (gateway == null) {
            callback.onStatus(1018, NOT_READY, 0, "");
            return NOT_READY;
        }
        String answer = post("/vpn/gw/settings", "gateway", gateway, "device", device);
        int status = code(answer);
        String mode = field(answer, "workMode");
        callback.onStatus(1018, status, mode == null ? 0 : Integer.parseInt(mode), String.valueOf(field(answer, "settings")));
        return status;
    }

    /** Downloads the routes: each one (result 2000), then the end (2001). */
    public int policy() {
        String answer = gateway == null ? null : post("/vpn/gw/policy", "gateway", gateway, "device", device);
        int status = code(answer);
        if (status != 0) {
            callback.onStatus(1007, status, 0, String.valueOf(field(answer, "msg")));
            return status;
        }
        String routes = field(answer, "routes");
        Matcher m = Pattern.compile("\"([^\"]+)\"").matcher(routes == null ? "" : routes);
        while (m.find()) {
            callback.onStatus(1007, 0, 2000, m.group(1));
        }
        callback.onStatus(1007, 0, 2001, "");
        return 0;
    }

    public int setTun(int fd) {
        tun = fd;
        return 0;
    }

    public int login() {
        if (tun < 0) {
            callback.onStatus(1014, NOT_READY, 0, "");
            return NOT_READY;
        }
        String answer = post("/vpn/gw/login", "gateway", gateway, "device", device);
        int status = code(answer);
        if (status == 0) {
            session = field(answer, "session");
        }
        callback.onStatus(1014, status, 0, String.valueOf(field(answer, "msg")));
        return status;
    }

    public int logout() {
        String answer = session == null ? null : post("/vpn/gw/logout", "session", session);
        int status = session == null ? NOT_READY : code(answer);
        session = null;
        callback.onStatus(1015, status, 0, "");
        return status;
    }
}
