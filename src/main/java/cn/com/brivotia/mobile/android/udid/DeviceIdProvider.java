/*
 * Produces a device identifier that stays the same across calls by saving it as a one-line text
 * file named UDID.mp3 and reading it back later. From Android Q on, getUdid first looks for that
 * name in the MediaStore audio collection. If it finds nothing, getUdidFromMediaStore reads or
 * creates the value and publishes a new MediaStore entry. Below Q, getUdid reads the file from
 * public Downloads or the app's Podcasts directory. If no file exists, it derives a value from the
 * IMEI, then from a build and ANDROID_ID hash, then from a random UUID, and writes the result
 * back. The class also holds a network-type classifier and an SM3-based time OTP generator.
 */
package cn.com.brivotia.mobile.android.udid;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.math.BigInteger;
import java.util.UUID;

@SuppressWarnings("unused")
public class DeviceIdProvider {

    /**
     * Always returns a non-empty value. It uses the trimmed first line of the app-specific
     * Podcasts/UDID.mp3 if that line is present, and otherwise a fresh random value. Each call
     * inserts a new MediaStore audio row under Podcasts/udid, whether or not such a row already
     * exists.
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    private static String getUdidFromMediaStore(ContentResolver contentResolver, Context context) {
        String uuid = "";
        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PODCASTS), "UDID.mp3");
        if (file.exists()) {
            try {
                BufferedReader br = new BufferedReader(new FileReader(file));
                String secret = br.readLine();
                if (secret != null && !TextUtils.isEmpty(secret.trim())) {
                    uuid = secret.trim();
                }
                br.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (TextUtils.isEmpty(uuid)) {
            // Removing the dashes from a random UUID leaves 32 hex characters.
            uuid = UUID.randomUUID().toString().replace("-", "");
        }
        // add media file to  Environment.DIRECTORY_PODCASTS
        ContentValues localContentValues = new ContentValues();
        localContentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "UDID.mp3");
        localContentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, "Podcasts/udid");
        // With IS_PENDING set to 1, the new item stays hidden from other apps while it is written.
        // It only becomes visible when the update below sets the flag back to 0, so that update
        // must run after the write.
        localContentValues.put(MediaStore.MediaColumns.IS_PENDING, 1);
        Uri uri = contentResolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, localContentValues);
        try {
            OutputStream os = contentResolver.openOutputStream(uri);
            BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(os));
            bw.write(uuid);
            bw.flush();
            bw.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        localContentValues.clear();
        localContentValues.put(MediaStore.Audio.Media.IS_PENDING, 0);
        contentResolver.update(uri, localContentValues, null, null);
        localContentValues.clear();
        // A .nomedia entry in the same relative path tells media scanners not to index that
        // directory.
        localContentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, ".nomedia");
        localContentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, "Podcasts/udid");
        contentResolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, localContentValues);
        return uuid;
    }


    /**
     * From Android M on, READ_PHONE_STATE is a runtime permission, so the IMEI is read only when
     * it has been granted; otherwise null is returned. Below M the permission is granted at
     * install time and the call is made directly. getDeviceId itself may also return null.
     */
    private static String getImei(Context context) {
        String imei = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
                    == PackageManager.PERMISSION_GRANTED) {
                imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            }
        } else {
            imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        }
        return imei;
    }


    @SuppressLint("HardwareIds")
    public static String getUdid(Context context) {
        String secret = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            String[] projection = new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DISPLAY_NAME};
            ContentResolver contentResolver = context.getContentResolver();
            String selection = MediaStore.Audio.Media.DISPLAY_NAME + " = ?";
            // Matches on display name only, not relative path, and takes the first row if several
            // rows match.
            Cursor query = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, selection, new String[]{"UDID.mp3"}, null);
            if (query != null && query.getCount() > 0) {
                query.moveToFirst();
                long id = query.getLong(query.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
                Uri audioUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,id);
                secret = readUdidFromUri(contentResolver,audioUri);
            }
            if (query != null) {
                query.close();
            }
            // If no row is found or its content is empty, a new value is created and published.
            // The exception below is therefore only reached if that path also returns empty.
            if (TextUtils.isEmpty(secret)) {
                secret = getUdidFromMediaStore(contentResolver, context);
            }
            if (TextUtils.isEmpty(secret)) {
                throw new RuntimeException("Can not get device identifier, something is wrong with this device!");
            }
            return secret;
        }

        // The permission is checked for this process's own pid and uid. It decides whether the
        // shared Downloads copy is read here and written later.
        int permission = context.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Process.myPid(), Process.myUid());
        File file;
        if (permission == PackageManager.PERMISSION_GRANTED) {
            file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        } else {
            file = context.getExternalFilesDir(Environment.DIRECTORY_PODCASTS);
        }
        file = new File(file, "UDID.mp3");
        if (file.exists()) {
            try {
                BufferedReader br = new BufferedReader(new FileReader(file));
                String line = br.readLine();
                if (line != null && !TextUtils.isEmpty(line.trim())) {
                    secret = line.trim();
                }
                br.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The fallback order is IMEI, then the build/ANDROID_ID hash, then a random UUID. The
        // result is always written to the app's Podcasts directory, and also to Downloads when
        // write permission is held, so the next call finds it.
        if (TextUtils.isEmpty(secret)) {
            secret = getImei(context);
            if (TextUtils.isEmpty(secret)) {
                secret = buildFallbackUdid(context);
            }
            if (TextUtils.isEmpty(secret)) {
                secret = UUID.randomUUID().toString().replace("-", "");
            }
            if (!TextUtils.isEmpty(secret)) {
                if (permission == PackageManager.PERMISSION_GRANTED) {
                    writeUdidFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), secret);
                }
                writeUdidFile(context.getExternalFilesDir(Environment.DIRECTORY_PODCASTS), secret);
            }
        }
        if (TextUtils.isEmpty(secret)) {
            throw new RuntimeException("Can not get device identifier, something is wrong with this device!");
        }
        return secret;
    }

    /**
     * Wi-Fi that is connected or connecting wins. Otherwise the telephony network type picks 2G,
     * 3G or 4G, and any other type, including unknown, falls to NETWORK_MOBILE, so one of five
     * labels is always returned. The literals "connectivity" and "phone" equal the Context service
     * names, and network type 1 is ConnectivityManager.TYPE_WIFI.
     */
    public static String getNetworkType2(Context context) {
        String type = "";
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService("connectivity");
        NetworkInfo wifiNetworkInfo = cm.getNetworkInfo(1);
        if (wifiNetworkInfo != null) {
            NetworkInfo.State wifiState = wifiNetworkInfo.getState();
            if (wifiState != null &&
                    (wifiState == NetworkInfo.State.CONNECTED
                            || wifiState == NetworkInfo.State.CONNECTING)) {
                type = "NETWORK_WIFI";
            }
        }
        if (type.equals("")) {
            switch (((TelephonyManager) context
                    .getSystemService("phone"))
                    .getNetworkType()) {
                case TelephonyManager.NETWORK_TYPE_EDGE: // 2G
                case TelephonyManager.NETWORK_TYPE_CDMA: // 2G
                case TelephonyManager.NETWORK_TYPE_1xRTT: // 2G
                case TelephonyManager.NETWORK_TYPE_IDEN: // 2G
                case TelephonyManager.NETWORK_TYPE_GPRS: // 2G
                    type = "NETWORK_2G";
                    break;
                case TelephonyManager.NETWORK_TYPE_UMTS: // 3G
                case TelephonyManager.NETWORK_TYPE_EVDO_0: // 3G
                case TelephonyManager.NETWORK_TYPE_EVDO_A: // 3G
                case TelephonyManager.NETWORK_TYPE_HSDPA: // 3G
                case TelephonyManager.NETWORK_TYPE_HSUPA: // 3G
                case TelephonyManager.NETWORK_TYPE_HSPA: // 3G
                case TelephonyManager.NETWORK_TYPE_EVDO_B: // 3G
                case TelephonyManager.NETWORK_TYPE_EHRPD: // 3G
                case TelephonyManager.NETWORK_TYPE_HSPAP: // 3G
                    type = "NETWORK_3G";
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    type = "NETWORK_4G";
                    break;
                default:
                    type = "NETWORK_MOBILE";
                    break;
            }
        }
        return type;
    }


    /**
     * Returns the trimmed first line, or null if that line is missing or blank or if opening or
     * reading the URI throws an IOException.
     */
    private static String readUdidFromUri(ContentResolver resolver, Uri uri) {
        try {
            InputStream is = resolver.openInputStream(uri);
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String secret = br.readLine();
            br.close();
            if (secret != null) {
                secret = secret.trim();
            }
            if (!TextUtils.isEmpty(secret)) {
                return secret.trim();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * Replaces any existing file and writes the value with no trailing newline; readers take only
     * the first line. IO errors are printed and swallowed, so a failed write goes unnoticed by the
     * caller.
     */
    private static void writeUdidFile(File dir, String udid) {
        try {
            File file = new File(dir, "UDID.mp3");
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            BufferedWriter out = new BufferedWriter(new FileWriter(file));
            out.write(udid);
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The result is deterministic, so the same build fields plus the same ANDROID_ID give the same
     * 32-hex value each time. The input is the concatenated build strings followed by ANDROID_ID,
     * hashed into a name-based UUID with dashes removed. It returns null when ANDROID_ID is empty,
     * equals the listed constant in any letter case, or contains "1234".
     */
    private static String buildFallbackUdid(Context context) {
        String fineContent = "";
        fineContent += Build.BOARD;
        fineContent += Build.BRAND;
        fineContent += Build.DEVICE;
        fineContent += Build.HOST;
        fineContent += Build.MANUFACTURER;
        fineContent += Build.MODEL;
        fineContent += Build.PRODUCT;
        fineContent += Build.TAGS;
        fineContent += Build.TYPE;
        fineContent += Build.USER;
        String androidid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(androidid) && !"9774d56d682e549c".equalsIgnoreCase(androidid) && !androidid.contains("1234")) {
            return UUID.nameUUIDFromBytes((fineContent + androidid).getBytes()).toString().replace("-", "");
        }
        return null;
    }

    /**
     * The time step is whole minutes since the epoch; for example, 125000 ms gives step 2. No PIN
     * is used and the OTP has 8 digits.
     */
    public static String generateTotp() {
        return computeOtp("OTP_SECRET_PLACEHOLDER".getBytes(), System.currentTimeMillis() / 60000L, null, 8);
    }


    /**
     * The time step becomes 8 big-endian bytes, most significant byte last into index 0. For
     * example, step 2 gives seven zero bytes followed by 0x02.
     */
    public static String computeOtp(byte[] secret, long timeStep, byte[] pinBytes, int digits) {
        byte[] timeBytes = new byte[8];
        long time = timeStep;
        for (int i = 7; i >= 0; i--) {
            timeBytes[i] = (byte) (time & 0xFF);
            time >>= 8;
        }
        String time16 = HexUtil.toHex(timeBytes);
        // The loop ensures at least 16 hex characters if HexUtil returns a shorter string for
        // leading zeros.
        while (time16.length() < 16) {
            time16 = "0" + time16;
        }

        String secret16 = HexUtil.toHex(secret);

        // time and optional pin, right-padded with zeros to 32 hex digits
        String timeAndPin = time16;
        if (pinBytes != null) {
            timeAndPin = timeAndPin + HexUtil.toHex(pinBytes);
        }
        // With no PIN, the 16 time digits get 16 zeros appended. A PIN longer than 8 bytes pushes
        // the field past 32 digits, and nothing truncates it.
        while (timeAndPin.length() < 32) {
            timeAndPin = timeAndPin + "0";
        }
        // The hashed input is the secret bytes followed by the padded time/PIN block, rebuilt from
        // one hex string. The 32-byte result buffer matches SM3's 256-bit digest.
        byte[] buf = HexUtil.fromHex(secret16 + timeAndPin);
        Sm3Hash sm3 = new Sm3Hash();
        sm3.update(buf);
        byte[] result = new byte[32];
        sm3.doFinal(result);
        // sum of the eight 32-bit words of the digest
        BigInteger bigNum = BigInteger.ZERO;
        for (int i = 0; i < 8; i++) {
            byte[] bigNumBytes = new byte[4];
            // The 1 signum makes each 4-byte chunk an unsigned big-endian value, so a chunk with a
            // high bit set adds a positive number.
            System.arraycopy(result, i * 4, bigNumBytes, 0, 4);
            bigNum = bigNum.add(new BigInteger(1, bigNumBytes));
        }
        // Reducing mod 2^32 keeps the low 32 bits of a sum that can reach 8 × (2^32 − 1). Reducing
        // mod 10^digits then keeps the low decimal digits; for example, 1234567890 with 8 digits
        // becomes 34567890, which fits in an int.
        BigInteger modNum = BigInteger.valueOf(2).pow(32);
        bigNum = bigNum.mod(modNum);
        modNum = BigInteger.valueOf(10).pow(digits);
        bigNum = bigNum.mod(modNum);
        String otp = String.valueOf(bigNum.intValue());
        // The result is left-padded with zeros to exactly `digits` characters; for example, 4567
        // with 8 digits becomes "00004567".
        while (otp.length() < digits) {
            otp = "0" + otp;
        }
        return otp;
    }
}
