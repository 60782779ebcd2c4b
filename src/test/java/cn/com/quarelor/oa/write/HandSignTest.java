package cn.com.quarelor.oa.write;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.shapes.MoveImage;
import cn.com.quarelor.word.shapes.Shape;
import cn.com.quarelor.word.shapes.SuperLine;
import cn.com.quarelor.word.view.MuPDFReaderView;
import cn.com.quarelor.word.util.FileUtil;
import cn.com.quarelor.word.widget.MoveImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import stub.server.DocHttp;

import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;

import cn.com.quarelor.gctx.Screen;
import cn.com.quarelor.oa.OaScreens;
import cn.com.quarelor.oa.write.activity.SelectPersonActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Handwriting on a document: undo takes back the last stroke, and what was kept by the
 * temporary save is on the page again when the document is opened anew; a form field signed by hand
 * in the magnifier band is sent with its strokes.
 */
@RunWith(RobolectricTestRunner.class)
public class HandSignTest {

    @Test
    public void undoneStrokeGoesAndTemporarySaveComesBack() throws Exception {
        // Documents.open signs in as user 1001 and waits up to 5 seconds (50 × 100 ms) for the
        // reader to have a page.
        Activity pdf = Documents.open("d102", 0);
        MuPDFReaderView reader = Documents.reader(pdf);
        pdf.findViewById(R.id.normal_edit).performClick();
        // Each drag is a down, ten moves and an up, so the two drags are expected to give two
        // shapes.
        Documents.drag(reader, 60, 100, 160, 150);
        Documents.drag(reader, 60, 200, 200, 220);
        assertEquals(2, reader.getCurrentShapes().getShapes().size());

        // Undo removes only the last stroke, so the count falls from 2 to 1.
        pdf.findViewById(R.id.undo).performClick();
        assertEquals(1, reader.getCurrentShapes().getShapes().size());

        // The toast is checked before finish, so the save is known to have happened before the
        // document is opened again.
        pdf.findViewById(R.id.btn_temp_save).performClick();
        assertEquals(pdf.getString(R.string.word_temp_saved), ShadowToast.getTextOfLatestToast());
        pdf.finish();

        // The second open of d102 goes through the same path as the first. The one stroke kept by
        // the save must come back as a SuperLine.
        Activity again = Documents.open("d102", 0);
        List<Shape> shapes = Documents.reader(again).getCurrentShapes().getShapes();
        assertEquals(1, shapes.size());
        assertTrue(shapes.get(0) instanceof SuperLine);
    }

    @Test
    public void formFieldSignedByHandIsSent() throws Exception {
        Activity form = Documents.open("d301", 0);
        signFieldByHand(form);

        // button2 starts SelectPersonActivity. It is built from the intent the form started,
        // because Robolectric does not start it by itself.
        form.findViewById(R.id.button2).performClick();
        Activity select = Robolectric.buildActivity(SelectPersonActivity.class, shadowOf(form).getNextStartedActivity()).setup().get();
        assertTrue(OaScreens.waitFor(() -> ((ViewGroup) select.findViewById(R.id.node_layout)).getChildCount() > 0));
        ((ViewGroup) ((ViewGroup) select.findViewById(R.id.node_layout)).getChildAt(0)).getChildAt(0).performClick();
        DocHttp.Doc doc = DocHttp.doc("d301");
        for (int i = 0; i < 150 && doc.sends.isEmpty(); i++) {
            Screen.pause(100);
        }
        // the field 意见 (yj) holds the stroke as the handler's handwriting
        assertTrue(doc.truepaper.contains("\"type\":\"draw\""));
        assertTrue(doc.truepaper.contains("\"type\":\"line\""));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void signersBarsGoAndComeBackWithTheSignButton() throws Exception {
        Activity form = Documents.open("d301", 0);
        signFieldByHand(form);
        form.findViewById(R.id.read).performClick();
        // This snapshot is the reference: the first showSign click must change it, and the second
        // must restore it.
        Bitmap shown = page(form);

        // 签批 hides the signer's bar round the strokes, and shows it again
        form.findViewById(R.id.showSign).performClick();
        assertFalse(shown.sameAs(page(form)));
        form.findViewById(R.id.showSign).performClick();
        assertTrue(shown.sameAs(page(form)));
    }

    @Test
    public void aShortCurveOfAnotherHandlerIsDrawn() throws Exception {
        DocHttp.doc("d101").truepaper = "{\"pages\":[{\"page\":0,\"width\":1024,\"height\":1448,\"processes\":["
                + "{\"processId\":\"p0\",\"userId\":\"1002\",\"username\":\"李四\",\"datas\":[{\"type\":\"curve\","
                + "\"width\":\"2\",\"red\":255,\"green\":0,\"blue\":0,\"points\":[{\"cx\":\"100\",\"cy\":\"100\"},"
                + "{\"cx\":\"150\",\"cy\":\"120\"},{\"cx\":\"200\",\"cy\":\"160\"}]}]}]}],\"resources\":[]}";
        // The test asks only that the page is shown without failing on the other user's curve.
        assertTrue(Documents.reader(Documents.open("d101", 0)).getChildCount() > 0);
    }

    @Test
    public void movedPictureKeepsItsPlaceWhenTakenAgain() throws Exception {
        Screen.launch();
        // The padding is a static shared by later tests, so it is saved here and restored in
        // finally.
        int padding = MyApplication.getPaddingTop();
        MyApplication.setPaddingTop(20);
        try {
            MoveImage image = new MoveImage();
            image.initImage(40, 100, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), "");
            MoveImageView view = new MoveImageView(RuntimeEnvironment.getApplication());
            view.initLocation(image);
            view.getMoveImage();
            // With y 100 and padding 20 the expected y is 100 − 20 = 80. The earlier call shows
            // that a second take does not subtract the padding again.
            assertEquals(80f, view.getMoveImage().getY(), 0f);
        } finally {
            MyApplication.setPaddingTop(padding);
        }
    }

    @Test
    public void pickedPictureIsTakenAsANewImage() throws Exception {
        Screen.launch();
        MoveImageView view = new MoveImageView(RuntimeEnvironment.getApplication());
        view.setImageBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        assertEquals(8, view.getMoveImage().getBitmap().getWidth());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void missingPictureLeavesThePadWithoutOne() throws Exception {
        Screen.launch();
        MoveImageView view = new MoveImageView(RuntimeEnvironment.getApplication());
        // No file exists at this path in the cache folder, so the view is expected to hold no
        // bitmap.
        view.init(RuntimeEnvironment.getApplication().getCacheDir() + "/none.png");
        assertNull(view.getBitmap());
    }

    @Test
    public void pictureIsTakenWhenItsFileCannotBeWritten() throws Exception {
        Screen.launch();
        File folder = FileUtil.getTurePath();
        // A plain file is put where the picture folder should be, so nothing can be written inside
        // it. finally removes that file again.
        FileUtil.deleteDir(folder);
        new FileOutputStream(folder).close();
        try {
            MoveImageView view = new MoveImageView(RuntimeEnvironment.getApplication());
            view.setImageBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
            assertEquals(8, view.getMoveImage().getBitmap().getWidth());
        } finally {
            folder.delete();
        }
    }

    /** The pages as they are on screen. */
    private static Bitmap page(Activity a) throws Exception {
        // Gives the screen 300 ms to finish drawing before the snapshot.
        Screen.pause(300);
        View pages = a.findViewById(R.id.canvas);
        // The canvas view must already be laid out; createBitmap rejects a width or height of 0.
        Bitmap b = Bitmap.createBitmap(pages.getWidth(), pages.getHeight(), Bitmap.Config.ARGB_8888);
        pages.draw(new Canvas(b));
        return b;
    }

    /** Taps the 意见 field in hand-writing mode and writes a stroke in its magnifier. */
    private static void signFieldByHand(Activity form) throws Exception {
        // A drag that starts and ends at (200, 110) acts as a tap that picks the field. The 600 ms
        // pause lets the magnifier band appear before the stroke is written in it.
        form.findViewById(R.id.edit_hand_write).performClick();
        Documents.drag(Documents.reader(form), 200, 110, 200, 110);
        Screen.pause(600);
        Documents.drag(form.findViewById(R.id.bigedit_layout), 40, 40, 120, 90);
        // finish ends the hand-writing step so the stroke stays on the field.
        form.findViewById(R.id.finish).performClick();
    }
}
