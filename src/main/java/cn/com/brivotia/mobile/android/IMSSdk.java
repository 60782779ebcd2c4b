/*
 * Static entry point of the SDK. initialization stores the app credentials and network interface,
 * sets up local state and logging, resends logs left from earlier failed uploads, then registers
 * the device online. Each feature query builds a new IMSAction on the static mContext and returns
 * its answer, so mContext must be set first. Log records that fail to upload are appended to a
 * cache file under a lock, and the next initialization reads, deletes and reposts them. If the
 * online step fails, a connectivity receiver retries on network changes until a success
 * unregisters it.
 */
package cn.com.brivotia.mobile.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import cn.com.brivotia.mobile.android.logging.LogFormatter;
import cn.com.brivotia.mobile.android.logging.SdkLogHandler;
import cn.com.brivotia.mobile.android.net.NetworkInterface;
import cn.com.brivotia.mobile.android.result.Result;
import cn.com.brivotia.mobile.android.udid.DeviceIdProvider;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.StreamHandler;

import org.json.JSONObject;

@Keep
public class IMSSdk {

    /**
     * Records whether networkStateReceiver is currently registered, so it is registered once and
     * unregistered only while registered.
     */
    private static boolean monitoringNetworkState;
    /**
     * Serializes writing to and reading of the backup log file between failed-upload callbacks and
     * the resend thread.
     */
    private static final Object BACKUP_LOG_LOCK = new Object();

    public static final String IMSSDK_LOG_NAME = "IMSSDK_LOG";
    public static final String BACKUP_LOG_FILE_NAME = "IMSSDK_LOG_REMAINING.txt";
    public static String APP_NAME = "MAuthServer";

    @Keep
    public static int errCode;
    @Keep
    public static String errMessage;
    public static Logger mLogger;

    /**
     * 上下文句柄
     */
    public static Context mContext;
    public static NetworkInterface networkInterface;
    public static String appIDentifier;
    public static String appSecretKey;

    static {
        // Loaded in the static initializer so the native methods below are bound before any of
        // them is called.
        System.loadLibrary("InfosecMSSL");
        System.loadLibrary("InfosecSMT");
        System.loadLibrary("cryptoGM");
    }

    /**
     * 客户端是否允许注册设备
     */
    public static boolean clientRegistEnable() {
        // Each call makes a fresh IMSAction over the static mContext, which nothing in this class
        // assigns; the answer is not cached here.
        IMSAction imsAction = new IMSAction(mContext);
        return imsAction.isClientRegisterEnabled();
    }

    /**
     * 设备唯一标识符
     */
    public static String deviceIdentifier() {
        return DeviceIdProvider.getUdid(IMSSdk.mContext);
    }

    /**
     * 二维码图片有效期超时时间
     */
    public static int getQRCodeExpireMillSeconds() {
        IMSAction imsAction = new IMSAction(mContext);
        return imsAction.getQrCodeExpireMillis();
    }

    public static int getSealerImageSize() {
        IMSAction imsAction = new IMSAction(mContext);
        return imsAction.getNetsealImageSize();
    }

    public static int getSignCodeExpireMillSeconds() {
        IMSAction imsAction = new IMSAction(mContext);
        return imsAction.getSignCodeExpireMillis();
    }

    public static void initialization(@NonNull Context context, @NonNull String serverUrl, String serverCert,
                                      @NonNull String appIDentifier, @NonNull String appSecretKey, @NonNull Result.ResultListener listener) {
        // An empty URL reports the failure to the listener at once, and no local or online setup
        // runs.
        if (TextUtils.isEmpty(serverUrl)) {
            listener.handleResult(new Result("IE1013"));
            return;
        }
        initialization(context, new DefaultNetworkInterface(context, serverUrl, serverCert), appIDentifier, appSecretKey, listener);
    }


    @Keep
    public native static String getVersionNative();

    @Keep
    public native static boolean initializationNative(Context context);

    public static boolean isAppForceUpdate() {
        IMSAction imsAction = new IMSAction(mContext);
        return imsAction.isAppForceUpdate();
    }

    public static boolean isCertAvailable() {
        IMSAction imsAction = new IMSAction(mContext);
        return imsAction.isDigitalCertAvailable();
    }

    public static boolean isCollaborative() {
        IMSAction imsAction = new IMSAction(mContext);
        return imsAction.isCollaborative();
    }

    public static boolean isInfosecCollaborative() {
        IMSAction imsAction = new IMSAction(mContext);
        return imsAction.isCollaborativeMode();
    }

    public static boolean isPDFAvailable() {
        IMSAction imsAction = new IMSAction(mContext);
        return imsAction.isPdfAvailable();
    }


    /**
     * 是否支持双证
     */
    public static boolean isPairedCert() {
        IMSAction imsAction = new IMSAction(mContext);
        return imsAction.isPairedCert();
    }

    /**
     * 是否支持服务端签名
     *
     * @return true开启服务端签名
     */
    public static boolean isServerPDFMode() {
        IMSAction imsAction = new IMSAction(mContext);
        return imsAction.isPdfSignMode();
    }

    /**
     * 是否支持签名
     */
    public static boolean isSignAvailable() {
        IMSAction imsAction = new IMSAction(mContext);
        return imsAction.isDigitalSignAvailable();
    }

    /**
     * token是否可用
     */
    public static boolean isTokenAvailable() {
        IMSAction imsAction = new IMSAction(mContext);
        return imsAction.isOtpAvailable();
    }

    /**
     * 设置网络请求超时
     */
    @Keep
    public static void setNetworkTimeout(int milliseconds) {
        // networkInterface stays null until initialization sets it, so this must be called
        // afterwards.
        IMSSdk.networkInterface.setTimeout(milliseconds);
    }

    public static void transferLogRecord(final String record) {
        // The record is signed as the data field. A successful post is ignored, and a failed one
        // is appended to the backup file for the next resend.
        Map<String, String> params = new HashMap<>();
        params.put("data", record);
        Map<String, String> logData = new IMSAction(IMSSdk.mContext).signParams(params);

        networkInterface.httpPost("/".concat(APP_NAME).concat("/log/uploadLog.action"), logData, new NetworkInterface.NetworkCallback<JSONObject>() {
            @Override
            public void onSucceed(@NonNull JSONObject data) {

            }

            @Override
            public void onFailed(@NonNull String reason) {
                try {
                    File remainingLogFile = new File(IMSSdk.mContext.getCacheDir(), IMSSdk.BACKUP_LOG_FILE_NAME);

                    // Holding the lock keeps the resend thread from reading or deleting the file
                    // between creation and write.
                    synchronized (BACKUP_LOG_LOCK) {
                        if (!remainingLogFile.exists()) {
                            remainingLogFile.createNewFile();
                        }

                        FileWriter fileWriter = new FileWriter(remainingLogFile, true);
                        fileWriter.write(record);
                        // Each record ends with CRLF so the line-based reader in
                        // uploadRemainingLogs gets one record per line.
                        fileWriter.write("\r\n");
                        fileWriter.flush();
                        fileWriter.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private static void uploadRemainingLogs() {
        // Runs on a new thread so reading the file and reposting stay off the caller's thread.
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    List<String> remainingLogs = new ArrayList<>();
                    File remainingLogFile = new File(IMSSdk.mContext.getCacheDir(), IMSSdk.BACKUP_LOG_FILE_NAME);

                    // The whole file is read and deleted inside the lock. Records that fail again
                    // during the resend are then appended to a new file instead of being deleted
                    // with the old one.
                    synchronized (BACKUP_LOG_LOCK) {
                        if (!remainingLogFile.exists()) {
                            return;
                        }

                        BufferedReader bufferedReader = new BufferedReader(new FileReader(remainingLogFile));
                        String record;
                        // Reading stops at end of file; empty lines are skipped.
                        while ((record = bufferedReader.readLine()) != null) {
                            if (!TextUtils.isEmpty(record)) {
                                remainingLogs.add(record);
                            }
                        }
                        bufferedReader.close();
                        remainingLogFile.delete();
                    }

                    // Reposted outside the lock, so failure callbacks can take it and append while
                    // this loop runs.
                    for (String remaining : remainingLogs) {
                        transferLogRecord(remaining);
                    }

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * 获取当前SDK版本号
     */
    public static String version() {
        return "BuildConfig.VERSION_NAME".concat(":").concat(getVersionNative());
    }

    public static void initialization(@NonNull Context context, @NonNull NetworkInterface networkInterface,
                                @NonNull String appIDentifier, @NonNull String appSecretKey, @NonNull Result.ResultListener listener) {
        // Credentials are stored first. networkInterface is assigned before uploadRemainingLogs
        // and initializationOnLine, which both post through it.
        IMSSdk.appIDentifier = appIDentifier;
        IMSSdk.appSecretKey = appSecretKey;
        //本地初始化
        IMSAction imsAction = new IMSAction(context);
        imsAction.initSdk();
        imsAction.initLogger();

        IMSSdk.networkInterface = networkInterface;
        StreamHandler fh = new SdkLogHandler();
        LogFormatter formatter = new LogFormatter();
        fh.setFormatter(formatter);
        // mLogger is not assigned in this class, so it must be non-null once initLogger returns.
        mLogger.addHandler(fh);

        //上传日志
        uploadRemainingLogs();
        //联网初始化
        initializationOnLine(context, imsAction, listener);

    }

    /**
     * Created on the first failed online step and reused after that.
     */
    private static NetworkStateReceiver networkStateReceiver;
    private static final class NetworkStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only connectivity broadcasts that arrive while a network is active trigger a retry.
            if (!TextUtils.equals(ConnectivityManager.CONNECTIVITY_ACTION, intent.getAction())) {
                return;
            }
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager == null) {
                return;
            }

            // Retries report to this no-op listener, so their outcome shows only in the receiver
            // state and the log.
            Result.ResultListener listener = new Result.ResultListener() {
                @Override
                public void handleResult(Result result) {

                }
            };
            // getActiveNetwork needs API 23; older devices use getActiveNetworkInfo.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (manager.getActiveNetwork() == null) {
                    return;
                }
            } else {
                if (manager.getActiveNetworkInfo() == null) {
                    return;
                }
            }
            // The retry uses the static mContext, not the context passed to onReceive.
            initializationOnLine(mContext, new IMSAction(mContext), listener);
        }
    }

    private static void initializationOnLine(@NonNull Context context, IMSAction imsAction, Result.ResultListener listener) {
        // Posts the device info to register.action. Success passes the reply to handleCertResult
        // and stops monitoring, while failure reports the reason and starts monitoring
        // connectivity.
        Map<String, String> params = imsAction.buildDeviceInfo();
        networkInterface.httpPost("/".concat(APP_NAME).concat("/mobile/register.action"), params, new NetworkInterface.NetworkCallback<JSONObject>() {
            @Override
            public void onSucceed(@NonNull JSONObject data) {
                Result result = imsAction.handleCertResult(data);
                listener.handleResult(result);
                // Unregisters only while registered, since unregisterReceiver throws
                // IllegalArgumentException for a receiver that is not registered.
                if (monitoringNetworkState && networkStateReceiver != null) {
                    context.unregisterReceiver(networkStateReceiver);
                    monitoringNetworkState = false;
                }
            }

            @Override
            public void onFailed(@NonNull String reason) {
                Result result = new Result("IE1019", reason);
                listener.handleResult(result);
                if (networkStateReceiver == null) {
                    networkStateReceiver = new NetworkStateReceiver();
                }
                // The flag prevents a second registration after repeated failures, so two failures
                // in a row register the receiver only once.
                if (!monitoringNetworkState) {
                    IntentFilter filter = new IntentFilter();
                    filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                    context.registerReceiver(networkStateReceiver, filter);
                    monitoringNetworkState = true;
                }
                mLogger.log(Level.SEVERE, "SDK初始化失败:".concat(reason));
            }
        });
    }

}
