/*
 * Collects publishing settings for an article whose title, intro, content, music id and
 * attachments arrive as intent extras, then posts everything to the CMS as one multipart form.
 * Settings change through screens whose results onActivityResult handles, through a
 * DepartmentEvent posted on the EventBus, and through the comment toggle; the fileset_over row
 * starts the upload. Attachments arrive as a ParagraphModel list and are rebuilt into an ordered
 * key-to-file map. A static progress dialog covers the request and is dismissed by whichever
 * callback ends it, and only a successful reply closes the screen.
 */
package cn.com.quarelor.ldbook;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.event.DepartmentEvent;
import cn.com.quarelor.ldbook.model.ParagraphModel;
import cn.com.quarelor.ldbook.util.CustomProgressDialog;
import cn.com.quarelor.ldbook.util.ToastUtil;

import com.loopj.android.http.MyJsonHttpResponseHandler;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * 文章设置
 */

public class FileSetActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These string flags are sent as form fields just as they are; the defaults here are what
     * upload sends if the user changes nothing.
     */
    private String sfgk = "1";//是否公开
    private String password = "";//公开密码
    private String sswj = "";//是否所属文件夹
    /**
     * Toggled between "1" and "2" in onClick, with the switch image selected only for "1".
     */
    private String isallowcomment = "1";// 是否允许评论
    private String msgsource = "1";//站内站外
    private String isessence = "0";// 是否精华
    private String isover = "0";// 是否置顶
    private String columnId = "";//所属栏目
    private String fbwz = "";//其他单位发布文章
    private String lrids = "";//录入人员
    private String communityids = "";//应用社区
    private String merchantids = "";//应用商家
    private String state = "";
    private String msgTitle = "";//标题
    private String introduction = "";//简介
    private String msgContentStr = "";//内容
    private String isDelete = "1";
    private String musicid = "";//音乐id
    private TextView gkView,wjView,luntTv;
    /**
     * Request codes matched in onActivityResult; RQUEST_CODE_LT is the one passed when
     * DepartmentActivity is opened.
     */
    public static final int RQUEST_CODE_GK = 1;// 公开
    public static final int RQUEST_CODE_LT = 2;// 栏目
    public static final int RQUEST_CODE_BK = 3;
    public static final int RQUEST_CODE_BQ = 4;
    private ImageView btn_switch;//是否允许评论
    private LinearLayout fileset_over,fileset_see,fileset_lunt,fileset_boq,fileset_wenj,fileset_shuoshuo;
    /**
     * Keeps attachments in insertion order under their paragraph keys; upload sends the whole map
     * as the "attFiles" part.
     */
    private LinkedHashMap<String, File> fileMap = new LinkedHashMap<String, File>();
    private List<ParagraphModel> tempList = new ArrayList<>();
    /**
     * Static so that the dialog from a previous upload can be found and dismissed before a new one
     * is shown.
     */
    public static CustomProgressDialog progressDialog;
    
    private void showEmpsUpdateDialog() {
        //创建自定义样式dialog
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = CustomProgressDialog.createDialog(this);
        progressDialog.setMessage(getString(R.string.upload_lunt));
        progressDialog.show();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fileset_layout);
        // Extras that are absent leave these fields null rather than the empty-string defaults,
        // and upload then sends them as they are.
        msgTitle = getIntent().getStringExtra("msgTitle");
        msgContentStr = getIntent().getStringExtra("msgContentStr");
        introduction = getIntent().getStringExtra("introduction");
        musicid = getIntent().getStringExtra("musicid");
        tempList = (List<ParagraphModel>) getIntent().getSerializableExtra("fileMap");

        // Rebuilds the key-to-file map in list order; if a key repeats, the later file replaces
        // the earlier one but keeps the earlier position.
        if (tempList != null && tempList.size() > 0) {
            for (int i = 0; i < tempList.size(); i++) {
                ParagraphModel paragraphModel = tempList.get(i);
                fileMap.put(paragraphModel.getKey(), paragraphModel.getFile());
            }
        }

        // Registration lets onUserEvent receive DepartmentEvent; it must stay paired with the
        // unregister in onDestroy so the bus stops delivering to this activity once it is gone.
        EventBus.getDefault().register(this);


        initView();

    }
    
    protected void initView() {
        ImageView imageView = (ImageView) findViewById(R.id.actionbar_left);
        TextView textView = (TextView) findViewById(R.id.actionbar_title);
        textView.setText("文章设置");
        imageView.setImageResource(R.drawable.to_back);
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FileSetActivity.this.finish();
            }
        });

        gkView = (TextView) findViewById(R.id.gkView);
        wjView = (TextView) findViewById(R.id.wjView);
        luntTv = (TextView) findViewById(R.id.luntTv);
        btn_switch = (ImageView) findViewById(R.id.btn_switch);

        fileset_over = (LinearLayout) findViewById(R.id.fileset_over);
        fileset_see = (LinearLayout) findViewById(R.id.fileset_see);
        fileset_lunt = (LinearLayout) findViewById(R.id.fileset_lunt);
        fileset_boq = (LinearLayout) findViewById(R.id.fileset_boq);
        fileset_wenj = (LinearLayout) findViewById(R.id.fileset_wenj);
        fileset_shuoshuo = (LinearLayout) findViewById(R.id.fileset_shuoshuo);

        fileset_over.setOnClickListener(this);
        fileset_see.setOnClickListener(this);
        fileset_lunt.setOnClickListener(this);
        fileset_boq.setOnClickListener(this);
        fileset_wenj.setOnClickListener(this);
        fileset_shuoshuo.setOnClickListener(this);

    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK replies with data change any setting; a cancelled screen leaves the
        // earlier values in place.
        if (resultCode == RESULT_OK) {
            if (requestCode == RQUEST_CODE_GK) {
                if (data != null) {
                    sfgk = data.getStringExtra("sfgk");
                    // An empty or missing password in the reply keeps the previous one, while sfgk
                    // and the label are always replaced.
                    if (!TextUtils.isEmpty(data.getStringExtra("password")))
                    password = data.getStringExtra("password");
                    gkView.setText(data.getStringExtra("name"));
                }
            }else if (requestCode == RQUEST_CODE_LT) {
                if (data != null) {
                    columnId = data.getStringExtra("columnId");
                }
            }else if (requestCode == RQUEST_CODE_BQ) {
                if (data != null) {
                    fbwz = data.getStringExtra("fbwz");
                    lrids = data.getStringExtra("lrids");
                    communityids = data.getStringExtra("communityids");
                    merchantids = data.getStringExtra("merchantids");
                }
            }
        }
    }

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.fileset_over:
            upload();
			break;
		case R.id.fileset_lunt:
			startActivityForResult(new Intent(this, DepartmentActivity.class), RQUEST_CODE_LT);
			break;
		case R.id.fileset_shuoshuo:
			// Flips the stored flag and the switch image together, so the value sent always
			// matches what the switch shows.
			if(isallowcomment.equals("1")){
				isallowcomment = "2";
				btn_switch.setSelected(false);
			}else{
				isallowcomment = "1";
				btn_switch.setSelected(true);
			}
			break;
		}
	}
    
    private void upload() {
        // The dialog is shown before the request is built and stays up until one of the callbacks
        // below dismisses it.
        showEmpsUpdateDialog();
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        // The release time is the device's current local time, formatted to the second as
        // "yyyy-MM-dd HH:mm:ss".
        String release_time = dateFormat.format(new Date());
        String userid = MyApp.getInstance().getAccount().getUserid();
        String name = MyApp.getInstance().getAccount().getName();

        Map<String, String> params = new HashMap<String, String>();
        params.put("msg_title",msgTitle);
        params.put("msg_content",msgContentStr);
        params.put("introduction",introduction);
        params.put("userId", userid);
        params.put("userName", name);
        params.put("isDelete", isDelete);
        params.put("msgsource", msgsource);
        params.put("type", "article");
        params.put("musicid", musicid);
        params.put("columnIds", columnId);
        params.put("isallowcomment", isallowcomment);
        params.put("sfgk", sfgk);
        params.put("password", password);
        params.put("release_time", release_time);

        System.out.print(fileMap);

        // Posts the params and attachment files to the CMS_URL value followed by the
        // saveMobileActivity.do path; the reply comes back through the handler below.
        OkHttpUtils.getInstance();
        ((PostFormBuilder) com.zhy.http.okhttp.OkHttpUtils
                .post()
                .url(cn.com.quarelor.oa.tools.Constant.getValue("CMS_URL") + "/TrueCMS/activityController/saveMobileActivity.do"))
                .params(params)
                .files("attFiles",
                        fileMap)
                .build().execute(new MyJsonHttpResponseHandler() {

            // onSuccess and onResponse both dismiss the dialog, show the success toast and close
            // the screen.
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                progressDialog.dismiss();
                ToastUtil.showMessage(FileSetActivity.this,"上传成功！");
                finish();
            }

            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                progressDialog.dismiss();
                ToastUtil.showMessage(FileSetActivity.this,"上传成功！");
                finish();
            }

            // On failure the dialog is dismissed but the screen stays open with its settings, so
            // the user can upload again.
            @Override
            public void onFailure(Throwable throwable) {
                super.onFailure(throwable);
                progressDialog.dismiss();
                ToastUtil.showMessage(FileSetActivity.this,"上传失败，请重新上传！");
            }
        });

    }
    
    /**
     * Runs on the main thread because it updates a view; the event's ids become the column value
     * that upload sends as columnIds.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(DepartmentEvent messageEvent) {
        luntTv.setText("已选择");
        columnId =  messageEvent.getIds();
    }

    /**
     * Unregisters from the EventBus that onCreate registered with.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

}
