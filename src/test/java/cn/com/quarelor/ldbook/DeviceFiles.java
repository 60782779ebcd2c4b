package cn.com.quarelor.ldbook;

import java.io.File;
import java.io.FileOutputStream;

import android.os.Environment;

/**
 * A device preset for steps files: a PDF document the user keeps at the top of the phone's storage, where the app's
 * file chooser opens. Steps: {@code call cn.com.quarelor.ldbook.DeviceFiles#preset}.
 */
public final class DeviceFiles {

    private DeviceFiles() {
    }

    static void preset() throws Exception {
        // a one-page PDF that reads "Q3 report"
        String[] objects = {
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 300 200] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
            "<< /Length 41 >>\nstream\nBT /F1 18 Tf 40 100 Td (Q3 report) Tj ET\nendstream",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "季度报表.pdf"))) {
            out.write(pdf.toString().getBytes("US-ASCII"));
        }
    }
}
