package cn.com.quarelor.gctx.shadows;

import com.facebook.imagepipeline.nativecode.NativeImageTranscoderFactory;
import com.facebook.imagepipeline.transcoder.ImageTranscoderFactory;
import com.facebook.imagepipeline.transcoder.SimpleImageTranscoderFactory;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part of Fresco's native image transcoder under Robolectric: that native module can't load on the JVM,
 * so Fresco's own Java transcoder (the platform's BitmapFactory and Bitmap.compress) resizes and rotates instead.
 */
@Implements(NativeImageTranscoderFactory.class)
public class ShadowNativeImageTranscoderFactory {
    @Implementation
    protected static ImageTranscoderFactory getNativeImageTranscoderFactory(int maxBitmapSize, boolean useDownSamplingRatio) {
        return new SimpleImageTranscoderFactory(maxBitmapSize);
    }
}
