package cn.com.quarelor.oa.tools;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Image downloader of Universal Image Loader that sends the OA session cookies (those the OkHttp
 * client holds for the picture's host) with each picture request, so that pictures behind the
 * OA sign-in load.
 */
public class AuthImageDownloader extends BaseImageDownloader {

    public AuthImageDownloader(Context context) {
        super(context);
    }

    @Override
    protected HttpURLConnection createConnection(String url, Object extra) throws IOException {
        HttpURLConnection conn = super.createConnection(url, extra);
        try {
            HttpUrl httpUrl = HttpUrl.parse(url);
            if (httpUrl != null) {
                List<Cookie> cookies = OkHttpUtils.getInstance().getOkHttpClient().cookieJar().loadForRequest(httpUrl);
                if (!cookies.isEmpty()) {
                    StringBuilder header = new StringBuilder();
                    for (Cookie cookie : cookies) {
                        if (header.length() > 0) {
                            header.append("; ");
                        }
                        header.append(cookie.name()).append('=').append(cookie.value());
                    }
                    conn.setRequestProperty("Cookie", header.toString());
                }
            }
        } catch (RuntimeException e) {
            // no client yet: load without cookies
        }
        return conn;
    }
}
