/*
 * Stand-in servers for the ones the app talks to and that can't be had here (IM HTTP and discovery, the IM TCP
 * server, the OA function/workflow/mail/IDS servers, the work circle, sign-in, pedometer, identity and VPN
 * gateways). One HTTP server on 127.0.0.1:18080 carries every HTTP route, each part's routes under its own path
 * prefix; the IM TCP stand-in listens on 127.0.0.1:18090. Data lives in memory, seeded from stubs/data/.
 * Each part's routes sit in their own class of this package with a static register(HttpServer); they are
 * found by name so that a part can land without the others.
 */
package stub.server;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

public class StandIns {
    public static final int HTTP_PORT = 18080;
    public static final int TCP_PORT = 18090;
    static final String[] PARTS = {"ImHttp", "ImTcp", "OaHttp", "DocHttp", "AppsHttp", "WebPages", "IdsHttp"};

    private static HttpServer http;

    /** Starts every stand-in once; returns at once when they are already up. */
    public static synchronized void start() throws Exception {
        // Robolectric may load this class again in another sandbox of the same JVM: the servers are up once a JVM.
        if (http != null || System.getProperties().containsKey("stub.server.up")) {
            return;
        }
        System.getProperties().put("stub.server.up", "true");
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", HTTP_PORT), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        for (String part : PARTS) {
            Class<?> c;
            try {
                c = Class.forName("stub.server." + part);
            } catch (ClassNotFoundException e) {
                continue;
            }
            c.getMethod("register", HttpServer.class).invoke(null, http);
        }
        http.start();
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stand-ins up: http://127.0.0.1:" + HTTP_PORT + "/ and tcp 127.0.0.1:" + TCP_PORT);
        Thread.currentThread().join();
    }
}
