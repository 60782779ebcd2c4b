/*
 * Shows a received task's details and submits it to the server as a to-do, optionally after
 * linking it to another document. onCreate reads the task model, id and lcid from the arguments,
 * and onCreateView fills the header and wires the controls. The radio group toggles checkFlag
 * between "false" and "true". With "true", the button first opens RecvTodoListActivity for a
 * result; onActivityResult stores glResult and boxId, fills the second panel through showFw2
 * (which sets wh) and locks the radios. getFwh must then build fwh before recvToDo sends the
 * linked fields. After a non-failing reply, a list-refresh broadcast goes out.
 */
package cn.com.quarelor.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.com.quarelor.activity.RecvTodoListActivity;
import cn.com.quarelor.gctx.R;
import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.fragment.BaseFragment;
import cn.com.quarelor.oa.models.TaskModel;
import cn.com.quarelor.oa.tools.ApiUtil;
import cn.com.quarelor.oa.tools.Utils;
import cn.com.quarelor.oa.widgets.ActionBar;

import com.loopj.android.http.MyAsyncHttpResponseHandler;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RecvTodoFragment extends BaseFragment {
    /**
     * 任务model
     */
    private TaskModel taskModel;
    private TextView oaRecvtodo2Title, oaRecvtodo2Code, oaFw2dept, oaFw2Time, oaFw2FileType, oaFwSource;
    private String id;
    private String lcid;
    private String title = "办文";
    /**
     * Request code passed to startActivityForResult and matched again in onActivityResult.
     */
    private static final int RESULT_CODE1 = 3045;
    /**
     * checkFlag holds the text "false" or "true" and is compared with equals. glResult stays empty
     * until the list activity returns a non-empty GL_RESULT.
     */
    private String checkFlag = "false", glResult = "", boxId;
    private RadioGroup rg;
    private View zbwdInfo;
    private Button nextStep;
    private TextView txtFwh;
    /**
     * Read from the "wh" key of glResult in showFw2. It is sent as gjdz and prefixes fwh.
     */
    private String wh;
    /**
     * Built only in getFwh. The linked submit stays blocked while it is empty.
     */
    private String fwh;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is dereferenced directly, so the fragment must be created with arguments;
        // missing id or lcid fall back to "".
        taskModel = (TaskModel) getArguments().getSerializable("Model");
        id = getArguments().getString("id", "");
        lcid = getArguments().getString("lcid", "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View view = inflater.inflate(R.layout.oa_recvtodo, container, false);
        setHomeAction(new ActionBar.Action() {
            @Override
            public void performAction(View view) {
                finish();
            }

            @Override
            public String getTitleMsg() {
                return title;
            }

            @Override
            public int getDrawable() {
                return R.drawable.oa_icon_back;
            }

            @Override
            public String getTitle() {
                return null;
            }
        });

        rg = (RadioGroup) view.findViewById(R.id.rg);
        TextView tt = (TextView) view.findViewById(R.id.oa_recvtodo_title);
        TextView cc = (TextView) view.findViewById(R.id.oa_recvtodo_code);
        TextView dd = (TextView) view.findViewById(R.id.oa_fw_dept);
        TextView to = (TextView) view.findViewById(R.id.oa_fw_time);
        TextView tp = (TextView) view.findViewById(R.id.oa_fw_type);
        zbwdInfo = view.findViewById(R.id.zbwd_info);
        oaRecvtodo2Title = (TextView) zbwdInfo.findViewById(R.id.oa_recvtodo2_title);
        oaRecvtodo2Code = (TextView) zbwdInfo.findViewById(R.id.oa_recvtodo2_code);
        oaFw2dept = (TextView) zbwdInfo.findViewById(R.id.oa_fw2_dept);
        oaFw2Time = (TextView) zbwdInfo.findViewById(R.id.oa_fw2_time);
        oaFw2FileType = (TextView) zbwdInfo.findViewById(R.id.oa_fw2_filetype);
        oaFwSource = (TextView) zbwdInfo.findViewById(R.id.oa_fw_source);

        txtFwh = (TextView) zbwdInfo.findViewById(R.id.txt_fwh);
        Button btnFwh = (Button) zbwdInfo.findViewById(R.id.btn_fwh);
        btnFwh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFwh();
            }
        });

        nextStep = (Button) view.findViewById(R.id.next_step);
        // Sets the label to match checkFlag's initial "false" before any radio change has fired.
        if (checkFlag.equals("false")) {
            nextStep.setText("直接提交");
        }
        // With no model the header views keep their layout defaults.
        if (taskModel != null) {
            tt.setText(taskModel.getTitle());
            cc.setText(taskModel.getWh());
            dd.setText(taskModel.getFwdw());
            to.setText(taskModel.getTime());
            // Concatenating with "" turns whatever getType returns into a String before setText.
            tp.setText(taskModel.getType() + "");
        }

        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any other checked id leaves checkFlag and the label as they were.
                if (checkedId == R.id.no) {
                    checkFlag = "false";
                    nextStep.setText("直接提交");
                } else if (checkedId == R.id.yes) {
                    checkFlag = "true";
                    nextStep.setText("下一步");
                }
            }
        });

        nextStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trace: "true" with no glResult opens the list; "true" with glResult but empty
                // fwh only shows a toast; "true" with both, or "false", submits.
                if (checkFlag.equals("true")) {
                    if (TextUtils.isEmpty(glResult)) {
                        Intent intent = new Intent(getActivity(), RecvTodoListActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("Model", taskModel);
                        intent.putExtras(bundle);
                        // Starting from the fragment rather than the activity routes the result to
                        // this fragment's onActivityResult.
                        RecvTodoFragment.this.startActivityForResult(intent, RESULT_CODE1);
                    } else if (TextUtils.isEmpty(fwh)) {
                        Utils.showToast("请先获取附号!", getActivity());
                    } else {
                        recvToDo(taskModel, id);
                    }
                } else {
                    recvToDo(taskModel, id);
                }
            }
        });

        return view;
    }

    /**
     * 转待办
     */
    private void recvToDo(final TaskModel taskModel, String itemId) {
        showLoadImg();
        Map<String, String> params = new HashMap<>();
        params.put("docguid", taskModel.getUid());
        // The link fields (recIds, box_id, gl set to "1", fwh) are added only when a glResult is
        // held.
        if (!TextUtils.isEmpty(glResult)) {
            params.put("recIds", taskModel.getProcessId());
            params.put("box_id", boxId);
            params.put("gl", "1");
            params.put("fwh", fwh);
        }
        params.put("itemId", itemId);
        params.put("userId", MyOAApp.getInstance().getAccount().getUserId());
        getHttpClient();
        OkHttpUtils.post().url(ApiUtil.getInstance().RECV_TO_DO_URL()).params(params)
                .build().execute(new MyAsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                // Skips all UI work when the fragment is no longer attached to an activity.
                if (getActivity() == null) {
                    return;
                }

                try {
                    dismissLoadImg();
                    // An "inner" response shows only the duplicate warning, and the list is told
                    // to refresh once.
                    if ("inner".equals(response)) {
                        Utils.showToast("请勿重复办理!", getActivity());

                        //刷新列表
                        Intent intent = new Intent("cn.com.quarelor.pro.ui.RECVTODO_LISTVIEW");
                        Bundle b = new Bundle();
                        b.putString("S", response);
                        intent.putExtras(b);
                        getActivity().sendBroadcast(intent);
                    } else if (response.contains("fail"))
                        Utils.showToast("转待办失败!", getActivity());
                    else {
                        Utils.showToast("转待办成功!", getActivity());
                        //刷新列表
                        Intent intent = new Intent("cn.com.quarelor.pro.ui.RECVTODO_LISTVIEW");
                        Bundle b = new Bundle();
                        b.putString("S", response);
                        intent.putExtras(b);
                        getActivity().sendBroadcast(intent);
                    }
                    // Reached after each of the three branches, so every reply other than an
                    // exception closes the screen.
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error) {
                dismissLoadImg();
                Utils.showToast("转待办失败，请重试!", getActivity());
            }
        });
    }

    /**
     * 获取附号
     */
    private void getFwh() {
        // yearNum, lwdwlx and isChildWf are sent as blank strings; gjdz takes wh as set by
        // showFw2.
        showLoadImg();
        Map<String, String> params = new HashMap<>();
        params.put("defid", lcid);
        params.put("gjdz", wh);
        params.put("yearNum", "");
        params.put("lwdwlx", "");
        params.put("isChildWf", "");
        params.put("itemId", id);
        params.put("userId", MyOAApp.getInstance().getAccount().getUserId());

        OkHttpUtils.getInstance();

        OkHttpUtils.post().url(ApiUtil.getInstance().NUMBER_GETNUMOFMOBILE_URL()).params(params)
                .build().execute(new MyAsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                dismissLoadImg();

                try {
                    JSONObject json = new JSONObject(response);
                    // Example: wh "A-12" and result "3" give "A-12附3号". json.getString throws if
                    // "result" is absent.
                    fwh = wh + "附" + json.getString("result") + "号";
                    txtFwh.setText(fwh);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                dismissLoadImg();
                showToast(R.string.oa_server_err);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled return leaves glResult, boxId and the panel as they were.
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }

        if (requestCode == RESULT_CODE1) {
            glResult = data.getStringExtra("GL_RESULT");
            boxId = data.getStringExtra("BOX_ID");
            // An empty or absent GL_RESULT hides the panel and re-enables the radios, so the user
            // can pick again.
            if (!TextUtils.isEmpty(glResult)) {
                zbwdInfo.setVisibility(View.VISIBLE);
                showFw2();
                // Locking the radios keeps checkFlag at "true" while a link is held, so the next
                // tap goes through the fwh check.
                disableRadioGroup(rg);
            } else {
                zbwdInfo.setVisibility(View.GONE);
                enableRadioGroup(rg);
            }
        }

    }

    /**
     * Each key must exist; getString throws on the first missing one. wh and the views set before
     * it keep their new values, and the rest are left unchanged.
     */
    private void showFw2() {
        try {
            if (!TextUtils.isEmpty(glResult)) {
                JSONObject json = new JSONObject(glResult);
                wh = json.getString("wh");
                oaRecvtodo2Title.setText(json.getString("title"));
                oaRecvtodo2Code.setText(json.getString("wh"));
                oaFw2dept.setText(json.getString("fwdw"));
                oaFw2Time.setText(json.getString("submittm"));
                oaFw2FileType.setText(json.getString("type"));
                oaFwSource.setText(json.getString("yglgw"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Disables every child view of the group but leaves the checked button as it is.
     */
    public void disableRadioGroup(RadioGroup radioGroup) {

        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            radioGroup.getChildAt(i).setEnabled(false);
        }
    }

    /**
     * Reverses disableRadioGroup by enabling every child.
     */
    public void enableRadioGroup(RadioGroup radioGroup) {

        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            radioGroup.getChildAt(i).setEnabled(true);
        }
    }
}
