/*
 * Lists the requests to leave a group and lets the user approve each one. On creation it registers
 * with EventBus and asks, through PushSDK.sendData, for the exit records of the group given in the
 * "target" argument. The reply arrives as a GroupUserExitRecordEvent and becomes GroupUserExitPojo
 * rows with nicknames from IMCache. Approving a row shows a progress dialog and sends
 * UserExitGroupOk. The GroupUserExitCheckEvent reply dismisses that dialog and asks for the list
 * again.
 */
package cn.com.quarelor.ldbook;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.adapter.GroupUserExitRecordAdapter;
import cn.com.quarelor.ldbook.adapter.fragment.BaseFragment;
import cn.com.quarelor.ldbook.event.GroupUserExitCheckEvent;
import cn.com.quarelor.ldbook.event.GroupUserExitRecordEvent;
import cn.com.quarelor.ldbook.loader.IMCache;
import cn.com.quarelor.ldbook.model.GroupUserExitPojo;
import cn.com.quarelor.ldbook.model.TalkerRow;
import cn.com.quarelor.ldbook.push.PushSDK;
import cn.com.quarelor.ldbook.web.Method;
import cn.com.quarelor.ldbook.web.SendRequest;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;

import org.apache.cordova.core.ProcessDBuilder;

public class PersonAuditListFragment extends BaseFragment {

	private ListView mListView;
	/**
	 * Group row from the "target" argument; its pid selects the group in every request sent here.
	 */
	private TalkerRow target;

	private GroupUserExitRecordAdapter mAdapter;
	private ImageView inputVersion;
	/**
	 * Rows built from the latest exit-record event; cleared when an approval reply arrives.
	 */
	private ArrayList<GroupUserExitPojo> GropuUserExitList;
	/**
	 * Created on each approve click and dismissed by OnGroupUserExitCheckEvent.
	 */
	private Dialog loadDialog;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Registered before the first request so the reply event can reach this fragment;
		// onDestroy unregisters it.
		EventBus.getDefault().register(this);

		Bundle bundle = getArguments(); 
		// The arguments bundle must be present and carry "target", or this line throws.
		target = (TalkerRow) bundle.getSerializable("target");
		// 获取退群列表
		getUserExitRecordList();
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * 获取退群审核列表
	 */
	private void getUserExitRecordList() {
		byte[] send = SendRequest.GetGroupUserExitRecord(
				MyApp.getInstance().getAccount().getUserid(), target.getPid(),
				Method.TerminalType.TerminalType_Android);
		PushSDK.getInstance().sendData(getActivity(), send);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_person_audit, null);
		initView(view);
		return view;
	}

	/**
	 * 初始化控件
	 * 
	 * @param view
	 */
	private void initView(View view) {
		mListView = (ListView) view.findViewById(android.R.id.list);
		inputVersion = (ImageView) view.findViewById(R.id.input_version);
		// The back icon is shown here and only hands off to the activity's back handling.
		inputVersion.setVisibility(View.VISIBLE);
		
		inputVersion.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});
	}

	@Subscribe(threadMode = ThreadMode.MainThread)
	public void OnGroupExitUserEvent(GroupUserExitRecordEvent event) {
		Method.GroupUserExitRecordList GroupUserExitRecordList = event
				.getGroupUserExitRecordList();

		GropuUserExitList = new ArrayList<GroupUserExitPojo>();
		for (int i = 0; i < GroupUserExitRecordList.size(); i++) {
			Method.GroupUserExitRecord record = GroupUserExitRecordList.get(i);
			String szUserID = record.szUserID;

			String nickName = IMCache.getInstance().getNickName(szUserID);
			// ulTime is turned into text as a plain number, with no date formatting.
			GroupUserExitPojo pojo = new GroupUserExitPojo(record.szUserID,
					nickName, String.valueOf(record.ulTime));
			GropuUserExitList.add(pojo);
		}

		showAdapter(GropuUserExitList);

	}

	@Subscribe(threadMode = ThreadMode.MainThread)
	public void OnGroupUserExitCheckEvent(GroupUserExitCheckEvent event) {
		// Dismisses the dialog that the approve click created before sending.
		loadDialog.dismiss();
		if (GropuUserExitList != null && GropuUserExitList.size() > 0) {
			GropuUserExitList.clear();
		}
		// 重新获取退群列表
		byte[] send = SendRequest.GetGroupUserExitRecord(
				MyApp.getInstance().getAccount().getUserid(), target.getPid(),
				Method.TerminalType.TerminalType_Android);
		PushSDK.getInstance().sendData(getActivity(), send);
	}

	/**
	 * The first call creates the adapter over the given list and wires the approve button; later
	 * calls append the rows to the existing adapter instead.
	 */
	private void showAdapter(ArrayList<GroupUserExitPojo> GropuUserExitList) {
		if (mAdapter == null) {

			mAdapter = new GroupUserExitRecordAdapter(getActivity(),
					GropuUserExitList);
			mListView.setAdapter(mAdapter);
			mAdapter.setCheckOKListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					loadDialog = new ProcessDBuilder(getActivity())
							.setNormalRotate().create();
					loadDialog.show();
					// Relies on the clicked view's tag holding the row's GroupUserExitPojo.
					GroupUserExitPojo pojo = (GroupUserExitPojo) v.getTag();
					byte[] send = SendRequest.UserExitGroupOk(
							MyApp.getInstance().getAccount().getUserid(),
							pojo.getSzUserID(), target.getPid());
					PushSDK.getInstance().sendData(getActivity(), send);
				}
			});
		} else {
			mAdapter.addAll(GropuUserExitList);
			mAdapter.notifyDataSetChanged();
		}
	}
}
