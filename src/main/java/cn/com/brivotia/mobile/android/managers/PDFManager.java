/*
 * Runs the PDF and seal workflows against the server: verifying a signed PDF, resolving download
 * links for a PDF or a seal, registering or updating a seal image, reading a random value from a
 * QR string or an uploaded PDF, and signing a PDF. Request maps are built and replies parsed by
 * one IMSPDFAction, and a null map or empty encoding ends a call at once with that action's
 * getResult(). Seal registration chains a SignManager signature into an upload. PDF signing chains
 * a PIN check, a PDF data request and one of three signing paths chosen by the action's
 * collaborative and sign-mode flags. Replies that carry a relative path are turned into absolute
 * links only when their result ID is "000000".
 */
package cn.com.brivotia.mobile.android.managers;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import cn.com.brivotia.mobile.android.IMSPDFAction;
import cn.com.brivotia.mobile.android.IMSSdk;
import cn.com.brivotia.mobile.android.net.NetworkInterface;
import cn.com.brivotia.mobile.android.result.Result;

import java.io.File;
import java.util.Map;
import java.util.logging.Level;

import org.json.JSONObject;

@Keep
public class PDFManager {

    /**
     * Used only by registeSealer and updateSealer, to sign the string from encodeSealImage before
     * it is uploaded.
     */
    private SignManager signManager;

    /**
     * Shared by every method; its getResult() is what callers receive whenever a build step
     * returns null or an empty value.
     */
    private IMSPDFAction imsPDFAction;

    public PDFManager(Context mContext) {
        imsPDFAction = new IMSPDFAction(mContext);
        signManager = new SignManager(mContext);
    }



    public void verifyPDFFile(final String userId, File pdfFile, final Result.ResultListener userListener){
        // The map from uploadSignedPdf carries the file; the reply is reported through
        // checkSignStatus with no link rewriting, unlike the download methods.
        Map<String,String> dataMap = imsPDFAction.uploadSignedPdf(userId,pdfFile);
        if(null==dataMap){
            userListener.handleResult(imsPDFAction.getResult());
            return;
        }
        NetworkInterface.NetworkCallback<JSONObject> listener = new NetworkInterface.NetworkCallback<JSONObject>() {
            @Override
            public void onSucceed(@NonNull JSONObject response) {
                userListener.handleResult(imsPDFAction.checkSignStatus(response));
            }

            @Override
            public void onFailed(@NonNull String errorStr) {
                // IE1035 is also the code for every signing failure below, so the code alone does
                // not separate a verification failure from a signing failure.
                Result result = new Result("IE1035", errorStr);
                userListener.handleResult(result);
                IMSSdk.mLogger.log(Level.SEVERE, "PDF验签失败:" + errorStr);
            }

        };
        String url = "/" + IMSSdk.APP_NAME + "/sign/pdfSignedVerifyContent.do";
        IMSSdk.networkInterface.httpPost(url,dataMap,listener);
    }


    /**
     * 下载pdf文件
     *
     * @param userId       用户ID
     * @param url          下载路径
     * @param userListener 监听器
     */
    public void downloadPDF(@NonNull String userId,
                            @NonNull String url,
                            @NonNull final Result.ResultListener userListener) {
        // The url argument only goes into the request map; the request itself always goes to the
        // fixed download endpoint built into url1.
        Map<String, String> dataMap = imsPDFAction.fetchUrl(userId, url);
        if (null == dataMap) {
            userListener.handleResult(imsPDFAction.getResult());
            return;
        }
        NetworkInterface.NetworkCallback<JSONObject> networkCallback = new NetworkInterface.NetworkCallback<JSONObject>() {
            @Override
            public void onSucceed(@NonNull JSONObject response) {
                Result urlResult = imsPDFAction.parseFilePathResult(response);
                // Only a "000000" result has its description rewritten. The relative path found
                // there gets the exact host and APP_NAME in front, so "docs/a.pdf" becomes host +
                // "/" + APP_NAME + "/docs/a.pdf". Any other result reaches the listener unchanged.
                if (TextUtils.equals("000000", urlResult.getResultID())) {
                    String relativePath = urlResult.getResultDesc();
                    relativePath = IMSSdk.networkInterface.getExactHost() + "/" + IMSSdk.APP_NAME + "/" + relativePath;
                    urlResult.setResultDesc(relativePath);
                }
                userListener.handleResult(urlResult);
            }

            @Override
            public void onFailed(@NonNull String errorStr) {
                Result result = new Result("IE1034", errorStr);
                userListener.handleResult(result);
                IMSSdk.mLogger.log(Level.SEVERE, "PDF下载失败:" + errorStr);
            }

        };
        String url1 = "/" + IMSSdk.APP_NAME + "/stamper/sign/pdf/plain/download";
        IMSSdk.networkInterface.httpPost(url1, dataMap, networkCallback);
    }

    /**
     * 上传印章文件
     *
     * @param userID       USERID
     * @param userPin      证书PIN码
     * @param sealerFile   印章图片
     * @param stamperType  印章类型
     * @param userListener 监听器
     */
    public void registeSealer(@NonNull final String userID,
                              @NonNull final String userPin,
                              @NonNull File sealerFile,
                              final int stamperType,
                              @NonNull final Result.ResultListener userListener) {
        // A null or empty encoding stops the call with the action's current result; otherwise the
        // one string is both signed and later passed as the sealer data to upload.
        final String encodeStr = imsPDFAction.encodeSealImage(sealerFile);
        if (TextUtils.isEmpty(encodeStr)) {
            userListener.handleResult(imsPDFAction.getResult());
            return;
        }
        Result.ResultListener listener = new Result.ResultListener() {
            @Override
            public void handleResult(Result result) {
                // On success the description holds the signature value, which goes on with
                // stamperType and isUpdate false, so the register endpoint is used. Any other
                // result goes straight to the caller and is logged.
                if (TextUtils.equals("000000", result.getResultID())) {
                    String signValue = result.getResultDesc();
                    doSealerUpload(userID, encodeStr, signValue, stamperType, false, userListener);
                } else {
                    userListener.handleResult(result);
                    IMSSdk.mLogger.log(Level.SEVERE, "签章注册失败:" + result.toString());
                }
            }
        };
        // getBytes() uses the platform default charset. The fourth argument is 0 here, where
        // qrLoginByCert passes its retry count.
        signManager.sign(userID,userPin, encodeStr.getBytes(), 0, listener);
    }

    /**
     * 更新印章图片
     *
     * @param userID       USERID
     * @param userPin      证书PIN码
     * @param sealerFile   印章图片
     * @param userListener 监听器
     */
    public void updateSealer(@NonNull final String userID,
                             @NonNull final String userPin,
                             @NonNull File sealerFile,
                             @NonNull final Result.ResultListener userListener) {
        // Works like registeSealer but takes no stamper type: 0 is sent, and isUpdate true
        // switches doSealerUpload to the update endpoint.
        final String encodeStr = imsPDFAction.encodeSealImage(sealerFile);
        if (TextUtils.isEmpty(encodeStr)) {
            userListener.handleResult(imsPDFAction.getResult());
            return;
        }
        Result.ResultListener listener = new Result.ResultListener() {
            @Override
            public void handleResult(Result result) {
                if (TextUtils.equals("000000", result.getResultID())) {
                    String signValue = result.getResultDesc();
                    doSealerUpload(userID, encodeStr, signValue, 0, true, userListener);
                } else {
                    userListener.handleResult(result);
                    IMSSdk.mLogger.log(Level.SEVERE, "签章更新失败:" + result.toString());
                }
            }
        };
        signManager.sign(userID, userPin, encodeStr.getBytes(), 0, listener);
    }

    /**
     * 根据用户输入的随机数对pdf文件进行数字签名
     *
     * @param userId       USERID
     * @param userPin      用户PIN码
     * @param userRandom   用户输入的随机数
     * @param pageIndex    页码
     * @param signRect     签章区域
     * @param signInfo     签章信息
     * @param userListener 监听器
     */
    public void signPDF(@NonNull final String userId,
                        @NonNull final String userPin,
                        @NonNull final String userRandom,
                        final int pageIndex,
                        @NonNull final Rect signRect,
                        @NonNull final String signInfo,
                        @NonNull final Result.ResultListener userListener) {
        // A new CertManager built from IMSSdk.mContext checks the PIN first. Only a "000000"
        // result starts the PDF data request; any other result is passed to the caller unchanged
        // and no PDF request is sent.
        new CertManager(IMSSdk.mContext).verifyPIN(userId,userPin, new Result.ResultListener() {
            @Override
            public void handleResult(Result result) {
                if (TextUtils.equals("000000", result.getResultID())) {
                    doPDFDigest(userId, userPin, userRandom, pageIndex, signRect, signInfo, userListener);
                } else {
                    userListener.handleResult(result);
                }
            }
        });
    }

    /**
     * 解析二维码（UTF-8编码），获得随机数
     *
     * @param strDatas 扫描二维码结果字符串
     * @return 随机数
     */
    public String randomFromQR(String strDatas) {
        // Synchronous and local: returns parseQrCodeData's value for the scanned string as is.
        return imsPDFAction.parseQrCodeData(strDatas);
    }

    /**
     * 上传pdf文件并解析随机数
     *
     * @param userId       用户ID
     * @param pdfFile      pdf文件
     * @param userListener 监听器
     */
    public void randomFromFile(@NonNull String userId,
                               @NonNull File pdfFile,
                               @NonNull final Result.ResultListener userListener) {
        // The map from uploadPdfFile carries the file; on success parseRandomResult extracts the
        // random value into the Result, and transport failures use IE1031.
        Map<String, String> dataMap = imsPDFAction.uploadPdfFile(userId, pdfFile);
        if (null == dataMap) {
            userListener.handleResult(imsPDFAction.getResult());
            return;
        }
        NetworkInterface.NetworkCallback<JSONObject> listener = new NetworkInterface.NetworkCallback<JSONObject>() {
            @Override
            public void onSucceed(@NonNull JSONObject response) {
                userListener.handleResult(imsPDFAction.parseRandomResult(response));
            }

            @Override
            public void onFailed(@NonNull String errorStr) {
                Result result = new Result("IE1031", errorStr);
                userListener.handleResult(result);
                IMSSdk.mLogger.log(Level.SEVERE, "上传本地文件失败:" + errorStr);
            }

        };
        String url = "/" + IMSSdk.APP_NAME + "/stamper/qrcode/image/get/base64";
        IMSSdk.networkInterface.httpPost(url, dataMap, listener);
    }

    /**
     * 下载印章
     *
     * @param userId       USERID
     * @param userListener 监听器
     */
    public void downloadSealer(@NonNull String userId, @NonNull final Result.ResultListener userListener) {
        // Applies the same link rewriting as downloadPDF, to the stamper path parsed by
        // parseStamperUrlResult.
        Map<String, String> dataMap = imsPDFAction.downloadStamper(userId);
        if (null == dataMap) {
            userListener.handleResult(imsPDFAction.getResult());
            return;
        }
        NetworkInterface.NetworkCallback<JSONObject> networkCallback = new NetworkInterface.NetworkCallback<JSONObject>() {
            @Override
            public void onSucceed(@NonNull JSONObject response) {
                Result urlResult = imsPDFAction.parseStamperUrlResult(response);
                if (TextUtils.equals("000000", urlResult.getResultID())) {
                    String relativePath = urlResult.getResultDesc();
                    relativePath = IMSSdk.networkInterface.getExactHost() + "/" + IMSSdk.APP_NAME + "/" + relativePath;
                    urlResult.setResultDesc(relativePath);
                }
                userListener.handleResult(urlResult);
            }

            @Override
            public void onFailed(@NonNull String errorStr) {
                Result result = new Result("IE1033", errorStr);
                userListener.handleResult(result);
                IMSSdk.mLogger.log(Level.SEVERE, "签章下载失败:" + errorStr);
            }

        };
        String url = "/" + IMSSdk.APP_NAME + "/stamper/stamper/get";
        IMSSdk.networkInterface.httpPost(url, dataMap, networkCallback);
    }

    private void doPDFcollaborateSign(@NonNull final String userId,
                                      @NonNull String userPin,
                                      @NonNull final String certId,
                                      @NonNull final JSONObject jsonResponse,
                                      @NonNull final Result.ResultListener userListener) {
        // This is the last step of the collaborative path without server-side signing.
        // completeCollaborativeSign combines the PIN and certId with jsonResponse, which is the
        // getSignedValNew.do reply.
        Map<String, String> dataMap = imsPDFAction.completeCollaborativeSign(userId, userPin, certId, jsonResponse);
        if (null == dataMap) {
            userListener.handleResult(imsPDFAction.getResult());
            return;
        }
        NetworkInterface.NetworkCallback<JSONObject> listener = new NetworkInterface.NetworkCallback<JSONObject>() {

            @Override
            public void onSucceed(@NonNull JSONObject response) {
                // A successful relative path is turned into an absolute link exactly as in
                // downloadPDF before the caller sees it.
                Result result = imsPDFAction.parseUrlResult(response);
                if (TextUtils.equals("000000", result.getResultID())) {
                    //解析url地址
                    String relativePath = result.getResultDesc();
                    String pdfUrl = IMSSdk.networkInterface.getExactHost() + "/" + IMSSdk.APP_NAME + "/" + relativePath;
                    result.setResultDesc(pdfUrl);
                }
                userListener.handleResult(result);
            }

            @Override
            public void onFailed(@NonNull String errorStr) {
                Result result = new Result("IE1035", errorStr);
                userListener.handleResult(result);
                IMSSdk.mLogger.log(Level.SEVERE, "PDF签章失败:" + errorStr);
            }
        };
        String url = "/" + IMSSdk.APP_NAME + "/pdf/getPdfUrl";
        IMSSdk.networkInterface.httpPost(url, dataMap, listener);
    }

    /**
     * 请求印章图片和印章证书并签名
     *
     * @param userId       用户ID
     * @param userPin      用户PIN码
     * @param userRandom   用户输入的随机数
     * @param jsonObject   PDF数据请求的响应
     * @param userListener 监听器
     */
    private void doSignPDF(@NonNull final String userId,
                           @NonNull final String userPin,
                           @NonNull final String userRandom,
                           @NonNull JSONObject jsonObject,
                           @NonNull final Result.ResultListener userListener) {

        // This callback is used only by the non-collaborative branch; both collaborative branches
        // build their own callbacks.
        NetworkInterface.NetworkCallback<JSONObject> listener = new NetworkInterface.NetworkCallback<JSONObject>() {

            @Override
            public void onSucceed(@NonNull JSONObject response) {
                Result result = imsPDFAction.parseUrlResult(response);
                if (TextUtils.equals("000000", result.getResultID())) {
                    //解析url地址
                    String relativePath = result.getResultDesc();
                    String pdfUrl = IMSSdk.networkInterface.getExactHost() + "/" + IMSSdk.APP_NAME + "/" + relativePath;
                    result.setResultDesc(pdfUrl);
                }
                userListener.handleResult(result);
            }

            @Override
            public void onFailed(@NonNull String errorStr) {
                Result result = new Result("IE1035", errorStr);
                userListener.handleResult(result);
                IMSSdk.mLogger.log(Level.SEVERE, "PDF签章失败:" + errorStr);
            }
        };

        //协作
        if (imsPDFAction.isCollaborative()) {
            // With sign mode on, the server signs and returns the link in one request to
            // getXTPdfUrl.do. With it off, the flow takes two requests: getSignedValNew.do first,
            // then getPdfUrl through doPDFcollaborateSign.
            if (imsPDFAction.isPdfSignMode()) {
                Map<String, String> dataMap = imsPDFAction.signPdfOnServer(userId, userPin, userRandom, jsonObject);
                if(null==dataMap){
                    userListener.handleResult(imsPDFAction.getResult());
                    return;
                }
                NetworkInterface.NetworkCallback<JSONObject> localCallback = new NetworkInterface.NetworkCallback<JSONObject>() {

                    @Override
                    public void onSucceed(@NonNull JSONObject response) {
                        Result result = imsPDFAction.parseUrlResult(response);
                        if (TextUtils.equals("000000", result.getResultID())) {
                            //解析url地址
                            String relativePath = result.getResultDesc();
                            String pdfUrl = IMSSdk.networkInterface.getExactHost() + "/" + IMSSdk.APP_NAME + "/" + relativePath;
                            result.setResultDesc(pdfUrl);
                        }
                        userListener.handleResult(result);
                    }

                    @Override
                    public void onFailed(@NonNull String errorStr) {
                        Result result = new Result("IE1035", errorStr);
                        userListener.handleResult(result);
                        IMSSdk.mLogger.log(Level.SEVERE, "PDF签章失败:" + errorStr);
                    }
                };
                //链接Url和参数
                String url = "/" + IMSSdk.APP_NAME + "/pdf/getXTPdfUrl.do";
                IMSSdk.networkInterface.httpPost(url, dataMap, localCallback);
            } else {
                NetworkInterface.NetworkCallback<JSONObject> localCallback = new NetworkInterface.NetworkCallback<JSONObject>() {

                    @Override
                    public void onSucceed(@NonNull JSONObject jsonObject) {
                        // The callback's parameter hides the method's jsonObject, so
                        // doPDFcollaborateSign receives the getSignedValNew.do reply, not the PDF
                        // data from doPDFDigest.
                        doPDFcollaborateSign(userId, userPin, userRandom, jsonObject, userListener);
                    }

                    @Override
                    public void onFailed(@NonNull String errorStr) {
                        Result result = new Result("IE1035", errorStr);
                        userListener.handleResult(result);
                        IMSSdk.mLogger.log(Level.SEVERE, "PDF签章失败:" + errorStr);
                    }
                };
                // The callback above is built before this map, but nothing is sent until the map
                // passes the null check.
                Map<String, String> dataMap = imsPDFAction.prepareCollaborativeSign(userId, jsonObject);
                if(null==dataMap){
                    userListener.handleResult(imsPDFAction.getResult());
                    return;
                }
                //链接Url和参数
                String url = "/" + IMSSdk.APP_NAME + "/user/getSignedValNew.do";
                IMSSdk.networkInterface.httpPost(url, dataMap, localCallback);
            }
        } else {
            //非协作端签名
            Map<String, String> dataMap = imsPDFAction.signPdfLocally(userId, userPin, userRandom, jsonObject);
            // Here the PDF data is signed on the device with the user's PIN and random value, and
            // the map goes to the same getPdfUrl endpoint as the collaborative finish.
            if(null==dataMap){
                userListener.handleResult(imsPDFAction.getResult());
                return;
            }
            //链接Url和参数
            String url = "/" + IMSSdk.APP_NAME + "/pdf/getPdfUrl";
            IMSSdk.networkInterface.httpPost(url, dataMap, listener);
        }
    }

    private void doPDFDigest(@NonNull final String userId,
                             @NonNull final String userPin,
                             @NonNull final String userRandom,
                             int pageIndex,
                             @NonNull Rect signRect,
                             @NonNull String signInfo,
                             @NonNull final Result.ResultListener userListener) {
        // The page index, rectangle and sign info only shape this first request; the reply becomes
        // the jsonObject that doSignPDF signs.
        Map<String, String> dataMap = imsPDFAction.requestPdfDigest(userId, userRandom, pageIndex, signRect, signInfo);
        if (null == dataMap) {
            userListener.handleResult(imsPDFAction.getResult());
            return;
        }
        // 协作且服务端签章时初始化PDF数据，否则获取PDF数据
        String path = imsPDFAction.isCollaborative() && imsPDFAction.isPdfSignMode() ? "/pdf/initPdfData.do" : "/pdf/getPdfData.do";
        // doSignPDF reads both flags again, so the endpoint chosen here and the branch taken there
        // agree as long as the flags do not change in between. For example, collaborative true
        // with sign mode false fetches via getPdfData.do and then takes the getSignedValNew.do
        // path.
        NetworkInterface.NetworkCallback<JSONObject> listener = new NetworkInterface.NetworkCallback<JSONObject>() {
            @Override
            public void onSucceed(@NonNull JSONObject response) {
                doSignPDF(userId, userPin, userRandom, response, userListener);
            }

            @Override
            public void onFailed(@NonNull String errorStr) {
                Result result = new Result("IE1035", errorStr);
                userListener.handleResult(result);
                IMSSdk.mLogger.log(Level.SEVERE, "PDF签章失败:" + errorStr);
            }
        };
        String url = "/" + IMSSdk.APP_NAME + path;
        IMSSdk.networkInterface.httpPost(url, dataMap, listener);
    }

    private void doSealerUpload(@NonNull final String userID,
                                final String sealerData,
                                final String signValue,
                                int stamperType,
                                boolean isUpdate,
                                final Result.ResultListener userListener) {
        // signValue is the signature SignManager produced over sealerData, and both go into the
        // upload map with the stamper type.
        Map<String, String> dataMap = imsPDFAction.uploadStamperImage(userID, sealerData, signValue, stamperType);
        if(null ==dataMap){
            userListener.handleResult(imsPDFAction.getResult());
            return;
        }
        NetworkInterface.NetworkCallback<JSONObject> networkCallback = new NetworkInterface.NetworkCallback<JSONObject>() {

            @Override
            public void onSucceed(@NonNull JSONObject response) {
                // The reply is reported through checkStatus and never rewritten into a link.
                userListener.handleResult(imsPDFAction.checkStatus(response));
            }

            @Override
            public void onFailed(@NonNull String errorStr) {
                Result result = new Result("IE1032", errorStr);
                userListener.handleResult(result);
                IMSSdk.mLogger.log(Level.SEVERE, "签章上传失败:" + errorStr);
            }

        };
        // With APP_NAME "app" the result is "/app/stamper/cert/update.do" when isUpdate is true
        // and "/app/stamper/cert/register" otherwise.
        String url = "/" + IMSSdk.APP_NAME;
        if (isUpdate) {
            url += "/stamper/cert/update.do";
        } else {
            url += "/stamper/cert/register";
        }
        IMSSdk.networkInterface.httpPost(url,dataMap,networkCallback);
    }
}
