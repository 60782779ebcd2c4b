/*
 * Lists image and file messages for the signed-in user, with three tabs: all, documents and
 * images. onCreate shows a loading dialog, schedules a 15-second timeout that only dismisses it,
 * and sends GetMsgByUserID through PushSDK on the executor. The reply arrives as a
 * GetMsgByUserIDEvent on the main thread. onUserEvent sorts its messages into the all, doc and img
 * lists and builds the adapter for the tab held in check. After that, tab clicks swap the
 * adapter's data with reSet.
 */
package cn.com.quarelor.ldbook;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.adapter.FromFileAdapter;
import cn.com.quarelor.ldbook.event.GetMsgByUserIDEvent;
import cn.com.quarelor.ldbook.listener.ConfigureTitleBar;
import cn.com.quarelor.ldbook.model.BarItem;
import cn.com.quarelor.ldbook.push.AutostartServer;
import cn.com.quarelor.ldbook.push.PushSDK;
import cn.com.quarelor.ldbook.web.Method;
import cn.com.quarelor.ldbook.web.SendRequest;
import cn.com.quarelor.ldbook.widget.TwDialogBuilder;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

public class FromFileActivity extends BaseActivity implements ConfigureTitleBar, View.OnClickListener {

    @Bind(R.id.rv_files)
    RecyclerView rvFiles;

    /**
     * Passed as the last argument of the GetMsgByUserID request.
     */
    private static final int LIMIT = 30;
    private FromFileAdapter adapter = null;

    public TextView file_all;
    public TextView file_txt;
    public TextView file_image;
    public LinearLayout all_line;
    public LinearLayout txt_line;
    public LinearLayout image_line;
    private Dialog dialog;
    /**
     * 0 = all, 1 = documents, 2 = images. onClick updates it, and onUserEvent reads it to pick the
     * list when it builds the adapter.
     */
    private int check = 0;
    /**
     * A message can sit in all and in one of doc or img at the same time. The lists are only
     * appended to, never cleared.
     */
    private Method.UserMsgInfoList3 all = new Method.UserMsgInfoList3();
    private Method.UserMsgInfoList3 doc = new Method.UserMsgInfoList3();
    private Method.UserMsgInfoList3 img = new Method.UserMsgInfoList3();
    public EditText cit_search;
    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fromfile_layout);
        ButterKnife.bind(this);
        mHandler = new Handler();
        // After 15000 ms the timeout only dismisses the dialog; no message is shown and nothing is
        // retried.
        mHandler.postDelayed(timeOut,15000);
        FromFileActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog = new TwDialogBuilder(FromFileActivity.this).setTitle(R.string.attention).setMessage("加载中").setRotate().create();
                dialog.show();
            }
        });
        MyApp.getInstance().getExcutorService().execute(new Runnable() {
            @Override
            public void run() {
                byte[] data = SendRequest.GetMsgByUserID(MyApp.getInstance().getAccount().getUserid(), 0, 4, LIMIT);
                PushSDK.getInstance().sendData(FromFileActivity.this, data);
            }
        });
        EventBus.getDefault().register(this);
        initView();
    }

    public void initView() {
        file_all = (TextView) this.findViewById(R.id.file_all);
        file_txt = (TextView) this.findViewById(R.id.file_txt);
        file_image = (TextView) this.findViewById(R.id.file_image);
        file_all.setOnClickListener(this);
        file_txt.setOnClickListener(this);
        file_image.setOnClickListener(this);
        all_line = (LinearLayout) this.findViewById(R.id.all_line);
        txt_line = (LinearLayout) this.findViewById(R.id.txt_line);
        image_line = (LinearLayout) this.findViewById(R.id.image_line);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvFiles.setLayoutManager(linearLayoutManager);
        rvFiles.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Adds 1 px above and below each row, which leaves 2 px between neighbouring rows.
                outRect.set(0, 1, 0, 1);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.file_all:
                check = 0;
                file_all.setTextColor(Color.rgb(58, 148, 214));
                all_line.setBackgroundColor(Color.rgb(58, 148, 214));
                file_txt.setTextColor(Color.rgb(03, 03, 03));
                txt_line.setBackgroundColor(Color.rgb(255, 255, 255));
                file_image.setTextColor(Color.rgb(03, 03, 03));
                image_line.setBackgroundColor(Color.rgb(255, 255, 255));
                // adapter is null until the first reply arrives. The empty catch keeps a tab click
                // before then from crashing, and check still carries the choice into onUserEvent.
                try {
                    adapter.reSet(all);
                } catch (Exception e) {
                }
                break;
            case R.id.file_txt:
                check = 1;
                file_txt.setTextColor(Color.rgb(58, 148, 214));
                txt_line.setBackgroundColor(Color.rgb(58, 148, 214));
                file_all.setTextColor(Color.rgb(03, 03, 03));
                all_line.setBackgroundColor(Color.rgb(255, 255, 255));
                file_image.setTextColor(Color.rgb(03, 03, 03));
                image_line.setBackgroundColor(Color.rgb(255, 255, 255));
                try {
                    adapter.reSet(doc);
                } catch (Exception e) {
                }
                break;
            case R.id.file_image:
                check = 2;
                file_image.setTextColor(Color.rgb(58, 148, 214));
                image_line.setBackgroundColor(Color.rgb(58, 148, 214));
                file_all.setTextColor(Color.rgb(03, 03, 03));
                all_line.setBackgroundColor(Color.rgb(255, 255, 255));
                file_txt.setTextColor(Color.rgb(03, 03, 03));
                txt_line.setBackgroundColor(Color.rgb(255, 255, 255));
                try {
                    adapter.reSet(img);
                } catch (Exception e) {
                }
                break;
        }
    }

    @Override
    public BarItem getLeft() {
        BarItem left = new BarItem();
        left.drawable = R.drawable.to_back;
        left.listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses the dialog and cancels the timeout before leaving. It also clears the
                // static AutostartServer.fileListener.
                dialog.dismiss();
                mHandler.removeCallbacks(timeOut);
                AutostartServer.fileListener=null;
                FromFileActivity.this.finish();
            }

        };
        return left;
    }

    @Override
    public BarItem getRight() {
        return null;
    }

    @Override
    public String getBarTitle() {
        return getString(R.string.from_file);
    }
    private Runnable timeOut = new Runnable() {
        @Override
        public void run() {
            dialog.dismiss();
        }
    };
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(GetMsgByUserIDEvent event) {
        dialog.dismiss();
        Method.UserMsgInfoList3 list3 = event.getvUserMsgInfoList3();
        // Images whose text contains "map" are skipped; other images go to img and all. Files go
        // to all, and also to doc when the text contains .doc, .xls, .ppt, .txt or .pdf. For
        // example, "report.pdf" lands in both lists, while "a.zip" lands only in all.
        for (int i = 0; i < list3.size(); i++) {
            Method.UserMsgInfo3 msgInfo = list3.get(i);
            if (msgInfo.typeMsg == Method.MessageType.MessageType_Image) {
                if (!msgInfo.szText.contains("map")) {
                    img.add(msgInfo);
                    all.add(msgInfo);
                }
            } else if (msgInfo.typeMsg == Method.MessageType.MessageType_File) {
                if (msgInfo.szText.contains(".doc") || msgInfo.szText.contains(".xls") || msgInfo.szText.contains(".ppt") || msgInfo.szText.contains(".txt") || msgInfo.szText.contains(".pdf")) {
                    doc.add(msgInfo);
                }
                all.add(msgInfo);
            }
        }
        // A new adapter is created for each reply, showing the list chosen by check.
        if (check == 0) {
            adapter = new FromFileAdapter(all, this);
        } else if (check == 1) {
            adapter = new FromFileAdapter(doc, this);
        } else {
            adapter = new FromFileAdapter(img, this);
        }
        adapter.setShowSubFlag(mHandler);
        rvFiles.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if(timeOut!=null){
        	mHandler.removeCallbacks(timeOut);
        }
    }
}
