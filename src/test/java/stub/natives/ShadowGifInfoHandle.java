package stub.natives;

import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;

/**
 * android-gif-drawable decodes with a native library a JVM can't load (its class initialiser fails with an
 * Error): here its decoder handle skips loading the library and decodes a GIF from resources with the JVM's
 * image reader, as its still first frame (the placeholder art is one frame). Anything else can't be opened,
 * as with a broken file, so that GifDrawable throws an IOException and the callers' own fallback to a plain
 * drawable runs.
 */
@Implements(className = "pl.droidsonroids.gif.GifInfoHandle", isInAndroidSdk = false)
public class ShadowGifInfoHandle {

    private static final AtomicLong handles = new AtomicLong();
    private static final Map<Long, BufferedImage> frames = new ConcurrentHashMap<>();
    private static final Map<Long, Integer> delays = new ConcurrentHashMap<>();

    @RealObject
    private Object realHandle;

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected void __constructor__(AssetFileDescriptor afd) throws IOException {
        byte[] data;
        try (InputStream in = afd.createInputStream()) {
            data = in.readAllBytes();
        } finally {
            afd.close();
        }
        if (data.length < 6 || data[0] != 'G' || data[1] != 'I' || data[2] != 'F') {
            throw new IOException("not a GIF");
        }
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        reader.setInput(ImageIO.createImageInputStream(new ByteArrayInputStream(data)));
        long handle = handles.incrementAndGet();
        frames.put(handle, reader.read(0));
        // the frame's delay (hundredths of a second) from its graphic control extension
        IIOMetadataNode gce = (IIOMetadataNode) ((IIOMetadataNode) reader.getImageMetadata(0)
                .getAsTree("javax_imageio_gif_image_1.0")).getElementsByTagName("GraphicControlExtension").item(0);
        delays.put(handle, gce == null ? 0 : Integer.parseInt(gce.getAttribute("delayTime")) * 10);
        ReflectionHelpers.setField(realHandle, "gifInfoPtr", handle);
    }

    @Implementation
    protected static int getWidth(long handle) {
        return frames.get(handle).getWidth();
    }

    @Implementation
    protected static int getHeight(long handle) {
        return frames.get(handle).getHeight();
    }

    @Implementation
    protected static int getNumberOfFrames(long handle) {
        return 1;
    }

    @Implementation
    protected static int getFrameDuration(long handle, int index) {
        return delays.get(handle);
    }

    /** Draws the frame; -1: no next frame to wait for. */
    @Implementation
    protected static long renderFrame(long handle, Bitmap bitmap) {
        draw(handle, bitmap);
        return -1;
    }

    @Implementation
    protected static void seekToFrame(long handle, int index, Bitmap bitmap) {
        draw(handle, bitmap);
    }

    @Implementation
    protected static void free(long handle) {
        frames.remove(handle);
        delays.remove(handle);
    }

    private static void draw(long handle, Bitmap bitmap) {
        BufferedImage image = frames.get(handle);
        if (image != null) {
            int w = Math.min(image.getWidth(), bitmap.getWidth());
            int h = Math.min(image.getHeight(), bitmap.getHeight());
            bitmap.setPixels(image.getRGB(0, 0, w, h, null, 0, w), 0, w, 0, 0, w, h);
        }
    }
}
