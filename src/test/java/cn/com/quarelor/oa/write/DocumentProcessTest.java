package cn.com.quarelor.oa.write;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.quarelor.gctx.Screen;
import cn.com.quarelor.oa.DocumentsTest;
import cn.com.quarelor.oa.OaScreens;
import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.activity.WebViewFragmentActivity;
import cn.com.quarelor.oa.models.CommentModel;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.oa.tools.FileUtil;
import cn.com.quarelor.oa.tools.Md5;
import cn.com.quarelor.oa.write.activity.CallActivity;
import cn.com.quarelor.oa.write.activity.SelectPersonActivity;
import cn.com.quarelor.oa.write.activity.SimplePdfActivity;
import cn.com.quarelor.word.shapes.MoveAttach;
import cn.com.quarelor.word.shapes.ShapesHistory;
import cn.com.quarelor.word.tools.ToolBox;
import cn.com.quarelor.word.util.ShapeCache;
import cn.com.quarelor.word.view.MuPDFReaderView;
import cn.com.quarelor.word.widget.RecordWidget;
import cn.com.quarelor.word.widget.TwRecordDialogBuilder;
import cn.com.quarelor.word.widget.EditWidget;

import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonGenerator;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stub.server.DocHttp;

/**
 * A to-do document opens from the inbox, gets a stroke and a text note, and goes to the
 * handler chosen for the next step, with what was written, and its screen closes; that handler finds
 * the writing as the first one's, and his own sent on is kept beside it, to recall while unopened, also once it came
 * back to him and went on; a form document
 * opens with the field its handler signs in, its table drawn as lines, and its field signed by
 * keyboard, with a voice note attached, goes to a step with a fixed handler, the note coming back
 * with the form; a reader's empty comment is refused, a written one is
 * offered again as the reader's phrase; a document is circulated to two people, one of them taken back, the
 * other finds it to read and reads it.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentProcessTest {

    @Test
    public void writtenDocumentGoesToTheChosenHandler() throws Exception {
        Activity pdf = Documents.open("d101", 0);
        MuPDFReaderView reader = Documents.reader(pdf);
        assertEquals(2, reader.getAdapter().getCount());

        pdf.findViewById(R.id.normal_edit).performClick();
        Documents.drag(reader, 60, 100, 160, 150);
        pdf.findViewById(R.id.input_edit).performClick();
        Documents.drag(reader, 80, 250, 220, 300);
        ((EditWidget) pdf.findViewById(R.id.moveEdit)).getEditText().setText("同意");
        pdf.findViewById(R.id.read).performClick();
        assertEquals(2, reader.getCurrentShapes().getShapes().size());

        DocHttp.Doc doc = DocHttp.doc("d101");
        sendTo(pdf, "1002|李四", doc, 1);

        assertEquals("todo", doc.state);
        assertTrue(pdf.isFinishing());
        Map<String, String> sent = doc.sends.get(0);
        assertEquals("n2", sent.get("nextNodeId"));
        assertEquals("1002", sent.get("m_userIds"));
        assertTrue(doc.truepaper.contains("\"type\":\"line\""));
        assertTrue(doc.truepaper.contains("同意"));

        // 李四 opens it from his 待办: 张三's writing is 张三's record, none of it his own; his stroke, sent on to
        // 王五, is kept beside 张三's; his 已办 offers 撤回 while 王五 has not opened it
        OaScreens.start("1002", "李四");
        WebViewFragmentActivity todo = DocumentsTest.search(0, "关于年终总结的通知");
        OaScreens.clickRow(DocumentsTest.list(todo), "关于年终总结的通知");
        Activity call = Robolectric.buildActivity(CallActivity.class, shadowOf(todo).getNextStartedActivity()).setup().get();
        Activity next = Robolectric.buildActivity(SimplePdfActivity.class, shadowOf(call).getNextStartedActivity()).setup().get();
        assertTrue(OaScreens.waitFor(() -> Documents.reader(next).getChildCount() > 0));
        ShapesHistory his = Documents.reader(next).getCurrentShapes();
        assertEquals(1, his.getProcesses().size());
        assertEquals("1001", his.getProcesses().get(0).getUserId());
        assertTrue(his.getShapes().isEmpty());
        next.findViewById(R.id.normal_edit).performClick();
        Documents.drag(Documents.reader(next), 60, 300, 160, 350);
        sendTo(next, "1003|王五", doc, 2);
        assertTrue(doc.truepaper.contains("\"userId\":\"1001\"") && doc.truepaper.contains("\"userId\":\"1002\""));
        WebViewFragmentActivity done = DocumentsTest.search(1, "关于年终总结的通知");
        assertEquals("撤回", ((TextView) OaScreens.row(DocumentsTest.list(done), "关于年终总结的通知").findViewById(R.id.button1)).getText().toString());

        // 王五 sends it back to 李四, who sends it on to 张三: 撤回 on that newest sent line takes it back
        sendTo(Documents.open("d101", 0, "1003", "王五"), "1002|李四", doc, 3);
        sendTo(Documents.open("d101", 0, "1002", "李四"), "1001|张三", doc, 4);
        ShadowToast.reset();
        OaScreens.row(DocumentsTest.list(DocumentsTest.search(1, "关于年终总结的通知")), "撤回").findViewById(R.id.button1).performClick();
        assertTrue(OaScreens.waitFor(() -> "收回成功".equals(ShadowToast.getTextOfLatestToast())));
    }

    /** On a tall screen the page lies below the reader's top: a text note begun above it draws nothing, the pen then does. */
    @Test
    @Config(qualifiers = "w320dp-h800dp")
    public void aStrokeAfterATextNoteBegunAboveThePageIsKept() throws Exception {
        Activity pdf = Documents.open("d101", 0);
        MuPDFReaderView reader = Documents.reader(pdf);
        pdf.findViewById(R.id.input_edit).performClick();
        Documents.drag(reader, 80, 20, 220, 40);
        pdf.findViewById(R.id.normal_edit).performClick();
        Documents.drag(reader, 60, 200, 160, 250);
        assertEquals(1, reader.getCurrentShapes().getShapes().size());
    }

    /** Sends the document on the screen to the review step's handler picked ("id|name"); waits for its n-th send. */
    private static void sendTo(Activity pdf, String picked, DocHttp.Doc doc, int n) throws Exception {
        // an upload within 2 s of the last one is refused (操作过于频繁)
        ReflectionHelpers.setStaticField(cn.com.quarelor.oa.tools.UploadDataUtil.class, "mLastClickTime", 0L);
        pdf.findViewById(R.id.button2).performClick();
        Activity select = Robolectric.buildActivity(SelectPersonActivity.class, shadowOf(pdf).getNextStartedActivity()).setup().get();
        assertTrue(OaScreens.waitFor(() -> ((ViewGroup) select.findViewById(R.id.node_layout)).getChildCount() > 0));
        ViewGroup nodes = (ViewGroup) ((ViewGroup) select.findViewById(R.id.node_layout)).getChildAt(0);
        nodes.getChildAt(0).performClick();
        Intent picker = shadowOf(select).getNextStartedActivity();
        shadowOf(select).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("data", picked));
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        for (int i = 0; i < 50 && doc.sends.size() < n; i++) {
            Screen.pause(100);
        }
    }

    @Test
    public void voiceNoteIsSentAndOnThePageForTheNextHandler() throws Exception {
        Activity pdf = Documents.open("d111", 0);
        pdf.findViewById(R.id.input_voice).performClick();
        Screen.pause(300);
        // its 停止 (id 1) lies on the pages, where a finger can reach it
        android.view.View stop = pdf.findViewById(1);
        android.graphics.Rect pages = new android.graphics.Rect();
        android.graphics.Rect button = new android.graphics.Rect();
        assertTrue(pdf.findViewById(R.id.canvas).getGlobalVisibleRect(pages));
        assertTrue(stop.getGlobalVisibleRect(button));
        assertTrue(pages + " " + button, pages.contains(button));

        stop.performClick();
        final MuPDFReaderView reader = Documents.reader(pdf);
        assertTrue(OaScreens.waitFor(() -> reader.getCurrentShapes().getAttachShapes().size() == 1));
        // what the device's recorder wrote (Robolectric's writes nothing)
        File recorded = new File(reader.getCurrentShapes().getAttachShapes().get(0).getLocalPath());
        byte[] voice = "#!AMR\n voice".getBytes("UTF-8");
        Files.write(recorded.toPath(), voice);
        // a second one, deleted (删除 on its note), goes no further
        pdf.findViewById(R.id.input_voice).performClick();
        Screen.pause(300);
        pdf.findViewById(1).performClick();
        ViewGroup notes = (ViewGroup) ((ViewGroup) pdf.findViewById(R.id.canvas).getParent()).getChildAt(1);
        assertTrue(OaScreens.waitFor(() -> reader.getCurrentShapes().getAttachShapes().size() == 2));
        ((RecordWidget) notes.getChildAt(notes.getChildCount() - 1)).onClick();
        OaScreens.clickRow((ListView) ShadowDialog.getLatestDialog().findViewById(android.R.id.list), "删除");

        // sent to 李四 with the document, as one of its resources
        pdf.findViewById(R.id.button2).performClick();
        Activity select = Robolectric.buildActivity(SelectPersonActivity.class, shadowOf(pdf).getNextStartedActivity()).setup().get();
        assertTrue(OaScreens.waitFor(() -> ((ViewGroup) select.findViewById(R.id.node_layout)).getChildCount() > 0));
        ((ViewGroup) ((ViewGroup) select.findViewById(R.id.node_layout)).getChildAt(0)).getChildAt(0).performClick();
        shadowOf(select).receiveResult(shadowOf(select).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("data", "1002|李四"));
        ReflectionHelpers.setStaticField(cn.com.quarelor.oa.tools.UploadDataUtil.class, "mLastClickTime", 0L);
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        DocHttp.Doc doc = DocHttp.doc("d111");
        assertTrue(OaScreens.waitFor(() -> !doc.sends.isEmpty()));
        assertEquals(doc.truepaper, 1, new org.json.JSONObject(doc.truepaper).getJSONArray("resources").length());
        assertTrue(doc.truepaper, doc.truepaper.contains(recorded.getName()));

        // his device has no copy: opened, the note is fetched and on the page, with the recorded voice
        recorded.delete();
        Activity next = Documents.open("d111", 0, "1002", "李四");
        final MuPDFReaderView shown = Documents.reader(next);
        assertTrue(OaScreens.waitFor(() -> shown.getCurrentShapes().getAttachShapes().size() == 1));
        assertEquals(1, ((ViewGroup) ((ViewGroup) next.findViewById(R.id.canvas).getParent()).getChildAt(1)).getChildCount());
        MoveAttach note = shown.getCurrentShapes().getAttachShapes().get(0);
        assertArrayEquals(voice, Files.readAllBytes(new File(note.getLocalPath()).toPath()));
    }

    /** 暂停, then 停止 tapped twice in a row: one voice note on the page, with the whole recording. */
    @Test
    public void voiceNoteStoppedTwiceIsOneNote() throws Exception {
        Activity pdf = Documents.open("d113", 0);
        final MuPDFReaderView reader = Documents.reader(pdf);
        pdf.findViewById(R.id.input_voice).performClick();
        Screen.pause(300);
        // 暂停 (its button, id 2) beside 停止
        android.view.View stop = pdf.findViewById(1);
        ((ViewGroup) stop.getParent()).findViewById(2).performClick();
        // what was recorded till then: a few minutes of voice
        File part = ReflectionHelpers.getField(stop.getParent(), "mRecAudioFile");
        byte[] voice = new byte[4 << 20];
        System.arraycopy("#!AMR\n".getBytes("US-ASCII"), 0, voice, 0, 6);
        Files.write(part.toPath(), voice);
        stop.performClick();
        stop.performClick();
        assertTrue(OaScreens.waitFor(() -> reader.getCurrentShapes().getAttachShapes().size() > 0));
        Screen.pause(500);
        assertEquals(1, reader.getCurrentShapes().getAttachShapes().size());
        MoveAttach note = reader.getCurrentShapes().getAttachShapes().get(0);
        assertArrayEquals(voice, Files.readAllBytes(new File(note.getLocalPath()).toPath()));
    }

    @Test
    public void voiceNoteComesBackOnThePageItWasRecordedOn() throws Exception {
        Activity pdf = Documents.open("d112", 0);
        final MuPDFReaderView reader = Documents.reader(pdf);
        reader.setDisplayedViewIndex(1);
        Screen.idle();
        pdf.findViewById(R.id.input_voice).performClick();
        Screen.pause(300);
        pdf.findViewById(1).performClick();
        assertTrue(OaScreens.waitFor(() -> reader.getCurrentShapes().getAttachShapes().size() == 1));
        sendTo(pdf, "1002|李四", DocHttp.doc("d112"), 1);

        // 李四 opens it on page 1: the note is on page 2's shapes, and shows over page 2 alone
        Activity next = Documents.open("d112", 0, "1002", "李四");
        final ShapeCache pages = ToolBox.getInstance().getShapeCache(((SimplePdfActivity) next).getHashId());
        assertTrue(OaScreens.waitFor(() -> pages.get(1).getAttachShapes().size() == 1));
        assertTrue(pages.get(0).getAttachShapes().isEmpty());
        android.view.View note = ((ViewGroup) ((ViewGroup) next.findViewById(R.id.canvas).getParent()).getChildAt(1)).getChildAt(0);
        assertEquals(android.view.View.GONE, note.getVisibility());
        Documents.reader(next).setDisplayedViewIndex(1);
        Screen.idle();
        assertEquals(android.view.View.VISIBLE, note.getVisibility());
    }

    /** The voice note player paused shows its play button. */
    @Test
    public void pausedVoicePlayerShowsPlay() throws Exception {
        Screen.launch();
        TwRecordDialogBuilder player = new TwRecordDialogBuilder(org.robolectric.RuntimeEnvironment.getApplication());
        player.playing();
        player.pause();
        android.view.View record = player.create().findViewById(R.id.record);
        assertEquals(R.drawable.word_record_play, shadowOf(record.getBackground()).getCreatedFromResId());
    }

    @Test
    public void formDocumentOpensWithTheFieldToSign() throws Exception {
        Activity form = Documents.open("d301", 0);
        MuPDFReaderView reader = Documents.reader(form);
        assertEquals(1, reader.getAdapter().getCount());
        assertNotNull(reader.getCurrentShapes().getTrueFormShape());
        assertNotNull(reader.findSingleForm());

        // the table is drawn as lines round its cells, the cells stay blank
        final List<Paint.Style> rects = new ArrayList<Paint.Style>();
        Canvas recorder = new Canvas(Bitmap.createBitmap(600, 900, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawRect(float left, float top, float right, float bottom, Paint paint) {
                rects.add(paint.getStyle());
            }
        };
        reader.getCurrentShapes().getTrueFormShape().draw(recorder, 1f);
        assertFalse(rects.isEmpty());
        assertFalse(rects.contains(Paint.Style.FILL));
    }

    @Test
    public void formFieldSignedByKeyboardGoesToTheFixedHandler() throws Exception {
        Activity form = Documents.open("d301", 0);
        form.findViewById(R.id.edit_keyboard).performClick();
        Documents.drag(Documents.reader(form), 200, 110, 200, 110);
        Screen.pause(600);
        ((EditText) Screen.find(form, "custom_bar")).setText("同意采购");
        Screen.tap(Screen.find(form, "确定"));
        // a voice note attached to the comment, as the reader's addMedia puts one in the field
        File voice = new File(form.getCacheDir(), "yj.amr");
        Files.write(voice.toPath(), "#!AMR\n voice".getBytes("UTF-8"));
        Documents.reader(form).addMedia("audio", voice.getPath(), Documents.reader(form).findSingleForm(), "张三");

        form.findViewById(R.id.button2).performClick();
        Activity select = Robolectric.buildActivity(SelectPersonActivity.class, shadowOf(form).getNextStartedActivity()).setup().get();
        assertTrue(OaScreens.waitFor(() -> ((ViewGroup) select.findViewById(R.id.node_layout)).getChildCount() > 0));
        ViewGroup nodes = (ViewGroup) ((ViewGroup) select.findViewById(R.id.node_layout)).getChildAt(0);
        // an upload within 2 s of the last one is refused (操作过于频繁): another test's send may be that close
        org.robolectric.util.ReflectionHelpers.setStaticField(cn.com.quarelor.oa.tools.UploadDataUtil.class, "mLastClickTime", 0L);
        nodes.getChildAt(0).performClick();
        DocHttp.Doc doc = DocHttp.doc("d301");
        for (int i = 0; i < 150 && doc.sends.isEmpty(); i++) {
            Screen.pause(100);
        }
        assertEquals("n3", doc.sends.get(0).get("nextNodeId"));
        assertTrue(doc.truepaper.contains("同意采购"));
        // the comment is signed by the handler 1001, not by no one
        assertFalse(doc.truepaper.contains("\"userId\":null"));

        // the stand-in keeps the note with the document; opening the form again brings it (the form's .media)
        ToolBox.getInstance().getMedias().clear();
        assertEquals(1, doc.media.size());
        Documents.open("d301", 0);
        File media = new File(FileUtil.getBasePath(), "d301.media");
        File unpacked = new File(new File(FileUtil.getTurePath(), Md5.encode(media.getAbsolutePath())), doc.media.keySet().iterator().next());
        assertTrue(OaScreens.waitFor(unpacked::exists));
        assertArrayEquals(Files.readAllBytes(voice.toPath()), Files.readAllBytes(unpacked.toPath()));
    }

    @Test
    public void fieldSignedByKeyboardOpensAgainWithItsComment() throws Exception {
        Activity form = Documents.open("d301", 0);
        for (int i = 0; i < 2; i++) {
            form.findViewById(R.id.edit_keyboard).performClick();
            Documents.drag(Documents.reader(form), 200, 110, 200, 110);
            Screen.pause(600);
            if (i == 0) {
                ((EditText) Screen.find(form, "custom_bar")).setText("已阅");
                Screen.tap(Screen.find(form, "确定"));
            }
        }
        assertEquals("已阅", ((EditText) Screen.find(form, "custom_bar")).getText().toString());
    }

    @Test
    public void fieldSignedTwiceKeepsAnotherHandlersComment() throws Exception {
        DocHttp.Doc doc = DocHttp.doc("d301");
        String given = doc.truepaper;
        // 李四's comment, current here (replace 2) though of his own process, is in the field 张三 signs in twice
        doc.truepaper = "{\"pages\":[{\"page\":0,\"formdata\":[{\"id\":\"yj\",\"type\":\"sign\",\"values\":["
                + word("请尽快办理", 0) + "," + word("李四 2024-03-01", 1) + "]}]}],\"resources\":[]}";
        try {
            Activity form = Documents.open("d301", 0);
            for (String text : new String[] {"已阅", "同意采购"}) {
                form.findViewById(R.id.edit_keyboard).performClick();
                Documents.drag(Documents.reader(form), 200, 110, 200, 110);
                Screen.pause(600);
                ((EditText) Screen.find(form, "custom_bar")).setText(text);
                Screen.tap(Screen.find(form, "确定"));
            }
            StringWriter sent = new StringWriter();
            JsonGenerator json = new JsonFactory().createJsonGenerator(sent);
            json.writeStartArray();
            Documents.reader(form).getCurrentShapes().getTrueFormShape().obj2Json(json);
            json.writeEndArray();
            json.close();
            assertTrue(sent.toString().contains("请尽快办理"));
            assertTrue(sent.toString().contains("同意采购"));
            assertFalse(sent.toString().contains("已阅"));
        } finally {
            doc.truepaper = given;
        }
    }

    private static String word(String text, int sign) {
        return "{\"type\":\"words\",\"text\":\"" + text + "\",\"sign\":" + sign + ",\"bold\":0,\"valign\":\"top\","
                + "\"color\":\"#000000\",\"processId\":\"p2\",\"userId\":\"1002\",\"nodeId\":\"n1\",\"replace\":2}";
    }

    @Test
    public void circulatedToTwoAndListed() throws Exception {
        Constant.putValue("ACTION_MENU", "1");
        try {
            Activity pdf = Documents.open("d501", 11);
            pdf.findViewById(R.id.upload_read).performClick();
            Intent picker = shadowOf(pdf).getNextStartedActivity();
            shadowOf(pdf).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("data", "1002,1003|李四,王五"));
            DocHttp.Doc doc = DocHttp.doc("d501");
            for (int i = 0; i < 50 && doc.handRounds.size() < 2; i++) {
                Screen.pause(100);
            }
            assertEquals("1003", doc.handRounds.get(1)[1]);
            assertEquals("传阅成功", ShadowToast.getTextOfLatestToast());

            // 传阅详情: 李四's circulation, unread, is taken back
            pdf.findViewById(R.id.upload_read_detail).performClick();
            WebViewFragmentActivity detail = Robolectric.buildActivity(WebViewFragmentActivity.class, shadowOf(pdf).getNextStartedActivity()).setup().get();
            final ListView list = (ListView) detail.findViewById(android.R.id.list);
            assertTrue(OaScreens.waitFor(() -> OaScreens.rows(list).contains("李四")));
            OaScreens.row(list, "李四").findViewById(R.id.operate).performClick();
            assertTrue(OaScreens.waitFor(() -> "收回成功".equals(ShadowToast.getTextOfLatestToast()) && OaScreens.rows(list).contains("已收回")));

            // 王五 has it in his 待阅, from 张三; his 阅 takes it out of it, and 传阅详情 shows him 已阅
            Activity read = Documents.open("d501", 11, "1003", "王五");
            assertTrue(OaScreens.rows(DocumentsTest.list(DocumentsTest.search(11, "值班安排"))).contains("张三"));
            read.findViewById(R.id.button3).performClick();
            assertTrue(OaScreens.waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast())));
            assertEquals(0, OaScreens.count(DocumentsTest.list(DocumentsTest.search(11, "值班安排"))));
            pdf.findViewById(R.id.upload_read_detail).performClick();
            final ListView seen = (ListView) Robolectric.buildActivity(WebViewFragmentActivity.class, shadowOf(pdf).getNextStartedActivity()).setup().get().findViewById(android.R.id.list);
            assertTrue(OaScreens.waitFor(() -> OaScreens.rows(seen).contains("王五") && "已阅".equals(((TextView) OaScreens.row(seen, "王五").findViewById(R.id.status)).getText().toString())));
        } finally {
            Constant.putValue("ACTION_MENU", "0");
        }
    }

    @Test
    public void emptyCommentIsRefusedAndAWrittenOneKept() throws Exception {
        Constant.putValue("ACTION_MENU", "1");
        try {
            Activity pdf = Documents.open("d501", 11);
            pdf.findViewById(R.id.comment).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            dialog.findViewById(R.id.button1).performClick();
            assertEquals("意见不能为空", ShadowToast.getTextOfLatestToast());

            ((EditText) dialog.findViewById(R.id.custom_bar)).setText("已阅，同意");
            dialog.findViewById(R.id.button1).performClick();
            DocHttp.Doc doc = DocHttp.doc("d501");
            for (int i = 0; i < 50 && doc.comments.isEmpty(); i++) {
                Screen.pause(100);
            }
            assertEquals(1, doc.comments.size());
            assertEquals("已阅，同意", doc.comments.get(0));

            // kept as one of 张三's phrases: the next document he opens offers it
            final Activity next = Documents.open("d301", 0);
            assertTrue(OaScreens.waitFor(() -> !ReflectionHelpers.<List<CommentModel>>getField(next, "commentsList").isEmpty()));
            assertEquals("已阅，同意", ReflectionHelpers.<List<CommentModel>>getField(next, "commentsList").get(0).getValue());
        } finally {
            Constant.putValue("ACTION_MENU", "0");
        }
    }

    @Test
    public void aDocumentOfType26OpensItsCommentBox() throws Exception {
        Constant.putValue("ACTION_MENU", "1");
        try {
            Activity pdf = Documents.open("d501", 26);
            pdf.findViewById(R.id.comment).performClick();
            EditText comment = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.custom_bar);
            assertEquals("请输入意见", String.valueOf(comment.getHint()));
        } finally {
            Constant.putValue("ACTION_MENU", "0");
        }
    }
}
