/*
 * Builds a settings screen of on/off rows, one per feature icon, and stores each row's switch
 * position through DragIconInfo, keyed by that icon's drawable resource id. onCreate inflates the
 * layout, creates the adapter and the backing list, then calls initView. initView reads each
 * icon's stored type to set the row's starting switch and attaches a click listener that flips the
 * view's selected state and writes the new type back. It then chooses which rows to show from
 * MyApp's customized ID. The title bar callbacks supply a back button that posts an
 * ApplicationEvent on the default EventBus and then finishes the activity.
 */
package cn.com.quarelor.ldbook;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.adapter.SettingAdapter;
import cn.com.quarelor.ldbook.event.ApplicationEvent;
import cn.com.quarelor.ldbook.listener.ConfigureTitleBar;
import cn.com.quarelor.ldbook.model.BarItem;
import cn.com.quarelor.ldbook.model.DragIconInfo;
import cn.com.quarelor.ldbook.model.SettingItem;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * getLeft, getBarTitle and getRight come from ConfigureTitleBar and supply the bar's back button,
 * its fixed title text and its right-hand slot.
 */
public class AppItemAcitivity extends BaseActivity implements ConfigureTitleBar {

	/**
	 * Found by the framework id android.R.id.list, so the app_item layout must hold a ListView
	 * with that id, or the setAdapter call at the end of initView throws on a null reference.
	 */
	private ListView listView;
	/**
	 * Receives the finished items list in a single addItems call at the end of initView, with the
	 * rows in the order they were appended.
	 */
	private SettingAdapter adapter;
	/**
	 * Appended to only inside initView; depending on the customized ID it ends up with 6, 8, 14 or
	 * 29 rows.
	 */
	private List<SettingItem> items;
	
	/**
	 * One switch row per feature, 29 fields in all; every one is built and given a listener in
	 * initView, but only the rows the customized-ID branch appends are ever displayed.
	 */
	private SettingItem swtichItem_360;
	private SettingItem swtichItem_drtxldbj;
	private SettingItem swtichItem_bddhp;
	private SettingItem swtichItem_code;
	private SettingItem swtichItem_dwkq;
	private SettingItem swtichItem_xcsp;
	private SettingItem swtichItem_jtydzs;
	private SettingItem swtichItem_jsb;
	private SettingItem swtichItem_hbsjgj;
	private SettingItem swtichItem_zwwz;
	private SettingItem swtichItem_jjyxjd;
	private SettingItem swtichItem_tsg;
	private SettingItem swtichItem_xmnrgl;
	private SettingItem swtichItem_xmtjfx;
	private SettingItem swtichItem_hjzs;
	private SettingItem swtichItem_kjg;
	private SettingItem swtichItem_zwjk;
	private SettingItem swtichItem_sdbh;
	private SettingItem swtichItem_wjgl;
	private SettingItem swtichItem_zwwg;
	private SettingItem swtichItem_lwwj;
	private SettingItem swtichItem_qchc;
	private SettingItem swtichItem_lltj;
	private SettingItem swtichItem_qxmx;
	private SettingItem swtichItem_lq;
	private SettingItem swtichItem_wdgj;
	private SettingItem swtichItem_hyqd;
	private SettingItem swtichItem_xxjs;
	private SettingItem swtichItem_gzq;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters: setContentView must come before initView so findViewById can locate the
		// ListView, and adapter and items must exist before initView appends rows and hands them
		// to the adapter.
		setContentView(R.layout.app_item);
		adapter = new SettingAdapter(this);
		items = new ArrayList<SettingItem>();
		initView();
	}

	private void initView() {
		listView = (ListView) findViewById(android.R.id.list);
		

		// Every row follows this pattern: the same drawable id is the icon shown, the key read
		// here and the key written in the listener. A stored type equal to View.VISIBLE (0 on
		// Android) starts the switch on; any other value, including the 1 written when a row is
		// switched off, starts it off.
		swtichItem_zwwg = new SettingItem(R.drawable.zwwg_new, "示例文稿");
		if(DragIconInfo.getType(R.drawable.zwwg_new) == View.VISIBLE)
		{
			swtichItem_zwwg.setSwtich(true);
		}else{
			swtichItem_zwwg.setSwtich(false);
		}
		// The listener treats the clicked view's selected flag as the current state. Example: a
		// row stored as 1 starts off and unselected; one click selects it and stores View.VISIBLE,
		// so the next initView reads it as on, and a second click deselects it and stores 1 again.
		swtichItem_zwwg.setSwtichListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if(v.isSelected()){
					v.setSelected(false);
					// The stored type changes on every click, not when the back button is pressed,
					// so the value is already written by the time the screen closes.
					DragIconInfo.updateType(1, R.drawable.zwwg_new);
				}else{
					v.setSelected(true);
					DragIconInfo.updateType(View.VISIBLE, R.drawable.zwwg_new);
				}
			}
		});
		
		// Keyed by wjgl_new; this row is appended in every customized-ID branch.
		swtichItem_wjgl = new SettingItem(R.drawable.wjgl_new, "文件管理");
		if(DragIconInfo.getType(R.drawable.wjgl_new) == View.VISIBLE)
		{
			swtichItem_wjgl.setSwtich(true);
		}else{
			swtichItem_wjgl.setSwtich(false);
		}
		swtichItem_wjgl.setSwtichListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if(v.isSelected()){
					v.setSelected(false);
					DragIconInfo.updateType(1, R.drawable.wjgl_new);
				}else{
					v.setSelected(true);
					DragIconInfo.updateType(View.VISIBLE, R.drawable.wjgl_new);
				}
			}
		});
		
		// The field is named bddhp but the key is bddhb_new; the constructor, the initial read and
		// both writes all use that same id, and they must stay in step if it changes.
		swtichItem_bddhp = new SettingItem(R.drawable.bddhb_new, "本地电话簿");
		if(DragIconInfo.getType(R.drawable.bddhb_new) == View.VISIBLE)
		{
			swtichItem_bddhp.setSwtich(true);
		}else{
			swtichItem_bddhp.setSwtich(false);
		}
		swtichItem_bddhp.setSwtichListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if(v.isSelected()){
					v.setSelected(false);
					DragIconInfo.updateType(1, R.drawable.bddhb_new);
				}else{
					v.setSelected(true);
					DragIconInfo.updateType(View.VISIBLE, R.drawable.bddhb_new);
				}
			}
		});
		
		// Keyed by sys_new even though the field is swtichItem_code; it is appended in every
		// branch.
		swtichItem_code = new SettingItem(R.drawable.sys_new, "扫一扫");
		if(DragIconInfo.getType(R.drawable.sys_new) == View.VISIBLE)
		{
			swtichItem_code.setSwtich(true);
		}else{
			swtichItem_code.setSwtich(false);
		}
		swtichItem_code.setSwtichListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if(v.isSelected()){
					v.setSelected(false);
					DragIconInfo.updateType(1, R.drawable.sys_new);
				}else{
					v.setSelected(true);
					DragIconInfo.updateType(View.VISIBLE, R.drawable.sys_new);
				}
			}
		});
		
		// Shown for cdzwtx, gztx and the default branch, but not for ntsw.
		swtichItem_dwkq = new SettingItem(R.drawable.dwkq_new, "定位考勤");
		if(DragIconInfo.getType(R.drawable.dwkq_new) == View.VISIBLE)
		{
			swtichItem_dwkq.setSwtich(true);
		}else{
			swtichItem_dwkq.setSwtich(false);
		}
		swtichItem_dwkq.setSwtichListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if(v.isSelected()){
					v.setSelected(false);
					DragIconInfo.updateType(1, R.drawable.dwkq_new);
				}else{
					v.setSelected(true);
					DragIconInfo.updateType(View.VISIBLE, R.drawable.dwkq_new);
				}
			}
		});
		
		swtichItem_xcsp = new SettingItem(R.drawable.xcsp_new, "宣传视频");
		if(DragIconInfo.getType(R.drawable.xcsp_new) == View.VISIBLE)
		{
			swtichItem_xcsp.setSwtich(true);
		}else{
			swtichItem_xcsp.setSwtich(false);
		}
		swtichItem_xcsp.setSwtichListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if(v.isSelected()){
					v.setSelected(false);
					DragIconInfo.updateType(1, R.drawable.xcsp_new);
				}else{
					v.setSelected(true);
					DragIconInfo.updateType(View.VISIBLE, R.drawable.xcsp_new);
				}
			}
		});
		
		swtichItem_jtydzs = new SettingItem(R.drawable.jtydzs_new, "交通拥堵指数");
		if(DragIconInfo.getType(R.drawable.jtydzs_new) == View.VISIBLE)
		{
			swtichItem_jtydzs.setSwtich(true);
		}else{
			swtichItem_jtydzs.setSwtich(false);
		}
		swtichItem_jtydzs.setSwtichListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if(v.isSelected()){
					v.setSelected(false);
					DragIconInfo.updateType(1, R.drawable.jtydzs_new);
				}else{
					v.setSelected(true);
					DragIconInfo.updateType(View.VISIBLE, R.drawable.jtydzs_new);
				}
			}
		});
		
		// Appended only in the gztx and default branches.
		swtichItem_jsb = new SettingItem(R.drawable.jsb_new, "记事本");
		if(DragIconInfo.getType(R.drawable.jsb_new) == View.VISIBLE)
		{
			swtichItem_jsb.setSwtich(true);
		}else{
			swtichItem_jsb.setSwtich(false);
		}
		swtichItem_jsb.setSwtichListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if(v.isSelected()){
					v.setSelected(false);
					DragIconInfo.updateType(1, R.drawable.jsb_new);
				}else{
					v.setSelected(true);
					DragIconInfo.updateType(View.VISIBLE, R.drawable.jsb_new);
				}
			}
		});
		// Built for every ID but appended only in the default branch, like most of the rows that
		// follow.
		swtichItem_hbsjgj = new SettingItem(R.drawable.hbsjgj_new, "环保数据管家");
		if(DragIconInfo.getType(R.drawable.hbsjgj_new) == View.VISIBLE)
		{
			swtichItem_hbsjgj.setSwtich(true);
		}else{
			swtichItem_hbsjgj.setSwtich(false);
		}
		swtichItem_hbsjgj.setSwtichListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if(v.isSelected()){
					v.setSelected(false);
					DragIconInfo.updateType(1, R.drawable.hbsjgj_new);
				}else{
					v.setSelected(true);
					DragIconInfo.updateType(View.VISIBLE, R.drawable.hbsjgj_new);
				}
			}
		});
		
		swtichItem_zwwz = new SettingItem(R.drawable.zwwz_new, "示例网站");
		if(DragIconInfo.getType(R.drawable.zwwz_new) == View.VISIBLE)
		{
			swtichItem_zwwz.setSwtich(true);
		}else{
			swtichItem_zwwz.setSwtich(false);
		}
		swtichItem_zwwz.setSwtichListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if(v.isSelected()){
					v.setSelected(false);
					DragIconInfo.updateType(1, R.drawable.zwwz_new);
				}else{
					v.setSelected(true);
					DragIconInfo.updateType(View.VISIBLE, R.drawable.zwwz_new);
				}
			}
		});
		
		// Field jjyxjd, key jjjd_new; the two names differ, and only the drawable id matters for
		// storage.
		swtichItem_jjyxjd = new SettingItem(R.drawable.jjjd_new, "经济运行解读");
		if(DragIconInfo.getType(R.drawable.jjjd_new) == View.VISIBLE)
		{
			swtichItem_jjyxjd.setSwtich(true);
		}else{
			swtichItem_jjyxjd.setSwtich(false);
		}
		swtichItem_jjyxjd.setSwtichListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if(v.isSelected()){
					v.setSelected(false);
					DragIconInfo.updateType(1, R.drawable.jjjd_new);
				}else{
					v.setSelected(true);
					DragIconInfo.updateType(View.VISIBLE, R.drawable.jjjd_new);
				}
			}
		});
		
		// Field tsg, key setsg_new.
		swtichItem_tsg = new SettingItem(R.drawable.setsg_new, "少儿图书馆");
		if(DragIconInfo.getType(R.drawable.setsg_new) == View.VISIBLE)
		{
			swtichItem_tsg.setSwtich(true);
		}else{
			swtichItem_tsg.setSwtich(false);
		}
		swtichItem_tsg.setSwtichListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if(v.isSelected()){
					v.setSelected(false);
					DragIconInfo.updateType(1, R.drawable.setsg_new);
				}else{
					v.setSelected(true);
					DragIconInfo.updateType(View.VISIBLE, R.drawable.setsg_new);
				}
			}
		});
		
		swtichItem_xmnrgl = new SettingItem(R.drawable.xmnrgl_new, "项目内容管理");
		if(DragIconInfo.getType(R.drawable.xmnrgl_new) == View.VISIBLE)
		{
			swtichItem_xmnrgl.setSwtich(true);
		}else{
			swtichItem_xmnrgl.setSwtich(false);
		}
		swtichItem_xmnrgl.setSwtichListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if(v.isSelected()){
					v.setSelected(false);
					DragIconInfo.updateType(1, R.drawable.xmnrgl_new);
				}else{
					v.setSelected(true);
					DragIconInfo.updateType(View.VISIBLE, R.drawable.xmnrgl_new);
				}
			}
		});
		
		swtichItem_xmtjfx = new SettingItem(R.drawable.xmtjfx_new, "项目统计分析");
		if(DragIconInfo.getType(R.drawable.xmtjfx_new) == View.VISIBLE)
		{
			swtichItem_xmtjfx.setSwtich(true);
		}else{
			swtichItem_xmtjfx.setSwtich(false);
		}
		swtichItem_xmtjfx.setSwtichListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if(v.isSelected()){
					v.setSelected(false);
					DragIconInfo.updateType(1, R.drawable.xmtjfx_new);
				}else{
					v.setSelected(true);
					DragIconInfo.updateType(View.VISIBLE, R.drawable.xmtjfx_new);
				}
			}
		});
		
		// Field _360, key qj_new; appended only in the default branch.
		swtichItem_360 = new SettingItem(R.drawable.qj_new, "360全景");
		if(DragIconInfo.getType(R.drawable.qj_new) == View.VISIBLE)
		{
			swtichItem_360.setSwtich(true);
		}else{
			swtichItem_360.setSwtich(false);
		}
		swtichItem_360.setSwtichListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if(v.isSelected()){
					v.setSelected(false);
					DragIconInfo.updateType(1, R.drawable.qj_new);
				}else{
					v.setSelected(true);
					DragIconInfo.updateType(View.VISIBLE, R.drawable.qj_new);
				}
			}
		});
		
		swtichItem_hjzs = new SettingItem(R.drawable.hjzs_new, "环境指数");
		if(DragIconInfo.getType(R.drawable.hjzs_new) == View.VISIBLE)
		{
			swtichItem_hjzs.setSwtich(true);
		}else{
			swtichItem_hjzs.setSwtich(false);
		}
		swtichItem_hjzs.setSwtichListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if(v.isSelected()){
					v.setSelected(false);
					DragIconInfo.updateType(1, R.drawable.hjzs_new);
				}else{
					v.setSelected(true);
					DragIconInfo.updateType(View.VISIBLE, R.drawable.hjzs_new);
				}
			}
		});
		
		swtichItem_kjg = new SettingItem(R.drawable.kjg_new, "科技馆");
		if(DragIconInfo.getType(R.drawable.kjg_new) == View.VISIBLE)
		{
			swtichItem_kjg.setSwtich(true);
		}else{
			swtichItem_kjg.setSwtich(false);
		}
		swtichItem_kjg.setSwtichListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if(v.isSelected()){
					v.setSelected(false);
					DragIconInfo.updateType(1, R.drawable.kjg_new);
				}else{
					v.setSelected(true);
					DragIconInfo.updateType(View.VISIBLE, R.drawable.kjg_new);
				}
			}
		});
		
		// Appended only in the default branch.
		swtichItem_zwjk = new SettingItem(R.drawable.zwjk_new, "示例健康");
		if(DragIconInfo.getType(R.drawable.zwjk_new) == View.VISIBLE)
		{
			swtichItem_zwjk.setSwtich(true);
		}else{
			swtichItem_zwjk.setSwtich(false);
		}
		swtichItem_zwjk.setSwtichListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if(v.isSelected()){
					v.setSelected(false);
					DragIconInfo.updateType(1, R.drawable.zwjk_new);
				}else{
					v.setSelected(true);
					DragIconInfo.updateType(View.VISIBLE, R.drawable.zwjk_new);
				}
			}
		});
		
		// Appended in the gztx and default branches.
		swtichItem_sdbh = new SettingItem(R.drawable.sdbh_new, "手动拨号");
		if(DragIconInfo.getType(R.drawable.sdbh_new) == View.VISIBLE)
		{
			swtichItem_sdbh.setSwtich(true);
		}else{
			swtichItem_sdbh.setSwtich(false);
		}
		swtichItem_sdbh.setSwtichListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if(v.isSelected()){
					v.setSelected(false);
					DragIconInfo.updateType(1, R.drawable.sdbh_new);
				}else{
					v.setSelected(true);
					DragIconInfo.updateType(View.VISIBLE, R.drawable.sdbh_new);
				}
			}
		});
		
		// Appended in every branch as the third row.
		swtichItem_drtxldbj = new SettingItem(R.drawable.drtxldbj_new, "导出通讯到本机");
		if(DragIconInfo.getType(R.drawable.drtxldbj_new) == View.VISIBLE)
		{
			swtichItem_drtxldbj.setSwtich(true);
		}else{
			swtichItem_drtxldbj.setSwtich(false);
		}
		swtichItem_drtxldbj.setSwtichListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if(v.isSelected()){
					v.setSelected(false);
					DragIconInfo.updateType(1, R.drawable.drtxldbj_new);
				}else{
					v.setSelected(true);
					DragIconInfo.updateType(View.VISIBLE, R.drawable.drtxldbj_new);
				}
			}
		});
		
		// Appended in every branch as the second row.
		swtichItem_lltj = new SettingItem(R.drawable.lltj_new, "流量统计");
		if(DragIconInfo.getType(R.drawable.lltj_new) == View.VISIBLE)
		{
			swtichItem_lltj.setSwtich(true);
		}else{
			swtichItem_lltj.setSwtich(false);
		}
		swtichItem_lltj.setSwtichListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if(v.isSelected()){
					v.setSelected(false);
					DragIconInfo.updateType(1, R.drawable.lltj_new);
				}else{
					v.setSelected(true);
					DragIconInfo.updateType(View.VISIBLE, R.drawable.lltj_new);
				}
			}
		});
		
		// Appended first in every branch, so it is always the top row of the list.
		swtichItem_qchc = new SettingItem(R.drawable.qchc_new, "清除缓存");
		if(DragIconInfo.getType(R.drawable.qchc_new) == View.VISIBLE)
		{
			swtichItem_qchc.setSwtich(true);
		}else{
			swtichItem_qchc.setSwtich(false);
		}
		swtichItem_qchc.setSwtichListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if(v.isSelected()){
					v.setSelected(false);
					DragIconInfo.updateType(1, R.drawable.qchc_new);
				}else{
					v.setSelected(true);
					DragIconInfo.updateType(View.VISIBLE, R.drawable.qchc_new);
				}
			}
		});
		
		// Appended in the gztx and default branches.
		swtichItem_qxmx = new SettingItem(R.drawable.qxmx_new, "权限明细");
		if(DragIconInfo.getType(R.drawable.qxmx_new) == View.VISIBLE)
		{
			swtichItem_qxmx.setSwtich(true);
		}else{
			swtichItem_qxmx.setSwtich(false);
		}
		swtichItem_qxmx.setSwtichListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if(v.isSelected()){
					v.setSelected(false);
					DragIconInfo.updateType(1, R.drawable.qxmx_new);
				}else{
					v.setSelected(true);
					DragIconInfo.updateType(View.VISIBLE, R.drawable.qxmx_new);
				}
			}
		});
		
		// Appended only in the default branch.
		swtichItem_lq = new SettingItem(R.drawable.lq_new, "零钱");
		if(DragIconInfo.getType(R.drawable.lq_new) == View.VISIBLE)
		{
			swtichItem_lq.setSwtich(true);
		}else{
			swtichItem_lq.setSwtich(false);
		}
		swtichItem_lq.setSwtichListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if(v.isSelected()){
					v.setSelected(false);
					DragIconInfo.updateType(1, R.drawable.lq_new);
				}else{
					v.setSelected(true);
					DragIconInfo.updateType(View.VISIBLE, R.drawable.lq_new);
				}
			}
		});
		
		// The key is R.drawable.wdgj, without the _new suffix the earlier rows use; appended for
		// cdzwtx, gztx and the default branch.
		swtichItem_wdgj = new SettingItem(R.drawable.wdgj, "我的轨迹");
		if(DragIconInfo.getType(R.drawable.wdgj) == View.VISIBLE)
		{
			swtichItem_wdgj.setSwtich(true);
		}else{
			swtichItem_wdgj.setSwtich(false);
		}
		swtichItem_wdgj.setSwtichListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if(v.isSelected()){
					v.setSelected(false);
					DragIconInfo.updateType(1, R.drawable.wdgj);
				}else{
					v.setSelected(true);
					DragIconInfo.updateType(View.VISIBLE, R.drawable.wdgj);
				}
			}
		});
		
		// Appended in the gztx and default branches.
		swtichItem_hyqd = new SettingItem(R.drawable.hyqd, "会议签到");
		if(DragIconInfo.getType(R.drawable.hyqd) == View.VISIBLE)
		{
			swtichItem_hyqd.setSwtich(true);
		}else{
			swtichItem_hyqd.setSwtich(false);
		}
		swtichItem_hyqd.setSwtichListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if(v.isSelected()){
					v.setSelected(false);
					DragIconInfo.updateType(1, R.drawable.hyqd);
				}else{
					v.setSelected(true);
					DragIconInfo.updateType(View.VISIBLE, R.drawable.hyqd);
				}
			}
		});
		
		// Keyed by come_file; appended in the gztx and default branches.
		swtichItem_lwwj = new SettingItem(R.drawable.come_file, "来往文件");
		if(DragIconInfo.getType(R.drawable.come_file) == View.VISIBLE)
		{
			swtichItem_lwwj.setSwtich(true);
		}else{
			swtichItem_lwwj.setSwtich(false);
		}
		swtichItem_lwwj.setSwtichListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if(v.isSelected()){
					v.setSelected(false);
					DragIconInfo.updateType(1, R.drawable.come_file);
				}else{
					v.setSelected(true);
					DragIconInfo.updateType(View.VISIBLE, R.drawable.come_file);
				}
			}
		});
		
		// Keyed by message_search; appended in the gztx and default branches.
		swtichItem_xxjs = new SettingItem(R.drawable.message_search, "消息检索");
		if(DragIconInfo.getType(R.drawable.message_search) == View.VISIBLE)
		{
			swtichItem_xxjs.setSwtich(true);
		}else{
			swtichItem_xxjs.setSwtich(false);
		}
		swtichItem_xxjs.setSwtichListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if(v.isSelected()){
					v.setSelected(false);
					DragIconInfo.updateType(1, R.drawable.message_search);
				}else{
					v.setSelected(true);
					DragIconInfo.updateType(View.VISIBLE, R.drawable.message_search);
				}
			}
		});
		
		// Keyed by share_work; appended only in the default branch, where it is the last row.
		swtichItem_gzq = new SettingItem(R.drawable.share_work, "工作圈");
		if(DragIconInfo.getType(R.drawable.share_work) == View.VISIBLE)
		{
			swtichItem_gzq.setSwtich(true);
		}else{
			swtichItem_gzq.setSwtich(false);
		}
		swtichItem_gzq.setSwtichListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if(v.isSelected()){
					v.setSelected(false);
					DragIconInfo.updateType(1, R.drawable.share_work);
				}else{
					v.setSelected(true);
					DragIconInfo.updateType(View.VISIBLE, R.drawable.share_work);
				}
			}
		});
		
		
		
		// The literal is the receiver of equals, so a null customized ID matches none of the named
		// IDs and falls through to the default branch instead of throwing. Every branch begins
		// with qchc, lltj and drtxldbj. The ntsw branch yields 6 rows: those three plus code,
		// bddhp and wjgl.
		if("ntsw".equals(MyApp.getInstance().getCustomizedID())){
			items.add(swtichItem_qchc);
			items.add(swtichItem_lltj);
			items.add(swtichItem_drtxldbj);
			items.add(swtichItem_code);
			items.add(swtichItem_bddhp);
			items.add(swtichItem_wjgl);
		}else if("cdzwtx".equals(MyApp.getInstance().getCustomizedID())){
			items.add(swtichItem_qchc);
			items.add(swtichItem_lltj);
			items.add(swtichItem_drtxldbj);
			items.add(swtichItem_dwkq);
			items.add(swtichItem_code);
			items.add(swtichItem_bddhp);
			items.add(swtichItem_wjgl);
			items.add(swtichItem_wdgj);
		}else if("gztx".equals(MyApp.getInstance().getCustomizedID())){
			items.add(swtichItem_qchc);
			items.add(swtichItem_lltj);
			items.add(swtichItem_drtxldbj);
			items.add(swtichItem_jsb);
			items.add(swtichItem_code);
			items.add(swtichItem_bddhp);
			items.add(swtichItem_wjgl);
			items.add(swtichItem_sdbh);
			items.add(swtichItem_dwkq);
			items.add(swtichItem_qxmx);
			items.add(swtichItem_wdgj);
			items.add(swtichItem_hyqd);
			items.add(swtichItem_lwwj);
			items.add(swtichItem_xxjs);
		}else{
			// Any other ID, null included, appends all 29 rows, so each field built above appears
			// exactly once.
			items.add(swtichItem_qchc);
			items.add(swtichItem_lltj);
			items.add(swtichItem_drtxldbj);
			items.add(swtichItem_jsb);
			items.add(swtichItem_code);
			items.add(swtichItem_bddhp);
			items.add(swtichItem_wjgl);
			items.add(swtichItem_sdbh);
			items.add(swtichItem_zwjk);
			items.add(swtichItem_kjg);
			items.add(swtichItem_hjzs);
			items.add(swtichItem_360);
			items.add(swtichItem_xmtjfx);
			items.add(swtichItem_xmnrgl);
			items.add(swtichItem_tsg);
			items.add(swtichItem_jjyxjd);
			items.add(swtichItem_zwwz);
			items.add(swtichItem_hbsjgj);
			items.add(swtichItem_jtydzs);
			items.add(swtichItem_xcsp);
			items.add(swtichItem_dwkq);
			items.add(swtichItem_zwwg);
			items.add(swtichItem_qxmx);
			items.add(swtichItem_lq);
			items.add(swtichItem_wdgj);
			items.add(swtichItem_hyqd);
			items.add(swtichItem_lwwj);
			items.add(swtichItem_xxjs);
			items.add(swtichItem_gzq);
		}
		
		// The adapter is filled before it is attached, so the list shows the chosen rows on its
		// first layout.
		adapter.addItems(items);
		listView.setAdapter(adapter);

	}

	
	/**
	 * Builds a new BarItem on each call, with the back icon and a listener that closes this
	 * screen.
	 */
	@Override
	public BarItem getLeft() {
		BarItem item =new BarItem();
		item.drawable=R.drawable.to_back;
		item.listener= new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Posted before finish(), with a freshly built ApplicationEvent; the switch
				// changes themselves were already written through DragIconInfo on each click.
				EventBus.getDefault().post(new ApplicationEvent());
				finish();
			}
		};
		return item;
	}
	
	/**
	 * Returns a fixed string rather than one loaded from resources.
	 */
	@Override
	public String getBarTitle() {
		return "应用设置";
	}


	/**
	 * Returns null for the right-hand item, so callers of getRight must accept null from this
	 * screen.
	 */
	@Override
	public BarItem getRight() {
		return null;
	}
}
