package cn.com.brivotia.mobile.android.net;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * Opens the SDK's connections to its server (http or https) as InfosecHttpsURLConnection.
 */
public class InfosecURLStreamHandler extends URLStreamHandler {

    @Override
    public URLConnection openConnection(URL url) throws IOException {
        return new InfosecHttpsURLConnection(url);
    }
}
