/*
 * Part of the stand-in sign-in servers (IdsHttp): the IMS identity server of the certificate SDK (IMSSdk and
 * its managers), form POSTs under /MAuthServer/ answered with JSON {"resultcode":"000000"|code, ...}:
 *   mobile/register.action (imei, deviceName...)  registers the device, answers the SDK's settings
 *   user/uploadP10.do (username, p10)             keeps a checked PKCS#10 request for an offline certificate
 *   cert/getTemCertStatus.action (username)       {"status": 0 nothing uploaded, 1 ready, 2 downloaded}
 *   cert/getKeyPairPackage.do (username)          {"temPukey"}: a one-time key that binds the download
 *   cert/downloadCert.do (username, cdata)        the offline certificate {"p7b"} for the uploaded request
 *   cert/requestCert.action (username, p10)       issues a certificate at once {"p7b"}
 *   cert/getCertState.action (username)           {"certstate": 1 none, 2 valid, 3 locked}
 *   user/lockUser.do (username)                   locks the user after too many wrong PINs
 *   qrcode/new (GET) -> {"qrcode":"business|random|time"};  qrcode/loginByQRCode.action (business, random,
 *        time, signeddata, username): once per code, within the code's time
 *   log/uploadLog.action (data)                   keeps the SDK's log records
 * Apps and their HMAC keys come from stubs/data/ids/ims_apps.json; once registered, every request must carry a
 * valid s_hash (HMAC-SHA256 of the sorted parameter values, as the SDK signs). Certificates are X.509 with EC
 * keys, issued by a CA key made at start.
 */
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.spec.ECGenParameterSpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class IdsIms {
    static final String OK = "000000";
    /** Server codes of the stand-in: bad or missing signature, unknown app, bad request, not allowed now. */
    static final String BAD_SIGN = "SE1001";
    static final String BAD_P10 = "SE1002";
    static final String NOT_READY = "SE1003";
    static final String USED = "SE1004";
    static final String EXPIRED = "SE1005";
    static final long QR_TTL = 120000L;

    static final Map<String, String> apps = new LinkedHashMap<>();
    static final Map<String, Map<String, String>> devices = new LinkedHashMap<>();
    /** username -> {p10, status, temPukey, cert, locked} */
    static final Map<String, Map<String, String>> users = new LinkedHashMap<>();
    /** business|random -> "time" while open, "" once used */
    static final Map<String, String> qrCodes = new LinkedHashMap<>();
    static final List<String> logs = new ArrayList<>();
    static KeyPair ca;
    static long serial = 1;

    private IdsIms() {
    }

    static synchronized void load() {
        apps.clear();
        for (Map<String, String> a : ImHttp.readObjects(new File(new File(ImHttp.dataDir(), "ids"), "ims_apps.json"))) {
            apps.put(a.get("appid"), a.get("secret"));
        }
        devices.clear();
        users.clear();
        qrCodes.clear();
        logs.clear();
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("EC");
            g.initialize(new ECGenParameterSpec("secp256r1"));
            ca = g.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static void register(HttpServer http) {
        load();
        http.createContext("/MAuthServer/", IdsIms::handle);
    }

    static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/MAuthServer/".length());
        Map<String, String> f = ImHttp.form(ex);
        String answer;
        synchronized (IdsIms.class) {
            if (path.equals("mobile/register.action")) {
                answer = registerDevice(f);
            } else if (path.equals("qrcode/new")) {
                answer = newQr();
            } else if (!signed(f)) {
                answer = code(BAD_SIGN);
            } else {
                answer = route(path, f);
            }
        }
        if (answer == null) {
            ImHttp.send(ex, 404, new byte[0], "text/plain");
        } else {
            ImHttp.answer(ex, answer);
        }
    }

    static String code(String c) {
        return "{\"resultcode\":\"" + c + "\"}";
    }

    static String registerDevice(Map<String, String> f) {
        String imei = f.get("imei");
        if (imei == null || imei.isEmpty()) {
            return code("IE1013");
        }
        devices.put(imei, f);
        return "{\"resultcode\":\"000000\",\"CERT\":1,\"SIGN\":1,\"OTP\":1,\"PDF\":0,\"MDM\":0,\"algorithm\":\"SM2\","
                + "\"keylength\":256,\"forceupdate\":0,\"codetime\":60000,\"qrcodetime\":" + QR_TTL + ",\"codelength\":6,"
                + "\"checkflag\":2,\"pcnum\":3,\"isCollaborative\":0,\"imageSize\":100,\"pdfSize\":10240,"
                + "\"issupportdoublecert\":0,\"collaborativeAlgorithm\":0,\"collaborativeMode\":0,\"isClientRegistEnable\":1}";
    }

    /** The SDK's signature: HMAC-SHA256, keyed by the app's secret, of the values in key order. */
    static boolean signed(Map<String, String> f) {
        String secret = f.get("s_appid") == null ? null : apps.get(f.get("s_appid"));
        String hash = f.get("s_hash");
        if (secret == null || hash == null || f.get("imei") != null && !devices.containsKey(f.get("imei"))) {
            return false;
        }
        try {
            List<String> keys = new ArrayList<>(f.keySet());
            keys.remove("s_hash");
            Collections.sort(keys);
            StringBuilder sb = new StringBuilder();
            for (String k : keys) {
                sb.append(f.get(k));
            }
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(Base64.getDecoder().decode(secret), "HmacSHA256"));
            byte[] expect = mac.doFinal(sb.toString().getBytes("UTF-8"));
            return java.security.MessageDigest.isEqual(expect, Base64.getDecoder().decode(hash));
        } catch (Exception e) {
            return false;
        }
    }

    static Map<String, String> user(String name) {
        Map<String, String> u = users.get(name);
        if (u == null) {
            u = new LinkedHashMap<>();
            u.put("status", "0");
            users.put(name, u);
        }
        return u;
    }

    static String issue(Map<String, String> u, String p10) throws Exception {
        Object[] req = IdsDer.readP10(Base64.getDecoder().decode(p10));
        if (req == null) {
            return null;
        }
        byte[] cert = IdsDer.cert((String) req[0], (byte[]) req[1], "Stand-in IMS CA", ca.getPrivate(), serial++,
                new Date(), new Date(System.currentTimeMillis() + 365L * 86400000L));
        String b64 = Base64.getEncoder().encodeToString(cert);
        u.put("cert", b64);
        return b64;
    }

    static String route(String path, Map<String, String> f) {
        String name = f.get("username");
        try {
            switch (path) {
                case "user/uploadP10.do": {
                    String p10 = f.get("p10");
                    if (name == null || p10 == null || IdsDer.readP10(Base64.getDecoder().decode(p10)) == null) {
                        return code(BAD_P10);
                    }
                    Map<String, String> u = user(name);
                    u.put("p10", p10);
                    u.put("status", "1");
                    return code(OK);
                }
                case "cert/getTemCertStatus.action":
                    return "{\"resultcode\":\"000000\",\"status\":" + user(name).get("status") + "}";
                case "cert/getKeyPairPackage.do": {
                    Map<String, String> u = user(name);
                    if (!"1".equals(u.get("status"))) {
                        return code(NOT_READY);
                    }
                    byte[] k = new byte[32];
                    new SecureRandom().nextBytes(k);
                    u.put("temPukey", Base64.getEncoder().encodeToString(k));
                    return "{\"resultcode\":\"000000\",\"temPukey\":\"" + u.get("temPukey") + "\"}";
                }
                case "cert/downloadCert.do": {
                    Map<String, String> u = user(name);
                    String key = u.remove("temPukey");
                    if (!"1".equals(u.get("status")) || key == null || !key.equals(f.get("cdata"))) {
                        return code(NOT_READY);
                    }
                    String cert = issue(u, u.get("p10"));
                    if (cert == null) {
                        return code(BAD_P10);
                    }
                    u.put("status", "2");
                    return "{\"resultcode\":\"000000\",\"p7b\":\"" + cert + "\"}";
                }
                case "cert/requestCert.action":
                case "cert/updateCert.action": {
                    String cert = name == null || f.get("p10") == null ? null : issue(user(name), f.get("p10"));
                    return cert == null ? code(BAD_P10) : "{\"resultcode\":\"000000\",\"p7b\":\"" + cert + "\"}";
                }
                case "cert/getCertState.action": {
                    Map<String, String> u = user(name);
                    int state = "1".equals(u.get("locked")) ? 3 : u.get("cert") == null ? 1 : 2;
                    return "{\"resultcode\":\"000000\",\"certstate\":" + state + "}";
                }
                case "user/lockUser.do":
                    user(name).put("locked", "1");
                    return code(OK);
                case "qrcode/loginByQRCode.action":
                    return qrLogin(f);
                case "log/uploadLog.action":
                    logs.add(f.get("data"));
                    return code(OK);
                default:
                    return null;
            }
        } catch (Exception e) {
            return code(BAD_P10);
        }
    }

    static String newQr() {
        byte[] r = new byte[8];
        new SecureRandom().nextBytes(r);
        StringBuilder random = new StringBuilder();
        for (byte b : r) {
            random.append(String.format("%02x", b & 0xff));
        }
        String time = String.valueOf(System.currentTimeMillis());
        qrCodes.put("login|" + random, time);
        return "{\"qrcode\":\"login|" + random + "|" + time + "\"}";
    }

    static String qrLogin(Map<String, String> f) {
        String key = f.get("business") + "|" + f.get("random");
        String time = qrCodes.get(key);
        if (time == null || f.get("signeddata") == null || f.get("signeddata").isEmpty()) {
            return code("IE1013");
        }
        if (time.isEmpty()) {
            return code(USED);
        }
        if (System.currentTimeMillis() - Long.parseLong(time) > QR_TTL) {
            return code(EXPIRED);
        }
        Map<String, String> u = users.get(f.get("username"));
        if (u == null || u.get("cert") == null || "1".equals(u.get("locked"))) {
            return code(NOT_READY);
        }
        qrCodes.put(key, "");
        return code(OK);
    }
}
