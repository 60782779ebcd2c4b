/*
 * Runs a check-in screen. It takes a place, coordinates, city and an optional "HH:mm" time window
 * from the launching intent, shows the time and place, and lets the user attach photos from a
 * multi-picker or the camera. On submit it sends a JSON record plus a photo list through
 * HttpUpload on a worker thread. The list photos feeds both the grid adapter and the upload, while
 * mSelectPaths is the selection handed back to the picker. QDTime starts as the local time and,
 * when the customized ID is "syj_zwtx", is replaced by server time fetched before the window check
 * in CCZSTime and the send in QD.
 */
package cn.com.quarelor.ldbook.kqgl;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.Multi9ImageSelectorActivity;
import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.util.C;
import cn.com.quarelor.ldbook.util.FileUtil;
import cn.com.quarelor.ldbook.util.ToastUtil;
import cn.com.quarelor.ldbook.util.Utils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignSecondActivity extends Activity{
    /**
     * Key under which the picker returns its list of selected paths; onActivityResult reads it.
     */
    public static final String EXTRA_RESULT = "select_result";//回传的数据--图片路径数组
    /**
     * One async client is shared by the two server-time requests, the one made on create and the
     * one made on submit.
     */
    private AsyncHttpClient client = new AsyncHttpClient();
    private TextView cancel;
    private TextView btnUpload;
    private ImageView photoBtn;
    private GridView gridView;
    private TextView time;
    private TextView place;
    private EditText bz;
    private String descIntent;
    private String startTime;
    private String endTime;
    private String titleIntent;
    private String lantitudeIntent;
    private String longtitudeIntent;
    private String city;
    /**
     * Paths currently chosen. It is passed back to the picker as its default selection, and
     * doTakePhoto uses its size for the nine-photo limit. Camera shots are appended to it as well.
     */
    private ArrayList<String> mSelectPaths;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_second);
        mSelectPaths = new ArrayList<String>();
        titleIntent = getIntent().getStringExtra("title");
        descIntent = getIntent().getStringExtra("desc");
        lantitudeIntent = getIntent().getStringExtra("latitude");
        longtitudeIntent = getIntent().getStringExtra("lontitude");
        startTime = getIntent().getStringExtra("startTime");
        endTime = getIntent().getStringExtra("endTime");
        city = getIntent().getStringExtra("city");
        // Default check-in time is the device clock, e.g. "yyyy-MM-dd HH:mm:ss". It is overwritten
        // only if a server time arrives.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        QDTime = sdf.format(new Date());
        cancel = (TextView) findViewById(R.id.cancel);
        gridView = (GridView) findViewById(R.id.gridView);
        btnUpload = (TextView) findViewById(R.id.btnUpload);
        photoBtn = (ImageView) findViewById(R.id.photoBtn);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        btnUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm");
                // An empty or whitespace-only log text blocks submission before any photo or time
                // check.
                if (TextUtils.isEmpty(bz.getText().toString().trim())) {
                    ToastUtil.showMessage(SignSecondActivity.this, "请填写日志");
                    return;
                }
                // For this customized ID at least one photo must be attached; other IDs may submit
                // with none.
                if ("syj_zwtx".equals(MyApp.getInstance().getCustomizedID())) {
                    if(photos.size() == 0){
                        ToastUtil.showMessage(SignSecondActivity.this,"请添加照片");
                        return;
                    }
                }
                if("syj_zwtx".equals(MyApp.getInstance().getCustomizedID())){
                    // Fetches server time again at submit, so the window check uses the server's
                    // clock rather than the one fetched on create. QD runs only when dkdate is
                    // non-empty and inside the window. An empty dkdate or a JSON error ends the
                    // click silently, with no upload and no toast.
                    client.get(MyApp.getInstance().getQDAddress() + "dkqd_getDkqdsj.do", new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            String jsonObject = new String(responseBody);
                            try {
                                JSONObject jb = new JSONObject(jsonObject);
                                QDTime = jb.getString("dkdate");
                                if(!TextUtils.isEmpty(QDTime)){
                                    // Takes the part after the first space and drops its last
                                    // three characters, e.g. "08:30:15" becomes "08:30" for the
                                    // label.
                                    String hm = QDTime.split(" ")[1];
                                    time.setText(hm.substring(0,hm.length()-3));
                                    if(CCZSTime(QDTime)){
                                        QD();
                                    }else{
                                        ToastUtil.showMessage(SignSecondActivity.this,"已超出规定时间");
                                        // Returning here only leaves the callback; nothing further
                                        // would run anyway.
                                        return;
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            // A failed time request aborts the submit; the user must tap again.
                            ToastUtil.showMessage(SignSecondActivity.this, "提交失败,请重试");

                        }
                                });
                }else{
                    QD();
                }
            }
        });
        // These views are looked up after the click listener is set. That is fine because they are
        // only read when a click happens.
        time = (TextView) findViewById(R.id.time);
        place = (TextView) findViewById(R.id.place);
        // Initial label uses local HH:mm; the fetch below may replace it with server time.
        time.setText(new SimpleDateFormat("HH:mm").format(new Date()));
        // This text is later sent as the check-in place (qddd), so it is the title and description
        // joined by a comma.
        place.setText(titleIntent + "," + descIntent);
        bz = (EditText) findViewById(R.id.bz);
        photoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog records the user's choice in callType. The dismiss listener acts on
                // it: 1 opens the multi-picker, 2 opens the camera, and any other value does
                // nothing.
                pd = new PhotoDialog(SignSecondActivity.this, R.style.newdialog);
                pd.show();
                pd.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        int type = pd.callType;
                        if (type == 1) {//本地相册
                            doSelectMultiPhoto();
                        } else if (type == 2) {//拍照
                            doTakePhoto();
                        }
                    }
                });
                pd.show();
            }
        });
        pa = new PhotoAdapter();
        gridView.setAdapter(pa);

        // For this customized ID, server time is loaded on create only to pre-fill QDTime and the
        // time label. A failure is ignored, leaving the local time in place.
        if("syj_zwtx".equals(MyApp.getInstance().getCustomizedID())){
            client.get(MyApp.getInstance().getQDAddress() + "dkqd_getDkqdsj.do", new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String jsonObject = new String(responseBody);
                    try {
                        JSONObject jb = new JSONObject(jsonObject);
                        QDTime = jb.getString("dkdate");
                        if(!TextUtils.isEmpty(QDTime)){
                            String hm = QDTime.split(" ")[1];
                            time.setText(hm.substring(0,hm.length()-3));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {


                }
            });
        }
    }

    private PhotoDialog pd;

    /**
     * Holds the cell's ImageView so recycled grid cells skip findViewById.
     */
    public static class ViewHolder {
        public ImageView imageView;
    }

    PhotoAdapter pa;

    private String QDTime;
    /** 签到*/
    public void QD(){
        JSONObject json = new JSONObject();
        try {
            json.put("qdrid", MyApp.getInstance().getAccount().getUserid());
            json.put("qdrxm", MyApp.getInstance().getAccount().getName());
            json.put("qdsj", QDTime);
            json.put("qddd", place.getText().toString());
            json.put("qdzb_y", lantitudeIntent);
            json.put("city", city);
            json.put("qdzb_x", longtitudeIntent);
            json.put("bz", bz.getText().toString());

            JSONArray jarr = new JSONArray();

            // Each attached path becomes {"path": p, "type": "image"}, in grid order.
            for (String str : photos) {
                JSONObject job = new JSONObject();
                job.put("path", str);
                job.put("type", "image");
                jarr.put(job);
            }

            String url = MyApp.getInstance().getQDAddress() + "dkqd_saveDkqd.do";
            // The upload runs on a plain thread. Both callbacks use runOnUiThread so the toast and
            // finish happen on the UI thread, whichever thread reports back. Success closes the
            // screen; failure keeps it open for a retry.
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    HttpUpload.upLoad(MyApp.getInstance().getQDAddress() + "dkqd_saveDkqd.do", json, jarr, new HttpUpload.UpBackInterface() {
                        @Override
                        public void upSuccess(String data) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(SignSecondActivity.this, "签到成功", Toast.LENGTH_SHORT).show();
                                    finish();
                                }
                            });

                        }

                        @Override
                        public void upFailed(String error) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(SignSecondActivity.this, "提交失败,请重试", Toast.LENGTH_SHORT).show();
                                }
                            });

                        }
                    });
                }
            }.start();

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Renders photos in the grid; the item id is simply the position.
     */
    class PhotoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public Object getItem(int position) {
            return photos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            if (convertView == null) {
                // Inflates without a parent, so the grid supplies the cell's layout params.
                convertView = LayoutInflater.from(SignSecondActivity.this).inflate(R.layout.grid_photo, null);
                vh = new ViewHolder();
                vh.imageView = (ImageView) convertView.findViewById(R.id.imageView);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            // Each bound cell decodes its file again at reduced size. The decoder rounds the
            // sample size 10 down to a power of two, so a 4000×3000 photo comes out near 500×375.
            // If decodeFile returns null, the cell's image is cleared.
            options.inSampleSize = 10;
            vh.imageView.setImageBitmap(BitmapFactory.decodeFile(photos.get(position), options));
            return convertView;
        }
    }

    /**
     * Backing list for both the grid and the uploaded photo array.
     */
    private List<String> photos = new ArrayList<String>();

    protected void doSelectMultiPhoto() {
        Intent intent = new Intent(this, Multi9ImageSelectorActivity.class);
        // Camera is hidden in the picker because the dialog already offers it separately.
        intent.putExtra("show_camera", false); // 是否显示拍摄图片
        intent.putExtra("max_select_count", 9); // 最大可选择图片数量
        intent.putExtra("select_count_mode", 1);// 图片选择模式
        if (mSelectPaths != null && mSelectPaths.size() > 0) {
            intent.putExtra("default_list", mSelectPaths); // 默认选择
        }
        startActivityForResult(intent, C.PHOTO_MULTIPICKED_WITH_DATA);
    }

    /**
     * Scratch path of the latest result. It is only used to decide the MIME-type tip and what gets
     * added.
     */
    private String imagePath = null;

    /**
     * Set by doTakePhoto before the camera starts, and read when the camera result comes back.
     */
    private String tempImgPath;//获取拍照的图片路径

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnIntent) {
        // Only an explicit cancel is ignored; any other result code proceeds into the switch.
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }
        switch (requestCode) {
            // When data carries a uri, imagePath is set but not added to photos. It is only
            // checked for the tip below.
            case C.CAMERA_WITH_DATA://相机回传
                if (imageReturnIntent != null) {
                    Uri uri = imageReturnIntent.getData();
                    // With drawFlag set, the uri string is kept as the path and the MIME tip below
                    // is skipped.
                    if (imageReturnIntent.getBooleanExtra("drawFlag", false)) {
                        imagePath = uri.toString();
                    } else {
                        if (uri == null) {
                            imagePath = tempImgPath;
                            photos.add(imagePath);
                            mSelectPaths.add(imagePath);
                            pa.notifyDataSetChanged();
                        } else if (uri.toString().startsWith("file:///")) {
                            imagePath = uri.toString().substring("file://".length());
                        } else {
                            imagePath = getPath(uri);
                        }
                    }
                } else {
                    // With EXTRA_OUTPUT set, the camera returns no data, so the file prepared in
                    // doTakePhoto is used. This branch, and a returned intent without data, add a
                    // photo to the list.
                    imagePath = tempImgPath;
                    photos.add(imagePath);
                    mSelectPaths.add(imagePath);
                    pa.notifyDataSetChanged();
                    Log.e("YYL", "ChatActivity imagePath : " + imagePath);
                }
                // The tip appears when no drawFlag was set and the path is null or not typed as an
                // image, e.g. when getPath found no row.
                String mimeType = null;
                if (imagePath != null) {
                    mimeType = Utils.getMIMEType(new File(imagePath));
                }
                if ((imageReturnIntent == null || !imageReturnIntent.getBooleanExtra("drawFlag", false))
                        && (mimeType == null || !mimeType.startsWith("image"))) {
                    ToastUtil.showMessage(this, R.string.chose_img_tip);
                }
                break;
            case C.PHOTO_MULTIPICKED_WITH_DATA:
                if (imageReturnIntent != null) {
                    // The picker returns the whole selection, so the grid list is rebuilt from it
                    // rather than appended to.
                    mSelectPaths = imageReturnIntent.getStringArrayListExtra(EXTRA_RESULT);
                    for (String path : mSelectPaths) {
                        if (path != null) {
                            imagePath = path;
                            if (imagePath.endsWith(".gif")) {
                            } else {
                            }
                        }
                    }
                    try {
                        photos.clear();
                    } catch (Exception e) {
                    }
                    photos.addAll(mSelectPaths);
                    pa.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 获得图片的真实路径
     */
    public String getPath(Uri uri) {
        // Only the first row's DATA column is read. An empty cursor yields null.
        String[] projection = {MediaStore.Images.Media.DATA};

        Cursor cursor = getContentResolver().query(uri, projection, null, null,
                null);
        // A null cursor throws, and the exception propagates out of onActivityResult.
        if (cursor == null) {
            throw new RuntimeException(String.format(
                    "Could not resolve file name for url: %s", uri.toString()));
        }
        if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }
        System.out.println(cursor.getCount());
        String path = cursor.getString(0);
        cursor.close();
        return path;
    }

    protected void doTakePhoto() {
        // 取得SDCard图片路径做存储
        if (mSelectPaths.size() >= 9) {
            ToastUtil.showMessage(SignSecondActivity.this, "最多可以添加9张图片");
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        //设置录制视频质量(0~1)，越高视频质量越高
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        // An empty file is created up front and its file uri is passed as EXTRA_OUTPUT, so the
        // camera writes there. onActivityResult then adds tempImgPath. A failure to create the
        // file is only logged, and the camera still starts.
        tempImgPath = FileUtil.tempPicPath();
        File out = new File(tempImgPath);
        try {
            out.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            Logger.e(e.getMessage());
        }
        Uri uri = Uri.fromFile(out);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, C.CAMERA_WITH_DATA);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen only on the first key-down; auto-repeats go to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //计算当前时间是否是考勤规定时间内
    public boolean CCZSTime(String time) {
        // With no start or end time, every time counts as inside the window.
        if(TextUtils.isEmpty(startTime) || TextUtils.isEmpty(endTime)){
            return true;
        }else{
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            // Both times must be "H:mm"-style with a colon. A value without one, or a non-numeric
            // part, throws while parsing.
            String[] starts = startTime.split(":");

            // getInstance already carries today's date, so replacing hour, minute, second and
            // millisecond gives today at the start time. For example, "08:00" becomes today
            // 08:00:00.000 and "18:00" becomes today 18:00:00.000.
            Calendar calendar2 = Calendar.getInstance();
            calendar2.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
            calendar2.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
            calendar2.set(Calendar.HOUR_OF_DAY, Integer.parseInt(starts[0]));
            calendar2.set(Calendar.MINUTE, Integer.parseInt(starts[1]));
            calendar2.set(Calendar.SECOND, 0);
            calendar2.set(Calendar.MILLISECOND, 0);

            String[] ends = endTime.split(":");

            Calendar calendar3 = Calendar.getInstance();
            calendar3.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
            calendar3.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
            calendar3.set(Calendar.HOUR_OF_DAY, Integer.parseInt(ends[0]));
            calendar3.set(Calendar.MINUTE, Integer.parseInt(ends[1]));
            calendar3.set(Calendar.SECOND, 0);
            calendar3.set(Calendar.MILLISECOND, 0);
            // For this ID the server time string is converted to milliseconds. Otherwise the
            // device clock is compared. Both bounds are inclusive, so 08:00 and 18:00 themselves
            // pass, while 18:00:01 does not.
            if("syj_zwtx".equals(MyApp.getInstance().getCustomizedID())){
                long signTime = cn.com.quarelor.ldbook.tools.Utils.getDateTime(time);
                if(signTime >=  calendar2.getTimeInMillis() && signTime <=  calendar3.getTimeInMillis()){
                    return true;
                }else{
                    return false;
                }
            }else{
                if(calendar.getTimeInMillis() >=  calendar2.getTimeInMillis() && calendar.getTimeInMillis() <=  calendar3.getTimeInMillis()){
                    return true;
                }else{
                    return false;
                }
            }
        }

    }
}
