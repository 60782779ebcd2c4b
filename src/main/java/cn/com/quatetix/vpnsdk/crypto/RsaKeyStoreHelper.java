/*
 * Encrypts and decrypts strings with an RSA key pair kept in the Android keystore under an alias
 * the caller chooses, creating the pair on first use. One shared instance holds the lazily loaded
 * keystore and the context set by init. Each public call takes the class-object lock and makes
 * sure the keystore and pair exist. It then splits the input into fixed-size chunks, runs each
 * through RSA with PKCS#1 padding and joins the results. Ciphertext travels as BinaryTextCodec
 * text, and failures are logged and turned into an empty string instead of being thrown.
 */
package cn.com.quatetix.vpnsdk.crypto;

import android.content.Context;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyInfo;
import android.security.keystore.KeyProperties;
import android.text.TextUtils;
import android.util.Log;

import cn.com.quatetix.vpnsdk.exception.UninitException;
import cn.com.quatetix.vpnsdk.module.BinaryTextCodec;
import cn.com.quatetix.vpnsdk.module.XLog;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.security.auth.x500.X500Principal;

public class RsaKeyStoreHelper {

    /**
     * Loaded lazily by ensureKeyPair and left null if that load fails, in which case encrypt and
     * decrypt fail inside their try blocks and return an empty string.
     */
    private KeyStore keyStore;
    /**
     * Subject of the self-signed certificate that is built only on devices below API 23.
     */
    private String subjectName = "CN=MyKey, O=Android Authority";
    private Context context;
    /**
     * PKCS#1 v1.5 padding takes 11 bytes of each block, so 244 stays under the 245-byte limit for
     * a 256-byte modulus.
     */
    private int encryptBlockSize = 244;  // 加密时每块明文的字节数
    /**
     * Must equal the key's modulus size in bytes: each encrypted chunk becomes one block of that
     * length, and decrypt cuts the ciphertext at these boundaries.
     */
    private int decryptBlockSize = 256;  // 解密时每块密文的字节数
    /**
     * Created when the class loads, so getInstance normally returns it without locking.
     */
    private volatile static RsaKeyStoreHelper instance = new RsaKeyStoreHelper();

    public static RsaKeyStoreHelper getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (RsaKeyStoreHelper.class) {
            if (instance == null) {
                instance = new RsaKeyStoreHelper();
            }
            return instance;
        }
    }

    /**
     * 加载秘钥容器，并确保别名对应的秘钥对存在
     *
     * @param alias 秘钥别名
     */
    public void ensureKeyPair(String alias) {
        // This is the same lock encrypt and decrypt hold, so the keystore loads once and key
        // creation cannot race; the lock is reentrant, so calling this from inside those methods
        // does not block.
        synchronized (RsaKeyStoreHelper.class) {
            try {
                if (keyStore == null) {
                    keyStore = KeyStore.getInstance("AndroidKeyStore");
                    // AndroidKeyStore has to be loaded, with a null parameter, before aliases or
                    // keys can be read.
                    keyStore.load(null);
                }
                createKeyPair(alias);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 初始化方法，将上下文注入
     *
     * @param context 上下文
     */
    public void init(Context context) {
        // Must run before encrypt or decrypt, which throw UninitException while context is null.
        this.context = context;
    }

    /**
     * 创建秘钥对，别名已存在时跳过
     * @param alias 秘钥别名
     */
    private void createKeyPair(String alias) {
        if (TextUtils.isEmpty(alias)) {
            return;
        }
        try {
            // An existing alias keeps its pair, so text encrypted earlier under it stays
            // decryptable.
            if (keyStore.containsAlias(alias)) {
                return;
            }
            // Below API 23 the older KeyPairGeneratorSpec is used, which needs the context plus a
            // certificate subject, serial number and validity window, here running from now for
            // 1000 years.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                Calendar start = Calendar.getInstance();
                Calendar end = Calendar.getInstance();
                end.add(Calendar.YEAR, 1000);
                KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(context)
                        .setAlias(alias).setSubject(new X500Principal(subjectName))
                        .setSerialNumber(BigInteger.ONE).setStartDate(start.getTime())
                        .setEndDate(end.getTime()).build();
                KeyPairGenerator kpGenerator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
                kpGenerator.initialize(spec);
                kpGenerator.generateKeyPair();
            } else {
                // From API 23 the pair is limited to decryption with PKCS#1 padding, which matches
                // the RSA/ECB/PKCS1Padding cipher used below, and it can be used without user
                // authentication.
                KeyPairGenerator kpGenerator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, "AndroidKeyStore");
                kpGenerator.initialize(new KeyGenParameterSpec.Builder(
                        alias, KeyProperties.PURPOSE_DECRYPT)
                        .setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA512)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                        .setUserAuthenticationRequired(false)
                        .build());
                // The returned pair is not kept, because the keystore stores it under the alias
                // and later calls fetch it from there.
                kpGenerator.generateKeyPair();
            }
        } catch (Exception e) {
            // A creation failure is swallowed; a later getCertificate then returns null and the
            // caller's catch turns that into an empty string.
            e.printStackTrace();
        }
    }

    /**
     * 加密方法
     *
     * @param needEncryptWord 待加密的明文
     * @param alias 秘钥别名
     * @return String 通过BinaryTextCodec转换为String格式
     */
    public String encrypt(String needEncryptWord, String alias) throws UninitException {
        // The context check runs before the input check, so an uninitialised instance throws even
        // for empty input.
        if (context == null) {
            XLog.e("the context is null");
            throw new UninitException();
        }
        if (TextUtils.isEmpty(needEncryptWord)||TextUtils.isEmpty(alias)) {
            return "";
        }
        synchronized (RsaKeyStoreHelper.class) {
            ensureKeyPair(alias);
            try {
                PublicKey publicKey = keyStore.getCertificate(alias).getPublicKey();
                XLog.e("public key is :"+publicKey);
                Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                cipher.init(Cipher.ENCRYPT_MODE, publicKey);
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                byte[] bytes = needEncryptWord.getBytes();
                int length = bytes.length;
                // Example: 500 plaintext bytes go out as chunks of 244, 244 and 12 bytes, and
                // offset becomes 0, 244, 488 and finally 732, which ends the loop.
                int i = 0, offset = 0;
                while (length - offset > 0) {
                    byte[] doFinal = null;
                    if (length - offset > encryptBlockSize) {
                        // Each doFinal finishes and resets the cipher, so the same instance
                        // encrypts the next chunk as an independent RSA block.
                        doFinal = cipher.doFinal(bytes, offset, encryptBlockSize);
                    } else {
                        doFinal = cipher.doFinal(bytes, offset, length - offset);
                    }
                    byteArrayOutputStream.write(doFinal, 0, doFinal.length);
                    i++;
                    offset = i * encryptBlockSize;
                }
                // The output length is the chunk count times the modulus size, for instance 3 ×
                // 256 = 768 bytes for the 500-byte example.
                byte[] encryptedBytes = byteArrayOutputStream.toByteArray();
                byteArrayOutputStream.close();
                return BinaryTextCodec.encode(encryptedBytes);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("EncryptJni", "in encryptstring error :" + e.getMessage());
                return "";
            }
        }
    }

    /**
     * 解密方法
     *
     * @param content 加密的字符串 (通过BinaryTextCodec 编码而成的字符串)
     * @param alias 秘钥别名
     * @return 解密后的明文，失败时为空串
     */
    public String decrypt(String content, String alias) throws UninitException {
        if (context == null) {
            XLog.e("the context is null");
            throw new UninitException();
        }
        if (TextUtils.isEmpty(content)||TextUtils.isEmpty(alias)) {
            XLog.e("content or alias is empty !");
            return "";
        }
        synchronized (RsaKeyStoreHelper.class) {
            ensureKeyPair(alias);
            try {
                // getKey yields null when the alias has no entry, and the next call then throws,
                // so the method returns an empty string.
                PrivateKey privateKey = (PrivateKey) keyStore.getKey(alias, null);
                KeyFactory factory = KeyFactory.getInstance(privateKey.getAlgorithm(), "AndroidKeyStore");
                // KeyInfo has to come from a KeyFactory of the AndroidKeyStore provider, and here
                // it serves only to log where the key is held.
                KeyInfo keyInfo = factory.getKeySpec(privateKey, KeyInfo.class);
                XLog.i("isInsideSecureHardware:" + keyInfo.isInsideSecureHardware());
                XLog.i("isUserAuthenticationRequirementEnforcedBySecureHardware:"
                        + keyInfo.isUserAuthenticationRequirementEnforcedBySecureHardware());
                Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                cipher.init(Cipher.DECRYPT_MODE, privateKey);
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                int i = 0, offset = 0;
                byte[] encryptedBytes = BinaryTextCodec.decode(content);
                int length = encryptedBytes.length;
                // The 768-byte example splits into three 256-byte blocks, which decrypt to 244,
                // 244 and 12 bytes and are joined in order.
                while (length - offset > 0) {
                    byte[] doFinal = null;
                    if (length - offset > decryptBlockSize) {
                        doFinal = cipher.doFinal(encryptedBytes, offset, decryptBlockSize);
                    } else {
                        doFinal = cipher.doFinal(encryptedBytes, offset, length - offset);
                    }
                    byteArrayOutputStream.write(doFinal, 0, doFinal.length);
                    i++;
                    offset = i * decryptBlockSize;
                }
                byte[] bs = byteArrayOutputStream.toByteArray();
                byteArrayOutputStream.close();
                return new String(bs, 0, bs.length, StandardCharsets.UTF_8);
            } catch (Exception e) {
                // A wrong key, corrupted text or a missing entry all come back as an empty string,
                // the same result as empty input.
                e.printStackTrace();
                Log.e("EncryptJni", "in descryptString error :" + e.getLocalizedMessage());
                return "";
            }
        }
    }
}
