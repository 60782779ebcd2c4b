package cn.com.quarelor.ldbook.tools;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * Reads update.xml: the text of each element under the root, by element name (version, url,
 * name, msg, mandatory, size, web).
 */
public class ParseXmlService {

    public HashMap<String, String> parseXml(InputStream in) throws XmlPullParserException, IOException {
        HashMap<String, String> map = new HashMap<String, String>();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, "UTF-8");
        int event = parser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG && parser.getDepth() == 2) {
                String name = parser.getName();
                map.put(name, parser.nextText().trim());
            }
            event = parser.next();
        }
        return map;
    }
}
