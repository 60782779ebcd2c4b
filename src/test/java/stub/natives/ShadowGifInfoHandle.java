package stub.natives;

import android.content.res.AssetFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;

/**
 * android-gif-drawable decodes with a native library a JVM can't load (its class initialiser fails with an
 * Error): here its decoder handle skips loading the library and can't open a GIF from resources, as with a
 * broken file, so that GifDrawable throws an IOException and the callers' own fallback to a plain drawable
 * runs.
 */
@Implements(className = "pl.droidsonroids.gif.GifInfoHandle", isInAndroidSdk = false)
public class ShadowGifInfoHandle {

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected void __constructor__(AssetFileDescriptor afd) throws IOException {
        throw new IOException("no GIF decoder on this host");
    }
}
