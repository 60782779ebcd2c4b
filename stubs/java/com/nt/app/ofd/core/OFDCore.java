/*
 * Stand-in for the OFD core (com.nt.app.ofd.core.OFDCore), a native renderer of OFD documents
 * that no registry serves. An OFD file is a zip; this reads the page count from its
 * Doc_N/Pages/Page_N entries and the page size from the PhysicalBox (in millimetres), and draws
 * every page as a plain white sheet.
 */
package com.nt.app.ofd.core;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class OFDCore {

    private static final Pattern PAGE_ENTRY = Pattern.compile("(?:^|/)Pages/(Page_\\d+)/");
    private static final Pattern BOX = Pattern.compile(
            "PhysicalBox>\\s*(-?[\\d.]+)\\s+(-?[\\d.]+)\\s+(-?[\\d.]+)\\s+(-?[\\d.]+)\\s*<");

    private int index;
    private int count;
    private PointF pageSize = new PointF(210, 297);
    private boolean destroyed;

    /** Opens the document; returns {first page index, page count}. */
    public int[] setPath(String path, AssetManager assets, String fontDir) throws Exception {
        ZipFile zip = new ZipFile(path);
        try {
            Set<String> pages = new HashSet<String>();
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                Matcher m = PAGE_ENTRY.matcher(entry.getName());
                if (m.find()) {
                    pages.add(m.group(1));
                }
                if (entry.getName().endsWith("Document.xml")) {
                    Matcher box = BOX.matcher(text(zip.getInputStream(entry)));
                    if (box.find()) {
                        pageSize = new PointF(Float.parseFloat(box.group(3)), Float.parseFloat(box.group(4)));
                    }
                }
            }
            return new int[] {0, pages.size()};
        } finally {
            zip.close();
        }
    }

    private static String text(InputStream in) throws Exception {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int countPages() {
        return count;
    }

    /** Page size in millimetres. */
    public PointF getPageSize(int page) {
        return new PointF(pageSize.x, pageSize.y);
    }

    public void drawPage(Bitmap bm, int page, int pageW, int pageH, int patchX, int patchY, int patchW, int patchH) {
        if (bm != null && !bm.isRecycled()) {
            bm.eraseColor(Color.WHITE);
        }
    }

    public boolean isDestory() {
        return destroyed;
    }

    public void onDestory() {
        destroyed = true;
    }
}
