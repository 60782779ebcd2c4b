package cn.com.quarelor.oa.write;

import android.app.Activity;
import cn.com.quarelor.word.view.MuPDFReaderView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FormDebugTest {
    @Test
    public void form() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        Activity pdf = Documents.open("d301", 0);
        MuPDFReaderView reader = Documents.reader(pdf);
        cn.com.quarelor.gctx.Screen.pause(1000);
        System.out.println("DBG count=" + (reader.getAdapter() == null ? -1 : reader.getAdapter().getCount()) + " children=" + reader.getChildCount());
        System.out.println("DBG shapes=" + reader.getCurrentShapes() + " form=" + (reader.getCurrentShapes() == null ? null : reader.getCurrentShapes().getTrueFormShape()));
        System.out.println("DBG findSingleForm=" + reader.findSingleForm());
        System.out.println(cn.com.quarelor.gctx.Screen.dump(pdf.getWindow().getDecorView()));
    }
}
