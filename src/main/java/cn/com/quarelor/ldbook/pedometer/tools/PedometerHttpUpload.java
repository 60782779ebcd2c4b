/*
 * Turns cumulative step-sensor totals into steps walked today and posts them to the step upload
 * URL; it also offers a blocking JSON POST helper. upLoadMyStep registers a Pedometer whose
 * callback receives each sensor total. getWalks converts that total into today's count using a
 * per-day baseline kept in NameKeyStorage. A positive count is sent with the user, department and
 * date through the shared asynchronous client, and a toast reports the outcome. The nks, pedometer
 * and client fields are static, so their state is shared by every call. The callback rebuilds nks
 * from the caller's Context before getWalks reads it.
 */
package cn.com.quarelor.ldbook.pedometer.tools;

import android.content.Context;
import android.widget.Toast;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.model.EmployeePojo;
import cn.com.quarelor.ldbook.model.PersonModel;
import cn.com.quarelor.ldbook.tools.Logger;

import com.activeandroid.query.Select;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * @note:HTTP请求类
 * @class:PedometerHttpUpload.java
 */
public class PedometerHttpUpload {

    /**
     * Receives the response body of a successful upLoadJson call; it is not invoked on a non-200
     * status or an exception.
     */
    public static interface InterfaceHttpUpload {
        void getResult(String result);
    }

    static Pedometer pedometer;
    /**
     * Built when the class loads, from the application singleton; upLoadMyStep's callback later
     * replaces it, and both open the same preferences file.
     */
    static NameKeyStorage nks = new NameKeyStorage();
    /**
     * One asynchronous client is reused for every step upload.
     */
    static AsyncHttpClient client = new AsyncHttpClient();

    /**
     * @param @param  url
     * @param @param  json
     * @param @param  callBack
     * @return boolean
     * @Title: upLoadJson
     * @Description:上传json
     */
    public static boolean upLoadJson(String url, String json, InterfaceHttpUpload callBack) {

        // Declared before the try so the finally block can reach them whichever way the request
        // ends.
        PrintWriter out = null;
        OutputStream os = null;
        InputStream is = null;
        try {

            URL realUrl = new URL(url);
            // The connection, write and read all block the calling thread, so this method must run
            // off Android's main thread, where network I/O is rejected.
            HttpURLConnection conn = (HttpURLConnection) realUrl.openConnection();// 打开和URL之间的连接
            conn.setRequestMethod("POST"); // 请求方式
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Accept-Charset", "utf-8");
            conn.setRequestProperty("content-type", "mutipart/form-data");
            conn.setConnectTimeout(60 * 1000);
            os = conn.getOutputStream();
            out = new PrintWriter(os);

            // The JSON text is written as the raw request body.
            out.print(json);
            out.flush();

            // getResponseCode sends the request if needed and waits for the status; only 200 leads
            // to reading the body and returning true.
            switch (conn.getResponseCode()) {
                case HttpURLConnection.HTTP_OK:

                    is = conn.getInputStream();// 获取相应流

                    byte[] data = readStream(is);
                    // Bytes are decoded with the platform default charset.
                    String resultJosn = new String(data);

                    callBack.getResult(resultJosn);

                    break;
                default:

                    // Any other status returns false without calling the callback or reading the
                    // error stream.
                    return false;
            }
            return true;

        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(e.getMessage());
            return false;
        } finally {
            try {
                out.close();
                os.close();
                is.close();
            } catch (Exception e) {
                // do nothing
            }
        }

    }

    /**
     * @param @param  stream
     * @param @return
     * @param @throws Exception
     * @return byte[]
     * @Title: readStrem
     * @Description: 流转字节
     */
    private static byte[] readStream(InputStream stream) throws Exception {
        // Collects the stream in memory 1024 bytes at a time until end of stream, then closes both
        // streams, so the caller gets the whole body as one array.
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        while ((len = stream.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
        }
        outStream.close();
        stream.close();
        return outStream.toByteArray();
    }

    /**
     * @param @param  is
     * @param @return
     * @param @throws IOException
     * @return long
     * @Title: uploadFile
     * @Description: 读完输入流并返回读取的字节数
     */
    private static long uploadFile(InputStream is) throws IOException {
        // Drains the stream and only counts bytes, discarding the data; a 2500-byte stream is read
        // as 1024 + 1024 + 452 and returns 2500.
        long uploadTotal = 0;
        // 创建缓冲区
        byte[] buffer = new byte[1024];
        int read;
        while ((read = is.read(buffer)) != -1) {
            uploadTotal += read;
        }
        return uploadTotal;
    }

    /**
     * @param @param  is
     * @param @param  os
     * @param @return
     * @param @throws IOException
     * @return long
     * @Title: uploadFile
     * @Description: 将输入流写入输出流并返回写入的字节数
     */
    private static long uploadFile(InputStream is, OutputStream os)
            throws IOException {
        final int buffer_size = 1024;
        // 文件大小
        long uploadTotal = 0;
        // 创建缓冲区
        byte[] buffer = new byte[buffer_size];
        int read;

        // Each chunk is counted and written with the length actually read, so the final partial
        // buffer is not padded.
        while ((read = is.read(buffer)) != -1) {
            uploadTotal += read;
            os.write(buffer, 0, read);
        }
        return uploadTotal;
    }

    /**
     * 开始计步任务
     *
     * @param context
     */
    public static void upLoadMyStep(final Context context) {
        // 创建计步器对象，建议在onCreate()中创建
        pedometer = new Pedometer(MyApp.getContext(),
                new Pedometer.InterfacePedometer() {
                    @Override
                    // 实现获取步数接口
                    public void setStepCount(float f) {
                        // Rebuilt on each reading from the caller's Context; it opens the same
                        // preferences file as the static instance, so getWalks sees the same
                        // stored values.
                        nks = new NameKeyStorage(context);
                        // The float total is truncated toward zero, so 1234.9 becomes 1234.
                        int stepCount = (int) f;
                        int walks = getWalks(stepCount);
                        // getWalks returns -1 on the very first reading and 0 on a new day or when
                        // no steps were added, so only a positive count is uploaded.
                        if (walks > 0) {
                            try {
                                final int realSteps = walks;
                                PersonModel person = MyApp.getInstance()
                                        .getAccount();

                                // The department id comes from the local ActiveAndroid row whose
                                // uname matches the logged-in username. Anything thrown while
                                // building the request is caught below, and then this reading is
                                // not uploaded.
                                EmployeePojo employee = new Select()
                                        .from(EmployeePojo.class)
                                        .where("uname=?",
                                                MyApp.getInstance()
                                                        .getAccount()
                                                        .getUsername())
                                        .executeSingle();
                                // 向后台提交数据
                                RequestParams params = new RequestParams();
                                params.put("user_id", person.getUserid());
                                params.put("depart_id", employee.getDepartId());
                                params.put("step", realSteps + "");
                                params.put("vid", person.getVid());
                                // The date is sent as yyyy-MM-dd, while getWalks tracks days in
                                // yyyyMMdd form.
                                params.put("upload_date", getNowDateStrMH());
                                client.post(
                                        MyApp.getContext(),
                                        ConstantPedometerURL.STEP_UPLOAD_URL,
                                        params,
                                        new JsonHttpResponseHandler() {
                                            @Override
                                            public void onSuccess(int statusCode,
                                                                  Header[] headers,
                                                                  JSONObject response) {
                                                try {
                                                    // Success is a success field whose string value is
                                                    // "true". A missing field throws, which is only
                                                    // logged, so no toast appears.
                                                    boolean success = response
                                                            .getString("success").equals("true");
                                                    if (success) {
                                                        Toast.makeText(
                                                                MyApp.getContext(),
                                                                "提交计步数据成功"
                                                                        + realSteps + "步",
                                                                Toast.LENGTH_SHORT).show();
                                                    } else {
                                                        Toast.makeText(
                                                                MyApp.getContext(),
                                                                "提交计步数据失败",
                                                                Toast.LENGTH_SHORT).show();
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    Logger.e(e.getMessage());
                                                }
                                            }

                                            @Override
                                            public void onFailure(
                                                    int statusCode,
                                                    Header[] headers,
                                                    String responseBody,
                                                    Throwable error) {
                                                // Both failure overloads show the same toast, so a
                                                // failed upload is reported whichever form the error
                                                // body arrives in.
                                                super.onFailure(statusCode,
                                                        headers, responseBody,
                                                        error);
                                                Toast.makeText(
                                                        MyApp.getContext(),
                                                        "提交计步数据失败",
                                                        Toast.LENGTH_SHORT)
                                                        .show();
                                            }

                                            @Override
                                            public void onFailure(
                                                    int statusCode,
                                                    Header[] headers,
                                                    Throwable error,
                                                    JSONObject errorResponse) {
                                                super.onFailure(statusCode,
                                                        headers, error,
                                                        errorResponse);
                                                Toast.makeText(
                                                        MyApp.getContext(),
                                                        "提交计步数据失败",
                                                        Toast.LENGTH_SHORT)
                                                        .show();
                                            }
                                        });
                            } catch (Exception e) {
                                // The stored counters were already updated by getWalks before this
                                // point, so a reading dropped here is not retried.
                                e.printStackTrace();
                                Logger.e(e.getMessage());
                            }
                        }
                    }

                    @Override
                    public void setStepUnsupport() {
                        // Shows the no_pedometer message when Pedometer reports that step counting
                        // is unsupported.
                        Toast.makeText(
                                MyApp.getContext(),
                                MyApp.getContext().getResources()
                                        .getString(R.string.no_pedometer),
                                Toast.LENGTH_SHORT)
                                .show();
                    }
                });
        // Each call to upLoadMyStep builds and registers a new Pedometer and overwrites the static
        // reference to the previous one.
        pedometer.register(); // 开始计步任务
    }

    public static String getNowDateStrMH() {
        Date date = new Date();
        SimpleDateFormat format = new SimpleDateFormat(
                "yyyy-MM-dd");
        return format.format(date);
    }

    /**
     * Converts a cumulative sensor total into today's steps. DEVICE_D24_STEPS holds the day's
     * baseline total and DEVIOCE_D24_DATE that day as yyyyMMdd. LAST_UPLOAD_STEPS holds the last
     * total at or above the baseline, and TEMP_SAVE_INT a count carried over after the total fell
     * below the baseline.
     */
    private static int getWalks(int stepCount) {
        int walks = 0;
        // 如果是第一次进入，将步数还有当前时间存在本地
        if (!nks.getBoolean(NameKeyStorage.IS_NOT_FIRST_IN)) {
            nks.putInt(NameKeyStorage.DEVICE_D24_STEPS, stepCount);
            nks.putString(NameKeyStorage.DEVIOCE_D24_DATE, nks.getNowDateStr());
            nks.putBoolean(NameKeyStorage.IS_NOT_FIRST_IN, true);
            nks.putBoolean(NameKeyStorage.TEMP_SAVE_BOOLEAN, false);
            nks.putInt(NameKeyStorage.TEMP_SAVE_INT, 0);
            return -1;
        } else {
            int lastStepCount = nks.getInt(NameKeyStorage.DEVICE_D24_STEPS);
            // 如果现在的日期是从本地取出的日期
            if (nks.getNowDateStr().equals(nks.getString(NameKeyStorage.DEVIOCE_D24_DATE))) {
                // 如果现在的总步数不小于本地存储的步数
                if (stepCount >= lastStepCount) {
                    nks.putInt(NameKeyStorage.LAST_UPLOAD_STEPS, stepCount);
                    walks = stepCount - lastStepCount;

                    // 如果暂时存放的布尔值为true，并且暂时存放的数值大于0
                    if (nks.getBoolean(NameKeyStorage.TEMP_SAVE_BOOLEAN) && nks.getInt(NameKeyStorage.TEMP_SAVE_INT) > 0) {
                        // If the total dropped earlier today, the carried count is added; baseline
                        // 1000, carry 700 and total 1200 give 200 + 700 = 900.
                        walks = walks + nks.getInt(NameKeyStorage.TEMP_SAVE_INT);
                    }

                } else {
                    // The total is below the baseline, as when the sensor count restarts; a is
                    // negative only if the last recorded total was above the baseline.
                    int a = lastStepCount - nks.getInt(NameKeyStorage.LAST_UPLOAD_STEPS);

                    // 如果获取到的总步数在上次上传的步数之内
                    if (a < 0) {
                        // Adds back the steps counted before the drop: baseline 1000, last total
                        // 1500 and new total 200 give a = -500 and walks 200 + 500 = 700.
                        walks = stepCount - a;
                    } else {
                        // With no higher total recorded earlier today, the new total alone is
                        // taken as today's steps.
                        walks = stepCount;
                    }

                    // The flag and count let later readings that climb back to or above the
                    // baseline add this carried amount.
                    nks.putBoolean(NameKeyStorage.TEMP_SAVE_BOOLEAN, true);
                    nks.putInt(NameKeyStorage.TEMP_SAVE_INT, walks);

                }
                // 如果本地存储的日期不是今天
            } else {
                // New day: the current total becomes the baseline and the carry is cleared, and
                // walks stays 0, so this reading is not uploaded.
                nks.putInt(NameKeyStorage.DEVICE_D24_STEPS, stepCount);
                nks.putString(NameKeyStorage.DEVIOCE_D24_DATE, nks.getNowDateStr());
                nks.putBoolean(NameKeyStorage.TEMP_SAVE_BOOLEAN, false);
                nks.putInt(NameKeyStorage.TEMP_SAVE_INT, 0);
            }
        }
        return walks;
    }

}
