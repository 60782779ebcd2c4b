/*
 * AES in CBC mode with PKCS5 padding, using a key and IV supplied by the caller. The byte methods
 * run the cipher directly. The string methods add a BinaryTextCodec step on the ciphertext side,
 * so encryptString output is meant as decryptString input with the same key and IV.
 */
package cn.com.quatetix.vpnsdk.crypto;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import cn.com.quatetix.vpnsdk.module.BinaryTextCodec;

public class AesUtils {

    /**
     * 生成新密钥，存放于字节数组
     */
    public static byte[] generateKey(String password) throws Exception {
        // Each call yields a fresh random 256-bit key, returned as its 32 encoded bytes.
        KeyGenerator kgen = KeyGenerator.getInstance("AES");
        SecureRandom secureRandom = new SecureRandom();
        kgen.init(256, secureRandom);
        SecretKey skey = kgen.generateKey();
        return skey.getEncoded();
    }

    public static byte[] encryptBytes(byte[] src, byte[] key, byte[] ivKey) throws Exception {
        // 根据密钥生成密钥规格,由指定字节数组构成(二进制的密钥)
        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
        // 实例化AES加密器
        // 加密模式：CBC，填充方式 PKCS5Padding
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // 使用密钥初始化加密器，使用加密模式 ＋ 密钥
        IvParameterSpec iv = new IvParameterSpec(ivKey);
        // The IV must be 16 bytes, the AES block size, and decryption must use the same IV, or
        // init throws or the first block decrypts to garbage.
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
        // 加密字节数组，填充并加密
        return cipher.doFinal(src);
    }

    public static String encryptString(String src, byte[] key, byte[] ivKey) throws Exception {
        // The plaintext is turned into bytes with the platform default charset, and decryptString
        // rebuilds the text with that same default.
        byte[] dest = encryptBytes(src.getBytes(), key, ivKey);
        return BinaryTextCodec.encode(dest);
    }

    public static byte[] decryptBytes(byte[] src, byte[] key, byte[] ivKey) throws Exception {
        // 根据密钥生成密钥规格,由指定字节数组构成(二进制的密钥)
        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
        // 实例化AES解密器
        // 模式：CBC，填充方式 PKCS5Padding
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // 使用密钥初始化解密器，使用解密模式 ＋ 密钥
        IvParameterSpec iv = new IvParameterSpec(ivKey);
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
        // doFinal throws when the input length is not a multiple of 16 or the padding check fails,
        // which commonly happens with a wrong key.
        return cipher.doFinal(src);
    }

    public static String decryptString(String src, byte[] key, byte[] ivKey) throws Exception {
        byte[] dest = decryptBytes(BinaryTextCodec.decode(src), key, ivKey);
        return new String(dest);
    }

}
