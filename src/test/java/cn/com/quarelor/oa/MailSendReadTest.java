/*
 * Tests for sending and reading mail, and for sealing and saving signed files, run against the
 * test mail server and the app's real screens. Two singletons are shared between tests. MyOAApp
 * holds the current account, so each test sets it before sending or opening a mail. ToolBox holds
 * the open FileObject and the shape caches, which are keyed by strings such as "k3". Screen.launch
 * comes first in each test, either directly or through zipMail. The helpers build accounts and
 * mail payloads, poll the local mail table, query the server's mail list directly and open the
 * mail detail screen.
 */
package cn.com.quarelor.oa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.com.quarelor.gctx.Screen;
import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.activity.MailEditActivity;
import cn.com.quarelor.oa.activity.WebViewFragmentActivity;
import cn.com.quarelor.oa.fragment.MailDetailFragment;
import cn.com.quarelor.oa.mail.MailItem;
import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.mail.MailConstants;
import cn.com.quarelor.oa.mail.MailContent;
import cn.com.quarelor.oa.mail.SendMailService;
import cn.com.quarelor.oa.models.MailDBModel;
import cn.com.quarelor.oa.models.PersonModel;
import cn.com.quarelor.oa.write.Documents;
import cn.com.quarelor.oa.write.activity.TrueActivity;
import cn.com.quarelor.word.model.FileObject;
import cn.com.quarelor.word.shapes.MoveImage;
import cn.com.quarelor.word.shapes.ShapesHistory;
import cn.com.quarelor.word.tools.ToolBox;
import cn.com.quarelor.word.util.FileUtil;
import cn.com.quarelor.word.util.TrueManager;
import cn.com.quarelor.word.util.TrueZipUtil;
import cn.com.quarelor.word.view.MuPDFReaderView;

import com.activeandroid.query.Select;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.List;
import java.util.zip.ZipFile;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * A mail with an attachment sent by one user through the app's mail sender reaches a
 * second user's inbox on the mail server; he opens it and its attachment; a file of a zip attachment is sealed
 * (uploaded, converted and opened on the signing screen; signed and saved, it is the attachment of a new
 * mail); a mail without receivers is refused and kept
 * as failed.
 */
@RunWith(RobolectricTestRunner.class)
public class MailSendReadTest {

    /**
     * Sets only the id and real name, the two account fields these tests rely on; the result is
     * passed to MyOAApp.setAccount.
     */
    private static PersonModel user(String id, String name) {
        PersonModel p = new PersonModel();
        p.setUserId(id);
        p.setRealName(name);
        return p;
    }

    /**
     * Builds the payload that SendMailService.sendMail takes: the given receivers, empty cc and
     * bcc arrays, an HTML body under "contant", the title, and the sender fixed as 1001 whatever
     * account is set.
     */
    private static JSONObject mail(String title, JSONArray to) throws Exception {
        JSONObject obj = new JSONObject();
        obj.put("to", to);
        obj.put("cc", new JSONArray());
        obj.put("bcc", new JSONArray());
        obj.put("contant", "<p>请查收</p>");
        obj.put("title", title);
        obj.put("userId", "1001");
        return obj;
    }

    /**
     * Polls the local MailDBModel table 100 times with a 100 ms pause each time, about ten seconds
     * in all. It returns the first row with the title once its send_flag is no longer 0, or null
     * on timeout. The tests expect 2 after a delivered mail and 1 after a refused one.
     */
    private static MailDBModel waitSent(String title) throws Exception {
        for (int i = 0; i < 100; i++) {
            Screen.pause(100);
            // If several rows share the title, only the first row the query returns is checked.
            List<MailDBModel> saved = new Select().from(MailDBModel.class).where("mail_title=?", title).execute();
            if (!saved.isEmpty() && saved.get(0).getSend_flag() != 0) {
                return saved.get(0);
            }
        }
        return null;
    }

    /**
     * Posts a JSON body synchronously through the app's OkHttpUtils client and returns the
     * response text, so the tests read server state without going through any screen.
     */
    private static String post(String url, String body) throws Exception {
        Request request = new Request.Builder().url(url)
                .post(RequestBody.create(MediaType.parse("application/json"), body)).build();
        return OkHttpUtils.getInstance().getOkHttpClient().newCall(request).execute().body().string();
    }

    @Test
    public void mailWithAttachmentReachesTheSecondUser() throws Exception {
        // The app must be launched before MyOAApp.getInstance() and its account are used.
        Screen.launch();
        MyOAApp.getInstance().setAccount(user("1001", "张三"));
        // A real file with known bytes, so the copy the viewer later opens can be compared word
        // for word.
        File file = new File(MyOAApp.getInstance().getAPP().getCacheDir(), "report.txt");
        FileOutputStream out = new FileOutputStream(file);
        out.write("quarterly".getBytes("UTF-8"));
        out.close();
        // Each attachment entry gives the name, the size (9 bytes for "quarterly") and the local
        // path; sendMail receives the array as a JSON string.
        JSONArray attach = new JSONArray().put(new JSONObject().put("name", "report.txt")
                .put("size", file.length()).put("local_url", file.getAbsolutePath()));
        JSONArray to = new JSONArray().put(new JSONObject().put("id", "1002").put("name", "李四"));

        // The send runs asynchronously, which is why waitSent polls instead of checking straight
        // away.
        SendMailService.getInstance().sendMail(attach.toString(), mail("季度报表", to));
        MailDBModel sent = waitSent("季度报表");
        assertNotNull(sent);
        assertEquals("sent", 2, sent.getSend_flag());

        // Reads 1002's type 0 list filtered by the title fragment "季度"; exactly one match, flagged
        // with an attachment, shows the mail arrived with its file.
        JSONArray inbox = new JSONArray(post(MailConstants.MAIL_LIST(),
                "{\"type\":0,\"pagesize\":10,\"column\":0,\"title\":\"季度\",\"userId\":\"1002\"}"));
        assertEquals(1, inbox.length());
        assertEquals("1", inbox.getJSONObject(0).getString("isHaveAttach"));

        // 李四 opens it and its attachment: downloaded from the mail server and handed to a viewer
        MyOAApp.getInstance().setAccount(user("1002", "李四"));
        // Only messageId and date are filled in; the detail screen loads the rest from the server
        // by messageId.
        MailItem item = new MailItem();
        item.messageId = inbox.getJSONObject(0).getString("messageId");
        item.date = inbox.getJSONObject(0).getString("date");
        WebViewFragmentActivity detail = detail(item);
        ListView rows = (ListView) detail.getSupportFragmentManager().findFragmentById(R.id.frame).getView()
                .findViewById(R.id.list);
        assertTrue(OaScreens.waitFor(() -> OaScreens.rows(rows).contains("report.txt")));
        // The header shows only the first 16 characters of the date string the server returned.
        assertTrue(OaScreens.rows(rows).contains("时间： " + item.date.substring(0, 16)));
        // Position 0 is the mail's header, so the first attachment sits at position 1.
        rows.performItemClick(null, 1, 0); // the attachment's row, under the mail's header
        OaScreens.idle();
        // The attachment's action dialog is a list, and 打开 downloads and opens the file.
        OaScreens.clickRow((ListView) ShadowDialog.getLatestDialog().findViewById(android.R.id.list), "打开");
        assertTrue(OaScreens.waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null));
        Intent view = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The viewer intent carries a content URI. Reading it back and taking the first token,
        // "quarterly", proves the downloaded bytes match the sent file.
        java.io.InputStream opened = detail.getContentResolver().openInputStream(view.getData());
        assertEquals("quarterly", new java.util.Scanner(opened, "UTF-8").next());
    }

    @Test
    public void fileOfAZipAttachmentIsSealed() throws Exception {
        WebViewFragmentActivity detail = zipMail();
        ListView rows = (ListView) detail.getSupportFragmentManager().findFragmentById(R.id.frame).getView()
                .findViewById(R.id.list);
        rows.performItemClick(null, 1, 0);
        OaScreens.idle();
        OaScreens.clickRow((ListView) ShadowDialog.getLatestDialog().findViewById(android.R.id.list), "打开");
        // downloaded and unpacked into the file list, where 签章 on a file of it uploads it under its name
        assertTrue(OaScreens.waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null));
        // Robolectric only records started intents, so each next screen is built by hand from the
        // recorded intent.
        WebViewFragmentActivity files = Robolectric.buildActivity(WebViewFragmentActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        OaScreens.clickRow((ListView) files.findViewById(android.R.id.list), "考勤通知.pdf");
        OaScreens.clickRow((ListView) ShadowDialog.getLatestDialog().findViewById(android.R.id.list), "签章");
        assertTrue(OaScreens.waitFor(() -> shadowOf(files).peekNextStartedActivity() != null));
        Intent seal = shadowOf(files).getNextStartedActivity();
        // The upload URL ends with the file name percent-encoded as UTF-8, which is the same
        // encoding URLEncoder produces here.
        assertTrue(seal.getStringExtra("url"), seal.getStringExtra("url").endsWith(URLEncoder.encode("考勤通知.pdf", "UTF-8")));
        // the signing screen opens the converted PDF
        TrueActivity signing = Robolectric.buildActivity(TrueActivity.class, seal).setup().get();
        // The PDF reader is the canvas's first child; a page count of 1 means the converted file
        // has loaded.
        MuPDFReaderView reader = (MuPDFReaderView) ((ViewGroup) signing.findViewById(R.id.canvas)).getChildAt(0);
        assertTrue(OaScreens.waitFor(() -> reader.getAdapter() != null && reader.getAdapter().getCount() == 1));

        // signed by hand and saved (保存): the signed file comes back to the file list, which writes a new mail with it
        signing.findViewById(R.id.normal_edit).performClick();
        // Draws a stroke from (60,120) to (260,220) on the reader.
        Documents.drag(reader, 60, 120, 260, 220);
        signing.findViewById(R.id.save).performClick();
        assertTrue(OaScreens.waitFor(() -> signing.isFinishing()));
        // Robolectric does not deliver activity results itself, so the signing screen's result
        // code and intent are handed to the file list, which reacts by starting MailEditActivity.
        shadowOf(files).receiveResult(seal, shadowOf(signing).getResultCode(), shadowOf(signing).getResultIntent());
        Intent mail = shadowOf(files).getNextStartedActivity();
        assertEquals(MailEditActivity.class.getName(), mail.getComponent().getClassName());
        // the signed file holds the stroke on the PDF's page
        ZipFile signed = new ZipFile(mail.getStringExtra("path"));
        String page = new String(signed.getInputStream(signed.stream().filter(e -> e.getName().startsWith("pages/"))
                .findFirst().get()).readAllBytes(), "UTF-8");
        signed.close();
        assertTrue(page, page.contains("\"type\":\"line\""));
    }

    @Test
    public void savedPageStaysInThePagesFolder() throws Exception {
        Screen.launch();
        FileObject file = new FileObject();
        // A page named "../p1" must not escape the save folder: it is written as pages/0.true,
        // named by its index, and no p1 appears in the folder.
        file.setPages(new java.util.ArrayList<>(List.of(new FileObject.ContentPage("../p1"))));
        ToolBox.getInstance().setFileObject(file);
        // The shape cache "k" holds page 0, the page saveTrueFile writes.
        ToolBox.getInstance().getShapeCache("k").put(0, new ShapesHistory());
        // The target folder exists here, unlike in noteIsSavedIntoANewFolder, where saveTrueFile
        // has to create it.
        new File(FileUtil.getTurePath(), "f1").mkdirs();
        String dir = TrueZipUtil.saveTrueFile("k", "f1");
        assertFalse(new File(dir, "p1").exists());
        assertTrue(new File(dir, "pages/0.true").exists());
    }

    @Test
    public void openedFilesPdfStaysInItsResourcesFolder() throws Exception {
        Screen.launch();
        File dir = new File(FileUtil.getTurePath(), "f2");
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, "contents"));
        // A contents file whose basicpath "../a.pdf" points outside the folder.
        out.write("{\"docinfo\":{\"basicfile\":\"pdf\",\"basicpath\":\"../a.pdf\"},\"pages\":[]}".getBytes("UTF-8"));
        out.close();
        ToolBox.getInstance().setFileObject(new FileObject());
        TrueZipUtil.readContentFile(dir);
        File pdf = new File(ToolBox.getInstance().getFileObject().getTempFile());
        // Canonical paths resolve the ".." segments, so the prefix check proves the PDF resolved
        // inside the folder's resources directory.
        assertTrue(pdf.getCanonicalPath().startsWith(new File(dir, "resources").getCanonicalPath()));
    }

    @Test
    public void pictureStaysInASecondSave() throws Exception {
        Screen.launch();
        cn.com.quarelor.word.activity.MyApplication.setPointF(new android.graphics.PointF(1024, 1448));
        File pic = new File(FileUtil.getTurePath(), "p.png");
        // The picture path must exist on disk; an empty file is enough for initImage.
        new FileOutputStream(pic).close();
        MoveImage image = new MoveImage();
        image.initImage(10, 10, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), pic.getPath());
        ShapesHistory page = new ShapesHistory();
        page.addShape(image);
        FileObject file = new FileObject();
        file.setPages(new java.util.ArrayList<>(List.of(new FileObject.ContentPage("p0"))));
        ToolBox.getInstance().setFileObject(file);
        ToolBox.getInstance().getShapeCache("k3").put(0, page);
        new File(FileUtil.getTurePath(), "f3").mkdirs();
        // One zip and two saves in a row; the page saved the second time must still contain the
        // image shape.
        TrueZipUtil.zipTrueFile("k3");
        TrueZipUtil.saveTrueFile("k3", "f3");
        String dir = TrueZipUtil.saveTrueFile("k3", "f3");
        String saved = new String(java.nio.file.Files.readAllBytes(new File(dir, "pages/p0").toPath()), "UTF-8");
        assertTrue(saved, saved.contains("\"type\":\"image\""));
    }

    @Test
    public void noteIsSavedIntoANewFolder() throws Exception {
        Screen.launch();
        FileObject file = new FileObject();
        file.setPages(new java.util.ArrayList<>(List.of(new FileObject.ContentPage("p0"))));
        ToolBox.getInstance().setFileObject(file);
        ToolBox.getInstance().getShapeCache("k6").put(0, new ShapesHistory());
        // Folder f6 was never created; saveTrueFile must create it and still write pages/p0.
        String dir = TrueZipUtil.saveTrueFile("k6", "f6");
        assertTrue(new File(dir, "pages/p0").exists());
    }

    @Test
    public void fileWithoutContentsIsExported() throws Exception {
        Screen.launch();
        File dir = new File(FileUtil.getTurePath(), "f7");
        dir.mkdirs();
        // No contents file in f7, so readContentFile gets a bare folder; the export must still
        // produce a zip with pages/0.true for cached page 0.
        ToolBox.getInstance().setFileObject(new FileObject());
        TrueZipUtil.readContentFile(dir);
        ToolBox.getInstance().getShapeCache("k7").put(0, new ShapesHistory());
        ZipFile zip = new ZipFile(TrueZipUtil.zipTrueFile("k7"));
        assertNotNull(zip.getEntry("pages/0.true"));
        zip.close();
    }

    @Test
    public void keptPagesComeBackUnderTheirOwnNumbers() throws Exception {
        Screen.launch();
        // Only page 1 is cached. After the JSON round trip into "k5", page 1 must be present and
        // page 0 absent, so page numbers are kept rather than renumbered from 0.
        ToolBox.getInstance().getShapeCache("k4").put(1, new ShapesHistory());
        TrueManager.savePagesJson("k4");
        TrueManager.readTruePages(ToolBox.getInstance().getPagesTrueJson(), "k5");
        assertNotNull(ToolBox.getInstance().getShapeCache("k5").get(1));
        assertNull(ToolBox.getInstance().getShapeCache("k5").get(0));
    }

    @Test
    public void mailWithoutReceiverIsKeptAsFailed() throws Exception {
        Screen.launch();
        MyOAApp.getInstance().setAccount(user("1001", "张三"));
        // An empty attachment string and an empty receiver array: the server refuses the mail, and
        // the local row ends with flag 1.
        SendMailService.getInstance().sendMail("", mail("无人收", new JSONArray()));
        MailDBModel saved = waitSent("无人收");
        assertNotNull(saved);
        assertEquals(1, saved.getSend_flag());
        // The refused mail must not appear in 1001's type 1 list under its title.
        assertTrue(new JSONArray(post(MailConstants.MAIL_LIST(),
                "{\"type\":1,\"pagesize\":10,\"column\":0,\"title\":\"无人收\",\"userId\":\"1001\"}")).length() == 0);
    }

    @Test
    public void replyAllToAMailWithoutCcOpensTheEditor() throws Exception {
        Screen.launch();
        MyOAApp.getInstance().setAccount(user("1002", "李四"));
        // The model's JSON has no cc field; the editor opened with type 3 must still build and
        // prefix the subject with 回复.
        MailContent model = new Gson().fromJson("{\"from\":[{\"id\":\"1001\",\"name\":\"张三\"}],"
                + "\"to\":[{\"id\":\"1002\",\"name\":\"李四\"}],\"subject\":\"季度报表\"}", MailContent.class);
        MailEditActivity edit = Robolectric.buildActivity(MailEditActivity.class,
                new Intent().putExtra("type", 3).putExtra("model", model)).setup().get();
        assertEquals("回复季度报表", ((android.widget.EditText) edit.findViewById(R.id.subject)).getText().toString());
    }

    /** 王五's inbox mail 制度汇编 on its detail screen, once its attachment 制度汇编.zip is listed. */
    private static WebViewFragmentActivity zipMail() throws Exception {
        Screen.launch();
        MyOAApp.getInstance().setAccount(user("1003", "王五"));
        // Relies on the test server already holding a mail titled 制度汇编 for user 1003, and takes
        // the first entry the listing returns.
        JSONArray inbox = new JSONArray(post(MailConstants.MAIL_LIST(),
                "{\"type\":0,\"pagesize\":10,\"column\":0,\"title\":\"制度汇编\",\"userId\":\"1003\"}"));
        MailItem item = new MailItem();
        item.messageId = inbox.getJSONObject(0).getString("messageId");
        WebViewFragmentActivity detail = detail(item);
        ListView rows = (ListView) detail.getSupportFragmentManager().findFragmentById(R.id.frame).getView()
                .findViewById(R.id.list);
        assertTrue(OaScreens.waitFor(() -> OaScreens.rows(rows).contains("制度汇编.zip")));
        return detail;
    }

    /** The inbox's mail detail screen on the mail item. */
    private static WebViewFragmentActivity detail(MailItem item) throws Exception {
        Bundle args = new Bundle();
        // The detail fragment reads the icon and the serialized MailItem from these arguments.
        args.putInt("drawable", R.drawable.oa_mail_icon_rec);
        args.putSerializable("model", item);
        return OaScreens.open(MailDetailFragment.class, args);
    }

    @Test
    public void tapOnTheMailsHeaderOrBottomLineOpensNothing() throws Exception {
        WebViewFragmentActivity detail = zipMail();
        ListView rows = (ListView) detail.getSupportFragmentManager().findFragmentById(R.id.frame).getView()
                .findViewById(R.id.list);
        // Neither the header at position 0 nor the last row below the attachments belongs to an
        // attachment, so tapping them must open no dialog.
        rows.performItemClick(null, 0, 0); // the mail's header
        rows.performItemClick(null, rows.getCount() - 1, 0); // the line under the attachments
        OaScreens.idle();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
