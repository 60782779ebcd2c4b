/*
 * Robolectric sends each call on a VpnService.Builder to the one shadow attached to it, so the
 * lists below belong to that builder and grow with every add call. Each setter validates first and
 * records only when nothing was thrown, then returns the real builder so that chained calls stay
 * on it. establish reads only the address list. Routes, DNS servers and the MTU are just recorded,
 * and the package-visible fields let code in the same package read them afterwards.
 */
package stub.natives;

import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * The tunnel a VpnService.Builder sets up, which a JVM has not: the builder keeps the addresses, routes and
 * DNS servers it is given (numeric addresses and prefix lengths checked as Android does) and establish gives
 * a plain file as the tunnel device once it has an address.
 */
@Implements(VpnService.Builder.class)
public class ShadowVpnServiceBuilder {
    /**
     * Robolectric fills this with the Builder instance the shadow is attached to; returning it
     * from each setter keeps the app's call chain on its own builder object.
     */
    @RealObject
    private VpnService.Builder real;

    final List<String> addresses = new ArrayList<>();
    final List<String> routes = new ArrayList<>();
    final List<String> dnsServers = new ArrayList<>();
    /**
     * Stays 0 until setMtu succeeds; establish never reads it.
     */
    int mtu;

    /**
     * Only text made of digits and dots, or text holding a colon, gets past this test, so a host
     * name is rejected before any lookup is tried.
     */
    static InetAddress numeric(String address) {
        if (!address.matches("[0-9.]+") && !address.contains(":")) {
            throw new IllegalArgumentException("Bad address");
        }
        try {
            return InetAddress.getByName(address);
        } catch (Exception e) {
            // Any parse or lookup failure from getByName comes out as the same
            // IllegalArgumentException as the format test.
            throw new IllegalArgumentException("Bad address");
        }
    }

    static void check(InetAddress address, int prefix) {
        int max = address.getAddress().length * 8;
        if (prefix < 0 || prefix > max) {
            throw new IllegalArgumentException("Bad prefixLength");
        }
    }

    @Implementation
    protected VpnService.Builder setMtu(int mtu) {
        // Zero and negative values throw, and the stored mtu is left unchanged.
        if (mtu <= 0) {
            throw new IllegalArgumentException("Bad mtu");
        }
        this.mtu = mtu;
        return real;
    }

    @Implementation
    protected VpnService.Builder addAddress(String address, int prefixLength) {
        // numeric runs first, so a malformed address is reported ahead of a bad prefix length.
        check(numeric(address), prefixLength);
        addresses.add(address + "/" + prefixLength);
        return real;
    }

    @Implementation
    protected VpnService.Builder addRoute(String address, int prefixLength) {
        check(numeric(address), prefixLength);
        routes.add(address + "/" + prefixLength);
        return real;
    }

    @Implementation
    protected VpnService.Builder addDnsServer(String address) {
        // The parsed address serves only as a check; the list keeps the caller's original text.
        numeric(address);
        dnsServers.add(address);
        return real;
    }

    @Implementation
    protected ParcelFileDescriptor establish() {
        // Empty routes or DNS lists do not block establish; only an empty address list does.
        if (addresses.isEmpty()) {
            throw new IllegalArgumentException("At least one address must be specified");
        }
        try {
            // Each call makes a new temporary file, so two establish calls give two separate
            // tunnel files, and deleteOnExit removes them when the JVM ends.
            File tun = File.createTempFile("tun", ".dev");
            tun.deleteOnExit();
            return ParcelFileDescriptor.open(tun, ParcelFileDescriptor.MODE_READ_WRITE);
        } catch (Exception e) {
            // A failure to create or open the file gives null rather than an exception.
            return null;
        }
    }
}
