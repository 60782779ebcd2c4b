/*
 * Part of the stand-in sign-in servers (IdsHttp): the IMS identity server of the certificate SDK, routes under
 * /MAuthServer/.
 */
package stub.server;

import com.sun.net.httpserver.HttpServer;

final class IdsIms {
    private IdsIms() {
    }

    static void register(HttpServer http) {
    }
}
