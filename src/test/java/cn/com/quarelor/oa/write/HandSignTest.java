package cn.com.quarelor.oa.write;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.word.shapes.Shape;
import cn.com.quarelor.word.shapes.SuperLine;
import cn.com.quarelor.word.view.MuPDFReaderView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 34: handwriting on a document: undo takes back the last stroke, and what was kept by the
 * temporary save is on the page again when the document is opened anew.
 */
@RunWith(RobolectricTestRunner.class)
public class HandSignTest {

    @Test
    public void undoneStrokeGoesAndTemporarySaveComesBack() throws Exception {
        Activity pdf = Documents.open("d102", 0);
        MuPDFReaderView reader = Documents.reader(pdf);
        pdf.findViewById(R.id.normal_edit).performClick();
        Documents.drag(reader, 60, 100, 160, 150);
        Documents.drag(reader, 60, 200, 200, 220);
        assertEquals(2, reader.getCurrentShapes().getShapes().size());

        pdf.findViewById(R.id.undo).performClick();
        assertEquals(1, reader.getCurrentShapes().getShapes().size());

        pdf.findViewById(R.id.btn_temp_save).performClick();
        assertEquals(pdf.getString(R.string.word_temp_saved), ShadowToast.getTextOfLatestToast());
        pdf.finish();

        Activity again = Documents.open("d102", 0);
        List<Shape> shapes = Documents.reader(again).getCurrentShapes().getShapes();
        assertEquals(1, shapes.size());
        assertTrue(shapes.get(0) instanceof SuperLine);
    }
}
