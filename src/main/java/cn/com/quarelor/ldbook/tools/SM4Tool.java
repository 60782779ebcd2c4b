/*
 * Encrypts and decrypts byte buffers with the SM4 block cipher under one built-in key. encode adds
 * PKCS#7 padding and then runs each 16-byte block through crypt with the encryption round keys.
 * decode checks the length, runs crypt with the same keys in reverse order, then checks and strips
 * the padding. keys expands the round keys once, on first use, and every later call shares them.
 */
package cn.com.quarelor.ldbook.tools;

/**
 * SM4 分组密码（GB/T 32907），用于 IM 数据帧的加密（manifest 的 Encode 为 true 时）。<br>
 * 工作模式为 ECB，按 PKCS#7 补齐到16字节的整数倍；encode 与 decode 互逆，服务器用同一密钥。
 */
public class SM4Tool {

    /**
     * getBytes uses the platform default charset; the key expansion reads exactly its first 16
     * bytes.
     */
    private static final byte[] KEY = "SM4_KEY_16_BYTES".getBytes();

    private static final int BLOCK = 16;

    /**
     * Substitution table indexed by byte value; tau applies it to each byte of a word.
     */
    private static final int[] SBOX = {
            0xd6, 0x90, 0xe9, 0xfe, 0xcc, 0xe1, 0x3d, 0xb7, 0x16, 0xb6, 0x14, 0xc2, 0x28, 0xfb, 0x2c, 0x05,
            0x2b, 0x67, 0x9a, 0x76, 0x2a, 0xbe, 0x04, 0xc3, 0xaa, 0x44, 0x13, 0x26, 0x49, 0x86, 0x06, 0x99,
            0x9c, 0x42, 0x50, 0xf4, 0x91, 0xef, 0x98, 0x7a, 0x33, 0x54, 0x0b, 0x43, 0xed, 0xcf, 0xac, 0x62,
            0xe4, 0xb3, 0x1c, 0xa9, 0xc9, 0x08, 0xe8, 0x95, 0x80, 0xdf, 0x94, 0xfa, 0x75, 0x8f, 0x3f, 0xa6,
            0x47, 0x07, 0xa7, 0xfc, 0xf3, 0x73, 0x17, 0xba, 0x83, 0x59, 0x3c, 0x19, 0xe6, 0x85, 0x4f, 0xa8,
            0x68, 0x6b, 0x81, 0xb2, 0x71, 0x64, 0xda, 0x8b, 0xf8, 0xeb, 0x0f, 0x4b, 0x70, 0x56, 0x9d, 0x35,
            0x1e, 0x24, 0x0e, 0x5e, 0x63, 0x58, 0xd1, 0xa2, 0x25, 0x22, 0x7c, 0x3b, 0x01, 0x21, 0x78, 0x87,
            0xd4, 0x00, 0x46, 0x57, 0x9f, 0xd3, 0x27, 0x52, 0x4c, 0x36, 0x02, 0xe7, 0xa0, 0xc4, 0xc8, 0x9e,
            0xea, 0xbf, 0x8a, 0xd2, 0x40, 0xc7, 0x38, 0xb5, 0xa3, 0xf7, 0xf2, 0xce, 0xf9, 0x61, 0x15, 0xa1,
            0xe0, 0xae, 0x5d, 0xa4, 0x9b, 0x34, 0x1a, 0x55, 0xad, 0x93, 0x32, 0x30, 0xf5, 0x8c, 0xb1, 0xe3,
            0x1d, 0xf6, 0xe2, 0x2e, 0x82, 0x66, 0xca, 0x60, 0xc0, 0x29, 0x23, 0xab, 0x0d, 0x53, 0x4e, 0x6f,
            0xd5, 0xdb, 0x37, 0x45, 0xde, 0xfd, 0x8e, 0x2f, 0x03, 0xff, 0x6a, 0x72, 0x6d, 0x6c, 0x5b, 0x51,
            0x8d, 0x1b, 0xaf, 0x92, 0xbb, 0xdd, 0xbc, 0x7f, 0x11, 0xd9, 0x5c, 0x41, 0x1f, 0x10, 0x5a, 0xd8,
            0x0a, 0xc1, 0x31, 0x88, 0xa5, 0xcd, 0x7b, 0xbd, 0x2d, 0x74, 0xd0, 0x12, 0xb8, 0xe5, 0xb4, 0xb0,
            0x89, 0x69, 0x97, 0x4a, 0x0c, 0x96, 0x77, 0x7e, 0x65, 0xb9, 0xf1, 0x09, 0xc5, 0x6e, 0xc6, 0x84,
            0x18, 0xf0, 0x7d, 0xec, 0x3a, 0xdc, 0x4d, 0x20, 0x79, 0xee, 0x5f, 0x3e, 0xd7, 0xcb, 0x39, 0x48
    };

    /**
     * XORed into the four key words before the key schedule starts.
     */
    private static final int[] FK = {0xa3b1bac6, 0x56aa3350, 0x677d9197, 0xb27022dc};

    private static final int[] CK = new int[32];

    static {
        // Each CK word packs four bytes (4i+j)*7 mod 256, most significant first; for i = 0 these
        // are 0, 7, 14 and 21, giving 0x00070e15.
        for (int i = 0; i < 32; i++) {
            int v = 0;
            for (int j = 0; j < 4; j++) {
                v = (v << 8) | (((4 * i + j) * 7) & 0xFF);
            }
            CK[i] = v;
        }
    }

    private static int[] encKeys;
    private static int[] decKeys;

    /**
     * 加密 data 的前 len 个字节，返回补齐后的密文（长度为16的倍数，至少16）。
     */
    public static byte[] encode(byte[] data, int len) {
        // For len ≥ 0 the pad is between 1 and 16, so a whole block of padding is added when len
        // is already a multiple of 16: len 5 gives pad 11 and 16 bytes out, and len 16 gives pad
        // 16 and 32 bytes out.
        int pad = BLOCK - len % BLOCK;
        byte[] buf = new byte[len + pad];
        // data must hold at least len bytes; the work is done on a copy, so the caller's array is
        // left unchanged.
        System.arraycopy(data, 0, buf, 0, len);
        for (int i = len; i < buf.length; i++) {
            buf[i] = (byte) pad;
        }
        int[] rk = keys(true);
        for (int off = 0; off < buf.length; off += BLOCK) {
            crypt(buf, off, rk);
        }
        return buf;
    }

    /**
     * 解密 data 的前 len 个字节并去掉补齐；长度或补齐不对时抛出 IllegalArgumentException。
     */
    public static byte[] decode(byte[] data, int len) {
        // Ciphertext from encode is always a positive multiple of 16, so any other length is
        // rejected before decrypting.
        if (len <= 0 || len % BLOCK != 0) {
            throw new IllegalArgumentException("SM4: bad cipher length " + len);
        }
        byte[] buf = new byte[len];
        System.arraycopy(data, 0, buf, 0, len);
        int[] rk = keys(false);
        for (int off = 0; off < len; off += BLOCK) {
            crypt(buf, off, rk);
        }
        // The last byte gives the padding count; for example, 11 means the last eleven bytes must
        // each equal 11.
        int pad = buf[len - 1] & 0xFF;
        if (pad < 1 || pad > BLOCK) {
            throw new IllegalArgumentException("SM4: bad padding");
        }
        for (int i = len - pad; i < len; i++) {
            if ((buf[i] & 0xFF) != pad) {
                throw new IllegalArgumentException("SM4: bad padding");
            }
        }
        byte[] out = new byte[len - pad];
        System.arraycopy(buf, 0, out, 0, out.length);
        return out;
    }

    /**
     * Synchronized so that concurrent first calls build the tables only once; the decryption keys
     * are the encryption keys in reverse, which lets crypt serve both directions.
     */
    private static synchronized int[] keys(boolean encrypt) {
        if (encKeys == null) {
            encKeys = expandKey(KEY);
            decKeys = new int[32];
            for (int i = 0; i < 32; i++) {
                decKeys[i] = encKeys[31 - i];
            }
        }
        return encrypt ? encKeys : decKeys;
    }

    /**
     * 由16字节密钥生成32个轮密钥（解密时倒序使用）。
     */
    static int[] expandKey(byte[] key) {
        // Holds the four starting words plus one new word per round; each k[i+4] depends on the
        // four words before it.
        int[] k = new int[36];
        for (int i = 0; i < 4; i++) {
            k[i] = load(key, i * 4) ^ FK[i];
        }
        int[] rk = new int[32];
        for (int i = 0; i < 32; i++) {
            int b = tau(k[i + 1] ^ k[i + 2] ^ k[i + 3] ^ CK[i]);
            // Linear step of the key schedule, using rotations 13 and 23 rather than the
            // 2/10/18/24 mix applied to data blocks.
            k[i + 4] = k[i] ^ b ^ Integer.rotateLeft(b, 13) ^ Integer.rotateLeft(b, 23);
            rk[i] = k[i + 4];
        }
        return rk;
    }

    /**
     * 就地处理 buf 中 off 起的一个分组。
     */
    static void crypt(byte[] buf, int off, int[] rk) {
        // Uses the same sliding four-word recurrence as the key schedule, with the round key in
        // place of CK.
        int[] x = new int[36];
        for (int i = 0; i < 4; i++) {
            x[i] = load(buf, off + i * 4);
        }
        for (int i = 0; i < 32; i++) {
            int b = tau(x[i + 1] ^ x[i + 2] ^ x[i + 3] ^ rk[i]);
            x[i + 4] = x[i] ^ b ^ Integer.rotateLeft(b, 2) ^ Integer.rotateLeft(b, 10)
                    ^ Integer.rotateLeft(b, 18) ^ Integer.rotateLeft(b, 24);
        }
        for (int i = 0; i < 4; i++) {
            // Writes the last four words in reverse order, x[35] first, as SM4's output step
            // requires.
            store(x[35 - i], buf, off + i * 4);
        }
    }

    private static int tau(int a) {
        // Each byte is substituted on its own and put back in its original position.
        return (SBOX[(a >>> 24) & 0xFF] << 24) | (SBOX[(a >>> 16) & 0xFF] << 16)
                | (SBOX[(a >>> 8) & 0xFF] << 8) | SBOX[a & 0xFF];
    }

    private static int load(byte[] b, int off) {
        // Big-endian: the byte at off becomes the high byte, and & 0xFF stops negative bytes from
        // sign-extending.
        return ((b[off] & 0xFF) << 24) | ((b[off + 1] & 0xFF) << 16) | ((b[off + 2] & 0xFF) << 8) | (b[off + 3] & 0xFF);
    }

    private static void store(int v, byte[] b, int off) {
        // Inverse of load, writing the high byte first.
        b[off] = (byte) (v >>> 24);
        b[off + 1] = (byte) (v >>> 16);
        b[off + 2] = (byte) (v >>> 8);
        b[off + 3] = (byte) v;
    }
}
