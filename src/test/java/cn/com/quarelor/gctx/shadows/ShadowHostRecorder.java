package cn.com.quarelor.gctx.shadows;

import android.media.MediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

/**
 * The device's microphone under the host: Robolectric's recorder keeps its settings and writes nothing, so this
 * one writes what an AMR-NB recorder writes of a silent room while it runs: the "#!AMR" header, then one
 * no-data frame each 20 ms.
 */
@Implements(MediaRecorder.class)
public class ShadowHostRecorder extends ShadowMediaRecorder {
    private String path;
    private volatile Thread writing;

    @Override
    @Implementation
    protected void setOutputFile(String path) {
        super.setOutputFile(path);
        this.path = path;
    }

    @Override
    @Implementation
    protected void start() {
        super.start();
        final String file = path;
        writing = new Thread(() -> {
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write("#!AMR\n".getBytes("US-ASCII"));
                while (writing == Thread.currentThread()) {
                    out.write(0x7C);
                    out.flush();
                    Thread.sleep(20);
                }
            } catch (IOException | InterruptedException e) {
                // stopped
            }
        }, "host-recorder");
        writing.start();
    }

    @Override
    @Implementation
    protected void stop() {
        Thread t = writing;
        writing = null;
        if (t != null) {
            try {
                t.join(1000);
            } catch (InterruptedException ignored) {
                Thread.currentThread().interrupt();
            }
        }
        super.stop();
    }
}
