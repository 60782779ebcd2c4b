/*
 * Offers two download images, one per platform; tapping either opens a full-screen popup whose
 * share action decodes that drawable, writes it as a PNG under FileUtil's base path and hands the
 * file to the system share chooser. onClick maps the tapped view to a drawable id,
 * StartpopupWindow captures that id in its button listener, and getBitmap and saveBitmap turn it
 * into a file path for SharePhoto. ButterKnife binds the views in onCreate before initViews adds
 * the listeners.
 */
package cn.com.quarelor.ldbook;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.listener.ConfigureTitleBar;
import cn.com.quarelor.ldbook.model.BarItem;
import cn.com.quarelor.ldbook.util.FileUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class XwDownloadActivity extends BaseActivity implements ConfigureTitleBar, View.OnClickListener {
    private PopupWindow popupWindow;
    private View popupWindowView;

    @Bind(R.id.android_down)
    ImageView androidDown;

    @Bind(R.id.ios_down)
    ImageView iosDown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xwdownload_layout);
        // Runs after setContentView so the bound ImageViews exist, and before initViews uses them.
        ButterKnife.bind(this);
        initViews();
    }

    private void initViews(){
        androidDown.setOnClickListener(this);
        iosDown.setOnClickListener(this);

    }

    /**
     * id is a drawable resource id, not a view id; the share button's listener captures it.
     */
    public void StartpopupWindow(final int id) {
        popupWindowView = LayoutInflater.from(this).inflate(
                R.layout.pick_window, null);
        popupWindow = new PopupWindow(popupWindowView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        // A background drawable is set so that touches outside the popup dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.popupAnimation);

        Button conceal = (Button) popupWindowView.findViewById(R.id.button2);
        // In the "ntsw", "zfb" and "ntcc" customizations the share button is hidden, leaving only
        // cancel, so no image is shared there.
        if ("ntsw".equals(MyApp.getInstance().getCustomizedID())
                || "zfb".equals(MyApp.getInstance().getCustomizedID())
                || "ntcc".equals(MyApp.getInstance().getCustomizedID())) {
            conceal.setVisibility(View.GONE);
        } else {
            conceal.setVisibility(View.VISIBLE);
        }
        conceal.setText("在其他应用中打开");
        Button sex = (Button) popupWindowView.findViewById(R.id.button3);
        sex.setVisibility(View.VISIBLE);
        sex.setText("取消");
        // Of the five buttons in pick_window, only button2 (share) and button3 (cancel) can be
        // shown.
        Button shoot = (Button) popupWindowView.findViewById(R.id.button1);
        shoot.setVisibility(View.GONE);
        Button shoot0 = (Button) popupWindowView.findViewById(R.id.button4);
        shoot0.setVisibility(View.GONE);
        Button shoot2 = (Button) popupWindowView.findViewById(R.id.button5);
        shoot2.setVisibility(View.GONE);

        sex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        conceal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup closes before the bitmap is decoded and written.
                popupWindow.dismiss();
                getBitmap(id);
            }
        });

        popupWindow.showAtLocation(getWindow().getDecorView(),
                Gravity.CENTER, 0, 0);
    }

    @Override
    public String getBarTitle() {
        return "客户端分享";
    }

    @Override
    public BarItem getLeft() {
        BarItem barItem = new BarItem();
        barItem.drawable = R.drawable.to_back;
        return barItem;
    }

    @Override
    public BarItem getRight() {
        return null;
    }

    public void SharePhoto(String path, Activity activity) {
        Intent share_intent = new Intent();
        share_intent.setAction(Intent.ACTION_SEND);
        Uri imageUri = Uri.fromFile(new File(path));
        share_intent.putExtra(Intent.EXTRA_STREAM, imageUri);
        share_intent.setType("image/*");
        // Wraps the send intent in a chooser titled with the calling activity's title.
        share_intent = Intent.createChooser(share_intent, activity.getTitle());
        startActivity(share_intent);
    }

    public void getBitmap(int id) {
        Bitmap bitmap=BitmapFactory.decodeResource(this.getResources(), id);
        // The file name is the numeric resource id plus .png, so each drawable maps to one fixed
        // file, e.g. id 2131165300 becomes 2131165300.png.
        saveBitmap(bitmap, id + ".png");
    }

    public void saveBitmap(Bitmap bmp, String bitName) {
        File f = new File(FileUtil.getBasePath(), bitName);
        // An existing file with that name is shared as is, without being rewritten.
        if (f.exists()) {
            SharePhoto(FileUtil.getBasePath() + "/" + bitName, this);
        } else {
            FileOutputStream fOut = null;
            try {
                fOut = new FileOutputStream(f);
                // PNG is lossless, so compress ignores the quality value 90.
                bmp.compress(Bitmap.CompressFormat.PNG, 90, fOut);
                fOut.flush();
                fOut.close();
                // Sharing happens only after a successful write; on an exception the trace is
                // printed and nothing is shared.
                SharePhoto(FileUtil.getBasePath() + "/" + bitName, this);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks from any other view id are ignored.
        switch (v.getId()){
            case R.id.android_down:
                StartpopupWindow(R.drawable.yidon_android);
                break;
            case R.id.ios_down:
                StartpopupWindow(R.drawable.yidong_ios);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
