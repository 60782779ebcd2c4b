/*
 * Connects Java to native key, signing and homomorphic-key routines. Apart from the native
 * declarations, the class holds a user name set through setUser and xtsignCallback. xtsignCallback
 * posts Base64 data, a time-based OTP and the device UDID to the server's getSignedValNew.do
 * endpoint, then returns the data field of the reply. setUser must be called before
 * xtsignCallback, because the user name feeds both the request and the OTP seed name.
 */
package cn.com.brivotia.mobile.android;

import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.Keep;

import cn.com.brivotia.mobile.android.net.InfosecHttpsURLConnection;
import cn.com.brivotia.mobile.android.net.InfosecURLStreamHandler;
import cn.com.brivotia.mobile.android.otp.InfosecOTP;
import cn.com.brivotia.mobile.android.udid.DeviceIdProvider;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class Jointer {
    /**
     * Null until setUser is called.
     */
    private String userName;

    public void setUser(String userName) {
        this.userName = userName;
    }

    /**
     * Any IOException or JSONException, including one raised for a non-200 status, is printed and
     * gives null. The connection is disconnected in finally either way. A null userName makes
     * concat throw NullPointerException, which is not caught.
     */
    @Keep
    private String xtsignCallback(byte[] data) {
        InfosecHttpsURLConnection httpsConnection = null;
        try {
            String cert = IMSSdk.networkInterface.getSSLTrustCert();
            URL postURL = new URL(IMSSdk.networkInterface.getExactHost().concat("/")
                    .concat(IMSSdk.APP_NAME).concat("/user/getSignedValNew.do"));

            InfosecURLStreamHandler streamHandler = new InfosecURLStreamHandler();
            httpsConnection = (InfosecHttpsURLConnection) streamHandler.openConnection(postURL);

            // A trust certificate is set only when the network interface supplies a non-empty one.
            if (!TextUtils.isEmpty(cert)) {
                httpsConnection.setTrustCert(cert);
            }
            httpsConnection.setRequestMethod("POST");
            httpsConnection.connect();
            Map<String, String> params = new HashMap<>();
            params.put("username", userName);
            params.put("initdata", Base64.encodeToString(data, Base64.NO_WRAP));
            InfosecOTP otpService = new InfosecOTP();
            // Uses the same seed name that parseSignResponse writes in collaborative mode, with
            // the current time in whole seconds.
            String keyName = userName.concat("_").concat("COLLABORATIVE_OTP_SEED");
            String num = otpService.getOTP(keyName, userName, "GUOMI",
                    System.currentTimeMillis() / 1000, null, 6, 60);
            params.put("num", num);
            params.put("imei", DeviceIdProvider.getUdid(IMSSdk.mContext));
            // A new IMSAction is created only to run the same signParams step that every
            // IMSUserAction request goes through.
            IMSAction action = new IMSAction(IMSSdk.mContext);
            params = action.signParams(params);
            OutputStream outputStream = httpsConnection.getOutputStream();
            outputStream.write(encodeParameters(params, "UTF-8"));
            outputStream.close();
            int responseCode = httpsConnection.getResponseCode();
            if (HttpURLConnection.HTTP_OK != responseCode) {
                throw new IOException("invalid response "
                        .concat(String.valueOf(responseCode))
                        .concat(":")
                        .concat(httpsConnection.getResponseMessage()));
            }

            InputStream inputStream = httpsConnection.getInputStream();
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            byte[] buff = new byte[1024];
            int cnt = -1;
            // read returns -1 at end of stream, which ends the loop; the whole body is buffered
            // before it is parsed.
            while ((cnt = inputStream.read(buff)) > 0) {
                os.write(buff, 0, cnt);
            }
            inputStream.close();
            byte[] bytes = os.toByteArray();
            JSONObject response = new JSONObject(new String(bytes));
            return response.getString("data");
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            if (httpsConnection != null) {
                httpsConnection.disconnect();
            }
        }
        return null;
    }

    /**
     * Joins each URL-encoded key and value as key=value& in map iteration order, so {username=a b}
     * becomes "username=a+b&". A null value makes URLEncoder.encode throw.
     */
    private byte[] encodeParameters(Map<String, String> params, String paramsEncoding) {
        StringBuilder encodedParams = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                encodedParams.append(URLEncoder.encode(entry.getKey(), paramsEncoding));
                encodedParams.append('=');
                encodedParams.append(URLEncoder.encode(entry.getValue(), paramsEncoding));
                encodedParams.append('&');
            }
            return encodedParams.toString().getBytes(paramsEncoding);
        } catch (UnsupportedEncodingException uee) {
            throw new RuntimeException("不支持的编码格式: " + paramsEncoding, uee);
        }
    }

    /**
     * These methods have no Java body. JNI binds each one by package, class and method name, so
     * renaming any of them breaks the binding when the method is called.
     */
    public native String setServerKeyNative(String pin, String keyContainerName,
                                            String serverRsaPubKey);

    public native byte[][] signPlainInitNative(long userKeyIndex, byte[] origin, String pin);

    public native byte[][] signHashInitNative(long userKeyIndex, byte[] origin);

    @Keep
    public native String encDecryptInitNative(String pin);

    @Keep
    public native byte[] genSM2P10RequestInfoNative(String pin, String keyContainerName,
                                                    boolean singleCert);

    public native String signFinalNative(String pin, String keyContainerName, long userKeyIndex,
                                         String hashAlgorithm, byte[] serverRand, String sm2Cipher,
                                         boolean isBase64);

    @Keep
    public native String makeSM2P10Native(byte[] encCipher, String password);

    public native String doSignForServerNative(String pin, String keyContainerName, String serverRand,
                                               String password);

    @Keep
    public native String doEncUpdateForServerNative(String pin, String keyContainerName,
                                                    String encCipher, String password);

    @Keep
    public native byte[] encDecryptResultNative(String pin, String keyContainerName,
                                                String mCiphers, byte[] password);

    public native byte[] decryptCipherNative(String pin, String keyContainerName,
                                             String cipherPub, String homomorphicCert, byte[] homoCiphers);

    public native String[] genHomoP10PubKeyNative(String pin, String keyContainerName);

    public native boolean importHomoSignCertNative(String signCert, String homoRootCert, String pin, String enKeyContainerName,
                                                   String signKeyContainerName);

    public native boolean importHomoEncCertNative(String signCert, String cipherPub, String pin, String enKeyContainerName,
                                                  String signKeyContainerName, byte[] cipherData);

    public native boolean deleteHomoP10KeyNative(String pin, String keyContainerName);

    public native long createHomoKeyNative(int cipherKeyL);

    public native void deleteHomoKeyNative(long userKeyIndex);
}
