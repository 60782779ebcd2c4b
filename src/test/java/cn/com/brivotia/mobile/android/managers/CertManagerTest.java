/*
 * Robolectric tests of the certificate and signing managers against an HTTP server on the loopback
 * port that StandIns starts. setUp starts that server, resets the Infosec state, writes the device
 * identifier file and initializes the SDK, asserting success code "000000". Each SDK call reports
 * through a listener that drops its Result into a one-element array, and await pumps the main
 * looper until that slot fills. Before reusing a box, each test sets it back to null; otherwise
 * await would return the previous answer at once.
 */
package cn.com.brivotia.mobile.android.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import cn.com.brivotia.mobile.android.IMSSdk;
import cn.com.brivotia.mobile.android.result.Result;

import java.io.OutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stub.natives.Infosec;
import stub.natives.ShadowIMSSdk;
import stub.natives.ShadowInfosecCert;
import stub.natives.ShadowJointer;
import stub.server.StandIns;

/**
 * The certificate dial-in's certificate side against the stand-in IMS server: the SDK registers, a certificate is issued and
 * kept on the device, the PIN opens it, a challenge is signed; an offline certificate is uploaded, waited for
 * and downloaded; wrong PINs count down and lock the user.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class,
        shadows = {ShadowIMSSdk.class, ShadowInfosecCert.class, ShadowJointer.class})
public class CertManagerTest {
    // Loopback address of the test server; the port comes from StandIns.
    static final String SERVER = "http://127.0.0.1:" + StandIns.HTTP_PORT;
    static final String APP_ID = "gctx";
    // Sent with APP_ID to IMSSdk.initialization.
    static final String APP_KEY = "ySC+7Yrog6nqYl1gRghHTaWHc9nmTpvkc011nIfprWH=";

    private Application app;

    /** Waits for the SDK's answer, which comes on the main thread. */
    public static Result await(Result[] box) throws InterruptedException {
        // At most 200 rounds of 25 ms, about five seconds; when nothing arrives it returns null
        // and the caller's getResultID throws NullPointerException.
        for (int i = 0; i < 200 && box[0] == null; i++) {
            // Runs the tasks posted to the main looper, where the SDK delivers its listener calls.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        return box[0];
    }

    // Adapts a box to the SDK's listener, so a test can wait on any call's answer with await.
    public static Result.ResultListener into(final Result[] box) {
        return new Result.ResultListener() {
            @Override
            public void handleResult(Result result) {
                box[0] = result;
            }
        };
    }

    /** A device that has its identifier file already (the SDK's first-run writer needs a real media store). */
    public static void seedDeviceId(Application app) throws Exception {
        ContentValues v = new ContentValues();
        v.put(MediaStore.MediaColumns.DISPLAY_NAME, "UDID.mp3");
        v.put(MediaStore.MediaColumns.RELATIVE_PATH, "Podcasts/udid");
        // Inserts an audio entry UDID.mp3 under Podcasts/udid and writes the identifier string
        // into it, so the SDK finds an existing identifier.
        Uri uri = app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
        try (OutputStream out = app.getContentResolver().openOutputStream(uri)) {
            out.write("device-0001".getBytes("UTF-8"));
        }
    }

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        Infosec.reset();
        app = RuntimeEnvironment.getApplication();
        seedDeviceId(app);
        Result[] r = new Result[1];
        // Every test needs an initialized SDK; a failure here fails the test before its own calls.
        IMSSdk.initialization(app, SERVER, null, APP_ID, APP_KEY, into(r));
        assertEquals("000000", await(r).getResultID());
    }

    @Test
    public void certificateIsIssuedOpenedByItsPinAndSigns() throws Exception {
        CertManager certs = new CertManager(app);
        Result[] r = new Result[1];
        certs.requestCert("zhangsan", "147258", into(r));
        assertEquals("000000", await(r).getResultID());
        assertTrue(certs.isCertExist("zhangsan"));

        // Cleared so await waits for the signing answer, not the issuance one.
        r[0] = null;
        new SignManager(app).sign("zhangsan", "147258", "ABC".getBytes(), 2, into(r));
        Result signed = await(r);
        assertEquals("000000", signed.getResultID());
        // The detached signature from sign is checked against the same three bytes it was made
        // over.
        assertTrue(new cn.com.brivotia.mobile.android.IMSSignAction(app).verifyDetached(signed.getResultDesc(), "ABC".getBytes()));

        r[0] = null;
        new SignManager(app).sign("zhangsan", "000000", "ABC".getBytes(), 0, into(r));
        // A wrong PIN is answered with IE1010 and the remaining tries, 5 after the first miss.
        assertEquals("IE1010", await(r).getResultID());
        assertEquals("5", r[0].getResultDesc());
    }

    @Test
    public void aSignedDigestVerifiesOverItsData() throws Exception {
        Result[] r = new Result[1];
        new CertManager(app).requestCert("zhangsan", "147258", into(r));
        assertEquals("000000", await(r).getResultID());
        cn.com.brivotia.mobile.android.IMSSignAction sign = new cn.com.brivotia.mobile.android.IMSSignAction(app);
        byte[] hash = java.security.MessageDigest.getInstance("SHA-256").digest("ABC".getBytes());
        // The digest is computed here and signed as a hash with "SHA256", yet it verifies over the
        // raw data.
        assertTrue(sign.verifyDetached(sign.signHashData("zhangsan", "147258", hash, 2, "SHA256"), "ABC".getBytes()));
    }

    @Test
    public void offlineCertificateFollowsTheUploadedRequest() throws Exception {
        CertManager certs = new CertManager(app);
        Result[] r = new Result[1];
        certs.getOfflineCertState("lisi", into(r));
        // Before any upload the offline state is IE1057; after uploadP10 it is IE1058, and after
        // requestOfflineCert stores the certificate it is IE1059.
        assertEquals("IE1057", await(r).getResultID());

        r[0] = null;
        certs.uploadP10("lisi", "258369", into(r));
        assertEquals("000000", await(r).getResultID());
        r[0] = null;
        certs.getOfflineCertState("lisi", into(r));
        assertEquals("IE1058", await(r).getResultID());

        r[0] = null;
        certs.requestOfflineCert("lisi", "258369", into(r));
        assertEquals("000000", await(r).getResultID());
        assertTrue(certs.isCertExist("lisi"));
        r[0] = null;
        certs.getOfflineCertState("lisi", into(r));
        assertEquals("IE1059", await(r).getResultID());
    }

    @Test
    public void sixWrongPinsLockTheUser() throws Exception {
        CertManager certs = new CertManager(app);
        Result[] r = new Result[1];
        certs.requestCert("wangwu", "111111", into(r));
        assertEquals("000000", await(r).getResultID());
        // Five wrong PINs count the description down: 5, 4, 3, 2, 1.
        for (int left = 5; left > 0; left--) {
            r[0] = null;
            certs.verifyPIN("wangwu", "999999", into(r));
            assertEquals("IE1010", await(r).getResultID());
            assertEquals(String.valueOf(left), r[0].getResultDesc());
        }
        r[0] = null;
        certs.verifyPIN("wangwu", "999999", into(r));
        // The sixth wrong PIN gives IE1045 instead of IE1010.
        assertEquals("IE1045", await(r).getResultID());
        r[0] = null;
        certs.verifyPIN("wangwu", "111111", into(r));
        // The lock holds even for the right PIN.
        assertEquals("IE1045", await(r).getResultID());
    }
}
