/*
 * Popup that lists network types read as a JSON array from Constant under "NET_WORK_TYPE"; tapping
 * a row records that type's number and name in the public fields and closes the popup. The
 * constructor sets up the window first, then finds the ListView in the supplied content view, then
 * fills it, so the content view must contain noScrollListview. The name-to-number map is static,
 * so it is shared by every instance.
 */
package cn.com.quarelor.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.model.NetTypeModel;
import cn.com.quarelor.oa.tools.Constant;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class NetSelectPopup extends PopupWindow {

	private ListView list_user;
	private Context context;
	private View contentView;
	private BaseAdapter baseAdapter;
	/**
	 * Stays -1 until a row is tapped, so a caller reading it after dismissal can tell that nothing
	 * was chosen.
	 */
	public int selectNum = -1;
	public String selectName;
	public static HashMap<String, Integer> netWorkHashMap = new HashMap<String, Integer>();
	

	@SuppressWarnings("static-access")
	public NetSelectPopup(Context context, View contentView, int weight,
			int height,HashMap<String, Integer> hashMap) {
		super(contentView, weight, height);
		this.context = context;
		this.contentView = contentView;
		this.selectNum = -1;
		// Assigning the static field replaces the map for all instances, and the entries parsed
		// below go into the caller's map.
		this.netWorkHashMap = hashMap;
		this.setAnimationStyle(R.style.BoardSelectAnimation);
		// A transparent background together with outside touch and focus lets a tap outside the
		// window dismiss it.
		this.setBackgroundDrawable(new ColorDrawable(0));
		this.setOutsideTouchable(true);
		this.setFocusable(true);
		this.update();
		getAllView();
		setAllView();
		
	}

	private void getAllView() {

		list_user = (ListView) contentView.findViewById(R.id.noScrollListview);

	}

	private void setAllView() {
		try {
			final ArrayList<String> netNameList = new ArrayList<String>();
			// Each element needs a "netType" string and an int "selectNum"; if either is missing,
			// the exception is swallowed below and the list gets no adapter.
			JSONArray jsonArray = new JSONArray(Constant.getValue("NET_WORK_TYPE"));
			for(int i =0 ;i< jsonArray.length();i++){
				JSONObject object = jsonArray.getJSONObject(i);
				 String netType = object.getString("netType");
				 int selectNum = object.getInt("selectNum");
				 NetTypeModel netTypeModel = new NetTypeModel();
				 netTypeModel.setNetType(netType);
				 netTypeModel.setSelectNum(selectNum);
				 netNameList.add(netType);
				 // If two elements share a netType, the later number overwrites the earlier one,
				 // so both rows of that name select the later number.
				 netWorkHashMap.put(netType,selectNum); 
			}
			list_user.setAdapter(new ArrayAdapter<String>(context,
					android.R.layout.simple_list_item_1, netNameList));
			list_user.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					selectNum = netWorkHashMap.get(netNameList.get(position));
					selectName = netNameList.get(position);
					NetSelectPopup.this.dismiss();
				}
			});
		} catch (Exception e) {
		}
		
	}

}
