/*
 * Three tests drive the app as the signed-in user 张三. The first posts bytes to the file address
 * over HTTP and takes the path from the reply. It sends that path as a file message and waits for
 * ImTcp to record the message. It then downloads from the path the recorded message carries and
 * expects the same bytes. The second opens the video screen for a video the server lacks and
 * expects the play button back with the spinner gone. The third places a video file where the
 * screen is expected to find it, plays it, pauses it by a tap, plays it again and checks that
 * playback did not restart.
 */
package cn.com.quarelor.ldbook;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.model.VideoMsgItem;
import cn.com.quarelor.ldbook.util.FileUtil;
import cn.com.quarelor.ldbook.util.Md5;
import cn.com.quarelor.ldbook.web.Method;
import cn.com.quarelor.ldbook.web.RequestTCPMessage;
import stub.server.ImTcp;

/**
 * A file is uploaded to the app's file address, sent to another user as a file message, and the other
 * side fetches the same bytes from the path the message carries.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaMessageTest {

    @Test
    public void fileIsUploadedSentAndFetched() throws Exception {
        ImUser.login(ImUser.ZHANGSAN, "张三");
        byte[] content = "季度报告".getBytes(StandardCharsets.UTF_8);
        // Uploads go to getFileBaseUrl(1), while the download below reads from getFileBaseUrl(0)
        // plus "postdata/".
        String answer = new String(http(MyApp.getInstance().getFileBaseUrl(1) + "postdata?type=file&other=1", content),
                StandardCharsets.UTF_8);
        // split takes a regex, so the pipes are escaped; an unescaped "||" would match the empty
        // string and split between every character. A reply of "file/a.txt||x" gives "file/a.txt".
        String path = answer.split("\\|\\|")[0];
        // The time-based id lets the wait below match only this message, never one from an earlier
        // run.
        final String id = "file-" + System.nanoTime();
        // The text is "path||name||length"; "季度报告" is four characters of three UTF-8 bytes each,
        // so the length field is 12.
        ImUser.send(RequestTCPMessage.UserMessage2(ImUser.LISI, ImUser.ZHANGSAN, "张三", Method.MessageType.MessageType_File,
                path + "||报告.txt||" + content.length, new Method.FontInfo(), id));
        // Polls until ImTcp has recorded a message with this id between the two users.
        ImUser.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (ImTcp.Msg m : ImTcp.messagesBetween(ImUser.ZHANGSAN, ImUser.LISI)) {
                    if (m.id.equals(id)) return true;
                }
                return false;
            }
        });
        // The last recorded message is the one checked: its type must be the file type's ordinal,
        // and its text's first field is the download path.
        List<ImTcp.Msg> sent = ImTcp.messagesBetween(ImUser.ZHANGSAN, ImUser.LISI);
        String got = sent.get(sent.size() - 1).text;
        assertEquals(Method.MessageType.MessageType_File.ordinal(), sent.get(sent.size() - 1).type);
        // A null body makes the helper send a GET, so this fetches the stored bytes.
        assertArrayEquals(content, http(MyApp.getInstance().getFileBaseUrl(0) + "postdata/" + got.split("\\|\\|")[0], null));
    }

    /** A video the file server doesn't give: the spinner stops and the play button comes back for another try. */
    @Test
    public void aVideoThatFailsToDownloadGivesThePlayButtonBack() throws Exception {
        ImUser.login(ImUser.ZHANGSAN, "张三");
        VideoMsgItem video = new VideoMsgItem("video/gone.jpg", ImUser.LISI, 0, 0);
        // The time-based name keeps any cached file (named by the MD5 of the URL, as the next test
        // shows) from matching, so the screen must try the download, and that download fails.
        video.setVideoUrl("video/gone-" + System.nanoTime() + ".mp4");
        VideoPlaybackActivity screen = ImUser.open(VideoPlaybackActivity.class, new Intent().putExtra("video_msg", video));
        final View play = screen.findViewById(R.id.button3);
        play.performClick();
        // The play button comes back only after the failed download is handled; the spinner must
        // be gone by then.
        ImUser.waitFor(() -> play.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.refresh_icon).getVisibility());
    }

    /** A kept video paused by a tap on it and played again goes on from where it stopped, not from its start. */
    @Test
    public void aPausedVideoPlaysOnFromWhereItStopped() throws Exception {
        ImUser.login(ImUser.ZHANGSAN, "张三");
        VideoMsgItem video = new VideoMsgItem("video/kept.jpg", ImUser.LISI, 0, 0);
        video.setVideoUrl("video/kept-" + System.nanoTime() + ".mp4");
        // The file is named by the MD5 of the full download URL under FileUtil.getVideoPath(), the
        // place where the screen is expected to look for an already kept video.
        File kept = new File(FileUtil.getVideoPath(), Md5.encode(MyApp.getInstance().getFileBaseUrl(0) + "postdata/" + video.getVideoUrl()));
        // The 1024 zero bytes only make the file exist; ShadowMediaPlayer supplies the media
        // itself.
        Files.write(kept.toPath(), new byte[1024]);
        // MediaInfo(10000, 0) gives a 10000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(kept.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(10000, 0));
        final MediaPlayer[] player = new MediaPlayer[1];
        // Captures the player the screen creates; the one-element array lets the lambda assign it.
        ShadowMediaPlayer.setCreateListener((p, shadow) -> player[0] = p);
        VideoPlaybackActivity screen = ImUser.open(VideoPlaybackActivity.class, new Intent().putExtra("video_msg", video));
        screen.findViewById(R.id.button3).performClick();
        // Two seconds of main-looper time move the shadow player to about 2000 ms.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // A tap on the video pauses it; the play button then resumes it.
        screen.findViewById(R.id.videoView).performClick();
        screen.findViewById(R.id.button3).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // From the 2000 ms pause, a resume reaches about 3000 ms after one more second, while a
        // restart would show about 1000 ms.
        assertTrue("at " + player[0].getCurrentPosition(), player[0].getCurrentPosition() >= 2000);
    }

    /**
     * A non-null body makes a POST of that body, and a null body a GET. Any status other than 200
     * fails the test; otherwise the whole response body is returned.
     */
    private static byte[] http(String url, byte[] body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body);
            }
        }
        assertEquals(200, c.getResponseCode());
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] b = new byte[4096];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        }
        return buf.toByteArray();
    }
}
