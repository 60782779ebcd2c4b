/*
 * Stands in for the GeTui push cloud between the IM server and the GeTui SDK on a device (the app's
 * com.igexin.sdk.PushManager, whose stand-in plays the device side). The IM stand-in hands it a message for a
 * client id (the push id a device reported with SetAndoridDeviceType); the device's SDK fetches what waits for its
 * client id with GET /getui/pull?cid=ID on the one stand-in HTTP server (127.0.0.1:18080), held up to 20 s:
 * 200 with the message id on the first line and the pass-through payload after it, or 204 when none came.
 */
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class PushCloud {

    private static final Map<String, BlockingQueue<String>> waiting = new ConcurrentHashMap<>();

    static void register(HttpServer http) {
        http.createContext("/getui/pull", PushCloud::pull);
    }

    /** Queues a pass-through message for the device with this client id. */
    static void push(String cid, String msgId, String payload) {
        waiting.computeIfAbsent(cid, k -> new LinkedBlockingQueue<>()).add(msgId + "\n" + payload);
        System.out.println("push to " + cid + ": " + payload);
    }

    static void pull(HttpExchange ex) throws IOException {
        String cid = ImHttp.query(ex).get("cid");
        String next = null;
        try {
            next = cid == null ? null : waiting.computeIfAbsent(cid, k -> new LinkedBlockingQueue<>()).poll(20, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (next == null) {
            ImHttp.send(ex, 204, new byte[0], "text/plain");
        } else {
            ImHttp.send(ex, 200, next.getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8");
        }
    }
}
