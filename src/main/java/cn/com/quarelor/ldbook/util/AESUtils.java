/*
 * Encrypts and decrypts with AES in CBC mode and PKCS7 padding, using one key and one IV that are
 * built at class load from the same fixed string and shared by every call. The byte methods do the
 * cipher work, and the String methods wrap them with Base64 text through Base64Util and the
 * platform default charset. getSecretKey makes a fresh 128-bit AES key and returns it as Base64;
 * the cipher methods do not use that key.
 */
package cn.com.quarelor.ldbook.util;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESUtils {
    // 算法
    private static final String ALGORITHM = "AES/CBC/PKCS7Padding";
    /**
     * CBC needs an IV of exactly one AES block, 16 bytes, and cipher.init rejects any other
     * length.
     */
    private static IvParameterSpec ivspec = new IvParameterSpec("AES_KEY_16_BYTES".getBytes());
    private static SecretKeySpec secretKeySpec;
    static {
        byte[] keryByte = "AES_KEY_16_BYTES".getBytes();
        // The bytes are copied into a fixed 16-byte buffer so the key is always 128 bits: longer
        // input is cut at 16 bytes and shorter input is padded with zero bytes.
        byte[] keryByte16 = new byte[16];
        for (int i = 0; i < keryByte.length && i < keryByte16.length; i++) {
            keryByte16[i] = keryByte[i];
        }
        SecretKeySpec pass = new SecretKeySpec(keryByte16, "AES");
        byte[] enCodeFormat = pass.getEncoded();
        secretKeySpec = new SecretKeySpec(enCodeFormat, "AES");
    }
    // 密钥长度
    private static final int KEY_SIZE = 128;

    public static String getSecretKey() throws Exception {
        // A null seed takes the unseeded SecureRandom branch below.
        return getSecretKey(null);
    }

    /**
     * 产生密钥 密钥是使用Base64做了编码的
     */
    public static String getSecretKey(String seed) throws Exception {
        KeyGenerator keyGen = KeyGenerator.getInstance("AES");
        SecureRandom random = null;
        // A null or empty seed falls through to an unseeded SecureRandom.
        if (seed != null && !"".equals(seed)) {
            random = new SecureRandom(seed.getBytes());
        }
        else {
            random = new SecureRandom();
        }
        keyGen.init(KEY_SIZE, random);
        SecretKey key = keyGen.generateKey();
        return Base64Util.encode(key.getEncoded());
    }

    /**
     * 加密
     * 
     * @param plainBytes 明文字节
     * @return 密文字节
     */
    public static byte[] encrypt(byte[] plainBytes) throws Exception {
        // Each call gets its own Cipher, so calls share no cipher state, only the static key and
        // IV.
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivspec);
        // PKCS7 padding rounds the output up to the next multiple of 16 bytes: 5 bytes of
        // plaintext give 16, and exactly 16 give 32.
        return cipher.doFinal(plainBytes);
    }

    /**
     * 解密
     * 
     * @param encryptData 密文字节
     * @return 明文字节
     */
    public static byte[] decrypt(byte[] encryptData) throws Exception {
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivspec);
        // doFinal throws if the input length is not a multiple of 16 or if the padding check fails
        // after decryption.
        return cipher.doFinal(encryptData);
    }

    /**
     * 加密
     * 
     * @param content 需要加密的原文
     * @return 加密后的密文
     */
    public static String aesEncode(String content) throws Exception {
        // The text is turned into bytes with the platform default charset, and aesDecode(String)
        // reverses this.
        return Base64Util.encode(encrypt(content.getBytes()));
    }

    public static byte[] aseEncode(String content) throws Exception {
        return encrypt(content.getBytes());
    }

    /**
     * 解密
     * 
     * @param encodeString 需要解密的密文
     * @return 返回解密后的字符串
     */
    public static String aesDecode(String encodeString) throws Exception {
        byte[] decoded = decrypt(Base64Util.decode(encodeString));
        return new String(decoded);
    }

    /**
     * 解密
     * 
     * @param encodeString 字节数组
     * @return 返回解密后的字符串
     */
    public static String aesDecode(byte[] encodeString) throws Exception {
        byte[] decoded = decrypt(encodeString);
        // Unlike the Base64 overload, this one trims leading and trailing characters at or below
        // U+0020 from the decrypted text.
        return new String(decoded).trim();
    }
}
