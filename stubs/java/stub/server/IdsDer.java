/*
 * Part of the stand-in sign-in servers (IdsHttp/IdsIms) and of the stand-in certificate store (the native
 * library of the certificate SDK, in the tests): the little DER the certificate requests (PKCS#10) and the
 * certificates (X.509 v3) they exchange need, with EC P-256 keys and ECDSA-with-SHA256 signatures.
 */
package stub.server;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public final class IdsDer {
    private static final String ECDSA_SHA256 = "1.2.840.10045.4.3.2";
    private static final String CN = "2.5.4.3";

    private IdsDer() {
    }

    static byte[] tlv(int tag, byte[] content) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag);
        int len = content.length;
        if (len < 128) {
            out.write(len);
        } else {
            byte[] l = BigInteger.valueOf(len).toByteArray();
            int skip = l[0] == 0 ? 1 : 0;
            out.write(0x80 | (l.length - skip));
            out.write(l, skip, l.length - skip);
        }
        out.write(content, 0, len);
        return out.toByteArray();
    }

    static byte[] cat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            out.write(p, 0, p.length);
        }
        return out.toByteArray();
    }

    static byte[] seq(byte[]... parts) {
        return tlv(0x30, cat(parts));
    }

    static byte[] oid(String dotted) {
        String[] p = dotted.split("\\.");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(Integer.parseInt(p[0]) * 40 + Integer.parseInt(p[1]));
        for (int i = 2; i < p.length; i++) {
            long v = Long.parseLong(p[i]);
            byte[] tmp = new byte[10];
            int n = 0;
            do {
                tmp[n++] = (byte) (v & 0x7f);
                v >>= 7;
            } while (v > 0);
            for (int j = n - 1; j >= 0; j--) {
                out.write(tmp[j] | (j > 0 ? 0x80 : 0));
            }
        }
        return tlv(0x06, out.toByteArray());
    }

    static byte[] name(String cn) {
        return seq(tlv(0x31, seq(oid(CN), tlv(0x0c, cn.getBytes(StandardCharsets.UTF_8)))));
    }

    static byte[] bits(byte[] b) {
        return tlv(0x03, cat(new byte[]{0}, b));
    }

    static byte[] time(Date d) {
        SimpleDateFormat f = new SimpleDateFormat("yyMMddHHmmss'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return tlv(0x17, f.format(d).getBytes(StandardCharsets.US_ASCII));
    }

    static byte[] sign(PrivateKey key, byte[] data) throws Exception {
        Signature s = Signature.getInstance("SHA256withECDSA");
        s.initSign(key);
        s.update(data);
        return s.sign();
    }

    /** A PKCS#10 request for common name cn, signed with the pair's private key. */
    public static byte[] p10(String cn, KeyPair pair) throws Exception {
        byte[] info = seq(tlv(0x02, new byte[]{0}), name(cn), pair.getPublic().getEncoded(), tlv(0xa0, new byte[0]));
        return seq(info, seq(oid(ECDSA_SHA256)), bits(sign(pair.getPrivate(), info)));
    }

    /** An X.509 v3 certificate for subject's key, issued and signed by the CA. */
    public static byte[] cert(String subjectCn, byte[] subjectKey, String issuerCn, PrivateKey caKey, long serial,
                              Date from, Date to) throws Exception {
        byte[] tbs = seq(tlv(0xa0, tlv(0x02, new byte[]{2})), tlv(0x02, BigInteger.valueOf(serial).toByteArray()),
                seq(oid(ECDSA_SHA256)), name(issuerCn), seq(time(from), time(to)), name(subjectCn), subjectKey);
        return seq(tbs, seq(oid(ECDSA_SHA256)), bits(sign(caKey, tbs)));
    }

    /** The elements (whole TLVs) inside a constructed TLV. */
    static List<byte[]> children(byte[] tlv) {
        List<byte[]> list = new ArrayList<>();
        int[] h = header(tlv, 0);
        int pos = h[0];
        int end = h[0] + h[1];
        while (pos < end) {
            int[] c = header(tlv, pos);
            list.add(Arrays.copyOfRange(tlv, pos, c[0] + c[1]));
            pos = c[0] + c[1];
        }
        return list;
    }

    /** {offset of the content, content length} of the TLV at pos. */
    static int[] header(byte[] b, int pos) {
        int len = b[pos + 1] & 0xff;
        int off = pos + 2;
        if (len >= 128) {
            int n = len & 0x7f;
            len = 0;
            for (int i = 0; i < n; i++) {
                len = (len << 8) | (b[off + i] & 0xff);
            }
            off += n;
        }
        return new int[]{off, len};
    }

    static byte[] content(byte[] tlv) {
        int[] h = header(tlv, 0);
        return Arrays.copyOfRange(tlv, h[0], h[0] + h[1]);
    }

    /**
     * Checks a PKCS#10 request's signature with the key it carries.
     * @return {common name, the X.509 encoding of its public key}, or null when it is not a valid request
     */
    public static Object[] readP10(byte[] p10) {
        try {
            List<byte[]> top = children(p10);
            byte[] info = top.get(0);
            List<byte[]> fields = children(info);
            byte[] key = fields.get(2);
            PublicKey pub = KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(key));
            byte[] sig = content(top.get(2));
            Signature s = Signature.getInstance("SHA256withECDSA");
            s.initVerify(pub);
            s.update(info);
            if (!s.verify(Arrays.copyOfRange(sig, 1, sig.length))) {
                return null;
            }
            byte[] atv = children(children(fields.get(1)).get(0)).get(0);
            String cn = new String(content(children(atv).get(1)), StandardCharsets.UTF_8);
            return new Object[]{cn, key};
        } catch (Exception e) {
            return null;
        }
    }
}
