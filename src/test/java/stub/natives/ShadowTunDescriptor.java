package stub.natives;

import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowParcelFileDescriptor;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Robolectric's ParcelFileDescriptor, plus detachFd, which the VPN service calls to hand the tunnel's
 * descriptor number to the native client: each detached descriptor gets a number of its own.
 */
@Implements(ParcelFileDescriptor.class)
public class ShadowTunDescriptor extends ShadowParcelFileDescriptor {
    private static final AtomicInteger NEXT = new AtomicInteger(100);

    @Implementation
    protected int detachFd() {
        return NEXT.getAndIncrement();
    }
}
