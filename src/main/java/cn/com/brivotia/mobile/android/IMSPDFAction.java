/*
 * Builds signed request parameter maps for a server-driven PDF signing and stamping workflow, and
 * turns the server's JSON replies into Result objects. Each request builder checks its inputs and
 * local certificate state. On failure it records an error code through setResult and returns null;
 * otherwise it fills a HashMap and returns whatever signParams from the base class makes of it.
 * The parse methods return their Result directly instead of storing it. Signing runs down one of
 * three paths: on the server through Jointer, locally through IMSSignAction, or collaboratively in
 * two calls that pass a key label and a session id through stored values.
 */
package cn.com.brivotia.mobile.android;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;

import cn.com.brivotia.mobile.android.udid.DeviceIdProvider;
import cn.com.brivotia.mobile.android.cert.InfosecCert;
import cn.com.brivotia.mobile.android.otp.InfosecOTP;
import cn.com.brivotia.mobile.android.result.Result;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import org.json.JSONException;
import org.json.JSONObject;

public class IMSPDFAction extends IMSAction {

    /**
     * Created once per instance in the constructor; it provides certificate existence checks,
     * certificate info and Base64 certificates to the stamper, digest and local signing methods.
     */
    private IMSCertAction certAction;
    /**
     * Used only by signPdfLocally to produce the signature over the decoded server data.
     */
    private IMSSignAction signAction;
    /**
     * Native helper shared by the server-side signing path and both collaborative signing steps,
     * including creating and deleting the key whose label links those two steps.
     */
    private Jointer jointer;

    public IMSPDFAction(Context context) {
        super(context);

        certAction = new IMSCertAction(context);
        signAction = new IMSSignAction(context);
        jointer = new Jointer();
    }


    /**
     * Reads the whole PDF into memory, Base64-encodes it and builds the upload parameters. An
     * empty cid or a missing file gives IE1013, a non-PDF extension gives IE1013, a read error
     * gives IE1015, and an over-limit or empty encoding gives IE1052. A null srcFile is not
     * guarded and fails on the first check.
     */
    public Map<String, String> uploadPdfFile(@NonNull String cid, @NonNull File srcFile) {
        if (TextUtils.isEmpty(cid) || !srcFile.exists()) {
            IMSSdk.mLogger.log(Level.SEVERE, "上传本地文件失败:参数不合法", new String[]{cid, srcFile.getPath()});
            setResult(new Result("IE1013"));
            return null;
        }

        String extension = null;
        try {
            // The path is URL-encoded first, so names with spaces or non-ASCII characters become
            // %XX escapes that the extension lookup accepts. If encoding throws, extension stays
            // null and the MIME check below rejects the file.
            extension = MimeTypeMap.getFileExtensionFromUrl(URLEncoder.encode(srcFile.getPath(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Only the extension is checked, not the file contents, so any file ending in .pdf passes
        // and a PDF with another extension is rejected.
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (!TextUtils.equals("application/pdf", type)) {
            IMSSdk.mLogger.log(Level.SEVERE, "上传本地文件失败:非PDF文件", new String[]{cid, srcFile.getPath()});
            setResult(new Result("IE1013"));
            return null;
        }

        String file = null;
        try (FileInputStream fis = new FileInputStream(srcFile)) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buff = new byte[1024];
            int len = 0;
            // Reading stops when read returns 0 or -1, and the whole file is buffered before
            // encoding, so memory use grows with file size.
            while ((len = fis.read(buff)) > 0) {
                baos.write(buff, 0, len);
            }
            file = Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            e.printStackTrace();
            IMSSdk.mLogger.log(Level.SEVERE, "上传本地文件失败:IO读写异常", e);
            setResult(new Result("IE1015"));
            return null;
        }

        // The limit is read as kilobytes of Base64 text, not of raw file bytes. With the default
        // of 0, every non-empty file is rejected until the preference is set.
        int limit = getDefaultPreferences().getInt("FILE_UPLOAD_PDF_SIZE", 0); // 最长上传PDF大小
        // Example: a limit of 2048 allows up to 2,097,152 Base64 characters. At 4 characters per 3
        // bytes, that is about 1.5 MB of raw PDF.
        if (TextUtils.isEmpty(file) || limit * 1024 < file.length()) {
            IMSSdk.mLogger.log(Level.SEVERE, "上传本地文件失败:PDF文件过大", file);
            setResult(new Result("IE1052"));
            return null;
        }

        Map<String, String> params = new HashMap<>();
        params.put("username", cid);
        params.put("businesscode", "example");
        params.put("filename", srcFile.getName());
        params.put("file", file);

        // The request is built only after every check above has passed, so a null return always
        // comes with a result already set.
        return signParams(params);
    }

    /**
     * Builds the request that fetches a URL for the session identified by random. The same cid is
     * sent as both username and companyid. An empty argument gives IE1013 and null.
     */
    public Map<String, String> fetchUrl(@NonNull String cid, @NonNull String random) {
        if (TextUtils.isEmpty(cid) || TextUtils.isEmpty(random)) {
            IMSSdk.mLogger.log(Level.SEVERE, "获取URL失败:参数不合法", new String[]{cid, random});
            setResult(new Result("IE1013"));
            return null;
        }

        Map<String, String> params = new HashMap<>();
        params.put("username", cid);
        params.put("companyid", cid);
        params.put("random", random);
        params.put("business", "example");

        return signParams(params);
    }

    /**
     * Server-side signing: validates the inputs and the prior server reply, reads the signing
     * algorithm from the local certificate, and has Jointer sign the reply's data field with the
     * pin. The result goes out in the data parameter. A JSON field missing from jsonObject ends in
     * IE1008.
     */
    public Map<String, String> signPdfOnServer(@NonNull String cid, @NonNull String pin,
                                               @NonNull String random, JSONObject jsonObject) {
        try {
            if (TextUtils.isEmpty(cid) || TextUtils.isEmpty(pin) || TextUtils.isEmpty(random)) {
                IMSSdk.mLogger.log(Level.SEVERE, "PDF签章失败:参数为空", jsonObject);
                setResult(new Result("IE1013"));
                return null;
            }

            // Success needs two checks. The base class's checkResponse must yield 000000, and then
            // the reply's own resultcode field must also be 000000. Either failure is reported
            // here as IE1048.
            Result result = checkResponse(jsonObject);
            if (!TextUtils.equals("000000", result.getResultID())) {
                IMSSdk.mLogger.log(Level.SEVERE, "PDF签章失败:错误的响应数据", jsonObject);
                setResult(new Result("IE1048"));
                return null;
            }

            result = new Result(jsonObject.getString("resultcode"));
            if (!TextUtils.equals("000000", result.getResultID())) {
                IMSSdk.mLogger.log(Level.SEVERE, "PDF签章失败:错误的响应码", result.getResultID());
                setResult(new Result("IE1048"));
                return null;
            }

            InfosecCert ic = new InfosecCert();
            X509Certificate cert = ic.getCert(cid);
            // The public key's algorithm name is sent as signalg. An empty name stops the flow
            // with IE1047 before any signing is attempted.
            String alg = cert.getPublicKey().getAlgorithm();
            if (TextUtils.isEmpty(alg)) {
                IMSSdk.mLogger.log(Level.SEVERE, "PDF签章失败:无法获取证书算法", result.getResultID());
                setResult(new Result("IE1047"));
                return null;
            }

            Map<String, String> params = new HashMap<>();
            params.put("signalg", alg);
            params.put("random", random);
            // The device identifier goes out as imei with every signing request, together with cid
            // as username and the caller's random.
            String imei = DeviceIdProvider.getUdid(IMSSdk.mContext);
            params.put("username", cid);
            params.put("imei", imei);

            String data = jsonObject.getString("data");
            // The data string is passed exactly as received, without decoding. An empty returned
            // signature is reported as IE1007.
            String jigsawSign = jointer.doSignForServerNative(cid, null, pin, data);
            if (TextUtils.isEmpty(jigsawSign)) {
                IMSSdk.mLogger.log(Level.SEVERE, "PDF签章失败:签名失败", result.getResultID());
                setResult(new Result("IE1007"));
                return null;
            }
            params.put("data", jigsawSign);

            return signParams(params);
        } catch (JSONException e) {
            e.printStackTrace();
            IMSSdk.mLogger.log(Level.SEVERE, "PDF签章失败:JSON解析失败", jsonObject);
            setResult(new Result("IE1008"));
        }
        return null;
    }

    /**
     * Parses the reply to a fetchUrl request. On success it returns a Result carrying the
     * resultcode and the pdfurl field. Otherwise it returns the failing Result unchanged, without
     * calling setResult.
     */
    public Result parseUrlResult(JSONObject jsonObject) {
        Result result;
        try {
            result = checkResponse(jsonObject);
            if (!TextUtils.equals("000000", result.getResultID())) {
                IMSSdk.mLogger.log(Level.SEVERE, "获取URL失败:错误的响应数据", jsonObject);
                return result;
            }
            // A reply that passes checkResponse can still carry a business failure code in
            // resultcode. That code is returned to the caller as it is.
            result = new Result(jsonObject.getString("resultcode"));
            if (!TextUtils.equals("000000", result.getResultID())) {
                IMSSdk.mLogger.log(Level.SEVERE, "获取URL失败:错误的响应码", result.getResultID());
                return result;
            }

            String url = jsonObject.getString("pdfurl");

            result = new Result(jsonObject.getString("resultcode"), url);

        } catch (JSONException e) {
            e.printStackTrace();
            IMSSdk.mLogger.log(Level.SEVERE, "获取URL失败:JSON异常", e);
            // Any missing field, pdfurl included, ends here as IE1008 with the raw JSON text
            // attached.
            result = new Result("IE1008", jsonObject.toString());
        }
        return result;
    }

    /**
     * Takes the second of the pipe-separated fields in the scanned text and returns it. For
     * example, "a|b|c" gives "b". Fewer than three fields gives IE1013 and null.
     */
    public String parseQrCodeData(String qrData) {
        if (TextUtils.isEmpty(qrData)) {
            IMSSdk.mLogger.log(Level.SEVERE, "解析二维码数据失败:参数不合法", new String[]{qrData});
            setResult(new Result("IE1013"));
            return null;
        }

        // String.split drops trailing empty fields, so "a|b|" yields only two elements and is
        // rejected, while "a||c" yields three and returns an empty string.
        String[] array = qrData.split("\\|");
        if (array.length < 3) {
            IMSSdk.mLogger.log(Level.SEVERE, "解析二维码数据失败:二维码不合法", new String[]{qrData});
            setResult(new Result("IE1013"));
            return null;
        }

        return array[1];
    }

    /**
     * Builds the request that downloads the stamp for cid. A certificate for cid must already
     * exist locally, or the result is IE1005. The identification value comes from certificate info
     * item 0.
     */
    public Map<String, String> downloadStamper(@NonNull String cid) {
        if (TextUtils.isEmpty(cid)) {
            IMSSdk.mLogger.log(Level.SEVERE, "下载签章失败:参数不合法", new String[]{cid});
            setResult(new Result("IE1013"));
            return null;
        }
        if (!certAction.hasCert(cid)) {
            IMSSdk.mLogger.log(Level.SEVERE, "下载签章失败:证书不存在", new String[]{cid});
            setResult(new Result("IE1005"));
            return null;
        }

        String identification = certAction.getCertInfo(cid, 0);

        Map<String, String> params = new HashMap<>();
        params.put("username", cid);
        params.put("identification", identification);

        return signParams(params);
    }

    /**
     * Parses a reply carrying a filepath field, using the same two-step check as the other parsers
     * and logging under the signing message. On success the path is the Result's payload.
     */
    public Result parseFilePathResult(JSONObject jsonObject) {
        Result result;
        try {
            result = checkResponse(jsonObject);
            if (!TextUtils.equals("000000", result.getResultID())) {
                IMSSdk.mLogger.log(Level.SEVERE, "PDF签章失败:错误的响应数据", jsonObject);
                return result;
            }
            result = new Result(jsonObject.getString("resultcode"));
            if (!TextUtils.equals("000000", result.getResultID())) {
                IMSSdk.mLogger.log(Level.SEVERE, "PDF签章失败:错误的响应码", result.getResultID());
                return result;
            }

            String path = jsonObject.getString("filepath");

            result = new Result(jsonObject.getString("resultcode"), path);
        } catch (JSONException e) {
            e.printStackTrace();
            IMSSdk.mLogger.log(Level.SEVERE, "PDF签章失败:JSON异常", e);
            result = new Result("IE1008", jsonObject.toString());
        }
        return result;
    }

    /**
     * Result handling is delegated wholly to the base class's handleResult; checkSignStatus below
     * behaves the same.
     */
    public Result checkStatus(JSONObject jsonObject) {
        return handleResult(jsonObject);
    }

    public Result checkSignStatus(JSONObject jsonObject) {
        return handleResult(jsonObject);
    }

    /**
     * Parses a reply carrying a random value. A successful Result has the resultcode as its id and
     * the random field as its payload.
     */
    public Result parseRandomResult(JSONObject jsonObject) {
        Result result;
        try {
            result = checkResponse(jsonObject);
            if (!TextUtils.equals("000000", result.getResultID())) {
                IMSSdk.mLogger.log(Level.SEVERE, "上传本地文件失败:错误的响应数据", jsonObject);
                return result;
            }
            result = new Result(jsonObject.getString("resultcode"));
            if (!TextUtils.equals("000000", result.getResultID())) {
                IMSSdk.mLogger.log(Level.SEVERE, "上传本地文件失败:错误的响应码", result.getResultID());
                return result;
            }

            String random = jsonObject.getString("random");

            result = new Result(jsonObject.getString("resultcode"), random);
        } catch (JSONException e) {
            e.printStackTrace();
            IMSSdk.mLogger.log(Level.SEVERE, "上传本地文件失败:JSON异常", e);
            result = new Result("IE1008", jsonObject.toString());
        }
        return result;
    }

    /**
     * Local signing: the same checks and parameters as signPdfOnServer, but the reply's data is
     * Base64-decoded and signed on the device by IMSSignAction. The choice of signing method
     * depends on the certificate's hash algorithm.
     */
    public Map<String, String> signPdfLocally(@NonNull String cid, @NonNull String pin,
                                              @NonNull String random, JSONObject jsonObject) {
        try {
            if (TextUtils.isEmpty(cid) || TextUtils.isEmpty(pin) || TextUtils.isEmpty(random)) {
                IMSSdk.mLogger.log(Level.SEVERE, "PDF签章失败:参数为空", jsonObject);
                setResult(new Result("IE1013"));
                return null;
            }

            Result result = checkResponse(jsonObject);
            if (!TextUtils.equals("000000", result.getResultID())) {
                IMSSdk.mLogger.log(Level.SEVERE, "PDF签章失败:错误的响应数据", jsonObject);
                setResult(new Result("IE1048"));
                return null;
            }

            result = new Result(jsonObject.getString("resultcode"));
            if (!TextUtils.equals("000000", result.getResultID())) {
                IMSSdk.mLogger.log(Level.SEVERE, "PDF签章失败:错误的响应码", result.getResultID());
                setResult(new Result("IE1048"));
                return null;
            }

            InfosecCert ic = new InfosecCert();
            X509Certificate cert = ic.getCert(cid);
            String alg = cert.getPublicKey().getAlgorithm();
            if (TextUtils.isEmpty(alg)) {
                IMSSdk.mLogger.log(Level.SEVERE, "PDF签章失败:无法获取证书算法", result.getResultID());
                setResult(new Result("IE1047"));
                return null;
            }

            Map<String, String> params = new HashMap<>();
            params.put("signalg", alg);
            params.put("random", random);
            String imei = DeviceIdProvider.getUdid(IMSSdk.mContext);
            params.put("username", cid);
            params.put("imei", imei);

            String sign = null;
            String data = jsonObject.getString("data");

            String certBase64 = null;
            try {
                // If encoding fails, the exception is only printed and certBase64 stays null,
                // which is then passed on to getCertInfo.
                certBase64 = Base64.encodeToString(cert.getEncoded(), Base64.NO_WRAP);
            } catch (CertificateEncodingException e) {
                e.printStackTrace();
            }
            // Certificate info item 8 is used as the hash algorithm name. A name containing SM3 in
            // either case sends the data through signHashData with "SM3"; any other name uses
            // plain signData.
            String hashAlg = certAction.getCertInfo(certBase64, 8);
            // 签名前需先对数据做Base64解码
            if (hashAlg.contains("SM3") || hashAlg.contains("sm3")) {
                sign = signAction.signHashData(cid, pin, Base64.decode(data, Base64.NO_WRAP), 0, "SM3");
            } else {
                sign = signAction.signData(cid, pin, Base64.decode(data, Base64.NO_WRAP), 0);
            }

            if (TextUtils.isEmpty(sign)) {
                IMSSdk.mLogger.log(Level.SEVERE, "PDF签章失败:签名失败", result.getResultID());
                setResult(new Result("IE1007"));
                return null;
            }
            params.put("data", sign);

            return signParams(params);
        } catch (JSONException e) {
            e.printStackTrace();
            IMSSdk.mLogger.log(Level.SEVERE, "PDF签章失败:JSON解析失败", jsonObject);
            setResult(new Result("IE1008"));
        }
        return null;
    }

    /**
     * Parses the reply to a downloadStamper request. On success it returns the stamperurl field as
     * the payload, and on failure the failing Result, or IE1008 with the raw JSON.
     */
    public Result parseStamperUrlResult(JSONObject jsonObject) {
        Result result;
        try {
            result = checkResponse(jsonObject);
            if (!TextUtils.equals("000000", result.getResultID())) {
                IMSSdk.mLogger.log(Level.SEVERE, "下载签章失败:错误的响应数据", jsonObject);
                return result;
            }
            result = new Result(jsonObject.getString("resultcode"));
            if (!TextUtils.equals("000000", result.getResultID())) {
                IMSSdk.mLogger.log(Level.SEVERE, "下载签章失败:错误的响应码", result.getResultID());
                return result;
            }

            String url = jsonObject.getString("stamperurl");

            result = new Result(jsonObject.getString("resultcode"), url);

        } catch (JSONException e) {
            e.printStackTrace();
            IMSSdk.mLogger.log(Level.SEVERE, "下载签章失败:JSON异常", e);
            result = new Result("IE1008", jsonObject.toString());
        }
        return result;
    }


    /**
     * Reads a seal image into memory and returns it as Base64 without line breaks. A missing or
     * null file, or a read error, sets IE1032. An encoding longer than the NETSEAL_IMAGE_SIZE
     * limit sets IE1051. Each failure returns null.
     */
    public String encodeSealImage(@NonNull File file) {

        if (file != null && file.exists()) {
            try (FileInputStream fis = new FileInputStream(file)) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                byte[] buff = new byte[2 * 1024];
                int len = 0;
                while ((len = fis.read(buff)) > 0) {
                    baos.write(buff, 0, len);
                }

                fis.close();
                String fileBase64 = Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);

                // Like the PDF limit, this counts kilobytes of Base64 text. A preference left at
                // its default of 0 rejects every image.
                int netSealSize = getDefaultPreferences().getInt("NETSEAL_IMAGE_SIZE", 0);
                if (netSealSize * 1024 < fileBase64.length()) {
                    IMSSdk.mLogger.log(Level.SEVERE, "上传本地文件失败:签章图片过大", fileBase64);
                    setResult(new Result("IE1051"));
                    return null;
                }

                return fileBase64;
            } catch (IOException e) {
                IMSSdk.mLogger.log(Level.SEVERE, "上传本地文件失败:签章图片解析失败", e);
                setResult(new Result("IE1032"));
                e.printStackTrace();
            }
        } else {
            IMSSdk.mLogger.log(Level.SEVERE, "上传本地文件失败:签章图片不存在", "");
            setResult(new Result("IE1032"));
        }
        return null;
    }

    /**
     * Builds the stamp image upload: picData and picSignature must be non-empty, stamperType must
     * be 0 to 4, and a certificate for cid must exist. The certificate is sent Base64-encoded
     * along with the image and the device id.
     */
    public Map<String, String> uploadStamperImage(@NonNull String cid, @NonNull String picData,
                                                  @NonNull String picSignature, int stamperType) {
        if (TextUtils.isEmpty(cid) || TextUtils.isEmpty(picData) ||
                TextUtils.isEmpty(picSignature) || stamperType < 0 || stamperType > 4) {
            IMSSdk.mLogger.log(Level.SEVERE, "上传签章失败:参数不合法", new String[]{cid, picData, picSignature, String.valueOf(stamperType)});
            setResult(new Result("IE1013"));
            return null;
        }
        if (!certAction.hasCert(cid)) {
            IMSSdk.mLogger.log(Level.SEVERE, "上传签章失败:证书不存在", new String[]{cid, picData, picSignature, String.valueOf(stamperType)});
            setResult(new Result("IE1005"));
            return null;
        }

        String certBase64 = certAction.getCertBase64(cid);
        Map<String, String> params = new HashMap<>();
        params.put("username", cid);
        params.put("companyname", "示例公司");
        params.put("cert", certBase64);
        params.put("picdata", picData);
        // Type 0 leaves out stampertype entirely. Types 1 to 4 are sent with two leading zeros, so
        // 3 becomes "003".
        if (stamperType != 0) {
            params.put("stampertype", "00".concat(String.valueOf(stamperType)));
        }
        params.put("picsignature", picSignature);
        String imei = DeviceIdProvider.getUdid(IMSSdk.mContext);
        params.put("imei", imei);

        return signParams(params);
    }

    /**
     * Requests the PDF digest to be signed for the area rect on a 1-based page. The check requires
     * top greater than bottom and right greater than left. For example, Rect(10, 200, 110, 50) has
     * left 10, top 200, right 110 and bottom 50, and passes.
     */
    public Map<String, String> requestPdfDigest(@NonNull String cid, @NonNull String random,
                                                int page, Rect rect, @NonNull String reason) {
        // 坐标和页值不合法
        if (TextUtils.isEmpty(cid) || TextUtils.isEmpty(random) || TextUtils.isEmpty(reason) ||
                page <= 0 || rect == null || (rect.top - rect.bottom) <= 0 ||
                (rect.right - rect.left) <= 0) {
            IMSSdk.mLogger.log(Level.SEVERE, "获取PDF摘要失败:参数不合法", new String[]{cid, random, String.valueOf(page), reason});
            setResult(new Result("IE1013"));
            return null;
        }

        if (!certAction.hasCert(cid)) {
            IMSSdk.mLogger.log(Level.SEVERE, "获取PDF摘要失败:证书不存在", new String[]{cid, random, String.valueOf(page), reason});
            setResult(new Result("IE1005"));
            return null;
        }

        InfosecCert ic = new InfosecCert();
        X509Certificate cert = ic.getCert(cid);
        // The digest algorithm defaults to SM3. For a signature algorithm name ending in RSA, the
        // part before "with" is used, so SHA256withRSA gives SHA256.
        String alg = cert.getSigAlgName();
        String hashAlg = "SM3";
        if (!TextUtils.isEmpty(alg) && (alg.endsWith("RSA") || alg.endsWith("rsa"))) {
            hashAlg = alg.split("with")[0];
        }

        String certBase64 = null;
        try {
            certBase64 = Base64.encodeToString(cert.getEncoded(), Base64.NO_WRAP);
        } catch (CertificateEncodingException e) {
            // An encoding failure sets IE1013 here, and the empty check that follows returns null.
            IMSSdk.mLogger.log(Level.SEVERE, "获取PDF摘要失败:无法解析证书", cert.getSubjectDN());
            setResult(new Result("IE1013"));
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(certBase64)) {
            return null;
        }

        Map<String, String> params = new HashMap<>();
        params.put("digestalg", hashAlg);
        params.put("random", random);
        params.put("cert", certBase64);
        params.put("reason", reason);

        // The area is sent as left@bottom@right@top. The example rect above becomes
        // "10@50@110@200".
        StringBuilder sb = new StringBuilder();
        sb.append(String.valueOf(rect.left)); // left
        sb.append("@");
        sb.append(String.valueOf(rect.bottom)); // bottom
        sb.append("@");
        sb.append(String.valueOf(rect.right)); // right
        sb.append("@");
        sb.append(String.valueOf(rect.top)); // top

        params.put("pos", sb.toString());

        params.put("username", cid);
        String imei = DeviceIdProvider.getUdid(IMSSdk.mContext);
        params.put("imei", imei);
        params.put("page", String.valueOf(page));

        // As in fetchUrl, cid doubles as companyid.
        params.put("companyid", cid);

        return signParams(params);
    }

    /**
     * Builds the upload of a signed PDF under the same missing-file, extension, read-error and
     * size rules as uploadPdfFile. Here the raw path goes to the extension lookup without URL
     * encoding. A null signedFile is not guarded.
     */
    public Map<String, String> uploadSignedPdf(String cid, File signedFile) {
        if (TextUtils.isEmpty(cid) || !signedFile.exists()) {
            IMSSdk.mLogger.log(Level.SEVERE, "上传本地文件失败:参数不合法", new String[]{cid, signedFile.getPath()});
            setResult(new Result("IE1013"));
            return null;
        }

        String extension = MimeTypeMap.getFileExtensionFromUrl(signedFile.getPath());
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (!TextUtils.equals("application/pdf", type)) {
            IMSSdk.mLogger.log(Level.SEVERE, "上传本地文件失败:非PDF文件", new String[]{cid, signedFile.getPath()});
            setResult(new Result("IE1013"));
            return null;
        }

        String signedPdfInHex = null;
        try (FileInputStream fis = new FileInputStream(signedFile)) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buff = new byte[1024];
            int len;
            while ((len = fis.read(buff)) > 0) {
                baos.write(buff, 0, len);
            }
            // Despite the variable name, the content is Base64, the same encoding used for the
            // unsigned upload.
            signedPdfInHex = Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            e.printStackTrace();
            IMSSdk.mLogger.log(Level.SEVERE, "上传本地文件失败:IO读写异常", e);
            setResult(new Result("IE1015"));
            return null;
        }

        int limit = getDefaultPreferences().getInt("FILE_UPLOAD_PDF_SIZE", 0); // 最长上传PDF大小
        if (TextUtils.isEmpty(signedPdfInHex) || limit * 1024 < signedPdfInHex.length()) {
            IMSSdk.mLogger.log(Level.SEVERE, "上传本地文件失败:PDF文件过大", signedPdfInHex);
            setResult(new Result("IE1052"));
            return null;
        }

        Map<String, String> params = new HashMap<>();
        params.put("signedpdfinhex", signedPdfInHex);
        // filelength is the length of the Base64 text, not the file's byte count. A 300-byte file
        // is sent as 400.
        params.put("filelength", String.valueOf(signedPdfInHex.length()));

        return signParams(params);
    }

    /**
     * First step of collaborative signing. It checks the server reply, starts a native signing
     * session over the decoded data field, stores the key label and session id, and returns the
     * init data with a one-time code. completeCollaborativeSign must follow on the same stored
     * state, and a second call before then overwrites it.
     */
    public Map<String, String> prepareCollaborativeSign(@NonNull String cid, JSONObject jsonObject) {
        try {
            Result result = checkResponse(jsonObject);
            if (!TextUtils.equals("000000", result.getResultID())) {
                IMSSdk.mLogger.log(Level.SEVERE, "PDF签章失败:错误的响应数据", jsonObject);
                setResult(new Result("IE1048"));
                return null;
            }

            result = new Result(jsonObject.getString("resultcode"));
            if (!TextUtils.equals("000000", result.getResultID())) {
                IMSSdk.mLogger.log(Level.SEVERE, "PDF签章失败:错误的响应码", result.getResultID());
                setResult(new Result("IE1048"));
                return null;
            }

            InfosecCert ic = new InfosecCert();
            X509Certificate cert = ic.getCert(cid);
            String alg = cert.getPublicKey().getAlgorithm();
            if (TextUtils.isEmpty(alg)) {
                IMSSdk.mLogger.log(Level.SEVERE, "PDF签章失败:无法获取证书算法", result.getResultID());
                setResult(new Result("IE1047"));
                return null;
            }

            Map<String, String> params = new HashMap<>();

            String data = jsonObject.getString("data");

            // A key is created only in collaborative mode. Otherwise label 0 is stored and used,
            // and completeCollaborativeSign then skips the delete.
            long homoKey = 0;
            if (isCollaborativeMode()) {
                homoKey = jointer.createHomoKeyNative(1024);
            }
            // The label is persisted, not kept in a field, so the completing step can read it back
            // even from another instance of this class.
            putLong2("HOMO_KEY_LABEL", homoKey);

            byte[] bytes = Base64.decode(data, Base64.NO_WRAP);
            byte[][] array = jointer.signHashInitNative(homoKey, bytes);
            // 索引0为会话ID，保存后用于合成签名
            byte[] sessionId = array[0];
            // 索引1为签名初始化数据，上送服务端
            byte[] base64WESignData = array[1];
            putBytes("COLLABORATE_SESSION", sessionId);

            params.put("username", cid);
            params.put("initdata", Base64.encodeToString(base64WESignData, Base64.NO_WRAP));
            // The one-time code is derived from a seed label made of cid and a fixed suffix, and
            // from the current Unix time in seconds.
            params.put("num", new InfosecOTP().getOTP(cid.concat("_").concat("COLLABORATIVE_OTP_SEED"), cid,
                    "GUOMI", System.currentTimeMillis() / 1000L, null, 6, 60));
            String imei = DeviceIdProvider.getUdid(IMSSdk.mContext);
            params.put("imei", imei);

            return signParams(params);
        } catch (JSONException e) {
            e.printStackTrace();
            IMSSdk.mLogger.log(Level.SEVERE, "PDF签章失败:JSON解析失败", jsonObject);
            setResult(new Result("IE1008"));
            return null;
        }
    }

    /**
     * Second step of collaborative signing. It reads back the label and session stored by
     * prepareCollaborativeSign, combines them with the server's data and the pin into the final
     * signature, and builds the submission parameters. A failed merge is reported as IE1048, with
     * the pin masked in the log.
     */
    public Map<String, String> completeCollaborativeSign(@NonNull String cid, @NonNull String pin,
                                                         @NonNull String random, JSONObject jsonObject) {
        try {
            if (TextUtils.isEmpty(cid) || TextUtils.isEmpty(pin) || TextUtils.isEmpty(random)) {
                IMSSdk.mLogger.log(Level.SEVERE, "PDF签章失败:参数为空", jsonObject);
                setResult(new Result("IE1013"));
                return null;
            }

            Result result = null;
            result = checkResponse(jsonObject);
            if (!TextUtils.equals("000000", result.getResultID())) {
                IMSSdk.mLogger.log(Level.SEVERE, "PDF签章失败:错误的响应数据", jsonObject);
                setResult(new Result("IE1048"));
                return null;
            }

            result = new Result(jsonObject.getString("resultcode"));
            if (!TextUtils.equals("000000", result.getResultID())) {
                IMSSdk.mLogger.log(Level.SEVERE, "PDF签章失败:错误的响应码", result.getResultID());
                setResult(new Result("IE1048"));
                return null;
            }

            // These reads rely on prepareCollaborativeSign having stored both values earlier. The
            // signature is computed before the certificate algorithm check, unlike the other
            // signing paths.
            long keylabel = getLong2("HOMO_KEY_LABEL");
            byte[] sessionId = getBytes2("COLLABORATE_SESSION");
            String data = jsonObject.getString("data");
            String sign = jointer.signFinalNative(cid, null, keylabel, pin, sessionId, data, true);

            // The native key is deleted right after merging and before the result is checked, so a
            // failed merge cannot be retried with the same label.
            if (isCollaborativeMode() && 0 != keylabel) {
                jointer.deleteHomoKeyNative(keylabel); // 需要手动删除
            }

            if (TextUtils.isEmpty(sign)) {
                IMSSdk.mLogger.log(Level.SEVERE, "PDF签章失败:合成签名失败", new String[]{cid, "***", String.valueOf(keylabel), String.valueOf(sessionId), random});
                setResult(new Result("IE1048"));
                return null;
            }

            // The algorithm check comes after the key is deleted. An empty algorithm here still
            // returns IE1047, and the merged signature is discarded.
            InfosecCert ic = new InfosecCert();
            X509Certificate cert = ic.getCert(cid);
            String alg = cert.getPublicKey().getAlgorithm();
            if (TextUtils.isEmpty(alg)) {
                IMSSdk.mLogger.log(Level.SEVERE, "PDF签章失败:无法获取证书算法", result.getResultID());
                setResult(new Result("IE1047"));
                return null;
            }

            Map<String, String> params = new HashMap<>();
            params.put("signalg", alg);
            params.put("random", random);
            params.put("username", cid);
            String imei = DeviceIdProvider.getUdid(IMSSdk.mContext);
            params.put("imei", imei);
            params.put("data", sign);

            return signParams(params);
        } catch (JSONException e) {
            e.printStackTrace();
            IMSSdk.mLogger.log(Level.SEVERE, "PDF签章失败:JSON解析失败", jsonObject);
            setResult(new Result("IE1008"));
            return null;
        }
    }

}
