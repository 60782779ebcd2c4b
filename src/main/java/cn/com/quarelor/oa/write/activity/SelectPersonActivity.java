/*
 * Lets the user pick the next workflow node or a child workflow for a handwritten document, then
 * sends the form data and chosen recipients to the server. onCreate reads the intent extras and
 * the node JSON into allData, and initData parses nodeInfoList and childList on a worker thread.
 * It then posts SELECT_NODE, so handleMessage builds the radio buttons in initNodeView on the main
 * thread. Picking a node either submits at once or opens CDAActivity to choose recipients, whose
 * result fills mUserIds, cUserIds, uploadNames and sms before submission. postUploadInfo confirms,
 * uploads pending media through toPostMedia, and then post sends getRequestUploadJson and
 * getFormData through UploadDataUtil; on success handleFinish deletes the local files.
 * selectedNode, mUserIds, sms and opendDialog are shared across these steps, together with the
 * ToolBox singleton and the MyApplication.getCurrentHandler(callHashId) map.
 */
package cn.com.quarelor.oa.write.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.activity.WebActivity;
import cn.com.quarelor.oa.tools.ApiUtil;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.oa.tools.FileUtil;
import cn.com.quarelor.oa.tools.LogsUtil;
import cn.com.quarelor.oa.tools.UploadDataUtil;
import cn.com.quarelor.oa.tools.Utils;
import cn.com.quarelor.oa.tools.WordTool;
import cn.com.quarelor.oa.widgets.TwDialogBuilder;
import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.model.ChildNodeInfoObj;
import cn.com.quarelor.word.model.FileObject;
import cn.com.quarelor.word.model.NodeInfoObj;
import cn.com.quarelor.word.shapes.ShapesHistory;
import cn.com.quarelor.word.shapes.TrueFormShape;
import cn.com.quarelor.word.tools.ToolBox;
import cn.com.quarelor.word.util.C;
import cn.com.quarelor.word.util.JsonUtil;
import cn.com.quarelor.word.util.LogUtil;
import cn.com.quarelor.word.util.TrueManager;

import com.activeandroid.util.Log;
import com.loopj.android.http.MyAsyncHttpResponseHandler;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.cordova.core.CDAActivity;
import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonGenerator;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择人员单位
 *
 */
@SuppressWarnings("deprecation")
public class SelectPersonActivity extends Activity implements Handler.Callback {

	/**
	 * Handler message codes; handleMessage reacts only to SELECT_NODE, which the parsing thread
	 * sends once the node lists are ready.
	 */
	private final static int SELECT_NODE = 0, PERSONS_UPLOAD = 1;
	/**
	 * When isShowBatch is true, initData builds two fixed nodes instead of parsing allData, and
	 * getRequestUploadJson sends the current nodeId as nextNodeId for any node not named "完成办理".
	 * trueFormFlag chooses which branch getFormData takes.
	 */
	private boolean isShowBatch,
			trueFormFlag;// true表单新增参数
	/**
	 * mUserIds is filled from the picker result, from ToolBox, or from a fixed-person node, and
	 * uploadReady only checks whether it is empty. uploadNames comes from the text after '|' in
	 * the picker result, and a non-empty value makes postUploadInfo ask for confirmation first.
	 * sms starts as "0" and is overwritten by the text after '#' in the picker result or by the
	 * quota check.
	 */
	private String mUserIds, cUserIds,// m,c操作人员id
			mUserNames, callHashId, allData, hashCode, isFq, ischildWf, fromType, uploadNames, urgency, swDepartIds, tocyids,
			sms = "0";// 1需要发送短信,0不需要发送短信
	
	
	
	/**
	 * Non-cancelable progress dialog shared by every upload path. An uploadBegin callback may
	 * replace it with a new instance when SHOW_DIALOG is 1, so any later dismiss acts on whichever
	 * instance was assigned last.
	 */
	private Dialog opendDialog;
	/**
	 * Built with this activity as its callback, so SELECT_NODE runs handleMessage on the main
	 * thread. It also schedules the delayed handleFinish after a successful send.
	 */
	private Handler handler;
	private LinearLayout nodeLayout, childNodeLayout;// 节点,子节点
	/**
	 * Each node's list index is also the id of its RadioButton, and nodeSelectListener relies on
	 * that to map a click back to the node.
	 */
	private List<NodeInfoObj> nodes;
	/**
	 * As with nodes, the child list index doubles as the RadioButton id that onCheckedChanged
	 * uses.
	 */
	private List<ChildNodeInfoObj> childNodes;// 子流程列表
	private FileObject fileObj;
	/**
	 * Taken from the "flowInfo" object of a child-workflow upload response and handed to
	 * turntoWorkPard.
	 */
	private JSONObject flowInfo;
	private RadioGroup radioGroup, childRadioGroup;
	/**
	 * Stays null until the user clicks a node or initNodeView auto-selects one; initSelectedNode
	 * can also replace it with the node the server returns.
	 */
	private NodeInfoObj selectedNode;// 当前选中的节点
	/**
	 * Any "cn.com.quarelor.word.exit" broadcast closes this screen.
	 */
	private BroadcastReceiver backRecevier = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Phones are locked to portrait; pads keep the orientation the system chooses.
		if (!Constant.PAD_FLAG())
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.word_activity_selectperson);
		// The exit receiver stays registered for the activity's whole lifetime and is unregistered
		// in onDestroy.
		IntentFilter it = new IntentFilter();
		it.addAction("cn.com.quarelor.word.exit");
		registerReceiver(backRecevier, it);
		
		// Node data comes from the "all_data" extra when present; otherwise it is read from the
		// temporary file written by FileUtil.
		if (getIntent().hasExtra("all_data"))
			allData = getIntent().getStringExtra("all_data");
		else
			allData = FileUtil.readTempTrueFile();
		
		isShowBatch = getIntent().getBooleanExtra("isShowBatch", false);
		callHashId = getIntent().getStringExtra("hashId");
		tocyids = getIntent().getStringExtra("tocyids");//参与人员编号
		urgency = getIntent().getStringExtra("urgency");// 紧急程度
		hashCode = getIntent().getStringExtra("hashCode");
		isFq = getIntent().getStringExtra("isFq");
		ischildWf = getIntent().getStringExtra("ischildWf");
		mUserNames = getIntent().getStringExtra("mUserNames");
		trueFormFlag = getIntent().getBooleanExtra("trueFormFlag", false);
		// fileObj supplies the folder id used to delete the local document files after a send, and
		// it is passed to every upload.
		fileObj = (FileObject) getIntent().getSerializableExtra("fileobj");	//文件类
		fromType = getIntent().getStringExtra("fromType");
		swDepartIds = getIntent().getStringExtra("swdw");
		
		nodeLayout = (LinearLayout) findViewById(R.id.node_layout);
		childNodeLayout = (LinearLayout) findViewById(R.id.child_node_layout);
		
		TextView title=(TextView)findViewById(R.id.textView1);
 		// A configured NODE_NAME value replaces the layout's title text; an empty value keeps the
 		// layout text.
 		if(!TextUtils.isEmpty(Constant.getValue("NODE_NAME"))){
 			title.setText(Constant.getValue("NODE_NAME"));
 		}

		// The back button goes through onViewClick, which finishes the activity for R.id.back.
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onViewClick(view);
			}
		});
		
		// Must run after the layouts are found, because initNodeView adds its radio groups to
		// nodeLayout and childNodeLayout.
		initData();
	}

	private void initData() {
		// Created once here so that toPostMedia, doSendDoc and batchUpload can show it; post and
		// the other uploads may replace it later.
		opendDialog = new TwDialogBuilder(SelectPersonActivity.this)
				.setTitle(R.string.word_reminder)// 提示
				.setMessage(R.string.oa_sending)// 正在提交中
				.setRotate().setCancelable(false).create();
		
		// The handler has to exist before the parsing thread starts, because that thread sends
		// SELECT_NODE through it.
		handler = new Handler(this);
		nodes = new ArrayList<NodeInfoObj>();
		childNodes = new ArrayList<ChildNodeInfoObj>();
		// Parsing runs off the main thread. If it fails, the node lists stay as the empty lists
		// created just above and no view is built.
		if (!isShowBatch) {// 取节点信息
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						LogsUtil.saveLog("nodeInfoList:" + allData);
						JSONObject jsonObject = new JSONObject(allData);

						// getJSONArray throws when "nodeInfoList" or "childList" is missing or is
						// not an array; the catch below logs the error and shows a parse-failure
						// toast.
						String nodeInfoJson = jsonObject.getJSONArray("nodeInfoList").toString();
						String childJson = jsonObject.getJSONArray("childList").toString();
						// A JSON array with nothing usable is passed to JsonUtil as an empty
						// string; for example "[]" and "[null]" both become "".
						nodeInfoJson = "[null]".equals(nodeInfoJson)
								|| "[]".equals(nodeInfoJson) ? "" : nodeInfoJson;
						childJson = "[null]".equals(childJson)
								|| "[]".equals(childJson) ? "" : childJson;
						nodes = JsonUtil.getListNode(nodeInfoJson);
						childNodes = JsonUtil.getListChildNode(childJson);
						
						// The lists are assigned on the worker thread, and the view is built only
						// after this message reaches the main thread.
						handler.sendEmptyMessage(SELECT_NODE);
					} catch (Exception e) {
						e.printStackTrace();
						LogsUtil.saveLog("异常原因:" + e.getMessage());
						// Toasts must be shown on the UI thread, so the failure message is posted
						// there.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Utils.showToast(getString(R.string.word_data_parse_fail), SelectPersonActivity.this);
							}
						});
					}
				}
			}).start();
		} else {
			// Batch mode offers a "完成办理" node and a "发送" node with route type 1, both with operate
			// "1", and builds the view directly without a worker thread.
			nodes = new ArrayList<NodeInfoObj>();
			NodeInfoObj n = new NodeInfoObj();
			n.setNodeName("完成办理");
			n.setOperate("1");
			nodes.add(n);

			NodeInfoObj d = new NodeInfoObj();
			d.setRouteType("1");
			d.setNodeName("发送");
			d.setOperate("1");
			nodes.add(d);
			initNodeView();
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Returning false lets the Handler's own handleMessage run too; for a plain Handler that
		// does nothing.
		if (msg.what == SELECT_NODE) {
			initNodeView();
		}
		return false;
	}

	private View.OnClickListener nodeSelectListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The button id is the node's index in nodes, as set in initNodeView.
			selectedNode = nodes.get(v.getId());
			// When ToolBox carries both a target-user flag and preselected names, the user is
			// asked to confirm sending to those names. Yes submits straight away with ToolBox's
			// user ids; No, or having no names (for example when only a group was chosen),
			// continues with selectNodeCheck.
			if (!TextUtils.isEmpty(ToolBox
					.getInstance().getIsToUserid())) {// 判断是否转到moblie指定人员
				if (!TextUtils.isEmpty(ToolBox.getInstance()
						.getmUserNames())) {//判断是否有选择指定人
					
					// 转到moblie选中人
					mUserNames=ToolBox.getInstance().getmUserNames();
					new TwDialogBuilder(SelectPersonActivity.this)
							.setTitle(R.string.oa_attention)
							.setMessage(String.format("确定要发送给%s吗", mUserNames))
							.setPositiveButton(R.string.oa_yes, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											mUserIds=ToolBox.getInstance().getmUserids();//当之前有选人时,uid取选人的id
											// A current handler whose "extend" value is "1" uses
											// the extended save URL; a missing value or any other
											// value, such as "0", uses SAVE_ELEMENT_URL.
											postUploadInfo(MyApplication.getCurrentHandler(callHashId).containsKey("extend") &&
													"1".equals(MyApplication.getCurrentHandler(callHashId).get("extend")) ? 
															ApiUtil.getInstance().EXTEND_SAVE_ELEMENT_URL() : ApiUtil.getInstance().SAVE_ELEMENT_URL());
										  	
										}
								})
								.setNegativeButton(R.string.oa_no, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											selectNodeCheck();
										}
								}).create().show();
				}else{//当没有选到人时(比如只选择群组)
					selectNodeCheck();
				}
			}else{
				selectNodeCheck();
			}
		}
	};

	private void initNodeView() {
		// With no nodes, the node section is hidden, and nodeSelectListener can never fire.
		if (!nodes.isEmpty()) {
			radioGroup = new RadioGroup(this);
			radioGroup.setOrientation(LinearLayout.VERTICAL);
			for (int i = 0; i < nodes.size(); i++) {
				RadioButton b = new RadioButton(this);
				// An empty node name is replaced by the word_finish_file string, so later
				// comparisons with that resource treat the node as the finish node.
				if (TextUtils.isEmpty(nodes.get(i).getNodeName()))
					nodes.get(i).setNodeName(getString(R.string.word_finish_file));	//完成办理
				b.setText(nodes.get(i).getNodeName());
				// Ids 0..n-1 match the list indices; nodeSelectListener and onCheckedChanged
				// depend on this.
				b.setId(i);
				b.setOnClickListener(nodeSelectListener);
				radioGroup.addView(b, new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT));
			}
			nodeLayout.addView(radioGroup, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		} else {
			nodeLayout.setVisibility(View.GONE);
		}

		if (!childNodes.isEmpty()) {
			childRadioGroup = new RadioGroup(this);
			childRadioGroup.setOrientation(LinearLayout.VERTICAL);
			for (int i = 0; i < childNodes.size(); i++) {
				RadioButton b = new RadioButton(this);
				b.setText(childNodes.get(i).getWfc_cname());
				b.setId(i);
				childRadioGroup.addView(b, new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT));
			}
			childNodeLayout.addView(childRadioGroup, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			// Child workflows have no send step: checking one posts it immediately through
			// postUploadChildInfo, using the child at index checkedId.
			childRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(RadioGroup group, int checkedId) {
							postUploadChildInfo(ApiUtil.getInstance().SAVE_FIRST_CHILD_ELEMENT_URL(),childNodes.get(checkedId));
						}
					});
		} else
			childNodeLayout.setVisibility(View.GONE);

		// With exactly one choice in total, it is auto-selected. For example, 1 node and 0
		// children checks node 0 and handles it here. 0 nodes and 1 child checks the child, and
		// the change listener submits it at once.
		if ((nodes.size()) + childNodes.size() == 1) {
			// setChecked does not fire onClick, so the single node's handling is repeated below,
			// with nodeMrSelect used where a click would use selectNodeCheck. The else branch
			// checks the lone child, which does trigger the child change listener.
			if (nodes.size() == 1) {
				((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
				// Set explicitly because no click happened to set it.
				selectedNode = nodes.get(0);
				
				// This is the same ToolBox preselected-recipient confirmation as in
				// nodeSelectListener; declining it, or having no names, falls back to
				// nodeMrSelect.
				if (!TextUtils.isEmpty(ToolBox.getInstance()
						.getIsToUserid())) {// 判断是否转到moblie指定人员,当只有一个节点时.
					if (!TextUtils.isEmpty(ToolBox.getInstance()
							.getmUserNames())) {
						
						// 转到moblie选中人
						mUserNames=ToolBox.getInstance().getmUserNames();
						new TwDialogBuilder(SelectPersonActivity.this)
								.setTitle(R.string.oa_attention)
								.setMessage(String.format("确定要发送给%s吗", mUserNames))
								.setPositiveButton(R.string.oa_yes, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												mUserIds=ToolBox.getInstance().getmUserids();//当之前有选人时,uid取选人的id
												postUploadInfo(MyApplication.getCurrentHandler(callHashId).containsKey("extend") &&
														"1".equals(MyApplication.getCurrentHandler(callHashId).get("extend")) ? 
																ApiUtil.getInstance().EXTEND_SAVE_ELEMENT_URL() : ApiUtil.getInstance().SAVE_ELEMENT_URL());
											  	
											}
									})
									.setNegativeButton(R.string.oa_no, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												nodeMrSelect();
											}
									}).create().show();
					}else{//当没有选到人时(比如只选择群组)
						nodeMrSelect();
					}
				}else{
					nodeMrSelect();
				}
				
			} else {
				((RadioButton) childRadioGroup.getChildAt(0)).setChecked(true);
			}
		}// end if
	}
	
	/**
	 * Submits without opening the recipient picker. A fixed-person node is saved; the finish node,
	 * or "退回" inside a child workflow, goes to the end URL; any other node is saved only when
	 * mUserIds is non-empty, and otherwise nothing happens.
	 */
	private void nodeMrSelect(){
		if ("1".equals(selectedNode.getIsHaveGdPerson())) {
			postUploadInfo(MyApplication.getCurrentHandler(callHashId).containsKey("extend") &&
					"1".equals(MyApplication.getCurrentHandler(callHashId).get("extend")) ? 
							ApiUtil.getInstance().EXTEND_SAVE_ELEMENT_URL() : ApiUtil.getInstance().SAVE_ELEMENT_URL());
		} else if (getString(R.string.word_finish_file).equals(selectedNode.getNodeName()) || 
				("退回".equals(selectedNode.getNodeName()) && "1".equals(ischildWf))) {
			postUploadInfo(MyApplication.getCurrentHandler(callHashId).containsKey("extend") &&
					"1".equals(MyApplication.getCurrentHandler(callHashId).get("extend")) ? 
							ApiUtil.getInstance().EXTEND_END_ELEMENT_URL() : ApiUtil.getInstance().END_ELEMENT_URL());
		}else if (uploadReady())// 上传数据（判断操作人员id是否为空）
			postUploadInfo(MyApplication.getCurrentHandler(callHashId).containsKey("extend") &&
					"1".equals(MyApplication.getCurrentHandler(callHashId).get("extend")) ? 
							ApiUtil.getInstance().EXTEND_SAVE_ELEMENT_URL() : ApiUtil.getInstance().SAVE_ELEMENT_URL());// 正常流程
	}
	
	/**
	 * If ToolBox's hidden-node flag is "1" and the node's route type is not "11", the node is
	 * submitted directly; in every other case the recipient picker is opened, but only for
	 * ordinary nodes.
	 */
	private void selectNodeCheck(){
		if (!TextUtils.isEmpty(ToolBox.getInstance()
				.getIsHiddenNode())
				&& ToolBox.getInstance().getIsHiddenNode()
						.equals("1")
				&&!selectedNode.getRouteType().equals("11")) {
			//直接提交，不弹发送框
			if ("1".equals(selectedNode.getIsHaveGdPerson())) {// 如果点击的是会签办理,不显示部门
				// In this direct path a submission happens in every branch; only the finish node
				// or "退回" within a child workflow picks the end URL, and everything else picks the
				// save URL.
				postUploadInfo(MyApplication.getCurrentHandler(callHashId).containsKey("extend") &&
						"1".equals(MyApplication.getCurrentHandler(callHashId).get("extend")) ? 
								ApiUtil.getInstance().EXTEND_SAVE_ELEMENT_URL() : ApiUtil.getInstance().SAVE_ELEMENT_URL());
			} else if (getString(R.string.word_finish_file).equals(selectedNode.getNodeName()) ||("退回".equals(selectedNode.getNodeName()) && "1".equals(ischildWf))) {// 退回
				postUploadInfo(MyApplication.getCurrentHandler(callHashId).containsKey("extend") &&
						"1".equals(MyApplication.getCurrentHandler(callHashId).get("extend")) ? 
								ApiUtil.getInstance().EXTEND_END_ELEMENT_URL() : ApiUtil.getInstance().END_ELEMENT_URL());
			} else if (uploadReady())// 上传数据（判断操作人员id是否为空）
				postUploadInfo(MyApplication.getCurrentHandler(callHashId).containsKey("extend") &&
						"1".equals(MyApplication.getCurrentHandler(callHashId).get("extend")) ? 
								ApiUtil.getInstance().EXTEND_SAVE_ELEMENT_URL() : ApiUtil.getInstance().SAVE_ELEMENT_URL());
			else
				postUploadInfo(MyApplication.getCurrentHandler(callHashId).containsKey("extend") &&
						"1".equals(MyApplication.getCurrentHandler(callHashId).get("extend")) ? 
								ApiUtil.getInstance().EXTEND_SAVE_ELEMENT_URL() : ApiUtil.getInstance().SAVE_ELEMENT_URL());// 正常流程
		}else{
			//跳发送页面
			if (!"1".equals(selectedNode.getIsHaveGdPerson())//显示部门,点击的不是完成办理,不是退回
					&& !getString(R.string.word_finish_file).equals(selectedNode.getNodeName()) 
					&& !"退回".equals(selectedNode.getNodeName()) 
					&& !"完成办理"
							.equals(selectedNode.getNodeName())) {
					// Reached only for nodes that are not fixed-person, finish or "退回" nodes. For
					// those excluded nodes a click just leaves selectedNode set, and the send
					// button does the submitting.
					Intent intent = new Intent(SelectPersonActivity.this, CDAActivity.class);
					Bundle bundle = new Bundle();
					// '发送'取当前节点的id
					String nextNode = selectedNode.getNodeId();
					if("发送".equals(selectedNode.getNodeName())){
						nextNode=MyApplication.getCurrentHandler(callHashId).get("nodeId");
					}
					// DEPARTMENT_URL is filled with the next node id, the route type and the
					// current handler's "userid", in that order.
					bundle.putString("url", String.format(ApiUtil.getInstance().DEPARTMENT_URL(),
							nextNode,
							selectedNode.getRouteType(),
							MyApplication.getCurrentHandler(callHashId).get("userid")));
					bundle.putString("title", "请选择转交人");
					bundle.putString("flag", "1");
					// "SMS" shows the SMS switch only when the first-level SMS reminder is
					// enabled; "SMS_CHECK" pre-checks it when ToolBox's sms value is "1".
					bundle.putBoolean("SMS", Constant.SMS_REMIND() == 1);//先是短信开关
					bundle.putBoolean("SMS_CHECK", "1".equals(ToolBox.getInstance().getSms()));
					intent.putExtras(bundle);
					// Request code 1 is the only code onActivityResult handles.
					startActivityForResult(intent, 1);
				}
		}
	}

	/**
	 * 处理节点点击事件
	 */
	protected void handleNodeClickEvent() {
		// Uses the same guard as selectNodeCheck, without the "完成办理" literal check. A node with an
		// empty id is first resolved through the server by initSelectedNode.
		if (!"1".equals(selectedNode.getIsHaveGdPerson()) //显示部门,点击的不是完成办理
			&& !getString(R.string.word_finish_file).equals(selectedNode.getNodeName())
			&& !"退回".equals(selectedNode.getNodeName())) {
			if (TextUtils.isEmpty(selectedNode.getNodeId())) {
				if (ToolBox.getInstance().getMedias() != null
						&& ToolBox.getInstance().getMedias().size() > 0) {
					// An empty url tells toPostMedia to call initSelectedNode after the media
					// upload, rather than post.
					toPostMedia("",null);
				} else {
					initSelectedNode();
				}
			} else {
				// This picker call fills the user id from the logged-in account, whereas
				// selectNodeCheck uses the current handler's "userid".
				Intent intent = new Intent(SelectPersonActivity.this, CDAActivity.class);
				Bundle b = new Bundle();
				b.putString("url", String.format(
								ApiUtil.getInstance().DEPARTMENT_URL(),
								selectedNode.getNodeId(),
								selectedNode.getRouteType(), MyOAApp.getInstance().getAccount().getUserId()));
				b.putString("title", "请选择转交人");
				b.putString("flag", "1");
				b.putBoolean("SMS", Constant.SMS_REMIND() == 1);
				intent.putExtras(b);
				startActivityForResult(intent, 1);
			}
		}
	}

	/**
	 * Asks ELIGIBLE_NODE_URL which node applies. The parsed reply replaces selectedNode and
	 * handleNodeClickEvent runs again, so a reply with a node id opens the picker; an empty or
	 * unparsable reply shows the add-form-again toast.
	 */
	protected void initSelectedNode() {
		UploadDataUtil.uploadData(SelectPersonActivity.this,
				ApiUtil.getInstance().ELIGIBLE_NODE_URL(), fileObj, true,
				getRequestUploadJson(),
				new UploadDataUtil.UploadListener() {

					@Override
					public void uploadBegin() {
						// When SHOW_DIALOG is 1, a fresh dialog with a fixed message replaces the
						// one from initData before it is shown.
						if(Constant.getValue("SHOW_DIALOG", 0) == 1){
							opendDialog = new TwDialogBuilder(SelectPersonActivity.this)
								.setTitle(R.string.word_reminder)// 提示
								.setMessage("正在提交中，请稍等...").setRotate().setCancelable(false)
								.create();
						}
						opendDialog.show();
					}

					@Override
					public void uploadFinish(String message) {
						opendDialog.dismiss();
						if (!TextUtils.isEmpty(message)) {
							selectedNode = JsonUtil.getNodeObj(message);
							if(selectedNode != null){
								handleNodeClickEvent();
							}else{
								LogUtil.showToast(SelectPersonActivity.this.getString(R.string.word_add_form_again));
							}
						}else{
							LogUtil.showToast(SelectPersonActivity.this.getString(R.string.word_add_form_again));
						}
					}
				}, C.trueJson,
						getFormData(), hashCode, callHashId, trueFormFlag);
	}

	// 发送确认提示
	private void postUploadInfo(final String type) {
		// Confirmation is asked only when the picker returned names; Cancel drops the submission.
		// In both branches pending media is uploaded first, and toPostMedia then calls post with
		// the same url.
		if(!TextUtils.isEmpty(uploadNames))
			new TwDialogBuilder(SelectPersonActivity.this)
					.setTitle(R.string.word_reminder)// 提示
					.setMessage(String.format(getString(R.string.send_info), uploadNames))// 确定发送“%s”
					.setPositiveButton(R.string.oa_ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,	int which) {
									if(ToolBox.getInstance().getMedias() != null
											&& ToolBox.getInstance().getMedias().size() > 0){
										toPostMedia(type,null);
									}else{
										post(type);
									}
								}
					}).setNegativeButton(R.string.oa_cancel, null).create().show();
		else{
			if(ToolBox.getInstance().getMedias() != null
					&& ToolBox.getInstance().getMedias().size() > 0){
				toPostMedia(type,null);
			}else{
				post(type);
			}
		}
	}

	/**
	 * Deletes the document folder and its ".true" file under TrueManager's base path. When
	 * MyApplication.exit() returns true, the list and web-page refresh broadcasts are sent;
	 * otherwise control returns to the word pad with the stored parent bundle, as happens for a
	 * child workflow.
	 */
	private void handleFinish(){
		cn.com.quarelor.word.util.FileUtil.deleteFile(new File(TrueManager.getBasePath(), fileObj.getFolderId()).getAbsolutePath());
		cn.com.quarelor.word.util.FileUtil.deleteFile(new File(TrueManager.getBasePath(), fileObj.getFolderId() + ".true").getAbsolutePath());
		if(MyApplication.exit()){
			//广播外部页面刷新列表
			Log.d("SelectPersonActivity", "节点提交执行到handleFinish,开始发送广播");
			sendBroadcast(new Intent("cn.com.quarelor.pro.ui.REFRESH_LISTVIEW"));
			Intent intent = new Intent("cn.com.quarelor.mobileOffice_standard.WebActivity.REFRESH_URL_BROADCAST");
			LocalBroadcastManager.getInstance(SelectPersonActivity.this).sendBroadcast(intent);
		}else
			WordTool.switchToWordPad(SelectPersonActivity.this, MyApplication.getParentBundle());
	}
	
	/**
	 * Sends the request JSON, the form JSON and the hash ids to url. The uploadFinish message
	 * decides the outcome: "success", "repeat", or anything else for failure.
	 */
	private void post(String url) {
		UploadDataUtil.uploadData(SelectPersonActivity.this, url, fileObj,
						true, getRequestUploadJson(),
						new UploadDataUtil.UploadListener() {
							@Override	//开始上传的提示框
							public void uploadBegin() {
								if(Constant.getValue("SHOW_DIALOG", 0) == 1){
									opendDialog = new TwDialogBuilder(SelectPersonActivity.this)
										.setTitle(R.string.word_reminder)// 提示
										.setMessage("正在提交中，请稍等...").setRotate().setCancelable(false)
										.create();
								}
								opendDialog.show();
							}

							@Override
							public void uploadFinish(String message) {
								opendDialog.dismiss();
								if ("success".equals(message)) {
									// The success toast is not shown when the app name contains
									// one particular text.
									if(!Constant.APP().contains("连云港")){
										LogUtil.showToast(SelectPersonActivity.this.getString(R.string.oa_send_success));
									}
									// For meeting documents the meeting list page opens instead,
									// and handleFinish is not called, so the local files are kept.
									if ("meet".equals(fromType)) {
										Intent intent = new Intent(SelectPersonActivity.this, WebActivity.class);
										intent.putExtra("urladdress","file:///android_asset/www/mr-djlist.html");
										intent.putExtra("title","会议管理");
										SelectPersonActivity.this.startActivity(intent);
									} else {
										// 发送成功后按配置显示提示框或直接关闭
										if(Constant.getValue("SHOW_DIALOG", 0) == 1 
												&& Constant.getValue("SHOW_TOAST_NONE_DIALOG", 0) == 0){
											new TwDialogBuilder(SelectPersonActivity.this)
										    .setTitle(R.string.oa_attention)// 提醒
											.setMessage("提交成功，页面将自动关闭")
											.create().show();
											handler.postDelayed(new Runnable() {
												@Override
												public void run() {
													handleFinish();
												}
											}, 1000);
										}else{
											handleFinish();
										}
									}
								} else if("repeat".equals(message)){	// 重复提交
									// A repeated submission keeps the local files and only
									// refreshes the lists, through the global and the local
									// broadcast.
									Intent intent = new Intent("cn.com.quarelor.pro.ui.REFRESH_LISTVIEW");
									SelectPersonActivity.this.sendBroadcast(intent);
									LogUtil.showToast(SelectPersonActivity.this.getString(R.string.oa_refersh_handle_list));
									Intent refreshUrlIntent = new Intent("cn.com.quarelor.mobileOffice_standard.WebActivity.REFRESH_URL_BROADCAST");
									LocalBroadcastManager.getInstance(SelectPersonActivity.this).sendBroadcast(refreshUrlIntent);
								} else {
									LogUtil.showToast(SelectPersonActivity.this.getString(R.string.oa_send_fail));
								} // else
							}// uploadFinish
						}, C.trueJson,
						getFormData(), hashCode, callHashId,trueFormFlag);
	}//post()
	
	/**
	 * Posts the process, instance, item and form ids with the sms flag to SEND_DOC_URL, showing
	 * the shared progress dialog while the request runs.
	 */
	private void doSendDoc() {
		opendDialog.show();
		Map<String, String> param = new HashMap<String, String>();
		param.put("processId", MyApplication.getCurrentHandler(callHashId)
				.get("processesid"));
		param.put("instanceId", MyApplication.getCurrentHandler(callHashId)
				.get("instanceId"));
		param.put("formId", selectedNode.getFormId());
		param.put("itemId", MyApplication.getCurrentHandler(callHashId).get(
				"itemId"));
		param.put("sendSmsRemind", sms);
		param.put("userId", MyOAApp.getInstance().getAccount().getUserId());//userId
		OkHttpUtils.getInstance();
		OkHttpUtils.post()
				.url(ApiUtil.getInstance().SEND_DOC_URL())
				.params(param)
				.build()
				.execute(new MyAsyncHttpResponseHandler(){
					@Override
			        public void onSuccess(String response) {
						super.onSuccess(response);
						// Success is recognised when the response text contains "0" anywhere; the
						// finish then follows the same SHOW_DIALOG rule as post.
						if(response.contains("0")){
							if(Constant.getValue("SHOW_DIALOG", 0) == 1 
									&& Constant.getValue("SHOW_TOAST_NONE_DIALOG", 0) == 0){
								new TwDialogBuilder(SelectPersonActivity.this)
							    .setTitle(R.string.oa_attention)// 提醒
								.setMessage("提交成功，页面将自动关闭")
								.create().show();
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										handleFinish();
									}
								}, 1000);
							}else{
								handleFinish();
							}
						}else{
							opendDialog.dismiss();
						}
					}
					@Override
					public void onFailure(Throwable error) {
						error.printStackTrace();
						LogUtil.showToast(getString(R.string.oa_send_fail));
						opendDialog.dismiss();
					}
				});
	}

	// 发送子流程上传的数据
	private void postUploadChild(String url, final ChildNodeInfoObj childNode) {
		// The chosen child's wfc_cid is sent as the workflow id through the child variant of
		// getRequestUploadJson.
		UploadDataUtil.uploadData(this, url, fileObj, true,
						getRequestUploadJson(childNode.getWfc_cid()),
						new UploadDataUtil.UploadListener() {
							@Override
							public void uploadBegin() {
								if(Constant.getValue("SHOW_DIALOG", 0) == 1){
									opendDialog = new TwDialogBuilder(SelectPersonActivity.this)
										.setTitle(R.string.word_reminder)// 提示
										.setMessage("正在提交中，请稍等...").setRotate().setCancelable(false)
										.create();
								}
								opendDialog.show();
							}

							@Override
							public void uploadFinish(String message) {
								// An empty reply just closes the dialog; no toast is shown and the
								// local files are kept.
								opendDialog.dismiss();
								if (!TextUtils.isEmpty(message)) {
									cn.com.quarelor.word.util.FileUtil.deleteFile(new File(TrueManager.getBasePath(), fileObj.getFolderId()).getAbsolutePath());
									cn.com.quarelor.word.util.FileUtil.deleteFile(new File(TrueManager.getBasePath(), fileObj.getFolderId() + ".true").getAbsolutePath());
									if(!Constant.APP().contains("连云港")){
										LogUtil.showToast(SelectPersonActivity.this.getString(R.string.oa_send_success));
									}
									try {
										// A reply that is not JSON, or that lacks "flowInfo" or
										// "pdfurl", is only logged here, so the files are already
										// deleted but no page opens.
										flowInfo = new JSONObject(message).getJSONObject("flowInfo");
										String url = new JSONObject(message).getString("pdfurl");
										// Newlines are removed before the URL is checked; a pdfurl
										// that contains FirstOfMoblie.do marks the child
										// workflow's first step.
										url = url.replace("\n", "");
										turntoWorkPard(getString(R.string.oa_child_process), flowInfo, message, childNode.getWfc_relation(),
												url.contains("FirstOfMoblie.do") ? true : false);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}// uploadFinish
						}, C.trueJson,
						getFormData(), hashCode, callHashId,trueFormFlag);
	}

	// 发送子流程上传的数据
	private void postUploadChildInfo(final String url,
			final ChildNodeInfoObj childNode) {
		// As with postUploadInfo, pending media is uploaded first; toPostMedia then calls
		// postUploadChild because childNode is not null.
		if (ToolBox.getInstance().getMedias() != null
				&& ToolBox.getInstance().getMedias().size() > 0) {
			toPostMedia(url, childNode);
		} else {
			postUploadChild(url, childNode);
		}
	}

	// 上传当前的数据及选择的人员
	private JSONObject getRequestUploadJson() {
		// Most ids come from the current handler map keyed by callHashId, and the target form and
		// node come from selectedNode.
		Map<String, String> currentHandler = MyApplication
				.getCurrentHandler(callHashId);
		JSONObject uploadJson = new JSONObject();
		try {
			uploadJson.put("userId", currentHandler.get("userid"));
			uploadJson.put("processId", currentHandler.get("processesid"));
			uploadJson.put("instanceId", currentHandler.get("instanceId"));
			uploadJson.put("oldformId", currentHandler.get("formId"));
			uploadJson.put("formId", selectedNode.getFormId());
			uploadJson.put("workFlowId", currentHandler.get("workflowId"));
			uploadJson.put("itemId", currentHandler.get("itemId"));
			uploadJson.put("nodeId", currentHandler.get("nodeId"));
			// JSONObject.put replaces the key, so the block below decides the final nextNodeId.
			// For example, in batch mode the "发送" node sends the current handler's nodeId.
			uploadJson.put("nextNodeId", selectedNode.getNodeId());
			uploadJson.put("nodeName", selectedNode.getNodeName());
			uploadJson.put("isFq", isFq);
			// An empty operate value is sent as "0".
			uploadJson.put("operate",
					TextUtils.isEmpty(selectedNode.getOperate()) ? "0"
							: selectedNode.getOperate());
			uploadJson.put("extend",
					currentHandler.containsKey("extend") ? currentHandler.get("extend"):"");
			
			if (isShowBatch) {
				if("完成办理".equals(selectedNode.getNodeName())){
					uploadJson.put("nextNodeId", selectedNode.getNodeId());
				}else{
					uploadJson.put("nextNodeId", currentHandler.get("nodeId"));
				}
			} else {
				uploadJson.put("nextNodeId", selectedNode.getNodeId());
			}
			
			// 添加流程信息
			if(currentHandler.containsKey("flowInfo")){
				// The handler's flowInfo string must be valid JSON; otherwise the JSONException
				// skips every field added after this point.
				uploadJson.put("flowInfo",
						new JSONObject(currentHandler.get("flowInfo")));
			}
			
			// A fixed-person node overwrites the mUserIds and cUserIds fields with its own ids,
			// and those values stay in the fields for later sends.
			if ("1".equals(selectedNode.getIsHaveGdPerson())) {
				mUserIds = selectedNode.getM_userIds();
				cUserIds = selectedNode.getC_userIds();
			}
			if (!TextUtils.isEmpty(urgency))/*紧急程度*/ {
				uploadJson.put("urgency", urgency);
			}
			uploadJson.put("m_userIds", mUserIds);
			
			uploadJson.put("tocyids", tocyids);
			// c_userIds is never null in the request; an empty or null value is sent as "".
			uploadJson.put("c_userIds", TextUtils.isEmpty(cUserIds) ? ""
					: cUserIds);
			
			// "sms" is sent only while the first-level SMS reminder is enabled.
			if(Constant.SMS_REMIND() == 1){//判断一级短信开关是否打开
				uploadJson.put("sms", sms);
			}
			
		} catch (JSONException e) {
			// Only printed; the caller gets whatever fields were added before the error.
			e.printStackTrace();
		}
		return uploadJson;
	}

	// 上传当前的数据及选择的人员
	private JSONObject getRequestUploadJson(String wfId) {
		// Child-workflow variant: the instance id is sent as "finstanceId", and the child's id
		// becomes "workflowId".
		Map<String, String> currentHandler = MyApplication
				.getCurrentHandler(callHashId);
		JSONObject uploadJson = new JSONObject();
		try {
			uploadJson.put("userId", currentHandler.get("userid"));
			uploadJson.put("processId", currentHandler.get("processesid"));
			uploadJson.put("finstanceId", currentHandler.get("instanceId"));
			uploadJson.put("oldformId", currentHandler.get("formId"));
			uploadJson.put("workflowId", wfId);
			uploadJson.put("itemId", currentHandler.get("itemId"));
			uploadJson.put("nodeId", currentHandler.get("nodeId"));
			uploadJson.put("extend",
					currentHandler.containsKey("extend") ? currentHandler.get("extend"):"");
			// When the handler has no "relation" key, allData is read as a JSON array, and its
			// first element's "trueList" and "existJsonList" are replaced by the "formJson" and
			// "writeJson" arrays read from uploadJson. The rewritten allData later becomes the
			// parentResult in turntoWorkPard. Any JSONException is only printed.
			if (!currentHandler.containsKey("relation")) {
				JSONArray array = new JSONArray(allData);
				array.getJSONObject(0).remove("trueList");
				array.getJSONObject(0).remove("existJsonList");
				array.getJSONObject(0).put("trueList",
						uploadJson.getJSONArray("formJson"));
				array.getJSONObject(0).put("existJsonList",
						uploadJson.getJSONArray("writeJson"));
				allData = array.toString();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return uploadJson;
	}

	/**
	 * Every route-type branch applies the same test, so the result is true exactly when mUserIds
	 * is non-empty; for example "a,b" gives true and null or "" gives false.
	 */
	private boolean uploadReady() {
		if ("0".equals(selectedNode.getRouteType().trim())
				|| "4".equals(selectedNode.getRouteType().trim())) {
			if (TextUtils.isEmpty(mUserIds)) {
				return false;
			} else {
				return true;
			}
		} else if ("1".equals(selectedNode.getRouteType().trim())
				|| "3".equals(selectedNode.getRouteType().trim())) {
			if (TextUtils.isEmpty(mUserIds)) {
				return false;
			} else {
				return true;
			}
		} else if ("2".equals(selectedNode.getRouteType().trim())) {
			if (TextUtils.isEmpty(mUserIds)) {
				return false;
			} else {
				return true;
			}
		} else {
			if (TextUtils.isEmpty(mUserIds)) {
				return false;
			} else {
				return true;
			}
		}
	}

	public void onViewClick(View view) {
		int id = view.getId();
		if (id == R.id.back) {
			finish();
		} else if (id == R.id.upload_page_info) {//发送
			// Checks run in this order. No node shows a toast. A literal "完成办理" node saves. A
			// fixed-person node saves. The finish-resource name, or "退回" in a child workflow,
			// ends. Otherwise the node saves only when recipients are set, and without them a
			// choose-recipient toast is shown.
			if (selectedNode == null) {
				LogUtil.showToast(getString(R.string.oa_select_node));
				return;
			} else if ("完成办理".equals(selectedNode.getNodeName())) {
				postUploadInfo(MyApplication.getCurrentHandler(callHashId).containsKey("extend") &&
						"1".equals(MyApplication.getCurrentHandler(callHashId).get("extend")) ? 
								ApiUtil.getInstance().EXTEND_SAVE_ELEMENT_URL() : ApiUtil.getInstance().SAVE_ELEMENT_URL());
			} else if ("1".equals(selectedNode.getIsHaveGdPerson())) {
				postUploadInfo(MyApplication.getCurrentHandler(callHashId).containsKey("extend") &&
						"1".equals(MyApplication.getCurrentHandler(callHashId).get("extend")) ? 
								ApiUtil.getInstance().EXTEND_SAVE_ELEMENT_URL() : 
									ApiUtil.getInstance().SAVE_ELEMENT_URL());
			} else if (getString(R.string.word_finish_file).equals(
					selectedNode.getNodeName())
					|| ("退回".equals(selectedNode.getNodeName()) && "1"
							.equals(ischildWf))) {
				postUploadInfo(MyApplication.getCurrentHandler(callHashId).containsKey("extend") &&
						"1".equals(MyApplication.getCurrentHandler(callHashId).get("extend")) ? 
								ApiUtil.getInstance().EXTEND_END_ELEMENT_URL() : ApiUtil.getInstance().END_ELEMENT_URL());
			} else if (uploadReady())// 上传数据（判断操作人员id是否为空）
				postUploadInfo(MyApplication.getCurrentHandler(callHashId).containsKey("extend") &&
						"1".equals(MyApplication.getCurrentHandler(callHashId).get("extend")) ? 
								ApiUtil.getInstance().EXTEND_SAVE_ELEMENT_URL() : ApiUtil.getInstance().SAVE_ELEMENT_URL());
			else
				LogUtil.showToast(getString(R.string.oa_select_node2));
		}
	}// end onViewClick()

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The dialog is dismissed so its window does not stay attached to the destroyed activity.
		// Both fields are nulled, so teardown is never repeated.
		if(opendDialog != null){
			opendDialog.dismiss();
			opendDialog = null;
		}
		if(backRecevier != null){
			unregisterReceiver(backRecevier);
			backRecevier = null;
		}
	}

	// 跳转到子流程的手写页面
	private void turntoWorkPard(String title, JSONObject info,
			String childResult, String relation, boolean isFirstStep) {
		// The local document files are removed and MyApplication.exit() is called, with its result
		// ignored, before the child workflow's handwriting page opens in mode 4.
		cn.com.quarelor.word.util.FileUtil
				.deleteFile(new File(TrueManager.getBasePath(), String.valueOf(fileObj.getFolderId())).getAbsolutePath());
		cn.com.quarelor.word.util.FileUtil.deleteFile(new File(TrueManager.getBasePath(), fileObj.getFolderId() + ".true").getAbsolutePath());
		MyApplication.exit();
		Bundle b = new Bundle();
		try {
			b.putInt("mode", 4);
			b.putString("title", title);
			b.putString("fileId", info.getString("processId"));
			b.putString("filepath", cn.com.quarelor.word.util.FileUtil.getBasePath() + "/" + title);
			b.putString("userid", MyOAApp.getInstance().getAccount().getUserId());//userid
			b.putString("flowInfo", info.toString());
			b.putString("workflowId", info.getString("workflowId"));
			b.putString("nodeId", info.getString("nodeId"));
			b.putString("formId", info.getString("formId"));
			b.putString("itemId", info.getString("itemId"));
			b.putString("isMaster", info.getString("isMaster"));
			b.putString("instanceId", info.getString("instanceId"));
			b.putString("processId", info.getString("processId"));
			b.putString("childResult", childResult);
			b.putString("extend",
					info.has("extend") ? info.getString("extend"):"");
			// A parentResult already present in the handler is passed on unchanged. Otherwise
			// allData becomes the parent result, and this bundle is stored as the parent bundle
			// that handleFinish later reopens.
			if (MyApplication.getCurrentHandler(callHashId).containsKey("parentResult")) {
				b.putString("parentResult", MyApplication.getCurrentHandler(callHashId).get("parentResult"));
			} else {
				b.putString("parentResult", allData);
			}
			b.putString("relation", relation);
			b.putString("username", MyOAApp.getInstance().getAccount().getRealName());//username
			if (!MyApplication.getCurrentHandler(callHashId).containsKey("parentResult"))
				MyApplication.setParentBundle(b);
			if (isFirstStep) {
				b.putBoolean("isFirstStep", isFirstStep);// pdfurl含FirstOfMoblie.do时为第一步
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		WordTool.switchToWordPad(SelectPersonActivity.this, b);
		overridePendingTransition(R.anim.oa_slide_up_in, R.anim.oa_slide_down_out);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && requestCode == 1) {
			// The picker returns "ids|names#sms". As an example, "a,b;c|Ann,Bob#1" gives sms "1",
			// uploadNames "Ann,Bob" and users "a,b;c". The '#' suffix is cut off before the '|'
			// one.
			String users = data.getStringExtra("data");
			if (users.contains("#")){
				sms = users.substring(users.indexOf("#") + 1);
				users = users.substring(0, users.indexOf("#"));
			}
			if(users.contains("|")){
				uploadNames = users.substring(users.indexOf("|") + 1);
				users = users.substring(0,users.indexOf("|"));
			}
			// Counts comma-separated entries for the SMS quota check; "a,b;c" counts as 2.
			int usersSize = users.split(",").length;
			// Route types 0, 1, 3, 4 and any unknown type take the whole id string as main
			// recipients. Types 0 to 4 also clear cUserIds.
			if ("0".equals(selectedNode.getRouteType().trim())
					|| "4".equals(selectedNode.getRouteType().trim())) {
				mUserIds = users;
				cUserIds = "";
			} else if ("1".equals(selectedNode.getRouteType().trim())
					|| "3".equals(selectedNode.getRouteType().trim())) {
				mUserIds = users;
				cUserIds = "";
			} else if ("2".equals(selectedNode.getRouteType().trim())) {
				// Route type 2 splits on ';' into main and secondary ids, so "a,b;c" gives m "a,b"
				// and c "c". A "null" part becomes null, and without a ';' cUserIds keeps its old
				// value.
				String[] userStrs = users.split(";");
				mUserIds = userStrs[0].equals("null") ? null : userStrs[0];
				if (userStrs.length > 1)
					cUserIds = userStrs[1].equals("null") ? null : userStrs[1];
			} else
				mUserIds = users;

			if (selectedNode == null) {
				LogUtil.showToast(getString(R.string.oa_select_node));
				return;
			} else if(Constant.getValue("CAN_SEND_SMS", 0) == 1 ){//是否发通知
				if("1".equals(sms)){	//发送短信前检查配额
					canSendSMSForMobile(usersSize);
				}else{
					if (!TextUtils.isEmpty(ToolBox.getInstance()
							.getIsHiddenNode())
							&& ToolBox.getInstance().getIsHiddenNode()
									.equals("1")
							&&"11".equals(selectedNode.getRouteType().trim())) {
						// With hidden nodes on and route type "11", the submission goes to the
						// fake-node mobile URL; otherwise checkPostUpLoadInfo picks the URL.
						postUploadInfo(ApiUtil.getInstance().SEND_FAKENODEFORMOBILE());
					} else {
						checkPostUpLoadInfo();
					}
				}
			}else{
				if (!TextUtils.isEmpty(ToolBox.getInstance()
						.getIsHiddenNode())
						&& ToolBox.getInstance().getIsHiddenNode()
								.equals("1")
						&&"11".equals(selectedNode.getRouteType().trim())) {
					postUploadInfo(ApiUtil.getInstance().SEND_FAKENODEFORMOBILE());
				} else {
					checkPostUpLoadInfo();
				}
			}
		}
	}
	
	/**
	 * Chooses the URL in the same order as the send button. When no recipients are set it does
	 * nothing and shows no toast.
	 */
	private void checkPostUpLoadInfo() {
		if ("完成办理".equals(selectedNode.getNodeName())) {
			postUploadInfo(MyApplication.getCurrentHandler(callHashId).containsKey("extend") &&
					"1".equals(MyApplication.getCurrentHandler(callHashId).get("extend")) ? 
							ApiUtil.getInstance().EXTEND_SAVE_ELEMENT_URL() : ApiUtil.getInstance().SAVE_ELEMENT_URL());
		} else if ("1".equals(selectedNode.getIsHaveGdPerson())) {
			postUploadInfo(MyApplication.getCurrentHandler(callHashId).containsKey("extend") &&
					"1".equals(MyApplication.getCurrentHandler(callHashId).get("extend")) ? 
							ApiUtil.getInstance().EXTEND_SAVE_ELEMENT_URL() : ApiUtil.getInstance().SAVE_ELEMENT_URL());
		} else if (getString(R.string.word_finish_file).equals(selectedNode.getNodeName())
				|| ("退回".equals(selectedNode.getNodeName()) && "1".equals(ischildWf))) {
			postUploadInfo(MyApplication.getCurrentHandler(callHashId).containsKey("extend") &&
					"1".equals(MyApplication.getCurrentHandler(callHashId).get("extend")) ? 
							ApiUtil.getInstance().EXTEND_END_ELEMENT_URL() : ApiUtil.getInstance().END_ELEMENT_URL());
		} else if (uploadReady())// 上传数据（判断操作人员id是否为空）
			postUploadInfo(MyApplication.getCurrentHandler(callHashId).containsKey("extend") &&
					"1".equals(MyApplication.getCurrentHandler(callHashId).get("extend")) ? 
							ApiUtil.getInstance().EXTEND_SAVE_ELEMENT_URL() : ApiUtil.getInstance().SAVE_ELEMENT_URL());// 正常流程
	}
	
	/**
	 * 判断该用户是否能给多个用户发送短信
	 */
	private void canSendSMSForMobile(int count){
		// Asks whether the account may send count messages. A reply containing "success" sends
		// with sms "1". Any other reply shows an insufficient-quota dialog, and its OK button
		// sends with sms "0". A network failure shows a toast and also sends with sms "0".
		Map<String, String> param = new HashMap<String, String>();
		param.put("userId", MyOAApp.getInstance().getAccount().getUserId());//userid
		param.put("count", String.valueOf(count));
		OkHttpUtils.getInstance();
		OkHttpUtils.post()
				.url(ApiUtil.getInstance().CAN_SEND_SMS_FOR_MOBILE())
				.params(param)
				.build()
				.execute(new MyAsyncHttpResponseHandler(){
					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						if(!TextUtils.isEmpty(response) && response.contains("success")){
							sms = "1";
							checkPostUpLoadInfo();
						}else{
							new TwDialogBuilder(SelectPersonActivity.this)
								.setTitle(R.string.oa_attention)
								.setMessage("该用户配额不足,无法发送短信!!")
								.setPositiveButton(R.string.oa_ok, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										sms = "0";
										checkPostUpLoadInfo();
									}
								}).create().show();
						}
					}
					@Override
					public void onFailure(Throwable error) {
						super.onFailure(error);
						LogUtil.showToast("获取短信配额失败");
						sms = "0";
						checkPostUpLoadInfo();
					}
				});
	}//canSendSMSForMobile
	
	private String getFormData(){
		if(trueFormFlag){//是true表单新功能
			String trueFormData = "[]";
			try {
				// Uses the first cached shape history for hashCode. Any exception, including an
				// empty cache, is swallowed and leaves "[]" as the form data.
				ShapesHistory shapesHistory=ToolBox.getInstance().getShapeCache(hashCode).get(0);
				if(shapesHistory!=null){
				    final TrueFormShape newShape = shapesHistory.getTrueFormShape();
				    if(newShape!=null){
				    	JsonFactory jfactory = new JsonFactory();
						StringWriter sw = new StringWriter();
						JsonGenerator g = jfactory.createJsonGenerator(sw);
						// The shape writes its fields between the opened and closed array, so the
						// result is a one-element JSON array; closing the generator flushes it
						// into sw before it is read.
						g.writeStartArray();
						newShape.trueFormDataJson(g);
						g.writeEndArray();
						g.close();
						sw.close();
						trueFormData = sw.toString();
				    }
				}
			} catch (Exception e) {
			}
			return trueFormData;
		}else
			return C.trueform;
	}//getFormData
	
	private void toPostMedia(final String url, final ChildNodeInfoObj childNode){
		// Uploads the media files held in ToolBox for the current instance id. Both callbacks
		// switch to the UI thread before they touch the dialog or start the next request.
		UploadDataUtil.uploadMedia(SelectPersonActivity.this,
				ApiUtil.getInstance().UPLOAD_MEDIA(),
				MyApplication.getCurrentHandler(callHashId).get("instanceId"),
				new UploadDataUtil.UploadListener(){
					@Override
					public void uploadBegin() {
						SelectPersonActivity.this.runOnUiThread(new Runnable(){
							@Override
							public void run(){
								opendDialog.show();
							}
						});
					}
					@Override
					public void uploadFinish(final String message) {
						SelectPersonActivity.this.runOnUiThread(new Runnable(){
							@Override
							public void run(){
								opendDialog.dismiss();
								if(!TextUtils.isEmpty(message)){
									// After a non-empty reply, an empty url resolves the node
									// through initSelectedNode, a child node goes to
									// postUploadChild, and anything else goes to post. An empty
									// reply shows a failure toast and nothing is submitted.
									if(TextUtils.isEmpty(url)){
										initSelectedNode();
									}else{
										if(childNode!=null){
											postUploadChild(url, childNode);
										}else 
											post(url);
									}
								}else{
									Utils.showToast("附件上传失败！", SelectPersonActivity.this);
								}
							}
						});
					}
		});
	}
	
	/**
	 * Sends the chosen user ids and the sms flag to BATCH_URL. On a reply containing "success",
	 * mUserIds is cleared and the normal save submission follows, so m_userIds is sent empty; any
	 * other reply only closes the dialog.
	 */
	private void batchUpload(){
		opendDialog.show();
		Map<String, String> param = new HashMap<String, String>();
		param.put("processId", MyApplication.getCurrentHandler(callHashId)
				.get("processesid"));
		param.put("userIds", mUserIds);
		param.put("userId", MyOAApp.getInstance().getAccount().getUserId());
		param.put("sms", sms);
		OkHttpUtils.getInstance();
		OkHttpUtils.post()
				.url(ApiUtil.getInstance().BATCH_URL())
				.params(param)
				.build()
				.execute(new MyAsyncHttpResponseHandler(){
					@Override
			        public void onSuccess(String response) {
						super.onSuccess(response);
						if(response.contains("success")){
							mUserIds = "";
							postUploadInfo(MyApplication.getCurrentHandler(callHashId).containsKey("extend") &&
									"1".equals(MyApplication.getCurrentHandler(callHashId).get("extend")) ? 
											ApiUtil.getInstance().EXTEND_SAVE_ELEMENT_URL() : ApiUtil.getInstance().SAVE_ELEMENT_URL());
						}else{
							opendDialog.dismiss();
						}
					}
					@Override
					public void onFailure(Throwable error) {
						error.printStackTrace();
						LogUtil.showToast(getString(R.string.oa_send_fail));
						opendDialog.dismiss();
					}
		});
	}//batchUpload

}
