package cn.com.quarelor.word.util;

import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Shared settings of the handwriting module: the reader modes, the magnifier band height, the
 * title bar height, and the document data the send screen reads back.
 */
public class C {

    /** What a touch on the reader does. */
    public static enum Mode {
        Viewing, Drawing, Big, FORM_EDIT, SELECT, CLICK
    }

    /**
     * Height in dp of the magnifier frame over the page at the portrait default; the band it is
     * written in is Shape.FACTOR times it, and frame, band and 完成 fit a phone's pages.
     */
    public static final int BIG_DEFAULT_HEIGHT = 30;
    /** Magnifier frame height in dp; rescaled on rotation. */
    public static int BigHeight = BIG_DEFAULT_HEIGHT;
    /** Title bar height in dp. */
    public static int TitleBeight = 48;

    /** The document's "truepaper" JSON, handed on to the send screen. */
    public static JSONObject trueJson = new JSONObject();
    /** The form data (JSON array text) of a document that is not a true form. */
    public static String trueform = "[]";
    /** The form page JSON drawn by FormDraw. */
    public static String formPage = "{}";

    /** Font names used in form JSON mapped to the asset font keys. */
    public static final Map<String, String> fontMap = new HashMap<String, String>();

    static {
        fontMap.put("宋体", "sun");
        fontMap.put("仿宋", "fangsong");
        fontMap.put("仿宋_GB2312", "fangsong");
        fontMap.put("楷体", "kaiti");
        fontMap.put("楷体_GB2312", "kaiti");
        fontMap.put("黑体", "heiti");
    }

    /** Hides the zoom buttons of a web view on old systems. */
    public static void setZoomControlGone(WebView view) {
        view.getSettings().setBuiltInZoomControls(true);
        view.getSettings().setDisplayZoomControls(false);
    }

    /** Keeps pinch zoom and shows or hides the zoom buttons. */
    public static void setZoomControlGoneX(WebSettings settings, boolean show) {
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(show);
    }
}
