/*
 * Edit screen for sharing an item to the work circle: it shows the image and title passed in, lets
 * the user type text and pick a location, a visibility scope and people to remind, then posts
 * everything to the server. Each picker is started for a result, and onActivityResult stores its
 * answer in fields that the send handler reads later. These are the location text and coordinates,
 * indexB with the chosen ids and names, and txskStr. Visibility by tag relies on an isSelected
 * flag kept on the current account's local WorkGroupBiaoQianPojo rows, which onCreate clears so
 * each edit starts with no tags chosen. Leaving, whether by the back button or the back key, first
 * asks for confirmation.
 */
package cn.com.quarelor.ldbook.workgroup;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.model.NoticeList;
import cn.com.quarelor.ldbook.model.PersonPojo;
import cn.com.quarelor.ldbook.model.WorkGroupBiaoQianPojo;
import cn.com.quarelor.ldbook.tools.Utils;
import cn.com.quarelor.ldbook.util.AvatarUtil;
import cn.com.quarelor.ldbook.util.C;
import cn.com.quarelor.ldbook.util.ToastUtil;
import cn.com.quarelor.ldbook.widget.TwDialogBuilder;
import cn.com.quarelor.ldbook.workgroup.utils.MyTool;

import com.activeandroid.query.Select;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.apache.http.Header;

/**
 * 分享至工作圈-信息编辑页面
 */
public class ShareWorkGroupActivity extends Activity implements View.OnClickListener {
    ImageView imgIcon;
    TextView titleText;

    /**
     * Corner radius in pixels passed to AvatarUtil for the remind-avatar thumbnails.
     */
    private static final int defaultAvatarRadiusPixels = 5;
    private TextView backBtn;
    private TextView sendBtn;
    private EditText content;
    private ArrayList<String> imgPaths = new ArrayList<String>();
    private ArrayList<String> imgPathsUpload = new ArrayList<String>();
    private TextView szwz, skyk, skyk_subtitle, txsk;
    /**
     * Last result from the remind picker; null when that picker returned none.
     */
    private NoticeList targetNotice = null;
    private AsyncHttpClient client = new AsyncHttpClient();
    /**
     * Comma-separated ids of people to remind, sent as "mention"; stays empty until result code
     * 9996 brings a non-null NoticeList.
     */
    private String txskStr = "";
    /**
     * Ids and names chosen in the visibility picker; they are handed back to it when it reopens,
     * and on send the ids are merged with the ids of the selected tags.
     */
    private String skykIdsStr = "";
    private String skykNamesStr = "";
    /**
     * Visibility choice sent as shareTo: 0 shows 公开 and 1 shows 私密. 2 lists the chosen names, and
     * 3 (or any other value above 1) shows them after "除了 ". Only 2 and 3 attach a friends list on
     * send.
     */
    private int indexB = 0;
    private ImageView txskimg;
    private LinearLayout linearImg;
    private Dialog loginProgressdialog;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_workgroup_share);

        // 进来时清除标签的选择标记
        List<WorkGroupBiaoQianPojo> listTemp = new Select().from(WorkGroupBiaoQianPojo.class)
                .where("pid=?", MyApp.getInstance().getAccount().getUserid()).execute();
        // Each row is saved so the cleared flag is in the database, which the visibility picker
        // result and the send handler both read back.
        if (listTemp != null && listTemp.size() > 0) {
            for (int i = 0; i < listTemp.size(); i++) {
                WorkGroupBiaoQianPojo bq = listTemp.get(i);
                bq.setIsSelected(false);
                bq.save();
            }
        }

        txskimg = (ImageView) findViewById(R.id.txskimg);
        linearImg = (LinearLayout) findViewById(R.id.linearImg);
        // initViews sets a click listener on linearImg, so it has to run after linearImg is looked
        // up above.
        initViews();

        backBtn = (TextView) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                exitEdit();
            }
        });

        // Non-cancelable progress dialog, shown while the post is in flight and dismissed on
        // success, on failure and in the catch path.
        loginProgressdialog = new TwDialogBuilder(this).setTitle("提示").setMessage("数据上传中...")
                .setCancelable(false).setRotate().create();
        sendBtn = (TextView) findViewById(R.id.sendBtn);
        sendBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 上传数据
                final String title = content.getText().toString().trim();
                final String text = content.getText().toString();
                // The check is on the untrimmed text, so surrounding whitespace counts toward the
                // 200-character limit; above it nothing is sent and the button stays enabled.
                if (text.length() > 200) {
                    ToastUtil.showMessage(ShareWorkGroupActivity.this, "内容不能大于200字");
                    return;
                }
                // The button is disabled until the request ends, so it cannot be tapped again in
                // the meantime; every outcome below enables it again.
                sendBtn.setEnabled(false);
                loginProgressdialog.show();
                try {

                    RequestParams params = new RequestParams();
                    params.put("content", text);
                    // While the label still reads the placeholder 所在位置 the location is sent empty;
                    // otherwise it is address, longitude, latitude, e.g. "Park,116.3,39.9".
                    params.put("location", szwz.getText().toString().equals("所在位置") ? "" : szwz
                            .getText().toString()
                            + "," + longtitudeIntent + "," + lantitudeIntent);
                    params.put("shareTo", indexB + "");
                    params.put("username", MyApp.getInstance().getAccount().getName());
                    // For visibility 2 or 3 the friend list combines the pids of every tag flagged
                    // as selected with the ids picked directly in the visibility picker.
                    if (indexB == 2 || indexB == 3) {
                        List<WorkGroupBiaoQianPojo> bqliset = new Select()
                                .from(WorkGroupBiaoQianPojo.class)
                                .where("pid=?", MyApp.getInstance().getAccount().getUserid())
                                .execute();

                        String friendIds = "";
                        for (int i = 0; i < bqliset.size(); i++) {
                            if (bqliset.get(i).isSelected()) {
                                friendIds += bqliset.get(i).getPids() + ",";
                            }
                        }
                        // When no tag is selected friendIds is empty, so a comma is added before
                        // skykIdsStr. The empty token this creates is dropped when the result is
                        // rebuilt below.
                        if (friendIds.endsWith(",")) {
                            friendIds += skykIdsStr;
                        } else {
                            friendIds += "," + skykIdsStr;
                        }

                        // 去重并排序
                        String[] arr = friendIds.split(",");
                        TreeSet<String> set = new TreeSet<String>();
                        for (int i = 0; i < arr.length; i++) {

                            set.add(arr[i]);


                        }
                        String friends = "";
                        String[] sortedIds = set.toArray(new String[0]);
                        for (int i = 0; i < sortedIds.length; i++) {
                            // Empty tokens are skipped. An empty string sorts before every other
                            // string in the TreeSet, so it is never the last element unless it is
                            // the only one, and the comma logic stays correct.
                            if (sortedIds[i].length() > 0) {
                                if (i == sortedIds.length - 1) {
                                    friends += sortedIds[i];
                                } else {
                                    friends += sortedIds[i] + ",";
                                }
                            }
                        }
                        params.put("friends", friends);
                    }
                    params.put("mention", txskStr);
                    params.put("userid", MyApp.getInstance().getAccount().getUserid());
                    // Timeout in milliseconds, i.e. 30 seconds for the upload.
                    client.setTimeout(30000);
                    client.post(ShareWorkGroupActivity.this,
                            C.NEW_BASE_URL + "trueMoments/moments/shareMoment", params,
                            new AsyncHttpResponseHandler() {
                                @Override
                                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                                    try {
                                        sendBtn.setEnabled(true);
                                        loginProgressdialog.dismiss();
                                        String str = new String(bytes);
                                        // Any response body containing "success" counts as
                                        // success: the cache is cleared, result code 2345 goes to
                                        // the caller and the screen closes. Any other body shows a
                                        // failure toast and keeps the edit open for another try.
                                        if (str.contains("success")) {
                                            MyTool.deleteCacheFile();
                                            ToastUtil.showMessage(ShareWorkGroupActivity.this,
                                                    "上传数据成功");
                                            setResult(2345);
                                            finish();
                                        } else
                                            ToastUtil.showMessage(ShareWorkGroupActivity.this,
                                                    "上传数据失败");
                                    } catch (Exception e) {
                                        ToastUtil.showMessage(ShareWorkGroupActivity.this,
                                                "解析请求返回数据异常");
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailure(int i, Header[] headers, byte[] bytes,
                                        Throwable throwable) {
                                    sendBtn.setEnabled(true);
                                    loginProgressdialog.dismiss();
                                    ToastUtil.showMessage(ShareWorkGroupActivity.this, "请求服务器失败");
                                }
                            });
                } catch (Exception e) {
                    sendBtn.setEnabled(true);
                    loginProgressdialog.dismiss();
                    ToastUtil.showMessage(ShareWorkGroupActivity.this, "发布异常");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Confirmation dialog shared by the back button and the back key; the screen closes only on
     * OK, and Cancel just dismisses the dialog.
     */
    private void exitEdit() {
        new TwDialogBuilder(this).setTitle(R.string.attention).setMessage("退出此次编辑?")
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                        // Called right after finish so the push-up animation is used for this
                        // close.
                        overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
                    }
                }).setNegativeButton(R.string.cancel, null).create().show();
    }

    private void initViews() {
        imgIcon = (ImageView) findViewById(R.id.imgIcon);

        titleText = (TextView) findViewById(R.id.titleText);

        // Preview image and title come from the launching intent's "image" and "title" extras.
        ImageLoader.getInstance().displayImage(getIntent().getStringExtra("image"), imgIcon);
        titleText.setText(getIntent().getStringExtra("title"));
        content = (EditText) findViewById(R.id.content);
        szwz = (TextView) findViewById(R.id.szwz);
        szwz.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent it = new Intent(ShareWorkGroupActivity.this, SzwzActivity.class);
                // onActivityResult below branches on the result code each picker returns, not on
                // request codes such as this one.
                ShareWorkGroupActivity.this.startActivityForResult(it, 10990);
            }
        });
        skyk = (TextView) findViewById(R.id.skyk);
        skyk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                final Intent intent = new Intent(ShareWorkGroupActivity.this, SkykActivity.class);
                intent.putExtra("model", "notice");
                // The current mention ids, visibility index, ids and names are passed in, so the
                // picker reopens showing the previous choice.
                intent.putExtra("mmids", txskStr);
                intent.putExtra("indexB", indexB);
                intent.putExtra("skykIdsStr", skykIdsStr);
                intent.putExtra("skykNamesStr", skykNamesStr);
                ShareWorkGroupActivity.this.startActivityForResult(intent, 192);
            }
        });
        skyk_subtitle = (TextView) findViewById(R.id.skyk_subtitle);
        txsk = (TextView) findViewById(R.id.txsk);

        txsk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                final Intent intent = new Intent(ShareWorkGroupActivity.this,
                        TxskSelPeopleActivity.class);
                intent.putExtra("model", "notice");
                // The current mention ids are passed so people already chosen show as selected.
                intent.putExtra("mmids", txskStr);
                ShareWorkGroupActivity.this.startActivityForResult(intent, 190);
            }
        });
        // Tapping the avatar row opens the same remind picker as the txsk label.
        linearImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                final Intent intent = new Intent(ShareWorkGroupActivity.this,
                        TxskSelPeopleActivity.class);
                intent.putExtra("model", "notice");
                intent.putExtra("mmids", txskStr);
                ShareWorkGroupActivity.this.startActivityForResult(intent, 190);
            }
        });
    }

    /**
     * Coordinates set when result code 1888 arrives. They stay "" until then, and on send they are
     * appended after the address.
     */
    String lantitudeIntent = "";
    String longtitudeIntent = "";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // 1999 restores the placeholder text and normal icon, which makes the send handler post an
        // empty location.
        if (resultCode == 1999) {
            Drawable drawable = getResources().getDrawable(R.drawable.imszwznormal);
            szwz.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            szwz.setText("所在位置");
        } else if (resultCode == 1888) {
            Drawable drawable = getResources().getDrawable(R.drawable.imszwzsel);
            szwz.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            String address = intent.getStringExtra("title");

            String desc = intent.getStringExtra("desc");

            lantitudeIntent = intent.getStringExtra("latitude");
            longtitudeIntent = intent.getStringExtra("lontitude");
            szwz.setText(address);

        } else if (resultCode == 2008) {
            skykIdsStr = intent.getStringExtra("skykIdsStr");
            skykNamesStr = intent.getStringExtra("skykNamesStr");
            // Falls back to 0 (public) when the result carries no "index".
            indexB = intent.getIntExtra("index", 0);
            if (indexB == 0) {
                skyk_subtitle.setText("公开");

                Drawable drawable = getResources().getDrawable(R.drawable.imskyknormal);
                skyk.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            } else if (indexB == 1) {
                Drawable drawable = getResources().getDrawable(R.drawable.imskyksel);
                skyk.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

                skyk_subtitle.setText("私密");
            } else {
                Drawable drawable = getResources().getDrawable(R.drawable.imskyksel);
                skyk.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                // Builds the subtitle from the names of selected tags followed by skykNamesStr.
                List<WorkGroupBiaoQianPojo> bqlis = new Select().from(WorkGroupBiaoQianPojo.class)
                        .where("pid=?", MyApp.getInstance().getAccount().getUserid()).execute();
                List<WorkGroupBiaoQianPojo> selectedTags = new ArrayList<WorkGroupBiaoQianPojo>();
                for (int i = 0; i < bqlis.size(); i++) {
                    if (bqlis.get(i).isSelected() == true) {
                        selectedTags.add(bqlis.get(i));
                    }
                }
                String names = "";
                for (int i = 0; i < selectedTags.size(); i++) {
                    names += selectedTags.get(i).getName() + ",";
                }
                names += skykNamesStr;

                // Worked example: tags "A","B" and an empty skykNamesStr give "A,B,", which is
                // trimmed to "A,B"; with skykNamesStr "C" it stays "A,B,C".
                if (names.endsWith(",")) {
                    names = names.substring(0, names.length() - 1);
                }

                if (indexB == 2) {
                    skyk_subtitle.setText(names);

                } else {
                    skyk_subtitle.setText("除了 " + names);
                }

            }
        } else if (resultCode == 9996) {
            // Result code 9996: a non-null NoticeList replaces the mention list and avatars, and
            // null clears both.
            targetNotice = (NoticeList) intent.getSerializableExtra("tid");
            if (targetNotice != null) {
                Drawable drawable = getResources().getDrawable(R.drawable.imtxsksel);
                txsk.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                if (targetNotice.getPersonNames().length() > 0) {

                    System.out.println(targetNotice.getPersonNames());
                    System.out.println(targetNotice.getPersonNames());
                    System.out.println(targetNotice.getPersonNames());
                    System.out.println(targetNotice.getPersonNames());
                    System.out.println(targetNotice.getPersonNames());
                    System.out.println(targetNotice.getPersonNames());
                    System.out.println(targetNotice.getPersonNames());

                }

                // Old avatars are removed first, so the row holds exactly one image per id in the
                // new list.
                linearImg.removeAllViews();
                // Brackets and double quotes are stripped from the ids, e.g. ["7","9"] becomes
                // 7,9, which is both sent as "mention" and split to build the avatars.
                txskStr = targetNotice.getTids().replace("[", "").replace("]", "")
                        .replaceAll("\"", "");
                String tempStr = targetNotice.getTids().replace("[", "").replace("]", "")
                        .replaceAll("\"", "");
                String[] arrX = tempStr.split(",");

                // 为每个提醒的人添加头像
                for (int i = 0; i < arrX.length; i++) {
                    // One local PersonPojo lookup per id supplies the icon URL for that avatar.
                    PersonPojo pojo = new Select().from(PersonPojo.class)
                            .where("pid=?", arrX[i]).executeSingle();
                    ImageView imgTemp = new ImageView(this);
                    // Each avatar is a 30dp square with a 6dp top margin and a 3dp right margin,
                    // converted to pixels for this screen.
                    LinearLayout.LayoutParams linearparams = new LinearLayout.LayoutParams(
                            Utils.convertDIP2PX(this, 30), Utils.convertDIP2PX(this, 30));
                    linearparams.topMargin = Utils.convertDIP2PX(this, 6);
                    linearparams.rightMargin = Utils.convertDIP2PX(this, 3);
                    imgTemp.setLayoutParams(linearparams);
                    ImageLoader.getInstance().displayImage(pojo.getIcon(), imgTemp,
                            AvatarUtil.getAvatarImageOptions(R.drawable.people_icon,
                                    defaultAvatarRadiusPixels));
                    linearImg.addView(imgTemp);
                }
            } else {
                // No NoticeList: avatars and mention ids are cleared and the icon goes back to
                // normal.
                linearImg.removeAllViews();
                txskStr = "";
                Drawable drawable = getResources().getDrawable(R.drawable.imtxsknormal);
                txsk.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        default:
            break;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and routed through the same confirmation as the back button, so
        // it never closes the screen directly.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            exitEdit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
