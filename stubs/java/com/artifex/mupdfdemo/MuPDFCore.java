/*
 * Stand-in for the MuPDF core (com.artifex.mupdfdemo.MuPDFCore), a native PDF renderer that no
 * registry serves. It reads the page count (/Count of the page tree) and each page's size
 * (/MediaBox) from the PDF file itself and draws every page as a plain white sheet of that size.
 */
package com.artifex.mupdfdemo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MuPDFCore {

    private static final Pattern OBJ = Pattern.compile("\\d+\\s+\\d+\\s+obj\\b(.*?)endobj", Pattern.DOTALL);
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])");
    private static final Pattern PAGES = Pattern.compile("/Type\\s*/Pages\\b");
    private static final Pattern COUNT = Pattern.compile("/Count\\s+(\\d+)");
    private static final Pattern MEDIABOX = Pattern.compile(
            "/MediaBox\\s*\\[\\s*(-?[\\d.]+)\\s+(-?[\\d.]+)\\s+(-?[\\d.]+)\\s+(-?[\\d.]+)\\s*\\]");

    /** Marks one render; a render may be aborted through it. */
    public class Cookie {
        private boolean aborted;

        public void abort() {
            aborted = true;
        }

        public boolean isAborted() {
            return aborted;
        }

        public void destroy() {
        }
    }

    private final String path;
    private final List<PointF> pageSizes = new ArrayList<PointF>();
    private int pageCount;
    private boolean destroyed;

    /**
     * Unlike MuPDF, which parses the file natively, this scans the raw bytes with regular
     * expressions, so pages described inside compressed object streams go unseen; a page with no
     * /MediaBox takes the first box found on a /Pages node, or 612 x 792 when there is none.
     */
    public MuPDFCore(Context context, String filename) throws Exception {
        path = filename;
        String text = read(new File(filename));
        if (!text.startsWith("%PDF")) {
            throw new Exception("not a PDF file: " + filename);
        }
        PointF inherited = null;
        int treeCount = -1;
        Matcher objects = OBJ.matcher(text);
        while (objects.find()) {
            String body = objects.group(1);
            PointF box = mediaBox(body);
            if (PAGES.matcher(body).find()) {
                Matcher count = COUNT.matcher(body);
                if (count.find()) {
                    treeCount = Math.max(treeCount, Integer.parseInt(count.group(1)));
                }
                if (box != null && inherited == null) {
                    inherited = box;
                }
            } else if (PAGE.matcher(body).find()) {
                pageSizes.add(box);
            }
        }
        if (inherited == null) {
            inherited = new PointF(612, 792);
        }
        for (int i = 0; i < pageSizes.size(); i++) {
            if (pageSizes.get(i) == null) {
                pageSizes.set(i, inherited);
            }
        }
        pageCount = treeCount >= 0 ? treeCount : pageSizes.size();
        while (pageSizes.size() < pageCount) {
            pageSizes.add(inherited);
        }
    }

    private static PointF mediaBox(String body) {
        Matcher m = MEDIABOX.matcher(body);
        if (!m.find()) {
            return null;
        }
        float x0 = Float.parseFloat(m.group(1));
        float y0 = Float.parseFloat(m.group(2));
        float x1 = Float.parseFloat(m.group(3));
        float y1 = Float.parseFloat(m.group(4));
        return new PointF(Math.abs(x1 - x0), Math.abs(y1 - y0));
    }

    private static String read(File file) throws IOException {
        FileInputStream in = new FileInputStream(file);
        try {
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            while (off < data.length) {
                int n = in.read(data, off, data.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
            return new String(data, 0, off, "ISO-8859-1");
        } finally {
            in.close();
        }
    }

    public int countPages() {
        return pageCount;
    }

    /** Size of the page in PDF points. */
    public PointF getPageSize(int page) {
        if (page < 0 || page >= pageSizes.size()) {
            return pageSizes.isEmpty() ? new PointF(612, 792) : pageSizes.get(0);
        }
        PointF p = pageSizes.get(page);
        return new PointF(p.x, p.y);
    }

    /**
     * Renders the patch (patchX, patchY, patchW x patchH) of the page scaled to pageW x pageH into
     * bm: a white sheet.
     */
    public void drawPage(Bitmap bm, int page, int pageW, int pageH, int patchX, int patchY,
                         int patchW, int patchH, Cookie cookie) {
        // Every argument but bm is ignored: the whole bitmap is whitened rather than only the
        // patch, and the cookie's abort flag is never read.
        if (bm != null && !bm.isRecycled()) {
            bm.eraseColor(Color.WHITE);
        }
    }

    public String getFile() {
        return path;
    }

    public boolean isDestory() {
        return destroyed;
    }

    public void onDestroy() {
        destroyed = true;
    }
}
