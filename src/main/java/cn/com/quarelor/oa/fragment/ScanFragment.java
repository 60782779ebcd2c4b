/*
 * Takes a photo with the system camera, writes a scaled JPEG copy, shows it, and uploads it to the
 * FACE_URL /find service while a scan line is animated. onCreateView launches the camera only on a
 * fresh start and keeps the target path in photoPath, which survives recreation through
 * onSaveInstanceState. onActivityResult scales the photo and calls checkPost, which starts the
 * redraw loop in runnable and posts the file. A code of 200 lists the matched people in a dialog
 * whose OK button closes the activity; any other code shows a toast and closes it. Errors,
 * successful responses and onDestroy remove the redraw callbacks.
 */
package cn.com.quarelor.oa.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.tools.ImageUtil;
import cn.com.quarelor.oa.tools.Utils;
import cn.com.quarelor.oa.widgets.ActionBar;
import cn.com.quarelor.oa.widgets.ScanLineView;
import cn.com.quarelor.oa.widgets.TwDialogBuilder;
import cn.com.quarelor.word.util.FileUtil;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 拍照上传识别人员信息
 */
public class ScanFragment extends BaseFragment {
    private ScanLineView lineView;
    private ImageView imgView;
    private int REQUEST_CODE_CAMERA = 2;
    /**
     * Main-thread handler that drives the scan-line redraw loop. onDestroy removes its pending
     * callbacks so the loop ends with the fragment.
     */
    private Handler mHandler;
    /**
     * Where the camera writes the full-size photo. It is kept in saved state because the activity
     * can be recreated while the camera app is in front.
     */
    private String photoPath;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new Handler();
        if (savedInstanceState != null) {
            photoPath = savedInstanceState.getString("photoPath");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("photoPath", photoPath);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacks(runnable);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.setHomeAction(new ActionBar.Action() {
            @Override
            public int getDrawable() {
                return R.drawable.oa_icon_back;
            }

            @Override
            public void performAction(View view) {
                finish();
            }

            @Override
            public String getTitle() {
                return null;
            }

            @Override
            public String getTitleMsg() {
                return "扫描中";
            }
        });
        View view = inflater.inflate(R.layout.oa_scan, container, false);
        lineView = (ScanLineView) view.findViewById(R.id.line);
        imgView = (ImageView) view.findViewById(R.id.img);
        // The camera is launched only when there are no arguments and no saved state. On
        // recreation, photoPath has already been restored in onCreate for the pending result.
        if (getArguments() == null && savedInstanceState == null) {
            photoPath = FileUtil.tempPicPath();
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // 系统版本高于6.0时用FileProvider，否则还是原来的
            if (Build.VERSION.SDK_INT > 23) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(
                        getActivity(),
                        getActivity().getPackageName() + ".fileprovider",
                        new File(photoPath)));
            } else {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
            }
            startActivityForResult(intent, REQUEST_CODE_CAMERA);
        }

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed capture does nothing further.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        // createImagePath gives the destination for the scaled copy. A null result aborts with a
        // toast.
        File file = FileUtil.createImagePath();
        if (file == null) {
            Utils.showToast("获取失败", getContext());
            return;
        }
        // scaleImage writes a JPEG copy of the photo into file. Only when it reports success is
        // the copy shown and uploaded.
        if (ImageUtil.scaleImage(new File(photoPath), file, 720, format, 100)) {
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            imgView.setImageBitmap(bitmap);
            checkPost(file);
        } else {
            Utils.showToast("获取失败", getContext());
        }
    }

    private void checkPost(File file) {
        // Starts the scan-line loop before the upload. The response callbacks and onDestroy remove
        // it.
        mHandler.postDelayed(this.runnable, 80);
        OkHttpUtils.getInstance();
        OkHttpUtils.post().url(cn.com.quarelor.oa.tools.Constant.getValue("FACE_URL") + "/find")
                .addFile("file",file.getName(),file)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // The fragment may be detached by the time the request finishes, and then
                        // nothing is shown.
                        if (getActivity() == null) {
                            return;
                        }
                        Utils.showToast(getActivity().getResources().getString(R.string.oa_server_err), getActivity());
                        mHandler.removeCallbacks(runnable);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if (getActivity() == null) {
                            return;
                        }
                        mHandler.removeCallbacks(runnable);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // On code 200, data is an array of groups, and each group holds its
                            // own data array of people.
                            int res = jsonObject.getInt("code");
                            if (res == 200) {
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                String message = "";
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONArray jsonArrayData = jsonArray.getJSONObject(i).getJSONArray("data");
                                    for (int j = 0; j < jsonArrayData.length(); j++) {
                                        JSONObject jsonObjectData = jsonArrayData.getJSONObject(j);
                                        // Each person adds a line with name, department and ID
                                        // card number, followed by a blank line. Each group then
                                        // adds two more newlines.
                                        message += String.format("姓名：%s  部门：%s 身份证：%s \n\n", jsonObjectData.getString("name"), jsonObjectData.getString("depart"), jsonObjectData.getString("code"));
                                    }
                                    message += "\n\n";
                                }
                                // Drops the final character, a newline, when there is any text.
                                // Example: one group with one person ends in four newlines, and
                                // three remain.
                                String av = message.length() > 0 ? message.substring(0, message.length() - 1) : message;
                                new TwDialogBuilder(getActivity())
                                        .setTitle("检索结果")
                                        .setMessage("系统识别为：" + '\n' + av, true)
                                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                getActivity().finish();
                                            }
                                        }).create().show();
                            } else {
                                Utils.showToast("未能识别，请重试", getActivity());
                                getActivity().finish();
                            }
                        } catch (Exception e) {
                        }

                    }

                });
    }

    /**
     * Redraws the scan line and reposts itself every 80 ms until removeCallbacks is called on
     * mHandler.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            lineView.invalidate();
            mHandler.postDelayed(this, 80);
        }
    };

}
