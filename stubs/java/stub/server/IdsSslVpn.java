/*
 * Part of the stand-in sign-in servers (IdsHttp): the SSL VPN gateway the sslvpn client SDK
 * (com.example.sslvpn_android_client.VPNServiceManager) signs in to. It speaks HTTPS only, so it has a server of
 * its own on 127.0.0.1:18443 with a self-signed EC certificate made at start (the SDK trusts any):
 *   POST / (u_name, pawd = Base64 of the password, language)  the account check of the gateway's accounts
 *        (stubs/data/ids/vpn_accounts.json): 302 to /sslvpn/sslvpn_simple_res.xml with the session cookie
 *        Dptech_SSLID (32 hex digits) when it holds, otherwise 200 with the gateway's error code as the reason
 *        phrase (2 wrong user or password, 10 user disabled)
 *   POST /kick_other_user/ (same form)  the same check, replacing the user's earlier session
 */
package stub.server;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.ECGenParameterSpec;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

final class IdsSslVpn {
    static final int HTTPS_PORT = 18443;
    /** session -> user */
    static final Map<String, String> sessions = new LinkedHashMap<>();
    private static SSLServerSocket server;

    private IdsSslVpn() {
    }

    /**
     * A plain HTTP/1.1 loop over a TLS server socket rather than com.sun's HttpsServer, which would send the
     * header names in its own case ("Set-cookie"), where the client looks them up as "Set-Cookie".
     */
    static synchronized void start() throws Exception {
        sessions.clear();
        if (server != null) {
            return;
        }
        KeyPairGenerator g = KeyPairGenerator.getInstance("EC");
        g.initialize(new ECGenParameterSpec("secp256r1"));
        KeyPair kp = g.generateKeyPair();
        byte[] der = IdsDer.cert("127.0.0.1", kp.getPublic().getEncoded(), "127.0.0.1", kp.getPrivate(), 1,
                new Date(System.currentTimeMillis() - 86400000L), new Date(System.currentTimeMillis() + 3650L * 86400000L));
        Certificate cert = CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
        char[] pw = "stand-in".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(null, null);
        ks.setKeyEntry("gateway", kp.getPrivate(), pw, new Certificate[]{cert});
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = (SSLServerSocket) ssl.getServerSocketFactory().createServerSocket(HTTPS_PORT, 50,
                InetAddress.getByName("127.0.0.1"));
        final ExecutorService pool = Executors.newCachedThreadPool();
        Thread accept = new Thread(() -> {
            while (true) {
                try {
                    final Socket s = server.accept();
                    pool.execute(() -> serve(s));
                } catch (IOException e) {
                    return;
                }
            }
        }, "sslvpn-gateway");
        accept.setDaemon(true);
        accept.start();
    }

    static String line(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                sb.append((char) c);
            }
        }
        return c == -1 && sb.length() == 0 ? null : sb.toString();
    }

    static void serve(Socket s) {
        try (Socket socket = s) {
            InputStream in = socket.getInputStream();
            String request = line(in);
            if (request == null) {
                return;
            }
            String[] parts = request.split(" ");
            int length = 0;
            String header;
            while ((header = line(in)) != null && !header.isEmpty()) {
                int colon = header.indexOf(':');
                if (colon > 0 && header.substring(0, colon).trim().equalsIgnoreCase("Content-Length")) {
                    length = Integer.parseInt(header.substring(colon + 1).trim());
                }
            }
            byte[] body = new byte[length];
            int off = 0;
            while (off < length) {
                int n = in.read(body, off, length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
            String path = parts.length > 1 ? URI.create(parts[1]).getPath() : "";
            String answer = "POST".equals(parts[0]) && ("/".equals(path) || path.startsWith("/kick_other_user"))
                    ? login(ImHttp.parse(new String(body, 0, off, StandardCharsets.UTF_8)))
                    : "HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\n";
            OutputStream out = socket.getOutputStream();
            out.write((answer + "Connection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
        } catch (IOException e) {
            // the client went away
        }
    }

    /** The status line and headers of the answer to an account check. */
    static String login(Map<String, String> f) {
        String user = f.get("u_name");
        String password;
        try {
            password = new String(Base64.getMimeDecoder().decode(f.getOrDefault("pawd", "")), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            password = "";
        }
        String answer = IdsHttp.vpnAuth(pairs("username", user, "password", password));
        if (!answer.contains("\"code\":0")) {
            // the gateway's error code goes in the reason phrase: 2 wrong user or password, 10 user disabled
            return "HTTP/1.1 200 " + (answer.contains("\"code\":3") ? 10 : 2) + "\r\nContent-Length: 0\r\n";
        }
        String session = UUID.randomUUID().toString().replace("-", "");
        synchronized (IdsSslVpn.class) {
            sessions.values().remove(user);
            sessions.put(session, user);
        }
        return "HTTP/1.1 302 Found\r\nSet-Cookie: Dptech_SSLID=" + session + "\r\nLocation: /sslvpn/sslvpn_simple_res.xml\r\n"
                + "Content-Length: 0\r\n";
    }

    static Map<String, String> pairs(String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }
}
