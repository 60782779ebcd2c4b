/*
 * Stand-in for org.apache.cordova.Config of cordova-android 3.x: the URL whitelist of the Cordova web views, read
 * from the <access origin="..." subdomains="..."/> entries of res/xml/config.xml and added to by the hosts. A
 * CordovaWebView hands a http(s) page that is not whitelisted to the browser instead of loading it.
 */
package org.apache.cordova;

import android.app.Activity;
import android.content.res.XmlResourceParser;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class Config {
    private static final String TAG = "Config";

    /** null until init: then only whitelisted http(s) pages load. */
    private static List<Pattern> whiteList;

    /** Starts a new whitelist from config.xml. */
    public static synchronized void init(Activity action) {
        whiteList = new ArrayList<Pattern>();
        int id = action.getResources().getIdentifier("config", "xml", action.getPackageName());
        if (id == 0) {
            Log.e(TAG, "res/xml/config.xml is missing");
            return;
        }
        XmlResourceParser xml = action.getResources().getXml(id);
        try {
            int event = xml.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG && "access".equals(xml.getName())) {
                    String origin = xml.getAttributeValue(null, "origin");
                    if (origin != null) {
                        addWhiteListEntry(origin, "true".equals(xml.getAttributeValue(null, "subdomains")));
                    }
                }
                event = xml.next();
            }
        } catch (Exception e) {
            Log.e(TAG, "cannot read config.xml", e);
        } finally {
            xml.close();
        }
    }

    /**
     * Whitelists an origin: "*" for every URL, else "[scheme://]host[:port][/path]" where "*" stands for any text;
     * with subdomains the host's subdomains pass too. Without a scheme, http and https pass.
     */
    public static synchronized void addWhiteListEntry(String origin, boolean subdomains) {
        if (whiteList == null) {
            whiteList = new ArrayList<Pattern>();
        }
        if ("*".equals(origin)) {
            whiteList.add(Pattern.compile(".*"));
            return;
        }
        String scheme = "https?://";
        String rest = origin;
        int sep = origin.indexOf("://");
        if (sep > 0) {
            scheme = Pattern.quote(origin.substring(0, sep + 3));
            rest = origin.substring(sep + 3);
        }
        StringBuilder host = new StringBuilder();
        String[] parts = rest.split("\\*", -1);
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                host.append(".*");
            }
            if (!parts[i].isEmpty()) {
                host.append(Pattern.quote(parts[i]));
            }
        }
        whiteList.add(Pattern.compile("^" + scheme + (subdomains ? "([^/]*\\.)?" : "") + host, Pattern.CASE_INSENSITIVE));
    }

    /** Local pages always pass; http(s) pages pass when no whitelist was set up or an entry matches. */
    static synchronized boolean isUrlWhiteListed(String url) {
        if (whiteList == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
            return true;
        }
        for (Pattern p : whiteList) {
            if (p.matcher(url).find()) {
                return true;
            }
        }
        return false;
    }
}
